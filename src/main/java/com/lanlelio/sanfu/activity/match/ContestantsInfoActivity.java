/*
 * Shows a rematch contestant's profile with a swipeable photo pager, per-photo like and reply
 * counts, and a share and report popup. onCreate reads the rematch and match-type ids from the
 * intent and fetches the contestant JSON. parseRematchJson fills conBean and adUrls, then
 * getBitmapFromNet downloads every photo in parallel. The pager is built through mViewPagerHandler
 * only after every download has reported back, success or failure, and page changes come back
 * through mPagerChangeHandler to swap the counters. Likes go to the server with a hashed and
 * encrypted token, and the isShareToSina flag decides which code path logs a completed share.
 */
package com.lanlelio.sanfu.activity.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.match.FragMatchPageAdapter;
import com.lanlelio.sanfu.application.MyApplication;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ConInfoImgBean;
import com.lanlelio.sanfu.bean.MatchContestantsInfoBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ImageUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_3DESECBUtil;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ShareUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.MTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
* 描述：参战选手详情页
*/
public class ContestantsInfoActivity extends BaseActivity implements OnClickListener, PlatformActionListener {

	public final static String TAG = "ContestantsInfoActivity";

	/**
	 * Sent as the matchType extra to the ranking screen and as the module of a report.
	 */
	public final static String MATCH_TYPE_REMATCH = "R";

	private View titleBar, content_part;// 顶部titlebar

	private CircleImageView img_head;// 头像
	private TextView tv_name, tv_LikeNum, tv_ReplyNum;// 姓名，点赞数，回复数
	private Button mPersonRanking;// 个人排行榜
	
	private LinearLayout layout_like, layout_reply, layout_more;

	private MTextView tv_declaration;
	private View mPhotoView;
	private View mLayoutPhoto;
	private ViewPager mViewPager;
	private LinearLayout mPagerIndicator;
	private ProgressBar mProgressBar;

	/**
	 * Stays null until the info response is parsed; the ranking and head-image clicks check for
	 * that.
	 */
	private MatchContestantsInfoBean conBean;
	/**
	 * Null until a response carrying a "list" array is parsed; its order is the pager's page
	 * order, so index i here is page i.
	 */
	private ArrayList<ConInfoImgBean> adUrls;// 所有图片url集合
	/**
	 * Filled once, in tag order, after every download has finished; failed downloads leave null
	 * entries, which onDestroy skips.
	 */
	List<Bitmap> adBitmaps = new ArrayList<Bitmap>();// 所有请求到的图片bit
	// TreeMap: 基于红黑树（Red-Black tree）的 NavigableMap
	// 实现。该映射根据其键的自然顺序进行排序，或者根据创建映射时提供的 Comparator 进行排序，具体取决于使用的构造方法。
	TreeMap<Integer, Bitmap> map = new TreeMap<Integer, Bitmap>();
	
	//统计好评数、回复数
	private ArrayList<Integer> arrGoods = new ArrayList<Integer>();
	/**
	 * arrGoods and arrReplys are rebuilt from adUrls when the pager is created and are indexed by
	 * page position in mPagerChangeHandler.
	 */
	private ArrayList<Integer> arrReplys = new ArrayList<Integer>();

	private String fdReMatchId;// 赛纳id
	private String fdMatchTypeId;// 赛事类型Id

	// 分享弹出框
	private PopupWindow mPopupShare;
	/**
	 * Set only by the Weibo button and reset on every click; true means the share was already
	 * logged before sharing began.
	 */
	private boolean isShareToSina = false;// 判断是否分享至新浪

	/**
	 * Popup height in pixels, used by showSharePopup to place the popup against the tapped view.
	 */
	private int sharePopupHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_contestants_info);
		// 获取控件
		initUi();

		Intent intent = getIntent();
		fdReMatchId = intent.getStringExtra("fdRematchId");
		fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");
		// The ids must be read before this call because the request URL is built from fdReMatchId.
		getReMatchInfo();

	}

	@Override
	protected void onDestroy() {
		// Recycles every downloaded photo; entries are null for images whose download failed.
		for (Bitmap bitmap : adBitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		System.gc();

		super.onDestroy();
	}

	/** 获取要操作的控件 */
	private void initUi() {
		titleBar = (View) findViewById(R.id.match_contestants_titlebar);
		titleBar.findViewById(R.id.title).setVisibility(View.GONE);
		ImageButton imgbtnReturn = (ImageButton) titleBar
				.findViewById(R.id.imgbtn_Return);
		imgbtnReturn.setOnClickListener(this);

		// 个人排行榜
		mPersonRanking = (Button) titleBar.findViewById(R.id.btn_titlebar_right);
		mPersonRanking.setVisibility(View.VISIBLE);
		mPersonRanking.setText(R.string.fragment_match_person_ranking);
		mPersonRanking.setOnClickListener(this);

		content_part = (View) findViewById(R.id.match_contestants_content);
		img_head = (CircleImageView) content_part
				.findViewById(R.id.match_info_headImg);
		tv_name = (TextView) content_part.findViewById(R.id.match_info_username);
		tv_declaration = (MTextView) content_part
				.findViewById(R.id.match_info_match_content);
		tv_declaration.setTextColor(getResources().getColor(
				R.color.app_text_gray));
		tv_declaration.setVisibility(View.VISIBLE);

		layout_like = (LinearLayout) content_part
				.findViewById(R.id.match_info_layout_Like);
		layout_reply = (LinearLayout) content_part
				.findViewById(R.id.match_info_layout_Reply);
		layout_more = (LinearLayout) content_part
				.findViewById(R.id.match_info_layout_More);

		tv_LikeNum = (TextView) content_part.findViewById(R.id.text_LikeNum);
		tv_ReplyNum = (TextView) content_part.findViewById(R.id.text_replyNum);
		tv_ReplyNum.setVisibility(View.VISIBLE);

		// 设置图片相关
		mPhotoView = (View) findViewById(R.id.match_info_viewpage_ad);
		mLayoutPhoto = mPhotoView.findViewById(R.id.layout_Photos);
		// Fixes the photo area to a height from AppUtils so the pager keeps one size while images
		// are still loading.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getRematchPhotoHeight(this));
		mLayoutPhoto.setLayoutParams(layoutParam);
		mViewPager = (ViewPager) mPhotoView.findViewById(R.id.viewpager_gameshow);
		mPagerIndicator = (LinearLayout) mPhotoView
				.findViewById(R.id.layout_indicator_gameshow);
		mProgressBar = (ProgressBar) mPhotoView
				.findViewById(R.id.contestants_info_progressBar);

		// 设置监听器
		img_head.setOnClickListener(this);
		layout_like.setOnClickListener(this);
		layout_reply.setOnClickListener(this);
		layout_more.setOnClickListener(this);

		// The popup's buttons use this same onClick, so their ids are handled in the same switch
		// as the page's views.
		initSharePopup();
	}

	@Override
	public void onClick(View v) {

		// Cleared on every click so that only a share started from the Weibo button counts as
		// already logged in onComplete.
		isShareToSina = false;

		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;

		case R.id.btn_titlebar_right:
			// Before the info response arrives there is no user or series id to pass on, so a
			// toast is shown instead.
			if (conBean == null) {
				ToastUtils.showToast(ContestantsInfoActivity.this,
						"暂未获取到数据");
				return;
			}
			Intent intent1 = new Intent(ContestantsInfoActivity.this,
					PersonRankingActivity.class);
			//转换为绝对路径
			intent1.putExtra("headUrl","http://img.example/"+conBean.getHeadUrl());
			intent1.putExtra("matchType", MATCH_TYPE_REMATCH);
			intent1.putExtra("fdMatchTypeId", fdMatchTypeId);
			intent1.putExtra("userId", conBean.getUserId());
			intent1.putExtra("seriesId", conBean.getSeriesId());
			startActivity(intent1);

			break;

		case R.id.match_info_headImg:
			// Does nothing when the info has not loaded or the user id is empty.
			String userId1 = conBean == null ? null : conBean.getUserId();
			if (userId1 == null || userId1.equals("")){
				return;
			}
			Intent intent = new Intent(this,
					MeVisitorActivity.class);
			intent.putExtra("userId", userId1);
			startActivity(intent);

			break;

		case R.id.match_info_layout_Like:

			if (!isStateLogined()) {
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// Likes the photo on the pager's current page, whose index matches adUrls.
				addRematchGood(mViewPager.getCurrentItem());
			}
			break;

		case R.id.match_info_layout_Reply:

			int current02 = mViewPager.getCurrentItem();
			// Guards against a tap before the photo list is parsed or a page index past its end.
			if (adUrls == null || current02 >= adUrls.size()) {
				return;
			}
			Intent intent2 = new Intent(ContestantsInfoActivity.this,MatchReplyActivity.class);
			intent2.putExtra("imgId", adUrls.get(current02).getImgId());
			startActivity(intent2);

			break;

		case R.id.match_info_layout_More:

			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Only the vertical screen position of the More view is used to place the popup.
			showSharePopup(location[1]);
			break;
		case R.id.share_WeChatMoments:
			dismissSharePopup();
			ShareUtils.shareToWechatMoments(ContestantsInfoActivity.this,
					"搭尚广场，尽情勾搭",
					"搭尚广场，尽情勾搭",
					"http://app.example/app_match/RematchAction!toWapDetail?active=1&model=rematch"
							+"&fdId=" + fdReMatchId,
					this);
			break;

		case R.id.share_Weibo:
			dismissSharePopup();
			isShareToSina = true;
			// The share is logged here, before sharing starts, because onComplete skips logging
			// when isShareToSina is true; without a user id nothing is logged.
			if (getUserId_2() != null) {
				mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog", fdReMatchId, getUserId_2()), null);
			}
			ShareUtils.shareToSinaWeibo(
					ContestantsInfoActivity.this,
					"http://app.example/app_match/RematchAction!toWapDetail?active=1&model=rematch"
							+"&fdId=" + fdReMatchId, this);
			break;

		case R.id.share_Report:
			dismissSharePopup();
			// Unlike the like button, a logged-out user only gets a toast here and is not sent to
			// the login screen.
			if (!isStateLogined()) {
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
			} else {
				Intent repIntent = new Intent(this, ReportActivityDialog.class);
				ReportBean bean = new ReportBean();
				bean.setTopicId(fdReMatchId);
				bean.setReplyId("");
				bean.setTipsterId(getUserId_2());

				bean.setModule(MATCH_TYPE_REMATCH);
				repIntent.putExtra("reportBean", bean);
				startActivity(repIntent);
			}
			break;

		case R.id.share_Cancel:
			dismissSharePopup();
			break;

		default:
			break;
		}
	}

	/***
	 * 初始化分享菜单
	 */
	private void initSharePopup() {

		View view = getLayoutInflater().inflate(
				R.layout.popup_contestants_info_more_menu, null);
		view.findViewById(R.id.share_WeChatMoments).setOnClickListener(this);
		view.findViewById(R.id.share_Weibo).setOnClickListener(this);
		view.findViewById(R.id.share_Report).setOnClickListener(this);
		view.findViewById(R.id.share_Cancel).setOnClickListener(this);

		// Focusable, so the popup takes key and touch focus while it is open.
		mPopupShare = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		mPopupShare.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
		// A non-null background lets the popup close on a touch outside it or on the back key.
		mPopupShare.setBackgroundDrawable(new BitmapDrawable());

		sharePopupHeight = 160;
		// Converted from dp to pixels for this screen, plus four pixels; at a density of 3 this
		// gives 160*3+4 = 484.
		sharePopupHeight = AppUtils.Dp2Px(ContestantsInfoActivity.this, sharePopupHeight) + 4;
	}

	@SuppressLint("InlinedApi")
	private void showSharePopup(int moreY) {

		if (mPopupShare != null) {
			Log.d(TAG, "sharePopupHeight : " + sharePopupHeight);
			// With no vertical gravity the popup is centred vertically, so dy shifts it from the
			// screen centre. Its centre ends up at moreY minus half its height, which puts its
			// bottom edge at the tapped view's top. Example: screenHeight 1920, moreY 1500 and
			// height 484 give dy = 1500 - 960 - 242 = 298.
			int dy = moreY - ((MyApplication) getApplication()).screenHeight
					/ 2 - sharePopupHeight / 2;
			mPopupShare.showAtLocation((View) findViewById(R.id.layout),
					 Gravity.CENTER_HORIZONTAL | Gravity.RIGHT, 0, dy);
		}
	}

	private void dismissSharePopup() {
		if (mPopupShare != null) {
			mPopupShare.dismiss();
		}
	}

	/***
	 * 加载赛纳参战选手信息 ，
	 */
	private void getReMatchInfo() {
		showLoadingDialog();
		// The loading dialog shown above is dismissed in both callbacks.
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getRematchInfo", fdReMatchId), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();

				// An unparseable body gets the connection-failure toast, a body that
				// JsonUtils.hasSizeAndIsOne accepts is parsed, and anything else gets a plain
				// failure toast.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(ContestantsInfoActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasSizeAndIsOne(t)) {
					parseRematchJson(t);
				} else {
					ToastUtils.showToast(ContestantsInfoActivity.this,
							"获取失败");
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The connection-failure toast is shown only when AppUtils.isConnectedIfNotToToast
				// returns true.
				if (AppUtils.isConnectedIfNotToToast(ContestantsInfoActivity.this)) {
					ToastUtils.showToast(ContestantsInfoActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	private void parseRematchJson(String t) {
		JSONObject jsonOb;
		try {
			jsonOb = new JSONObject(t);
			// A new bean replaces any earlier one; every field is optional and is set and shown
			// only when its key is present.
			conBean = new MatchContestantsInfoBean();
			if (jsonOb.has("userId")) {
				conBean.setUserId(jsonOb.getString("userId"));
			}
			if (jsonOb.has("seriesId")) {
				conBean.setSeriesId(jsonOb.getString("seriesId"));
			}
			if (jsonOb.has("headUrl")) {
				conBean.setHeadUrl(jsonOb.getString("headUrl"));
				mBaseFinalBitmap.display(img_head, "http://img.example/"+conBean.getHeadUrl(),
						mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
			}
			if (jsonOb.has("name")) {
				conBean.setName(jsonOb.getString("name"));
				tv_name.setText(conBean.getName());
			}
			if (jsonOb.has("content")) {
				conBean.setContent(jsonOb.getString("content"));
				tv_declaration.setMText(conBean.getContent());
			}
			if (jsonOb.has("list")) {
				JSONArray array = jsonOb.getJSONArray("list");

				// A new list replaces the old one each time. A JSONException partway through keeps
				// the entries parsed so far and skips the photo downloads.
				adUrls = new ArrayList<ConInfoImgBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					ConInfoImgBean imgBean = new ConInfoImgBean();
					if (obj.has("imgId")) {
						imgBean.setImgId(obj.getString("imgId"));
					}
					if (obj.has("url")) {
						imgBean.setUrl(obj.getString("url"));
					}
					if (obj.has("seqNo")) {
						imgBean.setSeqNo(obj.getString("seqNo"));
					}
					if(obj.has("reply")){
						imgBean.setReply(obj.getInt("reply"));
					}
					
					if(obj.has("replyId")){
						imgBean.setReplyId(obj.getString("replyId"));
					}else{
						// A missing replyId becomes "0" rather than null.
						imgBean.setReplyId("0");
					}
					
					if(obj.has("good")){
						imgBean.setGood(obj.getInt("good"));
					}

					adUrls.add(imgBean);
				}
				
				// The counters start from the first photo because the pager opens on page 0; an
				// empty list leaves them as the layout set them.
				if(!adUrls.isEmpty()){
					tv_LikeNum.setText(adUrls.get(0).getGood()+"");
					tv_ReplyNum.setText(adUrls.get(0).getReply()+"");
				}
				

				// Runs only when a "list" key was present.
				getBitmapFromNet();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 请求图片并存储 */
	private void getBitmapFromNet() {
		// Captured once so every callback compares the map against the same expected count.
		final int adImgSize = adUrls.size();
		for (int i = 0; i < adUrls.size(); i++) {
			// Tags start at 1 and the TreeMap orders by tag, so map.values() comes out in list
			// order no matter which download finishes first.
			new AjaxRequestImage().ajaxRequestImage(this, i + 1,
					"http://img.example/" + adUrls.get(i).getUrl(),
					mBaseFinalBitmap, new AjaxRequestImage.AjaxImageCallBack() {

						@Override
						public void onSuccess(Bitmap response, Object tag) {
							Log.d(TAG, "onSuccess:" + (Integer) tag);
							// Each photo is shrunk with ImageUtils.getSmallBitmap before it is
							// stored.
							map.put((Integer) tag, ImageUtils.getSmallBitmap(response, 504, 636));
							judgeShowViewPager();
						}

						@Override
						public void onFail(Object tag) {
							Log.d(TAG, "onFail:" + (Integer) tag);
							// A failed image still adds its key so the count can reach adImgSize;
							// its page gets a null bitmap.
							map.put((Integer) tag, null);
							judgeShowViewPager();
						}

						/** 当获取图片之后，判断是否要展示ViewPager */
						public void judgeShowViewPager() {
							// Fires once the map holds one entry per photo; with three photos and
							// tags 1, 2 and 3, that is after the third callback. An empty list
							// starts no download, so this never runs and the progress bar stays
							// visible.
							if (map.size() == adImgSize) {
								adBitmaps.addAll(map.values());
								// Hands pager setup to the handler, so the views are touched on
								// the thread that created it, which is the main thread.
								mViewPagerHandler.sendEmptyMessage(0);
							}
						}
					});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mViewPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressBar.setVisibility(View.GONE);
			// Keeps one page on each side of the current one alive.
			mViewPager.setOffscreenPageLimit(1);
			// Counts are copied from adUrls in page order so that mPagerChangeHandler can look
			// them up by position.
			arrGoods.clear();
			arrReplys.clear();
			for (ConInfoImgBean info : adUrls) {
				arrGoods.add(info.getGood());
				arrReplys.add(info.getReply());
			}
			mViewPager.setAdapter(new FragMatchPageAdapter(
					ContestantsInfoActivity.this, mViewPager, mPagerIndicator,
					adBitmaps, mPagerChangeHandler));
			}
		};

		@SuppressLint("HandlerLeak")
		private Handler mPagerChangeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 is the page position sent by the pager adapter; it indexes the lists built
				// in mViewPagerHandler.
				int position = msg.arg1;
				tv_LikeNum.setText(""+arrGoods.get(position));
				tv_ReplyNum.setText(""+arrReplys.get(position));
				
			}
		};

		/** 给当前图片点赞 */
		private void addRematchGood(final int position) {
			// Returns quietly if the photo list is not loaded or the position is past its end; a
			// null image id also sends nothing.
			if (adUrls == null || position >= adUrls.size()) {
				return;
			}
			String imgId = adUrls.get(position).getImgId();
			
			if (imgId != null) {

				showLoadingDialog();
				try {
					// The token is the MD5 of imgId, a pipe and the user id, encrypted with
					// Secret_3DESECBUtil, and it is sent alongside those two ids.
					String encryptThreeDESECB = Secret_3DESECBUtil.encryptThreeDESECB(Secret_MD5Utils.getMD5Str(imgId+"|"+getUserId_2()));
					
					mBaseFinalHttp.get(UrlUtils.buildGetUrl("addRematchGood", imgId, getUserId_2(),encryptThreeDESECB), new AjaxCallBack<String>() {

								@Override
								public void onSuccess(String t) {
									dismissLoadingDialog();
									if (JsonUtils.getJsonObj(t) == null) {
										ToastUtils.showToast(ContestantsInfoActivity.this,
														getString(R.string.toast_services_connect_fail));
									} else {
										ToastUtils.showToast(ContestantsInfoActivity.this,
														JsonUtils.getMsg(t));
										// Counts go up locally only when the status is zero; the
										// server message is toasted either way. Example: a good
										// count of 5 becomes 6 in adUrls, arrGoods and the label.
										if (JsonUtils.hasStatusAndIsZero(t)) {
											
											//计数 +1
											int inew = adUrls.get(position).getGood() + 1;
											adUrls.get(position).setGood(inew);
											// arrGoods is empty until the pager is built, so this
											// bound check skips it then; the new count is still
											// kept in adUrls, from which arrGoods is rebuilt.
											if (position < arrGoods.size()) {
												arrGoods.set(position, inew);
											}
											tv_LikeNum.setText(""+inew);
										}
									}

								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									Log.d(TAG, strMsg + "");
									dismissLoadingDialog();
									if (AppUtils.isConnectedIfNotToToast(ContestantsInfoActivity.this)) {
										ToastUtils.showToast(ContestantsInfoActivity.this,
												getString(R.string.toast_services_connect_fail));
									}

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			ToastUtils.showToast(ContestantsInfoActivity.this, "分享取消了");
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			ToastUtils.showToast(ContestantsInfoActivity.this, "分享成功");
			// Weibo shares were logged when they started, so only other platforms log the share
			// here, and only when there is a user id.
			if (!isShareToSina) {
				if (getUserId_2() != null) {
					mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog",
							fdReMatchId, getUserId_2()), null);
				}
			}

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			ToastUtils.showToast(ContestantsInfoActivity.this, "分享失败");
		}

	}
