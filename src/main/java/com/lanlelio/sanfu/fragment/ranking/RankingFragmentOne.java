/*
 * Ranking page for one match type: a StickyLayout header holds an auto-scrolling ad pager and two
 * buttons that swap between a top-ten and a top-thirty child fragment. onActivityCreated reads
 * typeName and typeId, builds the views, shows the top-ten child and starts the ad request. The ad
 * flow runs getAdv, then one image request per ad; results are gathered in order, and when all
 * have answered mShowAdPagerHandler sets up the pager. changeFragment records the current child,
 * and giveUpTouchEvent reads that child's first visible item and the header state to tell the
 * StickyLayout whether to take the touch.
 */
package com.lanlelio.sanfu.fragment.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseAdPagerChangeListener;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.fragment.AdIntentUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

public class RankingFragmentOne extends BaseFragment implements View.OnClickListener,
		StickyLayout.OnGiveUpTouchEventListener {
	
	public static final String TAG = "RankingFragmentOne";
	
	/**
	 * Indicate fragment for top ten
	 */
	private static final String TAG_FRAGMENT_TOP_10 = "topTenFragment";
	
	/**
	 * Indicate fragment for top thirth
	 */
	private static final String TAG_FRAGMENT_TOP_30 = "topThirthFragment";
	
	/**
	 * Current Fragment tag
	 */
	private String mCurrentFragmentTag = TAG_FRAGMENT_TOP_10;

	LinearLayout layout_ten;
	LinearLayout layout_thirth;
	
	AutoScrollViewPager mAutoViewPager;
	LinearLayout mLayoutPagerIndicator;
	View mViewAd;
	ProgressBar mViewPagerProgressBar;

	/**
	 * fragment for topTenList
	 */
	RankingTopTenFragment topTenFragment;

	/**
	 * fragment for topThirthList
	 */
	RankingTopThirthFragment topThirthFragment;
	
	/**
	 * Sticky Layout of this fragment
	 */
	StickyLayout mStickyLayout;
	
	/**
	 * Child fragments added so far, by tag
	 */
	private Map<String, Fragment> mMapFragments = new HashMap<String, Fragment>();

	/**
	 * FragmentManager
	 */
	FragmentManager fragManager;

	List<Bitmap> adBitmaps = new ArrayList<Bitmap>();
	private ArrayList<PKAdBean> adUrls = new ArrayList<PKAdBean>();

	private String typeName = "";
	private String typeId = "";

	/**
	 * Y position at ACTION_DOWN, compared on ACTION_MOVE to get the drag direction.
	 */
	private int mFirstY;

	/**
	 * Set once the pager is configured; onPause and onResume touch auto-scroll only after that.
	 */
	private boolean isAdImagesFinishDown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragManager = getChildFragmentManager();
		return inflater.inflate(R.layout.fragment_ranking_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments leave both values empty; typeId is sent with the ad request and passed
		// to the children as fdMatchTypeId.
		typeName = args != null ? args.getString("typeName") : "";
		typeId = args != null ? args.getString("typeId") : "";
		initView(getView());
		inData();
		initAdBitmaps();
	}
	
	@Override
	public void onPause() {
		if (isAdImagesFinishDown) {
			mAutoViewPager.stopAutoScroll();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (isAdImagesFinishDown) {
			mAutoViewPager.startAutoScroll();
		}
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * init views
	 */
	private void initView(View view) {
		
		int autoScrollViewPagerHeight = AppUtils.getAutoScrollViewPagerHeight(getActivity());
		// Tab titles come from the "topname" preferences and fall back to string resources when a
		// key is absent.
		SharedPreferences preferences =getActivity().getSharedPreferences("topname", Context.MODE_PRIVATE);
		String todayTopName=preferences.getString("todayTopName", getResources().getString(R.string.fragment_ranking_top_ten));
		String quarterTopName=preferences.getString("quarterTopName",getResources().getString(R.string.fragment_ranking_top_thirty));
		((TextView) view.findViewById(R.id.ranking_topten_tv_name)).setText(todayTopName);
		((TextView) view.findViewById(R.id.ranking_topthirth_tv_name)).setText(quarterTopName);
		layout_ten = (LinearLayout) view.findViewById(R.id.ranking_topten_click_layout);
		layout_thirth = (LinearLayout) view.findViewById(R.id.ranking_topthirth_click_layout);
		mViewAd = view.findViewById(R.id.fragment_ranking_layout_Ad);
		// The ad container and the pager both take the height from
		// AppUtils.getAutoScrollViewPagerHeight.
		mViewAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
		mAutoViewPager = (AutoScrollViewPager) view.findViewById(R.id.autoviewpager_ad);
		mAutoViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
		mLayoutPagerIndicator = (LinearLayout) view.findViewById(R.id.layout_indicator);
		mViewPagerProgressBar = (ProgressBar) mViewAd.findViewById(R.id.progressBar);
		mStickyLayout = (StickyLayout) view.findViewById(R.id.stickyLayout);
		mStickyLayout.setOnGiveUpTouchEventListener(this);
		layout_ten.setOnClickListener(this);
		layout_thirth.setOnClickListener(this);
	}
	
	/**
	 * init ad bitmap according by typeId
	 */
	private void initAdBitmaps() {
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAdv", "C", typeId), new AjaxCallBack<String>() {
			// Keyed by the 1-based ad index, so values() comes out in ad order whatever order the
			// downloads finish in. For example, if images 3, 1 and 2 finish in that order,
			// values() still yields 1, 2, 3.
			TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>();
			@Override
			public void onSuccess(String t) {
				if (!isAdded()) {
					return;
				}
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				} else {
					adUrls = JsonUtils.getAdImgInfoFromJson(t);
					int adImgSize = adUrls.size();
					Log.d(TAG, "getAdv--size1:" + adImgSize);
					// With zero ads no image request starts, so judgeShowViewPager never runs and
					// the pager is not set up.
					downloadImg(adUrls.size());
				}
			}
				
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (!isAdded()) {
					return;
				}
				AppUtils.isConnectedIfNotToToast(getActivity());
			}
			
			private void downloadImg(final int adImgSize) {
				for (int i = 0; i < adUrls.size(); i++) {
					// The tag i + 1 names the slot the result goes into.
					new AjaxRequestImage().ajaxRequestImage(getActivity(), (i + 1), "http://images.example/" + adUrls.get(i).getUrl(), mBaseActivity.mBaseFinalBitmap, new AjaxRequestImage.AjaxImageCallBack(){
						@SuppressLint("NewApi")
						@Override
						public void onSuccess(Bitmap response, Object tag) {
							Log.d(TAG, "onSuccess:" + (Integer) tag);
							map.put((Integer)tag, response);
							judgeShowViewPager();
						}

						@Override
						public void onFail(Object tag) {
							Log.d(TAG, "onFail:" + (Integer) tag);
							// A failed image still fills its slot, with null, so the count can
							// reach adImgSize; adBitmaps then holds null at that position.
							map.put((Integer)tag, null);
							judgeShowViewPager();
						}
						
						public void judgeShowViewPager() {
							// Waits until every request has answered, success or failure. With 3
							// ads, only the third callback fills adBitmaps and posts the message.
							if (map.size() == adImgSize) {
								adBitmaps.clear();
								adBitmaps.addAll(map.values());
								// The handler finishes the pager setup in handleMessage.
								mShowAdPagerHandler.sendEmptyMessage(0);
							}
						};
					});
				}
			}
		});
	}
	
	
	/**
	 * Shows the ad pager once every ad image request has finished
	 */
	@SuppressLint("HandlerLeak")
	private Handler mShowAdPagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage");
			// Set before the isAdded check, so a later onResume can still start auto-scroll.
			isAdImagesFinishDown = true;
			if (!isAdded()) { // a page replaced by the channels' network answer
				return;
			}
			mViewPagerProgressBar.setVisibility(View.GONE);
			mAutoViewPager.setAdapter(new ImagePagerAdapter(getActivity(), adBitmaps, mAdItemClickHandler).setInfiniteLoop(true));
			mAutoViewPager.setOnPageChangeListener(new BaseAdPagerChangeListener(getActivity(), mLayoutPagerIndicator, adBitmaps));
			// Starts at a multiple of the bitmap count deep inside the looping adapter's range;
			// for example, 4 ads give item 80000.
			mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);
			mAutoViewPager.setInterval(5500);
			mAutoViewPager.setAutoScrollDurationFactor(1.5);
			mAutoViewPager.startAutoScroll();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Opens the link of the clicked ad, the position comes in msg.what
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAdItemClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what carries the clicked ad's position, which is passed on as the index into
			// adUrls.
			int position = msg.what;
			if (adUrls != null || adUrls.size() != 0) {
				AdIntentUtil.adLink(adUrls, getActivity(), position, false);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Initizlize Fragment
	 */
	public void inData() {

		// Created once, with typeId as its fdMatchTypeId argument; the top-thirty child is created
		// lazily on its first click.
		if (topTenFragment == null) {
			topTenFragment = new RankingTopTenFragment();
			Bundle data = new Bundle();
			data.putString("fdMatchTypeId", typeId);
			topTenFragment.setArguments(data);
		}

		changeFragment(topTenFragment, TAG_FRAGMENT_TOP_10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ranking_topten_click_layout:
			layout_ten.setBackgroundResource(R.drawable.ranked_background);
			layout_thirth.setBackgroundResource(R.drawable.ranking_background);
			changeFragment(topTenFragment, TAG_FRAGMENT_TOP_10);
			break;
		case R.id.ranking_topthirth_click_layout:
			layout_ten.setBackgroundResource(R.drawable.ranking_background);
			layout_thirth.setBackgroundResource(R.drawable.ranked_background);
			if (topThirthFragment == null) {
				topThirthFragment = new RankingTopThirthFragment();
				Bundle data = new Bundle();
				data.putString("fdMatchTypeId", typeId);
				topThirthFragment.setArguments(data);
			}
			changeFragment(topThirthFragment, TAG_FRAGMENT_TOP_30);
			break;
		default:
			break;
		}
	}

	/**
	 * Change fragment
	 */
	private void changeFragment(Fragment fragment, String fragmentTag) {
		// Hides every child added so far, then adds or shows the target, all in one transaction.
		FragmentTransaction transaction = fragManager.beginTransaction();
		Iterator<Fragment> iterator = mMapFragments.values().iterator();
		while (iterator.hasNext()) {
			Fragment frag = (Fragment) iterator.next();
			transaction.hide(frag);
		}
		// On the first show the child is stored in mMapFragments and added under its tag; on later
		// shows it is attached and shown.
		if (!fragment.isAdded()) {
			mMapFragments.put(fragmentTag, fragment);
			transaction.add(R.id.ranking_list_layout_fragment, fragment,  fragmentTag).commit();
		} else {
			transaction.attach(fragment).show(fragment).commit();
		}
		// giveUpTouchEvent reads this tag to find which list's scroll position to use.
		mCurrentFragmentTag = fragmentTag;
	}
	
	/**
	 * judge if the StickLayout is opened
	 */
	private boolean isStickLayoutOpened() {
		return mStickyLayout.isHeaderOpened();
	}
	
	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		boolean give = false;
		int first = 0;
		// first stays 0 if no child is stored under the current tag.
		Fragment tmpFrag = mMapFragments.get(mCurrentFragmentTag);
		if (tmpFrag instanceof RankingTopTenFragment) {
			RankingTopTenFragment frag = (RankingTopTenFragment) tmpFrag;
			first = frag.getFirstVisibleItem();
		}
		if (tmpFrag instanceof RankingTopThirthFragment) {
			RankingTopThirthFragment frag = (RankingTopThirthFragment) tmpFrag;
			first = frag.getFirstVisibleItem();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// On a downward drag the touch is given up when the list shows index 0 or 1 first and
			// the header is closed; on an upward drag, when the list is at that same spot and the
			// header is open. For example, first = 0, header closed, finger moving down gives
			// true.
			if (event.getY() > mFirstY) {
				give =  first <= 1 && !isStickLayoutOpened();
			} else {
				give = first <= 1 && isStickLayoutOpened();
			}
			break;
		}
		// Actions other than DOWN and MOVE return false.
		return give;
	}
	
}
