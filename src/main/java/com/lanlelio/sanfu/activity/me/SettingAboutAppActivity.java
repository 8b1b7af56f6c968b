/*
 * Shows the installed version name and asks the server for the latest version. The update button
 * starts disabled in setInfo, and only checkVersion enables it, once the reply has filled
 * mUpdateVersionInfo and the comparison shows a newer server version. Pressing the enabled button
 * opens the URL from that reply.
 */
package com.lanlelio.sanfu.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.UpdateVersionBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class SettingAboutAppActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView iv_back;
	Button btn_update;
	TextView tv_version;
	TextView tv_update_time;
	TextView tv_latest_version;
	TextView tv_content1;
	TextView tv_content2;
	ImageView iv_app1;
	ImageView iv_app2;
	ImageView iv_app3;
	ImageView iv_app4;
	ImageView iv_app5;
	/**
	 * Installed version name, set in setInfo and compared with the server version in checkVersion.
	 */
	String version;

	/**
	 * Filled only by a successful getVersionFromNet reply and null until then.
	 */
	private UpdateVersionBean mUpdateVersionInfo;

	public String TAG = "SettingAboutAppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_app);
		initView();
		setInfo();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_about_app_iv_back);
		btn_update = (Button) findViewById(R.id.about_app_update_version_btn);
		tv_version = (TextView) findViewById(R.id.about_app_version);
		tv_latest_version = (TextView) findViewById(R.id.about_app_latest_version);
		tv_update_time = (TextView) findViewById(R.id.about_app_update_time);
		iv_app1 = (ImageView) findViewById(R.id.about_app_iv1);
		iv_app2 = (ImageView) findViewById(R.id.about_app_iv2);
		iv_app3 = (ImageView) findViewById(R.id.about_app_iv3);
		iv_app4 = (ImageView) findViewById(R.id.about_app_iv4);
		iv_app5 = (ImageView) findViewById(R.id.about_app_iv5);

		btn_update.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_app1.setOnClickListener(this);
		iv_app2.setOnClickListener(this);
		iv_app3.setOnClickListener(this);
		iv_app4.setOnClickListener(this);
		iv_app5.setOnClickListener(this);

	}

	public void setInfo() {
		version = AppUtils.getAppVersionName(this);
		tv_version.setText(version + " 版本");
		// Disabled before the request, so the button cannot be pressed while mUpdateVersionInfo is
		// still null.
		setUpdateBtnUnclicked();
		getVersionFromNet();
	}

	/**
	 * 检测是否需要升级
	 */
	public void checkVersion() {
		// Called only from onSuccess after mUpdateVersionInfo was found to be non-null.
		String latestVersion = mUpdateVersionInfo.getVersion(); // 获的服务端最新版本号
		try {
			// A positive comparison marks the installed version as outdated and enables the
			// button. Zero or a negative result shows the up-to-date prompt and keeps the button
			// disabled.
			if (AppUtils.compareVersion(latestVersion, version) > 0) { // 是否需要升级
				tv_latest_version
						.setText(R.string.about_app_old_version_prompt);
				tv_latest_version.setTextColor(Color.RED);
				resetUpdateClicked();
			} else { // 不需要升级
				tv_latest_version
						.setText(R.string.about_app_latest_version_prompt);
				tv_latest_version.setTextColor(getResources().getColor(
						R.color.fragment_me_userinfo_strip_textright));
				setUpdateBtnUnclicked();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从网络中获取服务端最新版本信息
	 */
	public void getVersionFromNet() {
		String url = UrlUtils.buildGetUrl("getTerminalVersion", "A");
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// A reply that is not JSON gives a generic failure toast. A reply for which
				// hasStatus is true is shown as its message and not parsed.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(SettingAboutAppActivity.this,
							getString(R.string.toast_get_fail));
				} else if (JsonUtils.hasStatus(t)) {
					ToastUtils.showToast(SettingAboutAppActivity.this,
							JsonUtils.getMsg(t));
				} else {
					mUpdateVersionInfo = JsonUtils.getUpdateVersionInfo(t);
					if (mUpdateVersionInfo != null) {
						checkVersion(); // 检测版本
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				// The connection-failure toast appears only when isConnectedIfNotToToast returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(SettingAboutAppActivity.this)) {
					ToastUtils.showToast(SettingAboutAppActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_about_app_iv_back: // 返回
			finish();
			break;
		case R.id.about_app_update_version_btn: // 立即更新
			// This case can only run after resetUpdateClicked enabled the button, so
			// mUpdateVersionInfo is set here.
			AppUtils.intentToWebView(this, mUpdateVersionInfo.getUrl());
			break;
		}
	}

	/**
	 * 不可点击更新按钮
	 */
	private void setUpdateBtnUnclicked() {
		btn_update.setText(R.string.about_app_haved_latest_version_prompt);
		btn_update.setEnabled(false);
	}

	/**
	 * 重置为可点击更新按钮
	 */
	private void resetUpdateClicked() {
		btn_update.setText(R.string.about_app_update_now);
		btn_update.setEnabled(true);
	}

}
