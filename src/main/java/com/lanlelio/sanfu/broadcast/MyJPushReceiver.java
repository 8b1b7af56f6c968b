/*
 * Reacts to push broadcasts. An opened notification brings the app back to WelcomeActivity, while
 * any other push with a non-empty JSON extra is dispatched on its "type". Types "11" and "9" only
 * set preference flags. Types "10" and "8" fetch the full message by id over HTTP, and in the
 * async callback they store it in a per-user SQLite database and announce it with an app
 * broadcast. Each store helper opens, writes and closes its own databases, so receipts share
 * nothing but the data on disk.
 */
package com.lanlelio.sanfu.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.activity.WelcomeActivity;
import com.lanlelio.sanfu.bean.PrivateLetterInfoBean;
import com.lanlelio.sanfu.db.PrivateLetterInfoDataBase;
import com.lanlelio.sanfu.db.PrivateLetterListDataBase;
import com.lanlelio.sanfu.db.SystemMsgDataBase;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {

	public static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.e(TAG, "intent.getAction() --->>>" + intent.getAction());
		Log.e(TAG, "extra ---->>>>" + extra);
		// The opened-notification action is tested first, so its extra is never parsed even when
		// one is present.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED
				.equals(intent.getAction())) {
			Intent i = new Intent(context, WelcomeActivity.class);
			// NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
			// removes any activities stacked above an existing WelcomeActivity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (extra != null && !"".equals(extra)) {
			try {
				JSONObject obj = new JSONObject(extra);
				if (obj.has("type")) {
					if ("11".equals(obj.getString("type"))) {
						SharedPreferences hasPkPre = context
								.getSharedPreferences("PKMessage",
										Context.MODE_PRIVATE);
						// The "hasPK" flag is committed before the broadcast goes out, so a
						// listener that reads it on receipt already sees true.
						SharedPreferences.Editor edit = hasPkPre.edit();
						edit.putBoolean("hasPK", true);
						edit.commit();
						Intent inte = new Intent();
						inte.setAction("com.lanlelio.sanfu.pk.messgae");
						context.sendBroadcast(inte);
					} else if ("10".equals(obj.getString("type"))) {
						String sysId = obj.getString("id");
						Log.e(TAG, "sysId ---->>>>" + sysId);
						// Each push gets a fresh client with a 25-second timeout and no retries;
						// only onSuccess is overridden, so a failed fetch stores nothing.
						FinalHttp finalHttp = new FinalHttp();
						finalHttp.configTimeout(25 * 1000);
						finalHttp.configRequestExecutionRetryCount(0);
						finalHttp.get(
								UrlUtils.buildGetUrl("sysImId", sysId),
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										Log.e(TAG,
												"t ----sysImId>>>>"
														+ t);
										// The body must parse and report a zero status through
										// JsonUtils; otherwise nothing is stored.
										if (JsonUtils.getJsonObj(t) != null
												&& JsonUtils
														.hasStatusAndIsZero(t)) {
											try {
												JSONObject obj = JsonUtils
														.getJsonObj(t);
												String content = obj
														.getString("content");
												String datetime = obj
														.getString("datetime");
												String userId = obj
														.getString("userId");
												// fdType and fdTopicId are optional in the reply and
												// default to empty strings, filling the two columns
												// the version-10 system_msg table has.
												String fdType = "";
												String fdTopicId = "";
												if (obj.has("fdType")) {
													fdType = obj
															.getString("fdType");
												}
												if (obj.has("fdTopicId")) {
													fdTopicId = obj
															.getString("fdTopicId");
												}
												// The reply's userId, not the signed-in user's
												// preference, picks which system message database
												// gets the row.
												insertSystemMsgToDb(context,
														content, datetime,
														userId, fdType,
														fdTopicId);
											} catch (JSONException e) {
												Log.e(TAG,
														"sysImId JsonException!!!");
											}
										}
									}
								});
					}
					// This starts a new if chain instead of continuing the one above, so type is
					// compared again; "11" and "10" pass through it without matching.
					if ("9".equals(obj.getString("type"))) {
						// Without a stored userId the "hasQua" flag is skipped, because the
						// preference file name is built from that id.
						String userId = context.getSharedPreferences("user",
								Context.MODE_PRIVATE).getString("userId", null);
						if (userId != null) {
							SharedPreferences matchQuaPre = context
									.getSharedPreferences(Constants
											.getMatchQuaPreferenceName(userId),
											Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = matchQuaPre.edit();
							edit.putBoolean("hasQua", true);
							edit.commit();
						}
					} else if ("8".equals(obj.getString("type"))) {
						String msgId = obj.getString("id");
						FinalHttp finalHttp = new FinalHttp();
						finalHttp.configTimeout(25 * 1000);
						finalHttp.configRequestExecutionRetryCount(0);
						finalHttp.get(UrlUtils.buildGetUrl("getIm", msgId),
								new AjaxCallBack<String>() {

									@Override
									public void onSuccess(String t) {
										if (JsonUtils.getJsonObj(t) != null
												&& JsonUtils
														.hasStatusAndIsZero(t)) {
											try {
												JSONObject obj = JsonUtils
														.getJsonObj(t);
												String content = obj
														.getString("content");
												String fromId = obj
														.getString("fromId");
												String fromName = obj
														.getString("fromName");
												String fromHeadUrl = obj
														.getString("fromHeadUrl");
												String datetime = obj
														.getString("datetime");
												// toId selects which user's letter list and letter
												// log databases receive the message.
												String myUserId = obj
														.getString("toId");
												insertLetterDataToDb(context,
														content, fromId,
														fromName, fromHeadUrl,
														datetime, myUserId);
											} catch (JSONException e) {
												Log.e(TAG,
														"getIm JsonException!!!");
											}
										}
									}
								});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts one row marked unread into the user's system_msg table and closes the database
	 * before broadcasting, so a listener that reloads finds the row. has_read holds the text
	 * "false" because every column is VARCHAR.
	 */
	private void insertSystemMsgToDb(Context context, String content,
			String datetime, String userId, String fdType, String fdTopicId) {
		SystemMsgDataBase dbHelper = new SystemMsgDataBase(context, userId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("datetime", datetime);
		values.put("fdType", fdType);
		values.put("fdTopicId", fdTopicId);
		values.put("has_read", "false");
		db.insert("system_msg", null, values);
		db.close();
		Intent intentS = new Intent();
		intentS.setAction("com.lanlelio.sanfu.system.message");
		context.sendBroadcast(intentS);
	}

	/**
	 * Keeps two stores in step: the conversation list, with one row per sender id updated by a
	 * query followed by an update or an insert, and a per-conversation log whose file name is
	 * built from both ids. The closing broadcast carries the new message as a bean together with
	 * the sender id.
	 */
	private void insertLetterDataToDb(Context context, String content,
			String fromId, String fromName, String fromHeadUrl,
			String datetime, String myUserId) {
		PrivateLetterListDataBase dbHelper = new PrivateLetterListDataBase(
				context, myUserId);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("my_private_letter_list", null,
				"user_id=?", new String[] { fromId }, null, null, null);
		// For a sender already listed, the row is updated in place with the latest name, avatar,
		// time and content, and its unread count goes up by one.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String unreadNum = cursor.getString(cursor
					.getColumnIndex("unread_num"));
			try {
				// Example: a stored "3" becomes "4"; a value that is not a number leaves the count
				// unchanged.
				int nunber = Integer.parseInt(unreadNum);
				unreadNum = nunber + 1 + "";
			} catch (NumberFormatException e) {
			}
			ContentValues values = new ContentValues();
			values.put("user_name", fromName);
			values.put("datetime", datetime);
			values.put("head_url", fromHeadUrl);
			values.put("content", content);
			values.put("unread_num", unreadNum);
			db.update("my_private_letter_list", values, "user_id=?",
					new String[] { fromId });
		} else {
			ContentValues values = new ContentValues();
			values.put("user_id", fromId);
			values.put("user_name", fromName);
			values.put("datetime", datetime);
			values.put("head_url", fromHeadUrl);
			values.put("content", content);
			// The first message from a sender starts the count at "1".
			values.put("unread_num", "1");
			db.insert("my_private_letter_list", null, values);
		}
		cursor.close();
		db.close();
		PrivateLetterInfoDataBase dbInfoHelper = new PrivateLetterInfoDataBase(
				context, Constants.getLetterInfoDbName(myUserId, fromId));
		SQLiteDatabase infoDb = dbInfoHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The same status, time and content go into the log row and the broadcast bean, so the
		// live item matches what a later reload reads.
		values.put("status", "to");
		values.put("datetime", datetime);
		values.put("content", content);
		infoDb.insert("my_private_letter_info", null, values);
		infoDb.close();
		Intent intent = new Intent();
		intent.setAction("com.lanlelio.sanfu.private.letter");
		PrivateLetterInfoBean bean = new PrivateLetterInfoBean();
		bean.setStatus("to");
		bean.setDatetime(datetime);
		bean.setContent(content);
		intent.putExtra("letter", bean);
		intent.putExtra("userId", fromId);
		context.sendBroadcast(intent);
	}

}
