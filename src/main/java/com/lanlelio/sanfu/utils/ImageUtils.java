/*
 * Downscales images in two ways. A file is decoded with a sample factor worked out from its header
 * bounds against 480x800. A bitmap already in memory is scaled by one factor so it fits a
 * requested box with its aspect ratio kept.
 */
package com.lanlelio.sanfu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * 按480x800压缩读取图片文件
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions into options and allocates no pixels. The
		// second decode uses the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 将图片按比例缩小到不超过reqWidth x reqHeight
	 */
	public static Bitmap getSmallBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= reqWidth && height <= reqHeight) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit. For example, 1000x500 into 480x800 gives
		// min(0.48, 1.6) = 0.48, which yields 480x240.
		float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			// Takes the smaller rounded ratio. For example, 2000x1000 against 480x800 gives
			// heightRatio round(1.25) = 1 and widthRatio round(4.17) = 4, so the sample is 1 and
			// the decoded image can still exceed the box.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

}
