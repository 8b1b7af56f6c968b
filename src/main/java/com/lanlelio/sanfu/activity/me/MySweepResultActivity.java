/*
 * Shows the user matching a scanned result and lets the logged-in user follow them. The "result"
 * extra is used as that user's id in both the getSweepUserInfo lookup and the attentionUser post.
 * onCreate binds the views before starting the lookup, because a successful reply writes the name
 * and head image into them. Following requires login: otherwise the screen opens LoginActivity,
 * and when logged in it posts and closes after any parsed reply.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;

import net.tsz.afinal.http.AjaxCallBack;

public class MySweepResultActivity extends BaseActivity implements View.OnClickListener {

	private TextView mNameText;
	private CircleImageView mHeadImg;
	private String sweepResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_sweep_result);
		// Used unchanged as the target user id in both requests.
		sweepResult = getIntent().getStringExtra("result");
		init();
		getUserResult();
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText(R.string.fragment_me_sweep_result);
		mHeadImg = (CircleImageView) findViewById(R.id.sweep_result_imageview_head);
		mNameText = (TextView) findViewById(R.id.sweep_result_name);
		((ImageButton) findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
		((Button) findViewById(R.id.sweep_result_sure_add_friend)).setOnClickListener(this);
	}

	private void getUserResult() {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getSweepUserInfo", sweepResult), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// An unparseable reply shows the connect-failure toast; a parsed reply with a
				// non-zero status shows the server's message.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(MySweepResultActivity.this, getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						String userName = JsonUtils.getStringField(t, "fdName");
						String headUrl = JsonUtils.getStringField(t, "fdHeadUrl");
						setUserInfo(userName, headUrl);
					} else {
						ToastUtils.showToast(MySweepResultActivity.this, JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d("BaseActivity", strMsg + "");
				// The connect-failure toast appears only when isConnectedIfNotToToast returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(MySweepResultActivity.this)) {
					ToastUtils.showToast(MySweepResultActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * headUrl is appended to a fixed image host prefix and loaded at 180 by 180, with the loading
	 * bitmap used both while loading and on failure.
	 */
	private void setUserInfo(String userName, String headUrl) {
		mNameText.setText(userName);
		mBaseFinalBitmap.display(mHeadImg, "http://img.sample-host.example/" + headUrl, 180, 180, mUserHeadLoadingBitmap,
				mUserHeadLoadingBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sweep_result_sure_add_friend:
			addAttention();
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	/**
	 * The login check comes first, so the request is never sent when logged out.
	 */
	private void addAttention() {
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			showLoadingDialog();
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("attentionUser", getUserId_2(), sweepResult),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(MySweepResultActivity.this,
										getString(R.string.toast_services_connect_fail));
							} else {
								if (JsonUtils.hasStatusAndIsZero(t)) {
									ToastUtils.showToast(MySweepResultActivity.this, "添加成功");
								} else {
									ToastUtils.showToast(MySweepResultActivity.this, JsonUtils.getMsg(t));
								}
								// Closes after any parsed reply, success or not; an unparseable
								// reply or network failure keeps the screen open for another try.
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d("BaseActivity", strMsg + "");
							// The loading dialog is dismissed in both callbacks, so it never stays
							// up after a reply or failure.
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(MySweepResultActivity.this)) {
								ToastUtils.showToast(MySweepResultActivity.this,
										getString(R.string.toast_services_connect_fail));
							}
						}
					});
		}
	}
}
