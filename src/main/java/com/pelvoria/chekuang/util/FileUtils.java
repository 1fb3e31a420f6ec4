/*
 * Turns a picked-image Uri into a readable file path, copying content Uris into the app cache
 * directory.
 */
package com.pelvoria.chekuang.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 把相册等返回的 Uri 转为本地文件路径。file: 直接取路径；content: 把内容复制到应用缓存目录后返回副本路径。
	 */
	public static String getUriPath(Context context, Uri uri) throws IOException {
		String scheme = uri.getScheme();
		// A null scheme is treated as a bare path, so a Uri such as /sdcard/a.jpg comes back
		// unchanged.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		ContentResolver resolver = context.getContentResolver();
		InputStream in = resolver.openInputStream(uri);
		if (in == null) {
			throw new FileNotFoundException("Cannot open " + uri);
		}
		// The extension comes from the content's MIME type, so an image/png source becomes
		// select_<millis>.png. When no extension is found, jpg is used.
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
		if (TextUtils.isEmpty(extension)) {
			extension = "jpg";
		}
		// 每次用新文件名，避免图片加载库按路径缓存到旧图
		File file = new File(context.getCacheDir(), "select_" + System.currentTimeMillis() + "." + extension);
		// The nested finally blocks close the output before the input. Both streams are still
		// closed if a read or write throws.
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file.getAbsolutePath();
	}
}
