/*
 * Shows one match screen. The match type id and name come from the starting Intent. The default
 * match types for that id are fetched, a content fragment is embedded for the first type, and a
 * rotating ad banner is loaded for it. Ad images download in parallel into a TreeMap and reach the
 * pager through mShowAdPagerHandler, with the isAdImagesFinishDown flag gating auto scroll in
 * onPause and onResume. Phase and series buttons call the fragment's switchShow, reading its
 * static current phase and series fields, and the static mMatchType holds the selected type for
 * other classes to read.
 */
package com.lanlelio.sanfu.activity.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.adapter.match.MatchTypeListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.base.BaseAdPagerChangeListener;
import com.lanlelio.sanfu.bean.AdBean;
import com.lanlelio.sanfu.bean.MatchTypeBean;
import com.lanlelio.sanfu.fragment.match.MatchSingleContentFragment;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.DialogUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.StickyLayout;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;
import com.lanlelio.sanfu.widget.autoviewpager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示某个具体的比赛，包括复赛决赛等
 */
public class MatchSingleActivity extends BaseActivity implements
		View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	public static final String TAG = "MatchSingleActivity";

	/** 轮播广告view */
	AutoScrollViewPager mAutoViewPager;
	LinearLayout mLayoutPagerIndicator;
	ProgressBar mViewPagerProgressBar;

	/**
	 * Ad entries from the latest getAdv response; index i is both the page position passed to
	 * mAdItemClickHandler and the download tagged i + 1. Stays null until the first successful
	 * response.
	 */
	private ArrayList<AdBean> adUrls;
	/**
	 * Bitmaps in ad order once every download has reported; a failed download leaves a null entry
	 * in its slot. Recycled and cleared at the start of each initAdBitmaps call.
	 */
	private List<Bitmap> adBitmaps = new ArrayList<Bitmap>();

	/**
	 * Always empty; used as adapter and indicator data while images download, so the pager shows
	 * no pages instead of stale or recycled bitmaps.
	 */
	private List<Bitmap> emptyBitmapList = new ArrayList<Bitmap>();

	/**
	 * True only after mShowAdPagerHandler has installed the real adapter; onPause and onResume
	 * start or stop scrolling only then, and initAdBitmaps resets it before each reload.
	 */
	private boolean isAdImagesFinishDown = false;
	/**
	 * Receives the message from judgeShowViewPager once all downloads have reported, then binds
	 * adBitmaps to the pager and indicator and starts scrolling.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mShowAdPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isAdImagesFinishDown = true;
			mViewPagerProgressBar.setVisibility(View.GONE);
			mAutoViewPager.setAdapter(new ImagePagerAdapter(
					MatchSingleActivity.this, adBitmaps, mAdItemClickHandler)
					.setInfiniteLoop(true));
			mAutoViewPager
					.setOnPageChangeListener(new BaseAdPagerChangeListener(
							MatchSingleActivity.this, mLayoutPagerIndicator,
							adBitmaps));
			// Start auto scroll
			mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);
			mAutoViewPager.setInterval(5500);
			mAutoViewPager.setAutoScrollDurationFactor(1.5);
			mAutoViewPager.startAutoScroll();
			super.handleMessage(msg);
		}
	};
	/**
	 * msg.what carries the tapped page position, used directly as an index into adUrls; taps are
	 * ignored while adUrls is still null.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAdItemClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.what;
			if (adUrls != null) {
				AppUtils.intentToWebView(MatchSingleActivity.this, adUrls
						.get(position).getWebUrl());
			}
			super.handleMessage(msg);
		}
	};

	/** 比赛内容区域 */
	View mViewMatchContent;

	/** 广告view */
	View mViewAd;

	/** 复赛按钮 */
	Button mBtnRematch;

	/** 决赛按钮 */
	Button mBtnFinals;

	Button mBtnAllIndex;
	Button mBtnBoyIndex;
	Button mBtnGirlIndex;

	private TextView tv_title;
	private Button btncompetition;

	/**
	 * Header-collapsing container whose touch handling is arbitrated by giveUpTouchEvent.
	 */
	private StickyLayout mStickyLayout;
	// fragment
	MatchSingleContentFragment mFragmentMatchContent;

	/** 获取match_type列表 */
	private ArrayList<MatchTypeBean> mArrMatchTypes = new ArrayList<MatchTypeBean>();
	/** 记录当前选中的比赛类型位置 */
	private int mCurrentMatchTypeIndex = -1;
	/** 当前比赛类型 */
	public static MatchTypeBean mMatchType = null;

	/** stickLayout上拉滑动 */
	private int mFirstY;

	// 比赛ID Name
	private String matchTypeId = "";
	/**
	 * Shown as the title text; read from the Intent before initView runs so the title is not
	 * empty.
	 */
	private String matchName = "";

	/**
	 * Order matters: extras must be read before initView sets the title, and initMatchType needs
	 * matchTypeId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_match);
		// 获取前一个Activity传来的比赛ID和名称
		Intent intent = getIntent();
		// Either extra is null when the caller did not supply it; isEnrollRematch checks
		// matchTypeId for null and empty.
		matchTypeId = intent.getStringExtra("fdId");
		matchName = intent.getStringExtra("fdName");
		initView();
		// 初始化 默认的赛的类型
		initMatchType(matchTypeId);
		queryMatchQua();
	}

	@Override
	public void onPause() {
		// Stops scrolling only after the real ad adapter is in place.
		if (isAdImagesFinishDown) {
			mAutoViewPager.stopAutoScroll();
		}
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		// Resumes scrolling only once the ads have finished loading.
		if (isAdImagesFinishDown) {
			mAutoViewPager.startAutoScroll();
		}
		Log.d(TAG, "onResume");
		super.onResume();
	}

	/**
	 * 已登录且标记了hasQua时，获取并显示参赛资格提示
	 */
	private void queryMatchQua() {
		// Uses a per-user preference file. The hasQua flag is cleared as soon as the request is
		// sent, whatever its outcome, so the tip is requested at most once each time the flag is
		// set.
		if (isStateLogined()) {
			SharedPreferences matchQuaPre = getSharedPreferences(
					Constants.getMatchQuaPreferenceName(getUserId_2()), MODE_PRIVATE);
			boolean hasQua = matchQuaPre.getBoolean("hasQua", false);
			if (hasQua) {
				// 获取比赛的不参赛提示语句
				mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAppConfig",
						"ReNotSendPic"), new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// An unparsable response shows a connection-failure toast; a parsed
						// response with a nonzero status is ignored.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											MatchSingleActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							try {
								JSONObject json = new JSONObject(t);
								// 提示
								DialogUtils.showMatchQuaDialog(
										MatchSingleActivity.this,
										json.getString("value"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, "" + strMsg);
					}
				});
				// 取消
				SharedPreferences.Editor edit = matchQuaPre.edit();
				// commit writes synchronously, so the flag is already false before this method
				// returns.
				edit.putBoolean("hasQua", false);
				edit.commit();

			}
		}
	}

	/**
	 * Binds views, routes all button clicks to onClick, and sizes the ad area from the screen.
	 */
	private void initView() {

		mViewAd = findViewById(R.id.layout_Ad);

		mStickyLayout = (StickyLayout) findViewById(R.id.stickyLayout);
		mStickyLayout.setOnGiveUpTouchEventListener(this);

		mViewMatchContent = findViewById(R.id.sticky_content);

		mBtnRematch = (Button) findViewById(R.id.btn_Rematch);
		mBtnFinals = (Button) findViewById(R.id.btn_Finals);

		mBtnAllIndex = (Button) findViewById(R.id.btn_AllIndex);
		mBtnBoyIndex = (Button) findViewById(R.id.btn_BoyIndex);
		mBtnGirlIndex = (Button) findViewById(R.id.btn_GirlIndex);

		mBtnRematch.setOnClickListener(this);
		mBtnFinals.setOnClickListener(this);

		mBtnAllIndex.setOnClickListener(this);
		mBtnBoyIndex.setOnClickListener(this);
		mBtnGirlIndex.setOnClickListener(this);

		View view = findViewById(R.id.match_single_activity_title);

		view.setVisibility(View.VISIBLE);
		tv_title = (TextView) view.findViewById(R.id.title);
		// matchName may be null when the Intent lacked fdName.
		tv_title.setText(matchName);
		tv_title.setOnClickListener(this);

		btncompetition = (Button) view.findViewById(R.id.btn_titlebar_right);
		btncompetition.setText(R.string.app_match_want_competition);
		btncompetition.setOnClickListener(this);
		btncompetition.setVisibility(View.VISIBLE);

		ImageButton mImgBtnReturn = (ImageButton) findViewById(R.id.imgbtn_Return);
		mImgBtnReturn.setOnClickListener(this);

		/** 轮播广告 */
		int autoScrollViewPagerHeight = AppUtils
				.getAutoScrollViewPagerHeight(this);
		// 广告区域高度按屏幕计算
		mViewAd.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
		// The pager gets the same computed height as its container so the images fill the ad area.
		mAutoViewPager = ((AutoScrollViewPager) mViewAd
				.findViewById(R.id.autoviewpager_ad));
		mAutoViewPager.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
		mLayoutPagerIndicator = (LinearLayout) mViewAd
				.findViewById(R.id.layout_indicator);
		mViewPagerProgressBar = (ProgressBar) mViewAd
				.findViewById(R.id.progressBar);
	}

	/**
	 * 初始化 默认的赛的类型
	 */
	private void initMatchType(String matchTypeId) {
		// The loading dialog is dismissed in both callbacks.
		showLoadingDialog();
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getDefalutMatchType",
				matchTypeId), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils
							.showToast(
									MatchSingleActivity.this,
									getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasStatusAndIsZero(t)) {
					// 解析比赛类型
					mArrMatchTypes.clear();
					// Replaces any earlier list; the popup adapter shares this same list object.
					mArrMatchTypes.addAll(JsonUtils.getMatchType(t));
					if (!mArrMatchTypes.isEmpty()) {
						// Selecting index 0 is what later lets isEnrollRematch proceed; it stays
						// -1 if the list is empty or the request fails.
						mCurrentMatchTypeIndex = 0;
						mMatchType = mArrMatchTypes
								.get(mCurrentMatchTypeIndex);
						// 初始化复赛决赛
						initMatchContent(mArrMatchTypes.get(0));
						// 初始化轮播广告
						initAdBitmaps(mMatchType.getId());
					}
				} else {
					// With a nonzero status the server message is toasted and no content fragment
					// is created.
					ToastUtils.showToast(MatchSingleActivity.this,
							JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// 数据出错 初始化为空
				MatchTypeBean matchBean = new MatchTypeBean();
				// On network failure the fragment is still created, with an empty bean, so the
				// content area exists; ads are not loaded in this path.
				initMatchContent(matchBean);
				if (AppUtils.isConnectedIfNotToToast(MatchSingleActivity.this)) {
					ToastUtils
							.showToast(
									MatchSingleActivity.this,
									getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * 初始化 赛(复赛或决赛)
	 * 
	 * @param bean
	 */
	private void initMatchContent(MatchTypeBean bean) {
		// Creates and adds the fragment once; later calls do nothing, and type changes go through
		// showMatchType instead.
		if (mFragmentMatchContent == null) {
			mFragmentMatchContent = new MatchSingleContentFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("matchType", bean);
			mFragmentMatchContent.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_MatchContent, mFragmentMatchContent, "Content")
					.commit();
		}
	}

	/**
	 * 初始化 显示广告
	 * 
	 * @param matchType
	 */

	private void initAdBitmaps(String matchType) {

		// The flag is reset and the placeholder adapter installed before the old bitmaps are
		// recycled, so neither the pager nor onPause/onResume works with bitmaps that are being
		// recycled.
		isAdImagesFinishDown = false;
		mViewPagerProgressBar.setVisibility(View.VISIBLE);
		// Init ad ViewPage
		mAutoViewPager.setAdapter(new ImagePagerAdapter(
				MatchSingleActivity.this, emptyBitmapList, mAdItemClickHandler)
				.setInfiniteLoop(true));
		// 设置Indicator layout
		mAutoViewPager
				.setOnPageChangeListener(new BaseAdPagerChangeListener(
						MatchSingleActivity.this, mLayoutPagerIndicator,
						emptyBitmapList));
		// Recycles every non-null bitmap from the previous load; null slots come from failed
		// downloads.
		if (adBitmaps != null) {
			for (Bitmap b : adBitmaps) {
				if (b != null) {
					b.recycle();
				}
			}
		}
		adBitmaps.clear();
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAdv", "G", matchType),
				new AjaxCallBack<String>() {
					// Keyed by download tag, so the values come out in ad order whatever order the
					// downloads finish in; for example, with 3 ads finishing as tags 2, 3, 1, the
					// map reaches size 3 on the last one and yields bitmaps for tags 1, 2, 3.
					TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>();

					@Override
					public void onSuccess(String t) {
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											MatchSingleActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else {
							// Replaces adUrls even if an earlier set of downloads is still
							// running.
							adUrls = JsonUtils.getAdImgUrlFromJson(t);
							// 初始化bitmap
							final int adImgSize = adUrls.size();
							// One download per ad entry; with zero entries none starts and the
							// pager handler is not sent.
							for (int i = 0; i < adUrls.size(); i++) {
								// The tag is i + 1, so tags run 1..n and keep the TreeMap order
								// aligned with adUrls.
								new AjaxRequestImage().ajaxRequestImage(
										MatchSingleActivity.this,
										i + 1,
										"http://img.adserver.example/"
												+ adUrls.get(i).getAdUrl(),
										mBaseFinalBitmap,
										new AjaxRequestImage.AjaxImageCallBack() {

											@Override
											public void onSuccess(
													Bitmap response, Object tag) {
												Log.d(TAG, "onSuccess:"
														+ (Integer) tag);
												map.put((Integer) tag, response);
												judgeShowViewPager();
											}

											@Override
											public void onFail(Object tag) {
												Log.d(TAG, "onFail:"
														+ (Integer) tag);
												// A failed download still adds its tag, with a null
												// bitmap, so the completion count can still reach
												// adImgSize.
												map.put((Integer) tag, null);
												judgeShowViewPager();
											}

											public void judgeShowViewPager() {
												// Fires once, when the last of adImgSize downloads
												// reports, success or failure.
												if (map.size() == adImgSize) {
													adBitmaps.addAll(map
															.values());
													mShowAdPagerHandler
															.sendEmptyMessage(0);
												}
											}
										});
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed ad list request is only logged; the placeholder pager and
						// progress bar stay as set above.
						Log.d(TAG, strMsg + "");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Phase buttons restyle themselves and pass the fragment a phase plus a series; series
		// tabs keep the fragment's current phase and pass a new series.
		switch (v.getId()) {
		//参赛按钮
		case R.id.btn_titlebar_right:
			//判断是否登录
			if (!isStateLogined()) {
				// 跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				// Sends the user to log in and stops here; the enrollment check is not resumed
				// afterwards.
				startActivity(intent);
				return;
			}else{//已经登陆
				
				//查询是否已报名复赛
				isEnrollRematch();
			}
			// isEnrollRematch checks login again before querying.
			break;
		case R.id.btn_Rematch:
			// Rematch shows the join button and Finals hides it, so joining is only offered in the
			// rematch phase.
			btncompetition.setVisibility(View.VISIBLE);
			mBtnRematch.setBackgroundColor(getResources().getColor(
					R.color.app_backgound_style_black));
			mBtnRematch.setTextColor(getResources().getColor(
					R.color.app_color_style_red));
			mBtnFinals.setBackgroundColor(getResources().getColor(
					R.color.app_backgound_reply_item));
			mBtnFinals.setTextColor(getResources().getColor(android.R.color.white));
			
			// Keeps the fragment's series only if it is already in rematch; otherwise resets to
			// all. For example, phase final with series girl sends all and highlights All, while
			// phase rematch with series boy sends boy and leaves the tabs as they are.
			String mCurrentSeriesTypeSingle1 = "all";
			if ("rematch"
					.equals(MatchSingleContentFragment.mCurrentMatchPhasesTypeSingle)) {
				mCurrentSeriesTypeSingle1 = MatchSingleContentFragment.mCurrentSeriesTypeSingle;
			}
			if (mCurrentSeriesTypeSingle1
					.equals("all")) {
				mBtnAllIndex
						.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
				mBtnBoyIndex.setBackgroundResource(0);
				mBtnGirlIndex.setBackgroundResource(0);
			}
			// Without the fragment, for example before the types have loaded, only the button
			// styles change.
			if (mFragmentMatchContent != null)
				mFragmentMatchContent.switchShow(false,
					"rematch",
					mCurrentSeriesTypeSingle1, false, false);
			break;
		case R.id.btn_Finals:
			btncompetition.setVisibility(View.GONE);
			mBtnRematch.setBackgroundColor(getResources().getColor(
					R.color.app_backgound_reply_item));
			mBtnRematch.setTextColor(getResources().getColor(android.R.color.white));
			mBtnFinals.setBackgroundColor(getResources().getColor(
					R.color.app_backgound_style_black));
			mBtnFinals.setTextColor(getResources().getColor(
					R.color.app_color_style_red));
			
			// Same rule as the rematch case, checked against the final phase.
			String mCurrentSeriesTypeSingle2 = "all";
			if ("final"
					.equals(MatchSingleContentFragment.mCurrentMatchPhasesTypeSingle)) {
				mCurrentSeriesTypeSingle2 = MatchSingleContentFragment.mCurrentSeriesTypeSingle;
			}
			if (mCurrentSeriesTypeSingle2
					.equals("all")) {
				mBtnAllIndex
						.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
				mBtnBoyIndex.setBackgroundResource(0);
				mBtnGirlIndex.setBackgroundResource(0);
			}
			if (mFragmentMatchContent != null)
				mFragmentMatchContent.switchShow(false,
					"final",
					mCurrentSeriesTypeSingle2, false, false);
			break;

		case R.id.btn_AllIndex:
			// The selected series tab gets the highlight shape and the others have their
			// background cleared with resource 0.
			mBtnAllIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
			mBtnBoyIndex.setBackgroundResource(0);
			mBtnGirlIndex.setBackgroundResource(0);
			if (mFragmentMatchContent != null)
				mFragmentMatchContent.switchShow(false,
					MatchSingleContentFragment.mCurrentMatchPhasesTypeSingle,
					"all", false, false);
			break;
		case R.id.btn_BoyIndex:
			mBtnAllIndex.setBackgroundResource(0);
			mBtnBoyIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
			mBtnGirlIndex.setBackgroundResource(0);
			if (mFragmentMatchContent != null)
				mFragmentMatchContent.switchShow(false,
					MatchSingleContentFragment.mCurrentMatchPhasesTypeSingle,
					"boy", false, false);
			break;
		case R.id.btn_GirlIndex:
			mBtnAllIndex.setBackgroundResource(0);
			mBtnBoyIndex.setBackgroundResource(0);
			mBtnGirlIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
			if (mFragmentMatchContent != null)
				mFragmentMatchContent.switchShow(false,
					MatchSingleContentFragment.mCurrentMatchPhasesTypeSingle,
					"girl", false, false);
			break;
		case R.id.imgbtn_Return:
			// Closes this screen and returns to the previous one.
			finish();
			break;
		}
	}

	/**
	 * 判断StickyLayout是否划到尽头
	 * 
	 * @return true stickyLayout划到尽头
	 */
	private boolean isStickLayoutOpened() {
		// Delegates to StickyLayout's own header state.
		return mStickyLayout.isHeaderOpened();
	}

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		// Records Y on ACTION_DOWN. On ACTION_MOVE it returns true only when the list's first
		// visible item is at or above 0 and either the finger moves down with the header closed or
		// moves up with the header open. For example, down at 300 and move to 350 counts as
		// downward; an equal Y counts as upward.
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() > mFirstY) {
				// 下拉放弃拦截
				if (mFragmentMatchContent != null && mFragmentMatchContent.getFirstVisibleItem() <= 0 && !isStickLayoutOpened()) {
					result = true;
				}
			} else {
				// 上滑放弃拦截
				if (mFragmentMatchContent != null && mFragmentMatchContent.getFirstVisibleItem() <= 0 && isStickLayoutOpened()) {
					result = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return result;
	}

	/**
	 * 查询是否已报名复赛，并据此进入参赛详情或显示提示
	 */
	private void isEnrollRematch() {
		// Requires login, a selected type index (set only after types load) and a non-empty
		// matchTypeId, then posts the current type id with the user id.
		if (!isStateLogined()) {
			// 跳转到登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else if (mCurrentMatchTypeIndex >= 0 && matchTypeId != null && !matchTypeId.equals("")) {
			// Refreshes the static mMatchType from the current index before building the request
			// and the Intent extras.
			mMatchType = mArrMatchTypes.get(mCurrentMatchTypeIndex);

			mBaseFinalHttp.post(UrlUtils.buildPostUrl("hasEnrollRematch",
					mMatchType.getId(), getUserId_2()),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {

							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils
										.showToast(
												MatchSingleActivity.this,
												getString(R.string.toast_services_connect_fail));
							} else {

								// Both values are read on every response but only used when the
								// status is 0.
								String fdRematchId = JsonUtils.getRematchId(t);
								String fdIsVideo = JsonUtils.getStringField(t,
										"fdIsVideo");

								// Status 0 opens the entry form with the rematch id and video
								// flag. Any other status shows the server's message in the same
								// dialog.
								if (JsonUtils.hasStatusAndIsWhichNum(t, 0)) {// 状态0：进入参赛详情
									Intent intent = new Intent(
											MatchSingleActivity.this,
											CompetitionActivity.class);
									intent.putExtra("fdMatchTypeId",
											mMatchType.getId());
									intent.putExtra("fdMatchTypeName",
											mMatchType.getName());
									intent.putExtra("fdRematchId", fdRematchId);
									intent.putExtra("fdIsVideo", fdIsVideo);

									startActivity(intent);
								} else if (JsonUtils.hasStatusAndIsWhichNum(t, 1)) {
									DialogUtils
											.showMatchQuaDialog(
													MatchSingleActivity.this,
													JsonUtils.getMsg(t));
								} else {
									DialogUtils.showMatchQuaDialog(
											MatchSingleActivity.this,
											JsonUtils.getMsg(t));
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.d(TAG, strMsg + "");
							// The get-fail toast appears only when isConnectedIfNotToToast returns
							// true.
							if (AppUtils
									.isConnectedIfNotToToast(MatchSingleActivity.this)) {
								ToastUtils
										.showToast(
												MatchSingleActivity.this,
												getString(R.string.toast_get_fail));
							}
						}
					});
		} else {
			// Shown when no match type was loaded or the Intent carried no usable id.
			ToastUtils.showToast(this, "没有参赛频道，不能参赛");
		}
	}

	/**
	 * Lazily built match type picker; the adapter holds the selection highlight.
	 */
	private MatchTypeListAdapter mPopupListAdapter;
	private PopupWindow mPopupMatchType;
	private ListView mPopupTypeList;

	/**
	 * Builds the picker view, list and popup only on the first call; the adapter receives the
	 * selected index as it was at that time.
	 */
	private void showPopupMatchType() {
		if (mPopupMatchType == null) {
			View view = getLayoutInflater().inflate(R.layout.popup_match_type,
					null);
			mPopupTypeList = (ListView) view.findViewById(R.id.popup_List);
			view.findViewById(R.id.text_Exit).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissPopupMatchType();
						}
					});
			// Shares mArrMatchTypes, so the list reflects the current contents of that list.
			mPopupListAdapter = new MatchTypeListAdapter(this, mArrMatchTypes,
					mCurrentMatchTypeIndex);
			mPopupTypeList.setAdapter(mPopupListAdapter);
			mPopupTypeList.setOnItemClickListener(new MatchTypeListItemClick());
			mPopupMatchType = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			mPopupMatchType.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
			mPopupMatchType.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			mPopupMatchType.setBackgroundDrawable(new BitmapDrawable());

		}
	}

	/**
	 * Tapping the selected type only closes the picker. A new type updates the index, the static
	 * mMatchType and the list highlight, resets the phase buttons to rematch and the series to
	 * All, tells the fragment, and reloads the ads for that type.
	 */
	class MatchTypeListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCurrentMatchTypeIndex == position) {
				// 点击当前选择项退出
				dismissPopupMatchType();
			} else {
				// 改变选择
				mCurrentMatchTypeIndex = position;
				mMatchType = mArrMatchTypes.get(mCurrentMatchTypeIndex);
				mPopupListAdapter.resetCurrentTypeIndexAndUpdateUi(position);
				// 退出
				dismissPopupMatchType();
				// 通知MatchSingleContentFragment显示新的Match Type
				if (mFragmentMatchContent != null) {
					mFragmentMatchContent.showMatchType(mMatchType);
					mBtnRematch.setBackgroundColor(getResources().getColor(
							R.color.app_backgound_style_black));
					mBtnRematch.setTextColor(getResources().getColor(
							R.color.app_color_style_red));
					mBtnFinals.setBackgroundColor(getResources().getColor(
							R.color.app_backgound_reply_item));
					mBtnFinals.setTextColor(getResources()
							.getColor(android.R.color.white));
					mBtnAllIndex
							.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
					mBtnBoyIndex.setBackgroundResource(0);
					mBtnGirlIndex.setBackgroundResource(0);
				}
				// Ads reload for the new type even when no fragment exists.
				initAdBitmaps(mMatchType.getId());
			}

		}
	}

	/**
	 * Safe to call before the picker has ever been built.
	 */
	private void dismissPopupMatchType() {
		if (mPopupMatchType != null) {
			mPopupMatchType.dismiss();
		}
	}

	/**
	 * Lazily creates a non-focusable, full-width message popup and sets its text on every call.
	 */
	private void showPopupMatchTypeMsg(String msg) {
		if (mPopupMatchMsg == null) {
			View view = View.inflate(this, R.layout.popup_match_type_name, null);
			mPopupTextMatchMsg = (TextView) view.findViewById(R.id.popup_text);
			mPopupMatchMsg = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, false);
		}
		mPopupMatchMsg.isShowing();
		mPopupTextMatchMsg.setText(msg);
	}

	private void dismissPopupMatchTypeMsg() {
		if (mPopupMatchMsg != null) {
			mPopupMatchMsg.dismiss();
		}
	}

	private TextView mPopupTextMatchMsg;
	private PopupWindow mPopupMatchMsg;
	@SuppressLint("HandlerLeak")
	private Handler mHideMsgPopupHandler = new Handler();
	private Runnable runHideMatchMsgPop = new Runnable() {
		public void run() {
		}
	};

}
