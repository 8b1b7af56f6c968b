/*
 * Collects a phone number, SMS security code, nickname and a password entered twice, checks them
 * locally, and then posts a registration request. Every click goes through one onClick switch. The
 * code button requests a verification code and starts a 120-second countdown. The agreement toggle
 * enables or disables submit, and submit runs an ordered chain of checks before calling register.
 * The countdown is a self-reposting Runnable on mTimerHandler, which turns its messages into
 * button text. A successful registration broadcasts the credentials inside the app and closes the
 * screen.
 */
package com.lanlelio.sanfu.activity.login.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import net.tsz.afinal.http.AjaxCallBack;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/** debug */
	public static final String TAG = "RegisterActivity";

	/** 提交 */
	private Button mbtnCommit;
	/**获取安全码**/
	private Button mbtnSecurityCode;
	/** 确认阅读协议 */
	private TextView mTextAgree;
	/** 是否阅读协议 */
	private boolean isAgreement = false;
	/** 手机号 清除型文本框 */
	private ClearEditText mCeditPhone;
	/**安全码**/
	private ClearEditText mCeditSecurityCode;
	/** 昵称 清除型文本框 */
	private ClearEditText mCeditName;
	/** 密码 清除型文本框 */
	private ClearEditText mCeditPsw;
	/** 确认 密码 清除型文本框 */
	private ClearEditText mCeditPsw2;
	/** 同意协议 同意drawable */
	private Drawable mDrawAgree;
	/** 同意协议 不同意drawable */
	private Drawable mDrawNotAgree;
	/** Activity是否销毁 */
	private boolean isActivityDestroy;

	/** 计时器正在计时 */
	private final int TIMER_UNDERWAY = 11001;
	/** 计时器停止 */
	private final int TIMER_STOP = 11002;
	/**
	 * Built with the no-argument constructor during activity construction, so it runs on that
	 * thread's looper. TIMER_UNDERWAY carries the remaining seconds in arg1, and TIMER_STOP
	 * restores the code button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_UNDERWAY:
				mbtnSecurityCode.setText(msg.arg1+" 秒后可重新获取");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Bounds are set by hand because setCompoundDrawables draws a drawable at its current
		// bounds, and empty bounds would make the checkbox icon invisible.
		mDrawAgree = getResources().getDrawable(
				R.drawable.ic_register_checkbox_checked);
		mDrawNotAgree = getResources().getDrawable(
				R.drawable.ic_register_checkbox_unchecked);
		mDrawAgree.setBounds(0, 0, mDrawAgree.getMinimumWidth(),
				mDrawAgree.getMinimumHeight());
		mDrawNotAgree.setBounds(0, 0, mDrawNotAgree.getMinimumWidth(),
				mDrawNotAgree.getMinimumHeight());

		initView();
	}

	private void initView() {
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title))
				.setText(getString(R.string.activity_register_titlebar));

		mbtnCommit = (Button) findViewById(R.id.btn_Commit);
		mbtnCommit.setOnClickListener(this);
		mbtnSecurityCode=(Button) findViewById(R.id.btn_security_code);
		mbtnSecurityCode.setOnClickListener(this);
		mTextAgree = (TextView) findViewById(R.id.text_Agree);
		mTextAgree.setOnClickListener(this);
		mCeditPhone = (ClearEditText) findViewById(R.id.cedit_Phone);
		mCeditName = (ClearEditText) findViewById(R.id.cedit_Name);
		mCeditPsw = (ClearEditText) findViewById(R.id.cedit_Password);
		mCeditPsw2 = (ClearEditText) findViewById(R.id.cedit_PasswordAgain);
		mCeditSecurityCode = (ClearEditText) findViewById(R.id.cedit_security_code);
		findViewById(R.id.btn_ReadAgreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order and stop at the first failure, showing one toast. The order is:
		// phone format, non-blank code, non-blank nickname, password rule, no spaces in password,
		// matching confirmation. For example, a code typed as " 12 34 " passes and is sent as
		// "1234", because every space is removed before trimming.
		case R.id.btn_Commit: // 提交
			String UserPhone = mCeditPhone.getText().toString();
			String securityCode = mCeditSecurityCode.getText().toString();
			String NickName = mCeditName.getText().toString();
			String PassWord = mCeditPsw.getText().toString();
			String PassWord2 = mCeditPsw2.getText().toString();
			if (!AppUtils.phoneNumberIsTrue(UserPhone)) {
				ToastUtils.showToast(this,
						getString(R.string.toast_activity_login_phone_error));
			} else if (securityCode == null
					|| "".equals(securityCode.replace(" ", "").trim())) {
				ToastUtils.showToast(this,
						getString(R.string.activity_forget_psw_vercode_hint));
			} else if (NickName == null
					|| "".equals(NickName.replace(" ", "").trim())) {
				ToastUtils
						.showToast(
								this,
								getString(R.string.toast_activity_register_nickname_error));
			} else if (!AppUtils.passwordIsTrue(PassWord)) {
				ToastUtils.showToast(this,
						getString(R.string.toast_activity_login_psw_error));
			} else if (AppUtils.hasKongGe(PassWord)) {
				ToastUtils
						.showToast(this,
								getString(R.string.toast_activity_login_psw_has_kongge));
			} else if (!PassWord.equals(PassWord2)) {
				ToastUtils
						.showToast(
								this,
								getString(R.string.toast_activity_register_psw_different));
			} else {
				register(UserPhone, NickName, PassWord, securityCode.replace(" ", "").trim());
			}
			break;
		// Only the phone number is checked here, so a code can be requested while the other fields
		// are still empty.
		case R.id.btn_security_code:
			UserPhone = mCeditPhone.getText().toString();
			if (!AppUtils.phoneNumberIsTrue(UserPhone)) {
				ToastUtils.showToast(this,
						getString(R.string.toast_activity_login_phone_error));
			} else {
				getVerCode(UserPhone);
			}
			break;
		case R.id.text_Agree:
			// Each tap flips the flag, and the drawable and the submit button's enabled state
			// follow it. Starting from false, the first tap enables submit.
			isAgreement = !isAgreement;
			if (isAgreement) {
				mTextAgree.setCompoundDrawables(mDrawAgree, null, null, null);
				mbtnCommit
						.setBackgroundResource(R.drawable.selector_btn_app_style_red);
				mbtnCommit.setEnabled(true);
			} else {
				mTextAgree.setCompoundDrawables(mDrawNotAgree, null, null, null);
				mbtnCommit
						.setBackgroundResource(R.drawable.shape_btn_unclicked);
				mbtnCommit.setEnabled(false);
			}
			break;
		case R.id.btn_ReadAgreement: // 阅读协议
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra("who", "register");
			startActivity(intent);
			break;
		case R.id.imgbtn_Return: // 返回
			finish();
			break;
		}
	}

	/**
	 * 提交注册信息
	 * 
	 * @param userPhone
	 *            手机号
	 * @param vercode
	 *            验证码
	 */
	private void register(final String userPhone, String nickname,
			final String password, String vercode) {
		// Both callbacks call dismissLoadingDialog first, so the dialog closes on success and on
		// failure.
		showLoadingDialog("请稍候");
		// buildPostUrl receives the nickname after getUTF8String and only the MD5 result of the
		// password, not the raw password.
		mBaseFinalHttp.post(  UrlUtils
				.buildPostUrl("reg", userPhone, AppUtils.getUTF8String(nickname),
						Secret_MD5Utils.getMD5Str(password),"2",vercode), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.d(TAG, t + "");
				dismissLoadingDialog();
				// A reply JsonUtils cannot parse is treated as a server failure. Otherwise the
				// server's message is always shown, and only a status of zero counts as success.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils
							.showToast(
									RegisterActivity.this,
									getString(R.string.toast_services_connect_fail));
				} else {
					ToastUtils.showToast(RegisterActivity.this,
							JsonUtils.getMsg(t));
					if (JsonUtils.hasStatusAndIsZero(t)) {
						Intent intent = new Intent(
								"com.lanlelio.sanfu.login.register.success");
						intent.putExtra("username", userPhone);
						intent.putExtra("password", password);
						// setPackage limits delivery to receivers in this app. The broadcast
						// carries the phone and the unhashed password, and the screen finishes
						// only after sending it.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						finish();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The connection-failure toast appears only when isConnectedIfNotToToast returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(RegisterActivity.this)) {
					ToastUtils.showToast(RegisterActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	private void getVerCode(String phone) {
		// The button is disabled before the request goes out, so repeated taps cannot start
		// overlapping requests or countdowns.
		AppUtils.hideInputMethod(this);
		setBtnVerCodeUnclicked();

		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("registerPwd", phone),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											RegisterActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else {
							ToastUtils.showToast(RegisterActivity.this,
									JsonUtils.getMsg(t));
							// Status 0 and status 1 both count as a code sent. Any other status
							// re-enables the button at once.
							if (JsonUtils.getStatus(t) == 0
									|| JsonUtils.getStatus(t) ==1
											) {
								startTimer();
								// Disabling the phone field stops the number from being edited
								// after a code was sent to it.
								mCeditPhone.setEnabled(false);
							}else {//获取验证码失败，需要重新获取验证码
								resetBtnVerCode();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						if (AppUtils.isConnectedIfNotToToast(RegisterActivity.this)) {
							ToastUtils.showToast(RegisterActivity.this,
									"验证码获取失败，请重试");
						}
						// The button is re-enabled on every failure, whether or not the toast
						// above was shown.
						resetBtnVerCode();
					}
				});
	}

	/**
	 * 开始计时
	 */
	private void startTimer() {
		// time starts at 120 and is a field of this single Runnable, so it keeps its value across
		// reposts. The first run shows 120, and each later run, 1000 ms apart, shows one less,
		// down to 1. The run that finds 0 sends TIMER_STOP, about 120 seconds after the start.
		// When isActivityDestroy is true, a run neither sends nor reposts, which ends the chain.
		mTimerHandler.post(new Runnable() {
			int time = 120;

			@Override
			public void run() {
				if (!isActivityDestroy) {
					if (time == 0) {
						mTimerHandler.obtainMessage(TIMER_STOP)
								.sendToTarget();
					} else {
						mTimerHandler.obtainMessage(TIMER_UNDERWAY, time, 0)
								.sendToTarget();
						time--;
						mTimerHandler.postDelayed(this, 1000);
					}
				}
			}
		});
	}

	/**
	 * 设置获取验证码按钮，为不可点击状态
	 */
	private void setBtnVerCodeUnclicked() {
		// The waiting text stays until the server answers and either startTimer replaces it with
		// the countdown or resetBtnVerCode restores the normal label.
		mbtnSecurityCode.setEnabled(false);
		mbtnSecurityCode.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mbtnSecurityCode.setText("请等待...");
	}

	/**
	 * 重新设置获取验证码按钮
	 */
	private void resetBtnVerCode() {
		// Shared by the end of the countdown and the failed code requests, so enabled state,
		// background and label are restored together.
		mbtnSecurityCode.setEnabled(true);
		mbtnSecurityCode
				.setBackgroundResource(R.drawable.selector_btn_app_style_green);
		mbtnSecurityCode
				.setText(getString(R.string.activity_forget_psw_get_vercode));
	}
}
