/*
 * Builds a WeChat PayReq from the payment info the server returned and hands it to the WeChat app
 * through an IWXAPI that the constructor creates and registers once. payDo first fills appId,
 * nonce, timestamp and package with local defaults. When parseJson yields an object, the server's
 * fields replace those defaults; otherwise the whole string becomes the prepay id.
 */
package com.pelvoria.chekuang.wxpay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 微信 App 支付：把服务器返回的支付信息组装成 PayReq 发给微信，结果由微信回调 WXPayEntryActivity。
 * 支付信息为 Json 时取其中的 appid/partnerid/prepayid/noncestr/timestamp/package/sign，否则整串作为 prepayId。
 */
public class WXPayHelper {

    private Activity activity;
    private IWXAPI api;

    public WXPayHelper(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, false);
        // Registration happens once per helper, before any sendReq, under Constants.APP_ID.
        api.registerApp(Constants.APP_ID);
    }

    /**
     * @param body     商品描述
     * @param totalFee 金额（分）
     * @param payInfo  服务器返回的支付信息
     */
    public void payDo(String body, String totalFee, String payInfo) {
        // Without WeChat installed, payDo shows a short toast and sends nothing.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
            return;
        }

        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        // The local nonce is 32 hex characters, a UUID with its four dashes removed. The timestamp
        // is in whole seconds, so 12345678 ms gives "12345".
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // body and totalFee travel joined by a bar, e.g. "wash|100".
        req.extData = body + "|" + totalFee;

        JSONObject json = parseJson(payInfo);
        if (json != null) {
            // optString with a fallback keeps the local default only when the key is absent.
            // partnerid, prepayid and sign have no fallback, so a missing key leaves them as empty
            // strings.
            req.appId = json.optString("appid", req.appId);
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.nonceStr = json.optString("noncestr", req.nonceStr);
            req.timeStamp = json.optString("timestamp", req.timeStamp);
            req.packageValue = json.optString("package", req.packageValue);
            req.sign = json.optString("sign");
        } else {
            // Non-JSON info, including null or an empty string, becomes the prepay id as is, and
            // partnerId and sign stay unset.
            req.prepayId = payInfo;
        }
        api.sendReq(req);
    }

    private static JSONObject parseJson(String payInfo) {
        // Only text whose first non-blank character is an opening brace is parsed. Any other text,
        // or text that fails to parse, returns null, so payDo falls back to the raw string.
        if (TextUtils.isEmpty(payInfo) || !payInfo.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(payInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
