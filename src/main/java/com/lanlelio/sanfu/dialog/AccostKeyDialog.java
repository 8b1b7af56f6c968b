/*
 * Shows a dialog that cannot be cancelled, for entering or explaining a key. It has two display
 * modes, switched by changeSetLayout: a cancel and confirm button bar or a single confirm button,
 * and an input field with gray text or white text alone. Clicks are routed to two callbacks that
 * the caller supplies. setDialogCallBack and setSureDialogCallBack must therefore be called before
 * the user can press the matching buttons. getEditText reads the typed key.
 */
package com.lanlelio.sanfu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.widget.LineEditText;

public class AccostKeyDialog extends Dialog implements View.OnClickListener {

	private TextView mTvTitle;
	private TextView mTvWayGray;
	private TextView mTvWayWhite;
	private LineEditText lineEditText;// 密钥输入框
	private Button btnSure;// 确定
	private LinearLayout layoutBtn;
	private LinearLayout layoutEdit;

	public AccostKeyDialog(Context context) {
		super(context, R.style.app_loadingdialog);
		init();
	}

	private void init() {
		View contentView = View.inflate(getContext(),
				R.layout.dialog_accost_iscode, null);
		setContentView(contentView);

		// Back presses and outside touches do not close it; it closes only when code calls
		// dismiss, for example from a callback.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mTvTitle = (TextView)findViewById(R.id.dialog_accost_tv_title);
		mTvWayGray = (TextView)findViewById(R.id.dialog_accost_tv_getkeyway_gray);
		mTvWayWhite = (TextView)findViewById(R.id.dialog_accost_tv_getkeyway_white);
		lineEditText=(LineEditText) findViewById(R.id.dialog_accost_et_keys);

		// The sure and cancel buttons sit in the button bar layoutBtn and go to clickCallBack,
		// while btnSure, shown on its own, goes to clickSureCallBack.
		findViewById(R.id.dialog_accost_btn_sure).setOnClickListener(this);
		findViewById(R.id.dialog_accost_btn_cancel).setOnClickListener(this);
		btnSure=(Button) findViewById(R.id.dialog_accost_btn_success_sure);
		layoutEdit=(LinearLayout) findViewById(R.id.dialog_accost_layout_write_key);
		layoutBtn=(LinearLayout) findViewById(R.id.dialog_accost_layout_btn);
		btnSure.setOnClickListener(this);
		getWindow().setWindowAnimations(R.anim.anim_alpha_in);
	}


	private AccostKeyDialogCallBack clickCallBack;
	private AccostKeySureDialogCallBack clickSureCallBack;

	public void setDialogCallBack(AccostKeyDialogCallBack clickCallBack) {
		this.clickCallBack = clickCallBack;
	}
	public void setSureDialogCallBack(AccostKeySureDialogCallBack clickSureCallBack) {
		this.clickSureCallBack = clickSureCallBack;
	}

	/**
	 * 根据传来数据改变弹窗的相关显示
	 * @param title 标题
	 * @param getKeyWay 密钥获取方式的说明文字
	 * @param isShowSureBtn 是否显示确定按钮（同时隐藏按钮栏）
	 * @param isWriteKey 是否显示密钥输入框
	 */
	public void changeSetLayout(String title,String getKeyWay,boolean isShowSureBtn,boolean isWriteKey){
		// For example, true hides the two-button bar and shows the single btnSure, and false does
		// the reverse.
		if (isShowSureBtn) {
			layoutBtn.setVisibility(View.GONE);
			btnSure.setVisibility(View.VISIBLE);
		}else {
			layoutBtn.setVisibility(View.VISIBLE);
			btnSure.setVisibility(View.GONE);
		}
		
		mTvTitle.setText(title);
		
		//密钥输入框与密钥来源选择的转换
		if (isWriteKey) {
			layoutEdit.setVisibility(View.VISIBLE);
			mTvWayGray.setVisibility(View.VISIBLE);
			mTvWayWhite.setVisibility(View.GONE);
			mTvWayGray.setText(getKeyWay);
		}else {
			// Without the input field the explanation goes to the white text view; the gray one is
			// shown only next to the input field.
			layoutEdit.setVisibility(View.GONE);
			mTvWayGray.setVisibility(View.GONE);
			mTvWayWhite.setVisibility(View.VISIBLE);
			mTvWayWhite.setText(getKeyWay);
		}
	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public String getEditText() {
		String key = lineEditText.getText().toString();
		// Empty input gives the empty string, so callers always get a non-null key.
		if (key == null||"".equals(key)) {
			key = "";
		} 
		return key;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_accost_btn_cancel:
			clickCallBack.onClose();
			break;
		case R.id.dialog_accost_btn_sure:
			clickCallBack.onOk();
			break;
		case R.id.dialog_accost_btn_success_sure:
			clickSureCallBack.onSure();
			break;

		case R.id.layout_match_prompt_box:
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface AccostKeyDialogCallBack {
		void onOk();

		void onClose();
	}
	public interface AccostKeySureDialogCallBack {
		void onSure();
	}
}
