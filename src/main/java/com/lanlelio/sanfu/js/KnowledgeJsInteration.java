/*
 * Bridges page script to native code. When the page calls openImage with an image URL, it starts
 * TouchImageActivity full-screen with that URL under the extra key "URL".
 */
package com.lanlelio.sanfu.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.lanlelio.sanfu.activity.TouchImageActivity;

import net.tsz.afinal.FinalBitmap;

/**
 * 知识详情网页的 JS 接口（页面中以 downNetImage 调用）：点击文章图片时由页面调用 openImage，
 * 用全屏看图页显示该网络图片。
 */
public class KnowledgeJsInteration {

	private Context mContext;

	/**
	 * The page's images are shown by TouchImageActivity, which loads them with its own
	 * FinalBitmap, so the caller's FinalBitmap is not kept.
	 */
	public KnowledgeJsInteration(Context context, FinalBitmap finalBitmap) {
		this.mContext = context;
	}

	/**
	 * The annotation makes the method callable from page script on API 17 and later. Such calls
	 * arrive on a background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void openImage(String url) {
		Intent intent = new Intent(mContext, TouchImageActivity.class);
		intent.putExtra("URL", url);
		mContext.startActivity(intent);
	}
}
