/*
 * Shows one PK for the chat id passed in the "id" extra. getPkDetail posts to the server and fills
 * mUser, and also mToUser when a challenger exists; initUi then draws either both sides or the
 * waiting layout. When the response carries fdCreateTime, startPkCountdown starts two Handler
 * loops that share pkCountdownminutes and pkCountdown: one ticks once a minute and one blinks the
 * colon. Taking up the challenge goes through a popup to topic pages, and their result codes lead
 * back to pkChat or to a fresh getPkDetail. Likes are posted by praiseChatPk and added to the
 * shown count locally, without refetching.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PkInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 搭讪-PK 页面
 * 
 */
public class AccostPKActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "AccostPKActivity";
	
	private boolean hasToUser; // 是否已经有人加入PK
	private PkInfoBean mUser; // PK发起人 相关信息
	private PkInfoBean mToUser; // PK应战人 相关信息
	private TextView mTextCountDown;
	/**
	 * Holds the "HH:mm" text shown in mTextCountDown: first the server's fdCreateTime string, then
	 * each value built by formatPkCountdown.
	 */
	private String pkCountdown;
	/**
	 * Minutes left, shared by both countdown runnables; each loop stops rescheduling once this
	 * reaches 0.
	 */
	private int pkCountdownminutes;
	/**
	 * Created while the activity is constructed, so it is tied to that thread's looper, and both
	 * countdown runnables run there and update the TextView.
	 */
	private Handler handler = new Handler();
	/**
	 * Set in onDestroy; both countdown runnables check it before each tick so that they stop
	 * rescheduling themselves once the activity is gone.
	 */
	private boolean isActivityDestory;
	private String chatId; // 发起用户的聊吧号
	
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy so that any countdown tick still queued sees it and ends its
		// loop.
		isActivityDestory = true;
		super.onDestroy();
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accost_pk);
		
		// Used both for the detail request and as the from-side id when pkChat is called after an
		// existing topic is chosen.
		chatId = getIntent().getStringExtra("id");
		getPkDetail();
	}
	
	

	/**
	 * 获取PK的详情
	 */
	private void getPkDetail() {
		showLoadingDialog("请稍候");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("getPkDetail", chatId, getUserId_2()),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						// A body that is not JSON is treated the same as a connection failure.
						if (null == JsonUtils.getJsonObj(t)) {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
							return;
						}
						if (JsonUtils.hasStatusAndIsZero(t)) {
							JSONObject jsonObject = JsonUtils.getJsonObj(t);
							// Without "from" there is nothing to draw, so the UI is left untouched
							// and a generic error toast is shown.
							if (jsonObject.has("from")) {
								mUser = JsonUtils.getPkInfo(jsonObject, "from");
								if (jsonObject.has("to")) {
									mToUser = JsonUtils.getPkInfo(jsonObject,"to");
									hasToUser = true;
									// The countdown starts only when there is a challenger and
									// fdCreateTime is present; startPkCountdown splits the value
									// on its colon, so it must be "hours:minutes" text.
									if (jsonObject.has("fdCreateTime")) {
										pkCountdown = JsonUtils.jsonGetString(jsonObject,"fdCreateTime");
										startPkCountdown();
									}
								}
								// Runs on every successful fetch, including the refreshes after a
								// PK is created or joined, so texts and listeners are set again
								// each time.
								initUi();
							} else 
								ToastUtils.showToast(AccostPKActivity.this, "服务器异常");
						} else 
							ToastUtils.showToast(AccostPKActivity.this,JsonUtils.getMsg(t));
					}

					@Override
					public void onFailure(Throwable t,
							int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						// When the connectivity check fails the method just returns; the
						// connection-fail toast is shown only when the network looks up.
						if (!AppUtils.isConnectedIfNotToToast(AccostPKActivity.this)) {
							return;
						} else {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	/**
	 * 初始化Ui
	 */
	private void initUi() {
		// 标题栏
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		if (hasToUser) {
			((TextView) titlebar.findViewById(R.id.title)).setText("每日PK挑战");
		} else {
			((TextView) titlebar.findViewById(R.id.title)).setText("一对一PK");
		}
		// The right title button gets an icon and a listener but is then hidden with GONE; the
		// share case in onClick handles it if it is ever shown.
		ImageButton imgbtnTitlebarRight = (ImageButton) titlebar.findViewById(R.id.imgbtn_titlebar_right);
		imgbtnTitlebarRight.setImageResource(R.drawable.title_more);
		imgbtnTitlebarRight.setOnClickListener(this);
		imgbtnTitlebarRight.setVisibility(View.GONE);
		
		// 发起人的信息设置
		CircleImageView userHead = (CircleImageView) findViewById(R.id.cimg_UserHead);
		// Image paths from the bean are appended to a fixed host, and the head uses
		// mUserHeadLoadingBitmap both while loading and on failure.
		mBaseFinalBitmap.display(userHead, "http://img.photos.example/" + mUser.getHeadUrl(), 90, 90, 
				mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		userHead.setOnClickListener(this);
		((TextView) findViewById(R.id.text_Username)).setText(mUser.getUserName());
		((TextView) findViewById(R.id.text_UserWin)).setText("胜利: " + mUser.getWinCount());
		((TextView) findViewById(R.id.text_UserLose)).setText("败北: " + mUser.getLoseCount());
		((TextView) findViewById(R.id.text_UserTopic)).setText(mUser.getTalkName());
		((TextView) findViewById(R.id.text_UserContent)).setText(mUser.getTalkName() + mUser.getContent());
		mBaseFinalBitmap.display((SquareImageView) findViewById(R.id.squimg_UserImg),
				"http://img.photos.example/" + mUser.getPhotoUrl(), 320, 320);
		((TextView) findViewById(R.id.text_UserLike)).setText(mUser.getLikeCount() + "");
		
		// Ui的初始化, 获取控件等
		findViewById(R.id.imgbtn_PkRule).setOnClickListener(this);
		// startPkCountdown is called before initUi in getPkDetail, but its runnables are only
		// posted to the handler, so they run after this field has been set.
		mTextCountDown = (TextView) findViewById(R.id.text_CountDown);
		View layoutToUser = findViewById(R.id.layout_ToUser);
		View layoutNoToUser = findViewById(R.id.layout_NoToUser);
		// Exactly one of the two layouts is visible; INVISIBLE rather than GONE keeps the hidden
		// layout's space.
		if (hasToUser) { // 已经有人应战
			layoutToUser.setVisibility(View.VISIBLE);
			layoutNoToUser.setVisibility(View.INVISIBLE);
			initToUserUi();
		} else { // 等待人应战
			layoutToUser.setVisibility(View.INVISIBLE);
			layoutNoToUser.setVisibility(View.VISIBLE);
			// The challenge button gets a listener only while nobody has joined yet.
			findViewById(R.id.squimg_ToPk).setOnClickListener(this);
		}
	}

	
	/**
	 * 如果已经有用户和发起用户进行PK battle , 初始化用户界面
	 */
	private void initToUserUi() {
		// The like buttons are wired only here, so liking is possible only once both sides exist.
		findViewById(R.id.text_UserLike).setOnClickListener(this);
		findViewById(R.id.text_ToUserLike).setOnClickListener(this);
		
		CircleImageView userHead = (CircleImageView) findViewById(R.id.cimg_ToUserHead);
		mBaseFinalBitmap.display(userHead, "http://img.photos.example/" + mToUser.getHeadUrl(), 90, 90, 
				mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		userHead.setOnClickListener(this);
		((TextView) findViewById(R.id.text_ToUsername)).setText(mToUser.getUserName());
		((TextView) findViewById(R.id.text_ToUserWin)).setText("胜利: " + mToUser.getWinCount());
		((TextView) findViewById(R.id.text_ToUserLose)).setText("败北: " + mToUser.getLoseCount());
		((TextView) findViewById(R.id.text_ToUserTopic)).setText(mToUser.getTalkName());
		((TextView) findViewById(R.id.text_ToUserContent)).setText(mToUser.getTalkName() + mToUser.getContent());
		mBaseFinalBitmap.display((SquareImageView) findViewById(R.id.squimg_ToUserImg),
				"http://img.photos.example/" + mToUser.getPhotoUrl(), 320, 320);
		((TextView) findViewById(R.id.text_ToUserLike)).setText(mToUser.getLikeCount() + "");
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.imgbtn_Return: // 返回
				finish();
				break;
			case R.id.imgbtn_titlebar_right: // 分享
				ToastUtils.showToast(AccostPKActivity.this, "分享");
				break;
			case R.id.imgbtn_PkRule: // PK规则
				intent = new Intent(AccostPKActivity.this, AgreementActivity.class);
				intent.putExtra("who", "pk");
				intent.putExtra("fdChatId", chatId);
				startActivity(intent);
				break;
			case R.id.cimg_UserHead: // 发起用户头像
				intent = new Intent(AccostPKActivity.this, MeVisitorActivity.class);
				intent.putExtra("userId", mUser.getUserId());
				startActivity(intent);
				break;
			case R.id.text_UserLike: // 发起用户赞
				// true tells praiseChatPk to update the initiator's count on success.
				praiseChatPk(mUser.getChatId(), true);
				break;
			case R.id.cimg_ToUserHead: // 应战用户头像
				intent = new Intent(AccostPKActivity.this, MeVisitorActivity.class);
				intent.putExtra("userId", mToUser.getUserId());
				startActivity(intent);
				break;
			case R.id.text_ToUserLike: // 应战用户赞
				praiseChatPk(mToUser.getChatId(), false);
				break;
			case R.id.squimg_ToPk: // 应战按钮
				if (!isStateLogined()) { // 没有登录进行提示
					ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_please_login));
					startActivity(new Intent(AccostPKActivity.this,LoginActivity.class));
				} else {
					if (getUserId_2().equals(mUser.getUserId())) { // 防止用户和自己PK
						ToastUtils.showToast(AccostPKActivity.this, "自己不能和自己PK");
					} else {
						showPkPopupWindow();
					}
				}
				break;
			case R.id.popbtn_ChoicePublish: // 继续PK 选择聊吧话题
				// Both popup cases use request code 0; onActivityResult tells their outcomes apart
				// only by result code.
				intent = new Intent(AccostPKActivity.this, PKChoiceTopicActivity.class);
				startActivityForResult(intent, 0);
				dismissPkPopupWindow();
				break;
			case R.id.popbtn_Publish: // 继续PK 第一次PK
				intent = new Intent(AccostPKActivity.this, PublishTopicActivity.class);
				intent.putExtra("pk", true);
				// Passes the initiator's chat id taken from the fetched bean, not the chatId field
				// read from the intent.
				intent.putExtra("chatId", mUser.getChatId());
				startActivityForResult(intent, 0);
				dismissPkPopupWindow();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * resultCode 10102表示发起PK成功
	 * resultCode 30103表示选择已经发表话题进行PK
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new topic was published for this PK, so the detail is refetched to show the challenger
		// side.
		if (resultCode == 10102) { // 第一次PK发起成功, 刷新界面数据
			getPkDetail();
		}
		// An existing topic was chosen: its id comes back as the "chatId" extra and is joined
		// through pkChat, which refetches on success.
		if (resultCode==30103) {
			pkChat(chatId, data.getStringExtra("chatId"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 已经发表的聊吧话题进行PK
	 * 
	 * @param fromChatId 发起用户的聊吧号
	 * @param toChatId 选择的聊吧号
	 */
	private void pkChat(String fromChatId, String toChatId) {
		showLoadingDialog("请稍候");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("pkChat", fromChatId, toChatId),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (null == JsonUtils.getJsonObj(t)) {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
							return;
						}
						if (JsonUtils.hasStatusAndIsZero(t)) {
							// On success the whole detail is reloaded rather than patched locally.
							getPkDetail();
						} else {
							ToastUtils.showToast(AccostPKActivity.this, JsonUtils.getMsg(t));
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (!AppUtils.isConnectedIfNotToToast(AccostPKActivity.this)) {
							return;
						} else {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	
	
	/**
	 *  聊吧PK点赞
	 * 
	 * @param chatId chatId
	 * @param isUser 发起用户
	 */
	private void praiseChatPk(String chatId, final boolean isUser) {
		showLoadingDialog();
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("praiseChatPk", chatId, getUserId_2()), 
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (null == JsonUtils.getJsonObj(t)) {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
							return;
						}
						if (JsonUtils.hasStatusAndIsZero(t)) {
							// The shown count is raised by 5 with no refetch, e.g. 12 becomes 17;
							// the server's own count is not read back.
							if (isUser) { // 刷新发起人赞
								int like = mUser.getLikeCount();
								mUser.setLikeCount(like + 5);
								((TextView) findViewById(R.id.text_UserLike)).setText(mUser.getLikeCount() + "");
							} else { // 刷新应战人赞
								int like = mToUser.getLikeCount();
								mToUser.setLikeCount(like + 5);
								((TextView) findViewById(R.id.text_ToUserLike)).setText(mToUser.getLikeCount() + "");
							}
						} else 
							ToastUtils.showToast(AccostPKActivity.this, JsonUtils.getMsg(t));
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (!AppUtils.isConnectedIfNotToToast(AccostPKActivity.this)) {
							return;
						} else {
							ToastUtils.showToast(AccostPKActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	
	
	private void startPkCountdown() {
		// Example: "01:30" splits into 1 and 30, giving 90 minutes. Parsing throws on a value
		// without a colon or with non-digits.
		String[] rn = pkCountdown.split(":");
		int hours = Integer.parseInt(rn[0]);
		int minutes = Integer.parseInt(rn[1]);
		pkCountdownminutes = hours * 60 + minutes;
		// Minute loop: it runs once right away, so 90 shows as "01:29" at once, then every 60 s
		// lowers the count by one and reformats pkCountdown. It stops at 0 or after onDestroy.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isActivityDestory && pkCountdownminutes > 0) {
					pkCountdownminutes -= 1;
					pkCountdown = formatPkCountdown(pkCountdownminutes);
					mTextCountDown.setText(pkCountdown);
					handler.postDelayed(this,60 * 1000);
				}
			}
		});
		// Blink loop, every 800 ms: alternates the text with and without the colon, e.g. "01:29"
		// and "01 29". It reads pkCountdown, so it picks up each new minute value written by the
		// other loop.
		handler.post(new Runnable() {
			boolean colonVisible = true;
			@Override
			public void run() {
				// When the minute loop reaches 0 it has already shown "00:00", and this loop then
				// stops without redrawing, so that text stays.
				if (!isActivityDestory && pkCountdownminutes > 0) {
					if (colonVisible)
						mTextCountDown.setText(pkCountdown);
					else
						mTextCountDown.setText(pkCountdown.replace(":", " "));
					colonVisible = !colonVisible;
					handler.postDelayed(this, 800);
				}
			}
		});
	}
	
	
	/**
	 * 格式化时分
	 * 
	 * @param minutes 
	 * @return 23:16
	 */
	private String formatPkCountdown(int minutes) {
		// Pads hours and minutes to two digits: 90 gives "01:30" and 605 gives "10:05". Hours are
		// not wrapped, so 1500 gives "25:00".
		StringBuffer sBuffer = new StringBuffer();
		int h = minutes / 60;
		if (h < 10) {
			sBuffer.append("0");
		}
		sBuffer.append(h + ":");
		int m = minutes % 60;
		if (m < 10) {
			sBuffer.append("0");
		}
		sBuffer.append(m + "");
		return sBuffer.toString();
	}

	
	
	private PopupWindow mPkPopup;
	
	/**
	 * PK需要选择话题的窗口
	 */
	private void showPkPopupWindow() {
		// Built once and reused; later calls only show it again.
		if (mPkPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_pk_publish, null);
			view.findViewById(R.id.pop_TextExit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPkPopupWindow();
				}
			});
			view.findViewById(R.id.pop_TextExit2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPkPopupWindow();
				}
			});
			// The two publish buttons route to this activity's onClick, which opens the topic
			// pages and dismisses the popup.
			view.findViewById(R.id.popbtn_Publish).setOnClickListener(this);
			view.findViewById(R.id.popbtn_ChoicePublish).setOnClickListener(this);
			// Full screen and focusable; the empty BitmapDrawable background lets outside touches
			// and the back key dismiss it.
			mPkPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPkPopup.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
			mPkPopup.setBackgroundDrawable(new BitmapDrawable());		
		}
		// Shown centered, anchored to the root view with id layout.
		mPkPopup.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}
	
	private void dismissPkPopupWindow() {
		// Reached only from the popup's own buttons, so mPkPopup has already been built by
		// showPkPopupWindow.
		mPkPopup.dismiss();
	}
}
