/*
 * Loads images and directory listings from the APK's assets folder. Failures are logged, never
 * thrown.
 */
package com.lanlelio.sanfu.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetsUtils {

	private static final String TAG = "AssetsUtils";

	/**
	 * 设置VIEW背景图片
	 */
	public static void viewSetImage(Context context, View v, String assetsPath) {
		try {
			// An ImageView receives the decoded bitmap as its content; any other view receives it
			// as its background.
			InputStream open = context.getAssets().open(assetsPath);
			if (v instanceof ImageView) {
				((ImageView) v).setImageBitmap(BitmapFactory.decodeStream(open));
			} else {
				v.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeStream(open)));
			}
		} catch (IOException e) {
			Log.w(TAG, "viewSetImage(): " + e.getMessage().toString());
		}
	}

	/**
	 * 获取asset路径下所有文件及文件夹名
	 */
	public static List<String> getFileNamesInPath(Context context, String assetsPath) {
		try {
			// Copies the names into a list and sorts them in natural string order; returns null
			// when the path cannot be listed.
			String[] list = context.getAssets().list(assetsPath);
			List<String> listName = new ArrayList<String>();
			for (String filename : list) {
				listName.add(filename);
			}
			Collections.sort(listName);
			return listName;
		} catch (IOException e) {
			Log.w(TAG, "getFileNamesInPath(): " + e.getMessage().toString());
		}
		return null;
	}

}
