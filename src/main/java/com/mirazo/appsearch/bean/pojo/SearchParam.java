/*
 * Carries a search request: the keyword under JSON key "0" and the user id under key "1". The id
 * is a primitive long, so an unset id reads as 0 rather than null.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchParam {
	//关键字
	@JSONField(name = "0")
	private String keyword;
	//用户ID
	@JSONField(name = "1")
	private long nUserId;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public long getNUserId() {
		return nUserId;
	}

	public void setNUserId(long nUserId) {
		this.nUserId = nUserId;
	}
	

}
