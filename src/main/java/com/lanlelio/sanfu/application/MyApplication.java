/*
 * Sets up process-wide services once, when the application process starts. It initialises the
 * share, push and analytics libraries and configures the global image loader. It then reads the
 * screen size and derives three image heights from the width, storing each through AppUtils so
 * other screens read a fixed pixel height instead of measuring. initImageLoader runs early in
 * onCreate because ImageLoader.getInstance() must be initialised before any image is displayed
 * through it.
 */
package com.lanlelio.sanfu.application;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.lanlelio.sanfu.utils.AppUtils;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MyApplication extends Application {

	/**
	 * Screen size in pixels, filled in by onCreate; other code can read it through the Application
	 * instance, and it stays 0 until onCreate has run.
	 */
	public int screenWidth;
	public int screenHeight;
	DisplayMetrics dm;

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化ShareSDK
		ShareSDK.initSDK(this);

		// 初始化推送
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// Limits the push library to keeping only the latest notification shown.
		JPushInterface.setLatestNotifactionNumber(this, 1);

		// 初始化友盟
		MobclickAgent.updateOnlineConfig(this);
		// 两次相邻间隔小于5分钟算一次
		MobclickAgent.setSessionContinueMillis(1000 * 60 * 5);

		// 初始化图片下载器
		initImageLoader(getApplicationContext());
		dm = new DisplayMetrics();  
        dm = getResources().getDisplayMetrics();  
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;
        
        
        // Keeps a 640:240 width-to-height ratio; multiplying before dividing keeps integer
        // precision, e.g. a width of 1080 gives 259200 / 640 = 405.
        int autoScrollViewPagerHeight = (240*screenWidth)/640;
        AppUtils.saveAutoScrollViewPagerHeight(getApplicationContext(), autoScrollViewPagerHeight);
        
        // Keeps a 1080:755 ratio, so a 1080-pixel-wide screen gets exactly 755.
        int matchPersonRankingImgHeight = (755*screenWidth)/1080;
        AppUtils.saveMatchPersonRankingImgHeight(getApplicationContext(), matchPersonRankingImgHeight);
        
        // Subtracts 72dp (converted to pixels) from the width and then scales by 636/504; if 72dp
        // came to 216 px on a 1080-wide screen, (636 * 864) / 504 truncates to 1090.
        int rematchPhotoHeight = ((636*(screenWidth-AppUtils.Dp2Px(getApplicationContext(), 72)))/504);
        AppUtils.saveRematchPhotoHeight(getApplicationContext(), rematchPhotoHeight);
   
	}

	/**
	 * Static so it needs only a Context; LIFO order loads the most recently requested images
	 * first, workers run below normal thread priority, and the disc cache is capped at 50 MB total
	 * with files named by the MD5 of each URI.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"dashang/Cache");
		Log.d("cacheDir", cacheDir.getPath());
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024)
				// 50 Mb sd卡(本地)缓存的最大值
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				// 将保存的时候的URI名称用MD5 处理
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(50)
				// 缓存的File数量
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.build();// 开始构建

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
