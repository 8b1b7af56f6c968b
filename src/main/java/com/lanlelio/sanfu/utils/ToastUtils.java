/*
 * Shows long toasts through one shared Toast, so rapid calls replace the visible text instead of
 * queueing new toasts.
 */
package com.lanlelio.sanfu.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ShowToast") public class ToastUtils {
	private static Toast mToast;

	public static void showToast(Context context, String toastStr) {
		if (context != null) {
			if (mToast == null) {
				mToast = new Toast(context);
				// Borrows the view that makeText builds so that setText later finds its message
				// text view.
				View view = Toast.makeText(context, "", Toast.LENGTH_LONG).getView();
				mToast.setView(view);
				mToast.setDuration(Toast.LENGTH_LONG);
			}
			// Appending "" turns a null message into the text "null" instead of failing.
			mToast.setText(toastStr + "");
			mToast.show();
		}
	}

}
