/*
 * Shows a WebView page chosen by the "who" extra. The registration agreement and the fans page
 * load from bundled assets, and the PK rule page loads from the server with fdChatId appended. Any
 * click routed to onClick closes the screen.
 */
package com.lanlelio.sanfu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;

/**
 * 1. 协议 2. PK规则
 */
public class AgreementActivity extends Activity implements View.OnClickListener {

	public static final String PK = "pk";
	public static final String REGISTER = "register";
	public static final String FANS = "fans";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		String who = getIntent().getStringExtra("who");
		String fdChatId = getIntent().getStringExtra("fdChatId");
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// 设置允许JS
		webSettings.setJavaScriptEnabled(true);
		// Setting color 0 makes the WebView background fully transparent.
		webView.setBackgroundColor(0);
		// The three checks are independent and compare from the constant, so an unknown or missing
		// "who" matches none of them and nothing is loaded.
		if (REGISTER.equals(who)) {
			webView.loadUrl("file:///android_asset/agreement/agreement.html");
		}
		if (PK.equals(who)) {
			webView.loadUrl(Constants.URL_PK_RULE_WEB + fdChatId);
		}
		if (FANS.equals(who)) {
			webView.loadUrl("file:///android_asset/agreement/fans.html");
		}
	}

	@Override
	public void onClick(View v) {
		// This closes the page whatever view was clicked.
		finish();
	}
}
