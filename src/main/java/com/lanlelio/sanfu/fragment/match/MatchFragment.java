/*
 * Shows the match channels as a scrollable tab strip above a ViewPager with one page per channel.
 * The list is loaded first from the "cache_channel_match" table, then replaced by the
 * getMatchTypeList response, and saved back to the table in onStop. Each rebuild goes through
 * setChangelView, which recreates the tabs and the pages from the same userChannelList, so tab
 * index, page index and list index always match. A broadcast receiver shows or hides the join
 * button and jumps to a channel picked in the channel popup. The join button sends logged-in users
 * to an enrolment check that opens CompetitionActivity or a dialog.
 */
package com.lanlelio.sanfu.fragment.match;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.PopupChannel;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.CompetitionActivity;
import com.lanlelio.sanfu.adapter.accost.NewsFragmentPagerAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.dbmanager.DBHeplerChannel;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.DialogUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选手pk主fragmet
 */
@SuppressLint("InflateParams")
public class MatchFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Log tag for the network callbacks below.
	 */
	public static final String TAG = "MatchFragment";
	
	/** 最外层layout */
	private View mView;
	/** 我要参赛悬浮按钮 */
	private ImageView mSuspensionImg;
	/** 浮动导航条 */
	private ColumnHorizontalScrollView mScrollView;
	/**
	 * Holds one RelativeLayout per channel, added in list order, so child index i is channel i and
	 * ViewPager page i.
	 */
	LinearLayout mRadioGroup_content;
	/** 浮动导航条布局 */
	RelativeLayout rl_column;
	/**
	 * Its pages are rebuilt with a fresh adapter on every setChangelView call.
	 */
	private ViewPager mViewPager;
	/** 用户选择的新闻分类列表 */
	private ArrayList<ChannelItemBean> userChannelList = new ArrayList<ChannelItemBean>();
	/** 用户点击时候从哪个位置开始 */
	private int columnSelectIndex = 0;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	/** 各频道的Fragment列表 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Created in onActivityCreated and closed in onDestroyView; onStop runs before onDestroyView,
	 * so the save in onStop still has an open helper.
	 */
	private DBHeplerChannel heplerChannel;

	/**
	 * Starts as an empty string and is sent as the fdMatchTypeName extra to CompetitionActivity.
	 */
	private String matchName = "";
	/**
	 * 当前类型ID
	 */
	private String rematchTypeId = "";
	// 我想加入接收器
	private MatchBroadReceiver mMatchReceiver;
	// 我想加入状态
	private boolean isChange = false;

	// 频道管理提示自定义对话框
	private PopupChannel popupChannel = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout params are not applied against
		// the container.
		return inflater.inflate(R.layout.fragment_accost, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the application object; it is also the width used to centre the selected tab
		// in selectTab.
		mScreenWidth = mBaseActivity.app.screenWidth;
		// Only a starting value: for a 1080 px screen this gives 270, but initTabColumn overwrites
		// it with each tab's measured text width.
		mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕宽度的1/4

		/* 注册接收广播消息 */
		// 我想加入广播
		mMatchReceiver = new MatchBroadReceiver();
		// The receiver acts on the myjoin and channel-popup actions; any other action registered
		// here passes through onReceive without effect.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.match.remen");
		filter.addAction("com.lanlelio.sanfu.match.change.myjoin");
		filter.addAction("com.lanlelio.sanfu.channel.pop.match");
		// Must exist before initCacheData below, which reads the cached channel table through it.
		heplerChannel = new DBHeplerChannel(getActivity());
		// Registered here and unregistered in onDestroyView, so it lives exactly as long as this
		// fragment's view.
		getActivity().registerReceiver(mMatchReceiver, filter);

		// Views must be bound before initCacheData, because setChangelView fills
		// mRadioGroup_content and mViewPager; the cached tabs show first and getTypeData later
		// replaces them.
		initView(getView());
		initCacheData();
		getTypeData();
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the helper is closed, so a late broadcast cannot reach a
		// half-torn-down fragment.
		getActivity().unregisterReceiver(mMatchReceiver);
		heplerChannel.close();
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves whatever list is current, network or cached, so the next launch can draw tabs
		// before the request returns.
		heplerChannel.insertChannelTable("cache_channel_match",
				userChannelList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {
		mView = view.findViewById(R.id.accost_layout);
		mScrollView = (ColumnHorizontalScrollView) view
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view
				.findViewById(R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		view.findViewById(R.id.shade_right_more).setOnClickListener(this);

		mSuspensionImg = (ImageView) view.findViewById(R.id.suspension_img);
		mSuspensionImg.setOnClickListener(this);
	}

	/** 获取Column栏目 数据 获取缓存 */
	private void initCacheData() {
		// Replaces the list with the cached rows; with an empty table the strip and pager stay
		// empty until getTypeData succeeds.
		userChannelList = heplerChannel.queryChannelTable("cache_channel_match");
		setChangelView();
	}

	/**
	 * 获取频道类型
	 */
	private void getTypeData() {
		// 采用FinalHttp联网获取
		showLoadingDialog();
		// GET for the channel list with the fixed argument "1"; the loading dialog shown above is
		// dismissed on every error path.
		mBaseActivity.mBaseFinalHttp.get(
				UrlUtils.buildGetUrl("getMatchTypeList",
						"1"), new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// A response that JsonUtils cannot turn into a JSON object is treated as a
						// server failure.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(
									getActivity(),
									getString(R.string.toast_services_connect_fail));
							dismissLoadingDiglog();
						} else {
							// Status 0 means success: the big-type list replaces userChannelList
							// and the tabs and pages are rebuilt from it.
							if (JsonUtils.hasStatusAndIsZero(t)) {
								userChannelList = JsonUtils.getBigType(t);
								if (userChannelList.isEmpty() || userChannelList == null) {
									// The dialog is dismissed here only for an empty result; with
									// channels it is left open at this point.
									dismissLoadingDiglog();
								}
								setChangelView();
							} else {
								ToastUtils.showToast(getActivity(),
										JsonUtils.getMsg(t));
								dismissLoadingDiglog();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, "" + strMsg);
						// The server-failure toast appears only when this connectivity check
						// returns true.
						if (AppUtils.isConnectedIfNotToToast(getActivity())) {
							ToastUtils.showToast(getActivity(),
									getString(R.string.toast_services_connect_fail));
						}
						dismissLoadingDiglog();
					}
				});
	}

	/**
	 * 当栏目项发生变化时候调用
	 */
	private void setChangelView() {
		// Tabs first, then pages; both loop over userChannelList so their indexes line up.
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化Column栏目项
	 */
	@SuppressWarnings("deprecation")
	private void initTabColumn() {
		// Clears the previous tabs so that a rebuild after the network reply does not append a
		// second set.
		mRadioGroup_content.removeAllViews();
		int count = userChannelList.size();
		// Passes the screen width and both containers to the custom scroll view before any tab is
		// added.
		mScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, rl_column);

		for (int i = 0; i < count; i++) {
			// viewPaper每一个的text
			final TextView columnTv = new TextView(getActivity());
			// setTextAppearance(Context, int) is deprecated, which is why the method carries
			// @SuppressWarnings.
			columnTv.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTv.setGravity(Gravity.CENTER);
			columnTv.setText(userChannelList.get(i).getName());
			// Set after the text appearance, so 12 sp overrides any size in the style.
			columnTv.setTextSize(12.0f);
			columnTv.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));

			Paint paint = new Paint();
			// getTextSize returns pixels, so measureText gives the label width in pixels; a 60 px
			// label makes a 60 px text box inside a 75 px tab.
			paint.setTextSize(columnTv.getTextSize());
			mItemWidth = (int) paint.measureText(columnTv.getText().toString());

			// viewPaper中每一个的main的param,宽度为text宽，高度为最大高度
			final LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
					mItemWidth + 15, MarginLayoutParams.MATCH_PARENT);
			// viewPaper中每一个的param宽度为textwidth，高度为wrapcontent,居中
			final RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
					mItemWidth, MarginLayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);

			final RelativeLayout layout = new RelativeLayout(getActivity());
			// The id equals the list index, but the click handler below finds the tab by comparing
			// view identity, not by id.
			layout.setId(i);// 设置id 便于下标获得
			final ImageView columnLineImg = new ImageView(getActivity());
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
					mItemWidth + 15, MarginLayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Forces the underline to 2 px tall, spanning the full tab width and pinned to the
			// bottom.
			paramsImg.height = 2;
			columnLineImg.setBackgroundResource(R.drawable.radio_buttong_img_bg);

			layout.addView(columnTv, paramsText);
			layout.addView(columnLineImg, paramsImg);
			// Keeps the previously selected channel highlighted when the strip is rebuilt.
			if (columnSelectIndex == i) {
				layout.setSelected(true);
				columnTv.setSelected(true);
				columnLineImg.setSelected(true);
			}

			layout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The inner i shadows the loop index; the clicked child's position becomes the
					// page, and a page change then calls selectTab through pageListener.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {

						View localView = mRadioGroup_content.getChildAt(i);

						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			// Inserted at index i so the child order follows userChannelList.
			mRadioGroup_content.addView(layout, i, paramsLayout);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_position) {
		// Stored so that initTabColumn highlights this tab on the next rebuild.
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int k = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centres the tab: left 500, width 100, screen 1080 gives 500 + 50
			// - 540 = 10.
			int i2 = l + k / 2 - mScreenWidth / 2;
			mScrollView.smoothScrollTo(i2, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_position) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/** 初始化Fragment */
	private void initFragment() {
		// Pages from the previous list are dropped; a new adapter is built from the refilled list
		// below.
		fragments.clear();// 清空


		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {

			String typeName = userChannelList.get(i).getName();
			String typeId=userChannelList.get(i).getTypeId();

			Bundle data = new Bundle();
			data.putString("typeName", typeName);
			data.putString("typeId",typeId);

			// A big type comes without fdIsVideo; its page lists the big type's match types.
			if (userChannelList.get(i).getFdIsVideo() == null) {
				// Each page gets its own Bundle carrying typeName and typeId, which it reads in
				// onCreate.
				MatchFragmentTwo twoFragment = new MatchFragmentTwo();
				twoFragment.setArguments(data);
				fragments.add(twoFragment);
				continue;
			}
			// A channel that has fdIsVideo set gets the single-type page instead.
			MatchFragmentOne oneFragment = new MatchFragmentOne();
			oneFragment.setArguments(data);
			fragments.add(oneFragment);
		}

		// Child fragment manager, because these pages are nested inside this fragment.
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		// Swipes keep the tab strip in step through selectTab.
		mViewPager.setOnPageChangeListener(pageListener);

	}

	public void setTitleName(String cName) {
	}

	/** ViewPager切换监听方法 */
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		// viewPager滚动时候调用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// viewPager选中
		@Override
		public void onPageSelected(int position) {
			// 选中position
			mViewPager.setCurrentItem(position);
			// Moves the highlight and scroll of the strip to match the page now showing.
			selectTab(position);
		}

		// 当滚动状态改变时候调用
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		// Tab views are not matched here, because each one has its own click listener.
		switch (v.getId()) {

		// 频道管理
		case R.id.shade_right_more:
			// Opens the channel popup anchored on the outer layout; picking a channel comes back
			// as the channel-popup broadcast.
			popupChannel = new PopupChannel(getActivity(), mBaseActivity, mView,"1");
			popupChannel.initPopupChannel();
			popupChannel.showPopupChannel();
			break;

		// 我要参赛
		case R.id.suspension_img:
			// Logged-out users go to login; logged-in users are checked only when at least one
			// channel exists.
			if(!mBaseActivity.isStateLogined()){
				//没有登录过的用户应该跳转至登录界面
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else if (!userChannelList.isEmpty()) {
				isEnrollRematch();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 接收广播
	 */
	class MatchBroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 我要参加广播接收器
			if ("com.lanlelio.sanfu.match.change.myjoin".equals(intent.getAction())) {
				// True hides the join button and false shows it; a missing extra counts as false.
				isChange = intent.getBooleanExtra("isChange", false);
				changeMyWantJoin(isChange);
			}

			// 点击频道管理PopupWindoing，调整频道
			if ("com.lanlelio.sanfu.channel.pop.match".equals(intent.getAction())) {
				String fdId = intent.getStringExtra("fdId");
				// A null or empty fdId is ignored and the popup stays open.
				if (fdId != null && !fdId.equals("")) {
					jumpChannel(fdId);
					// The popup is closed only after the jump is made.
					popupChannel.dismissPopupChannel();
				}
			}
		}

	}

	/** 根据状态隐藏或显示我要参赛按钮 */
	public void changeMyWantJoin(boolean isChangeBtn) {
		if (isChangeBtn) {
			// GONE removes the button from layout as well as hiding it.
			mSuspensionImg.setVisibility(View.GONE);
		} else {
			mSuspensionImg.setVisibility(View.VISIBLE);
		}
	}

	/** 跳转到频道 */
	private void jumpChannel(String fdId) {
		// Opens the first channel whose typeId equals fdId; with no match the page stays as it is.
		for (int i = 0; i < userChannelList.size(); i++) {
			String id = userChannelList.get(i).getTypeId();
			if (id.equals(fdId)) {
				mViewPager.setCurrentItem(i);
				selectTab(i);
				break;
			}
		}
	}
	/**
	 * 查询当前是否已经报名和是否有权限报名该类型参赛
	 */
	private void isEnrollRematch() {
		if(!mBaseActivity.isStateLogined()){
			//没有登录过的用户应该跳转至登录界面
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
		}else {
			// Captured when the button is pressed, so the reply is matched to the channel that was
			// showing then, even if the user swipes meanwhile.
			final int position=mViewPager.getCurrentItem();
			rematchTypeId = userChannelList.get(position).getTypeId();
			if(rematchTypeId!=null&&!rematchTypeId.equals("")){
				// POST hasEnrollRematch with the channel's type id and the user id.
				mBaseActivity.mBaseFinalHttp.post(UrlUtils.buildPostUrl(
						"hasEnrollRematch", rematchTypeId,mBaseActivity.getUserId_2()), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.e(TAG,t+"");
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
						} else {
							// The rematch id and the channel's fdIsVideo are passed on to
							// CompetitionActivity.
							String fdRematchId=JsonUtils.getRematchId(t);
							String fdIsVideo=userChannelList.get(position).getFdIsVideo();
							// Status 0 opens the current round; any other status shows the
							// server's message in the qualification dialog.
							if (JsonUtils.hasStatusAndIsWhichNum(t,0)) {
								//跳转至本轮赛事
								Intent intent  = new Intent(getActivity(), CompetitionActivity.class);
								intent.putExtra("fdMatchTypeId",rematchTypeId);
								intent.putExtra("fdMatchTypeName",matchName);
								intent.putExtra("fdRematchId",fdRematchId);
								intent.putExtra("fdIsVideo",fdIsVideo);
								getActivity().startActivity(intent);
							}else if(JsonUtils.hasStatusAndIsWhichNum(t,1)){
								//提示没有资格参赛
								DialogUtils.showMatchQuaDialog(getActivity(), JsonUtils.getMsg(t));
								
							}else{
								//提示没有资格参赛
								DialogUtils.showMatchQuaDialog(getActivity(), JsonUtils.getMsg(t));
								
							}
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG,strMsg+"");
						if (AppUtils.isConnectedIfNotToToast(getActivity())) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_get_fail));
						}
					}
				});
				
			}else{
				// Shown when the current channel has a null or empty typeId.
				ToastUtils.showToast(getActivity(), "没有参赛频道，不能参赛");
			}
		}
	}

}
