/*
 * Shows a dialog asking whether to update, with cancel and commit areas that the caller wires up
 * itself. It sets no click listeners: callers get the views through getBtnCancelView and
 * getBtnCommitView, attach their own listeners, and may relabel cancel with setCancelButtonText.
 */
package com.lanlelio.sanfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.R;

public class UpdateVersionDialog extends Dialog {

	private View mBtnCancel;
	private View mBtnCommit;
	private TextView mTextCancel;

	public UpdateVersionDialog(Context context) {
		super(context, R.style.app_loadingdialog);
		init();
	}

	private void init() {
		View contentView = View.inflate(getContext(),
				R.layout.dialog_update_version, null);
		setContentView(contentView);
		mBtnCancel = findViewById(R.id.layout_btn_cancel);
		mBtnCommit = findViewById(R.id.layout_btn_commit);
		mTextCancel =(TextView) findViewById(R.id.textCancel);
		// Uses the same alpha fade-in window animation as the other dialogs in this package.
		getWindow().setWindowAnimations(R.anim.anim_alpha_in);
	}
	
	public void setCancelButtonText(String text) {
		mTextCancel.setText(text);
	}

	public View getBtnCancelView() {
		return mBtnCancel;
	}

	public View getBtnCommitView() {
		return mBtnCommit;
	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
