/*
 * Shows a four-player PK match for one chat group: onCreate reads the group id from the Intent,
 * fetches the match detail and, only when exactly four entries come back, fills four columns of
 * head image, photo, name, win, loss and like counts. Once the data is shown, it starts an hh:mm
 * countdown driven by two Runnables on one shared Handler. It also loads an auto-scrolling ad
 * banner whose images download in parallel and appear only after every request has answered. Taps
 * open a player's visitor page or reply screen, or send a like; ad taps record a view and follow
 * the ad link. The flags isActivityDestory and isAdImagesFinishDown stop the countdown loops after
 * onDestroy and keep auto-scroll calls off until the ad adapter is installed.
 */
package com.lanlelio.sanfu.activity.accost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.accost.PKImagePagerAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.base.BaseAdPagerChangeListener;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.fragment.AdIntentUtil;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * Each per-player view field comes in first-to-fourth form, matching pkInfoBeans indices 0 to 3,
 * and every per-player switch in this class relies on that order.
 */
public class FourPeoplePKingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FourPeoplePKingActivity";
	/**
	 * Overwritten in onCreate by the "fdGroupId" Intent extra, so it is null when the extra is
	 * absent; it is sent in both the detail and the ad requests.
	 */
	private String fdGroupId = "";
	/**
	 * Replaced by the parsed response list; setUiData, onClick and the like handlers index it 0 to
	 * 3 directly.
	 */
	private ArrayList<AccostInfoBean> pkInfoBeans = new ArrayList<AccostInfoBean>();
	private String fdMatchTypeId;// 赛事Id

	/**
	 * After the first tick this holds the formatPkCountdown output, which the blink Runnable reads
	 * every 800 ms.
	 */
	private String pkCountdown;// 倒计时(字段:hh:mm也就是小时和分钟数)
	/**
	 * Total minutes left, e.g. "02:30" gives 150; the tick Runnable lowers it by one per minute
	 * and both loops stop once it reaches 0.
	 */
	private int pkCountdownminutes;
	private TextView mTitle;
	private CircleImageView firstHeadImg;
	private CircleImageView secondHeadImg;
	private CircleImageView thirdHeadImg;
	private CircleImageView fourthHeadImg;
	private SquareImageView firstSquareImg;
	private SquareImageView secondSquareImg;
	private SquareImageView thirdSquareImg;
	private SquareImageView fourthSquareImg;
	private TextView firstNameCount;
	private TextView secondNameCount;
	private TextView thirdNameCount;
	private TextView fourthNameCount;
	private TextView firstWinCount;
	private TextView secondWinCount;
	private TextView thirdWinCount;
	private TextView fourthWinCount;
	private TextView firstLoseCount;
	private TextView secondLoseCount;
	private TextView thirdLoseCount;
	private TextView fourthLoseCount;
	private TextView firstLikeCount;
	private TextView secondLikeCount;
	private TextView thirdLikeCount;
	private TextView fourthLikeCount;
	private TextView mTextCountDown;
	
	/**
	 * Built in a field initializer, so it posts to the thread that creates the activity; both
	 * countdown Runnables share it.
	 */
	private Handler handler = new Handler();
	
	
	// 广告栏相关
	private List<Bitmap> adBitmaps = new ArrayList<Bitmap>();
	@SuppressWarnings("unchecked")
	private List<Bitmap> emptyBitmapList = new ArrayList();// 在initAdBitmaps()中先让ViewPager指向这个空数据源，以免清空adBitmaps数据源时重复释放已回收了的图片。
	/**
	 * Replaced by the parsed ad list; index i here lines up with index i of adBitmaps because
	 * downloads are keyed i + 1 in a TreeMap.
	 */
	private ArrayList<PKAdBean> adUrls = new ArrayList<PKAdBean>();
	// 广告轮播栏
	View mViewAd;
	AutoScrollViewPager mAutoViewPager;
	LinearLayout mLayoutPagerIndicator;
	ProgressBar mViewPagerProgressBar;
	/**
	 * Set only by mShowAdPagerHandler; until then the pager holds the empty-list adapter, so
	 * onPause and onResume skip the auto-scroll calls.
	 */
	private boolean isAdImagesFinishDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_four);
		fdGroupId = getIntent().getStringExtra("fdGroupId");
		init();
		getPKInfoData();
	}

	@Override
	public void onPause() {
		// Auto-scroll is stopped while paused and restarted in onResume, but only once the ad
		// images are shown.
		if(isAdImagesFinishDown)
			mAutoViewPager.stopAutoScroll();
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if(isAdImagesFinishDown)
			mAutoViewPager.startAutoScroll();
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// The same height goes to the ad container and to the pager inside it, so the banner keeps
		// the size AppUtils computes for this screen.
		int pagerHeight = AppUtils.getAutoScrollViewPagerHeight(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.activity_pk_text_PkSuctionLike);
		firstHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_first);
		secondHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_second);
		thirdHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_third);
		fourthHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_fourth);
		firstSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_first);
		secondSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_second);
		thirdSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_third);
		fourthSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_fourth);
		firstNameCount = (TextView) findViewById(R.id.text_Username_first);
		secondNameCount = (TextView) findViewById(R.id.text_Username_second);
		thirdNameCount = (TextView) findViewById(R.id.text_Username_third);
		fourthNameCount = (TextView) findViewById(R.id.text_Username_fourth);
		firstWinCount = (TextView) findViewById(R.id.text_UserWin_first);
		secondWinCount = (TextView) findViewById(R.id.text_UserWin_second);
		thirdWinCount = (TextView) findViewById(R.id.text_UserWin_third);
		fourthWinCount = (TextView) findViewById(R.id.text_UserWin_fourth);
		firstLoseCount = (TextView) findViewById(R.id.text_UserLose_first);
		secondLoseCount = (TextView) findViewById(R.id.text_UserLose_second);
		thirdLoseCount = (TextView) findViewById(R.id.text_UserLose_third);
		fourthLoseCount = (TextView) findViewById(R.id.text_UserLose_fourth);
		firstLikeCount = (TextView) findViewById(R.id.pk_like_count_first);
		secondLikeCount = (TextView) findViewById(R.id.pk_like_count_second);
		thirdLikeCount = (TextView) findViewById(R.id.pk_like_count_third);
		fourthLikeCount = (TextView) findViewById(R.id.pk_like_count_fourth);
		mTextCountDown = (TextView) findViewById(R.id.pk_text_timeCount);
		// 广告栏
		mViewAd = findViewById(R.id.layout_Ad);
		LinearLayout.LayoutParams ppAd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				pagerHeight);
		mViewAd.setLayoutParams(ppAd);
		mAutoViewPager = (AutoScrollViewPager) mViewAd.findViewById(R.id.autoviewpager_ad);
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, pagerHeight);
		mAutoViewPager.setLayoutParams(fp);
		mLayoutPagerIndicator = (LinearLayout) mViewAd.findViewById(R.id.layout_indicator);
		mViewPagerProgressBar = (ProgressBar) mViewAd.findViewById(R.id.progressBar);
		firstHeadImg.setOnClickListener(this);
		secondHeadImg.setOnClickListener(this);
		thirdHeadImg.setOnClickListener(this);
		fourthHeadImg.setOnClickListener(this);
		firstSquareImg.setOnClickListener(this);
		secondSquareImg.setOnClickListener(this);
		thirdSquareImg.setOnClickListener(this);
		fourthSquareImg.setOnClickListener(this);
		firstLikeCount.setOnClickListener(this);
		secondLikeCount.setOnClickListener(this);
		thirdLikeCount.setOnClickListener(this);
		fourthLikeCount.setOnClickListener(this);
		((ImageButton) findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
	}

	/**
	 * A loading dialog covers the request; both callbacks dismiss it before anything else so it
	 * never stays up after an answer.
	 */
	private void getPKInfoData() {
		showLoadingDialog();
		String url = UrlUtils.buildGetUrl("getChatGroupPkDetail", fdGroupId);
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(FourPeoplePKingActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}
				// A zero status with fewer or more than four entries still ends in the generic
				// failure toast, and no view is filled.
				if (JsonUtils.hasStatusAndIsZero(t)) {
					pkInfoBeans = JsonUtils.getAccostInfos(t);
					JSONObject jsonObj = JsonUtils.getJsonObj(t);
					if (jsonObj.has("fdCreateTime")) {
						pkCountdown = JsonUtils.jsonGetString(jsonObj, "fdCreateTime");// 倒计时(字段:hh:mm也就是小时和分钟数)
					}
					if(jsonObj.has("fdMatchTypeId")){
						fdMatchTypeId = JsonUtils.jsonGetString(jsonObj, "fdMatchTypeId");//赛事Id
					}
					if (pkInfoBeans == null || pkInfoBeans.isEmpty()) {
						ToastUtils.showToast(FourPeoplePKingActivity.this,
								getString(R.string.toast_services_connect_fail));
						return;
					}
					// setUiData reads indices 0 to 3 without checks, so any other count must stop
					// here.
					if (pkInfoBeans.size() != 4) {
						// 四个人的数据返回错误
						ToastUtils.showToast(FourPeoplePKingActivity.this,
								getString(R.string.toast_services_connect_fail));
						return;
					}
					setUiData();
				} else {
					ToastUtils.showToast(FourPeoplePKingActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(FourPeoplePKingActivity.this)) {
					ToastUtils.showToast(FourPeoplePKingActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * Runs only after getPKInfoData has confirmed four entries; head images are requested at 90 by
	 * 90 with the same placeholder for loading and failure, and the countdown and ad banner start
	 * only from here.
	 */
	private void setUiData() {
		String winStr = getString(R.string.activity_pk_win);
		String loseStr = getString(R.string.activity_pk_lose);
		mBaseFinalBitmap.display(firstHeadImg, "http://img.example/" + pkInfoBeans.get(0).getUserHeadUrl(), 90,
				90, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		mBaseFinalBitmap.display(secondHeadImg, "http://img.example/" + pkInfoBeans.get(1).getUserHeadUrl(),
				90, 90, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		mBaseFinalBitmap.display(thirdHeadImg, "http://img.example/" + pkInfoBeans.get(2).getUserHeadUrl(), 90,
				90, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		mBaseFinalBitmap.display(fourthHeadImg, "http://img.example/" + pkInfoBeans.get(3).getUserHeadUrl(),
				90, 90, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);

		mBaseFinalBitmap.display(firstSquareImg, "http://img.example/" + pkInfoBeans.get(0).getImgUrl());
		mBaseFinalBitmap.display(secondSquareImg, "http://img.example/" + pkInfoBeans.get(1).getImgUrl());
		mBaseFinalBitmap.display(thirdSquareImg, "http://img.example/" + pkInfoBeans.get(2).getImgUrl());
		mBaseFinalBitmap.display(fourthSquareImg, "http://img.example/" + pkInfoBeans.get(3).getImgUrl());

		firstNameCount.setText(pkInfoBeans.get(0).getUserName());
		secondNameCount.setText(pkInfoBeans.get(1).getUserName());
		thirdNameCount.setText(pkInfoBeans.get(2).getUserName());
		fourthNameCount.setText(pkInfoBeans.get(3).getUserName());

		firstWinCount.setText(winStr + pkInfoBeans.get(0).getWinCount());
		secondWinCount.setText(winStr + pkInfoBeans.get(1).getWinCount());
		thirdWinCount.setText(winStr + pkInfoBeans.get(2).getWinCount());
		fourthWinCount.setText(winStr + pkInfoBeans.get(3).getWinCount());

		firstLoseCount.setText(loseStr + pkInfoBeans.get(0).getFailCount());
		secondLoseCount.setText(loseStr + pkInfoBeans.get(1).getFailCount());
		thirdLoseCount.setText(loseStr + pkInfoBeans.get(2).getFailCount());
		fourthLoseCount.setText(loseStr + pkInfoBeans.get(3).getFailCount());

		firstLikeCount.setText(pkInfoBeans.get(0).getFdLikes() + "");
		secondLikeCount.setText(pkInfoBeans.get(1).getFdLikes() + "");
		thirdLikeCount.setText(pkInfoBeans.get(2).getFdLikes() + "");
		fourthLikeCount.setText(pkInfoBeans.get(3).getFdLikes() + "");

		
		// pkCountdown stays null when the response has no fdCreateTime, and then no countdown
		// Runnables are posted.
		if (pkCountdown != null) {
			startPkCountdown();// 倒计时(字段:hh:mm也就是小时和分钟数)
		}
		// pk广告栏
		initAdBitmaps(fdMatchTypeId);
	}

	@Override
	public void onClick(View v) {
		// These listeners are set in init, before the data arrives. The cases index pkInfoBeans
		// directly, so taps other than return are ignored until four entries are loaded.
		if (v.getId() != R.id.imgbtn_Return && (pkInfoBeans == null || pkInfoBeans.size() != 4)) {
			return;
		}
		switch (v.getId()) {
		case R.id.cimg_UserHead_first:
			MeVisitorActivity.startMeVisitor(FourPeoplePKingActivity.this, pkInfoBeans.get(0).getUserId());
			break;
		case R.id.cimg_UserHead_second:
			MeVisitorActivity.startMeVisitor(FourPeoplePKingActivity.this, pkInfoBeans.get(1).getUserId());
			break;
		case R.id.cimg_UserHead_third:
			MeVisitorActivity.startMeVisitor(FourPeoplePKingActivity.this, pkInfoBeans.get(2).getUserId());
			break;
		case R.id.cimg_UserHead_fourth:
			MeVisitorActivity.startMeVisitor(FourPeoplePKingActivity.this, pkInfoBeans.get(3).getUserId());
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		case R.id.squimg_UserImg_first:
			startTopicAc(0);
			break;
		case R.id.squimg_UserImg_second:
			startTopicAc(1);
			break;
		case R.id.squimg_UserImg_third:
			startTopicAc(2);
			break;
		case R.id.squimg_UserImg_fourth:
			startTopicAc(3);
			break;
		case R.id.pk_like_count_first:
			praisePk(0);
			break;
		case R.id.pk_like_count_second:
			praisePk(1);
			break;
		case R.id.pk_like_count_third:
			praisePk(2);
			break;
		case R.id.pk_like_count_fourth:
			praisePk(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the whole entry plus an isPK flag to the reply screen; index is 0 to 3 from onClick.
	 */
	private void startTopicAc(int index) {
		Intent intent = new Intent(FourPeoplePKingActivity.this, TopicReplyActivity.class);
		AccostInfoBean info = pkInfoBeans.get(index);
		intent.putExtra("info", info);
		intent.putExtra("isPK", true);
		startActivity(intent);
	}

	/**
	 * A logged-out user gets a toast and the login screen, and no request is sent; otherwise one
	 * request carries the entry id and the current user id.
	 */
	private void praisePk(final int index) {
		if (!isStateLogined()) {
			ToastUtils.showToast(FourPeoplePKingActivity.this, getString(R.string.toast_please_login));
			startActivity(new Intent(FourPeoplePKingActivity.this, LoginActivity.class));
			return;
		}
		String url = UrlUtils.buildGetUrl("praiseChatGroupPk", pkInfoBeans.get(index).getId(), getUserId_2());
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(FourPeoplePKingActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						// 成功
						int praiseCount = JsonUtils.getIntField(t, "praiseCount");
						// Only a zero status updates the label; the server message is toasted
						// whether the status is zero or not.
						setLikeCount(index, praiseCount);
					}
					ToastUtils.showToast(FourPeoplePKingActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(FourPeoplePKingActivity.this)) {
					ToastUtils.showToast(FourPeoplePKingActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * Adds the returned praiseCount to the like count loaded with the page, e.g. 10 loaded and
	 * praiseCount 1 shows "11"; the bean itself is not changed here, so every call starts from the
	 * loaded value.
	 */
	private void setLikeCount(int index, int praiseCount) {
		int totalCount = pkInfoBeans.get(index).getFdLikes() + praiseCount;
		switch (index) {
		case 0:
			firstLikeCount.setText("" + totalCount);
			break;
		case 1:
			secondLikeCount.setText("" + totalCount);
			break;
		case 2:
			thirdLikeCount.setText("" + totalCount);
			break;
		case 3:
			fourthLikeCount.setText("" + totalCount);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Expects "hh:mm": text without a colon, or with non-digits, makes split or parseInt throw.
	 * For "01:05" the total is 65, and because the tick is posted with no delay the label shows
	 * "01:04" at once, then one minute less each 60 s.
	 */
	private void startPkCountdown() {
		String[] split = pkCountdown.split(":");
		int ho = Integer.parseInt(split[0]);
		int mi = Integer.parseInt(split[1]);
		pkCountdownminutes = ho*60 + mi;
		// 倒计时
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A tick does nothing after onDestroy or once minutes reach 0, and it reschedules
				// only in the branch that ran, so the loop ends by itself.
				if (!isActivityDestory) {
					if(pkCountdownminutes > 0){
						pkCountdownminutes --;
						pkCountdown = formatPkCountdown(pkCountdownminutes);
						mTextCountDown.setText(pkCountdown);
						handler.postDelayed(this, 60000);
					}
				}
			}
		});
		// 闪烁
		handler.post(
				new Runnable() {
					// Toggles on each run, so the colon shows on one 800 ms step and is replaced
					// by a space on the next, which makes it blink.
					boolean b = true;
					@Override
					public void run() {
						if (!isActivityDestory) {
							if(pkCountdownminutes > 0){
								if(b){
									mTextCountDown.setText(pkCountdown);
								}else{
									// The blink writes the same pkCountdown that the tick just
									// stored, so a tick between two blink steps keeps its new
									// value.
									mTextCountDown.setText(pkCountdown.replace(":", " "));
								}
								b = !b;
								handler.postDelayed(this, 800);
							}
						}
					}
				});
	}
	
	/**
	 * Zero-pads hours and minutes below 10: 64 gives hours 1 and minute 4, so "01:04"; 0 gives
	 * "00:00", and 600 minutes or more give hours of three digits or more.
	 */
	private String formatPkCountdown(int minutes){
		StringBuffer sb = new StringBuffer();
		int hours = minutes/60;
		if(hours < 10){
			sb.append("0");
		}
		sb.append(hours+":");
		int minute = minutes%60;
		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute+"");
		return sb.toString();
	}
	
	@Override
	protected void onDestroy() {
		// Setting the flag before super.onDestroy lets any Runnable still queued on handler return
		// without touching views or rescheduling.
		isActivityDestory = true;
		super.onDestroy();
	}
	
	private boolean isActivityDestory;

	/**
	 * The pager is switched to the empty list before the old bitmaps are recycled and cleared,
	 * then the ad list is requested with the field fdMatchTypeId and fdGroupId; the banner is
	 * filled later by mShowAdPagerHandler.
	 */
	private void initAdBitmaps(String matchType) {
		isAdImagesFinishDown = false;
		mViewPagerProgressBar.setVisibility(ProgressBar.VISIBLE);
		// 确保自动轮播ViewPager对象不指向adBitmaps数据源
		mAutoViewPager.setAdapter(new PKImagePagerAdapter(this, emptyBitmapList, adUrls, mAdItemClickHandler)
				.setInfiniteLoop(true));
		mAutoViewPager.setOnPageChangeListener(new BaseAdPagerChangeListener(this, mLayoutPagerIndicator,
				emptyBitmapList));
		// 回收图片
		if (adBitmaps != null) {
			// Each non-null bitmap from an earlier load is recycled before the list is cleared, so
			// this method can run again without keeping the previous images.
			for (Bitmap b : adBitmaps) {
				if (b != null) {
					b.recycle();
				}
			}
		}
		adBitmaps.clear();

		String urlAdImages = UrlUtils.buildGetUrl("getAdv", "P", fdMatchTypeId, fdGroupId);
		mBaseFinalHttp.get(urlAdImages, new AjaxCallBack<String>() {
			// 图片的下载顺序不一定是按列表顺序, TreeMap可以按key值来返回对应的图片.
			TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>();

			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(FourPeoplePKingActivity.this, getString(R.string.toast_services_connect_fail));
					return;
				}
				adUrls = JsonUtils.getAdImgInfoFromJson(t);
				// Captured once as the number of downloads to wait for; an empty ad list starts no
				// downloads, so the progress bar stays and the banner is never installed.
				final int adImgSize = adUrls.size();
				for (int i = 0; i < adUrls.size(); i++) {
					// The tag is i + 1, and it comes back in both callbacks as the TreeMap key,
					// which keeps each image at its list position.
					new AjaxRequestImage().ajaxRequestImage(FourPeoplePKingActivity.this, i + 1,
					"http://img.example/" + adUrls.get(i).getUrl(), mBaseFinalBitmap,
							new AjaxRequestImage.AjaxImageCallBack() {

								@Override
								public void onSuccess(Bitmap response, Object tag) {
									map.put((Integer) tag, response);
									judgeShowViewPager();
								}

								@Override
								public void onFail(Object tag) {
									map.put((Integer) tag, null);// 当下载出错时，map依然要加值，只是为null ，为了让judgeShowViewPager方法里的判断相等才能执行。
									judgeShowViewPager();
								}

								public void judgeShowViewPager() {
									// The banner is shown only when success and failure callbacks
									// together equal the ad count, e.g. 3 ads need 3 keys even if
									// one value is null.
									if (map.size() == adImgSize) {
										// TreeMap.values() returns entries in ascending key order,
										// so adBitmaps follows adUrls order whatever order the
										// downloads finished in; null entries for failed downloads
										// are kept.
										adBitmaps.addAll(map.values());
										mShowAdPagerHandler.sendEmptyMessage(0);// 显示广告栏
									}
								}
							});
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
			}
		});
	}

	/**
	 * Runs on the thread that created the activity, where view changes are allowed. It swaps in
	 * the real adapter and indicator listener for adBitmaps and adUrls, sets a 5500 ms interval
	 * and starts auto-scroll; setLookNum sends it again to rebuild the banner with new counts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mShowAdPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isAdImagesFinishDown = true;
			mViewPagerProgressBar.setVisibility(ProgressBar.GONE);
			mAutoViewPager.setAdapter(new PKImagePagerAdapter(FourPeoplePKingActivity.this, adBitmaps, adUrls,
					mAdItemClickHandler).setInfiniteLoop(true));
			mAutoViewPager.setOnPageChangeListener(new BaseAdPagerChangeListener(FourPeoplePKingActivity.this,
					mLayoutPagerIndicator, adBitmaps));
			// Starts far from position 0 at a multiple of the image count, e.g. 3 images give
			// 60000; 20000 times more images than about 107,000 would overflow int.
			mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);
			mAutoViewPager.setInterval(5500);
			mAutoViewPager.setAutoScrollDurationFactor(1.5);// 控制滑动速度
			mAutoViewPager.startAutoScroll();
			super.handleMessage(msg);
		}
	};

	// 广告点击跳转
	@SuppressLint("HandlerLeak")
	private Handler mAdItemClickHandler = new Handler() {
		// The adapter sends the tapped position as msg.what; the view is counted first, and the
		// link opens only when adUrls is non-empty.
		@Override
		public void handleMessage(Message msg) {
			int position = msg.what;
			addViewCount(position);
			if (adUrls != null && adUrls.size() != 0) {
				AdIntentUtil.adLink(adUrls, FourPeoplePKingActivity.this, position, false);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only a logged-in user's view is posted, with the ad id, topic id, type and user id from
	 * adUrls at that position; a logged-out tap still follows the link but records nothing.
	 */
	private void addViewCount(final int position) {
		if (isStateLogined()) {
			String url = UrlUtils.buildPostUrl("viewAdv", adUrls.get(position).getFdAdId(), adUrls.get(position)
					.getFdTopicId(), adUrls.get(position).getFdType(), getUserId_2());
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					Log.d(TAG, "" + t);
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(FourPeoplePKingActivity.this,
								getString(R.string.toast_services_connect_fail));
						return;
					}
					if (JsonUtils.hasStatusAndIsZero(t)) {
						// 成功
						setLookNum(position);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, "" + strMsg);
					if (AppUtils.isConnectedIfNotToToast(FourPeoplePKingActivity.this)) {
						ToastUtils.showToast(FourPeoplePKingActivity.this,
								getString(R.string.toast_services_connect_fail));
					}
				}

			});
		}
	}

	/**
	 * Raises the local count by one only after the server has accepted the view, then rebuilds the
	 * banner so the new count shows, which also resets the pager's current item.
	 */
	private void setLookNum(int position) {
		int count = adUrls.get(position).getCount();
		count += 1;
		adUrls.get(position).setCount(count);
		// 顺便刷新自动轮播ViewPager浏览次数显示
		mShowAdPagerHandler.sendEmptyMessage(0);
	}

}
