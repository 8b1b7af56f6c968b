/*
 * Splash screen that shows a bundled welcome image and, after 2.5 seconds, decides where to go. On
 * the first launch (flag "VersionCode_6" absent from the "isFirstUse" preferences) it opens
 * GuideActivity once. On later launches it fetches the welcome ad list. When hasAd is 1, it starts
 * a background thread that caches the ad images on disk and stores their count in "lru_count".
 * Then delayedJump chooses AdWelcActivity or MainActivity. delayedJump reads the stored flags
 * before commitHasAd writes the new ones, so the choice reflects what an earlier launch saved, and
 * this response is kept for the next launch.
 */
package com.lanlelio.sanfu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.utils.AssetsUtils;
import com.lanlelio.sanfu.utils.DiskLruCacheUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 欢迎页
 */
@SuppressLint("CommitPrefEdits")
public class WelcomeActivity extends BaseActivity {
	public static final String TAG = "WelcomeActivity";
	private SharedPreferences mSpre;
	/**
	 * Both fields come from the current server reply and are only persisted through commitHasAd.
	 */
	private boolean isHasAd = false;
	private String adInfo = "";

	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this); // 友盟统计联网更新配置
		AssetsUtils.viewSetImage(this, findViewById(R.id.imageView),
				"img/img_welcome.jpg");
		mSpre = getSharedPreferences("isFirstUse", MODE_PRIVATE);
		// The Handler is created on the main thread, so the runnable runs there after 2500 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Default true means a missing key counts as first launch; it is committed false
				// before leaving, so the guide appears only once.
				if (mSpre.getBoolean("VersionCode_6", true)) {
					Editor et = mSpre.edit();
					et.putBoolean("VersionCode_6", false);
					et.commit();
					Intent intent = new Intent(WelcomeActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.anim_alpha_in,
							R.anim.anim_alpha_out);
				} else {
					getHasAd();
				}
			}
		}, 2500);
	}

	/**
	 * 延迟跳转
	 */
	private void delayedJump() {
		// Needs both the stored flag and a positive cached-image count: a stored flag of true with
		// lru_count 0 still goes to MainActivity.
		if (mSpre.getBoolean("isHasAd", false)
				&& mSpre.getInt("lru_count", 0) > 0) { // 有广告且广告可用
			Intent intent = new Intent(WelcomeActivity.this,
					AdWelcActivity.class);
			// Read before commitHasAd overwrites it, so the extra carries the previously stored ad
			// response.
			intent.putExtra("adInfo", mSpre.getString("ad_info", ""));
			commitHasAd(isHasAd, adInfo);
			startActivity(intent);
		} else {
			Intent intent = new Intent(WelcomeActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			commitHasAd(isHasAd, adInfo);
			startActivity(intent);

		}
		// Both branches end here, so the splash screen leaves the back stack.
		finish();
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
	}

	/**
	 * 获取欢迎页广告列表信息，查看是否有广告，如果有就启动广告
	 */
	private void getHasAd() {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getWelcomeAdList"),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						Log.d(TAG, t + "");
						// Every outcome ends in delayedJump; on any failure isHasAd stays false,
						// which commitHasAd then stores.
						if (JsonUtils.getJsonObj(t) == null) {
							delayedJump();
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							int hasAd = JsonUtils.getIntField(t, "hasAd");
							// Only a value of exactly 1 marks an ad; adInfo is saved whatever
							// hasAd is.
							if (hasAd == 1) {
								isHasAd = true;
								cacheAdImages(t);
							}
							adInfo = t;
							delayedJump();
						} else {
							delayedJump();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						delayedJump();
					}

				});
	}

	/**
	 * 把尚未缓存的广告图片下载到磁盘缓存(AdWelcActivity 按同样的 key 读取), "lru_count" 记下已缓存的广告图片数
	 */
	private void cacheAdImages(final String adJson) {
		// Both values are computed on the calling thread before the worker starts.
		final File cacheDir = DiskLruCacheUtils.getDiskCacheDir(this, "bitmap");
		final int appVersion = DiskLruCacheUtils.getAppVersion(this);
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				try {
					cacheDir.mkdirs();
					// One value per entry and a limit of 10 * 1024 * 1024 = 10485760 bytes;
					// DiskLruCache discards existing entries when appVersion changes.
					DiskLruCache cache = DiskLruCache.open(cacheDir, appVersion, 1, 10 * 1024 * 1024);
					for (PKAdBean ad : JsonUtils.getAdWelcImgInfoFromJson(adJson)) {
						String url = Constants.URL_DOWNLOAD_IMG + ad.getUrl();
						String key = DiskLruCacheUtils.hashKeyForDisk(url);
						// On a hit the snapshot is closed only to release it; on a miss the image
						// is streamed into slot 0 and committed.
						DiskLruCache.Snapshot snapshot = cache.get(key);
						if (snapshot != null) {
							snapshot.close();
						} else {
							DiskLruCache.Editor editor = cache.edit(key);
							InputStream in = new URL(url).openStream();
							OutputStream out = editor.newOutputStream(0);
							byte[] buf = new byte[8192];
							// read returns -1 at end of stream, which ends the copy.
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
							in.close();
							out.close();
							editor.commit();
						}
						// Counts hits and downloads alike: three ads with two already cached and
						// one fetched give 3. An IOException stops the loop, leaving the count of
						// images finished before it.
						count++;
					}
					cache.close();
				} catch (IOException e) {
					Log.d(TAG, "cacheAdImages: " + e);
				}
				// Runs even after an IOException and is committed from the worker thread.
				mSpre.edit().putInt("lru_count", count).commit();
			}
		}.start();
	}

	/**
	 * 提交是否有广告的信息
	 */
	private void commitHasAd(boolean isHasAd, String adInfo) {
		Editor et = mSpre.edit();
		et.putBoolean("isHasAd", isHasAd);
		// With no ad, ad_info is removed so that an old response is not kept.
		if (isHasAd) {
			et.putString("ad_info", adInfo);
		} else {
			et.remove("ad_info");
		}
		et.commit();
	}
}
