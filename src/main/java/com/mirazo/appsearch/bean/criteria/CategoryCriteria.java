/*
 * Holds the values for a paged query by second-level category: the category, the offset of the
 * first record to return and the page size, each set and read through plain accessors.
 */
package com.mirazo.appsearch.bean.criteria;

/**
 * 按二级分类分页查询的条件
 */
public class CategoryCriteria {
	// 二级分类
	private String vcCategoryLevel2;
	// 起始记录
	private int offset;
	// 每页条数
	private int limit;

	public String getVcCategoryLevel2() {
		return vcCategoryLevel2;
	}

	public void setVcCategoryLevel2(String vcCategoryLevel2) {
		this.vcCategoryLevel2 = vcCategoryLevel2;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
