/*
 * Turns Base64 image text back into a Bitmap, returning null instead of throwing when the text is
 * empty or cannot be decoded.
 */
package com.pelvoria.chekuang.activity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * 图片格式转换
 */
public class ImageConvertUtil {

    /**
     * Base64 字符串转 Bitmap，失败返回 null
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (TextUtils.isEmpty(base64Data)) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, which the catch
            // below handles; bytes that decode but are not an image make decodeByteArray return
            // null instead.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
