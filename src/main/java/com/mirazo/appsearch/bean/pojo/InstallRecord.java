/*
 * Holds one installed-app report for a user: record id, user id, app name, package name, version,
 * code, an integer type, a report date and a size text. The setters for name, package, version and
 * code trim non-null input, while setnAppSize stores its value unchanged. fastjson maps the first
 * eight fields to the keys "0" to "7".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * Instances are what InstallRecordMapper.insertBatch accepts as a list and what its selectByUserId
 * returns.
 */
public class InstallRecord {
    @JSONField(name="0")
    private Long nInstallRecordId;

    @JSONField(name="1")
    private Long nUserId;

    @JSONField(name="2")
    private String vcAppName;

    @JSONField(name="3")
    private String vcAppPackagename;

    @JSONField(name="4")
    private String vcAppVersion;

    @JSONField(name="5")
    private String vcAppCode;

    /**
     * The type is a nullable Integer code; no constants for it are declared in this class.
     */
    @JSONField(name="6")
    private Integer nAppType;

    @JSONField(name="7")
    private Date dAppReport;

    /**
     * This is the only field here without a JSONField name, so it gets no numbered key. Its
     * accessors are spelled getnAppSize and setnAppSize, unlike AppMerge's getNAppSize.
     */
    private String nAppSize;

    public Long getNInstallRecordId() {
        return nInstallRecordId;
    }

    public void setNInstallRecordId(Long nInstallRecordId) {
        this.nInstallRecordId = nInstallRecordId;
    }

    public Long getNUserId() {
        return nUserId;
    }

    public void setNUserId(Long nUserId) {
        this.nUserId = nUserId;
    }

    public String getVcAppName() {
        return vcAppName;
    }

    public void setVcAppName(String vcAppName) {
        this.vcAppName = vcAppName == null ? null : vcAppName.trim();
    }

    public String getVcAppPackagename() {
        return vcAppPackagename;
    }

    public void setVcAppPackagename(String vcAppPackagename) {
        // Null is kept, and other input is trimmed, so " com.example.app " is stored as
        // "com.example.app".
        this.vcAppPackagename = vcAppPackagename == null ? null : vcAppPackagename
                .trim();
    }

    public String getVcAppVersion() {
        return vcAppVersion;
    }

    public void setVcAppVersion(String vcAppVersion) {
        this.vcAppVersion = vcAppVersion == null ? null : vcAppVersion.trim();
    }

    public String getVcAppCode() {
        return vcAppCode;
    }

    public void setVcAppCode(String vcAppCode) {
        this.vcAppCode = vcAppCode == null ? null : vcAppCode.trim();
    }

    public Integer getNAppType() {
        return nAppType;
    }

    public void setNAppType(Integer nAppType) {
        this.nAppType = nAppType;
    }

    public Date getDAppReport() {
        return dAppReport;
    }

    public void setDAppReport(Date dAppReport) {
        this.dAppReport = dAppReport;
    }

    public String getnAppSize() {
        return nAppSize;
    }

    public void setnAppSize(String nAppSize) {
        this.nAppSize = nAppSize;
    }
}
