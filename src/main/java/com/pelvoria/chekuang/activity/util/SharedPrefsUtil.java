/*
 * Reads and writes string and boolean settings in one private SharedPreferences file, which
 * getPrefs opens again on every call.
 */
package com.pelvoria.chekuang.activity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置的读写，全部保存在同一个文件中
 */
public class SharedPrefsUtil {

    private static final String PREFS_NAME = "chekuang_settings";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存字符串，value 为 null 时删除该项
     */
    public static void putValue(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // returns; the boolean overload below does the same.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putValue(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getValue(Context context, String key, String defValue) {
        // Returns defValue when the key is absent; a key that was stored as a boolean makes
        // getString throw ClassCastException.
        return getPrefs(context).getString(key, defValue);
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }
}
