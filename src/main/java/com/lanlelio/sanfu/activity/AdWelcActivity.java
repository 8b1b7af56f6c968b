/*
 * Shows a launch ad screen. onCreate parses the "adInfo" extra into a list of ads, picks one at
 * random and opens a disk LRU cache, then init shows that ad's image only if it is already cached.
 * A runnable delayed by 4 seconds moves on to MainActivity unless a tap has cleared mTimer first.
 * Tapping the image opens the ad's link, and tapping skip goes straight to the main screen.
 */
package com.lanlelio.sanfu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.jakewharton.disklrucache.DiskLruCache;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.fragment.AdIntentUtil;
import com.lanlelio.sanfu.utils.DiskLruCacheUtils;
import com.lanlelio.sanfu.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/** 程序启动的广告页面 */
public class AdWelcActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageView mImgAd;
	private String adInfo;
	private ArrayList<PKAdBean> adUrl = new ArrayList<PKAdBean>();
	private int position;
	DiskLruCache mDiskLruCache = null; 
	/**
	 * A value of 1 means the user has not tapped yet. onClick sets it to 0 so the delayed runnable
	 * does not start MainActivity a second time.
	 */
	private int mTimer = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_welcome);
		adInfo=getIntent().getStringExtra("adInfo");
		
		Log.d("BaseActivity",adInfo);
		// With an empty extra nothing is parsed: adUrl stays empty, position stays 0 and init
		// returns before reading the cache.
		if(!adInfo.equals("")){
			adUrl=JsonUtils.getAdWelcImgInfoFromJson(adInfo);
			if (!adUrl.isEmpty()) {
				Random random=new Random();
				// nextInt(size) returns 0 to size-1, so with 3 ads position is 0, 1 or 2.
				position=random.nextInt(adUrl.size());
			}
		}
		
		try {
			File cacheDir = DiskLruCacheUtils.getDiskCacheDir(this, "bitmap");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The cache allows one value per entry and 10 MB in total, and is tied to the app
			// version. If opening fails, mDiskLruCache stays null and init skips the image.
			mDiskLruCache = DiskLruCache.open(cacheDir,
					DiskLruCacheUtils.getAppVersion(this), 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}

		init();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mTimer == 1) {
					jumpToMain();
				}
			}
		}, 1000 * 4);

	}

	private void init() {
		
		((TextView) findViewById(R.id.ad_welcome_jump)).setOnClickListener(this);
		mImgAd = (ImageView) findViewById(R.id.ad_welcome_img);
		mImgAd.setOnClickListener(this);
		// The click listeners are set before this early return, so the skip button still works
		// when there is no ad or cache.
		if (adUrl.isEmpty() || mDiskLruCache == null) {
			return;
		}
		String urlImg = null;
		try {
			//从本地磁盘缓存中读取广告图片
			urlImg = Constants.URL_DOWNLOAD_IMG+adUrl.get(position).getUrl();
			// The key is a hash of the full image URL. Nothing is downloaded here, so on a cache
			// miss the ImageView is left as the layout defines it.
			String key = DiskLruCacheUtils.hashKeyForDisk(urlImg);
			DiskLruCache.Snapshot snapShot =  mDiskLruCache.get(key);
			if(snapShot!=null){
				InputStream is  = snapShot.getInputStream(0);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				mImgAd.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	

	private void jumpToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Calling finish before overridePendingTransition lets the fade animation apply to leaving
		// this screen.
		finish(); // 配合下面的overridePendingTransition
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out); // 淡入（Alpha）
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_welcome_img:
			mTimer = 0;
			 // This branch hands the chosen ad to AdIntentUtil and then finishes without starting
			 // MainActivity itself.
			 AdIntentUtil.adLink(adUrl, this, position, true);
			finish();
			break;
		case R.id.ad_welcome_jump:
			mTimer = 0;
			jumpToMain();
			break;
		default:
			break;
		}

	}
}
