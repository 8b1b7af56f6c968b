/*
 * Runs as an activity shown as a dialog, where the user types a reason to report content described
 * by the ReportBean in the intent extra "reportBean". Report posts the reason, together with the
 * bean's topic, reply, tipster and module values, through the base activity's HTTP client; Cancel
 * just finishes. The activity closes only when the server reply has a zero status, and otherwise
 * stays open with the server's message shown.
 */
package com.lanlelio.sanfu.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import net.tsz.afinal.http.AjaxCallBack;

public class ReportActivityDialog extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ReportActivityDialog";
	private ClearEditText mCedit;
	private ReportBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_activity_dialog);
		// mBean must be present, because addIllegal reads its fields without a null check.
		mBean = (ReportBean) getIntent().getSerializableExtra("reportBean");
		initUi();
	}

	private void initUi() {
		mCedit = (ClearEditText) findViewById(R.id.cedit);
		findViewById(R.id.btn_Report).setOnClickListener(this);
		findViewById(R.id.btn_Cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Report:
			addIllegal();
			break;
		case R.id.btn_Cancel:
			finish();
			break;	
		default:
			break;
		}
	}

	private void addIllegal() {
		String content = mCedit.getText().toString().trim();
		// A blank or whitespace-only reason stops here with a prompt, and no request is sent.
		if (content == null || "".equals(content)) {
			ToastUtils.showToast(this, "请输入举报原因");
			return;
		}
		// The loading dialog is dismissed at the start of both onSuccess and onFailure.
		showLoadingDialog("请稍候");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("addIllegal",
				mBean.getTopicId(), mBean.getReplyId(),mBean.getTipsterId(), content,
				mBean.getModule()),new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				ReportActivityDialog.this.dismissLoadingDialog();
				// A reply that does not parse as a JSON object is treated like a connection
				// failure.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(ReportActivityDialog.this,
							ReportActivityDialog.this.getString(R.string.toast_services_connect_fail));
				} else {
					ToastUtils.showToast(ReportActivityDialog.this,
							JsonUtils.getMsg(t));
					if (JsonUtils.hasStatusAndIsZero(t)) {
						ReportActivityDialog.this.finish();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				ReportActivityDialog.this.dismissLoadingDialog();
				// The failure toast appears only when AppUtils reports a network connection.
				if (AppUtils.isConnectedIfNotToToast(ReportActivityDialog.this)) {
					ToastUtils.showToast(ReportActivityDialog.this,
							ReportActivityDialog.this.getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
}
