/*
 * Runs as an activity shown as a dialog that offers sharing to WeChat Moments or Sina Weibo, plus
 * collect and report or delete actions that go back to the caller as result codes. onCreate reads
 * the share target and flags from intent extras, and initUi hides options according to those
 * flags. Every click finishes the activity. The share library reports the outcome through the
 * PlatformActionListener methods, which show a toast and send a shareLog request when a user id
 * exists. isShareToSina keeps the Weibo path, which logs at click time, from logging again on
 * completion.
 */
package com.lanlelio.sanfu.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.ShareUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.HashMap;

public class ShareActivityDialog extends BaseActivity implements View.OnClickListener, PlatformActionListener {
	public static final String TAG = "ShareActivityDialog";
	private String id, url, title, type, imageUrl;
	/**
	 * Values for the "type" extra, which is passed unchanged to the shareLog request.
	 */
	public static final String SHARE_TYPE_TOPIC = "0";
	public static final String SHARE_TYPE_KNOWLEDGE = "1";
	public static final String SHARE_TYPE_SUSPENSION = "2";
	/**
	 * Result codes set by the collect and report clicks; this activity does no collecting or
	 * reporting itself and leaves that to the caller.
	 */
	public static final int RESULT_CODE_COLLECT = 30001;
	public static final int RESULT_CODE_REPORT = 30002;
	public static final int SINA_SHARE_SUCCESS = 1;
	public static final int SINA_SHARE_FAIL = 2;
	public static final int SINA_SHARE_CANCEL = 3;

	private boolean isKnowledge,isRankingVote;
	private boolean isStateLogined;
	private boolean isCollected;
	private boolean isMyAccostTopic;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_activity_dialog);
		// A touch outside the window finishes the activity, the same as Cancel.
		setFinishOnTouchOutside(true);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		type = intent.getStringExtra("type");
		imageUrl = intent.getStringExtra("imageUrl");

		Log.e(TAG, String.valueOf(imageUrl));
		isKnowledge = intent.getBooleanExtra("isKnowledge", false);
		isRankingVote = intent.getBooleanExtra("isRankingVote", false);
		isStateLogined = intent.getBooleanExtra("isStateLogined", false);
		isCollected = intent.getBooleanExtra("isCollected", false);// 是否已收藏话题
		isMyAccostTopic = intent.getBooleanExtra("isMyAccostTopic", false);// 是否是自己的搭讪话题

		initUi();
	}

	private void initUi() {
		findViewById(R.id.layout_Close).setOnClickListener(this);
		findViewById(R.id.text_BtnWeixin).setOnClickListener(this);
		findViewById(R.id.text_BtnWeibo).setOnClickListener(this);
		View layout_collect = findViewById(R.id.layout_Collect);
		layout_collect.setOnClickListener(this);

		// Knowledge items keep collect and hide report, and Cancel gets 150 px padding on each
		// side. Other items hide collect, relabel report as delete for the user's own topic, and
		// for ranking votes hide report and use another title.
		if (isKnowledge) {
			findViewById(R.id.layout_Report).setVisibility(View.GONE);
			findViewById(R.id.layout_Cancel).setPadding(150, 0, 150, 0);
		} else {
			layout_collect.setVisibility(View.GONE);
			if (isMyAccostTopic) {
				((Button) findViewById(R.id.btn_Report)).setText(R.string.dialog_share_detele);
			}
			if (isRankingVote) {
				((LinearLayout)findViewById(R.id.layout_Report)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.share_title_tv)).setText(R.string.dialog_share_title);
			}
		}

		findViewById(R.id.btn_Report).setOnClickListener(this);
		findViewById(R.id.btn_Cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_Close:

			break;
		case R.id.text_BtnWeixin:
			// WeChat sharing is logged later, in onComplete.
			isShareToSina = false;
			ShareUtils.shareToWechatMoments(this, title, "", url, imageUrl, this);
			break;
		case R.id.text_BtnWeibo:
			isShareToSina = true;
			// Weibo sharing is logged at click time when a user id exists, before the share
			// outcome is known.
			if (getUserId_2() != null) {
				mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog", type, id, getUserId_2()), null);
			}
			ShareUtils.shareToSinaWeibo(this, url, this);
			break;
		case R.id.layout_Collect:
			Intent data = new Intent();
			// Passes back the collected state read at start so the caller can act on it.
			data.putExtra("isCollected", isCollected);
			setResult(RESULT_CODE_COLLECT, data);
			break;
		case R.id.btn_Report:
			setResult(RESULT_CODE_REPORT);
			break;
		case R.id.btn_Cancel:

			break;

		default:
			break;
		}
		// Every branch ends here, so the activity closes right after any click, including the
		// share buttons.
		finish();
	}

	private boolean isShareToSina = false;

	@Override
	public void onCancel(Platform arg0, int arg1) {
		ToastUtils.showToast(this, "分享取消了");
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		ToastUtils.showToast(this, "分享成功");
		// Skipped for Weibo, whose log request was already sent on click.
		if (!isShareToSina && getUserId_2() != null) {
			mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog", type, id, getUserId_2()), null);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastUtils.showToast(ShareActivityDialog.this, "分享失败");
		}
	};

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

		handler.sendEmptyMessage(0);
	}
}
