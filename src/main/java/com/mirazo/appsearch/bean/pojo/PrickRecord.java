/*
 * Holds one record that ties a user and an AppMerge id to an integer type, a description, a date,
 * contact text and a phone type, serialized by fastjson under the keys "0" to "7". setVcDesc trims
 * non-null input, while setVcContactInfo and setVcPhoneType store their text unchanged.
 * PrickRecordMapper both inserts these objects and takes one as the argument of its select.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class PrickRecord {
    @JSONField(name="0")
    private Long nTPrickRecordId;

    @JSONField(name="1")
    private String vcDesc;

    @JSONField(name="2")
    private Long nUserId;

    /**
     * The type is a nullable Integer code; no values for it are declared in this class.
     */
    @JSONField(name="3")
    private Integer nPrickType;

    @JSONField(name="4")
    private Long nAppMergeId;

    @JSONField(name="5")
    private Date dPrick;

    @JSONField(name="6")
    private String vcContactInfo;

    @JSONField(name="7")
    private String vcPhoneType;

    public Long getNTPrickRecordId() {
        return nTPrickRecordId;
    }

    public void setNTPrickRecordId(Long nTPrickRecordId) {
        this.nTPrickRecordId = nTPrickRecordId;
    }

    public String getVcDesc() {
        return vcDesc;
    }

    public void setVcDesc(String vcDesc) {
        this.vcDesc = vcDesc == null ? null : vcDesc.trim();
    }

    public Long getNUserId() {
        return nUserId;
    }

    public void setNUserId(Long nUserId) {
        this.nUserId = nUserId;
    }

    public Integer getNPrickType() {
        return nPrickType;
    }

    public void setNPrickType(Integer nPrickType) {
        this.nPrickType = nPrickType;
    }

    public Long getNAppMergeId() {
        return nAppMergeId;
    }

    public void setNAppMergeId(Long nAppMergeId) {
        this.nAppMergeId = nAppMergeId;
    }

    /**
     * The accessors are named getdPrick and setdPrick with a lowercase d, unlike the getD... style
     * that the other classes here use for dates.
     */
    public Date getdPrick() {
        return dPrick;
    }

    public void setdPrick(Date dPrick) {
        this.dPrick = dPrick;
    }

    public String getVcContactInfo() {
        return vcContactInfo;
    }

    public void setVcContactInfo(String vcContactInfo) {
        this.vcContactInfo = vcContactInfo;
    }

    public String getVcPhoneType() {
        return vcPhoneType;
    }

    public void setVcPhoneType(String vcPhoneType) {
        this.vcPhoneType = vcPhoneType;
    }
}
