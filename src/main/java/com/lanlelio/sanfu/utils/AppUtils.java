/*
 * Static helpers shared across the app: package version lookup and numeric version comparison,
 * network checks, input validation for phone numbers, passwords and codes, dp/px conversion, date
 * formatting, persisted view heights, file and folder creation or deletion, and broadcasts and
 * view intents. Each method stands alone and keeps no state between calls, except the heights,
 * which live in separate private SharedPreferences files under the key "value". formatDateTime
 * relies on convertStringToDate, and the network and link helpers report problems through
 * ToastUtils.
 */
package com.lanlelio.sanfu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.lanlelio.sanfu.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {

	public static final String TAG = "AppUtils";

	/**
	 * 获取版本名称
	 */
	public static String getAppVersionName(Context context) {
		// Returned unchanged when the package lookup fails.
		String versionName = "1.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.getMessage().toString());
		}
		return versionName;
	}

	/** Compares dotted version names part by part as numbers: "1.10" is newer than "1.9". */
	public static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * 获取版本号
	 */
	public static int getAppVersionCode(Context context) {
		// Fallback value returned when the package lookup fails.
		int versionCode = 1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.getMessage().toString());
		}
		return versionCode;
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideInputMethod(Activity activity) {
		// If no view has focus, getCurrentFocus() is null and the resulting exception is caught
		// and logged, so calling this with no focused view does nothing.
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.w(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// A null active network means no connection at all.
		return info != null && info.isConnected();
	}

	/**
	 * 判断网络是否连接，若未连接，则显示没有网络Toast提示语
	 */
	public static boolean isConnectedIfNotToToast(Context context) {
		boolean result = true;
		if (!isConnected(context)) {
			ToastUtils.showToast(context, context.getString(R.string.toast_isnot_connected));
			result = false;
		}
		return result;
	}

	/**
	 * 检验手机号码是否正确
	 */
	public static boolean phoneNumberIsTrue(String phone) {
		// The emptiness check comes first so charAt(0) is never reached on an empty string;
		// accepted input is exactly 11 digits starting with '1'.
		return !TextUtils.isEmpty(phone) && phone.matches("[0-9]+") && phone.charAt(0) == '1' && phone.length() == 11;
	}

	/**
	 * 密码长度判断
	 */
	public static boolean passwordIsTrue(String psw) {
		return !TextUtils.isEmpty(psw) && psw.length() >= 6;
	}

	/**
	 * 判断是否有空格存在
	 */
	public static boolean hasKongGe(String s) {
		return s.indexOf(" ") != -1;
	}

	/**
	 * 验证码长度判断
	 */
	public static boolean verificationCodeIsTrue(String verCode) {
		return !TextUtils.isEmpty(verCode) && verCode.length() == 6 && verCode.matches("[0-9]+");
	}

	/**
	 * 根据手机的分辨率dp转成px
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率px转成dp
	 */
	public static int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 字符串转根据UTF8转码
	 */
	public static String getUTF8String(String str) {
		String resultStr = null;
		try {
			resultStr = new String(str.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 将时间戳转换为时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeMillis(long timeMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = dateFormat.format(new Date(timeMillis));
		return result;
	}

	/**
	 * 格式化"yyyy-MM-dd HH:mm:ss"日期格式
	 */
	public static String formatDateTime(String datetime, long currentTimeMillis) {
		// Every path that cannot produce a relative label, including an exception, returns the
		// input string unchanged.
		String formatDate = datetime;
		try {
			long currentTime = currentTimeMillis;
			Calendar c = Calendar.getInstance();
			// An unparseable string gives a null Date, so setTime throws and the catch below keeps
			// the original text.
			c.setTime(AppUtils.convertStringToDate(datetime, "yyyy-MM-dd HH:mm:ss"));
			long pastTime = c.getTimeInMillis();
			long month = (currentTime - pastTime) / 1000 / 60 / 60 / 24 / 30;
			long day = (currentTime - pastTime) / 1000 / 60 / 60 / 24;
			long hour = (currentTime - pastTime) / 1000 / 60 / 60;
			long minute = (currentTime - pastTime) / 1000 / 60;
			long second = (currentTime - pastTime) / 1000;
			// Checked from the largest unit down, so 45 days gives month = 1 and "1个月前". At 400
			// days month is 13 and day, hour and minute are all too large, so the raw datetime is
			// returned; a time in the future gives negative values and also falls through.
			if (month > 0 && month < 12) {
				formatDate = month + "个月前";
			} else if (day > 0 && day < 30) {
				formatDate = day + "天前";
			} else if (hour > 0 && hour < 24) {
				formatDate = hour + "小时前";
			} else if (minute > 0 && minute < 60) {
				formatDate = minute + "分钟前";
			} else if (second > 0 && second < 60) {
				formatDate = "刚刚";
			} else {
				formatDate = datetime;
			}
		} catch (Exception e) {
			Log.w(TAG, "formatDateTime Exception");
		}
		return formatDate;
	}

	/**
	 * 按给定格式将字符串解析为日期，解析失败时返回null
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date convertStringToDate(String dateStr, String patternner) {
		Date date = null;
		String pattern = patternner;
		// A null input skips parsing and returns null; parse errors are printed and also give
		// null.
		if (dateStr != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				date = sdf.parse(dateStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	public static void saveAutoScrollViewPagerHeight(Context context, int height) {
		// Mode 0 is Context.MODE_PRIVATE; commit() writes synchronously before returning.
		SharedPreferences pre = context.getSharedPreferences("autoScrollViewPagerHeight", 0);
		SharedPreferences.Editor edit = pre.edit();
		edit.putInt("value", height);
		edit.commit();
	}

	public static int getAutoScrollViewPagerHeight(Context context) {
		SharedPreferences pre = context.getSharedPreferences("autoScrollViewPagerHeight", 0);
		// With nothing saved, the height defaults to 160dp converted to pixels for the current
		// screen.
		int height = pre.getInt("value", AppUtils.Dp2Px(context, 160));
		return height;
	}

	public static void saveRematchPhotoHeight(Context context, int height) {
		SharedPreferences pre = context.getSharedPreferences("rematchPhotoHeight", 0);
		SharedPreferences.Editor edit = pre.edit();
		edit.putInt("value", height);
		edit.commit();
	}

	public static int getRematchPhotoHeight(Context context) {
		SharedPreferences pre = context.getSharedPreferences("rematchPhotoHeight", 0);
		int height = pre.getInt("value", 636);
		return height;
	}

	public static void saveMatchPersonRankingImgHeight(Context context, int height) {
		SharedPreferences pre = context.getSharedPreferences("matchPersonRankingImg", 0);
		SharedPreferences.Editor edit = pre.edit();
		edit.putInt("value", height);
		edit.commit();
	}

	public static int getMatchPersonRankingImgHeight(Context context) {
		SharedPreferences pre = context.getSharedPreferences("matchPersonRankingImg", 0);
		// Returns 0 when nothing has been saved yet.
		int height = pre.getInt("value", 0);
		return height;
	}

	/**
	 * 构建图片名称
	 * 
	 * @return String
	 */
	public static String buildImgFileName() {
		return "IMG" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * 构建图片filePath和fileName
	 * 
	 * @return File
	 */
	public static File buildFilePathAndName(String filePath, String fileName) {
		File path = new File(filePath);
		// Creates any missing parent directories first so that createNewFile can succeed.
		if (!path.exists()) {
			path.mkdirs();
		}
		File file = new File(filePath, fileName);
		if (!file.exists()) {
			try {
				// An IOException is only printed, so the returned File may not exist on disk.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/********* 前往WebView ***********/
	public static void intentToWebView(Context context, String url) {
		// Null or empty links show a toast and start nothing.
		if (url == null || "".equals(url)) {
			ToastUtils.showToast(context, "无链接");
			return;
		}

		Log.e(TAG, "url--->>" + url);
		// Opens the link with a generic VIEW intent; NEW_TASK is required when context is not an
		// Activity.
		Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(viewIntent);
	}

	public static void delFolder(String folderPath) {
		try {
			// The directory can only be removed once its contents are gone, so the contents are
			// cleared before the final delete.
			delAllFile(folderPath);
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean delAllFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		// Joins each name to the path, adding a separator only when the path lacks a trailing one;
		// subdirectories are emptied recursively and then removed through delFolder.
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);
				delFolder(path + "/" + tempList[i]);
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 发送PK广播
	 */
	public static void sendPKBroad(Context context, String typeId, String pkId, String pkImgUrl) {
		// Receivers registered for this action read the three extras by these exact key names.
		Intent intent = new Intent("com.lanlelio.sanfu.pk.accost");
		intent.putExtra("typeId", typeId);
		intent.putExtra("pkId", pkId);
		intent.putExtra("pkImgUrl", pkImgUrl);
		context.sendBroadcast(intent);
	}

	public static void sendPKBroadToMyTopic(Context context, String pkId, String pkImgUrl) {
		Intent intent = new Intent("com.lanlelio.sanfu.pk.mytopic");
		intent.putExtra("pkId", pkId);
		intent.putExtra("pkImgUrl", pkImgUrl);
		context.sendBroadcast(intent);
	}

}
