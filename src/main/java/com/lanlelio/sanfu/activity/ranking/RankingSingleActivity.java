/*
 * Shows a single-match ranking screen with an auto-scrolling ad banner in a collapsible sticky
 * header and two ranking fragments, top ten and top thirty, switched by tabs. Ads are fetched from
 * the server and, when the list is non-empty, cached in the cache_ranking_ad table. On a failed
 * request without connectivity they are read back from that table. Each ad image is then
 * downloaded, and the banner is built once every download has reported success or failure.
 * changeFragment keeps added fragments in mMapFragments and hides or shows them. giveUpTouchEvent
 * reads the current fragment's first visible item to decide how StickyLayout treats drags.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.base.BaseAdPagerChangeListener;
import com.lanlelio.sanfu.bean.AdBean;
import com.lanlelio.sanfu.db.CacheRankingDataBase;
import com.lanlelio.sanfu.fragment.ranking.RankingTopTenFragment;
import com.lanlelio.sanfu.fragment.ranking.RankingTopThirthFragment;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.StickyLayout;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;
import com.lanlelio.sanfu.widget.autoviewpager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
* @ClassName: RankingSingleActivity 
* @Description: 单人排行
*
 */
public class RankingSingleActivity extends BaseActivity implements
		View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {

	private static final String TAG = "RankingSingleActivity";

	private TextView mTitle;
	private LinearLayout layout_ten, layout_thirty;
	RankingTopTenFragment topTenFragment;
	RankingTopThirthFragment topThirthFragment;
	FragmentManager fragManager;
	
	AutoScrollViewPager mAutoViewPager;
	LinearLayout mLayoutPagerIndicator;
	StickyLayout mStickyLayout;

	ProgressBar mViewPagerProgressBar;
	View mViewAd;

	private String matchTypeId;
	private String matchName;

	private static final String TAG_FRAGMENT_TOP_10 = "topTenFragment";
	private static final String TAG_FRAGMENT_TOP_30 = "topThirthFragment";

	/**
	 * Tag of the shown fragment; giveUpTouchEvent uses it to find that fragment in mMapFragments.
	 */
	private String mCurrentFragmentTag = TAG_FRAGMENT_TOP_10;

	/**
	 * Holds only fragments already added by changeFragment; all of them are hidden before each
	 * switch.
	 */
	private Map<String, Fragment> mMapFragments = new HashMap<String, Fragment>();
	
	//广告
	List<Bitmap> adBitmaps = new ArrayList<Bitmap>();
	/**
	 * Ad entries in display order: entry i is downloaded with tag i+1 and its index comes back in
	 * click messages.
	 */
	private ArrayList<AdBean> adUrls = new ArrayList<AdBean>();

	/**
	 * Set once the banner adapter exists; onPause and onResume check it so auto scroll is not
	 * toggled before the pager is set up.
	 */
	private boolean isAdImagesFinishDown = false;

	@SuppressLint("HandlerLeak")
	private Handler mShowAdPagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Reached via sendEmptyMessage from the download callbacks, so the pager is built in
			// this handler's handleMessage.
			isAdImagesFinishDown = true;
			mViewPagerProgressBar.setVisibility(View.GONE); // 让ProgressBar隐藏
			/* 准备 */
			mAutoViewPager.setAdapter(new ImagePagerAdapter(
					RankingSingleActivity.this, adBitmaps, mAdItemClickHandler)
					.setInfiniteLoop(true));

			mAutoViewPager
					.setOnPageChangeListener(new BaseAdPagerChangeListener(
							RankingSingleActivity.this, mLayoutPagerIndicator,adBitmaps));
			// 设置默认的Item
			mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);
			// 自动滚动设置
			mAutoViewPager.setInterval(5500);
			mAutoViewPager.setAutoScrollDurationFactor(1.5);

			mAutoViewPager.startAutoScroll();
			super.handleMessage(msg);
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mAdItemClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the clicked page's index into adUrls.
			int position = msg.what;
			if (adUrls != null)
				AppUtils.intentToWebView(RankingSingleActivity.this, adUrls.get(position)
						.getWebUrl());
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_single);

		Intent intent = getIntent();
		matchTypeId = intent.getStringExtra("fdId");
		matchName = intent.getStringExtra("fdName");

		initView();
		// initView must run first because inData's changeFragment uses fragManager and the ad
		// callbacks use the pager views.
		inData();
		initAdBitmaps();
	}
	
	@Override
	protected void onPause() {
		if (isAdImagesFinishDown)
			mAutoViewPager.stopAutoScroll();
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (isAdImagesFinishDown)
			mAutoViewPager.startAutoScroll();
		super.onResume();
	}
	private void initView() {
		int autoScrollViewPagerHeight = AppUtils
				.getAutoScrollViewPagerHeight(this);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(matchName);
		ImageButton imgbtn_Return = (ImageButton) findViewById(R.id.imgbtn_Return);
		imgbtn_Return.setOnClickListener(this);

		fragManager = getSupportFragmentManager();

		layout_ten = (LinearLayout) findViewById(R.id.ranking_topten_click_layout);
		layout_thirty = (LinearLayout) findViewById(R.id.ranking_topthirth_click_layout);
		
		mViewAd = (View) findViewById(R.id.fragment_ranking_layout_Ad);
		// The ad container and the pager get the same computed height.
		mViewAd.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, autoScrollViewPagerHeight));
		mAutoViewPager = (AutoScrollViewPager) findViewById(R.id.autoviewpager_ad);
		mAutoViewPager.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, autoScrollViewPagerHeight));
		//自动点的指示
		mLayoutPagerIndicator = (LinearLayout) findViewById(R.id.layout_indicator);

		mViewPagerProgressBar = (ProgressBar) mViewAd
				.findViewById(R.id.progressBar);
		mStickyLayout = (StickyLayout) findViewById(R.id.stickyLayout);

		
		mStickyLayout.setOnGiveUpTouchEventListener(this);
		layout_ten.setOnClickListener(this);
		layout_thirty.setOnClickListener(this);
	}

	public void inData() {
		if (topTenFragment == null) {
			topTenFragment = new RankingTopTenFragment();
			Bundle data = new Bundle();
			data.putString("fdMatchTypeId", matchTypeId);
			// The top-ten fragment gets isRemen false; the top-thirty fragment is given no such
			// flag.
			data.putBoolean("isRemen", false);
			topTenFragment.setArguments(data);
		}

		changeFragment(topTenFragment, TAG_FRAGMENT_TOP_10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ranking_topten_click_layout:
			// The selected tab gets ranked_background and the other ranking_background.
			layout_ten.setBackgroundResource(R.drawable.ranked_background);
			layout_thirty.setBackgroundResource(R.drawable.ranking_background);
			changeFragment(topTenFragment, TAG_FRAGMENT_TOP_10);
			break;

		case R.id.ranking_topthirth_click_layout:
			layout_ten.setBackgroundResource(R.drawable.ranking_background);
			layout_thirty.setBackgroundResource(R.drawable.ranked_background);
			// The top-thirty fragment is created on its first tap and reused after that.
			if (topThirthFragment == null) {
				topThirthFragment = new RankingTopThirthFragment();
				Bundle data = new Bundle();
				data.putString("fdMatchTypeId", matchTypeId);
				topThirthFragment.setArguments(data);
			}
			changeFragment(topThirthFragment, TAG_FRAGMENT_TOP_30);
			break;

		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}
	private void initAdBitmaps(){
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAdv","C"), new AjaxCallBack<String>(){
			// Keyed by the 1-based download tag, so values() returns bitmaps in ad order whichever
			// download finishes first; failures store null so they still count toward completion.
			TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>(); 
			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) { //链接服务器失败
					ToastUtils.showToast(RankingSingleActivity.this,getString(R.string.toast_services_connect_fail));
				} else {
					adUrls = JsonUtils.getAdImgUrlFromJson(t);
					//广告缓存
					int adImgSize = adUrls.size();
					// Only a non-empty ad list replaces the cache, so an empty response leaves
					// earlier cached ads in place.
					if(adImgSize>0){
						CacheRankingDataBase dbHelper = new CacheRankingDataBase(RankingSingleActivity.this);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						Cursor cursor = db.query("cache_ranking_ad", null,null,null, null, null, null);
						cursor.close();
						String sql = "DELETE FROM cache_ranking_ad";
						db.execSQL(sql);
						
						// The inserts run in one transaction, committed by endTransaction because
						// setTransactionSuccessful was called first.
						db.beginTransaction();
						for (AdBean bean : adUrls) {
							ContentValues values = new ContentValues();
							values.put("adUrl", bean.getAdUrl());
							values.put("webUrl", bean.getWebUrl());
							db.insert("cache_ranking_ad", null, values);
						}
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
					}
					downloadImg(adUrls.size());
				}
				
			}

			

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d("RankingSingleActivity", strMsg + "");
				// Cached ads are used only when isConnectedIfNotToToast returns false.
				if(!AppUtils.isConnectedIfNotToToast(RankingSingleActivity.this)){
					
					//从数据库中读取广告数据
					CacheRankingDataBase dbHelper = new CacheRankingDataBase(RankingSingleActivity.this);
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					// Ordering by _id returns the rows in the order they were inserted, which was
					// the server's ad order.
					Cursor cursor = db.query("cache_ranking_ad", null,null,null, null, null, "_id asc");
					for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
						AdBean bean = new AdBean();
						bean.setAdUrl(cursor.getString(cursor
									.getColumnIndex("adUrl")));
						bean.setWebUrl(cursor.getString(cursor
									.getColumnIndex("webUrl")));
						adUrls.add(bean);
					}
					cursor.close();
					db.close();
					downloadImg(adUrls.size());
				}
			}
			// adImgSize is the number of callbacks to wait for; with 3 ads the banner is built
			// when the third callback lands, whatever its tag.
			private void downloadImg(final int adImgSize) {
				for (int i = 0; i < adUrls.size(); i++) {
					new AjaxRequestImage().ajaxRequestImage(RankingSingleActivity.this, i+1,
							"http://img.adhost.example/" + adUrls.get(i).getAdUrl(), mBaseFinalBitmap,
							new AjaxRequestImage.AjaxImageCallBack() {

								@SuppressLint("NewApi")
								@Override
								public void onSuccess(Bitmap response, Object tag) {
									Log.d(TAG, "onSuccess:" + (Integer) tag);
									map.put((Integer) tag, response);
									judgeShowViewPager();
								}
								@Override
								public void onFail(Object tag) {
									Log.d(TAG, "onFail:" + (Integer) tag);
									map.put((Integer) tag, null);// 等于空
									judgeShowViewPager();
								}
								/**
								 * 判断是否展示imageViewPager 并创建页面
								 * 
								 */
								 public void judgeShowViewPager() {
									// With zero ads no download starts and no callback fires, so
									// the banner is not built and the progress bar stays visible.
									if (map.size() == adImgSize) {
										adBitmaps.clear();
										adBitmaps.addAll(map.values());
										mShowAdPagerHandler.sendEmptyMessage(0);
									}
								}
							});
				}
			}

			
		});
	}

	/**
	 * 更换fragment 添加过的fragment 将会取得attach 将fragment切换为当前显示的fragment
	 * 
	 * @param fragment
	 * @param fragmentTag
	 */
	private void changeFragment(Fragment fragment, String fragmentTag) {
		// Hides every known fragment, then adds the target if new or attaches and shows it if
		// already added; the map is updated before add so it mirrors added fragments.
		FragmentTransaction transaction = fragManager.beginTransaction();

		// hide所有fragment后，再attach当前需要显示的Fragment
		for (Fragment frag : mMapFragments.values()) {
			transaction.hide(frag);
		}

		if (!fragment.isAdded()) {
			// 如果未添加，新增fragment元素
			mMapFragments.put(fragmentTag, fragment);
			transaction.add(R.id.ranking_list_layout_fragment, fragment,
					fragmentTag).commit();
		} else {
			transaction.attach(fragment).show(fragment).commit();
		}

		mCurrentFragmentTag = fragmentTag;
	}

	/**
	 * 获取折叠隐藏layout的打开情况
	 * 
	 * @return true 已打开
	 */
	private boolean isStickLayoutOpened() {
		return mStickyLayout.isHeaderOpened();
	}

	// StickyLayout动态拦截Touch事件

	private int mFirstY;

	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		//判断是否禁止拖拽隐藏视图
		boolean isFobitDragHiddenView = false;
		int firstVisibleItem = 0;
		
		// Only the two ranking fragment types supply a scroll position; any other or missing
		// fragment leaves it at 0.
		if(mMapFragments.get(mCurrentFragmentTag) instanceof RankingTopTenFragment)
			firstVisibleItem = ((RankingTopTenFragment)mMapFragments.get(mCurrentFragmentTag)).getFirstVisibleItem();
		if(mMapFragments.get(mCurrentFragmentTag) instanceof RankingTopThirthFragment)
			firstVisibleItem = ((RankingTopThirthFragment)mMapFragments.get(mCurrentFragmentTag)).getFirstVisibleItem();
		
		// Returns true when the list is at its top and the drag would act on the header: pulling
		// down with the header closed, or pulling up with it open; all other cases return false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Direction is judged against the touch-down Y, not the previous move.
			mFirstY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() > mFirstY) {
				// 当手指向下拉动时
				if (firstVisibleItem <= 0) {
					isFobitDragHiddenView = isStickLayoutOpened() ? false : true;
				}
			} else {// 当手指向上拉动时
				isFobitDragHiddenView = firstVisibleItem <= 0 ? isStickLayoutOpened() ? true : false : false;
			}
		// ACTION_MOVE falls through to this default, which only breaks.
		default:
			break;
		}

		return isFobitDragHiddenView;
	}
}
