/*
 * Shows one of two server web pages in a WebView, chosen by the "location" extra, with the "token"
 * extra added to the page URL; the return button closes the screen.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;

/**
 * 我的任务及我的代金券页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyTaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);

		TextView titleTask = (TextView) findViewById(R.id.title);

		// The token is joined into the query string as it is, so a missing extra puts the text
		// "null" into the URL.
		String values = getIntent().getStringExtra("token");
		String location = getIntent().getStringExtra("location");
		WebView webView = (WebView) findViewById(R.id.task_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// An empty WebViewClient keeps followed links inside this WebView instead of passing them
		// to another app.
		webView.setWebViewClient(new WebViewClient() {
		});
		// Any location other than "task" or "coupon", including none, leaves the title unchanged
		// and loads no page.
		if (location != null) {
			if (location.equals("task")) {
				titleTask.setText(R.string.fragment_me_tab_task);
				webView.loadUrl("http://api.shop.example/app_match/AppTaskAction!taskList.action?token="
						+ values);
			} else if (location.equals("coupon")) {
				titleTask.setText(R.string.fragment_me_my_coupon);
				webView.loadUrl("http://api.shop.example/app_match/WeiXinAction!toMyCoupon.action?token="
						+ values);
			}
		}

		((ImageButton) findViewById(R.id.imgbtn_Return))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
