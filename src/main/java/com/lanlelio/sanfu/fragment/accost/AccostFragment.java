/*
 * Shows topic categories as a horizontally scrolling tab strip above a ViewPager that holds one
 * page fragment per category. On creation it registers a broadcast receiver, draws the strip and
 * pages from the category list cached in a local table, and then fetches the list from the server
 * and rebuilds both from it; onStop writes the current list back to the cache. Tab taps, page
 * swipes and broadcasts move the pager and the selected tab together, because index i means the
 * same category in the list, the strip and the pager. The floating publish button asks the server
 * whether the current category needs a key, runs the key dialog and verification when it does, and
 * then opens the next screen.
 */
package com.lanlelio.sanfu.fragment.accost;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.PopupChannel;
import com.lanlelio.sanfu.activity.accost.PublishTopicActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.MatchCompeteDetailActivity;
import com.lanlelio.sanfu.adapter.accost.NewsFragmentPagerAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.ChannelItemBean;
import com.lanlelio.sanfu.dbmanager.DBHeplerChannel;
import com.lanlelio.sanfu.dialog.AccostKeyDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ColumnHorizontalScrollView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class AccostFragment extends BaseFragment implements View.OnClickListener{
	


	public static final String TAG = "AccostFragment";

	/** 话题总览页 */
	private ViewPager mViewPager;
	/**
	 * The strip container; initTabColumn passes it the screen width, the tab row and the column
	 * layout through setParam before adding tabs.
	 */
	private ColumnHorizontalScrollView mScrollView;
	LinearLayout mRadioGroup_content;
	/** 话题总览左右布局*/
	RelativeLayout rl_column;
	/** 话题更多按钮*/
	public ImageView shade_right_more;

	/** 分类列表*/
	private ArrayList<ChannelItemBean> userChannelList = new ArrayList<ChannelItemBean>();
	/** 当期选中的栏目*/
	private int columnSelectIndex = 0;
	/** 屏幕宽度*/
	private int mScreenWidth = 0;
	/** Item宽度*/
	private int mItemWidth = 0;

	/**
	 * Page fragments, kept in the same order as userChannelList; initFragment clears and refills
	 * the list on every category change.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy.
	 */
	private ChannelAccostReceiver receiver;
	
	/** 数据缓存*/
	private DBHeplerChannel heplerChannel;

	/** 发布悬浮按钮*/
	private ImageView suspensionImage;

	/**
	 * 
	 * 验证是否需要密钥.
	 * 
	 */
	private boolean isNeedCode = false;
	
	/** 密钥输入框*/
	private AccostKeyDialog keyDialog;

	/** pop 栏目布局*/
	private View mView;

	/***
	 * 加载布局.
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the XML root's layout attributes are not resolved against a
		// container; the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_accost, null);
	}

	/**
	 * 初始化前端界面.
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mScreenWidth = mBaseActivity.app.screenWidth;
		// A first guess of a quarter screen; initTabColumn overwrites it with each tab's measured
		// text width.
		mItemWidth = mScreenWidth / 4;

		// One receiver serves two actions, a channel picked in the popup and a topic jump, and
		// each carries a category id.
		receiver = new ChannelAccostReceiver();
		IntentFilter filter = new IntentFilter("com.lanlelio.sanfu.channel.pop.accost");
		filter.addAction("com.lanlelio.sanfu.accost.topic");
		// The helper must exist before initCacheData reads from it. It is closed again in
		// onDestroyView.
		heplerChannel = new DBHeplerChannel(getActivity());
	
		getActivity().registerReceiver(receiver, filter);
	
		// Views are bound before the cached list is drawn, and the server list then replaces it;
		// if the request fails, the cached categories stay on screen.
		initView(getView());
		initCacheData();
		getTypeData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saving on each stop keeps the cache matched to the last list received, so the next start
		// can draw tabs before the network answers.
		heplerChannel.insertChannelTable("cache_channel_accost", userChannelList);//缓存分类信息
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onStop runs before onDestroyView in the lifecycle, so the cache write has finished
		// before the helper is closed.
		heplerChannel.close();
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/***
	 * 初始化控件.
	 * 
	 * @param view
	 *            传入的本类页面View
	 */
	private void initView(View view) {
		// mView is the anchor that onClick passes to PopupChannel when the more button opens the
		// channel popup.
		mView = (View) view.findViewById(R.id.accost_layout);

		mScrollView = (ColumnHorizontalScrollView) view
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view
				.findViewById(R.id.mRadioGroup_content);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);

		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		
		suspensionImage = (ImageView) view.findViewById(R.id.suspension_img);
		suspensionImage.setOnClickListener(this);
		
		shade_right_more = (ImageView) view.findViewById(R.id.shade_right_more);
		shade_right_more.setOnClickListener(this);
	}

	/**
	 * 初始化存储的分类项
	 */
	private void initCacheData() {

		// The cached rows replace the field, and setChangelView draws them straight away.
		userChannelList = heplerChannel.queryChannelTable("cache_channel_accost");//获取缓存数据库数据
		
		setChangelView();

	}

	private PopupChannel popupChannel = null;

	/** 获取所有栏目*/
	private void getTypeData() {
		
		showLoadingDialog();
		// An unparsable body or a non-zero status shows a toast, hides the loading dialog and
		// leaves the cached tabs as they are; a good body replaces the list and rebuilds the strip
		// and pages.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getMatchTypeList","0"), new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				Log.d(TAG, "getTypeData -->>"+t);
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
					dismissLoadingDiglog();
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						userChannelList = JsonUtils.getBigType(t);
						if(userChannelList.isEmpty() || userChannelList == null){
							dismissLoadingDiglog();
						}
						// The rebuild also runs for an empty list, which clears both the strip and
						// the pager.
						setChangelView();
					} else {
						ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
						dismissLoadingDiglog();
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, ""+strMsg);
				// The server-failure toast shows only when this connectivity check returns true;
				// the loading dialog is hidden either way.
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}
				dismissLoadingDiglog();
			}
		});
	}

	/***
	 * 当栏目项发生变化时候调用.
	 */
	private void setChangelView() {
		// Tabs and pages are always rebuilt together, so tab i in the strip matches page i in the
		// pager.
		initTabColumn();
		initFragment();
	}

	/***
	 * 初始化Column栏目项.
	 */
	private void initTabColumn() {
		Log.e(TAG,"userChannelList -->>"+userChannelList.toString());
		// Old tabs are removed first, so calling this again does not append duplicates.
		mRadioGroup_content.removeAllViews();
		int count = userChannelList.size();
		mScrollView.setParam(getActivity(), mScreenWidth, mRadioGroup_content, rl_column);
		for (int i = 0; i < count; i++) {
			TextView columnTv = new TextView(getActivity());
			columnTv.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTv.setGravity(Gravity.CENTER);
			String text = userChannelList.get(i).getName();
			columnTv.setText(text);
			columnTv.setTextSize(12);
			columnTv.setTextColor(getResources().getColorStateList(
					R.color.top_category_scroll_text_color_day));
			Paint paint = columnTv.getPaint();
			paint.setTextSize(columnTv.getTextSize());
			// Each tab is sized to its own label: with the 12sp size set, measureText gives the
			// label width in pixels, and the cell and its underline are 15 px wider. For example,
			// a label of 60 px gets a 75 px cell, a 60 px text box centred in it and a 75 px wide,
			// 2 px high underline.
			mItemWidth = (int) paint.measureText(text);
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
					mItemWidth + 15,
					LinearLayout.LayoutParams.MATCH_PARENT);
			RelativeLayout.LayoutParams paramsText = new LayoutParams(mItemWidth,LayoutParams.WRAP_CONTENT);
			paramsText.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout layout = new RelativeLayout(getActivity());
			// The view id is the tab index; the click handler below matches tabs by identity, not
			// by this id.
			layout.setId(i);
			ImageView columnLineImg = new ImageView(getActivity());
			RelativeLayout.LayoutParams paramsImg = new LayoutParams(mItemWidth+15, LayoutParams.WRAP_CONTENT);
			paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsImg.height = 2;
			columnLineImg.setBackgroundResource(R.drawable.radio_buttong_img_bg);
			layout.addView(columnTv, paramsText);
			layout.addView(columnLineImg, paramsImg);


			// The tab at columnSelectIndex starts selected, so a rebuild highlights the last tab
			// that was chosen.
			if(columnSelectIndex == i){
				layout.setSelected(true);
				columnTv.setSelected(true);
				columnLineImg.setSelected(true);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A tap walks every tab, deselects all but the tapped one and moves the pager
					// to its index; when the page changes, onPageSelected calls selectTab, which
					// scrolls the strip.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else{
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
					
				}
			});
			mRadioGroup_content.addView(layout, i, paramsLayout);
		}
	}
	
	/***
	 * 选择的Column里面的Tab.
	 */
	private void selectTab(int tab_position) {
		// Stored so that initTabColumn selects this tab again after a rebuild.
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// x is the scroll offset that puts the tab's midpoint at the middle of the screen. For
			// example, a tab at left 900 px, 80 px wide, on a 1080 px screen gives 900 + 40 - 540
			// = 400; a negative x is clamped by the scroll view to its start.
			int x = l + width / 2 - mScreenWidth / 2;
			mScrollView.smoothScrollTo(x, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_position) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			// Each tab's selected state is reset, so the tab at tab_position ends up as the only
			// selected one.
			checkView.setSelected(ischeck);
		}
	}

	/***
	 * 初始化Fragment.
	 */
	private void initFragment() {
		fragments.clear();//清空
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			String typeName = userChannelList.get(i).getName();
			String typeId = userChannelList.get(i).getTypeId();
			data.putString("typeName", typeName);
			data.putString("typeId", typeId);
			// A big type comes without fdIsVideo; its page lists the big type's match types.
			if (userChannelList.get(i).getFdIsVideo() == null) {
				AccostFragmentTwo twoFragment = new AccostFragmentTwo();
				twoFragment.setArguments(data);
				fragments.add(twoFragment);
				continue;
			}
			// A category that has an fdIsVideo value gets this page type; both page types receive
			// typeName and typeId as arguments.
			AccostFragmentOne oneFragment = new AccostFragmentOne();
			oneFragment.setArguments(data);
			fragments.add(oneFragment);
		}

		// Each rebuild sets a new adapter on the child fragment manager, so the pages follow the
		// new list.
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(
				getChildFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		// setOnPageChangeListener replaces any earlier listener, so repeated rebuilds leave only
		// one listener.
		mViewPager.setOnPageChangeListener(pageListener);
	}

	/***
	 * ViewPager切换监听方法.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position); 
			// Swipes reach the strip through this call, which scrolls to the matching tab and
			// highlights it.
			selectTab(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shade_right_more://更多
			// A new popup is built on each tap and anchored on mView; the receiver dismisses it
			// after a channel is picked.
			popupChannel = new PopupChannel(getActivity(), mBaseActivity, mView, "0");
			popupChannel.initPopupChannel();
			popupChannel.showPopupChannel();
			break;
			
		case R.id.suspension_img:
			// Logged-out users are sent to the login screen; with an empty category list, the tap
			// does nothing.
			if (!mBaseActivity.isStateLogined()) {
				ToastUtils.showToast(getActivity(), getString(R.string.toast_please_login));
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else if (!userChannelList.isEmpty()) {
				// The button stays disabled until the reply or failure of checkIsWantKey enables
				// it again, which blocks repeated requests.
				suspensionImage.setEnabled(false); // 防止连续点
				int position = mViewPager.getCurrentItem();
				// The current pager page picks the category, which relies on the list and the
				// pages sharing indexes.
				String fdMatchTypeId = userChannelList.get(position).getTypeId();
				checkIsWantKey(fdMatchTypeId);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 
	 * 验证是否需要密钥.
	 *
	 * @param fdMatchTypeId
	 */
	private void checkIsWantKey(final String fdMatchTypeId) {
		// Sends the category id and user id. An fdIsCode of 0 publishes directly, 1 opens the key
		// dialog, and any other value only enables the button again.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("hasMatchTypeCode",fdMatchTypeId,mBaseActivity.getUserId_2()), new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
					suspensionImage.setEnabled(true);
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						int code = JsonUtils.getIntField(t, "fdIsCode");
						if (code == 0) {//不需要密钥,跳转到发布页
							// JumpToPublish reads this flag; false sends the user to the publish
							// screen.
							isNeedCode = false;
							JumpToPublish();
						} else if (code == 1) {//需要密钥
							// true makes the later jump, after a key is accepted, open the match
							// detail screen instead.
							isNeedCode = true;
							String title = getResources().getString(R.string.dialog_accost_title) + JsonUtils.getStringField(t, "fdMatchTypeName");
							String keyWay = JsonUtils.getStringField(t, "msg");
							// A fresh dialog is shown first, and showKeyDialog then fills it in
							// input mode, with success off and key entry on.
							keyDialog = new AccostKeyDialog(getActivity());
							keyDialog.show();
							showKeyDialog(title, keyWay, false, true, fdMatchTypeId);
						}
					} else {
						ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
					}
					suspensionImage.setEnabled(true);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, ""+strMsg);
				suspensionImage.setEnabled(true);
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	
	/**
	 * 
	 * 显示密钥输入窗口.
	 * @param Titlestr
	 * @param msgStr
	 * @param isSuccess
	 * @param isWriteKey
	 * @param fdMatchTypeId
	 */
	private void showKeyDialog(String Titlestr, String msgStr, boolean isSuccess, final boolean isWriteKey, final String fdMatchTypeId) {
		// The dialog has two modes. With isSuccess, a single confirm closes it and jumps on.
		// Otherwise an OK and close pair is wired, where OK either submits the typed key
		// (isWriteKey) or just closes a message.
		keyDialog.changeSetLayout(Titlestr, msgStr, isSuccess, isWriteKey);
		if (isSuccess) {
			keyDialog.setSureDialogCallBack(new AccostKeyDialog.AccostKeySureDialogCallBack() {
				@Override
				public void onSure() {
					keyDialog.dismiss();
					JumpToPublish();
				}
			});
		} else{
			keyDialog.setDialogCallBack(new AccostKeyDialog.AccostKeyDialogCallBack() {
				@Override
				public void onOk() {
					if (isWriteKey) {
						String keys = keyDialog.getEditText();
						// Empty input shows a toast and keeps the dialog open; any other input
						// goes to the server for checking.
						if (keys.equals("")) {
							ToastUtils.showToast(getActivity(), "请输入秘钥");
						} else {
							verificationCode(fdMatchTypeId, keys);
						}
					} else {
						keyDialog.dismiss();
					}
				}
				@Override
				public void onClose() {
					keyDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 
	 * 验证密钥.
	 *
	 * @param code
	 */
	private void verificationCode(String fdMatchTypeId, final String code) {
		// The result reuses the open dialog. Status 0 switches it to success mode, and any other
		// status switches it to message mode with the failure title, where OK only closes it; a
		// network failure leaves the dialog unchanged.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("verificationMatchTypeCode",fdMatchTypeId,mBaseActivity.getUserId_2(),code), new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						String title = getResources().getString(R.string.dialog_accost_title) + JsonUtils.getStringField(t, "fdMatchTypeName");
						String keyWay = JsonUtils.getStringField(t, "msg");
						showKeyDialog(title, keyWay, true, false, fdMatchTypeId);
					} else {
						String title = getResources().getString(R.string.dialog_accost_verification_fail);
						String keyWay = JsonUtils.getStringField(t, "msg");
						showKeyDialog(title, keyWay, false, false, fdMatchTypeId);
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, ""+strMsg);
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	
	/**
	 * 
	 * 跳转至发布页（需要密钥时跳转至比赛详情页）.
	 *
	 */
	private void JumpToPublish() {
		Intent intent;
		// isNeedCode holds the result of the last key check: categories behind a key go to the
		// match detail screen after verification, and the others go straight to the publish
		// screen.
		if (isNeedCode) {
			intent = new Intent(getActivity(), MatchCompeteDetailActivity.class);
		} else {
			intent = new Intent(getActivity(), PublishTopicActivity.class);
		}
		int position = mViewPager.getCurrentItem();
		// The id, name and fdIsVideo of the current page's category go along as extras.
		intent.putExtra("id", userChannelList.get(position).getTypeId());
		intent.putExtra("name", userChannelList.get(position).getName());
		intent.putExtra("isVideo", userChannelList.get(position).getFdIsVideo());
		startActivity(intent);
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void jumpChannel(String fdId) {
		// Linear search by type id. The first match moves both the pager and the strip, and an
		// unknown id changes nothing.
		for (int i = 0; i < userChannelList.size(); i++) {
			String id = userChannelList.get(i).getTypeId();
			if (id.equals(fdId)) {
				mViewPager.setCurrentItem(i);
				selectTab(i);
				break;
			}
		}
	}
	
	class ChannelAccostReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The pop action also closes the channel popup. Both actions ignore a null or empty
			// id.
			if("com.lanlelio.sanfu.channel.pop.accost".equals(intent.getAction())){
				String fdId = intent.getStringExtra("fdId");
				if (fdId != null && !fdId.equals("")) {
					jumpChannel(fdId);
					popupChannel.dismissPopupChannel();//关闭
				}
			}
			if("com.lanlelio.sanfu.accost.topic".equals(intent.getAction())){
				String fdId = intent.getStringExtra("typeId");
				if (fdId != null && !fdId.equals("")) {
					jumpChannel(fdId);
				}
				
			}
		}
	}

	

}
