package com.lanlelio.sanfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.lanlelio.sanfu.R;

/**
 * 加载等待框,title显示为转圈下方的提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView mTextView;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_loading);
		setContentView(R.layout.layout_dialog_loading);
		mTextView = (TextView) findViewById(R.id.tv);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTextView.setText(title);
	}

}
