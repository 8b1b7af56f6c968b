/*
 * Lets the user pick "男" or "女" by tapping one of two images. The value in the "sex" extra is
 * highlighted at start, but the field is then cleared, so commit needs an explicit tap first. On
 * commit it posts updateSex with the user id and the choice run through AppUtils.getUTF8String.
 * Any reply that reaches onSuccess returns the choice to the caller with result code 1002.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 设置性别
 * 
 */
public class SettingSexActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingSexActivity";

	ImageView iv_back;
	ImageView iv_boy;
	ImageView iv_girl;
	Button btn;

	/**
	 * Holds the current choice: "男", "女", or "" when nothing has been picked. onClick checks it
	 * and sendData sends it.
	 */
	String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sex);
		sex = this.getIntent().getStringExtra("sex");
		initView();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_sex_iv_back);
		iv_boy = (ImageView) findViewById(R.id.setting_sex_iv_boy);
		iv_girl = (ImageView) findViewById(R.id.setting_sex_iv_girl);
		btn = (Button) findViewById(R.id.setting_sex_btn_commit);
		changeSex(sex);
		// Clearing the field here means the starting value is only shown. For example, with extra
		// "女" the girl image is highlighted, but commit shows "请选择性别" until the user taps an
		// image, even the one already highlighted.
		sex = "";
		iv_back.setOnClickListener(this);
		iv_boy.setOnClickListener(this);
		iv_girl.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_sex_iv_back:
			finish();
			break;
		case R.id.setting_sex_iv_boy:
			// The redraw is skipped when this choice is already selected.
			if (!sex.equals("男"))
				changeSex("男");
			break;
		case R.id.setting_sex_iv_girl:
			if (!sex.equals("女"))
				changeSex("女");
			break;
		case R.id.setting_sex_btn_commit:
			if (sex.equals("")) {
				ToastUtils.showToast(this, "请选择性别");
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
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("updateSex", getUserId_2(), AppUtils.getUTF8String(sex)),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						Intent intent = new Intent();
						// The field is read when the reply arrives, so it returns the value that
						// was sent. The loading dialog blocks further taps in between.
						intent.putExtra("sex", SettingSexActivity.this.sex);
						setResult(1002, intent);
						ToastUtils.showToast(SettingSexActivity.this, getString(R.string.toast_setting_success));
						finish();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(SettingSexActivity.this))
							ToastUtils.showToast(SettingSexActivity.this,
									getString(R.string.toast_services_connect_fail));
					}
				});
	}

	public void changeSex(String sexType) {
		// Both images are reset first, so at most one is highlighted. Any other value, such as "",
		// leaves both unselected and sex unchanged.
		iv_boy.setImageResource(R.drawable.boy_no_select);
		iv_girl.setImageResource(R.drawable.girl_no_select);
		if (sexType.equals("男")) {
			iv_boy.setImageResource(R.drawable.boy_select);
			sex = "男";
		} else if (sexType.equals("女")) {
			iv_girl.setImageResource(R.drawable.girl_select);
			sex = "女";
		}
	}

}
