/*
 * Plain record for one purchase entry: every field has a getter and a setter, and all fields
 * except the refund flag are kept as text.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 消费记录Node
 */
public class ConsumerRecordNode {

    private String Title;
    private String SubTitle;
    /**
     * Amount is text, so it is shown as given and must be parsed before any sum.
     */
    private String Amount;
    /**
     * The only non-text field; it is false until setRetunded is called.
     */
    private boolean Retunded;
    private String PurchaseTime;
    private String Remark;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public boolean isRetunded() {
        return Retunded;
    }

    public void setRetunded(boolean retunded) {
        Retunded = retunded;
    }

    public String getPurchaseTime() {
        return PurchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        PurchaseTime = purchaseTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
