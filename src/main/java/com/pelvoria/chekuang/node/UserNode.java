/*
 * Holds a user's account data as plain fields. These cover identity and phone, two balances as
 * doubles, a frozen amount and IP details as strings, timestamps, an active flag, two search
 * counters, a device type, a registration id and an account. The accessors copy values with no
 * checks, and the ints and doubles read as 0 until set.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 用户信息Node，字段名与接口返回的Json键一致（Gson解析）
 */
public class UserNode {

    private String UserId;
    private String MobilePhone;
    private String MobilePhoneLocation;
    /**
     * Both balances are doubles, so arithmetic on them can carry binary rounding: 0.1 + 0.2 gives
     * 0.30000000000000004. FreezingAmount stays a String.
     */
    private double OrdinaryBalance;
    private double PresentBalance;
    private String FreezingAmount;
    private String IPAddress;
    private String IPLocation;
    private String CreateTime;
    private String UpdateUser;
    private String UpdateTime;
    private boolean ActiveFlg;
    private int BYSearchCount;
    private int BXSearchCount;
    private int DeviceType;
    private String RegistrationId;
    private String Account;

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public void setMobilePhoneLocation(String mobilePhoneLocation) {
        MobilePhoneLocation = mobilePhoneLocation;
    }

    public double getOrdinaryBalance() {
        return OrdinaryBalance;
    }

    public void setOrdinaryBalance(double ordinaryBalance) {
        OrdinaryBalance = ordinaryBalance;
    }

    public double getPresentBalance() {
        return PresentBalance;
    }

    public void setPresentBalance(double presentBalance) {
        PresentBalance = presentBalance;
    }

    public void setFreezingAmount(String freezingAmount) {
        FreezingAmount = freezingAmount;
    }

    /**
     * The method name setiPAddress has a lower-case i, but the field is IPAddress. Gson maps by
     * field name by default, so renaming the field, not this method, changes which JSON key fills
     * it.
     */
    public void setiPAddress(String ipAddress) {
        IPAddress = ipAddress;
    }

    public void setiPLocation(String ipLocation) {
        IPLocation = ipLocation;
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
     * getbYSearchCount reads BYSearchCount. The lower-case b prefix belongs only to the accessor,
     * and the field name is what has to match the JSON key.
     */
    public int getbYSearchCount() {
        return BYSearchCount;
    }

    public void setbYSearchCount(int byCount) {
        BYSearchCount = byCount;
    }

    public void setbXSearchCount(int bxCount) {
        BXSearchCount = bxCount;
    }

    public int getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(int deviceType) {
        DeviceType = deviceType;
    }

    public String getRegistrationId() {
        return RegistrationId;
    }

    public void setRegistrationId(String registrationId) {
        RegistrationId = registrationId;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }
}
