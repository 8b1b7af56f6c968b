/*
 * Handles the login-success broadcast by storing the login JSON in the "user" preferences, marking
 * the session logged in, saving an MD5 hash of any supplied password, and then setting the user's
 * id as the push alias.
 */
package com.lanlelio.sanfu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSuccessReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.lanlelio.sanfu.login.success".equals(intent.getAction())) {
			boolean isThirdLogin = intent.getBooleanExtra("isThirdLogin",
					false);
			SharedPreferences userPreferences = context.getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			// Nothing below runs unless this helper returns true.
			if (JsonUtils.putLoginInfoToUserPreferences(isThirdLogin,
					intent.getStringExtra("json"), userPreferences)) {
				SharedPreferences.Editor edit = userPreferences.edit();
				edit.putBoolean("isStateLogined", true);
				edit.putBoolean("isThirdLogin", isThirdLogin);
				if (intent.getStringExtra("psw") != null) {
					// Only the hash of the password is stored, not the raw text.
					edit.putString("password", Secret_MD5Utils.getMD5Str(intent.getStringExtra("psw")));
				}
				edit.commit();
				// If the JSON has no "id" string, the alias is skipped without error, but the
				// preferences above are already committed.
				try {
					String userId = new JSONObject(
							intent.getStringExtra("json")).getString("id");
					JPushInterface.setAlias(context, userId, null);
				} catch (JSONException e) {
				}
			}
		}
	}

}
