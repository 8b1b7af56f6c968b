/*
 * Shows another user's profile page: a header with name, avatar, like totals and private-letter
 * and follow actions, above a choice between a paged list of that user's posts and a match-content
 * fragment. onCreate reads the userId extra, registers the like receiver and builds the views. If
 * the viewer is logged in and is not that user, it asks for the follow state; it always fetches
 * the header next, whose reply triggers the first post-list load. mHistoryInfos is shared by the
 * adapter, the item-click handlers and the like receiver. Likes go out as a broadcast that this
 * page's receiver applies locally.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.ShakePKActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.adapter.accost.AccostInfoListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.fragment.me.MeMatchContentFragment;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.StickyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MeVisitorActivity extends BaseActivity implements View.OnClickListener,
		StickyLayout.OnGiveUpTouchEventListener {

	/**
	 * Tag for the Log.d calls in the network failure callbacks.
	 */
	public static final String TAG = "MeVisitorActivity";

	private View titleBar;
	private TextView tv_title;

	private DropDownListView listView;
	AccostInfoListAdapter adapter;

	/**
	 * Passed to the adapter when it is first built; positions sent by adapter messages and by like
	 * broadcasts are used as indexes into this list.
	 */
	private ArrayList<AccostInfoBean> mHistoryInfos = new ArrayList<AccostInfoBean>();

	/**
	 * 头布局
	 */
	private View viewHead;
	private ImageView iv_headImg;
	private TextView tv_like, tv_toDayAdd, tv_letter, tv_follow;

	private LinearLayout linearHisTopic, linearHisShow;
	private View viewMatch;
	private Button btn_rematch, btn_final;
	private MeMatchContentFragment fragment;
	private FragmentManager mFragManager;

	String userId;
	/**
	 * Filled by setInfo under the keys fdUserName, fdUserHeaderUrl, fdTotalPraiseCount and
	 * fdTodayPraiseCount; the counts are kept as strings and parsed again by the like receiver. It
	 * stays empty until the header reply is parsed.
	 */
	private Map<String, String> mapHeadInfo = new HashMap<String, String>();
	/**
	 * Stays false until hasAttention answers; btnFollowClick uses it to choose between cancelling
	 * and adding a follow, and only a successful reply flips it.
	 */
	private boolean isFollowed;

	// 滑动置顶
	private StickyLayout mStickyLayout;
	/**
	 * Written by the list's scroll listener and read by giveUpTouchEvent to tell whether the list
	 * is scrolled to its top.
	 */
	private int mFirstVisibleItem = 0;
	/**
	 * Y position of the last ACTION_DOWN; later ACTION_MOVE events compare against it to get the
	 * swipe direction.
	 */
	private int mFirstY;

	/**
	 * 点赞成功之后通知adapter更新数据列表
	 */
	private ClickLikeSuccessReceiver mLikeReceiver;

	/**
	 * Applies a confirmed like on the spot, with no reload: it raises the item's like count and
	 * both header totals by one.
	 */
	class ClickLikeSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.lanlelio.sanfu.accost.like.success".equals(intent.getAction())) {

				// Only likes from this page, or from a topic page it opened, carry its instance.
				// Their position indexes mHistoryInfos directly.
				if (intent.getIntExtra("visitorInstance", 0) != System.identityHashCode(MeVisitorActivity.this))
					return;
				// The position extra defaults to 0 when it is absent.
				final int position = intent.getIntExtra("position", 0);
				AccostInfoBean infoBean = mHistoryInfos.get(position);
				int likes = infoBean.getLikeNum();
				// Pre-increment stores the new value, for example 4 becomes 5; the same object is
				// then written back at its position.
				infoBean.setLikeNum(++likes);
				mHistoryInfos.set(position, infoBean);

				// Requires setInfo to have stored both counts; Integer.parseInt on a missing or
				// non-numeric value throws NumberFormatException. For example "12" and "3" are
				// stored back as "13" and "4" and shown.
				int totalLike = Integer.parseInt(mapHeadInfo.get("fdTotalPraiseCount"));
				int todayLike = Integer.parseInt(mapHeadInfo.get("fdTodayPraiseCount"));
				mapHeadInfo.put("fdTotalPraiseCount", (++totalLike) + "");
				mapHeadInfo.put("fdTodayPraiseCount", (++todayLike) + "");
				tv_like.setText(totalLike + "");
				tv_toDayAdd.setText(todayLike + "");

				// Refreshes the list so the new like count shows, and resets the list's loading
				// states.
				updateAdapter();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_visitor);

		// Every later request uses this id, and onCreate and btnFollowClick call equals on it, so
		// the extra must be present.
		userId = getIntent().getStringExtra("userId");

		mLikeReceiver = new ClickLikeSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.accost.like.success");
		// Registered here and unregistered in onDestroy, so it only hears broadcasts while this
		// activity exists.
		registerReceiver(mLikeReceiver, filter);

		// Views must exist before the requests below start, because their callbacks write to them.
		initView();

		// The follow state is only fetched for a logged-in viewer looking at someone else;
		// otherwise tv_follow keeps its layout default.
		if (isStateLogined() && !userId.equals(getUserId_2()))
			hasAttention(getUserId_2(), userId);
		getUserInfo();
	}

	public void initView()

	{
		titleBar = findViewById(R.id.me_visitors_titlebar);
		tv_title = (TextView) titleBar.findViewById(R.id.title);

		listView = (DropDownListView) findViewById(R.id.fragment_me_dropdownlv);
		// A click on the list's bottom "more" item loads the next page through
		// VisitorHistoryListBottomListener.
		listView.setOnBottomListener(new VisitorHistoryListBottomListener());
		viewHead = findViewById(R.id.me_head);
		iv_headImg = (ImageView) viewHead.findViewById(R.id.fragment_me_imageview_head);
		tv_like = (TextView) viewHead.findViewById(R.id.fragment_me_textview_like);
		tv_toDayAdd = (TextView) viewHead.findViewById(R.id.fragment_me_textview_today_add);
		tv_letter = (TextView) viewHead.findViewById(R.id.fragment_me_tv_letter);
		tv_follow = (TextView) viewHead.findViewById(R.id.fragment_me_tv_follow);

		// The letter and follow actions are made visible here on this page.
		tv_letter.setVisibility(View.VISIBLE);
		tv_follow.setVisibility(View.VISIBLE);

		viewMatch = findViewById(R.id.me_visitor_match_context);
		btn_rematch = (Button) viewMatch.findViewById(R.id.btn_Rematch);
		btn_final = (Button) viewMatch.findViewById(R.id.btn_Finals);
		LinearLayout layout_shortCut = (LinearLayout) viewMatch.findViewById(R.id.layout_index_match);
		// The match area's shortcut row is hidden on this page.
		layout_shortCut.setVisibility(View.GONE);

		mStickyLayout = (StickyLayout) findViewById(R.id.stickyLayout);
		// The sticky layout asks giveUpTouchEvent whether it should take each touch.
		mStickyLayout.setOnGiveUpTouchEventListener(this);
		linearHisTopic = (LinearLayout) findViewById(R.id.fragment_me_linear_his_topic);
		linearHisShow = (LinearLayout) findViewById(R.id.fragment_me_linear_person_show);

		linearHisTopic.setOnClickListener(this);
		linearHisShow.setOnClickListener(this);

		ImageButton btnReturn = (ImageButton) titleBar.findViewById(R.id.imgbtn_Return);
		btnReturn.setOnClickListener(this);

		iv_headImg.setOnClickListener(this);
		tv_letter.setOnClickListener(this);
		tv_follow.setOnClickListener(this);

		btn_rematch.setOnClickListener(this);
		btn_final.setOnClickListener(this);

		mFragManager = getSupportFragmentManager();

		// 给listview添加一个空的head
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty header view is added to the list, so it takes index 0 among the list's
		// children.
		View listHead = inflater.inflate(R.layout.mevisitor_list_head, listView, false);
		listView.addHeaderView(listHead);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Records only the first visible index, which is all giveUpTouchEvent needs.
				mFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * 跳转到某个用户的个人信息界面
	 * @param context
	 * @param userId
	 */
	public static void startMeVisitor(Context context, String userId) {
		// onCreate reads this userId extra.
		Intent intent = new Intent(context, MeVisitorActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_me_imageview_head:
			// Tapping the avatar opens UserinfoVisitorsActivity for the same user.
			Intent intent = new Intent(this, UserinfoVisitorsActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.fragment_me_tv_letter:
			// A private letter needs a login; without one the viewer is sent to LoginActivity.
			if (!isStateLogined()) {
				ToastUtils.showToast(this, "请先登录");
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent inteLetter = new Intent(this, MyPrivateLetterInfoActivity.class);
				inteLetter.putExtra("userId", userId);
				// Name and avatar path come from mapHeadInfo, so they are null if the header has
				// not loaded yet.
				inteLetter.putExtra("userName", mapHeadInfo.get("fdUserName"));
				inteLetter.putExtra("headUrl", mapHeadInfo.get("fdUserHeaderUrl"));
				startActivity(inteLetter);
			}
			break;
		case R.id.fragment_me_tv_follow:
			btnFollowClick();
			break;
		case R.id.fragment_me_linear_his_topic:
			// Both tabs are reset first, then the chosen one is highlighted, so only one tab
			// appears selected.
			clearClickback();
			linearHisTopic.setBackgroundResource(R.color.fragment_me_topic_show_click);
			viewMatch.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			break;
		case R.id.fragment_me_linear_person_show:
			clearClickback();
			linearHisShow.setBackgroundResource(R.color.fragment_me_topic_show_click);
			listView.setVisibility(View.GONE);
			viewMatch.setVisibility(View.VISIBLE);
			// The fragment is built once, on the first visit to this tab; later visits only toggle
			// visibility, and its name argument is the one known at creation.
			if (fragment == null) {
				fragment = new MeMatchContentFragment();
				Bundle bundle = new Bundle();
				bundle.putString("name", mapHeadInfo.get("fdUserName"));
				bundle.putString("userId", userId);
				fragment.setArguments(bundle);
				FragmentTransaction transaction = mFragManager.beginTransaction();
				// It is added into the layout_MatchContent container under the tag "fragment".
				transaction.add(R.id.layout_MatchContent, fragment, "fragment");
				transaction.commit();
			}
			break;
		case R.id.btn_Rematch:
			// The chosen button takes the dark background and red text, the other the reply-item
			// background and white text; the fragment then shows that set.
			btn_rematch.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
			btn_rematch.setTextColor(getResources().getColor(R.color.app_color_style_red));
			btn_final.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
			btn_final.setTextColor(getResources().getColor(android.R.color.white));
			fragment.switchShowMatch(false, "rematch", 0, false, false);
			break;
		case R.id.btn_Finals:
			btn_final.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
			btn_final.setTextColor(getResources().getColor(R.color.app_color_style_red));
			btn_rematch.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
			btn_rematch.setTextColor(getResources().getColor(android.R.color.white));
			fragment.switchShowMatch(false, "final", 0, false, false);
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	private void clearClickback() {
		// Resets both tab backgrounds to the unselected color.
		linearHisTopic.setBackgroundResource(R.color.fragment_me_topic_show_backg);
		linearHisShow.setBackgroundResource(R.color.fragment_me_topic_show_backg);
	}

	public void getUserInfo() {

		// The request URL is built from the getChatPraiseByUserId call and the viewed user's id.
		String url = UrlUtils.buildGetUrl("getChatPraiseByUserId", userId);
		showLoadingDialog();
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// On a readable reply the dialog stays open. setInfo starts getTopicList, whose
				// first-load branch closes it, or closes it itself when a field is missing.
				if (JsonUtils.getJsonObj(t) == null) {
					// An unreadable reply closes the dialog here, since setInfo is not reached to
					// close it.
					dismissLoadingDialog();
					ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
				} else
					setInfo(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The generic failure toast is shown only when AppUtils.isConnectedIfNotToToast
				// returns true.
				if (AppUtils.isConnectedIfNotToToast(MeVisitorActivity.this))
					ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
			}

		});
	}

	private void setInfo(String t) {
		try {
			JSONObject json = new JSONObject(t);
			// getString throws JSONException when any of the four fields is missing; the catch
			// below closes the dialog and shows the failure toast.
			mapHeadInfo.put("fdUserName", json.getString("fdUserName"));
			mapHeadInfo.put("fdUserHeaderUrl", json.getString("fdUserHeaderUrl"));
			mapHeadInfo.put("fdTotalPraiseCount", json.getString("fdTotalPraiseCount"));
			mapHeadInfo.put("fdTodayPraiseCount", json.getString("fdTodayPraiseCount"));

			tv_title.setText(mapHeadInfo.get("fdUserName"));
			String uri = "http://img.example/" + mapHeadInfo.get("fdUserHeaderUrl");
			// The cached copy for this address is cleared so display loads the avatar fresh.
			mBaseFinalBitmap.clearCache(uri);
			// Loaded at 180 by 180, with the same loading bitmap used as the placeholder and the
			// failure image.
			mBaseFinalBitmap.display(iv_headImg, uri, 180, 180, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);

			tv_like.setText(mapHeadInfo.get("fdTotalPraiseCount"));
			tv_toDayAdd.setText(mapHeadInfo.get("fdTodayPraiseCount"));

			// First page: anchor "0", type "N", and neither gesture flag, so that callback closes
			// the dialog this method opened.
			getTopicList("0", "N", false, false);
		} catch (JSONException e) {
			e.printStackTrace();
			dismissLoadingDialog();
			ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
		}
	}

	public void getTopicList(String topicId, final String type, final boolean isDropDown, final boolean isBottom) {
		// topicId is the anchor item's id, or "0" for the newest page. Type "O" appends older
		// items at the end; any other type inserts new items at the front. isDropDown and isBottom
		// name the gesture that asked, and both false means the first load.
		String url = UrlUtils.buildPostUrl("getChatByUserId", userId, topicId, type);
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// Only the first load opened the dialog, so only it closes the dialog here.
				if (!isDropDown && !isBottom)
					dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasList(t)) {
					ArrayList<AccostInfoBean> newInfos = JsonUtils.getAccostInfos(t);

					// An empty page gives one toast for the gesture that asked; from the bottom it
					// also switches off further "more" loading.
					if (newInfos == null || newInfos.isEmpty()) {
						// 如果已经没有更多了
						if (!isBottom && !isDropDown)
							ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.drop_down_list_no_more_data));
						// 滑动到头部时，弹出吐司无更多数据
						if (isDropDown) {
							ToastUtils.showToast(MeVisitorActivity.this,
									getString(R.string.drop_down_list_header_already_new));
							recoverDropDownListView();
						}
						if (isBottom) {
							ToastUtils.showToast(MeVisitorActivity.this,
									getString(R.string.drop_down_list_footer_no_more_text));
							removeDropDownListViewOnBottom();
						}
					} else {
						// 下拉查询更多，或者底部查询更多还有值的情况下
						if ("O".equals(type)) {
							// 底部查询更多，直接把新数据添加到原来的集合中去
							mHistoryInfos.addAll(newInfos);
						} else {
							// 顶部更新更多,把最新数据插入到原来集合中去
							mHistoryInfos.addAll(0, newInfos);
						}
					}

					// mHistoryInfos is built at declaration and never reassigned, so this only
					// catches an empty list, and it resets the list's loading states.
					if (mHistoryInfos == null || mHistoryInfos.isEmpty()) {
						recoverDropDownListView();
					}
					// updateAdapter also resets the loading states, so a non-empty result needs no
					// separate reset.
					updateAdapter();
				} else {
					// The reply parsed but has no list, so the server's own message is shown.
					ToastUtils.showToast(MeVisitorActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (AppUtils.isConnectedIfNotToToast(MeVisitorActivity.this))
					ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
				// A failed gesture load must still end the list's loading display; a first load
				// instead closes the dialog.
				if (isDropDown || isBottom) {
					// 无论网络加载出现任何问题，都应该恢复listview头部和底部
					recoverDropDownListView();
				} else {
					dismissLoadingDialog();
				}
			}

		});
	}

	private void hasAttention(String fromUserId, final String toUserId) {
		// Asks the server whether fromUserId follows toUserId.
		String url = UrlUtils.buildPostUrl("hasAttention", fromUserId, toUserId);
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				// Only a parsed reply whose status check passes changes the icon; on any other
				// reply, and on a network failure (no onFailure is overridden), isFollowed stays
				// false and the icon unchanged.
				if (JsonUtils.getJsonObj(t) != null && JsonUtils.hasStatusAndIsZero(t)) {
					try {
						// getBoolean throws JSONException if hasAttention is absent or not a
						// boolean, and the catch leaves the state unchanged.
						boolean isFollow = JsonUtils.getJsonObj(t).getBoolean("hasAttention");
						if (isFollow) {
							isFollowed = true;
							setFollowIc();
						} else {
							isFollowed = false;
							setUnFollowIc();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	private void setUnFollowIc()
	{
		Drawable drawable = getResources().getDrawable(R.drawable.ic_unfollow);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
		// size first; the icon goes above the text.
		drawable.setBounds( 0 , 0 , drawable.getMinimumWidth() , drawable.getMinimumHeight());
		tv_follow.setCompoundDrawables( null , drawable , null , null);
		tv_follow.setText(getResources().getString(R.string.fragment_me_follow_ta));
	}
	
	private void setFollowIc()
	{
		// Same sizing as in setUnFollowIc, with the followed icon and text.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_followed);
		drawable.setBounds( 0 , 0 , drawable.getMinimumWidth() , drawable.getMinimumHeight());
		tv_follow.setCompoundDrawables( null , drawable , null , null);
		tv_follow.setText(getResources().getString(R.string.fragment_me_followed));
	}
	private void btnFollowClick() {
		// Three outcomes: not logged in sends the viewer to LoginActivity, viewing oneself only
		// shows a toast, and anyone else gets a follow or unfollow request.
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else if (getUserId_2().equals(userId)) {
			ToastUtils.showToast(this, "不能关注自己");
		} else {

			showLoadingDialog("请稍候");
			String url;
			// isFollowed selects cancelAttention or attentionUser; in both branches only a success
			// reply flips the flag and swaps the icon.
			if (isFollowed) {
				url = UrlUtils.buildPostUrl("cancelAttention", getUserId_2(), userId);
				mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {

							ToastUtils.showToast(MeVisitorActivity.this, "取消关注成功");
							isFollowed = false;
							setUnFollowIc();
						} else {
							ToastUtils.showToast(MeVisitorActivity.this, JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(MeVisitorActivity.this))
							ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
					}

				});
			} else {
				url = UrlUtils.buildPostUrl("attentionUser", getUserId_2(), userId);
				mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {

							ToastUtils.showToast(MeVisitorActivity.this, "关注成功");
							isFollowed = true;
							setFollowIc();
						} else {
							ToastUtils.showToast(MeVisitorActivity.this, JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(MeVisitorActivity.this))
							ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
					}

				});
			}
		}
	}

	public void updateAdapter() {
		// The first call builds the adapter over mHistoryInfos, with the shared bitmap loader and
		// the click handler; later calls only notify it of changes.
		if (adapter == null) {
			adapter = new AccostInfoListAdapter(this, mHistoryInfos, mBaseFinalBitmap, mInfoBtnClickHandler);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// Every refresh ends any drop-down or bottom loading display.
		recoverDropDownListView();
	}

	private void recoverDropDownListView() {
		// Ends both loading states, whichever gesture started one.
		listView.onDropDownComplete();
		listView.onBottomComplete();
	}

	private void removeDropDownListViewOnBottom() {
		// Marks the list as having no more data and turns off its bottom "more" display.
		listView.setHasMore(false);
		listView.setOnBottomStyle(false);
	}

	/**
	 * 点击底部“查看更多”回调接口
	 * <p>
	 * 与listView.setOnBottomListener配套使用
	 * 
	 */
	class VisitorHistoryListBottomListener implements View.OnClickListener {

		/**
		 * 
		 * 点击底部查看更多时的回调
		 */
		@Override
		public void onClick(View view) {
			// With no items yet it asks for the newest page, as the first load does, but flagged
			// as a bottom load; otherwise it anchors on the last item's id with type "O".
			if (mHistoryInfos.size() == 0) {
				getTopicList("0", "N", false, true);
			} else {
				getTopicList(mHistoryInfos.get(mHistoryInfos.size() - 1).getId(), "O", false, true);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mInfoBtnClickHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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
			// Passes every message on to the base Handler.
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击头像回调
	 * 
	 * @param position
	 */
	protected void btnInfoItemHeadOnClick(int position) {

	}

	/**
	 * 点击赞回调
	 * 
	 * @param position
	 */
	protected void btnInfoItemLikeOnClick(final int position) {
		// A like needs a login; without one the viewer goes to LoginActivity.
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			showLoadingDialog();
			// praiseChat/{chatInfoId}/{userId}
			String url = UrlUtils.buildPostUrl("praiseChat", mHistoryInfos.get(position).getId(), getUserId_2());
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					dismissLoadingDialog();
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
					} else if (JsonUtils.hasStatusAndIsZero(t)) {
						// The counts are not changed here; the broadcast carries the position, and
						// ClickLikeSuccessReceiver applies it.
						Intent intent = new Intent("com.lanlelio.sanfu.accost.like.success");
						intent.putExtra("position", position);
						// The identity code tags the broadcast so that only this instance's
						// receiver acts on it.
						intent.putExtra("visitorInstance", System.identityHashCode(MeVisitorActivity.this));
						sendBroadcast(intent);
					} else {
						ToastUtils.showToast(MeVisitorActivity.this, JsonUtils.getMsg(t));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					dismissLoadingDialog();
					if (AppUtils.isConnectedIfNotToToast(MeVisitorActivity.this))
						ToastUtils.showToast(MeVisitorActivity.this, getString(R.string.toast_services_connect_fail));
				}

			});
		}
	}

	/**
	 * 点击回复回调
	 * 
	 * @param position
	 */
	protected void btnInfoItemReplyOnClick(int position) {
		Intent intent = new Intent(this, TopicReplyActivity.class);
		// The item, its position and this instance's identity code are passed on, so a like from
		// the reply page can reach this page's receiver; the position also serves as the request
		// code.
		intent.putExtra("info", mHistoryInfos.get(position));
		intent.putExtra("position", position);
		intent.putExtra("visitorInstance", System.identityHashCode(this));
		startActivityForResult(intent, position);
	}

	/**
	 * 点击pk回调
	 * 
	 * @param position
	 */
	protected void btnInfoItemPkOnClick(int position) {

		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent;
			// An empty pkId opens ShakePKActivity with the item's id; any other value opens
			// FourPeoplePKingActivity with it as the group id.
			if (mHistoryInfos.get(position).getPkId().equals("")) {
				intent = new Intent(this, ShakePKActivity.class);
				intent.putExtra("id", mHistoryInfos.get(position).getId());
			} else {
				intent = new Intent(this, FourPeoplePKingActivity.class);
				intent.putExtra("fdGroupId", mHistoryInfos.get(position).getPkId());
			}
			startActivity(intent);
		}
	}

	/**
	 * 点击内容回调
	 * 
	 * @param position
	 */
	protected void btnInfoItemContentOnClick(int position) {
		Intent intent = new Intent(this, TopicReplyActivity.class);
		// Same launch as the reply callback, with the item, position, identity code and position
		// as request code.
		intent.putExtra("info", mHistoryInfos.get(position));
		intent.putExtra("position", position);
		intent.putExtra("visitorInstance", System.identityHashCode(this));
		startActivityForResult(intent, position);
	}

	private boolean isStickLayoutOpened() {
		// Asks the sticky layout whether its header is open; giveUpTouchEvent uses this.
		return mStickyLayout.isHeaderOpened();
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Returns true only on ACTION_MOVE when the list shows its first item: a downward swipe
		// with the header closed, or an upward swipe with the header open. Example: DOWN at y=300,
		// then MOVE to y=340 with index 0 visible and the header closed, returns true.
		boolean flag = false;
		int firstVisibleItem = mFirstVisibleItem;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() > mFirstY) {// 由上向下滑动
				// we should only process list view's scrolling to top event
				if (firstVisibleItem <= 0 && !isStickLayoutOpened()) {
					flag = true;
				}
			} else {
				if (firstVisibleItem <= 0 && isStickLayoutOpened()) {
					flag = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; it comes before super.onDestroy.
		unregisterReceiver(mLikeReceiver);
		super.onDestroy();
	}
}
