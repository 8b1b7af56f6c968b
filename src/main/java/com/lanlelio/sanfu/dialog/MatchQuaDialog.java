/*
 * Shows a fixed message, passed to the constructor, in a dialog that closes when the user taps its
 * prompt box. The text is set once in init, so a different message needs a new dialog.
 */
package com.lanlelio.sanfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;

public class MatchQuaDialog extends Dialog implements View.OnClickListener {

	private TextView mTextView;
	private String msgText;

	public MatchQuaDialog(Context context, String _msgText) {
		super(context, R.style.app_loadingdialog);
		this.msgText = _msgText;
		init();
	}

	private void init() {
		View contentView = View.inflate(getContext(),
				R.layout.dialog_match_qua, null);
		setContentView(contentView);

		// The message must be set after setContentView, because findViewById only finds views once
		// the layout is inflated.
		mTextView =(TextView) findViewById(R.id.text_msg_prompt);
		getWindow().setWindowAnimations(R.anim.anim_alpha_in);
		mTextView.setText(msgText);
		((RelativeLayout) findViewById(R.id.layout_match_prompt_box)).setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tap anywhere on the prompt box dismisses the dialog; no other view is registered for
		// clicks.
		case R.id.layout_match_prompt_box:
			dismiss();
			break;
		default:
			break;
		}
	}

}
