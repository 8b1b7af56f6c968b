/*
 * Hosts the ranking screen: a horizontal strip of column titles above a ViewPager that holds one
 * child fragment per channel. Channels are first read from the local cache table and then fetched
 * from the server, and each load rebuilds both the strip and the pages from userChannelList. The
 * tab strip and the pager stay in step through selectTab and columnSelectIndex. A broadcast
 * receiver, alive between onActivityCreated and onDestroyView, lets the channel popup jump to a
 * channel. The channel list is written back to the cache on every onStop.
 */
package com.lanlelio.sanfu.fragment.ranking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.PopupChannel;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.adapter.accost.NewsFragmentPagerAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.dbmanager.DBHeplerChannel;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class RankingListFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "RankingListFragment";
	private View mView;
	private ColumnHorizontalScrollView mScrollView;
	LinearLayout mRadioGroup_content;
	RelativeLayout rl_column;
	private ViewPager mViewPager;
	private ArrayList<ChannelItemBean> userChannelList = new ArrayList<ChannelItemBean>();
	/**
	 * Index of the highlighted tab. initTabColumn reads it when rebuilding, so a reload keeps the
	 * highlight at the same index.
	 */
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	/**
	 * Starts at a quarter of the screen width, but initTabColumn overwrites it with each title's
	 * measured text width.
	 */
	private int mItemWidth = 0;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private DBHeplerChannel heplerChannel;
	private RankingBroadReceiver mReceiver;

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Runs on every page change, whether from a swipe or from a tab tap, and then moves
			// the strip's highlight and scroll to match.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Stays null until the more-shade tap builds a popup; the receiver dismisses it after a jump.
	 */
	private PopupChannel popupChannel = null;

	/** 接收广播，更换标题或切换栏目 */
	class RankingBroadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fdId;
			if ("com.lanlelio.sanfu.ranking.remen.top".equals(intent.getAction())) {
				setTitleName(intent.getStringExtra("matchName"));
			}
			if ("com.lanlelio.sanfu.channel.pop.ranking".equals(intent.getAction())) {
				fdId = intent.getStringExtra("fdId");
				// A null or empty fdId is ignored; otherwise the pager jumps to the matching
				// channel and the popup closes.
				if (fdId != null && !fdId.equals("")) {
					jumpChannel(fdId);
					popupChannel.dismissPopupChannel();
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_accost, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mScreenWidth = mBaseActivity.app.screenWidth;
		mItemWidth = mScreenWidth / 4;
		mReceiver = new RankingBroadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanlelio.sanfu.ranking.remen.top");
		filter.addAction("com.lanlelio.sanfu.channel.pop.ranking");
		heplerChannel = new DBHeplerChannel(getActivity());

		// Registered on the activity and unregistered in onDestroyView, so each registration is
		// paired with one view lifetime.
		getActivity().registerReceiver(mReceiver, filter);

		// initView must run first because initCacheData rebuilds the strip and pager in those
		// views; the cached channels show at once and the network result replaces them when it
		// arrives.
		initView(getView());
		initCacheData();
		getTypeData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves whichever list is current, cached or fetched. onStop runs before onDestroyView, so
		// the write happens before the helper is closed.
		heplerChannel.insertChannelTable("cache_channel_ranking", userChannelList);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		heplerChannel.close();
		super.onDestroyView();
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

		ImageView shadeRightMore = (ImageView) view
				.findViewById(R.id.shade_right_more);
		shadeRightMore.setOnClickListener(this);

		ImageView suspensionImg = (ImageView) view
				.findViewById(R.id.suspension_img);
		suspensionImg.setBackgroundResource(R.drawable.ic_lapiao);
		suspensionImg.setOnClickListener(this);
	}

	/**
	 * 初始化缓存数据
	 */
	private void initCacheData() {
		// Replaces the list reference with the cached rows, so the fields built below use the
		// cache until the server replies.
		userChannelList = heplerChannel.queryChannelTable("cache_channel_ranking");
		setChangelView();
	}

	/**
	 * 网络获取栏目数据
	 */
	private void getTypeData() {
		showLoadingDialog();
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getMatchTypeList", "2"),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.d(TAG, t + "");
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
							dismissLoadingDiglog();
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {
								// The server list replaces the cached one and is what the next
								// onStop saves.
								userChannelList = JsonUtils.getBigType(t);
								if (userChannelList.isEmpty() || userChannelList == null) {
									dismissLoadingDiglog();
								}
								String todayTopName = JsonUtils.getStringField(t, "todayTopName");
								String quarterTopName = JsonUtils.getStringField(t, "quarterTopName");
								// Both names must be non-empty to be stored; mode 0 opens the
								// "topname" preferences as private to the app.
								if (!todayTopName.equals("") && !quarterTopName.equals("")) {
									SharedPreferences sharedPreferences = getActivity().getSharedPreferences("topname", 0);
								    SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("todayTopName", todayTopName);
									editor.putString("quarterTopName", quarterTopName);
									editor.commit();
								}
								setChangelView();
							} else {
								ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
								dismissLoadingDiglog();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						if (AppUtils.isConnectedIfNotToToast(getActivity())) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
						}
						dismissLoadingDiglog();
					}
				});
	}

	/**
	 * 设置栏目
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Removing the old tabs first keeps a rebuild from adding a second set.
		mRadioGroup_content.removeAllViews();
		int count = userChannelList.size();
		mScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content,
				rl_column);
		for (int i = 0; i < count; i++) {
			TextView columnTv = new TextView(getActivity());
			columnTv.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTv.setGravity(Gravity.CENTER);
			columnTv.setText(userChannelList.get(i).getName());
			columnTv.setTextSize(12);
			columnTv.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			Paint paint = columnTv.getPaint();
			paint.setTextSize(columnTv.getTextSize());
			// Each tab is sized to its own title: a title measuring 48 px gives a 63 px wide
			// container, a 48 px text area and a 63 px wide, 2 px high underline.
			mItemWidth = (int) paint.measureText(columnTv.getText().toString());
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
					mItemWidth + 15, LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(
					mItemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout layout = new RelativeLayout(getActivity());
			// The view id equals the tab index.
			layout.setId(i);
			ImageView columnLineImg = new ImageView(getActivity());
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
					mItemWidth + 15,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsImg.height = 2;
			columnLineImg
					.setBackgroundResource(R.drawable.radio_buttong_img_bg);
			layout.addView(columnTv, paramsText);
			layout.addView(columnLineImg, paramsImg);
			if (columnSelectIndex == i) {
				layout.setSelected(true);
				columnTv.setSelected(true);
				columnLineImg.setSelected(true);
			}
			// Selects the tapped tab, clears the others and moves the pager to its index;
			// ViewPager then reports the page change to pageListener, which calls selectTab.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
			mRadioGroup_content.addView(layout, i, paramsLayout);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_position) {
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int checkWidth = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centres the tab: left 300, width 80 and screen 720 give 300 + 40
			// - 360 = -20, so tabs near the start give negative values.
			int i2 = l + checkWidth / 2 - mScreenWidth / 2;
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

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Each rebuild creates new page fragments and a new adapter, so the pager's pages always
		// match userChannelList index for index.
		fragments.clear();// 清空
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			String typeName = userChannelList.get(i).getName();
			String typeId = userChannelList.get(i).getTypeId();
			Bundle data = new Bundle();
			data.putString("typeName", typeName);
			data.putString("typeId", typeId);
			// A big type comes without fdIsVideo; its page lists the big type's match types.
			if (userChannelList.get(i).getFdIsVideo() == null) {
				RankingFragmentTwo twoFragment = new RankingFragmentTwo();
				twoFragment.setArguments(data);
				fragments.add(twoFragment);
				continue;
			}
			RankingFragmentOne oneFragment = new RankingFragmentOne();
			oneFragment.setArguments(data);
			fragments.add(oneFragment);
		}
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		// The listener is set again on every rebuild, next to the new adapter.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	public void setTitleName(String matchName) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shade_right_more:
			// A new popup is built on each tap, anchored to the accost_layout view.
			popupChannel = new PopupChannel(getActivity(), mBaseActivity,
					mView, "2");
			popupChannel.initPopupChannel();
			popupChannel.showPopupChannel();
			break;
		case R.id.suspension_img:
			boolean result = mBaseActivity.isStateLogined();
			// Users who are not logged in get a toast and the login screen instead of the share
			// dialog.
			if (!result) {
				ToastUtils.showToast(getActivity(), getString(R.string.toast_please_login));
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			} else if (!userChannelList.isEmpty()) {
				Intent intent = new Intent(getActivity(),
						ShareActivityDialog.class);
				intent.putExtra("id", userChannelList.get(
						mViewPager.getCurrentItem()).getTypeId());
				intent.putExtra("title", getActivity().getString(R.string.fragment_ranking_votes_shade_title));
				intent.putExtra("url",
						"http://app.example/app_match/WeiXinAction!toMyVote.action?fdAttentionUserId="
								+ mBaseActivity.getUserId_2());
				intent.putExtra("isRankingVote", true);
				intent.putExtra("type", "2");
				intent.putExtra("imageUrl", "http://img.example/"
						+ mBaseActivity.getMyHeadUrl());
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(R.anim.anim_alpha_in,
						R.anim.anim_alpha_out);
			}
			break;
		}
	}

	/**
	 * Linear search by typeId; the first match moves the pager and the strip, and no match leaves
	 * both unchanged.
	 */
	private void jumpChannel(String fdId) {
		String id;
		for (int i = 0; i < userChannelList.size(); i++) {
			id = userChannelList.get(i).getTypeId();
			if (id.equals(fdId)) {
				mViewPager.setCurrentItem(i);
				selectTab(i);
				break;
			}
		}
	}
}
