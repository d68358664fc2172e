/*
 * Records one share of an app: share id, channel name, user id, share time and merged app id.
 * fastjson writes these under the numeric keys "0" to "4".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Share {
    @JSONField(name = "0")
    private Long nShareId;		//分享ID
    @JSONField(name = "1")
    private String vcShareName;	//分享渠道
    @JSONField(name = "2")
    private Long nUserId;		//用户ID
    @JSONField(name = "3")
    private Date dShare;		//分享时间
    @JSONField(name = "4")
    private Long nAppMergeId;	//AppID

    public Long getNShareId() {
        return nShareId;
    }

    public void setNShareId(Long nShareId) {
        this.nShareId = nShareId;
    }

    public String getVcShareName() {
        return vcShareName;
    }

    public void setVcShareName(String vcShareName) {
        // Only the channel name is trimmed, and null stays null. The Date setter keeps the
        // caller's reference, so later changes to that Date object show through here.
        this.vcShareName = vcShareName == null ? null : vcShareName.trim();
    }

    public Long getNUserId() {
        return nUserId;
    }

    public void setNUserId(Long nUserId) {
        this.nUserId = nUserId;
    }

    public Date getDShare() {
        return dShare;
    }

    public void setDShare(Date dShare) {
        this.dShare = dShare;
    }

    public Long getNAppMergeId() {
        return nAppMergeId;
    }

    public void setNAppMergeId(Long nAppMergeId) {
        this.nAppMergeId = nAppMergeId;
    }
}
