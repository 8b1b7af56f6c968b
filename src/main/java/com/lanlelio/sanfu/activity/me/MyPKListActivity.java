/*
 * Lists the logged-in user's ongoing PKs, fetched by POST to "getMyPkList" with the user id and a
 * dateTime cursor. onCreate loads the first page with "0", and the bottom listener pages on using
 * the last row's datetime. Both go through getMyPKTopicList, which sends nothing and opens the
 * login screen when no user is logged in. Rows are kept in mPKInfos and shown by an adapter that
 * reports button taps through mPKInfoBtnClickHandler. That handler routes each tap by message type
 * to a per-button method, which opens the reply, one-to-one PK or four-person PK screen.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.AccostPKActivity;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.adapter.accost.AccostInfoListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @Description: [我的群组PK页]
 */
public class MyPKListActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "MyPKListActivity";
	
	private View titleBar;
	
	private DropDownListView downListView;
	
	private ArrayList<AccostInfoBean> mPKInfos = new ArrayList<AccostInfoBean>();
	
	private AccostInfoListAdapter mTopicListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_topic);
		
		initUi();
		// isBottom false makes this the dialog-showing load that replaces any rows already held.
		getMyPKTopicList("0",false);
	}
	
	private void initUi() {
		titleBar = findViewById(R.id.topic_titlebar);
		((TextView)titleBar.findViewById(R.id.title)).setText("正在PK");
		((ImageButton)titleBar.findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
	
		downListView = (DropDownListView)findViewById(R.id.fragment_me_my_topic_dropdownlv);
		// Paging is driven only by this bottom listener.
		downListView.setOnBottomListener(new MyPKListBottomListener());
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
	
	/**
	 * 获取自己的PK列表
	 * @param : dateTime: 零条默认 "0" ,第一条以后的为时间戳(上拉)
	 */
	private void getMyPKTopicList(final String dateTime,final boolean isBottom){
		
		// Without a login no request is sent: the user is sent to LoginActivity and the list stays
		// as it was.
		if(!isStateLogined()){
			ToastUtils.showToast(this,getString(R.string.toast_please_login));
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}else{
			
			if (!isBottom){
				showLoadingDialog();
			}
			// dateTime is the paging cursor: "0" asks for the first page, and a row's datetime
			// asks for the following page.
			String url = UrlUtils.buildPostUrl("getMyPkList",getUserId_2(),dateTime);
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					Log.e(TAG, t+"");
					// A first-page load clears mPKInfos before parsing, so even an error response
					// leaves the list empty rather than showing old rows.
					if (!isBottom){
						dismissLoadingDialog();
						if (mPKInfos.size() != 0){
							mPKInfos.clear();
						}
					}
					
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(MyPKListActivity.this,
								getString(R.string.toast_services_connect_fail));
					} else if (JsonUtils.hasList(t)) {
						ArrayList<AccostInfoBean> newInfos = JsonUtils.getAccostInfos(t);
						// An empty or unparsable page turns off further bottom loading in both
						// modes; only a bottom load also tells the user there is nothing more.
						if (newInfos == null || newInfos.isEmpty()) {
							if (isBottom) {
								ToastUtils.showToast(MyPKListActivity.this,
										getString(R.string.drop_down_list_footer_no_more_text));
								removeDropDownListViewOnBottom();
							}
							if (!isBottom){
								removeDropDownListViewOnBottom();
							}
						} else {
							mPKInfos.addAll(newInfos);
						}
						// With no rows at all the bottom state is ended here; updateAdapter below
						// ends it again in every case.
						if (mPKInfos == null || mPKInfos.isEmpty()){
							recoverDropDownListView();
						}
						// Called even for an empty first page, so the adapter is still created and
						// bound and an empty list is shown.
						updateAdapter();
					} else {
						ToastUtils.showToast(MyPKListActivity.this, JsonUtils.getMsg(t));
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					if (AppUtils
							.isConnectedIfNotToToast(MyPKListActivity.this)) {
						ToastUtils
								.showToast(MyPKListActivity.this,
										getString(R.string.toast_services_connect_fail));
					}
					// First-page loads close their dialog; bottom loads end the footer's loading
					// state instead.
					if (!isBottom){
						dismissLoadingDialog();
					}else{
						recoverDropDownListView();
					}
				}
			});
		}
	}
	
	private void updateAdapter() {
		// The adapter is built once over mPKInfos together with the click handler; later calls
		// only notify it.
		if (mTopicListAdapter == null) {
			mTopicListAdapter = new AccostInfoListAdapter(this, mPKInfos,
					mBaseFinalBitmap, mPKInfoBtnClickHandler);
			downListView.setAdapter(mTopicListAdapter);
		} else {
			mTopicListAdapter.notifyDataSetChanged();
		}
		recoverDropDownListView();
	}
	

	private void recoverDropDownListView() {
		// Only the bottom state is completed, since no pull-down listener is registered in this
		// class.
		downListView.onBottomComplete();
	}
	
	private void removeDropDownListViewOnBottom(){
		downListView.setHasMore(false);
		downListView.setOnBottomStyle(false);
	}
	
	// 列表项中各按钮点击的回调, arg1 为列表位置
	@SuppressLint("HandlerLeak")
	private Handler mPKInfoBtnClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 is used directly as an index into mPKInfos, with no header offset, by the
			// handler methods that use it.
			int position = msg.arg1;
			switch (msg.what) {
				case AccostInfoListAdapter.CLICK_HEAD:
					btnInfoItemHeadOnClick(position);
					break;
				case AccostInfoListAdapter.CLICK_CONTENT:
					btnInfoItemContentOnClick(position);
					break;
				case AccostInfoListAdapter.CLICK_LIKE:
					btnInfoItemLikeOnClick(position);
					break;
				case AccostInfoListAdapter.CLICK_REPLY:
					btnInfoItemReplyOnClick(position);
					break;
				case AccostInfoListAdapter.CLICK_PK:
					btnInfoItemPkOnClick(position);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 点击头像
	 * 
	 * @param position
	 */
	protected void btnInfoItemHeadOnClick(int position) {

	}

	/**
	 * 点击喜欢
	 * 
	 * @param position
	 */
	protected void btnInfoItemLikeOnClick(int position) {

	}

	/**
	 * 去回复界面
	 * 
	 * @param position
	 */
	protected void btnInfoItemReplyOnClick(int position) {
		Intent intent = new Intent(this,TopicReplyActivity.class);
		// The whole bean is passed as "info" with the same extras as a content tap, so both taps
		// open the same reply screen.
		intent.putExtra("info",mPKInfos.get(position));
		intent.putExtra("position",position);
		startActivity(intent);
	}

	/**
	 * 点击PK图片跳转 PK页面
	 * 
	 * @param position
	 */
	protected void btnInfoItemPkOnClick(int position) {
		String pkImgUrl = mPKInfos.get(position).getPkImgUrl();
		
		// Rows without a PK image URL are one-to-one PKs and open that PK's page for the row's topic.
		// Otherwise the four-person PK page opens with the row's pkId as "fdGroupId".
		if (pkImgUrl == null || "".equals(pkImgUrl)) {
			Intent intent = new Intent(this,AccostPKActivity.class);
			intent.putExtra("id", mPKInfos.get(position).getId());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this,FourPeoplePKingActivity.class);
			intent.putExtra("fdGroupId", mPKInfos.get(position).getPkId());
			startActivity(intent);
		}
	}
	
	/**
	 * 点击内容的逻辑处理
	 * 
	 * @param position
	 */
	protected void btnInfoItemContentOnClick(int position) {
		// 点击内容处理 代表去查看回复页
		Intent intent = new Intent(this,TopicReplyActivity.class);
		intent.putExtra("info",mPKInfos.get(position));
		intent.putExtra("position",position);
		startActivity(intent);
	}
	
	/**
	 * @Description: [下拉刷新时的监听]
	 */
	class MyPKListDropDownListener implements DropDownListView.OnDropDownListener{

		@Override
		public void onDropDown() {

		}
		
	}
	
	/**
	 * @Description: [上拉刷新时的监听]
	 */
	class MyPKListBottomListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// An empty list has no datetime to page from, so the cursor falls back to "0";
			// otherwise the last row's datetime is sent. Both calls pass isBottom true, so no
			// dialog shows and results are appended.
			if (mPKInfos.size() == 0){
				getMyPKTopicList("0",true);
			}else{
				getMyPKTopicList(mPKInfos.get(mPKInfos.size() - 1).getDatetime(),true);
			}
		}
		
	}

}
