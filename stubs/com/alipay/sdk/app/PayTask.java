// Stand-in for the Alipay SDK's PayTask (not served): a billing stand-in that always answers unpaid (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask
{
    private final Activity activity;

    public PayTask(Activity activity)
    {
        this.activity = activity;
    }

    // 调用方须在子线程调用；本替身不收款，总是返回“用户取消”（6001）
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading)
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
