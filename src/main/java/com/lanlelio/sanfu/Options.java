/*
 * Builds the image loader's display settings. Each call returns a new options object that caches
 * in memory and on disk and decodes as RGB_565, which uses two bytes per pixel and no alpha; the
 * two methods differ only in their placeholder drawables.
 */
package com.lanlelio.sanfu;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-Image-Loader 的显示配置
 */
public class Options {

	/** 列表中的头像 */
	public static DisplayImageOptions getListHeadOptions() {
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_user_header_cache)
				.showImageForEmptyUri(R.drawable.img_user_header_cache)
				.showImageOnFail(R.drawable.img_user_header_cache)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 列表中的图片 */
	public static DisplayImageOptions getListImgOptions() {
		// Unlike the avatar options, the loading stub here is separate from the image shown for an
		// empty URI or a failure.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_loadingimage)
				.showImageForEmptyUri(R.drawable.img_loadfailimage)
				.showImageOnFail(R.drawable.img_loadfailimage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

}
