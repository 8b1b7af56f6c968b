/*
 * Lets the user type a new display name and posts it to the server. The commit click checks the
 * field is not blank, then sendData posts it with the user id. On success the name goes back to
 * the caller under extra "name" with result code 1001 before the activity closes.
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

public class SettingNameActivity extends BaseActivity implements View.OnClickListener{
	
	public String TAG = "SettingNameActivity";
	ImageView iv_back;
	EditText et_name;
	Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_name);
		initView();
	}
	
	public void initView(){
		iv_back = (ImageView) findViewById(R.id.setting_name_iv_back);
		et_name = (EditText) findViewById(R.id.setting_name_et);
		btn = (Button) findViewById(R.id.setting_name_btn_commit);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_name_iv_back:
			finish();
			break;
		case R.id.setting_name_btn_commit:
			// Spaces are removed only for this check: an entry of all spaces becomes "" and shows
			// the name hint toast.
			String name = et_name.getText().toString()
			.replace(" ", "").trim();
			if (name.equals("") || name == null) {
				ToastUtils.showToast(
						SettingNameActivity.this,
						getString(R.string.activity_register_edit_name_hint));
			} else {
				sendData();
			}
			break;
		}
	}
	
	public void sendData(){
		showLoadingDialog("正在提交中...");		
		// Only trimmed here, so " a b " is sent and returned as "a b" with its inner space.
		final String name = et_name.getText().toString().trim();
		// getUTF8String is applied to the URL parameter only; the intent below carries the
		// unconverted name.
		String url = UrlUtils.buildPostUrl("updateUserName", getUserId_2(),AppUtils.getUTF8String(name));
		mBaseFinalHttp.post(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("name", name);
				setResult(1001, intent);
				ToastUtils.showToast(
						SettingNameActivity.this,
						SettingNameActivity.this
								.getString(R.string.toast_setting_success));
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				// The server-failure toast appears only when this check returns true; the activity
				// stays open so the user can commit again.
				boolean isNetConnected = AppUtils.isConnectedIfNotToToast(SettingNameActivity.this);
				if (isNetConnected) {
					ToastUtils.showToast(
							SettingNameActivity.this,
							SettingNameActivity.this
									.getString(R.string.toast_services_connect_fail));
				} 
			}
			
		});
	}
}
