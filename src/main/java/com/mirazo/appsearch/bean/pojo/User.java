/*
 * Holds one user account: id, display and login names, password, gender, creation time, status,
 * IP, notes, phone number, IMSI and device id. Each field maps to a fastjson key from "0" to "11".
 * Text setters trim and keep null as null, except the device id, which is stored untouched.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class User {
	
	@JSONField(name = "0")
	private Long   nUserId; //用户ID
	@JSONField(name = "1")
	private String vcUserName; //name
	@JSONField(name = "2")
	private String vcLoginName;   //登录名称(logname)
	@JSONField(name = "3")
	private String vcPassword;   //密码(pwd)
	@JSONField(name = "4")
	private Integer nGender;     //性别
	@JSONField(name = "5")
	private Date   dCreateTime;  //创建时间
	@JSONField(name = "6")
	private Integer nStatus;     //用户状态
	@JSONField(name = "7")
	private String vcUserIp;     //IP
	@JSONField(name = "8")
	private String vcDesc;       //备注
	/**
	 * Phone number and IMSI are strings despite the n prefix. Leading zeros and plus signs are
	 * therefore kept, and no numeric range applies.
	 */
	@JSONField(name = "9")
	private String nPhonenumber; //手机号
	@JSONField(name = "10")
	private String nImsi;        //IMSI
	@JSONField(name = "11")
	private String vcDeviceId;   //设备ID
	
	
	public Long getNUserId() {
		return nUserId;
	}
	public void setNUserId(Long nUserId) {
		this.nUserId = nUserId;
	}
	public String getVcUserName() {
		return vcUserName;
	}
	public void setVcUserName(String vcUserName) {
		this.vcUserName = vcUserName == null ? null : vcUserName.trim();
	}
	public String getVcLoginName() {
		return vcLoginName;
	}
	public void setVcLoginName(String vcLoginName) {
		this.vcLoginName = vcLoginName == null ? null : vcLoginName.trim();
	}
	public String getVcPassword() {
		return vcPassword;
	}
	public void setVcPassword(String vcPassword) {
		// The password is trimmed like the other text fields, so surrounding spaces never reach
		// this object: "  ab " is stored as "ab".
		this.vcPassword = vcPassword == null ? null : vcPassword.trim();
	}
	public Integer getNGender() {
		return nGender;
	}
	public void setNGender(Integer nGender) {
		this.nGender = nGender;
	}
	public Date getDCreateTime() {
		return dCreateTime;
	}
	public void setDCreateTime(Date dCreateTime) {
		this.dCreateTime = dCreateTime;
	}
	public Integer getNStatus() {
		return nStatus;
	}
	public void setNStatus(Integer nStatus) {
		this.nStatus = nStatus;
	}
	public String getVcUserIp() {
		return vcUserIp;
	}
	public void setVcUserIp(String vcUserIp) {
		this.vcUserIp = vcUserIp == null ? null : vcUserIp.trim();
	}
	public String getVcDesc() {
		return vcDesc;
	}
	public void setVcDesc(String vcDesc) {
		this.vcDesc = vcDesc == null ? null : vcDesc.trim();
	}
	public String getNPhonenumber() {
		return nPhonenumber;
	}
	public void setNPhonenumber(String nPhonenumber) {
		this.nPhonenumber = nPhonenumber == null ? null : nPhonenumber.trim();
	}
	public String getNImsi() {
		return nImsi;
	}
	public void setNImsi(String nImsi) {
		this.nImsi = nImsi == null ? null : nImsi.trim();
	}
	public String getVcDeviceId() {
		return vcDeviceId;
	}
	public void setVcDeviceId(String vcDeviceId) {
		// Device id skips trimming, so " x" and "x" stay distinct values.
		this.vcDeviceId = vcDeviceId;
	}
	
	
}
