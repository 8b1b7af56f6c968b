/*
 * Shows a screen with an ad banner in a sticky header above three tabbed child lists.
 * onActivityCreated first wires the views and opens the "I" module tab, then fetches ad info and
 * downloads each ad image. Once every image has reported back, whether it succeeded or failed, a
 * handler builds the looping auto-scrolling pager. changeFragment keeps one child visible and
 * keeps the button colours in step with it. giveUpTouchEvent uses the shown tab's first visible
 * item and the header state to decide whether the StickyLayout takes a vertical drag.
 */
package com.lanlelio.sanfu.fragment.knowledge;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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

public class KnowledgeFragment extends BaseFragment implements
		View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {

	public static final String TAG = "KnowledgeFragment";

	View view;

	private FragmentManager mFm;

	private KnowledgeInfoFragment mFragmentCelebrity;

	private KnowledgeInfoFragment mFragmentFashion;
	
	private KnowledgeInfoFragment mFragmentVideo;

	private static final String TAG_FRAGMENT_CELEBRITY = "FragmentCelebrity";

	private static final String TAG_FRAGMENT_FASHION = "FragmentFashion";
	
	private static final String TAG_FRAGMENT_VIDEO = "FragmentVideo";

	/** 记录ViewPager广告板块的View */
	View mViewAd;

	/** 记录stickLayout放置的View */
	View mViewKnowledgeContent;

	/** 记录ViewPager广告 */
	AutoScrollViewPager mAutoViewPager;

	/** 记录广告的指示器 */
	LinearLayout mLayoutPagerIndicator;

	ProgressBar mViewPagerProgressBar;

	/** KnowledgeFragment总的背景上的View */
	StickyLayout mStickyLayout;

	/** 知道Celebrity，fashion，Video的Button */
	Button mBtnFashion, mBtnCelebrity, mBtnVideo;

	/** 选中颜色背景 */
	private static final int BUTTON_BUTTON_BACKGROUND_COLOR_CURR = R.color.fragment_knowledge_tab_background_curr;

	/** 未选中颜色的背景 */
	private static final int BUTTON_BUTTON_BACKGROUND_COLOR_MOR = R.color.fragment_knowledge_tab_background_mor;

	/** 记录下载的一组图片 */
	private List<Bitmap> adBitmaps = new ArrayList<Bitmap>();

	private ArrayList<PKAdBean> adUrls = new ArrayList<PKAdBean>();

	/** 记录首图是否下载完毕 */
	private boolean isAdImagesFinishDown = false;

	/**
	 * Runs after judgeShowViewPager finds all images accounted for. It sets isAdImagesFinishDown,
	 * which lets onPause and onResume stop and start scrolling only once the adapter exists.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mShowAdPagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage");
			isAdImagesFinishDown = true;
			mViewPagerProgressBar.setVisibility(View.GONE);
			mAutoViewPager.setAdapter(new ImagePagerAdapter(getActivity(),
					adBitmaps, mAdItemClickHandler).setInfiniteLoop(true));
			mAutoViewPager
					.setOnPageChangeListener(new BaseAdPagerChangeListener(
							getActivity(), mLayoutPagerIndicator, adBitmaps));
			// Set the current item to be large, so user can swap to the left
			// to see last piece immediately.
			mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);

			mAutoViewPager.setInterval(5500L);

			mAutoViewPager
					.setAutoScrollDurationFactor(1.5);
			mAutoViewPager.startAutoScroll();
			super.handleMessage(msg);
		};
	};

	/**
	 * The ad adapter receives this handler. msg.what is read as the tapped ad position and passed
	 * with adUrls to AdIntentUtil.adLink.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAdItemClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			int pos = msg.what;
			if(adUrls!=null||adUrls.size()!=0){
				AdIntentUtil.adLink(adUrls, getActivity(), pos, false);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds only fragments that changeFragment has added, keyed by their tag. giveUpTouchEvent
	 * looks up the shown tab here.
	 */
	private Map<String, KnowledgeInfoFragment> mMapFragments = new HashMap<String, KnowledgeInfoFragment>();

	/**
	 * Starts at the celebrity tag to match the tab that initView opens first.
	 */
	private String mTheShowFragmentTag = TAG_FRAGMENT_CELEBRITY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_knowledge, null);
		// The child manager nests the tab fragments inside this fragment.
		mFm = getChildFragmentManager();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because the ad handler uses mAutoViewPager and
		// mViewPagerProgressBar, which initView assigns.
		initView();
		initAdBitmaps();
	}

	@Override
	public void onPause() {
		// 停止广告自动滚动
		if (isAdImagesFinishDown)
			mAutoViewPager.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onResume() {

		if (isAdImagesFinishDown)
			mAutoViewPager.startAutoScroll();
		super.onResume();
	}

	public void initView() {
		// The same computed height is applied to both the ad container and the pager inside it.
		final int autoScrollViewPagerHeight = AppUtils
				.getAutoScrollViewPagerHeight(getActivity());
		mViewAd = view.findViewById(R.id.layout_Ad);
		mViewAd.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				autoScrollViewPagerHeight));
		mStickyLayout = (StickyLayout) view.findViewById(R.id.stickyLayout);
		mStickyLayout.setOnGiveUpTouchEventListener(this);
		mViewKnowledgeContent = view.findViewById(R.id.sticky_content);

		mBtnFashion = (Button) view.findViewById(R.id.btn_Fashion);
		mBtnCelebrity = (Button) view.findViewById(R.id.btn_Celebrity);
		mBtnVideo = (Button) view.findViewById(R.id.btn_Video);

		mAutoViewPager = (AutoScrollViewPager) mViewAd
				.findViewById(R.id.autoviewpager_ad);
		mAutoViewPager.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				autoScrollViewPagerHeight));
		mLayoutPagerIndicator = (LinearLayout) mViewAd
				.findViewById(R.id.layout_indicator);

		mViewPagerProgressBar = (ProgressBar) mViewAd
				.findViewById(R.id.progressBar);

		mBtnFashion.setOnClickListener(this);
		mBtnCelebrity.setOnClickListener(this);
		mBtnVideo.setOnClickListener(this);
		// The null check reuses an existing instance if the view is rebuilt. Module "I" is the
		// default tab.
		if (mFragmentCelebrity == null) {
			mFragmentCelebrity = new KnowledgeInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putString("modul", "I");
			mFragmentCelebrity.setArguments(bundle);

		}

		changeFragment(mFragmentCelebrity, TAG_FRAGMENT_CELEBRITY);

	}

	private void initAdBitmaps() {
		// Requests ad info for module "I". The callback's TreeMap is keyed by image tag, so
		// map.values() yields bitmaps in ascending index order whatever order the downloads finish
		// in.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAdv", "I"),
				new AjaxCallBack<String>() {

					@SuppressLint("UseSparseArrays")
					TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>();

					public void onSuccess(String t) {
						// If the reply does not parse as JSON, only a toast is shown. No downloads
						// start, so the pager is never built and the progress bar stays visible.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(
									getActivity(),
									getString(R.string.toast_services_connect_fail));
						} else {
							adUrls.addAll(JsonUtils.getAdImgInfoFromJson(t));
							int adImgSize = adUrls.size();
							Log.d(TAG, "size:" + adImgSize);
							// The ad count is passed as the number of results judgeShowViewPager
							// must wait for.
							downloadImg(adUrls.size());
						}
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						AppUtils.isConnectedIfNotToToast(getActivity());
					};

					// Each ad image is requested with tag i + 1, so ads 0, 1 and 2 get tags 1, 2
					// and 3. The URL is the fixed prefix plus the bean's url.
					private void downloadImg(final int adImgSize) {

						for (int i = 0; i < adUrls.size(); i++) {
							new AjaxRequestImage().ajaxRequestImage(
									getActivity(),
									i + 1,
									"http://img.example/"
											+ adUrls.get(i).getUrl(),
									mBaseActivity.mBaseFinalBitmap,
									new AjaxRequestImage.AjaxImageCallBack() {

										@SuppressLint("NewApi")
										@Override
										public void onSuccess(Bitmap response,
												Object tag) {
											Log.d(TAG, "onSuccess:"
													+ (Integer) tag);
											// Stores the bitmap under its tag. A repeated tag
											// would overwrite the entry rather than add one.
											map.put((Integer) tag, response);
											judgeShowViewPager();
										}

										@Override
										public void onFail(Object tag) {

											Log.d(TAG,
													"onFail:" + (Integer) tag);
											// A failure still stores an entry, here null, so the
											// map size can still reach adImgSize.
											map.put((Integer) tag, null);
											judgeShowViewPager();
										}

										public void judgeShowViewPager() {
											// With 3 ads this fires only when tags 1, 2 and 3 are
											// all present, and adBitmaps then receives them in
											// that order. With zero ads no download starts, so it
											// never fires.
											if (map.size() == adImgSize) {

												// 把图片填入
												adBitmaps.addAll(map.values());
												mShowAdPagerHandler
														.sendEmptyMessage(0);
											}
										}
									});
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Each button creates its fragment lazily, once, with its module code ("A", "I" or "V"),
		// then switches to it.
		switch (v.getId()) {
		case R.id.btn_Fashion:
			if (mFragmentFashion == null) {
				mFragmentFashion = new KnowledgeInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("modul", "A");
				mFragmentFashion.setArguments(bundle);

			}
			changeFragment(mFragmentFashion, TAG_FRAGMENT_FASHION);
			break;

		case R.id.btn_Celebrity:
			if (mFragmentCelebrity == null) {
				mFragmentCelebrity = new KnowledgeInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("modul", "I");
				mFragmentCelebrity.setArguments(bundle);

			}
			changeFragment(mFragmentCelebrity, TAG_FRAGMENT_CELEBRITY);
			break;

		case R.id.btn_Video:
			if (mFragmentVideo == null) {
				mFragmentVideo = new KnowledgeInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("modul", "V");
				mFragmentVideo.setArguments(bundle);

			}
			changeFragment(mFragmentVideo, TAG_FRAGMENT_VIDEO);
			break;

		default:
			break;
		}
	}

	/**
	 * Hides every tracked child. A fragment not yet added is registered in mMapFragments and added
	 * to frame_KnowledgeContent under its tag; an added one is attached and shown. The tag is
	 * recorded and the buttons recoloured afterwards.
	 */
	private void changeFragment(KnowledgeInfoFragment fragment, String fragmentTag) {
		FragmentTransaction ft = mFm.beginTransaction();
		Iterator<KnowledgeInfoFragment> iterator = mMapFragments.values().iterator();
		while (iterator.hasNext()) {
			KnowledgeInfoFragment frag = iterator.next();
			ft.hide(frag);
		}
		if (!fragment.isAdded()) {
			mMapFragments.put(fragmentTag, fragment);
			ft.add(R.id.frame_KnowledgeContent, fragment, fragmentTag).commit();
		} else {

			ft.attach(fragment).show(fragment).commit();
		}
		mTheShowFragmentTag = fragmentTag;

		changeButtonColor(fragmentTag);

	}

	/**
	 * 点击改变相应的按钮颜色
	 */
	private void changeButtonColor(String fragmentTag) {
		mBtnFashion.setBackgroundColor(getResources().getColor(
				BUTTON_BUTTON_BACKGROUND_COLOR_MOR));
		mBtnCelebrity.setBackgroundColor(getResources().getColor(
				BUTTON_BUTTON_BACKGROUND_COLOR_MOR));
		mBtnVideo.setBackgroundColor(getResources().getColor(
				BUTTON_BUTTON_BACKGROUND_COLOR_MOR));
		if (TAG_FRAGMENT_FASHION.equals(fragmentTag))
			mBtnFashion.setBackgroundColor(getResources().getColor(
					BUTTON_BUTTON_BACKGROUND_COLOR_CURR));
		if (TAG_FRAGMENT_CELEBRITY.equals(fragmentTag))
			mBtnCelebrity.setBackgroundColor(getResources().getColor(
					BUTTON_BUTTON_BACKGROUND_COLOR_CURR));
		if (TAG_FRAGMENT_VIDEO.equals(fragmentTag))
			mBtnVideo.setBackgroundColor(getResources().getColor(
					BUTTON_BUTTON_BACKGROUND_COLOR_CURR));
	}

	/**
	 * Y position saved at ACTION_DOWN and compared against each ACTION_MOVE.
	 */
	private int mFirstY;

	/**
	 * StickyLayout是否打开
	 */
	private boolean isStickLayoutOpened() {
		return mStickyLayout.isHeaderOpened();
	}

	/**
	 * Returns true when the StickyLayout should handle the drag itself. A downward move with the
	 * shown list's first visible item at 1 or less returns true only if the header is closed. An
	 * upward move, which includes no change in Y, returns true only if the header is open.
	 * ACTION_DOWN and other actions return false.
	 */
	@Override
	public boolean giveUpTouchEvent(MotionEvent event) {
		boolean isIntercept = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFirstY = (int) event.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			// This looks up the shown tab in mMapFragments, which works because changeFragment
			// registers each tab before it becomes the shown one.
			if (event.getY() > mFirstY) {
				// 下拉
				// 如果:1.第一个子条目是第一个。2.StickyLayout没有被打开的情况下，执行下拉。
				if (mMapFragments.get(mTheShowFragmentTag)
						.getFirstVisibleItem() <= 1)
					isIntercept = !isStickLayoutOpened();
			} else {
				// 上拉
				// 如果:1.第一个子条目是第一个。2.StickyLayout是被打开的情况下，执行上拉。
				if (mMapFragments.get(mTheShowFragmentTag)
						.getFirstVisibleItem() <= 1) {
					if (isStickLayoutOpened())
						isIntercept = true;
				}
			}
			break;

		default:
			break;
		}
		return isIntercept;
	}
}
