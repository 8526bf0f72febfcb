/*
 * Returns the images folder under the app cache dir, calling mkdirs on every call; the File is
 * returned even if creation fails.
 */
package com.cyrano.fhfx.utils;

import android.content.Context;

import java.io.File;

public class CacheUtils {
	private Context context;

	public CacheUtils(Context context) {
		this.context = context;
	}

	// 图片缓存目录
	public File getImageCacheFile() {
		File file = new File(context.getCacheDir(), "images");
		file.mkdirs();
		return file;
	}
}
