/*
 * Holds one category row: an integer id, first-level and second-level labels, further labels, a
 * description, an AppMerge id and a Long counter. The four String setters trim non-null input and
 * keep null; the numeric setters store values unchanged. fastjson maps the fields to the keys "0"
 * to "6".
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

public class Category {
    /**0	内部编号，1	一级标签；	2，二级标签；	3	第三级标签；	4	类别说明*/
    @JSONField(name="0")
    private Integer nCategoryId;

    @JSONField(name="1")
    private String vcCategoryLevel1;

    /**
     * CategoryMapper's selectCategoryList and selectCategoryByLevel take String parameters with
     * the same names as these two label fields.
     */
    @JSONField(name="2")
    private String vcCategoryLevel2;

    @JSONField(name="3")
    private String vcCategoryOthers;

    @JSONField(name="4")
    private String vcCategoryDesc;

    /**
     * The keys "5" and "6" go beyond the five entries listed in the comment on nCategoryId.
     */
    @JSONField(name="5")
    private Long nAppMergeId;

    /**
     * This counter is a Long wrapper, so it is null until set, and unboxing it before then throws
     * NullPointerException.
     */
    @JSONField(name="6")
    private Long nIncreNum;

    public Integer getNCategoryId() {
        return nCategoryId;
    }

    public void setNCategoryId(Integer nCategoryId) {
        this.nCategoryId = nCategoryId;
    }

    public String getVcCategoryLevel1() {
        return vcCategoryLevel1;
    }

    public void setVcCategoryLevel1(String vcCategoryLevel1) {
        // A label passed as " Games " is stored as "Games"; null stays null.
        this.vcCategoryLevel1 = vcCategoryLevel1 == null ? null
                : vcCategoryLevel1.trim();
    }

    public String getVcCategoryLevel2() {
        return vcCategoryLevel2;
    }

    public void setVcCategoryLevel2(String vcCategoryLevel2) {
        this.vcCategoryLevel2 = vcCategoryLevel2 == null ? null
                : vcCategoryLevel2.trim();
    }

    public String getVcCategoryOthers() {
        return vcCategoryOthers;
    }

    public void setVcCategoryOthers(String vcCategoryOthers) {
        this.vcCategoryOthers = vcCategoryOthers == null ? null
                : vcCategoryOthers.trim();
    }

    public String getVcCategoryDesc() {
        return vcCategoryDesc;
    }

    public void setVcCategoryDesc(String vcCategoryDesc) {
        this.vcCategoryDesc = vcCategoryDesc == null ? null
                : vcCategoryDesc.trim();
    }

    public Long getNAppMergeId() {
        return nAppMergeId;
    }

    public void setNAppMergeId(Long nAppMergeId) {
        this.nAppMergeId = nAppMergeId;
    }

    public Long getNIncreNum() {
        return nIncreNum;
    }

    public void setNIncreNum(Long nIncreNum) {
        this.nIncreNum = nIncreNum;
    }
}
