/*
 * Helpers for a disk cache. They choose the cache directory, give a version number that can
 * invalidate cached entries, and turn a key such as a URL into an MD5 file name.
 */
package com.lanlelio.sanfu.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DiskLruCacheUtils {

	/**
	 * 磁盘缓存目录: SD卡可用时用外部缓存目录,否则用内部缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// The external cache is tried when storage is mounted or not removable.
		// getExternalCacheDir can still return null, and the next check covers that case.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	/**
	 * 应用版本号,版本变化时缓存失效
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 1 when the package cannot be found, so callers always get a usable
			// version number.
			return 1;
		}
	}

	/**
	 * 由url生成缓存的key(MD5)
	 */
	public static String hashKeyForDisk(String key) {
		return Secret_MD5Utils.getMD5Str(key);
	}

}
