package com.pelvoria.chekuang.alipay_new;

/**
 * 支付宝支付配置，由 AliPayInfoRequest 从服务器读取后写入
 */
public class Keys {

    /** 支付宝应用 ID */
    public static String APPID = "";

    /** 商户私钥，PKCS#8 格式的 Base64 文本 */
    public static String RSA_PRIVATE = "";

    /** 订单标题 */
    public static String Subject = "";

    /** 订单描述 */
    public static String Body = "";

    /** 服务器异步通知地址 */
    public static String NOTIFY_URL = "";
}
