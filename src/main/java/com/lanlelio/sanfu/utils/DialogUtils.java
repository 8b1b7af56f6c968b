/*
 * Shows and dismisses two app dialogs through static references that keep only the most recent
 * instance of each. Each show call builds a fresh dialog that can be cancelled by back press or an
 * outside touch; the matching dismiss call closes that instance and clears the reference.
 */
package com.lanlelio.sanfu.utils;

import android.content.Context;

import com.lanlelio.sanfu.dialog.LoadingDialog;
import com.lanlelio.sanfu.dialog.MatchQuaDialog;

public class DialogUtils {

	public static final String TAG = "DialogUtils";

	private static LoadingDialog loadingDialog;
	private static MatchQuaDialog matchQuaDialog;

	/**
	 * 显示Loading等待手册提示框，并且没有message文本显示
	 */
	public static void showLoadingDialog(Context context) {
		// Overwrites any earlier reference, so a dialog still showing from an earlier call can no
		// longer be reached by dismissLoadingDialog.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * 显示Loading等待手册提示框，并且有message文本显示
	 * 
	 * @param title 需要显示在Dialog窗口的提示文本
	 */
	public static void showLoadingDialog(Context context, String title) {
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		if (title != null) {
			loadingDialog.setTitle(title);
		}
		loadingDialog.show();
	}

	/**
	 * 取消Loading等待提示框
	 */
	public static void dismissLoadingDialog() {
		if (loadingDialog != null) {
			// Clearing the reference makes a second dismiss call a no-op.
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 显示资格提示框
	 * 
	 * @param msgText 需要显示在Dialog窗口的提示文本
	 */
	public static void showMatchQuaDialog(Context context, String msgText) {
		// Same single-reference rule as the loading dialog: only the most recent dialog can be
		// dismissed.
		matchQuaDialog = new MatchQuaDialog(context, msgText);
		matchQuaDialog.setCanceledOnTouchOutside(true);
		matchQuaDialog.setCancelable(true);
		matchQuaDialog.show();
	}

	/**
	 * 取消资格提示框
	 */
	public static void dismissMatchQuaDialog() {
		if (matchQuaDialog != null) {
			matchQuaDialog.dismiss();
			matchQuaDialog = null;
		}
	}

}
