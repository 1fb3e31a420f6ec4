/*
 * Builds an alipay.trade.app.pay order string from the static values in Keys and the caller's
 * order fields, then runs the blocking PayTask on a new thread. The outcome goes back to the main
 * thread through mHandler. The order is assembled on the caller's thread before the worker starts.
 * Keys.APPID, Keys.RSA_PRIVATE and Keys.NOTIFY_URL must be filled before payV2 is called. An empty
 * value is left out of the order, and an empty private key leaves the order unsigned.
 */
package com.pelvoria.chekuang.alipay_new;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.pelvoria.chekuang.base.BaseInfoUpdate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝 App 支付：按 Keys 中的配置生成并签名订单串，在子线程调起 PayTask，
 * 结果回到主线程后回调 update(Integer)：支付成功（resultStatus 9000）为 100，
 * 否则为 resultStatus 的数值（无法解析或无结果时为 0）。
 */
public class AliPayNewHelper {

    /** 回调给界面的支付成功值 */
    public static final int PAY_SUCCESS = 100;

    /**
     * The message what value that marks a payment result, so handleMessage ignores any other
     * message sent to this handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final String CHARSET = "utf-8";

    private Activity activity;
    private BaseInfoUpdate callback;

    public AliPayNewHelper(Activity activity, BaseInfoUpdate callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Bound to the main looper, so update runs on the UI thread even though the result comes from
     * the worker thread; the code travels in arg1 and is boxed to an Integer.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != SDK_PAY_FLAG) {
                return;
            }
            if (callback != null) {
                callback.update(Integer.valueOf(msg.arg1));
            }
        }
    };

    /**
     * @param subject 订单标题
     * @param body    订单描述
     * @param price   金额（元）
     * @param payInfo 服务器返回的订单号，作为 out_trade_no
     */
    public void payV2(String subject, String body, String price, String payInfo) {
        final String orderInfo = buildOrderInfo(subject, body, price, payInfo);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Stays 0 if PayTask throws a RuntimeException, so the callback still receives
                // exactly one value.
                int code = 0;
                try {
                    PayTask alipay = new PayTask(activity);
                    // payV2 blocks until the payment flow ends, which is why this runs on its own
                    // thread rather than the main thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    code = toCallbackCode(result);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage(SDK_PAY_FLAG, code, 0);
                mHandler.sendMessage(msg);
            }
        };
        // Each call starts a separate thread and delivers its own callback when that payment
        // finishes.
        new Thread(payRunnable).start();
    }

    /**
     * Maps the SDK result. "9000" becomes PAY_SUCCESS (100), and any other numeric status, such as
     * "6001", is returned as 6001. A null map, or a missing or non-numeric status, gives 0,
     * because parsing "" fails.
     */
    private static int toCallbackCode(Map<String, String> result) {
        if (result == null) {
            return 0;
        }
        String status = result.get("resultStatus");
        if ("9000".equals(status)) {
            return PAY_SUCCESS;
        }
        try {
            return Integer.parseInt(status == null ? "" : status.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 生成 alipay.trade.app.pay 的订单串：参数按键名排序、值经 URL 编码，末尾附 RSA2 签名；签名失败时不带 sign
     */
    private String buildOrderInfo(String subject, String body, String price, String payInfo) {
        // TreeMap keeps the keys in ascending order, which gives the sorted content the signature
        // is computed over: app_id, biz_content, charset, method, notify_url, sign_type,
        // timestamp, version.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("app_id", Keys.APPID);
        params.put("biz_content", buildBizContent(subject, body, price, payInfo));
        params.put("charset", CHARSET);
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        // Formatted in the device's default time zone; the China locale only fixes the digit and
        // symbol style.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        params.put("notify_url", Keys.NOTIFY_URL);

        StringBuilder signContent = new StringBuilder();
        StringBuilder order = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Empty values, such as an unset Keys.NOTIFY_URL, are dropped from both the signed
            // content and the order, so the two strings list the same pairs.
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (signContent.length() > 0) {
                signContent.append('&');
                order.append('&');
            }
            // The signed text keeps the raw values, while the order string carries the same pairs
            // URL-encoded; for example, a space becomes + and ':' becomes %3A only in the order
            // string.
            signContent.append(entry.getKey()).append('=').append(entry.getValue());
            order.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }

        // The signature covers the unencoded content. The sign pair is appended last, outside the
        // sorted pairs, and is itself URL-encoded because Base64 can contain +, / and =.
        String sign = sign(signContent.toString(), Keys.RSA_PRIVATE);
        if (sign != null) {
            order.append("&sign=").append(encode(sign));
        }
        return order.toString();
    }

    private static String buildBizContent(String subject, String body, String price, String payInfo) {
        JSONObject biz = new JSONObject();
        try {
            // A null argument leaves its key out of the JSON, since put with a null value removes
            // the mapping; price is stored as the exact string passed in.
            biz.put("timeout_express", "30m");
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            biz.put("total_amount", price);
            biz.put("subject", subject);
            biz.put("body", body);
            biz.put("out_trade_no", payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return biz.toString();
    }

    /**
     * SHA256withRSA 签名，私钥为 PKCS#8 的 Base64 文本；失败返回 null
     */
    private static String sign(String content, String privateKey) {
        // An empty key returns null here, and buildOrderInfo then sends the order without a sign
        // pair.
        if (TextUtils.isEmpty(privateKey)) {
            return null;
        }
        try {
            // The key text is Base64 of PKCS#8 DER bytes; bad Base64, a wrong key format or an
            // unavailable algorithm all end in the catch below and return null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(CHARSET));
            // NO_WRAP keeps the signature on one line, so no line break ends up in the encoded
            // order.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URLEncoder uses form encoding, which turns a space into + rather than %20; the raw value is
     * returned only if UTF-8 encoding throws.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
