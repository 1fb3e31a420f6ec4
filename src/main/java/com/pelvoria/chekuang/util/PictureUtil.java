/*
 * Turns picked images into usable data. getPath resolves a Uri through FileUtils, getimage decodes
 * a downscaled Bitmap from a path, and encodeBase64 turns a Bitmap into single-line JPEG Base64.
 */
package com.pelvoria.chekuang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片处理：缩放读取与 Base64 编码
 */
public class PictureUtil {

	/** 读取图片时长边的上限（像素） */
	private static final int MAX_SIDE = 1280;
	/**
	 * This is the JPEG quality, on the 0 to 100 scale, that encodeBase64 passes to
	 * Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Bitmap 压缩为 JPEG 后转 Base64（不换行），bitmap 为 null 时返回 null
	 */
	public static String encodeBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 按采样率缩小读取图片，文件不存在或无法解码时返回 null
	 */
	public static Bitmap getimage(String srcPath) {
		if (TextUtils.isEmpty(srcPath) || !new File(srcPath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions. If the file cannot be decoded, the size stays
		// unusable, the loop leaves sampleSize at 1, and the second decodeFile returns null.
		BitmapFactory.decodeFile(srcPath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		// The sample size doubles until both sides fit within MAX_SIDE. For a 4000x3000 photo,
		// 4000/2 is 2000, which is still too big, and 4000/4 is 1000. That gives sampleSize 4 and
		// about 1000x750 pixels.
		while (width / sampleSize > MAX_SIDE || height / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * Uri 转为本地文件路径，失败返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		try {
			return FileUtils.getUriPath(context, uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
