// Stand-in for the JPush client SDK (not served): a push service without a server, only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface
{
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    // 首次初始化时生成注册 ID 并保存在本机，之后沿用
    public static void init(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, "").length() == 0)
        {
            prefs.edit().putString(KEY_REGISTRATION_ID, newRegistrationId()).commit();
        }
    }

    // 本机从未初始化过时返回 ""
    public static String getRegistrationID(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }

    private static String newRegistrationId()
    {
        byte[] bytes = new byte[10];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
        {
            sb.append(String.format("%02x", b & 0xff));
        }
        // 19 位十六进制，与真实注册 ID 的长度相当
        return sb.substring(0, 19);
    }
}
