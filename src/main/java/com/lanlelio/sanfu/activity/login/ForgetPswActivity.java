/*
 * Runs the forgotten-password reset screen: the user enters a phone number, asks for a
 * verification code, then submits the code with a new password typed twice. Tapping the get-code
 * button checks the number and posts a "forgotPwd" request. An accepted reply starts a 120-step
 * countdown on mTimerHandler, unlocks the commit button and freezes the phone field. Tapping
 * commit checks the code and both passwords, then posts "reSetForgotPwd", and a success status
 * closes the screen. The get-code button's enabled state, background and text are shared by the
 * countdown, both network callbacks and the two button helpers.
 */
package com.lanlelio.sanfu.activity.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import net.tsz.afinal.http.AjaxCallBack;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "ForgetPswActivity";
	private ClearEditText mCeditPhone;
	private EditText mEditVerCode;
	private ClearEditText mCeditPsw;
	private ClearEditText mCeditPsw2;
	private Button mBtnGetVerCode;
	private Button mBtnCommit;
	/**
	 * Message codes for mTimerHandler: TIMER_UNDERWAY carries the seconds left in arg1, and
	 * TIMER_STOP restores the get-code button.
	 */
	private final int TIMER_UNDERWAY = 11001;
	private final int TIMER_STOP = 11002;
	/**
	 * Set in onDestroy and read by the countdown Runnable, which stops rescheduling itself once
	 * this is true.
	 */
	private boolean isActivityDestroy;

	@SuppressLint("HandlerLeak")
	private Handler mTimerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIMER_UNDERWAY:
				mBtnGetVerCode.setText(msg.arg1 + " 秒后可重新获取");
				break;
			case TIMER_STOP:
				resetBtnVerCode();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		initView();

	}

	@Override
	protected void onDestroy() {
		isActivityDestroy = true;
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private void initView() {
		View titlebar = findViewById(R.id.titlebar);
		View imgbtnReturn = titlebar.findViewById(R.id.imgbtn_Return);
		imgbtnReturn.setOnClickListener(this);
		TextView mTitle = ((TextView) titlebar.findViewById(R.id.title));
		mTitle.setText(getString(R.string.activity_forget_psw_titlebar));
		// == content
		mCeditPhone = (ClearEditText) findViewById(R.id.cedit_Phone);
		mEditVerCode = (EditText) findViewById(R.id.edit_VerCode);
		mCeditPsw = (ClearEditText) findViewById(R.id.cedit_Password);
		mCeditPsw2 = (ClearEditText) findViewById(R.id.cedit_PasswordAgain);
		mBtnGetVerCode = (Button) findViewById(R.id.btn_GetVerCode);
		mBtnCommit = (Button) findViewById(R.id.btn_Commit);
		mBtnGetVerCode.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = "";
		String verCode;
		String password;
		String password2;
		switch (v.getId()) {
		case R.id.btn_GetVerCode:
			username = mCeditPhone.getText().toString();
			if (AppUtils.phoneNumberIsTrue(username)) {
				getVerCode(username);
			} else {
				ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_activity_login_phone_error));
			}
			break;
		case R.id.btn_Commit:
			verCode = mEditVerCode.getText().toString();
			password = mCeditPsw.getText().toString();
			password2 = mCeditPsw2.getText().toString();
			// Checks run in this order: code, password rules, spaces, match. The first failure
			// shows its toast and breaks out, so one tap never shows more than one message.
			if (verCode == null || "".equals(verCode)) {
				ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.activity_forget_psw_vercode_hint));
				break;
			}
			if (!AppUtils.passwordIsTrue(password)) {
				ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_activity_login_psw_error));
				break;
			} else {// 有空格判断
				if (AppUtils.hasKongGe(password)) {
					ToastUtils.showToast(ForgetPswActivity.this,
							getString(R.string.toast_activity_login_psw_has_kongge));
					break;
				}
			}
			// The match test runs only after the first password has passed the rules, so password2
			// is never checked on its own.
			if (!password.equals(password2)) {
				ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_activity_register_psw_different));
				break;
			}
			// 重设忘记的password
			reSetForgotPwd(mCeditPhone.getText().toString(), verCode, password);
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	// ==== method ==============
	private void setBtnVerCodeUnclicked() {
		mBtnGetVerCode.setEnabled(false);
		mBtnGetVerCode.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnGetVerCode.setText("请等待...");
	}

	private void resetBtnVerCode() {
		mBtnGetVerCode.setEnabled(true);
		mBtnGetVerCode.setBackgroundResource(R.drawable.selector_btn_app_style_green);
		mBtnGetVerCode.setText(getString(R.string.activity_forget_psw_get_vercode));
	}

	/** 重设忘记的Password */
	@SuppressWarnings("unused")
	private void reSetForgotPwd(String UserName, String verCode, String password) {
		showLoadingDialog("请稍候");
		// Only the value from Secret_MD5Utils.getMD5Str(password) goes into the URL. The phone
		// number comes from mCeditPhone, which getVerCode locks after a successful code request.
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("reSetForgotPwd", UserName, verCode,
				Secret_MD5Utils.getMD5Str(password)), new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				dismissLoadingDialog();
				// A reply that JsonUtils.getJsonObj cannot turn into an object is treated as a
				// connection failure; otherwise the server's message is always shown.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_services_connect_fail));
				} else {
					ToastUtils.showToast(ForgetPswActivity.this, JsonUtils.getMsg(t));
					// Makes the get-code button usable again; any countdown ticks still pending
					// keep rewriting its text until they reach 0.
					resetBtnVerCode();
					if (JsonUtils.hasStatusAndIsZero(t)) {// 修改成功,结束当前Activity页面
						finish();
					}
				}

			};

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The toast appears only when AppUtils.isConnectedIfNotToToast returns true.
				if (AppUtils.isConnectedIfNotToToast(ForgetPswActivity.this)) {
					ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_services_connect_fail));
				}
				resetBtnVerCode();
			};
		});

	}

	/** 获取验证码 */
	private void getVerCode(String phoneNumber) {
		// 隐藏软键盘
		AppUtils.hideInputMethod(ForgetPswActivity.this);
		// 设置当前“获取Code”Button为不可点击
		setBtnVerCodeUnclicked();
		// setBtnVerCodeUnclicked has already disabled the button, so a second tap cannot send
		// another request while this one is in flight.
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("forgotPwd", phoneNumber), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(ForgetPswActivity.this, getString(R.string.toast_services_connect_fail));
				} else {
					ToastUtils.showToast(ForgetPswActivity.this, JsonUtils.getMsg(t));
					// Status 0 and status 1 both count as a code being sent; any other status puts
					// the button back at once.
					if (JsonUtils.getStatus(t) == 0 || JsonUtils.getStatus(t) == 1) {
						startTimer();
						mBtnCommit.setEnabled(true);
						mBtnCommit.setBackgroundResource(R.drawable.selector_btn_app_style_red);
						// Locking the phone field ties the later reset to the number the code was
						// sent to.
						mCeditPhone.setEnabled(false);
					} else {
						resetBtnVerCode();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (AppUtils.isConnectedIfNotToToast(ForgetPswActivity.this)) {
					ToastUtils.showToast(ForgetPswActivity.this, "验证码获取失败，请重试");
				}
				resetBtnVerCode();
			}
		});
	}

	/** 开始倒数时间提示 */
	private void startTimer() {
		mTimerHandler.post(new Runnable() {
			// Each run sends the current value, decrements it and reposts itself 1000 ms later. So
			// 120, 119, … 1 appear about a second apart, and the run that finds 0 sends
			// TIMER_STOP, roughly 120 s after the start. The chain also ends once
			// isActivityDestroy is set.
			int time = 120;

			@Override
			public void run() {
				if (!isActivityDestroy) {
					if (time == 0) {
						mTimerHandler.obtainMessage(TIMER_STOP).sendToTarget();
					} else {
						mTimerHandler.obtainMessage(TIMER_UNDERWAY, time, 0).sendToTarget();
						time--;
						mTimerHandler.postDelayed(this, 1000);
					}
				}

			}
		});
	}
}
