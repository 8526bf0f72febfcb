/*
 * Shows a remote image in an ImageView through the Universal Image Loader singleton, initialising
 * it with the default configuration on first use.
 */
package com.cyrano.fhfx.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 加载网络图片 (Universal Image Loader)
 */
public class MyImageLoader {

	public static void loadBitmap(String url, ImageView view, Context context, int defaultResId) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// Only the first caller's context configures the loader; later contexts are not used.
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// One resource covers loading, an empty URL and failure; images are cached in memory and
		// on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.build();
		loader.displayImage(url, view, options);
	}

	public static void loadBitmap(String url, ImageView view, Context context) {
		// 0 asks for no placeholder image.
		loadBitmap(url, view, context, 0);
	}
}
