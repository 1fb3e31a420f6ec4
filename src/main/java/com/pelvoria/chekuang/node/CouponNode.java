/*
 * Holds one coupon record as plain fields with get and set accessors and no logic of its own. The
 * fields keep their capitalized spelling, while the parameters are lower case.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 优惠券Node
 */
public class CouponNode {

    private String CouponId;
    private String CouponTitle;
    private String Remarks;
    private int Status;
    /**
     * Both amounts are kept as strings, so any arithmetic on them needs parsing first.
     */
    private String PurchaseAmount;
    private String ArrivalAmount;
    private String CreateTime;

    public String getCouponId() {
        return CouponId;
    }

    public void setCouponId(String couponId) {
        // No this. is needed here because CouponId and couponId are different names in Java. A
        // parameter renamed to match the field would make this assignment a no-op.
        CouponId = couponId;
    }

    public String getCouponTitle() {
        return CouponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        CouponTitle = couponTitle;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getPurchaseAmount() {
        return PurchaseAmount;
    }

    public void setPurchaseAmount(String purchaseAmount) {
        PurchaseAmount = purchaseAmount;
    }

    public String getArrivalAmount() {
        return ArrivalAmount;
    }

    public void setArrivalAmount(String arrivalAmount) {
        ArrivalAmount = arrivalAmount;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }
}
