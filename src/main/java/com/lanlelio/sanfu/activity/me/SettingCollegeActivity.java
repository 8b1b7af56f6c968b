/*
 * Lets the user type a college name and posts it to the server as their school. The commit click
 * validates the field, then sendData re-reads it and posts it with the user id. On success the
 * entered text goes back to the caller under extra "college" with result code 1005 and the
 * activity closes.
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

public class SettingCollegeActivity extends BaseActivity implements View.OnClickListener{
	
	public String TAG = "SettingCollegeActivity";
	ImageView iv_back;
	EditText et_college;
	Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_college);
		initView();
	}
	
	public void initView(){
		iv_back = (ImageView) findViewById(R.id.setting_college_iv_back);
		et_college = (EditText) findViewById(R.id.setting_college_et);
		btn = (Button) findViewById(R.id.setting_college_btn_commit);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_college_iv_back:
			finish();
			break;
		case R.id.setting_college_btn_commit:
			// Validation drops every space, so an all-space entry such as "   " becomes "" and
			// triggers the hint toast instead of a request.
			String college = et_college.getText().toString()
			.replace(" ", "").trim();
			if (college.equals("") || college == null) {
				ToastUtils.showToast(
						SettingCollegeActivity.this,
						getString(R.string.setting_et_college_hint));
			} else {
				sendData();
			}
			break;
		}
	}
	
	public void sendData(){
		showLoadingDialog("正在提交中...");		
		// Re-read with only trim, so inner spaces survive: " A B " passes validation as "AB" but
		// is sent and returned as "A B".
		final String college = et_college.getText().toString()
				.trim();
		// The value is passed through AppUtils.getUTF8String before going into the URL; the result
		// extra keeps the raw text.
		String url = UrlUtils.buildPostUrl("updateSchool", getUserId_2(),AppUtils.getUTF8String(college));
		mBaseFinalHttp.post(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("college", college);
				setResult(1005, intent);
				ToastUtils.showToast(
						SettingCollegeActivity.this,
						SettingCollegeActivity.this
								.getString(R.string.toast_setting_success));
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				// The server-failure toast appears only when this check returns true; the field
				// keeps its text so commit can be pressed again.
				boolean isNetConnected = AppUtils.isConnectedIfNotToToast(SettingCollegeActivity.this);
				if (isNetConnected) {
					ToastUtils.showToast(
							SettingCollegeActivity.this,
							SettingCollegeActivity.this
									.getString(R.string.toast_services_connect_fail));
				} 
			}
			
		});
	}
}
