/*
 * Holds one download event: its id, time, user id, AppMerge id and market name, serialized by
 * fastjson under the keys "0" to "4". Every setter stores its argument unchanged.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Download {
    private static final long serialVersionUID = 1L;

    @JSONField(name="0")
    private Long nDownloadId;

    @JSONField(name="1")
    private Date dTime;

    @JSONField(name="2")
    private Long nUserId;

    @JSONField(name="3")
    private Long nAppMergeId;

    @JSONField(name="4")
    private String vcMarketName;

    public Long getNDownloadId() {
        return nDownloadId;
    }

    public void setNDownloadId(Long nDownloadId) {
        this.nDownloadId = nDownloadId;
    }

    public Date getDTime() {
        return dTime;
    }

    public void setDTime(Date dTime) {
        this.dTime = dTime;
    }

    public Long getNUserId() {
        return nUserId;
    }

    public void setNUserId(Long nUserId) {
        this.nUserId = nUserId;
    }

    public Long getNAppMergeId() {
        return nAppMergeId;
    }

    public void setNAppMergeId(Long nAppMergeId) {
        this.nAppMergeId = nAppMergeId;
    }

    public String getVcMarketName() {
        return vcMarketName;
    }

    /**
     * The market name is stored exactly as passed, surrounding spaces included, whereas
     * AppMerge.setVcMarketName and Market.setVcMarketName trim theirs.
     */
    public void setVcMarketName(String vcMarketName) {
        this.vcMarketName = vcMarketName;
    }
}
