// Stand-in for the afinal library's FinalBitmap: downloads images over HttpURLConnection into views, with a memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FinalBitmap {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The url last asked for each view, so a recycled view only shows its latest image. */
	private final Map<View, String> mViewUrls = new WeakHashMap<View, String>();
	private int mThreadSize = 3;
	private float mMemoryPercent = 0.125f;
	private int mLoadingRes, mFailRes;
	private ThreadPoolExecutor mExecutor;
	private LruCache<String, Bitmap> mCache;
	private volatile boolean mPaused;

	private FinalBitmap(Context context) {
		mContext = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		mThreadSize = size;
		return this;
	}

	/** Only a memory cache is kept. */
	public FinalBitmap configDiskCacheSize(int size) {
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		mMemoryPercent = percent;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingRes = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mFailRes = resId;
		return this;
	}

	/** While paused, finished loads are cached but not shown. */
	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	public void clearCache(String url) {
		cache().remove(url);
	}

	public void display(View view, String url) {
		load(view, url, 0, 0, res(mLoadingRes), res(mFailRes));
	}

	public void display(View view, String url, int width, int height) {
		load(view, url, width, height, res(mLoadingRes), res(mFailRes));
	}

	public void display(View view, String url, Bitmap loading, Bitmap fail) {
		display(view, url, 0, 0, loading, fail);
	}

	public void display(View view, String url, int width, int height, Bitmap loading, Bitmap fail) {
		load(view, url, width, height, drawable(loading), drawable(fail));
	}

	private void load(final View view, final String url, final int width, final int height, Drawable loading,
			final Drawable fail) {
		if (view == null || TextUtils.isEmpty(url)) {
			return;
		}
		mViewUrls.put(view, url);
		Bitmap cached = cache().get(url);
		if (cached != null) {
			show(view, drawable(cached));
			return;
		}
		show(view, loading);
		executor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, width, height);
				if (bitmap != null) {
					cache().put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mPaused && url.equals(mViewUrls.get(view))) {
							show(view, bitmap != null ? drawable(bitmap) : fail);
						}
					}
				});
			}
		});
	}

	private static Bitmap download(String url, int width, int height) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			byte[] data = FinalHttp.readAll(conn.getInputStream());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 1;
				while (opts.outWidth / (opts.inSampleSize * 2) >= width
						&& opts.outHeight / (opts.inSampleSize * 2) >= height) {
					opts.inSampleSize *= 2;
				}
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}

	private static void show(View view, Drawable d) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackground(d);
		}
	}

	private Drawable res(int resId) {
		return resId == 0 ? null : mContext.getDrawable(resId);
	}

	private Drawable drawable(Bitmap b) {
		return b == null ? null : new BitmapDrawable(mContext.getResources(), b);
	}

	private synchronized LruCache<String, Bitmap> cache() {
		if (mCache == null) {
			mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * mMemoryPercent)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return mCache;
	}

	private ThreadPoolExecutor executor() {
		if (mExecutor == null) {
			mExecutor = new ThreadPoolExecutor(mThreadSize, mThreadSize, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), FinalHttp.DAEMON);
			mExecutor.allowCoreThreadTimeOut(true);
		}
		return mExecutor;
	}
}
