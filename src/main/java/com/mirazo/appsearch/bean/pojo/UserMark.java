/*
 * Records one rating a user gives an app: mark id, Float score, rating time, comment text, merged
 * app id and user id. fastjson writes these under the keys "0" to "5".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class UserMark {
	
	@JSONField(name = "0")
	private Long nMarkId; 	//评分ID
	@JSONField(name = "1")
	private Float fScore;   //分数
	@JSONField(name = "2")
	private Date dMark;    //评分时间
	@JSONField(name = "3")
	private String dMarkDesc;    //评论描述
	@JSONField(name = "4")
	private Long nAppMergeId;   //AppID
	@JSONField(name = "5")
	private Long nUserId;      //用户ID
	
	
	
	public Long getNMarkId() {
		return nMarkId;
	}
	public void setNMarkId(Long nMarkId) {
		this.nMarkId = nMarkId;
	}
	public Float getFScore() {
		return fScore;
	}
	public void setFScore(Float fScore) {
		this.fScore = fScore;
	}
	public Date getDMark() {
		return dMark;
	}
	public void setDMark(Date dMark) {
		this.dMark = dMark;
	}
	public String getDMarkDesc() {
		return dMarkDesc;
	}
	public void setDMarkDesc(String dMarkDesc) {
		// Only the comment text is trimmed. The score is a nullable Float with no range check
		// here, so any value, including null or a negative number, is accepted.
		this.dMarkDesc = dMarkDesc == null ? null : dMarkDesc.trim();
	}
	public Long getNAppMergeId() {
		return nAppMergeId;
	}
	public void setNAppMergeId(Long nAppMergeId) {
		this.nAppMergeId = nAppMergeId;
	}
	public Long getNUserId() {
		return nUserId;
	}
	public void setNUserId(Long nUserId) {
		this.nUserId = nUserId;
	}
	
	
}
