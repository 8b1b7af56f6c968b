/*
 * Shows the user's private-letter conversations, read from a per-user SQLite table with the newest
 * 30 first. initData rebuilds arrLetters from the table on every onResume and whenever the
 * "com.lanlelio.sanfu.private.letter" broadcast reaches the receiver registered in onCreate and
 * removed in onDestroy. Tapping a row sets its unread count to zero in both the table and the
 * bean, then opens the conversation screen with that user's id, name and head URL.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.MyPrivateLetterAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PrivateLetterListBean;
import com.lanlelio.sanfu.db.PrivateLetterListDataBase;

import java.util.ArrayList;

/**
 * 
 * @describe 个人消息列表
 *
 */
public class MyPrivateLetterActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private MyPrivateLetterAdapter mAdapter;
	private PrivateLetterRecevier mRecevier;
	private ArrayList<PrivateLetterListBean> arrLetters = new ArrayList<PrivateLetterListBean>(); // 私信列表实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_private_letter);
		
		mRecevier = new PrivateLetterRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.private.letter");
		// Registered in onCreate and released in onDestroy, so broadcasts also reload the list
		// while the screen is paused behind another one.
		registerReceiver(mRecevier, filter);

		initUi();
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume picks up unread counts cleared or letters added while another
		// screen was in front.
		initData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRecevier);
		super.onDestroy();
	}

	private void initUi() {
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		
		((TextView)titlebar.findViewById(R.id.title)).setText("我的私信");
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化数据,从数据库查询出最新私信列表 加入list并刷新界面
	 */
	private void initData() {
		arrLetters.clear();
		
		// The helper is opened for the current user id, and the database is closed again at the
		// end of each load.
		PrivateLetterListDataBase dbHelper = new PrivateLetterListDataBase(this, getUserId_2());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the 30 rows with the greatest datetime values are shown, newest first.
		String sql = "select *  from my_private_letter_list order by datetime desc limit 30"; 
		Cursor cursor = db.rawQuery(sql, null);
		PrivateLetterListBean bean;
		for(boolean has = cursor.moveToFirst(); has; has = cursor.moveToNext()){ 
			bean = new PrivateLetterListBean();
			bean.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			bean.setUserName(cursor.getString(cursor.getColumnIndex("user_name"))); 
			bean.setHeadUrl(cursor.getString(cursor.getColumnIndex("head_url")));
			bean.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			// A missing or non-numeric unread_num is treated as 0 instead of failing the whole
			// load.
			try {
				bean.setUnreadNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("unread_num"))));
			} catch (Exception e) {
				bean.setUnreadNum(0);
			}
			arrLetters.add(bean);
		} 
		cursor.close(); 
		db.close();

		updateAdapter();
	}

	/**
	 * 更新并刷新ListView数据
	 */
	private void updateAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyPrivateLetterAdapter(this, arrLetters, mBaseFinalBitmap);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guarded so an empty list is never indexed; position is used directly as the index into
		// arrLetters.
		if (!arrLetters.isEmpty()) {
			// 标记为已读 并跳转去私信内容界面 将对方userId传入
			PrivateLetterListBean letterBean = arrLetters.get(position);
			PrivateLetterListDataBase dbHelper = new PrivateLetterListDataBase(this, getUserId_2());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("unread_num", "0");
			// The read mark is written to the table first, so the next initData on returning here
			// keeps the count at zero.
			db.update("my_private_letter_list", values, "user_id=?", new String[] { letterBean.getUserId() });
			db.close();
			letterBean.setUnreadNum(0); 
			updateAdapter();
			
			Intent intent = new Intent(this,MyPrivateLetterInfoActivity.class);
			intent.putExtra("userId", letterBean.getUserId());
			intent.putExtra("userName", letterBean.getUserName());
			intent.putExtra("headUrl", letterBean.getHeadUrl());
			startActivity(intent);
		}
	}

	class PrivateLetterRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, though the filter admits only this one.
			if ("com.lanlelio.sanfu.private.letter".equals(intent.getAction())){
				initData();
			}
		}
	}
}
