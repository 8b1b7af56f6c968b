/*
 * Runs a shake-to-match screen for one topic. The chat id, type id and activity mark arrive as
 * extras. On a detected shake it plays an animation and a sound, stops listening, and sends a GET
 * request to "restartChatGroupPkList" with the chat id and user id. A status 0 reply with exactly
 * four people opens FourPeoplePKActivity. A status 1 reply opens the existing PK in
 * FourPeoplePKingActivity and may send a broadcast chosen by the activity mark. mShakeListener and
 * isShakeFinish are shared by the lifecycle callbacks and the reply handlers, which stop and
 * restart listening so that one shake sends one request.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.listener.ShakeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class ShakePKActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "ShakePKActivity";

	/**
	 * Upper half of the shake picture; startAnim moves it up and back.
	 */
	private ImageView mAboveImg;
	/**
	 * Lower half of the shake picture; startAnim moves it down and back, mirroring the upper half.
	 */
	private FrameLayout mBelowImg;

	/**
	 * Started in onResume, stopped in onPause, on each shake and in onDestroy, and restarted by
	 * the failure paths of the request.
	 */
	private ShakeListener mShakeListener;
	private Vibrator mVibrator;

	/** 发起话题的groupId */
	private String currentChatId = "";

	/** 兴趣话题的typeId */
	private String typeId = "";

	/** 音效池 */
	private SoundPool mSoundPool;

	/** 写入Sound */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();

	/** 是否已完成摇一摇 */
	private boolean isShakeFinish = false;

	/**
	 * Compared with the "activityMark" extra to choose sendPKBroad when an existing PK is found.
	 */
	public static final String ACTIVITY_MARK_ACCOST = "AF";

	/**
	 * Compared with the "activityMark" extra to choose sendPKBroadToMyTopic when an existing PK is
	 * found.
	 */
	public static final String ACTIVITY_MARK_ME = "MT";

	/** 用来引用Activity（兴趣话题和我的话题共用） */
	private String currentActivity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_shake);

		// 取得之前Activity传过来的值
		Intent intent = getIntent();

		// 用来引用Activity
		currentActivity = intent.getStringExtra("activityMark");

		// 发起话题的groupId
		currentChatId = intent.getStringExtra("id");

		// 兴趣话题的typeId
		typeId = intent.getStringExtra("typeId");

		// init view
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 继续摇一摇
		if (!isShakeFinish) {
			// Listening restarts only when no shake is being handled. The flag is set in onShake
			// and cleared once a status 0 or 1 response arrives or the login page opens, so coming
			// back from a result page or the login page listens again.
			mShakeListener.start();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停时停止检测摇晃，onResume 时重新开始
		mShakeListener.stop();
	}

	private void initView() {

		((TextView) findViewById(R.id.title)).setText("摇一摇");

		// shake动画
		mAboveImg = (ImageView) findViewById(R.id.shake_above_img);
		mBelowImg = (FrameLayout) findViewById(R.id.shake_below_layout);

		// vibrato手机震动
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

		// return from shake
		((ImageButton) findViewById(R.id.imgbtn_Return)).setOnClickListener(this);

		// PK规则
		((ImageButton) findViewById(R.id.imgbtn_PkRule)).setOnClickListener(this);

		// 加载音效
		loadSound();

		// The listener gets this activity as its context; its callback runs once per detected
		// shake until stop() is called.
		mShakeListener = new ShakeListener(ShakePKActivity.this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {

				// 开始shake动画
				startAnim();

				// The flag is set and the listener stopped before the request, so more shaking
				// while the request is pending cannot start a second lookup.
				isShakeFinish = true;
				mShakeListener.stop();

				// 播放音效
				mSoundPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
				getShakeResultData();
			}
		});
	}

	private void getShakeResultData() {

		// 检查登录状态
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			isShakeFinish = false;
			startActivity(new Intent(ShakePKActivity.this, LoginActivity.class));
		}

		// 登陆完成后执行步骤
		else {
			showLoadingDialog(getString(R.string.toast_pk_shake_finding));

			// The URL carries the method name, the topic's chat id and the user id.
			String url = UrlUtils.buildGetUrl("restartChatGroupPkList", currentChatId, getUserId_2());

			mBaseFinalHttp.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {

					Log.d(TAG, "restartChatGroupPkList-->>>" + t);

					dismissLoadingDialog();

					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils.showToast(ShakePKActivity.this, getString(R.string.toast_services_connect_fail));
					}

					else if (JsonUtils.hasStatusAndIsZero(t)) {
						ArrayList<AccostInfoBean> fourPKbean = JsonUtils.getAccostInfos(t);

						// A null or empty list counts as a failed match, so listening restarts at
						// once and the user can shake again.
						if (fourPKbean == null || fourPKbean.isEmpty()) {
							ToastUtils.showToast(ShakePKActivity.this, getString(R.string.toast_pk_fail));
							mShakeListener.start();
						} else {
							// PK成功：4个人
							if (fourPKbean.size() == 4) {

								// 播放PK到音效
								mSoundPool.play(soundPoolMap.get(1), (float) 1.0, (float) 1.0, 0, 0, (float) 1.0);

								// Only a count of exactly four opens the PK screen; three or five
								// results go to the failure branch below. Listening is not
								// restarted here, because the flag is cleared below and onResume
								// restarts it on return.
								Intent intent = new Intent(ShakePKActivity.this, FourPeoplePKActivity.class);
								intent.putExtra("chatId", currentChatId);
								intent.putExtra("typeId", typeId);
								intent.putExtra("activityMark", currentActivity);
								// The four beans are sent separately under four fixed keys, in
								// list order.
								intent.putExtra("pkInfoFirst", fourPKbean.get(0));
								intent.putExtra("pkInfoSecond", fourPKbean.get(1));
								intent.putExtra("pkInfoThird", fourPKbean.get(2));
								intent.putExtra("pkInfoFourth", fourPKbean.get(3));
								startActivity(intent);
							}

							// PK失败：other
							else {
								ToastUtils.showToast(ShakePKActivity.this, getString(R.string.toast_pk_fail));
								mShakeListener.start();
							}
						}

						// The flag is cleared for every status 0 outcome. The failure outcomes
						// have already restarted listening, and the success outcome relies on
						// onResume.
						isShakeFinish = false;
					}

					// 已存在PK，跳转到PK页面
					else if (JsonUtils.hasStatusAndIsWhichNum(t, 1)) {

						// Status 1 means a PK already exists. The server message is shown, and the
						// ids and image URL are read from the same response.
						ToastUtils.showToast(ShakePKActivity.this, JsonUtils.getMsg(t));

						String fdGroupId = JsonUtils.getStringField(t, "fdGroupId");

						String fdChatPkId = JsonUtils.getStringField(t, "fdChatPkId");

						String fdPkImgUrl = JsonUtils.getStringField(t, "fdPkChatImage");

						// The existing PK is opened by its group id alone.
						Intent intent = new Intent(ShakePKActivity.this, FourPeoplePKingActivity.class);
						intent.putExtra("fdGroupId", fdGroupId);
						startActivity(intent);

						isShakeFinish = false;

						// 判断并发广播
						if (ACTIVITY_MARK_ACCOST.equals(ShakePKActivity.this.currentActivity)) {
							// "AF" sends the type id, PK id and image URL. "MT" below omits the
							// type id. Any other or null mark sends no broadcast.
							AppUtils.sendPKBroad(ShakePKActivity.this, typeId, fdChatPkId, fdPkImgUrl);
						}
						if (ACTIVITY_MARK_ME.equals(ShakePKActivity.this.currentActivity)) {
							AppUtils.sendPKBroadToMyTopic(ShakePKActivity.this, fdChatPkId, fdPkImgUrl);
						}
					}

					// 其他异常时
					else {
						// For any other status the server message is shown and listening restarts.
						ToastUtils.showToast(ShakePKActivity.this, JsonUtils.getMsg(t));
						mShakeListener.start();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, "" + strMsg);

					dismissLoadingDialog();

					// 继续摇一摇
					mShakeListener.start();

					// The connect-fail toast is shown only when this check returns true.
					if (AppUtils.isConnectedIfNotToToast(ShakePKActivity.this)) {
						ToastUtils.showToast(ShakePKActivity.this, getString(R.string.toast_services_connect_fail));
					}
				}

			});
		}

	}

	private void loadSound() {
		// At most two sounds play at once, on the system audio stream.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);

		// The files load on a background thread, so keys 0 (shake) and 1 (match) appear in
		// soundPoolMap only after loading finishes.
		new Thread() {
			@Override
			public void run() {
				try {
					soundPoolMap.put(0, mSoundPool.load(getAssets().openFd("sound/shake_sound_male.wav"), 1));
					soundPoolMap.put(1, mSoundPool.load(getAssets().openFd("sound/shake_match.wav"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** shake动画 */
	private void startAnim() {

		// Each half moves 50% of its own height over 1000 ms, then a second translation starting
		// at 1000 ms moves it 50% back. The offsets add up (-0.5 + 0.5 = 0), so it ends where it
		// began after 2000 ms.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mAboveImg.startAnimation(animup);

		// The lower half runs the same timing with opposite signs (+0.5 then -0.5), so the halves
		// part and close together.
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mBelowImg.startAnimation(animdn);
	}

	/** 开启手机震动 */
	private void startVibrato() {

		// 按节奏震动两次，不重复
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/** return from shake */
	private void shake_activity_back(View v) {
		finish();
	}

	private void linshi(View v) {
		startAnim();
	}

	/** 停止检测摇晃，页面关闭 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initView has created the listener.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_PkRule:
				Intent intent4 = new Intent(ShakePKActivity.this, AgreementActivity.class);
				// The rule page gets "who" = "pk" and this topic's chat id as "fdChatId".
				intent4.putExtra("who", "pk");
				intent4.putExtra("fdChatId", currentChatId);
				startActivity(intent4);
				break;

			case R.id.imgbtn_Return:
				finish();
				break;

		}
	}
}
