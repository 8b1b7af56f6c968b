/*
 * Lets the user enter a broker value and sends it to the server for the current user. On success
 * it returns the value to the calling screen with result code 1008 and closes. The empty check in
 * onClick must pass before sendData runs.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class SettingBrokerActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView iv_back;
	EditText et_broker;
	Button btn;

	public String TAG = "SettingBrokerActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_broker);
		initView();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_broker_iv_back);
		et_broker = (EditText) findViewById(R.id.setting_broker_et);
		btn = (Button) findViewById(R.id.setting_broker_btn_commit);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_broker_iv_back:
			this.finish();
			break;
		case R.id.setting_broker_btn_commit:
			// All spaces are removed before the empty check, so input made only of spaces is
			// rejected.
			String broker = et_broker.getText().toString().replace(" ", "");
			if (broker.equals("") || broker == null) { // 不能为空
				ToastUtils.showToast(SettingBrokerActivity.this, getString(R.string.setting_et_broker_hint));
			} else { // 提交数据
				sendData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交经纪人信息到服务端
	 */
	public void sendData() {
		// sendData reads the field again and only trims the ends, so spaces inside the value are
		// kept in what is sent.
		showLoadingDialog("正在提交中...");
		final String broker = et_broker.getText().toString().trim();

		// The value goes through AppUtils.getUTF8String before it is placed in the URL.
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("updateBroker", getUserId_2(),
						AppUtils.getUTF8String(broker)),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The response body is not checked, so any successful request sets the
						// result and closes the screen.
						dismissLoadingDialog();
						
						//给上一个界面返回一个值
						Intent intent = new Intent();
						intent.putExtra("broker", broker);
						// The calling screen receives result code 1008 with the trimmed value in
						// the "broker" extra.
						SettingBrokerActivity.this.setResult(1008, intent);

						ToastUtils.showToast(SettingBrokerActivity.this, getString(R.string.toast_setting_success));
						SettingBrokerActivity.this.finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						// On failure the screen stays open with the entered text, so the user can
						// submit again.
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(SettingBrokerActivity.this)) {
							ToastUtils.showToast(SettingBrokerActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
}
