/*
 * Holds one market's listing of an app: market name, app URL, package name and app info id, mapped
 * by fastjson to the keys "0" to "3". The three String setters trim non-null input and keep null,
 * and setNAppInfoId stores its Long unchanged. Because it is Serializable, an AppMerge that holds
 * Market objects in listMarket or currentMarket can go through Java serialization.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class Market implements Serializable{
	 
	@JSONField(name="0")
	private String vcMarketName;
	@JSONField(name="1")
	private String vcAppUrl;
	@JSONField(name="2")
	private String vcPackageName;
	@JSONField(name="3")
	private Long nAppInfoId;

    public String getVcMarketName() {
        return vcMarketName;
    }

    public void setVcMarketName(String vcMarketName) {
        this.vcMarketName = vcMarketName == null ? null : vcMarketName.trim();
    }

    public String getVcAppUrl() {
        return vcAppUrl;
    }

    public void setVcAppUrl(String vcAppUrl) {
        this.vcAppUrl = vcAppUrl == null ? null : vcAppUrl.trim();
    }

    public String getVcPackageName() {
        return vcPackageName;
    }

    public void setVcPackageName(String vcPackageName) {
        this.vcPackageName = vcPackageName == null ? null : vcPackageName.trim();
    }

	public Long getNAppInfoId() {
		return nAppInfoId;
	}

	public void setNAppInfoId(Long nAppInfoId) {
		this.nAppInfoId = nAppInfoId;
	}
}
