package com.lanlelio.sanfu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AssetsUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 欢迎页
 */
@SuppressLint("CommitPrefEdits")
public class WelcomeActivity extends BaseActivity {
	public static final String TAG = "WelcomeActivity";
	private SharedPreferences mSpre;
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
		// After a 2500 ms splash, the first launch goes to GuideActivity. Later launches ask the
		// server for a welcome ad.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mSpre.getBoolean("VersionCode_6", true)) {
					Editor et = mSpre.edit();
					// The flag is cleared before leaving, so the guide shows only once until the
					// preferences are wiped.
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
		// The branch is chosen from values saved on an earlier launch, not from this response. The
		// ad extra is read before commitHasAd overwrites "ad_info" with this launch's result.
		if (mSpre.getBoolean("isHasAd", false)
				&& mSpre.getInt("lru_count", 0) > 0) { // 有广告且广告可用
			Intent intent = new Intent(WelcomeActivity.this,
					AdWelcActivity.class);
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
						// Every outcome, including bad JSON, a non-zero status and a network
						// failure, ends in delayedJump, so the splash never stalls. If isHasAd
						// stays false, the saved ad is removed.
						Log.d(TAG, t + "");
						if (JsonUtils.getJsonObj(t) == null) {
							delayedJump();
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							int hasAd = JsonUtils.getIntField(t, "hasAd");
							if (hasAd == 1) {
								isHasAd = true;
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
	 * 提交是否有广告的信息
	 */
	private void commitHasAd(boolean isHasAd, String adInfo) {
		Editor et = mSpre.edit();
		et.putBoolean("isHasAd", isHasAd);
		// "ad_info" is kept only while the server reports hasAd == 1.
		if (isHasAd) {
			et.putString("ad_info", adInfo);
		} else {
			et.remove("ad_info");
		}
		et.commit();
	}
}
