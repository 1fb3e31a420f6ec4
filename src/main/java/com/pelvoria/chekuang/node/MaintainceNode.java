/*
 * Holds one query-order record that BYItemView shows as a list row. BYItemView reads the brand,
 * order type name, VIN, time, amount, status and error message. On a tap it passes ResultUrl,
 * brand, VIN, status and order type on to the report screen. Every field has a plain getter and
 * setter with no checks.
 */
package com.pelvoria.chekuang.node;

/**
 * @描述 查询订单记录Node
 */
public class MaintainceNode {

    private String RequestId;
    private String TCRequestId;
    private String BrandName;
    /**
     * Amount is a string, and BYItemView appends 元 only when it is non-empty. A null or "" amount
     * therefore shows as blank.
     */
    private String Amount;
    private String RequestTime;
    private String OrderTypeName;
    private String VIN;
    private String PlateNumber;
    private String ResultUrl;
    private String ErrorMessage;
    /**
     * BYItemView maps status codes 0 to 4 to labels and colours. Codes 3 and 4 also show
     * ErrorMessage there when it is non-empty.
     */
    private int Status;
    private int OrderType;

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String requestId) {
        RequestId = requestId;
    }

    public String getTcRequestId() {
        return TCRequestId;
    }

    public void setTcRequestId(String tcRequestId) {
        TCRequestId = tcRequestId;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getAmount() {
        return Amount;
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

    public String getOrderTypeName() {
        return OrderTypeName;
    }

    public void setOrderTypeName(String orderTypeName) {
        OrderTypeName = orderTypeName;
    }

    public String getVin() {
        return VIN;
    }

    public void setVin(String vin) {
        VIN = vin;
    }

    public String getPlateNumber() {
        return PlateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        PlateNumber = plateNumber;
    }

    public String getResultUrl() {
        return ResultUrl;
    }

    public void setResultUrl(String resultUrl) {
        ResultUrl = resultUrl;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }
}
