/*
 * Base activity that every screen extends. Its onCreate gives each activity a MyApplication
 * reference, a configured FinalBitmap image loader, a FinalHttp client and the private "user"
 * SharedPreferences. onPause and onResume pause and resume the image loader together with the
 * analytics and push libraries. The loading dialog can be shown or hidden directly or by sending a
 * message code to mBaseLoadingDialogHandler, which is how BaseFragment reaches it. The user
 * getters read from the "user" preferences and return null whenever the stored login flag is
 * false.
 */
package com.lanlelio.sanfu.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.application.MyApplication;
import com.lanlelio.sanfu.utils.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * 所有 Activity 的父类 , 提供一些基础功能的实现
 */
public class BaseActivity extends FragmentActivity {

	public static final String TAG = "BaseActivity";
	
	/**
	 * Message codes handled by mBaseLoadingDialogHandler; SHOW_LOADING_DIALOG_WITH_CONTENT expects
	 * the dialog text as a String in msg.obj.
	 */
	public final static int SHOW_LOADING_DIALOG = 140001;
	public final static int SHOW_LOADING_DIALOG_WITH_CONTENT = 140002;
	public final static int DISMISS_LOADING_DIALOG = 140003;

	public FinalBitmap mBaseFinalBitmap;
	public FinalHttp mBaseFinalHttp;

	protected SharedPreferences mUserPreferences;

	public MyApplication app;

	/**
	 * Static, so all activities share one bitmap, and it is decoded again and replaced each time
	 * any subclass's onCreate runs.
	 */
	public static Bitmap mUserHeadLoadingBitmap;

	/**
	 * Built with no Looper argument while the activity is constructed, so it handles messages on
	 * the thread that created the activity. Other threads can therefore change the dialog by
	 * sending a code; unknown codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mBaseLoadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_LOADING_DIALOG:
				showLoadingDialog();
				break;
			case SHOW_LOADING_DIALOG_WITH_CONTENT:
				showLoadingDialog((String) msg.obj);
				break;
			case DISMISS_LOADING_DIALOG:
				dismissLoadingDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (app == null) {
			app = (MyApplication) getApplication();
		}

		mUserHeadLoadingBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.img_user_header_cache);

		// Each activity gets its own FinalBitmap with 5 load threads and half the memory cache
		// share; the two images shown while loading and on failure are set here.
		mBaseFinalBitmap = FinalBitmap.create(this);// 初始化FinalBitmap模块
		mBaseFinalBitmap.configBitmapLoadThreadSize(5);
		mBaseFinalBitmap.configDiskCacheSize(1024 * 10);
		mBaseFinalBitmap.configMemoryCachePercent(0.5f);
		
		mBaseFinalBitmap.configLoadingImage(R.drawable.img_loadingimage);
		mBaseFinalBitmap.configLoadfailImage(R.drawable.img_loadfailimage);

		// Uses a 35-second timeout and zero retries, so a failed request reports failure at once
		// instead of being repeated.
		if (mBaseFinalHttp == null) {
			mBaseFinalHttp = new FinalHttp();
			mBaseFinalHttp.configTimeout(35000);
			mBaseFinalHttp.configRequestExecutionRetryCount(0);
		}

		mUserPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// Everything above is set before super.onCreate, so any code that runs inside that call
		// already sees these fields.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Relies on mBaseFinalBitmap created in onCreate, which always runs before onPause and
		// onResume.
		mBaseFinalBitmap.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mBaseFinalBitmap.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		super.onResume();
	}

	/**
	 * Any exception while showing or hiding the dialog is logged as a warning and not rethrown, so
	 * callers never fail because of the dialog.
	 */
	public void showLoadingDialog() {
		try {
			DialogUtils.showLoadingDialog(this);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	public void showLoadingDialog(String content) {
		try {
			DialogUtils.showLoadingDialog(this, content);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	public void dismissLoadingDialog() {
		try {
			DialogUtils.dismissLoadingDialog();
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * 存储用户登录状态
	 */
	public void setStateLogined(boolean b) {
		// commit writes synchronously; its boolean result is ignored.
		SharedPreferences.Editor edit = mUserPreferences.edit();
		edit.putBoolean("isStateLogined", b);
		edit.commit();
	}

	/**
	 * 获取用户登录状态
	 */
	public boolean isStateLogined() {
		return mUserPreferences.getBoolean("isStateLogined", false);
	}

	/**
	 * 获取当前登录用户ID
	 * 
	 * @return 未登录则返回Null
	 */
	public String getUserId_2() {
		// Returns null while the login flag is false, even if an older userId is still stored.
		return isStateLogined() ? mUserPreferences.getString("userId", null)
				: null;
	}

	/**
	 * 获取当前登录用户用户名(昵称)
	 */
	public String getUserName() {
		return isStateLogined() ? mUserPreferences.getString("username", null)
				: null;
	}

	/**
	 * 获取当前登录用户密码的MD5（只存MD5，不存明文）
	 */
	public String getUserPsw() {
		return isStateLogined() ? mUserPreferences.getString("password", null)
				: null;
	}

	/**
	 * Unlike the other getters, it is not gated on login and returns an empty string rather than
	 * null when nothing is stored.
	 */
	public String getMyHeadUrl() {
		return mUserPreferences.getString("headUrl", "");
	}

}
