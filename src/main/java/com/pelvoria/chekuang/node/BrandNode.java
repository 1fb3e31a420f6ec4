/*
 * Plain serializable record for one brand. The fields IsCommonlyUsed through ActiveFlg have
 * setters but no getters, so once set they can be read only by reflection or serialization.
 */
package com.pelvoria.chekuang.node;

import java.io.Serializable;

/**
 * @描述 品牌Node
 */
public class BrandNode implements Serializable {

    /**
     * Fields keep their capitalised names; accessor names differ from them for LOGO
     * (getLogo/setLogo), IsCommonlyUsed (setCommonlyUsed) and HasSubBrands (isHasSubBrands).
     */
    private String BrandId;
    private String BrandName;
    private String LOGO;
    /**
     * QueryCost is kept as text, so any arithmetic on it needs parsing first.
     */
    private String QueryCost;
    private String FirstLetter;
    private int NeedPlateNumber;
    /**
     * The search window bounds are stored as raw text, not parsed, so any format check happens
     * where they are read.
     */
    private String SearchStartTime;
    private String SearchEndTime;
    /**
     * A raw int; this class gives no meaning to its values.
     */
    private int Status;
    private boolean IsCommonlyUsed;
    private String SequenceNumber;
    private String CreateUser;
    private String CreateTime;
    private String UpdateUser;
    private String UpdateTime;
    private boolean ActiveFlg;
    private boolean HasSubBrands;

    public String getBrandId() {
        return BrandId;
    }

    public void setBrandId(String brandId) {
        BrandId = brandId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getLogo() {
        return LOGO;
    }

    public void setLogo(String logo) {
        LOGO = logo;
    }

    public String getQueryCost() {
        return QueryCost;
    }

    public void setQueryCost(String queryCost) {
        QueryCost = queryCost;
    }

    public String getFirstLetter() {
        return FirstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        FirstLetter = firstLetter;
    }

    public int getNeedPlateNumber() {
        return NeedPlateNumber;
    }

    public void setNeedPlateNumber(int needPlateNumber) {
        NeedPlateNumber = needPlateNumber;
    }

    public String getSearchStartTime() {
        return SearchStartTime;
    }

    public void setSearchStartTime(String searchStartTime) {
        SearchStartTime = searchStartTime;
    }

    public String getSearchEndTime() {
        return SearchEndTime;
    }

    public void setSearchEndTime(String searchEndTime) {
        SearchEndTime = searchEndTime;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    /**
     * Writes IsCommonlyUsed, which has no matching getter.
     */
    public void setCommonlyUsed(boolean isCommonlyUsed) {
        IsCommonlyUsed = isCommonlyUsed;
    }

    public void setSequenceNumber(String sequenceNumber) {
        SequenceNumber = sequenceNumber;
    }

    public void setCreateUser(String createUser) {
        CreateUser = createUser;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setUpdateUser(String updateUser) {
        UpdateUser = updateUser;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public void setActiveFlg(boolean activeFlg) {
        ActiveFlg = activeFlg;
    }

    /**
     * Named after the field, so bean-style tools see this as a property called hasSubBrands.
     */
    public boolean isHasSubBrands() {
        return HasSubBrands;
    }

    public void setHasSubBrands(boolean hasSubBrands) {
        HasSubBrands = hasSubBrands;
    }
}
