/*
 * Shows the number passed in the "phone" extra. On commit, it posts updateTel with the user id and
 * an empty string to remove the binding. This uses the same request name and result code 1007 as
 * SettingPhoneActivity, with an empty phone as the result, so the caller can handle both screens
 * in one place. The loading dialog covers the request and is dismissed in both callbacks.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 解除手机号码绑定
 * 
 */
public class SettingPhoneBangActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingPhoneBangActivity";

	ImageView iv_back;
	TextView tv_tel;
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone_bang);
		initView();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_phone_bang_iv_back);
		tv_tel = (TextView) findViewById(R.id.setting_phone_bang_tel);
		btn = (Button) findViewById(R.id.setting_phone_bang_btn_commit);
		// The number is only displayed. The request does not use it.
		String phone = this.getIntent().getStringExtra("phone");
		tv_tel.setText(phone);
		btn.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_phone_bang_iv_back:
			finish();
			break;
		case R.id.setting_phone_bang_btn_commit:
			sendData();
			break;
		default:
			break;
		}
	}

	public void sendData() {
		showLoadingDialog("正在提交中...");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("updateTel", getUserId_2(), ""),
				new AjaxCallBack<String>() {
					// The reply body is not inspected. Any response that reaches onSuccess counts
					// as success.
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						Intent intent = new Intent();
						// An empty phone extra tells the caller that the number is no longer
						// bound.
						intent.putExtra("phone", "");
						setResult(1007, intent);
						ToastUtils.showToast(SettingPhoneBangActivity.this, "解除绑定成功");
						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(SettingPhoneBangActivity.this))
							ToastUtils.showToast(SettingPhoneBangActivity.this,
									getString(R.string.toast_services_connect_fail));
					}
				});
	}
}
