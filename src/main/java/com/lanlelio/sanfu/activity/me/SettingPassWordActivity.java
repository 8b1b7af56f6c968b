/*
 * Lets the user change their password. On commit it checks the three fields in a fixed order and
 * stops at the first failure with a toast, so the user only ever sees one message. If all checks
 * pass, it sends a GET request with the user id and both passwords, each run through
 * Secret_MD5Utils.getMD5Str. The loading dialog is shown before the request and dismissed at the
 * start of both callbacks. The status in the reply decides whether the screen closes.
 */
package com.lanlelio.sanfu.activity.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 * 
 */
public class SettingPassWordActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingPassWordActivity";

	ImageView iv_back;
	EditText et_old;
	EditText et_new;
	EditText et_new_commit;
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_password);
		initView();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_password_iv_back);
		et_old = (EditText) findViewById(R.id.setting_password_et_old);
		et_new = (EditText) findViewById(R.id.setting_password_et_new);
		et_new_commit = (EditText) findViewById(R.id.setting_password_et_new_commit);
		btn = (Button) findViewById(R.id.setting_password_btn_commit);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_password_iv_back:
			finish();
			break;
		case R.id.setting_password_btn_commit:
			String oldPwd = et_old.getText().toString();
			String newPwd = et_new.getText().toString();
			String newCommitPwd = et_new_commit.getText().toString();
			// The old password is only checked for being empty. Its format is left for the server
			// to judge.
			if (oldPwd.equals("")) {
				ToastUtils.showToast(this, getString(R.string.setting_password_old));
				break;
			}
			// The format and space checks apply only to the new password. The confirmation only
			// has to equal it.
			if (!AppUtils.passwordIsTrue(newPwd)) {
				ToastUtils.showToast(this, getString(R.string.toast_activity_login_psw_error));
				break;
			}
			if (AppUtils.hasKongGe(newPwd)) {
				ToastUtils.showToast(this, getString(R.string.toast_activity_login_psw_has_kongge));
				break;
			}
			// The mismatch check runs last, so a confirmation that differs is reported only once
			// the new password has passed the other checks.
			if (!newPwd.equals(newCommitPwd)) {
				ToastUtils.showToast(this, getString(R.string.toast_activity_register_psw_different));
				break;
			}
			// Here newCommitPwd equals newPwd, so either value would give the same request.
			this.changePWD(oldPwd, newCommitPwd);
			break;
		default:
			break;
		}
	}

	public void changePWD(String oldPwd, String newCommitPwd) {
		showLoadingDialog("正在提交中...");
		mBaseFinalHttp.get(
				UrlUtils.buildGetUrl("reSetPwd", getUserId_2(), Secret_MD5Utils.getMD5Str(oldPwd),
						Secret_MD5Utils.getMD5Str(newCommitPwd)),
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								dismissLoadingDialog();
								try {
									JSONObject json = new JSONObject(t);
									// If status or msg is missing, getString throws. The catch
									// below only prints the trace, so the user sees no message,
									// though the dialog is already gone.
									String status = json.getString("status");
									String msg = json.getString("msg");
									// Only status "0" closes the screen. "-1" and "-2" show the
									// server's message and keep the fields for another try. Any
									// other status shows nothing.
									if (status.equals("0")) {
										ToastUtils.showToast(SettingPassWordActivity.this, msg);
										finish();
									}
									if (status.equals("-1")) {
										ToastUtils.showToast(SettingPassWordActivity.this, msg);
									}
									if (status.equals("-2")) {
										ToastUtils.showToast(SettingPassWordActivity.this, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								Log.d(TAG, strMsg + "");
								dismissLoadingDialog();
								// The generic failure toast appears only when
								// AppUtils.isConnectedIfNotToToast returns true.
								if (AppUtils.isConnectedIfNotToToast(SettingPassWordActivity.this))
									ToastUtils.showToast(SettingPassWordActivity.this,
											getString(R.string.toast_services_connect_fail));
							}
						});
	}
}
