/*
 * Lists the user's own topics in a pull-to-refresh list. getTopicList fetches the rows and stores
 * them in mTopicInfos, which is also the list given to the adapter. Pulling down reloads from the
 * start and replaces the rows, and the bottom control asks for entries after the last loaded id
 * and appends them. Row clicks reach this class as Handler messages from the adapter and open
 * reply or PK screens. A reply screen can return a result that removes a row, and a broadcast sent
 * after a PK starts writes the new PK data back into the row that opened it.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.ShakePKActivity;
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
 * 本类是我发布的话题列表页面类
 * 
 */
public class MyTopicActivity extends BaseActivity implements View.OnClickListener {

	private View titleBar;

	public static final String TAG = "MyTopicActivity";

	private DropDownListView downListView;
	private AccostInfoListAdapter mTopicListAdapter;

	private ArrayList<AccostInfoBean> mTopicInfos = new ArrayList<AccostInfoBean>();

	/**
	 * Registered in onCreate and unregistered in onDestroy, so these two calls must stay paired.
	 */
	private ClickPKSuccessReceiver receiver;// 发起PK后返回刷新信息

	/**
	 * Index of the row that last opened ShakePKActivity; the broadcast receiver writes its PK data
	 * into this row.
	 */
	private int currentPKPosition = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_topic);
		initView();
		receiver = new ClickPKSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.pk.mytopic");
		registerReceiver(receiver, filter);
		// The first load uses id "0", type "N" and neither flag, so the loading dialog is shown.
		getTopicList("0", "N", false, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void initView() {
		titleBar = (View) findViewById(R.id.topic_titlebar);
		((TextView) titleBar.findViewById(R.id.title))
				.setText(R.string.fragment_me_tab_topics);
		((ImageView) titleBar.findViewById(R.id.imgbtn_Return))
				.setOnClickListener(this);

		downListView = (DropDownListView) findViewById(R.id.fragment_me_my_topic_dropdownlv);
		downListView.setOnBottomListener(new MeListBottomListener());
		downListView.setOnDropDownListener(new MeListDropDownListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	/**
	 * 获取记录列表
	 * 
	 * @param type
	 */
	private void getTopicList(final String topicId, final String type,
			final boolean isDropDown, final boolean isBottom) {
		// When the user is not logged in, no request is sent; a toast is shown and the login
		// screen opens instead.
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// The blocking dialog is shown only for the first load, because drop-down and bottom
			// loads use the list's own indicators.
			if (!isBottom && !isDropDown) {
				showLoadingDialog();
			}
			String url = UrlUtils.buildPostUrl("getChatByUserId",
					getUserId_2(), topicId, type);
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					Log.d(TAG, "getChatByUserId-->" + t);
					// Every call that is not a bottom load empties the list before adding rows, so
					// a refresh replaces the rows instead of duplicating them.
					if (!isBottom) {
						dismissLoadingDialog();
						if (mTopicInfos.size() != 0) {
							mTopicInfos.clear();
						}
					}
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(MyTopicActivity.this,
								getString(R.string.toast_services_connect_fail));
					} else if (JsonUtils.hasList(t)) {
						ArrayList<AccostInfoBean> newInfos = JsonUtils
								.getAccostInfos(t);
						// For an empty result, a drop-down reports that nothing is new, and a
						// bottom load reports that there is no more and hides the load-more
						// footer.
						if (newInfos == null || newInfos.isEmpty()) {
							if (isDropDown) {
								ToastUtils
										.showToast(
												MyTopicActivity.this,
												getString(R.string.drop_down_list_header_already_new));
								recoverDropDownListView();
							}
							if (isBottom) {
								ToastUtils
										.showToast(
												MyTopicActivity.this,
												getString(R.string.drop_down_list_footer_no_more_text));
								removeDropDownListViewOnBottom();
							}
						} else {
							// Type "O" appends at the end, and any other type inserts at index 0,
							// which matches a replace after the clear above. For example, a bottom
							// load that returns 5 rows into a list of 10 gives 15 rows, with the
							// new ones at positions 10 to 14.
							if ("O".equals(type)) {
								mTopicInfos.addAll(newInfos);
							} else {
								mTopicInfos.addAll(0, newInfos);
							}
						}
						if (mTopicInfos == null || mTopicInfos.isEmpty()) {
							recoverDropDownListView();
						}
						// This runs even when nothing was added, so the list view always leaves
						// its loading state.
						updateAdapter();
					} else {
						ToastUtils.showToast(MyTopicActivity.this,
								JsonUtils.getMsg(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					if (AppUtils.isConnectedIfNotToToast(MyTopicActivity.this)) {
						ToastUtils
								.showToast(
										MyTopicActivity.this,
										getString(R.string.toast_services_connect_fail));
					}
					// On failure the dialog is closed for calls that are not bottom loads, and
					// both list indicators are reset so the user can pull or tap again.
					if (!isBottom) {
						dismissLoadingDialog();
					}
					recoverDropDownListView();
				}
			});
		}
	}

	/**
	 * 更新列表的Adapter
	 */
	private void updateAdapter() {
		// The adapter is built once, on the first successful response, from mTopicInfos itself.
		// Later changes to that list only need notifyDataSetChanged.
		if (mTopicListAdapter == null) {
			mTopicListAdapter = new AccostInfoListAdapter(this, mTopicInfos,
					mBaseFinalBitmap, mInfoBtnClickHandler);
			downListView.setAdapter(mTopicListAdapter);
		} else {
			mTopicListAdapter.notifyDataSetChanged();
		}
		recoverDropDownListView();
	}

	/**
	 * 结束下拉刷新及底部加载状态
	 */
	private void recoverDropDownListView() {
		downListView.onDropDownComplete();
		downListView.onBottomComplete();
	}

	/**
	 * 隐藏加载更多各View
	 */
	private void removeDropDownListViewOnBottom() {
		downListView.setHasMore(false);
		downListView.setOnBottomStyle(false);
	}

	/**
	 * 下拉列表监听
	 */
	class MeListDropDownListener implements DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			getTopicList("0", "N", true, false);
		}

	}

	/**
	 * 上拉加载监听
	 */
	class MeListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An empty list has no last id, so the request falls back to the first-load parameters
			// but still counts as a bottom load.
			if (mTopicInfos.size() == 0) {
				getTopicList("0", "N", false, true);
			} else {
				// The id of the last loaded row is the cursor for the next page.
				String id = mTopicInfos.get(mTopicInfos.size() - 1).getId();
				getTopicList(id, "O", false, true);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Result code 30120 removes the row at index requestCode. This works because the reply and
		// content handlers use the row position as the request code.
		if (resultCode == 30120) {
			mTopicInfos.remove(requestCode);
			updateAdapter();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler mInfoBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter sends the kind of click in what and the row position in arg1.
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
			}
			super.handleMessage(msg);
		}
	};

	protected void btnInfoItemHeadOnClick(int position) {

	}

	protected void btnInfoItemLikeOnClick(int position) {

	}

	protected void btnInfoItemReplyOnClick(int position) {
		Intent intent = new Intent(this, TopicReplyActivity.class);
		intent.putExtra("info", mTopicInfos.get(position));
		intent.putExtra("position", position);
		// The position goes in both as an extra and as the request code, so onActivityResult can
		// find the row to remove.
		startActivityForResult(intent, position);

	}

	protected void btnInfoItemPkOnClick(int position) {
		Intent intent;
		// An empty pkId opens the shake screen and remembers the position for the broadcast. Any
		// other value opens the existing PK group by its id.
		if (mTopicInfos.get(position).getPkId().equals("")) {
			currentPKPosition = position;
			intent = new Intent(this, ShakePKActivity.class);
			intent.putExtra("id", mTopicInfos.get(position).getId());
			intent.putExtra("activityMark", "MT");
		} else {
			intent = new Intent(this, FourPeoplePKingActivity.class);
			intent.putExtra("fdGroupId", mTopicInfos.get(position).getPkId());
		}
		startActivity(intent);
	}

	protected void btnInfoItemContentOnClick(int position) {
		Intent intent = new Intent(this, TopicReplyActivity.class);
		intent.putExtra("info", mTopicInfos.get(position));
		intent.putExtra("position", position);
		startActivityForResult(intent, position);

	}

	class ClickPKSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Copies the broadcast's PK id and image URL into the remembered row and sets its PK
			// flag to "1" before refreshing.
			if ("com.lanlelio.sanfu.pk.mytopic".equals(intent.getAction())) {
				String pkid = intent.getStringExtra("pkId");
				String fdPkChatImage = intent.getStringExtra("pkImgUrl");
				mTopicInfos.get(currentPKPosition).setPkId(pkid);
				mTopicInfos.get(currentPKPosition).setPkImgUrl(fdPkChatImage);
				mTopicInfos.get(currentPKPosition).setFdIsPK("1");
				updateAdapter();
			}
		}
	}

}
