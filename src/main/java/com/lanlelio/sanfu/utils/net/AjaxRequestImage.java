/*
 * Loads a bitmap for a URL on a background thread, reading a file from an app cache folder when
 * one exists and otherwise downloading it with an HTTP GET. The result goes back through a
 * callback posted to a Handler. ajaxRequestImage wraps each request in an AjaxImageRequest
 * runnable and hands it to a thread pool. After a download, the bitmap is written to the cache on
 * the Handler's thread, so a later request for the same URL reads the file instead.
 */
package com.lanlelio.sanfu.utils.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

public class AjaxRequestImage {

	/**
	 * Created without a Looper argument, so it posts to the Looper of the thread that builds this
	 * object, and every callback runs on that thread.
	 */
	private Handler netHandler = new Handler();
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Object tag;
	private FinalBitmap finalBitmap;
	
	public void ajaxRequestImage(Context context, Object tag, String url,FinalBitmap finalBitmap,
			AjaxImageCallBack ajaxCallBack) {
		// The callbacks read tag from this field at the moment they run.
		this.tag = tag;
		this.finalBitmap = finalBitmap;
		AjaxImageRequest ajaxHttpRequest = new AjaxImageRequest(context, url, ajaxCallBack);
		executor.execute(ajaxHttpRequest);
	}

	public interface AjaxImageCallBack {
		void onSuccess(Bitmap response, Object tag);
		void onFail(Object tag);
	}
	
	/***
	 * 获取图片
	 */
	private Bitmap getBitmapFromUrl(String url) throws Exception {
		byte[] bytes = getBytesFromUrl(url);
		return byteToBitmap(bytes);
	}
	
	/**
	 * 根据地址获得数据的字节流
	 * @param url 网络连接地址
	 */
	private byte[] getBytesFromUrl(String url) throws Exception {
		byte[] bytes = null;
		InputStream is = getRequest(url);
		if (is != null) {
			bytes = readInputStream(is);
		}
		return bytes;
	}
	
	/**
	 * get请求，获得返回数据
	 */
	private InputStream getRequest(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		// Any status other than 200 returns null, which flows through to a null bitmap rather than
		// to an exception.
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}
	
	/**
	 * 将一个InputStream里面的数据写入到byte数组中
	 */
	private byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int len = 0;
		// Copies the stream in 4 KB chunks until read returns -1, then closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/**byte[]转Bitmap
	 */
	private Bitmap byteToBitmap(byte[] byteArray) {
		Bitmap bitmap = null;
		// Null or empty data gives a null bitmap without calling the decoder.
		if (byteArray != null && byteArray.length != 0) {
			try {
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
	
	private void saveImgToCache(Context context,String fileName,Bitmap bm){
		File filePath = new File(getDiskCacheDir(context));
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		File file = new File(getDiskCacheDir(context), fileName);
		// Writes only a non-null bitmap and never overwrites an existing file, so the first saved
		// copy for a URL stays; JPEG quality is 100.
		if (bm != null && !file.exists()) {
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean isThisImgExist(Context context,String fileName){
		File file = new File(getDiskCacheDir(context), fileName);
		return file.exists();
	}
	
	private Bitmap getBitmapFromCache(Context context,String fileName){
		String filePath = getDiskCacheDir(context) + File.separator + fileName;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		return bitmap;
	}
	
	/**
	 * 获取缓存路径
	 */
	private String getDiskCacheDir(Context context){
		String cachePath = null;
		// Uses the external storage path when media is mounted, otherwise the app's internal cache
		// directory; the same subfolder is appended in both cases.
		cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? (getExternalCacheDir(context).getPath()) : context.getCacheDir().getPath();
		cachePath += File.separator + "tingbaImgCache";
		return cachePath;
	}
	
	/**
	 * 检测SD卡，获取root路径
	 */
	private File getExternalCacheDir(Context context){
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}
	
	/**
	 * 格式化图片名
	 */
	private String formatFileName(String urlPath){
		// Strips a fixed host prefix, then turns both kinds of slash into underscores so the name
		// is a single flat file, e.g. "a/b\c.jpg" becomes "a_b_c.jpg".
		String fileName = urlPath.replace("http://img.shop.example/", "");
		fileName = fileName.replace("\\", "_");
		fileName = fileName.replace("/", "_");
		return fileName;
	}
	
	private class AjaxImageRequest implements Runnable {
		private Context context;
		private String url;
		private AjaxImageCallBack ajaxCallBack;
		Bitmap response = null;

		public AjaxImageRequest(Context context, String url, AjaxImageCallBack ajaxCallBack) {
			this.context = context;
			this.url = url;
			this.ajaxCallBack = ajaxCallBack;
		}

		@Override
		public void run() {
			// On a cache hit the stored file is decoded and reported as success, and the network
			// is not used.
			if(isThisImgExist(context, formatFileName(url))){
				response = getBitmapFromCache(context, formatFileName(url));
				netHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ajaxCallBack != null) {
							ajaxCallBack.onSuccess(response, tag);
						}
					}
				});
			}else{
				try {
					URL httpUrl = new URL(url);
					HttpURLConnection urlConn = (HttpURLConnection) httpUrl.openConnection();
					urlConn.setConnectTimeout(15000);
					urlConn.setReadTimeout(15000);
					// A non-200 response leaves response null, yet onSuccess is still called with
					// it; only thrown exceptions reach onFail.
					response = getBitmapFromUrl(url);
					netHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ajaxCallBack != null) {
								ajaxCallBack.onSuccess(response, tag);
								// Saving runs on the Handler thread after the callback, and it is
								// skipped when the callback is null.
								saveImgToCache(context, formatFileName(url),response);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					netHandler.post(new Runnable() {
						@Override
						public void run() {
							if (ajaxCallBack != null) {
								ajaxCallBack.onFail(tag);
							}
						}
					});
				}
			}
		}
	}
}
