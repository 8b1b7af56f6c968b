/*
 * Shares links through ShareSDK to Sina Weibo, WeChat friends, WeChat Moments and QQ. Each method
 * initializes the SDK with the given context, fills a Platform.ShareParams, looks the platform up
 * by name, attaches the caller's PlatformActionListener and calls share. The outcome reaches the
 * caller only through that listener.
 */
package com.lanlelio.sanfu.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.lanlelio.sanfu.R;

public class ShareUtils {

	/**
	 * 新浪微博，纯文字分享
	 * 
	 * @param url 分享的链接
	 */

	public static void shareToSinaWeibo(Context context, String url, PlatformActionListener intentListener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		// Weibo receives plain text only, with the link embedded in a fixed sentence.
		sp.setText("我用 @示例应用 分享了一个链接：" + url);
		Log.e("新浪微博", "url--" + url);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(intentListener);
		weibo.share(sp);
	}

	/**
	 * 微信好友
	 * 
	 * @param url 分享的链接
	 */
	public static void shareToWechatFriend(Context context, String title, String description, String url,
			PlatformActionListener intentListener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(description);

		// SHARE_WEBPAGE makes WeChat show a link card built from the title, text, url and image.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(url);

		// The card thumbnail is decoded from a bundled drawable on every call; the Moments variant
		// uses a larger drawable.
		sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_share_logo));

		Platform plat = ShareSDK.getPlatform("Wechat");
		plat.setPlatformActionListener(intentListener);
		plat.share(sp);
	}

	/**
	 * 微信朋友圈，使用本地分享图
	 * 
	 * @param url 分享的链接
	 */
	public static void shareToWechatMoments(Context context, String title, String description, String url,
			PlatformActionListener intentListener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(description);

		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(url);

		sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_share_big_logo));

		Platform plat = ShareSDK.getPlatform("WechatMoments");
		plat.setPlatformActionListener(intentListener);
		plat.share(sp);
	}

	/**
	 * 微信朋友圈，使用网络图片
	 * 
	 * @param url 分享的链接
	 * @param imgUrl 图片url
	 */
	public static void shareToWechatMoments(Context context, String title, String description, String url,
			String imgUrl, PlatformActionListener intentListener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		// This overload prefixes the title with a fixed label and sets an image URL instead of
		// local image data.
		sp.setTitle("示例应用·" + title);
		sp.setText(description);

		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(url);

		sp.setImageUrl(imgUrl);

		Platform plat = ShareSDK.getPlatform("WechatMoments");
		plat.setPlatformActionListener(intentListener);
		plat.share(sp);
	}

	/**
	 * QQ
	 * 
	 * @param url 分享的链接
	 */
	public static void shareToQQ(Context context, String title, String description, String appName, String url,
			PlatformActionListener intentListener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(description);

		// QQ takes the link as the site URL, paired with a site name, rather than through setUrl.
		sp.setSite(appName);
		sp.setSiteUrl(url);

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(intentListener);
		qq.share(sp);
	}
}
