// Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics are collected.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Umeng fetches online configuration parameters here; this stub does nothing.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void setSessionContinueMillis(long interval) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
