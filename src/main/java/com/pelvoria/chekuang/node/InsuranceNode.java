/*
 * Holds one insurance-query record as plain fields. Identifiers, plate number, VIN, brand, amount
 * and time are strings, and status and counts are ints. The accessors only copy values in and out,
 * with no validation.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 保险查询记录Node
 */
public class InsuranceNode {

    private String RequestId;
    private String TCRequestId;
    private String PlateNumber;
    private String VIN;
    private String Amount;
    private String RequestTime;
    private String BrandName;
    /**
     * These four ints read as 0, not null, when they are never set, so a record with no status
     * behaves like status 0.
     */
    private int Status;
    private int LossCount;
    private int InsuranceCount;
    private int OrderType;

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    /**
     * The accessor names use camel case (Tc, Vin), while the fields keep the upper-case spellings
     * TCRequestId and VIN. Code that looks fields up by name must use the field spelling.
     */
    public void setTcRequestId(String tcRequestId) {
        TCRequestId = tcRequestId;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        PlateNumber = plateNumber;
    }

    public String getVin() {
        return VIN;
    }

    public void setVin(String vin) {
        VIN = vin;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getRequestTime() {
        return RequestTime;
    }

    public void setRequestTime(String requestTime) {
        RequestTime = requestTime;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setLossCount(int lossCount) {
        LossCount = lossCount;
    }

    public int getInsuranceCount() {
        return InsuranceCount;
    }

    public void setInsuranceCount(int insuranceCount) {
        InsuranceCount = insuranceCount;
    }

    public int getOrderType() {
        return OrderType;
    }
}
