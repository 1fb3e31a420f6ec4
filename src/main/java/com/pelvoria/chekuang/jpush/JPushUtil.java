/*
 * Holds one blank-string check: null, "" and " " all count as empty.
 */
package com.pelvoria.chekuang.jpush;

/**
 * 推送相关工具
 */
public class JPushUtil {

    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
