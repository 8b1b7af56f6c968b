/*
 * Shows the topics of one theme, whose id and name arrive as the "fdId" and "fdName" extras. The
 * list is loaded through a POST to "getChat" and supports pull-down refresh and load-more at the
 * bottom. Clicks inside rows come back through mInfoBtnClickHandler as message types carrying the
 * row position. A successful like is sent as a broadcast, and this activity's own receiver takes
 * it and adds one to that row's count. The receiver is registered in onCreate and unregistered in
 * onDestroy, and all loads change mTopicInfos in place before the adapter is refreshed.
 */
package com.lanlelio.sanfu.activity.accost;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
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

public class ThemeTopicActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ThemeTopicActivity";

	private View titleBar;

	private Button btn_publish;
	private DropDownListView downListView;

	// 话题列表适配器
	private AccostInfoListAdapter mTopicListAdapter;

	// 用户话题信息列表
	private ArrayList<AccostInfoBean> mTopicInfos = new ArrayList<AccostInfoBean>();

	/**
	 * Registered in onCreate and unregistered in onDestroy; it applies like counts sent by
	 * btnInfoItemLikeOnClick.
	 */
	private ClickLikeSuccessReceiver mLikeReceiver;

	private TextView mTitle;

	/**
	 * Theme id, sent as the topic filter in every getChat request.
	 */
	private String fdId = "";
	private String fdName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_topic);

		Intent intent = getIntent();
		fdId = intent.getStringExtra("fdId");
		fdName = intent.getStringExtra("fdName");

		mLikeReceiver = new ClickLikeSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.accost.like.success");
		// The receiver is registered before the first load, so a like broadcast cannot arrive
		// unheard while this activity is alive.
		registerReceiver(mLikeReceiver, filter);

		initView();
		// The first load uses anchor "0" and "N" with both flags false. This shows the dialog and
		// replaces the list with the newest page.
		getTopicList("0", "N", fdId, false, false);
	}

	public void initView() {
		titleBar = findViewById(R.id.topic_titlebar);

		// 分类名称--主题
		mTitle = (TextView) titleBar.findViewById(R.id.title);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		// The title is capped at about 10 ems on one line, with long theme names cut off with an
		// ellipsis at the end.
		mTitle.setMaxEms(10);
		mTitle.setMaxLines(1);
		mTitle.setText(fdName);
		// 返回
		((ImageView) titleBar.findViewById(R.id.imgbtn_Return)).setOnClickListener(this);

		// 发布话题
		btn_publish = (Button) titleBar.findViewById(R.id.btn_titlebar_right);
		btn_publish.setText(R.string.app_accost_button_issue);
		btn_publish.setVisibility(View.VISIBLE);
		btn_publish.setOnClickListener(this);

		downListView = (DropDownListView) findViewById(R.id.fragment_me_my_topic_dropdownlv);

		downListView.setOnBottomListener(new MeListBottomListener());
		downListView.setOnDropDownListener(new MeListDropDownListener());
	}

	// 点赞成功的广播接收者
	class ClickLikeSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.lanlelio.sanfu.accost.like.success".equals(intent.getAction())) {

				// 从Intent中获取列表中的position
				int position = intent.getIntExtra("position", 0);

				// The position is the row index at the moment of the like, and defaults to 0 if
				// the extra is missing.
				AccostInfoBean infoBean = mTopicInfos.get(position);

				int likeNum = infoBean.getLikeNum();

				// The count is raised locally rather than reloaded; for example a count of 7
				// becomes 8.
				likeNum += 1;
				infoBean.setLikeNum(likeNum);
				mTopicInfos.set(position, infoBean);

				updateAdapter();

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销BroadcastReceive
		unregisterReceiver(mLikeReceiver);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 跳转到发布主题
			case R.id.btn_titlebar_right:
				if (!isStateLogined()) {
					ToastUtils.showToast(this, getString(R.string.toast_please_login));
					startActivity(new Intent(ThemeTopicActivity.this, LoginActivity.class));
				}

				// 登陆完成后执行步骤
				else {
					// Request code 0 opens the publish screen for a result.
					startActivityForResult(new Intent(ThemeTopicActivity.this, PublishTopicActivity.class), 0);
				}
				break;

			case R.id.imgbtn_Return:
				finish();
		}

	}

	/**
	 * The chatId argument is an anchor topic id ("0" for the newest page). With "N" a non-empty
	 * result replaces the list; with "O" it is appended. isDropDown and isBottom pick which
	 * indicator messages to show. When both are false the call is a plain load with a dialog.
	 */
	private void getTopicList(String chatId, String forward, String topicId, final boolean isDropDown, final boolean isBottom) {

		// 检查登录状态
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(ThemeTopicActivity.this, LoginActivity.class));
		}

		// 登陆完成后执行步骤
		else {

			if (!isBottom && !isDropDown) {
				showLoadingDialog();
			}

			// The theme id goes through AppUtils.getUTF8String before it is put into the URL.
			String url = UrlUtils.buildPostUrl("getChat", chatId, forward, AppUtils.getUTF8String(topicId));

			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {

					// A plain load clears the list on any response, even one that later fails to
					// parse.
					if (!isDropDown && !isBottom) {
						mTopicInfos.clear();
						recoverDropDownListView();
						dismissLoadingDialog();
					}

					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_services_connect_fail));
					}

					else if (JsonUtils.hasList(t)) {
						ArrayList<AccostInfoBean> newInfos = JsonUtils.getAccostInfos(t);

						// A null list means the parse failed. An empty list means nothing newer
						// (on drop-down) or nothing more (on bottom).
						if (newInfos == null || newInfos.isEmpty()) {

							if (newInfos == null) {
								ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_json_exception));
							} else if (newInfos.isEmpty()) {

								if (isDropDown) {
									ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.drop_down_list_header_already_new));
									recoverDropDownListView();
								}

								if (isBottom) {
									ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.drop_down_list_footer_no_more_text));
									removeDropDownListViewOnBottom();
								}

							}
						} else {

							// A pull-down refresh with "N" replaces the list; a bottom load with
							// "O" appends older items.
							if ("N".equals(forward)) {
								mTopicInfos.clear();
							}

							mTopicInfos.addAll(newInfos);
						}

						if (mTopicInfos == null || mTopicInfos.isEmpty()) {
							recoverDropDownListView();
						}

						// updateAdapter also resets both list indicators.
						updateAdapter();

					}

					// 其他异常时
					else {
						ToastUtils.showToast(ThemeTopicActivity.this, JsonUtils.getMsg(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, "" + strMsg);

					if (AppUtils.isConnectedIfNotToToast(ThemeTopicActivity.this)) {
						ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_services_connect_fail));
					}

					// Every failed load resets the list indicators, and every load but the bottom one
					// dismisses the dialog.
					if (!isBottom) {
						dismissLoadingDialog();
					}
					recoverDropDownListView();
				}

			});
		}
	}

	/**
	 * The adapter is made on the first update with mTopicInfos and the click handler. Later
	 * updates only call notifyDataSetChanged, because mTopicInfos is changed in place.
	 */
	private void updateAdapter() {
		if (mTopicListAdapter == null) {
			mTopicListAdapter = new AccostInfoListAdapter(ThemeTopicActivity.this, mTopicInfos, mBaseFinalBitmap, mInfoBtnClickHandler);
			downListView.setAdapter(mTopicListAdapter);
		} else {
			mTopicListAdapter.notifyDataSetChanged();
		}

		recoverDropDownListView();
	}

	private void recoverDropDownListView() {
		// Both indicators are reset whichever one started the load.
		downListView.onDropDownComplete();
		downListView.onBottomComplete();
	}

	private void removeDropDownListViewOnBottom() {
		// After an empty bottom page the footer stops offering more items.
		downListView.setHasMore(false);
		downListView.setOnBottomStyle(false);
	}

	/**
	 * 滚至底部监听器
	 */
	class MeListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 刚进入页面list无数据时加载全部数据
			if (mTopicInfos.size() == 0) {
				// With an empty list, for example right after a failed first load, the bottom
				// action loads the newest page instead.
				getTopicList("0", "N", fdId, false, true);
			} else {
				// The last item's id is the anchor for "O". With 20 rows, index 19's id asks for
				// items older than it, which are appended.
				getTopicList(mTopicInfos.get(mTopicInfos.size() - 1).getId(), "O", fdId, false, true);
			}

		}

	}

	/**
	 * 下拉监听器
	 */
	class MeListDropDownListener implements DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			// Pull-down always asks for the newest page with "N", so on success it replaces the
			// list.
			getTopicList("0", "N", fdId, true, false);
		}

	}

	/**
	 * The adapter posts messages to this handler, where msg.what picks the action and arg1 carries
	 * the row position.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mInfoBtnClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;

			switch (msg.what) {

				case AccostInfoListAdapter.CLICK_HEAD:
					// 头像
					btnInfoItemHeadOnClick(position);
					break;

				case AccostInfoListAdapter.CLICK_CONTENT:
					// 跳转到话题回复
					btnInfoItemContentOnClick(position);
					break;

				case AccostInfoListAdapter.CLICK_LIKE:
					// 点赞
					btnInfoItemLikeOnClick(position);
					break;

				case AccostInfoListAdapter.CLICK_REPLY:
					// 跳转到话题回复
					btnInfoItemReplyOnClick(position);
					break;

				case AccostInfoListAdapter.CLICK_PK:
					// pk
					btnInfoItemPkOnClick(position);
					break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * 点击头像跳转到用户主页
	 *
	 * @param position
	 */
	protected void btnInfoItemHeadOnClick(int position) {

		Intent intentUser = new Intent(ThemeTopicActivity.this, MeVisitorActivity.class);
		intentUser.putExtra("userId", mTopicInfos.get(position).getUserId());
		startActivity(intentUser);

	}

	/**
	 * 执行点赞操作并发送广播，在Receiver中更新点赞数
	 *
	 * @param position
	 */
	protected void btnInfoItemLikeOnClick(final int position) {

		if (!isStateLogined()) {
			ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_please_login));
			startActivity(new Intent(ThemeTopicActivity.this, LoginActivity.class));
		} else {
			showLoadingDialog();
			// The request carries the row's topic id and the user id. The count changes only when
			// the success broadcast is received.
			String url = UrlUtils.buildPostUrl("praiseChat", mTopicInfos.get(position).getId(), getUserId_2());

			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {

					dismissLoadingDialog();

					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_services_connect_fail));
					}

					else if (JsonUtils.hasStatusAndIsZero(t)) {
						// 点赞成功发送广播
						Intent intent = new Intent("com.lanlelio.sanfu.accost.like.success");
						// 将列表的position发送到receiver中
						intent.putExtra("position", position);
						// ClickLikeSuccessReceiver in this activity takes this action and adds one
						// to the count at the same position.
						sendBroadcast(intent);
					}

					// 其他异常时
					else {
						ToastUtils.showToast(ThemeTopicActivity.this, JsonUtils.getMsg(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, "" + strMsg);

					dismissLoadingDialog();

					if (AppUtils.isConnectedIfNotToToast(ThemeTopicActivity.this)) {
						ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_services_connect_fail));
					}
				}

			});
		}
	}

	/**
	 * 跳转到话题回复
	 *
	 * @param position
	 */
	protected void btnInfoItemReplyOnClick(final int position) {
		Intent intent = new Intent(ThemeTopicActivity.this, TopicReplyActivity.class);
		intent.putExtra("info", mTopicInfos.get(position));
		// The row position goes with the topic bean to the reply screen.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * pk逻辑（先判断有pk没有，无则跳转至摇一摇页面，有则直接跳至pk页面）
	 *
	 * @param position
	 */
	protected void btnInfoItemPkOnClick(int position) {

		if (!isStateLogined()) {
			ToastUtils.showToast(ThemeTopicActivity.this, getString(R.string.toast_please_login));
			startActivity(new Intent(ThemeTopicActivity.this, LoginActivity.class));
		}

		// 登陆完成后执行步骤
		else {
			Intent intent;

			// An empty PK id means no PK exists yet, so the shake screen gets the topic id. No
			// activityMark is passed, so ShakePKActivity sends no broadcast for this path.
			if (mTopicInfos.get(position).getPkId().equals("")) {
				intent = new Intent(ThemeTopicActivity.this, ShakePKActivity.class);
				intent.putExtra("id", mTopicInfos.get(position).getId());
			} else {
				intent = new Intent(ThemeTopicActivity.this, FourPeoplePKingActivity.class);
				intent.putExtra("fdGroupId", mTopicInfos.get(position).getPkId());
			}

			startActivity(intent);
		}
	}

	/**
	 * 跳转到话题回复
	 *
	 * @param position
	 */
	protected void btnInfoItemContentOnClick(final int position) {
		// A content click opens the same reply screen, with the same extras, as a reply click.
		Intent intent = new Intent(ThemeTopicActivity.this, TopicReplyActivity.class);
		intent.putExtra("info", mTopicInfos.get(position));
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
