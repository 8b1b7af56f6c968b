// Stand-in for ShareSDK's PlatformDb: the signed-in identity of a platform, kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName) {
		mPrefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	void save(String userId, String userName, String userIcon, String token) {
		mPrefs.edit().putString("userId", userId).putString("userName", userName).putString("userIcon", userIcon)
				.putString("token", token).commit();
	}

	public String getUserId() {
		return mPrefs.getString("userId", null);
	}

	public String getUserName() {
		return mPrefs.getString("userName", null);
	}

	public String getUserIcon() {
		return mPrefs.getString("userIcon", null);
	}

	public String getToken() {
		return mPrefs.getString("token", null);
	}
}
