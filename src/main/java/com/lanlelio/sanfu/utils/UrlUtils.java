/*
 * Builds request URLs for the app's remote call endpoint. Parameters become a JSON array and the
 * method name goes into a JSON object with a "method" key; that object is encoded by
 * Secret_Base64Utils.encode and passed as the msg query value. GET URLs pack the parameters inside
 * msg, while POST URLs send them separately as a URL-encoded param value.
 */
package com.lanlelio.sanfu.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlUtils {

	public static final String TAG = "UrlUtils";

	public static String buildGetUrl(String meth, String... strings) {
		// For buildGetUrl("m", "a", "b") the array is ["a","b"], and msg encodes an object with
		// method "m" and param ["a","b"].
		JSONArray jsonArray = obtionJsonArrayByParam(strings);
		Log.d(TAG, "buildUrl() -- jsonArray -- " + jsonArray.toString());
		String reqeustURL = "http://app.host.example/app_match/m/CallAction!call.action?msg="
				+ Secret_Base64Utils.encode(obtionJsonByMethodAndJSONArray(meth, jsonArray).getBytes());
		Log.d(TAG, "buildUrl() -- reqeustURL -- " + reqeustURL);
		return reqeustURL;
	}

	public static String buildPostUrl(String meth, String... strings) {
		JSONArray jsonArray = obtionJsonArrayByParam(strings);
		Log.d(TAG, "buildUrl() -- jsonArray -- " + jsonArray.toString());
		String reqeustURL = null;
		try {
			// Here msg holds only the method; the parameter array travels in the param query
			// value. The result stays null if UTF-8 encoding is unsupported.
			reqeustURL = "http://app.host.example/app_match/m/CallAction!post.action?msg="
					+ Secret_Base64Utils.encode(obtionJsonByMethod(meth).getBytes()) + "&param="
					+ URLEncoder.encode(jsonArray.toString(), "UTF-8");
			Log.d(TAG, "buildPostUrl() -- reqeustURL -- " + reqeustURL);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "buildPostUrl() -- " + e.getMessage().toString());
		}
		return reqeustURL;
	}

	private static JSONArray obtionJsonArrayByParam(String... strings) {
		int paramLength = strings.length;
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < paramLength; i++) {
			// Keeps the arguments in call order, so the server sees them by position.
			jsonArray.put(strings[i]);
		}
		return jsonArray;
	}

	private static String obtionJsonByMethodAndJSONArray(String method, JSONArray param) {
		JSONObject obtionJson = null;
		try {
			obtionJson = new JSONObject();
			obtionJson.put("method", method);
			obtionJson.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obtionJson.toString();
	}

	private static String obtionJsonByMethod(String method) {
		JSONObject obtionJson = null;
		try {
			obtionJson = new JSONObject();
			obtionJson.put("method", method);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obtionJson.toString();
	}

}
