/*
 * A full-screen popup that lists channel entries of the kind given by fdType, loaded from the
 * server's "searchMatchType" endpoint, with a search box that filters them by name. Build it with
 * the four-argument constructor and call initPopupChannel once before showPopupChannel or
 * dismissPopupChannel, because those use the PopupWindow created there. initPopupChannel loads the
 * unfiltered list. The confirm button reloads with the typed name, and emptying the box reloads
 * the unfiltered list without a loading dialog. Each successful response replaces popBean and puts
 * a new adapter on the list.
 */
package com.lanlelio.sanfu.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.ChannelListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ChannelPopBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 频道选择Popup
 * 
 */
public class PopupChannel implements View.OnClickListener {
	private final static String TAG = "PopupChannel";
	private View layout;
	private PopupWindow mPopupWindow;
	private ClearEditText mEditText;
	private ListView mList;
	private Context context;
	private BaseActivity mActivity;
	private String fdType;

	/**
	 * Latest list parsed from the server; each successful load replaces it whole rather than
	 * appending to it.
	 */
	private List<ChannelPopBean> popBean;

	/**
	 * Leaves context, mActivity, layout and fdType null, while initPopupChannel and getData
	 * dereference context and mActivity.
	 */
	public PopupChannel() {
		super();
	}

	public PopupChannel(Context context, BaseActivity mActivity, View layout,
			String fdType) {
		super();
		this.context = context;
		this.mActivity = mActivity;
		this.layout = layout;
		this.fdType = fdType;
	}

	public void initPopupChannel() {
		View menuView = LayoutInflater.from(context).inflate(
				R.layout.popup_channel_column, null); // 设置布局文件

		mEditText = (ClearEditText) menuView.findViewById(R.id.cedit_Search);
		mList = (ListView) menuView.findViewById(R.id.list);
		((Button) menuView.findViewById(R.id.btn_Sure))
				.setOnClickListener(this);
		((ImageView) menuView.findViewById(R.id.popup_channel_right))
				.setOnClickListener(this);

		// The last argument makes the window focusable, so the search box can take keyboard input;
		// MATCH_PARENT in both dimensions makes it cover the screen.
		mPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		mPopupWindow.setAnimationStyle(R.style.PopMenuWindowTranslateStyle); // 设置动画
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it on older Android releases.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mEditText.addTextChangedListener(watcher);
		// The first load passes an empty name with isAuto false, so a loading dialog covers the
		// fetch.
		getData("", false);
	}

	/**
	 * 显示popupChannel
	 */
	public void showPopupChannel() {
		// layout only supplies the window token; Gravity.CENTER with zero offsets centres the
		// popup on it.
		mPopupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * 取消popupChannel
	 */
	public void dismissPopupChannel() {
		mPopupWindow.dismiss();
	}

	/**
	 * Last name sent from the confirm button, kept so that pressing confirm again with the same
	 * text sends no request.
	 */
	private String editText = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Sure:// 确定
			String fdName = mEditText.getText().toString().trim();
			// Requests only when the trimmed text is non-empty and differs from the last
			// submission: if "tea" was sent, " tea " trims to "tea" and is skipped.
			if (!(editText.equals(fdName)) && !fdName.equals("")) {
				getData(fdName, false);
			}
			// Recorded even when empty, so that after an empty submission the next non-empty name
			// is always sent.
			editText = fdName;
			break;
		case R.id.popup_channel_right:// 返回
			dismissPopupChannel();
			break;

		default:
			break;
		}

	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every edit but reloads only when the box becomes empty, as when the last
			// character is deleted; isAuto true suppresses the loading dialog.
			if (s.length() == 0) {
				getData("", true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 获取数据
	 */
	private void getData(String fdName, boolean isAuto) {
		// With isAuto true no dialog is shown, yet both callbacks still call dismissLoadingDialog.
		if (!isAuto) {
			mActivity.showLoadingDialog();
		}
		// fdType and the name, the latter passed through AppUtils.getUTF8String, both go into the
		// post URL.
		mActivity.mBaseFinalHttp.post(UrlUtils
				.buildPostUrl("searchMatchType", fdType,
						AppUtils.getUTF8String(fdName)),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						mActivity.dismissLoadingDialog();
						// Unparseable reply gives the generic connection-failure toast; status
						// zero parses the list and rebuilds the adapter; any other status toasts
						// the server's message.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(context, context
									.getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							popBean = JsonUtils.getBigTypeMore(t);

							updateAdapter();
						} else {
							ToastUtils.showToast(context, JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						mActivity.dismissLoadingDialog();
						// The failure toast appears only when AppUtils.isConnectedIfNotToToast
						// returns true.
						if (AppUtils.isConnectedIfNotToToast(context)) {
							ToastUtils
									.showToast(
											context,
											context.getString(R.string.toast_services_connect_fail));
						}
					}

				});
	}

	private void updateAdapter() {
		// A new adapter is built on each load because popBean now refers to a different list
		// object.
		mList.setAdapter(new ChannelListAdapter(context, popBean,
				mActivity.mBaseFinalBitmap, fdType));
	}
}
