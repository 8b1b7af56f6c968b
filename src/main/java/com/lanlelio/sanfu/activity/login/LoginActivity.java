/*
 * Runs the sign-in screen: a phone number and password, or a Sina or Tencent Weibo account through
 * ShareSDK. Both paths call the server through mBaseFinalHttp. On a zero status they send a
 * "com.lanlelio.sanfu.login.success" broadcast limited to this package, carrying the reply JSON,
 * then finish. A receiver kept for the activity's whole life listens for
 * "com.lanlelio.sanfu.login.register.success", fills in the fields from its extras and signs in
 * automatically. When a platform is not yet authorized, third-party sign-in takes two taps: the
 * first authorizes, and the second finds a valid token and calls the server.
 */
package com.lanlelio.sanfu.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.register.RegisterActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "LoginActivity";
	private ClearEditText mCeditUsername;
	private EditText mEditPassword;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
	 * unregistering a receiver that was never registered throws.
	 */
	private RegisterSuccessAutoLoginReceiver mAutoLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// ShareSDK is initialized before onClick ever builds a Platform object.
		ShareSDK.initSDK(this);// 初始化ShareSDK
		mAutoLoginReceiver = new RegisterSuccessAutoLoginReceiver();
		IntentFilter filter = new IntentFilter("com.lanlelio.sanfu.login.register.success");
		registerReceiver(mAutoLoginReceiver, filter);
		initView();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mAutoLoginReceiver);
		super.onDestroy();
	}

	/** RegisterActivity注册成功后自动登录 */
	class RegisterSuccessAutoLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lanlelio.sanfu.login.register.success".equals(intent.getAction())) {
				String username = intent.getStringExtra("username");
				String password = intent.getStringExtra("password");
				// 设置正确的值
				mCeditUsername.setText(username);
				// The fields are filled so they show the credentials in use, but login gets the
				// extras directly and skips the format checks that btnLoginOnClick does.
				mEditPassword.setText(password);
				// 自动登录
				login(true, username, password);
			}
		}
	}

	private void initView() {
		View btnRegister = findViewById(R.id.btn_Register);
		View btnLogin = findViewById(R.id.btn_Login);
		View sinaIcon = findViewById(R.id.imgbtn_Sina);
		View tencentIcon = findViewById(R.id.imgbtn_Tencent);
		View ivForgetPassword = findViewById(R.id.imgbtn_ForgetPsw);
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		sinaIcon.setOnClickListener(this);
		tencentIcon.setOnClickListener(this);
		ivForgetPassword.setOnClickListener(this);
		mEditPassword = (EditText) findViewById(R.id.edit_Password);
		mCeditUsername = (ClearEditText) findViewById(R.id.cedit_Username);
	}

	@Override
	public void onClick(View v) {
		Platform mPlatform;
		switch (v.getId()) {
		case R.id.imgbtn_Sina:
			// 新浪微博
			mPlatform = new SinaWeibo(LoginActivity.this);
			authorize(mPlatform);
			break;
		case R.id.imgbtn_Tencent:
			// 腾讯微博
			mPlatform = new TencentWeibo(LoginActivity.this);
			authorize(mPlatform);
			break;
		case R.id.btn_Login:
			btnLoginOnClick();
			break;
		case R.id.btn_Register:
			// 注册Activity
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.imgbtn_ForgetPsw:
			// 忘记密码
			startActivity(new Intent(LoginActivity.this, ForgetPswActivity.class));
			break;
		}

	}

	// ===========method======================
	private void btnLoginOnClick() {
		// Checks run in this order: phone format, password rules, spaces. The first failure shows
		// its toast and nothing is sent.
		String UserName = mCeditUsername.getText().toString();
		String PassWord = mEditPassword.getText().toString();
		if (!AppUtils.phoneNumberIsTrue(UserName)) {
			ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_activity_login_phone_error));
		} else if (!AppUtils.passwordIsTrue(PassWord)) {
			ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_activity_login_psw_error));
		} else if (AppUtils.hasKongGe(PassWord)) { // 有空格判断
			ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_activity_login_psw_has_kongge));
		} else {
			// 隐藏软键盘
			AppUtils.hideInputMethod(LoginActivity.this);
			login(false, UserName, PassWord);
		}
	}

	/**
	 * 登录
	 * 
	 * @param isAutoLogion
	 *            是否为自动登录
	 */
	@SuppressWarnings("unused")
	private void login(boolean isAutoLogion, final String username, final String password) {
		showLoadingDialog(isAutoLogion ? "自动登录中" : "登录中");
		// The password goes into the GET URL only after Secret_MD5Utils.getMD5Str; the plain value
		// is kept for the broadcast below.
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("login", username, Secret_MD5Utils.getMD5Str(password)),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_services_connect_fail));
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {// 登录成功
								Intent intent = new Intent("com.lanlelio.sanfu.login.success");
								// setPackage limits delivery to receivers inside this app's
								// package.
								intent.setPackage(getPackageName());
								intent.putExtra("isThirdLogin", false);
								intent.putExtra("json", t);
								// Only this path adds "psw"; the third-party broadcast carries
								// isThirdLogin true and no password.
								intent.putExtra("psw", password);
								sendBroadcast(intent);
								finish();
							} else {
								ToastUtils.showToast(LoginActivity.this, JsonUtils.getMsg(t));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(LoginActivity.this)) {
							ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * 授权
	 * 
	 * @param plat
	 *            平台
	 */
	private void authorize(final Platform plat) {
		// On the direct path, thridLogin's callbacks dismiss this dialog; on the authorize path,
		// LoginPlatListener does.
		showLoadingDialog("授权登录中");
		if (plat != null) {
			// 已授权，直接第三方登录
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					Log.d(TAG, "platName=" + plat.getName());
					thridLogin(plat.getName(), plat.getDb());
					return;
				}
			}
			plat.setPlatformActionListener(new LoginPlatListener());
			plat.authorize();
		}
	}

	/**
	 * 第三方登录
	 * 
	 * @param plat
	 *            平台名称
	 **/
	private void thridLogin(String plat, PlatformDb platformDb) {
		try {
			Log.d(TAG, "platformDb=" + platformDb.toString());
			String thridName;
			// The ShareSDK platform name is mapped to the server's name: "TencentWeibo" gives
			// "tqq", and any other name, Sina's included, gives "weibo".
			if ("TencentWeibo".equals(plat)) {
				thridName = "tqq";
			} else {
				thridName = "weibo";
			}
			// Sends the stored user id, token, user name and icon together with thridName and the
			// fixed "2".
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("loginByThirdId", platformDb.getUserId(), platformDb.getToken(),
					thridName, platformDb.getUserName(), platformDb.getUserIcon(), "2"),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(LoginActivity.this, getString(R.string.toast_services_connect_fail));
								return;
							}
							if (!JsonUtils.hasStatusAndIsZero(t)) {
								ToastUtils.showToast(LoginActivity.this, JsonUtils.getMsg(t));
								return;
							}
							Intent intent = new Intent("com.lanlelio.sanfu.login.success");
							intent.setPackage(getPackageName());
							intent.putExtra("isThirdLogin", true);
							intent.putExtra("json", t);
							sendBroadcast(intent);
							finish();
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, strMsg + "");
							dismissLoadingDialog();
						}
					});
		} catch (Exception e) {
			// Any exception while reading platformDb or building the request still dismisses the
			// dialog, so the screen is not left blocked.
			e.printStackTrace();
			dismissLoadingDialog();
		}
	}

	/** 登录授权回调 */
	class LoginPlatListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int action, Throwable arg2) {
			dismissLoadingDialog();
			ToastUtils.showToast(LoginActivity.this, "鉴权失败,请重试");
		}

		@Override
		public void onComplete(final Platform platform, int action, HashMap<String, Object> arg2) {
			// Authorization only stores the token and makes no server call. The toast asks the
			// user to tap the same button again, and that tap takes the isValid path in authorize.
			dismissLoadingDialog();
			// The toasts go through runOnUiThread, so they run on the UI thread whatever thread
			// delivers this callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (SinaWeibo.NAME.equals(platform.getName())) {
						ToastUtils.showToast(LoginActivity.this, "鉴权成功,再次点击新浪按钮登录");
					}
					if (TencentWeibo.NAME.equals(platform.getName())) {
						ToastUtils.showToast(LoginActivity.this, "鉴权成功,再次点击腾讯按钮登录");
					}
				}
			});
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// Cancelling only closes the dialog and shows no message.
			dismissLoadingDialog();
		}
	}

}
