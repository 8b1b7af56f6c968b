/*
 * Lets the user enter a profession. On commit it checks that the text isn't empty once spaces are
 * removed. It then posts updateProfession with the user id and the text run through
 * AppUtils.getUTF8String. Any reply that reaches onSuccess returns the plain trimmed text to the
 * caller with result code 1006 and closes the screen. Network failures only dismiss the dialog and
 * may show a toast.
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

/**
 * 设置职业
 * 
 */
public class SettingProfessionActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingProfessionActivity";

	ImageView iv_back;
	EditText et_profession;
	Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_profession);
		initView();
	}

	public void initView() {
		et_profession = (EditText) findViewById(R.id.setting_profession_et);
		btn = (Button) findViewById(R.id.setting_profession_btn_commit);
		iv_back = (ImageView) findViewById(R.id.setting_profession_iv_back);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_profession_iv_back:
			finish();
			break;
		case R.id.setting_profession_btn_commit:
			// Removing every space means input of only spaces counts as empty. For example, "   "
			// becomes "" and shows the hint toast.
			String profession = et_profession.getText().toString().replace(" ", "").trim();
			if (profession.equals("") || profession == null) {
				ToastUtils.showToast(SettingProfessionActivity.this, getString(R.string.setting_et_profession_hint));
				break;
			}
			sendData();
			break;
		default:
			break;
		}
	}

	public void sendData() {
		showLoadingDialog("正在提交中...");
		// sendData reads the field again and only trims the ends, so inner spaces are kept. "a b"
		// is sent as "a b", even though the check saw "ab". It is final so the callback can put it
		// in the result.
		final String profession = et_profession.getText().toString().trim();
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("updateProfession", getUserId_2(), AppUtils.getUTF8String(profession)),
				new AjaxCallBack<String>() {
					// The reply body is not inspected. Any response here is treated as success.
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						Intent intent = new Intent();
						// The caller gets the text before getUTF8String is applied, not the form
						// that was sent.
						intent.putExtra("profession", profession);
						setResult(1006, intent);
						ToastUtils.showToast(SettingProfessionActivity.this,
								getString(R.string.toast_setting_success));
						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(SettingProfessionActivity.this))
							ToastUtils.showToast(SettingProfessionActivity.this,
									getString(R.string.toast_services_connect_fail));
					}
				});
	}
}
