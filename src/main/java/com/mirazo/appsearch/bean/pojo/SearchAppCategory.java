/*
 * Holds one app category record: an id, two category level names, a description, an icon name and
 * a rank. fastjson maps these to the short keys "0" to "5".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchAppCategory {
	//序列化ID
	private static final long serialVersionUID = 1L;
	@JSONField(name = "0")
	private Long nAppCategoryId;
	@JSONField(name = "1")
	private String vcCategoryLevel1;
	@JSONField(name = "2")
	private String vcCategoryLevel2;
	@JSONField(name = "3")
	private String vcDesc;
	@JSONField(name = "4")
	private String vcIconName;
	@JSONField(name = "5")
	private Integer nRank; 
	
	public Long getNAppCategoryId() {
		return nAppCategoryId;
	}
	public void setNAppCategoryId(Long nAppCategoryId) {
		this.nAppCategoryId = nAppCategoryId;
	}
	public String getVcCategoryLevel1() {
		return vcCategoryLevel1;
	}
	public void setVcCategoryLevel1(String vcCategoryLevel1) {
		// The two level names and the description are trimmed and keep null as null. The icon name
		// and rank are stored exactly as given, so spaces around an icon name survive.
		this.vcCategoryLevel1 = vcCategoryLevel1 == null ? null : vcCategoryLevel1.trim();
	}
	public String getVcCategoryLevel2() {
		return vcCategoryLevel2;
	}
	public void setVcCategoryLevel2(String vcCategoryLevel2) {
		this.vcCategoryLevel2 = vcCategoryLevel2 == null ? null : vcCategoryLevel2.trim();
	}
	public String getVcDesc() {
		return vcDesc;
	}
	public void setVcDesc(String vcDesc) {
		this.vcDesc = vcDesc == null ? null : vcDesc.trim();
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
	public void setnRank(Integer nRank) {
		this.nRank = nRank;
	}
}
