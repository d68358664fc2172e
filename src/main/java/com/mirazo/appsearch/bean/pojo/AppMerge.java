/*
 * Holds one merged app record: ids, category, market, name, version, author, cost, release date,
 * download count, size, URLs, score, package name, description and Android support text. It also
 * holds a list of Market entries and one current Market. Every String setter trims non-null input
 * and keeps null as null; the Date, Long, Float, List and Market setters store what they are
 * given. fastjson writes and reads the scalar fields under the keys "0" to "16" rather than under
 * their Java names, and clone returns a shallow copy.
 */
package com.mirazo.appsearch.bean.pojo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AppMerge implements Serializable,Cloneable{
    /**
     * Java serialization of an AppMerge also writes listMarket and currentMarket. That works
     * because Market implements Serializable, and it also needs the List instance held in
     * listMarket to be serializable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The numeric key names define the JSON wire format, so renumbering a field changes what
     * fastjson produces and what it expects when parsing.
     */
    @JSONField(name = "0")
    private Long nAppMergeId;

    /**
     * nAppInfoId is a String here, while Market.nAppInfoId is a Long, so copying a value between
     * the two needs a conversion.
     */
    @JSONField(name = "1")
    private String nAppInfoId;

    @JSONField(name = "2")
    private String vcAppCategoryName;

    @JSONField(name = "3")
    private String vcMarketName;

    @JSONField(name = "4")
    private String vcAppName;

    @JSONField(name = "5")
    private String vcVersionCode;

    @JSONField(name = "6")
    private String vcAuthor;

    /**
     * The cost is kept as trimmed text, not as a number.
     */
    @JSONField(name = "7")
    private String fCost;

    @JSONField(name = "8")
    private Date dReleaseDate;

    /**
     * The download count and the score (key "12") are wrapper types, so an unset value is null
     * rather than 0, and unboxing it throws NullPointerException.
     */
    @JSONField(name = "9")
    private Long nDownloadNumber;

    /**
     * The size is text; InstallRecord keeps a field with the same name and type, but its setter
     * does not trim.
     */
    @JSONField(name = "10")
    private String nAppSize;

    @JSONField(name = "11")
    private String vcAppUrl;

    @JSONField(name = "12")
    private Float fScore;

    @JSONField(name = "13")
    private String vcAppIconUrl;

    @JSONField(name = "14")
    private String vcPackageName;

    @JSONField(name = "15")
    private String vcDesc;

    @JSONField(name = "16")
    private String vcSupportAndroid;

    // 同类别而不同的市场
    private List<Market> listMarket;

    /**
     * Neither this field nor listMarket has a JSONField name, so fastjson serializes both under
     * names derived from their getters instead of under numbered keys.
     */
    private Market currentMarket;//vcMarketName,vcPackageName

    public Long getNAppMergeId() {
        return nAppMergeId;
    }

    public void setNAppMergeId(Long nAppMergeId) {
        this.nAppMergeId = nAppMergeId;
    }

    public String getNAppInfoId() {
        return nAppInfoId;
    }

    public void setNAppInfoId(String nAppInfoId) {
        // Null passes through unchanged and anything else is trimmed: "  abc " is stored as "abc",
        // and an all-blank value becomes an empty string. The other String setters below follow
        // the same rule.
        this.nAppInfoId = nAppInfoId == null ? null : nAppInfoId.trim();
    }

    public String getVcAppCategoryName() {
        return vcAppCategoryName;
    }

    public void setVcAppCategoryName(String vcAppCategoryName) {
        this.vcAppCategoryName = vcAppCategoryName == null ? null : vcAppCategoryName
                .trim();
    }

    public String getVcMarketName() {
        return vcMarketName;
    }

    public void setVcMarketName(String vcMarketName) {
        this.vcMarketName = vcMarketName == null ? null : vcMarketName.trim();
    }

    public String getVcAppName() {
        return vcAppName;
    }

    public void setVcAppName(String vcAppName) {
        this.vcAppName = vcAppName == null ? null : vcAppName.trim();
    }

    public String getVcVersionCode() {
        return vcVersionCode;
    }

    public void setVcVersionCode(String vcVersionCode) {
        this.vcVersionCode = vcVersionCode == null ? null : vcVersionCode.trim();
    }

    public String getVcAuthor() {
        return vcAuthor;
    }

    public void setVcAuthor(String vcAuthor) {
        this.vcAuthor = vcAuthor == null ? null : vcAuthor.trim();
    }

    public String getFCost() {
        return fCost;
    }

    public void setFCost(String fCost) {
        this.fCost = fCost == null ? null : fCost.trim();
    }

    public Date getDReleaseDate() {
        return dReleaseDate;
    }

    public void setDReleaseDate(Date dReleaseDate) {
        this.dReleaseDate = dReleaseDate;
    }

    public Long getNDownloadNumber() {
        return nDownloadNumber;
    }

    public void setNDownloadNumber(Long nDownloadNumber) {
        this.nDownloadNumber = nDownloadNumber;
    }

    public String getNAppSize() {
        return nAppSize;
    }

    public void setNAppSize(String nAppSize) {
        this.nAppSize = nAppSize == null ? null : nAppSize.trim();
    }

    public String getVcAppUrl() {
        return vcAppUrl;
    }

    public void setVcAppUrl(String vcAppUrl) {
        this.vcAppUrl = vcAppUrl == null ? null : vcAppUrl.trim();
    }

    public Float getFScore() {
        return fScore;
    }

    public void setFScore(Float fScore) {
        this.fScore = fScore;
    }

    public String getVcAppIconUrl() {
        return vcAppIconUrl;
    }

    public void setVcAppIconUrl(String vcAppIconUrl) {
        this.vcAppIconUrl = vcAppIconUrl == null ? null : vcAppIconUrl.trim();
    }

    public String getVcPackageName() {
        return vcPackageName;
    }

    public void setVcPackageName(String vcPackageName) {
        this.vcPackageName = vcPackageName == null ? null : vcPackageName.trim();
    }

    public String getVcDesc() {
        return vcDesc;
    }

    public void setVcDesc(String vcDesc) {
        this.vcDesc = vcDesc == null ? null : vcDesc.trim();
    }

    public String getVcSupportAndroid() {
        return vcSupportAndroid;
    }

    public void setVcSupportAndroid(String vcSupportAndroid) {
        this.vcSupportAndroid = vcSupportAndroid == null ? null : vcSupportAndroid
                .trim();
    }

    public List<Market> getListMarket() {
        return listMarket;
    }

    public void setListMarket(List<Market> listMarket) {
        this.listMarket = listMarket;
    }

    public Market getCurrentMarket() {
        return currentMarket;
    }

    public void setCurrentMarket(Market currentMarket) {
        this.currentMarket = currentMarket;
    }


    @Override
    public AppMerge clone() {
        AppMerge o = null;
        // The class implements Cloneable, so super.clone succeeds here; if the catch branch ran, o
        // would stay null and null would be returned.
        try {
            o = (AppMerge)super.clone();
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
