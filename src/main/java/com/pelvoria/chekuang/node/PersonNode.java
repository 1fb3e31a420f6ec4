/*
 * Serializable record of one identity or license entry, which PersonRequest fills from the "Items"
 * array of the certificate list reply using Gson. It holds both the personal fields (name, ID
 * number, both ID-card images) and the company fields (company name, license number, license
 * copy). The add requests send AuthType 1 with the personal fields and AuthType 2 with the company
 * fields.
 */
package com.pelvoria.chekuang.node;

import java.io.Serializable;

/**
 * @描述 个人执照信息Node
 */
public class PersonNode implements Serializable{

    /**
     * Gson's default mapping uses these field names as JSON keys, so renaming a field, even
     * changing its case, leaves that value null after parsing.
     */
    private String ID;
    private String UserId;
    private String Name;
    private String IDNumber;
    private String IDCard;
    private String IDCardReverse;
    /**
     * Both creation-time fields are kept as strings exactly as received; nothing here parses or
     * formats them.
     */
    private String CreateTime;
    private String CreateTimeStr;
    private String CompanyName;
    private String LicenseNumber;
    private String LicenseCopy;
    private String AuthType;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getIDCardReverse() {
        return IDCardReverse;
    }

    public void setIDCardReverse(String IDCardReverse) {
        this.IDCardReverse = IDCardReverse;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public String getCreateTimeStr() {
        return CreateTimeStr;
    }

    public void setCreateTimeStr(String CreateTimeStr) {
        this.CreateTimeStr = CreateTimeStr;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String CompanyName) {
        this.CompanyName = CompanyName;
    }

    public String getLicenseNumber() {
        return LicenseNumber;
    }

    public void setLicenseNumber(String LicenseNumber) {
        this.LicenseNumber = LicenseNumber;
    }

    public String getLicenseCopy() {
        return LicenseCopy;
    }

    public void setLicenseCopy(String LicenseCopy) {
        this.LicenseCopy = LicenseCopy;
    }

    public String getAuthType() {
        return AuthType;
    }

    public void setAuthType(String AuthType) {
        this.AuthType = AuthType;
    }
}
