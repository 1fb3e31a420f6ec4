package com.pelvoria.chekuang.wxpay;

/**
 * 微信支付常量
 */
public class Constants {

    /** 微信开放平台 AppID（占位值） */
    public static final String APP_ID = "wx0000000000000000";

    /** 微信支付结果：1 为支付成功，界面读取后重置为 0 */
    public static int PAY_STATUS = 0;
}
