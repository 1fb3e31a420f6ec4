/*
 * Prepares an empty .apk target file in Constants.PATH_DOWNLOAD, creating the directory first.
 * Failures to make the directory, delete an existing file or create the new one return null, as do
 * IOException and SecurityException.
 */
package com.pelvoria.chekuang.util;

import com.pelvoria.chekuang.data.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 本地下载文件
 */
public class LocalFile {

	/**
	 * 在下载目录中新建 name.apk（已存在则覆盖为空文件），失败返回 null
	 */
	public static File createFile(String name) {
		try {
			File dir = new File(Constants.PATH_DOWNLOAD);
			if (!dir.exists() && !dir.mkdirs()) {
				return null;
			}
			File file = new File(dir, name + ".apk");
			if (file.exists() && !file.delete()) {
				return null;
			}
			if (!file.createNewFile()) {
				return null;
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
