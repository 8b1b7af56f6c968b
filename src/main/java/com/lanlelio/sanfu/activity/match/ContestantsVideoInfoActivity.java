/*
 * Shows one contestant's rematch video entry. The id passed in the intent is used to fetch the
 * entry, and the parsed bean fills the cover image, avatar, name, theme, text and like and reply
 * counts. Taps on those views open the player, the author's visitor page, the replies or the
 * ranking screen. A popup opened from the More row offers WeChat Moments and Sina Weibo sharing
 * and reporting, with this activity acting as the share listener. isShareToSina, set on each
 * click, decides whether the Weibo branch or onComplete sends the share log, and liking sends a
 * signed request and raises the shown count when the server answers with status zero.
 */
package com.lanlelio.sanfu.activity.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.VideoFillPlayer;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.application.MyApplication;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_3DESECBUtil;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ShareUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选手视频信息
 *
 */
public class ContestantsVideoInfoActivity extends BaseActivity implements
		OnClickListener, PlatformActionListener {
	public static final String TAG = "ContestantsVideoInfoActivity";

	/**
	 * 赛事特指 : 决赛
	 */
	public static final String MATCH_TYPE_FINALS = "F";

	// TitleBar
	private View vTitle;
	private Button mPersonRanking;

	private SquareImageView mSquImg;
	private CircleImageView mHeadImg;
	private TextView mName, mSituational, mSituationalTheme, mLikeNum,
			mReplyNum, mContent;

	/**
	 * Both are set once in onCreate from the intent extras. fdReMatchId keys the detail, like,
	 * share-log, share page and report requests, while fdMatchTypeId is only forwarded to the
	 * ranking screen.
	 */
	private String fdReMatchId, fdMatchTypeId;

	private PopupWindow mPopupShare;

	/**
	 * Popup height in pixels, computed once in initSharePopup and used by showSharePopup to centre
	 * the popup on the tapped row.
	 */
	private int sharePopupHeight;
	/**
	 * Reset to false at the start of every click and set true only by the Weibo branch, because
	 * that branch sends the share log itself. onComplete skips its own log when this is true, so a
	 * Weibo share is logged once.
	 */
	private boolean isShareToSina = false;

	/**
	 * Starts as an empty bean, so taps made before getFinalsDetail answers read an empty object
	 * instead of a null reference. It is replaced wholesale when the detail arrives.
	 */
	MatchInfoBean finalsBean = new MatchInfoBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_finals_info);

		Intent intent = getIntent();
		fdReMatchId = intent.getStringExtra("fdRematchId");
		fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");

		// initSharePopup must run before any click can reach the share branches. getFinalsDetail
		// is asynchronous, so the views keep their layout defaults until its callback calls
		// setContent.
		initUi();
		initSharePopup();
		getFinalsDetail();
	}

	private void initUi() {
		// TitleBar
		vTitle = findViewById(R.id.finals_info_titlebar);
		TextView tvTitle = (TextView) vTitle.findViewById(R.id.title);
		tvTitle.setText(R.string.fragment_match_rematch_video);
		mPersonRanking = (Button) vTitle.findViewById(R.id.btn_titlebar_right);
		mPersonRanking.setVisibility(View.VISIBLE);
		mPersonRanking.setText(R.string.fragment_match_person_ranking);
		mPersonRanking.setOnClickListener(this);

		mSquImg = (SquareImageView) findViewById(R.id.finals_info_squImg);
		mHeadImg = (CircleImageView) findViewById(R.id.finals_info_headImg);
		mName = (TextView) findViewById(R.id.finals_info_username);
		mSituational = (TextView) findViewById(R.id.finals_info_situational);
		mSituationalTheme = (TextView) findViewById(R.id.finals_info_situational_theme);
		mLikeNum = (TextView) findViewById(R.id.finals_info_text_LikeNum);
		mReplyNum = (TextView) findViewById(R.id.finals_info_text_replyNum);
		mContent = (TextView) findViewById(R.id.finals_info_content);

		ImageButton imgbtn = (ImageButton) vTitle
				.findViewById(R.id.imgbtn_Return);
		imgbtn.setOnClickListener(this);

		mSquImg.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
		LinearLayout layoutLike = (LinearLayout) findViewById(R.id.finals_info_layout_Like);
		layoutLike.setOnClickListener(this);
		LinearLayout layoutReply = (LinearLayout) findViewById(R.id.finals_info_layout_Reply);
		layoutReply.setOnClickListener(this);
		LinearLayout layoutMore = (LinearLayout) findViewById(R.id.finals_info_layout_More);
		layoutMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		isShareToSina = false;
		switch (v.getId()) {
		case R.id.finals_info_layout_Like: {
			// The like signature needs the signed-in user's id, so a guest gets a toast and the
			// login screen instead of a request.
			if (!isStateLogined()) {
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}
			addFinalsGood();
			break;
		}
		case R.id.finals_info_layout_Reply: {
			intent = new Intent(this, MatchReplyActivity.class);
			// Ids here come from finalsBean, so a tap made before the detail loads forwards
			// whatever the empty bean returns.
			intent.putExtra("imgId", finalsBean.getId());
			startActivity(intent);
			break;
		}
		case R.id.finals_info_headImg: {
			intent = new Intent(this, MeVisitorActivity.class);
			intent.putExtra("userId", finalsBean.getUserId());
			startActivity(intent);
			break;
		}
		case R.id.finals_info_squImg:
			intent = new Intent(this, VideoFillPlayer.class);
			intent.putExtra("URL", finalsBean.getVideoUrl());
			intent.putExtra("isNeedFullScreen", false);
			startActivity(intent);
			break;

		case R.id.finals_info_layout_More: {
			// The row's y position on screen is used to place the popup beside it.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			showSharePopup(location[1]);
			break;
		}
		case R.id.imgbtn_Return: {
			finish();
			break;
		}
		// 顶部按钮
		case R.id.btn_titlebar_right: {// 个人排行
			intent = new Intent(this, PersonRankingActivity.class);
			// The bean holds a relative avatar path, which the image host prefix turns into a full
			// address, as setContent does. matchType is fixed to R, the same module code used for
			// reports.
			intent.putExtra("headUrl", "http://img.duel-square.example/" + finalsBean.getHeadUrl());
			intent.putExtra("matchType", "R");
			intent.putExtra("fdMatchTypeId", fdMatchTypeId);
			intent.putExtra("userId", finalsBean.getUserId());
			intent.putExtra("seriesId", finalsBean.getSeriesId());
			startActivity(intent);
			break;
		}

		// Share Popup
		case R.id.share_WeChatMoments: {
			dismissSharePopup();
			String wapUrl = "http://app.duel-square.example/app_match/FinalsAction!toWapDetail?active=1&model=finals&fdId="
					+ fdReMatchId;
			String title = "搭尚广场，尽情勾搭";
			// The same string is passed as both the share title and the share text.
			ShareUtils.shareToWechatMoments(this, title, title, wapUrl, this);
			break;
		}
		case R.id.share_Weibo: {
			dismissSharePopup();
			isShareToSina = true;

			// log finals share type info
			if (getUserId_2() != null) {
				// The log is sent before sharing starts, and its response is ignored because there
				// is no callback. Guests without a user id send no log.
				String shareLogUrl = UrlUtils.buildGetUrl("shareLog", fdReMatchId, getUserId_2());
				mBaseFinalHttp.get(shareLogUrl, null);
			}

			String wapUrl = "http://app.duel-square.example/app_match/FinalsAction!toWapDetail?active=1&model=finals&fdId="
					+ fdReMatchId;
			ShareUtils.shareToSinaWeibo(this, wapUrl, this);
			break;
		}
		case R.id.share_Report: {
			dismissSharePopup();
			// Unlike liking, a guest is only told to log in, and no login screen is opened.
			if (!isStateLogined()) {
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
				break;
			}
			intent = new Intent(this, ReportActivityDialog.class);
			// The report targets the entry itself, so replyId is empty and module is R. tipsterId
			// is the reporting user.
			ReportBean reportBean = new ReportBean();
			reportBean.setTopicId(fdReMatchId);
			reportBean.setReplyId("");
			reportBean.setTipsterId(getUserId_2());
			reportBean.setModule("R");
			intent.putExtra("reportBean", reportBean);
			startActivity(intent);
			break;
		}
		case R.id.share_Cancel: {
			dismissSharePopup();
			break;
		}

		default:
			break;
		}
	}

	private void getFinalsDetail() {
		String url = UrlUtils.buildGetUrl("getRematchInfo", fdReMatchId);
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String time) {
				dismissLoadingDialog();
				// A body that is not a JSON object counts as a server failure. A valid object that
				// fails JsonUtils.hasSizeAndIsOne is ignored, leaving the views unchanged.
				if (JsonUtils.getJsonObj(time) == null) {
					ToastUtils.showToast(ContestantsVideoInfoActivity.this, getString(R.string.toast_services_connect_fail));

				} else {
					if (JsonUtils.hasSizeAndIsOne(time)) {
						finalsBean = JsonUtils.getRematchVideoInfoType(time);
						setContent();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The failure toast is shown only when AppUtils.isConnectedIfNotToToast returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(ContestantsVideoInfoActivity.this)) {
					ToastUtils.showToast(ContestantsVideoInfoActivity.this, getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	private void setContent() {
		mBaseFinalBitmap.display(mSquImg, "http://img.duel-square.example/" + finalsBean.getImgUrl());
		mBaseFinalBitmap.display(mHeadImg, "http://img.duel-square.example/" + finalsBean.getHeadUrl(), mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		mName.setText(finalsBean.getUserName());
		mSituational.setText("情　景");
		mSituationalTheme.setText(" : " + finalsBean.getTitle());
		mContent.setText(finalsBean.getContent());
		// Concatenating with an empty string passes a String, because TextView.setText(int) would
		// treat the number as a resource id.
		mLikeNum.setText(finalsBean.getGood() + "");
		mReplyNum.setText(finalsBean.getReply() + "");
	}

	private void addFinalsGood() {
		String finalsInfoId = finalsBean.getId();
		showLoadingDialog();
		try {
			// The signature is the MD5 of the entry id, a bar and the user id, then 3DES-ECB
			// encrypted, and it is sent with both ids. Any exception while signing or requesting
			// is printed, and no request is sent.
			String useridencrypt = Secret_MD5Utils.getMD5Str(finalsInfoId + "|" + getUserId_2());
			String sign = Secret_3DESECBUtil.encryptThreeDESECB(useridencrypt);
			String url = UrlUtils.buildGetUrl("addRematchGood", finalsInfoId, getUserId_2(), sign);
			mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String time) {
					dismissLoadingDialog();
					if (JsonUtils.getJsonObj(time) == null) {
						ToastUtils.showToast(ContestantsVideoInfoActivity.this, getString(R.string.toast_services_connect_fail));
					} else {
						// The server message is shown whatever the status.
						ToastUtils.showToast(ContestantsVideoInfoActivity.this, JsonUtils.getMsg(time));
						// Only status zero counts as a new like. The count is raised locally, so
						// 12 becomes 13 in both the bean and the label, without fetching the
						// detail again.
						if (JsonUtils.hasStatusAndIsZero(time)) {
							Integer i = finalsBean.getGood();
							i++;
							finalsBean.setGood(i);
							mLikeNum.setText("" + i);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					dismissLoadingDialog();
					if (AppUtils.isConnectedIfNotToToast(ContestantsVideoInfoActivity.this)) {
						ToastUtils.showToast(ContestantsVideoInfoActivity.this, getString(R.string.toast_services_connect_fail));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSharePopup() {
		View view = getLayoutInflater().inflate(
				R.layout.popup_contestants_info_more_menu, null);
		view.findViewById(R.id.share_WeChatMoments).setOnClickListener(this);
		view.findViewById(R.id.share_Weibo).setOnClickListener(this);
		view.findViewById(R.id.share_Report).setOnClickListener(this);
		view.findViewById(R.id.share_Cancel).setOnClickListener(this);

		// The popup is focusable, so it takes key events while it is shown.
		mPopupShare = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupShare.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
		// A background drawable is needed for the focusable popup to close on an outside touch or
		// the back key.
		mPopupShare.setBackgroundDrawable(new BitmapDrawable());
		// For example, with Dp2Px converting 160 dp at density 3, this gives 480 + 4 = 484 px.
		sharePopupHeight = AppUtils.Dp2Px(this, 160) + 4;
	}

	@SuppressLint("InlinedApi")
	private void showSharePopup(int moreY) {
		if (mPopupShare != null) {
			Log.d(TAG, "sharePopupHeight : " + sharePopupHeight);
			// The offset is measured from the screen's vertical middle. With moreY 1500,
			// screenHeight 1920 and popup height 484, y = 1500 - 960 - 242 = 298.
			int y = moreY - (((MyApplication) getApplication()).screenHeight / 2) - (sharePopupHeight / 2);
			mPopupShare.showAtLocation((View) findViewById(R.id.layout), Gravity.RIGHT, 0, y);
		}
	}

	private void dismissSharePopup() {
		if (mPopupShare != null)
			mPopupShare.dismiss();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		ToastUtils.showToast(this, "分享取消了");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		ToastUtils.showToast(this, "分享成功");
		// Weibo shares were already logged when they started, and guests are never logged.
		if (isShareToSina == false && getUserId_2() != null) {
			// log finals share type info
			String shareLogUrl = UrlUtils.buildGetUrl("shareLog", fdReMatchId, getUserId_2());
			mBaseFinalHttp.get(shareLogUrl, null);
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		ToastUtils.showToast(this, "分享失败");
	}
}
