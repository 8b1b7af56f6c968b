// Stand-in for ShareSDK's Platform: authorize takes the identity from system properties
// sharesdk.<Name>.userId / userName / userIcon / token (no userId: onError); share completes.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private final PlatformDb mDb;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;

	protected Platform(Context context, String name) {
		mName = name;
		mDb = new PlatformDb(context, name);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getToken() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String prefix = "sharesdk." + mName + ".";
				String userId = System.getProperty(prefix + "userId");
				if (userId == null) {
					if (mListener != null) {
						mListener.onError(Platform.this, ACTION_AUTHORIZING, new Throwable("no account for " + mName));
					}
					return;
				}
				mDb.save(userId, System.getProperty(prefix + "userName"), System.getProperty(prefix + "userIcon"),
						System.getProperty(prefix + "token", UUID.randomUUID().toString()));
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		});
	}

	public void share(final ShareParams sp) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Log.d("ShareSDK", mName + " share " + sp.params);
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImageData(android.graphics.Bitmap imageData) {
			params.put("imageData", imageData);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}
	}
}
