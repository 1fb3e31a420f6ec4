/*
 * Builds the licence-agreement page address by appending six query parameters, each URL-encoded as
 * UTF-8, to a fixed base.
 */
package com.pelvoria.chekuang.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页地址
 */
public class URLData
{
    private static final String AGREEMENT_URL = "http://www.carportal.example/app/licenceagreement.html";

    /**
     * 授权协议页地址，参数值按 UTF-8 编码，null 作为空串
     */
    public static String getAgreementUrl(String driverName, String driverId, String operatorName,
                                         String operatorIdNumber, String driverNo, String vin)
    {
        // All six parameters are always present, in this order; a null argument gives an empty
        // value, so a null vin ends the url with "&VIN=".
        StringBuilder sb = new StringBuilder(AGREEMENT_URL);
        sb.append("?DriverName=").append(encode(driverName));
        sb.append("&DriverId=").append(encode(driverId));
        sb.append("&OperatorName=").append(encode(operatorName));
        sb.append("&OperatorIDNumber=").append(encode(operatorIdNumber));
        sb.append("&DriverNo=").append(encode(driverNo));
        sb.append("&VIN=").append(encode(vin));
        return sb.toString();
    }

    private static String encode(String value)
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            // Form encoding turns a space into + and a Chinese name into %XX byte sequences.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return value;
        }
    }
}
