/*
 * Base fragment that reaches its host BaseActivity. It pauses and resumes the host's image loader,
 * and it shows or hides the loading dialog by posting message codes to the host's handler.
 */
package com.lanlelio.sanfu.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * 所有 Fragment 的父类 , 封装一些常用方法
 */
public class BaseFragment extends Fragment {

	public static final String TAG = "BaseFragment";
	protected BaseActivity mBaseActivity = null; // 该 Fragment 被添加到的 Activity

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The other methods use mBaseActivity without a null check, so they need a BaseActivity
		// host and must run after onActivityCreated.
		if (getActivity() instanceof BaseActivity) {
			mBaseActivity = (BaseActivity) getActivity();
		} else {
			Log.w(TAG, "getActivity() is not BaseActivity");
		}
	}

	@Override
	public void onPause() {
		mBaseActivity.mBaseFinalBitmap.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mBaseActivity.mBaseFinalBitmap.onResume();
		super.onResume();
	}

	/**
	 * Posting a message instead of calling the dialog directly lets this run from any thread,
	 * while the dialog itself changes on the activity's handler thread.
	 */
	protected void showLoadingDialog() {
		mBaseActivity.mBaseLoadingDialogHandler.obtainMessage(
				BaseActivity.SHOW_LOADING_DIALOG).sendToTarget();
	}

	protected void dismissLoadingDiglog() {
		mBaseActivity.mBaseLoadingDialogHandler.obtainMessage(
				BaseActivity.DISMISS_LOADING_DIALOG).sendToTarget();
	}
}
