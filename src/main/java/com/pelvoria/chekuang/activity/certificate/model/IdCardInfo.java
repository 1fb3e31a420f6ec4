/*
 * Holds an identity-card recognition result that Gson fills by reflection: each @SerializedName
 * maps a capitalised JSON key onto a private field, and there are no setters. Only the name, ID
 * number and request id have getters; the other fields can be read only through toString.
 */
package com.pelvoria.chekuang.activity.certificate.model;

import com.google.gson.annotations.SerializedName;

/**
 * 腾讯云身份证识别（IDCardOCR）返回结果
 */
public class IdCardInfo {

    @SerializedName("Name")
    private String name;
    @SerializedName("Sex")
    private String sex;
    @SerializedName("Nation")
    private String nation;
    @SerializedName("Birth")
    private String birth;
    @SerializedName("Address")
    private String address;
    @SerializedName("IdNum")
    private String idNum;
    @SerializedName("Authority")
    private String authority;
    @SerializedName("ValidDate")
    private String validDate;
    @SerializedName("RequestId")
    private String requestId;

    public String getName() {
        return name;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Prints every field, including name, ID number and address, so anything that logs this output
     * carries the card holder's personal details.
     */
    @Override
    public String toString() {
        return "IdCardInfo{" +
                "Name='" + name + '\'' +
                ", Sex='" + sex + '\'' +
                ", Nation='" + nation + '\'' +
                ", Birth='" + birth + '\'' +
                ", Address='" + address + '\'' +
                ", IdNum='" + idNum + '\'' +
                ", Authority='" + authority + '\'' +
                ", ValidDate='" + validDate + '\'' +
                ", RequestId='" + requestId + '\'' +
                '}';
    }
}
