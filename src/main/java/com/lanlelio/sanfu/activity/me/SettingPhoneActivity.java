/*
 * Binds a new phone number in two steps. First, the code button checks the number, disables itself
 * and asks the server for a code. If the server accepts, a 120-second countdown runs on
 * mTimerHandler and the phone field is locked. Then commit sends the user id, the stored phone and
 * the code. On a success reply, the number goes back to the caller with result code 1007. The
 * request callbacks and the timer all change mbtnSecurityCode.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 设置手机号码
 * 
 */
public class SettingPhoneActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingPhoneActivity";

	// 验证码发送计时标识
	private final int TIMER_UNDERWAY = 11001;
	private final int TIMER_STOP = 11002;

	// 发送验证码时的计时器handler
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_UNDERWAY:
				mbtnSecurityCode.setText(msg.arg1 + " 秒后可重新获取");
				break;
			case TIMER_STOP:
				resetBtnVerCode();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	ImageView iv_back;
	private ClearEditText mCeditPhone;
	private ClearEditText mCeditSecurityCode;
	Button btn;
	/**
	 * Set from the trimmed field on commit, before sendData runs. sendData both posts this value
	 * and returns it to the caller.
	 */
	String phone;
	private Button mbtnSecurityCode;
	/**
	 * The timer checks this flag on every tick and stops rescheduling once it is true.
	 */
	private boolean isActivityDestroy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone);
		initView();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_phone_iv_back);
		mCeditPhone = (ClearEditText) findViewById(R.id.setting_phone_et);
		mCeditSecurityCode = (ClearEditText) findViewById(R.id.cedit_security_code);
		btn = (Button) findViewById(R.id.setting_phone_btn_commit);
		mbtnSecurityCode = (Button) findViewById(R.id.btn_security_code);
		mbtnSecurityCode.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_security_code:
			// This local shadows the phone field. The code request uses the untrimmed text and
			// leaves the field unchanged.
			String phone = mCeditPhone.getText().toString();
			if (!AppUtils.phoneNumberIsTrue(phone)) {
				ToastUtils.showToast(this, getString(R.string.toast_activity_login_phone_error));
				break;
			}
			getVerCode(phone);
			break;
		case R.id.setting_phone_iv_back:
			finish();
			break;
		case R.id.setting_phone_btn_commit:
			this.phone = mCeditPhone.getText().toString().trim();
			if (!AppUtils.phoneNumberIsTrue(this.phone)) {
				ToastUtils.showToast(this, getString(R.string.toast_activity_login_phone_error));
				break;
			}
			// Spaces anywhere in the code are removed, so a code typed as "12 34" is sent as
			// "1234".
			String phoneCode = mCeditSecurityCode.getText().toString().replace(" ", "").trim();
			if (null == phoneCode || phoneCode.equals("")) {
				ToastUtils.showToast(this, getString(R.string.activity_forget_psw_vercode_hint));
				break;
			}
			sendData(phoneCode);
			break;
		default:
			break;
		}
	}

	public void sendData(String phoneCode) {
		showLoadingDialog("正在提交中...");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("updateTel", getUserId_2(), phone, phoneCode),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						// A reply that does not parse as a JSON object gets the generic failure
						// toast, and the screen stays open.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(SettingPhoneActivity.this,
									getString(R.string.toast_services_connect_fail));
							return;
						} else {
							// The result is set only when hasSizeAndIsOne is true. Otherwise the
							// screen still closes with the server's message, but the caller gets
							// no data from it.
							if (JsonUtils.hasSizeAndIsOne(t)) {
								Intent intent = new Intent();
								intent.putExtra("phone", phone);
								setResult(1007, intent);
							}
							ToastUtils.showToast(SettingPhoneActivity.this, JsonUtils.getMsg(t));
							finish();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(SettingPhoneActivity.this))
							ToastUtils.showToast(SettingPhoneActivity.this,
									getString(R.string.toast_services_connect_fail));
					}
				});
	}

	/**
	 * 获取验证码
	 */
	private void getVerCode(String phone) {
		AppUtils.hideInputMethod(SettingPhoneActivity.this);
		// The button is disabled before the request, so repeated taps can't send more code
		// requests while one is in flight.
		setBtnVerCodeUnclicked();
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("resetTelCode", phone),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(SettingPhoneActivity.this,
									getString(R.string.toast_services_connect_fail));
							return;
						} else {
							ToastUtils.showToast(SettingPhoneActivity.this, JsonUtils.getMsg(t));
							// Status 0 or 1 counts as "code sent". Locking the phone field keeps
							// the number used on commit the same as the one the code went to.
							if (JsonUtils.getStatus(t) == 0 || JsonUtils.getStatus(t) == 1) {
								startTimer();
								mCeditPhone.setEnabled(false);
							} else {
								resetBtnVerCode();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						if (AppUtils.isConnectedIfNotToToast(SettingPhoneActivity.this))
							ToastUtils.showToast(SettingPhoneActivity.this, "验证码获取失败，请重试");
						resetBtnVerCode();
					}
				});
	}

	/**
	 * 发送验证码计时器
	 */
	private void startTimer() {
		mTimerHandler.post(new Runnable() {
			// The Runnable keeps its own counter. Each run sends the current value, decrements it
			// and reposts itself one second later. The labels go 120, 119 … 1. The run after that
			// finds 0 and sends TIMER_STOP without reposting, so the countdown lasts about 120
			// seconds.
			int time = 120;

			public void run() {
				if (isActivityDestroy) {
					return;
				}

				if (time == 0) {
					mTimerHandler.obtainMessage(TIMER_STOP).sendToTarget();
				} else {
					mTimerHandler.obtainMessage(TIMER_UNDERWAY, time, 0).sendToTarget();
					time--;
					mTimerHandler.postDelayed(this, 1000);
				}
			}
		});
	}

	/**
	 * 设置按钮为不可点击状态
	 */
	private void setBtnVerCodeUnclicked() {
		mbtnSecurityCode.setEnabled(false);
		mbtnSecurityCode.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mbtnSecurityCode.setText("请等待...");
	}
	
	/**
	 * 重置下次点击参数
	 */
	private void resetBtnVerCode() {
		// Only the button is re-enabled. The phone field stays disabled after the countdown ends.
		mbtnSecurityCode.setEnabled(true);
		mbtnSecurityCode
				.setBackgroundResource(R.drawable.selector_btn_app_style_green);
		mbtnSecurityCode
				.setText(getString(R.string.activity_forget_psw_get_vercode));
	}

}
