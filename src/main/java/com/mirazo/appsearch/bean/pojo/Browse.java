/*
 * Holds one browse event: its id, a timestamp, the AppMerge id and the user id. All four are
 * stored exactly as given and are mapped by fastjson to the keys "0" to "3".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Browse {
    @JSONField(name="0")
    private Long nBrowseId;

    @JSONField(name="1")
    private Date dBrowse;

    /**
     * This refers to an AppMerge through its nAppMergeId, using the same Long type.
     */
    @JSONField(name="2")
    private Long nAppMergeId;

    @JSONField(name="3")
    private Long nUserId;


    public Long getNBrowseId() {
        return nBrowseId;
    }

    public void setNBrowseId(Long nBrowseId) {
        this.nBrowseId = nBrowseId;
    }

    public Date getDBrowse() {
        return dBrowse;
    }

    public void setDBrowse(Date dBrowse) {
        this.dBrowse = dBrowse;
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
