/*
 * Describes a category mapping row: an Integer id, level-one and level-two names, an extra
 * "others" field, a description, an icon name and a rank. fastjson keys them "0" to "6". Unlike
 * SearchAppCategory, every setter here stores strings exactly as given with no trimming. Names
 * read from here can therefore differ by surrounding whitespace from trimmed category names.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class TCateMap {
	@JSONField(name = "0")
	private Integer nCategoryId;
	@JSONField(name = "1")
	private String vcCategoryLevel1;
	@JSONField(name = "2")
	private String vcCategoryLevel2;
	@JSONField(name = "3")
	private String vcCategoryOthers;
	@JSONField(name = "4")
	private String vcCategoryDesc;
	@JSONField(name = "5")
	private String vcIconName;
	@JSONField(name = "6")
	private Integer nRank;

	public Integer getnCategoryId() {
		return nCategoryId;
	}

	public void setnCategoryId(Integer nCategoryId) {
		this.nCategoryId = nCategoryId;
	}

	public String getVcCategoryLevel1() {
		return vcCategoryLevel1;
	}

	public void setVcCategoryLevel1(String vcCategoryLevel1) {
		this.vcCategoryLevel1 = vcCategoryLevel1;
	}

	public String getVcCategoryLevel2() {
		return vcCategoryLevel2;
	}

	public void setVcCategoryLevel2(String vcCategoryLevel2) {
		this.vcCategoryLevel2 = vcCategoryLevel2;
	}

	public String getVcCategoryOthers() {
		return vcCategoryOthers;
	}

	public void setVcCategoryOthers(String vcCategoryOthers) {
		this.vcCategoryOthers = vcCategoryOthers;
	}

	public String getVcCategoryDesc() {
		return vcCategoryDesc;
	}

	public void setVcCategoryDesc(String vcCategoryDesc) {
		this.vcCategoryDesc = vcCategoryDesc;
	}

	public String getVcIconName() {
		return vcIconName;
	}

	public void setVcIconName(String vcIconName) {
		this.vcIconName = vcIconName;
	}

	public Integer getnRank() {
		return nRank;
	}

	/**
	 * Rank is a nullable Integer, so an unset rank reads back as null rather than 0.
	 */
	public void setnRank(Integer nRank) {
		this.nRank = nRank;
	}

}
