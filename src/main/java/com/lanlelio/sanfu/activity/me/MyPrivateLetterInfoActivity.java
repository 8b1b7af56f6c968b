/*
 * Shows one private-message conversation between the logged-in user and another user, read from a
 * SQLite database named by both user ids. onCreate registers a broadcast receiver and reads the
 * other user's id, name and head URL from the intent, then initData loads the newest 30 messages;
 * pulling the list header pages in older ones by datetime. Sending posts to the server and, on
 * success, updates the conversation-list database and this conversation's database before
 * appending the message on screen. arrLetterInfos is the one list shared by the adapter, paging,
 * the receiver and deletion, and it is kept oldest-first. A long press reported by the adapter
 * goes through a Handler to a confirm popup that deletes by datetime.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.PrivateLetterInfoAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PrivateLetterInfoBean;
import com.lanlelio.sanfu.db.PrivateLetterInfoDataBase;
import com.lanlelio.sanfu.db.PrivateLetterListDataBase;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * 与某人私信的详情页
 */
public class MyPrivateLetterInfoActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "MyPrivateLetterInfoActivity";
	private DropDownListView	mDDListView;
	private ClearEditText		mCeditContent;
	private Button				mBtnCommit;
	private String				mOppoUserId,mOppoHeadUrl,mOppoUserName;
	/**
	 * Kept in ascending datetime order: index 0 is the oldest loaded message and the last index is
	 * the newest. The adapter is given this same list, so changes show after notifyDataSetChanged.
	 */
	private ArrayList<PrivateLetterInfoBean>	arrLetterInfos	= new ArrayList<PrivateLetterInfoBean>();
	private PrivateLetterInfoAdapter			mAdapter;
	private PrivateLetterRecevier mRecevier;
	private PopupWindow	mPopupDelete;
	/**
	 * Pending delete target, set by infoItemLongClickHandler and read by deleteLetterInfo;
	 * datetime and position must describe the same message.
	 */
	private String mCurrentDeleteDatetime;
	private int mCurrentDeletePosition;
	
	/**
	 * The popup is built only on the first call and reused afterwards; Yes and No both route to
	 * onClick.
	 */
	private void showDeletePopup(){
		if(mPopupDelete==null){
			View view = View.inflate(this, R.layout.popup_delete_letter_info, null);
			view.findViewById(R.id.popup_BtnYes).setOnClickListener(this);
			view.findViewById(R.id.popup_BtnNo).setOnClickListener(this);
			// The third argument makes the popup focusable, so it takes input until Yes or No
			// dismisses it.
			mPopupDelete = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
			mPopupDelete.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
		}
		mPopupDelete.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}
	
	private void dismissDeletePopup(){
		if(mPopupDelete!=null){
			mPopupDelete.dismiss();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_private_letter_info);
		mRecevier = new PrivateLetterRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.private.letter");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(mRecevier, filter);
		
		Intent intent = getIntent();
		mOppoUserId = intent.getStringExtra("userId");
		mOppoUserName = intent.getStringExtra("userName");
		mOppoHeadUrl = intent.getStringExtra("headUrl");
		// initUi must run before initData, because initData uses mDDListView and the adapter needs
		// the list view to attach to.
		initUi();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mRecevier);
		super.onDestroy();
	}

	private void initUi() {
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title)).setText("与" + mOppoUserName + "私信");

		mDDListView = (DropDownListView) findViewById(R.id.dropDownListView);
		mDDListView.setHeaderDefaultText("查看更多记录");
		mDDListView.setHeaderPullText("查看更多记录");
		mDDListView.setHeaderReleaseText("请等待...");
		mDDListView.setOnDropDownListener(new DDListViewDropDownListener());
		mCeditContent = (ClearEditText) findViewById(R.id.cedit_Reply);
		mCeditContent.addTextChangedListener(new CeditContentTextChangeListener());
		mBtnCommit = (Button) findViewById(R.id.btn_Commit);
		mBtnCommit.setOnClickListener(this);
	}
	
	/**
	 * Adapter long clicks arrive here: msg.what carries the list position and msg.obj the
	 * message's datetime string.
	 */
	@SuppressLint("HandlerLeak")
	private Handler infoItemLongClickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mCurrentDeletePosition = msg.what;
			mCurrentDeleteDatetime = (String) msg.obj;
			showDeletePopup();
			super.handleMessage(msg);
		};
	};

	/**
	 * Reads the newest 30 rows in descending datetime and inserts each at index 0, so the list
	 * ends ascending; e.g. rows read as 5, 4, 3 give [3, 4, 5].
	 */
	private void initData() {
		PrivateLetterInfoDataBase dbHelper = new PrivateLetterInfoDataBase(this, Constants.getLetterInfoDbName(
				getUserId_2(), mOppoUserId));
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from my_private_letter_info order by datetime desc limit 30 ";
		Cursor cursor = db.rawQuery(sql,null);
		for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
			PrivateLetterInfoBean bean = new PrivateLetterInfoBean();
			bean.setId(cursor.getString(cursor.getColumnIndex("_id")));
			bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
			bean.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
			arrLetterInfos.add(0, bean);
		}
		// Fewer than 30 rows means there is no older history, so pull-to-load is turned off from
		// the start.
		if(cursor.getCount()<30){
			mDDListView.setDropDownStyle(false);
		}
		cursor.close();
		db.close();
		updateAdapter();
		// Scrolls to the last index, the newest message.
		mDDListView.setSelection(arrLetterInfos.size()-1);
	}
	
	/**
	 * The first call creates the adapter over arrLetterInfos with both head URLs, both user ids
	 * and the long-click handler; later calls only notify. onDropDownComplete runs either way so a
	 * pending pull resets.
	 */
	private void updateAdapter(){
		if(mAdapter==null){
			mAdapter = new PrivateLetterInfoAdapter(this, arrLetterInfos, mBaseFinalBitmap,getMyHeadUrl(),mOppoHeadUrl,getUserId_2(),mOppoUserId,infoItemLongClickHandler);
			mDDListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		mDDListView.onDropDownComplete();
	}
	
	/**
	 * Loads older messages 30 at a time, using the datetime of arrLetterInfos.get(0) as the bound,
	 * so the list must already hold at least one message when a pull happens.
	 */
	class DDListViewDropDownListener implements DropDownListView.OnDropDownListener{
		@Override
		public void onDropDown() {
			
			PrivateLetterInfoDataBase dbHelper = new PrivateLetterInfoDataBase(MyPrivateLetterInfoActivity.this, Constants.getLetterInfoDbName(
					getUserId_2(), mOppoUserId));
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// The strict "<" skips every row whose datetime equals the oldest one already loaded.
			String sql = "select * from my_private_letter_info where datetime < ? order by datetime desc limit 30 ";
			Cursor cursor = db.rawQuery(sql,new String[]{arrLetterInfos.get(0).getDatetime()});
			int beforeSize = arrLetterInfos.size();
			for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
				PrivateLetterInfoBean bean = new PrivateLetterInfoBean();
				bean.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
				bean.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				// Rows arrive newest-first and each goes to index 0, keeping the whole list
				// ascending.
				arrLetterInfos.add(0, bean);
			}
			// Only an empty page disables pulling; a short non-empty page leaves it on, so the
			// next pull shows the "no more" toast.
			if(cursor.getCount()==0){
				ToastUtils.showToast(MyPrivateLetterInfoActivity.this, "没有记录了");
				mDDListView.setDropDownStyle(false);
			}
			cursor.close();
			db.close();
			updateAdapter();
			// The new size minus the old size is the number of rows added, which is where the
			// previously oldest message now sits; e.g. 30 before and 12 added gives 42 - 30 = 12.
			mDDListView.setSelection(arrLetterInfos.size()-beforeSize);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Commit:
			btnCommitOnClick();
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		case R.id.popup_BtnYes:
			dismissDeletePopup();
			deleteLetterInfo();
			break;
		case R.id.popup_BtnNo:
			dismissDeletePopup();
			// Cancelling only refreshes the list, leaving the stored delete target unchanged.
			updateAdapter();
			break;
		default:
			break;
		}
	}

	/**
	 * Removes every row with the stored datetime from the database, then drops the item at the
	 * stored position from the list.
	 */
	private void deleteLetterInfo(){
		if(mCurrentDeleteDatetime!=null){
			PrivateLetterInfoDataBase dbHelper = new PrivateLetterInfoDataBase(this, Constants.getLetterInfoDbName(
					getUserId_2(), mOppoUserId));
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete("my_private_letter_info", "datetime=?", new String[]{mCurrentDeleteDatetime});
			db.close();
			arrLetterInfos.remove(mCurrentDeletePosition);
			updateAdapter();
		}
	}
	
	/**
	 * Trimmed text that is empty is refused with a toast. The text goes into the request URL
	 * through AppUtils.getUTF8String, together with both user ids.
	 */
	private void btnCommitOnClick(){
		final String content = mCeditContent.getText().toString().trim();
		if(content!=null&&!"".equals(content)){
			showLoadingDialog("正在发送");
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("sendIm", getUserId_2(), mOppoUserId,AppUtils.getUTF8String(content)), new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					dismissLoadingDialog();
					// A null from getJsonObj means the reply could not be parsed as JSON.
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(MyPrivateLetterInfoActivity.this, getString(R.string.toast_services_connect_fail));
					} else {
						if(JsonUtils.hasStatusAndIsZero(t)){
							try {
								// The server's datetime, not a local clock, becomes the stored key
								// used for ordering, paging and deletion.
								String datetime = JsonUtils.getJsonObj(t).getString("datetime");
								saveLetterInfoToDb(MyPrivateLetterInfoActivity.this, content, mOppoUserId, mOppoUserName, mOppoHeadUrl, datetime);
								// The input is cleared only after a successful save, so on any
								// failure the text stays for another try.
								mCeditContent.setText("");
							} catch (JSONException e) {
								Log.e(TAG, "datetime error!!!");
							}
						}else{
							ToastUtils.showToast(MyPrivateLetterInfoActivity.this, "发送失败");
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					dismissLoadingDialog();
					// The service-failure toast appears only when isConnectedIfNotToToast returns
					// true.
					if (AppUtils.isConnectedIfNotToToast(MyPrivateLetterInfoActivity.this)) {
						ToastUtils.showToast(MyPrivateLetterInfoActivity.this, getString(R.string.toast_services_connect_fail));
					}
				}
			});
		}else{
			ToastUtils.showToast(this, "不能发送空消息");
		}
	}
	/**
	 * 保存消息到数据库并显示消息
	 * @param content
	 * @param oppoUserId
	 */
	private void saveLetterInfoToDb(Context context,String content,String oppoUserId,String oppoUserName,String oppoUserHeadUrl,String datetime) {
		PrivateLetterListDataBase dbHelper = new PrivateLetterListDataBase(context, getUserId_2());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The query only tests whether a summary row exists; its count picks update or insert.
		Cursor cursor = db.query("my_private_letter_list", new String[]{"user_id"}, "user_id=?",new String[] { oppoUserId }, null, null, null);
		if (cursor.getCount() > 0) {
			ContentValues values = new ContentValues();
			values.put("user_name", oppoUserName);
			values.put("datetime", datetime);
			values.put("head_url", oppoUserHeadUrl);
			values.put("content", content);
			db.update("my_private_letter_list", values, "user_id=?",new String[] { oppoUserId });
		} else {
			ContentValues values = new ContentValues();
			values.put("user_id", oppoUserId);
			values.put("user_name", oppoUserName);
			values.put("datetime", datetime);
			values.put("head_url", oppoUserHeadUrl);
			values.put("content", content);
			db.insert("my_private_letter_list", null, values);
		}
		cursor.close();
		db.close();

		PrivateLetterInfoDataBase dbInfoHelper = new PrivateLetterInfoDataBase(context, Constants.getLetterInfoDbName(
				getUserId_2(), oppoUserId));
		SQLiteDatabase infoDb = dbInfoHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", "from");
		values.put("datetime", datetime);
		values.put("content", content);
		infoDb.insert("my_private_letter_info", null, values);
		infoDb.close();
		
		PrivateLetterInfoBean bean = new PrivateLetterInfoBean();
		bean.setStatus("from");
		bean.setContent(content);
		bean.setDatetime(datetime);
		arrLetterInfos.add(bean);
		updateAdapter();
		mDDListView.setSelection(arrLetterInfos.size()-1);
	}
	
	private void setReplyCommitBtnUnclicked() {
		mBtnCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnCommit.setEnabled(false);
	}

	private void resetReplyCommitClicked() {
		mBtnCommit.setBackgroundResource(R.drawable.selector_btn_reply_send);
		mBtnCommit.setEnabled(true);
	}
	
	/**
	 * Enables the send button only while the trimmed text is non-empty and disables it otherwise.
	 */
	class CeditContentTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().trim() != null&&!"".equals(s.toString().trim())) {
				resetReplyCommitClicked();
			} else {
				setReplyCommitBtnUnclicked();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}
	
	/**
	 * Accepts only this action, and only messages whose "userId" extra equals the other user's id.
	 * The deserialized bean is appended as the newest item; nothing is written to the database
	 * here.
	 */
	class PrivateLetterRecevier extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.lanlelio.sanfu.private.letter".equals(intent.getAction())){
				if(mOppoUserId.equals(intent.getStringExtra("userId"))){
					PrivateLetterInfoBean newBean = (PrivateLetterInfoBean) intent.getSerializableExtra("letter");
					arrLetterInfos.add(newBean);
					updateAdapter();
					mDDListView.setSelection(arrLetterInfos.size()-1);
				}
			}
		}
	}
}
