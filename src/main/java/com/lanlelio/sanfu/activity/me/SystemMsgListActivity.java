/*
 * Lists the user's system notifications from a local SQLite table opened per user id, newest
 * first. On create it shows the stored rows, then requests the server's list, inserts each
 * received message as unread and reloads. Each insert sends a broadcast that this activity's own
 * receiver catches to reload the list again. Tapping a row marks it read and opens the detail
 * screen, using the row's position as the request code. A delete result, a long press or the
 * title-bar button removes rows from both the table and the in-memory list.
 */
package com.lanlelio.sanfu.activity.me;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.SystemMsgListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.SystemMsgBean;
import com.lanlelio.sanfu.db.SystemMsgDataBase;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统通知
 * 
 */
public class SystemMsgListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	public static final String TAG = "SystemMsgListActivity";
	private ListView mListView;
	private SystemMsgListAdapter mAdapter;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place rather than
	 * replaced; notifyDataSetChanged then shows the new contents.
	 */
	private ArrayList<SystemMsgBean> arrSystemMsg = new ArrayList<SystemMsgBean>();
	private Button delBtn;
	private SystemMsgReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg_list);
		mReceiver = new SystemMsgReceiver();
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("com.lanlelio.sanfu.system.message");
		// Registered before any load, so broadcasts from insertSystemMsgToDb reach initData; it is
		// unregistered in onDestroy.
		registerReceiver(mReceiver, msgFilter);
		initUi();
		// getData is asynchronous, so initData right after it shows the stored rows first; the
		// server's rows appear when the callback reloads.
		getData();
		initData();

	}

	private void getData(){
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("sysIm",getUserId_2()), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.e(TAG,"sysIm"+t);
				JSONObject job = JsonUtils.getJsonObj(t);
				if (job != null) {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						try {
							JSONObject obj = new JSONObject(t);
							JSONArray jsonArray = obj.getJSONArray("list");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj1 = jsonArray.getJSONObject(i);
								SystemMsgBean bean = new SystemMsgBean();
								if (obj1.has("content")) {
									bean.setContent(obj1.getString("content"));
								}
								if (obj1.has("datetime")) {
									bean.setDatetime(obj1.getString("datetime"));
								}
								if (obj1.has("id")) {
									// The server id goes into the bean but is never inserted; the
									// table's own _id identifies the row.
									bean.setId(obj1.getString("id"));
								}
								if (obj1.has("fdType")) {
									bean.setFdType(obj1.getString("fdType"));
								}
								if (obj1.has("fdTopicId")) {
									bean.setFdTopicId(obj1.getString("fdTopicId"));
								}
								String content = bean.getContent();
								String datetime = bean.getDatetime();
								String fdType = bean.getFdType();
								String fdTopicId = bean.getFdTopicId();
								String userId = getUserId_2();
								// Each call opens and closes its own database and sends a
								// broadcast, so a list of n messages triggers n receiver reloads
								// before the final initData.
								insertSystemMsgToDb(SystemMsgListActivity.this, content, datetime,
										userId, fdType, fdTopicId);
							}
							initData();
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}
		});
	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initUi() {

		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title)).setText("系统通知");
		delBtn = (Button) titlebar.findViewById(R.id.btn_titlebar_right);
		delBtn.setText("一键删除");
		delBtn.setVisibility(View.VISIBLE);
		delBtn.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showDialogDel(position,false);
				return true;
			}
		});
	}
	
	/**
	 * 
	 * @param position
	 * @param deleteAll  true表示删除全部，false表示删除单条
	 */
	private void showDialogDel(final int position,final boolean deleteAll){
		AlertDialog.Builder builder = new AlertDialog.Builder(SystemMsgListActivity.this);
		builder.setTitle("系统通知删除");
		if(deleteAll){
			builder.setMessage("确定删除全部系统通知？");
		}else{
			builder.setMessage("确定删除该条系统通知？");
			
		}
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(deleteAll){
					deleteAllMsg();
				}else{
					deleteSingleMsg(position);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initData() {
		arrSystemMsg.clear();
	    String userName =getUserId_2();
		SystemMsgDataBase dbHelper = new SystemMsgDataBase(this,userName);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Rows come back ordered by datetime descending, and this order is what list positions
		// refer to later.
		Cursor cursor = db.query("system_msg", null, null, null, null, null, "datetime DESC");
	    for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
	    	SystemMsgBean msgBean = new SystemMsgBean();
	    	msgBean.setId(cursor.getString(cursor.getColumnIndex("_id")));
	    	msgBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
	    	msgBean.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
	    	msgBean.setHas_read(cursor.getString(cursor.getColumnIndex("has_read")));
	    	msgBean.setFdType(cursor.getString(cursor.getColumnIndex("fdType")));
	    	msgBean.setFdTopicId(cursor.getString(cursor.getColumnIndex("fdTopicId")));
	    	arrSystemMsg.add(msgBean);
		}
	    cursor.close();
	    db.close();
	    updateAdapter();
		// The delete-all button is disabled whenever the table yields no rows.
		if(arrSystemMsg == null | arrSystemMsg.size()<1){
			delBtn.setEnabled(false);
		}else {
			delBtn.setEnabled(true);
		}
	}
	
	/**
	 * Creates the adapter on the first load only; later calls just notify it, which works because
	 * arrSystemMsg is never replaced.
	 */
	private void updateAdapter(){
		if(mAdapter == null){
			mAdapter = new SystemMsgListAdapter(this, arrSystemMsg);
			mListView.setAdapter(mAdapter);			
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Marks the message read in both the table and the bean before opening the detail, so the
		// row shows as read on return.
		if (!arrSystemMsg.isEmpty()) {
			SystemMsgBean msgBean = arrSystemMsg.get(position);
			
			SystemMsgDataBase dbHelper = new SystemMsgDataBase(this,getUserId_2());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("has_read", "true");
			String msgId = msgBean.getId();
			db.update("system_msg", values, "_id=?", new String[]{msgId});
			db.close();
			msgBean.setHas_read("true");
			updateAdapter();
			Intent intent = new Intent(this, SystemMsgDetailActivity.class);
			intent.putExtra("msg", msgBean);
			// Using position as the request code tells onActivityResult which row to delete; it
			// refers to the list as it stood when the row was tapped.
			startActivityForResult(intent, position);
		}
	}
	
	private void insertSystemMsgToDb(Context context, String content,
			String datetime, String userName,String fdType, String fdTopicId) {
		SystemMsgDataBase dbHelper = new SystemMsgDataBase(context,userName);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("datetime", datetime);
		values.put("fdType", fdType);
		values.put("fdTopicId", fdTopicId);
		values.put("has_read", "false");
		db.insert("system_msg", null, values);
		db.close();
		Intent intent = new Intent();
		intent.setAction("com.lanlelio.sanfu.system.message");
		context.sendBroadcast(intent);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case SystemMsgDetailActivity.RESULT_DELETE:
			// requestCode is the list position that onItemClick passed when starting the detail
			// screen.
			int position = requestCode;
			deleteSingleMsg(position);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		case R.id.btn_titlebar_right:
			showDialogDel(0,true);
			break;
		}
		
	}
	
	
	/**
	 * Deletes by the row's _id in the table, then removes the same index from the list, so the two
	 * stay in step.
	 */
	private void deleteSingleMsg( int position){
		String msgId = arrSystemMsg.get(position).getId();
		SystemMsgDataBase dbHelper = new SystemMsgDataBase(this,getUserId_2());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("system_msg", "_id=?", new String[]{msgId});
		db.close();
		arrSystemMsg.remove(position);
		updateAdapter();
	}
	
	private void deleteAllMsg(){
		SystemMsgDataBase dbHelper = new SystemMsgDataBase(this,getUserId_2());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("system_msg", null, null);
		db.close();
		// Removing the list from itself empties it while keeping the instance the adapter holds.
		arrSystemMsg.removeAll(arrSystemMsg);
		updateAdapter();
	}
	
	
	/**
	 * Reloads from the database whenever the insert broadcast arrives, so the list follows each
	 * stored message.
	 */
	class SystemMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.lanlelio.sanfu.system.message".equals(intent.getAction())){
				initData();
			}
		}
		
	}

}
