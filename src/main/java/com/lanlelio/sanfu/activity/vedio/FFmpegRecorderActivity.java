/*
 * Records a short clip from the camera into the cache folder and hands it to the preview screen.
 * The camera follows the preview surface: it is opened in surfaceCreated and released in
 * surfaceDestroyed. A MediaRecorder exists only during a recording, so a non-null mRecorder means
 * recording is in progress, and the button toggles on that. A handler tick updates the bar and
 * timer and stops at the limit. Leaving mid-recording throws the partial file away.
 */
package com.lanlelio.sanfu.activity.vedio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 录制短视频（最长 10 秒）：相机预览，点击开始/停止。停止后生成视频首帧缩略图，
 * 带着视频路径 "path" 和缩略图路径 "imagePath" 进入 FFmpegPreviewActivity。
 */
public class FFmpegRecorderActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	public static final String TAG = "FFmpegRecorderActivity";
	/**
	 * Milliseconds; it is also the progress bar's maximum, so progress is elapsed milliseconds.
	 */
	private static final int MAX_TIME = 10000;

	private Camera mCamera;
	private MediaRecorder mRecorder;
	private SurfaceHolder mHolder;
	private ProgressBar mProgress;
	private TextView mTimer, mBtnStart, mState;
	private File mVideoFile;
	private long mStartTime;
	private Handler mHandler = new Handler();

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			int time = (int) (System.currentTimeMillis() - mStartTime);
			mProgress.setProgress(time);
			// Runs every 100 ms. For example, 3450 ms elapsed shows 00:03 with the bar at 3450 of
			// 10000.
			mTimer.setText(String.format("00:%02d", time / 1000));
			// The tick that reaches the limit stops the recording itself instead of rescheduling.
			if (time >= MAX_TIME) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		mProgress = (ProgressBar) findViewById(R.id.recorder_progress);
		mProgress.setMax(MAX_TIME);
		mTimer = (TextView) findViewById(R.id.txtTimer);
		mState = (TextView) findViewById(R.id.recorder_surface_state);
		mBtnStart = (TextView) findViewById(R.id.recorder_surface_start);
		mBtnStart.setOnClickListener(this);
		mHolder = ((SurfaceView) findViewById(R.id.mSurfaceView)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// Rotates the preview for portrait display; setOrientationHint(90) in startRecord
			// gives the saved file the same rotation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// If Camera.open fails, mCamera stays null and startRecord shows the same toast
			// instead of recording.
			Log.w(TAG, "camera: " + e.getMessage());
			ToastUtils.showToast(this, getString(R.string.toast_camera_fail));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		if (mRecorder != null) {
			mHandler.removeCallbacks(mTick);
			releaseRecorder();
			// A recording cut short by leaving is deleted rather than previewed, and the controls
			// return to ready.
			mVideoFile.delete();
			showReady();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (mRecorder == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		if (mCamera == null) {
			ToastUtils.showToast(this, getString(R.string.toast_camera_fail));
			return;
		}
		mVideoFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_CACHE, "VID" + System.currentTimeMillis() + ".mp4");
		try {
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder needs its sources before the profile, and the output file and preview
			// before prepare, so this order must be kept.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			mRecorder.setOrientationHint(90);
			mRecorder.setOutputFile(mVideoFile.getPath());
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.w(TAG, "startRecord: " + e.getMessage());
			// A failed setup frees the half-built recorder and deletes the file, leaving mRecorder
			// null so the next tap tries again.
			releaseRecorder();
			mVideoFile.delete();
			ToastUtils.showToast(this, getString(R.string.toast_recorder_fail));
			return;
		}
		mStartTime = System.currentTimeMillis();
		mBtnStart.setText(R.string.recorder_btn_stop);
		mState.setText(R.string.recorder_state_recording);
		mHandler.post(mTick);
	}

	private void stopRecord() {
		// Stops the tick first so that no further run reaches the recorder after it is released.
		mHandler.removeCallbacks(mTick);
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing valid was recorded, e.g. after a very short tap.
			ok = false;
		}
		releaseRecorder();
		showReady();
		if (!ok) {
			mVideoFile.delete();
			ToastUtils.showToast(this, getString(R.string.toast_recorder_fail));
			return;
		}
		Intent intent = new Intent(this, FFmpegPreviewActivity.class);
		intent.putExtra("path", mVideoFile.getPath());
		intent.putExtra("imagePath", saveThumbnail(mVideoFile.getPath()));
		startActivity(intent);
		// This screen finishes, so the preview's discard action starts a new recorder instead of
		// returning here.
		finish();
	}

	/**
	 * 视频首帧保存为 JPEG；取不到时存一张同尺寸的黑图，调用方总能解码出一张封面
	 */
	private String saveThumbnail(String videoPath) {
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (thumb == null) {
			thumb = Bitmap.createBitmap(512, 384, Bitmap.Config.RGB_565);
		}
		File image = AppUtils.buildFilePathAndName(Constants.FILE_PATH_CACHE, AppUtils.buildImgFileName());
		try {
			FileOutputStream fos = new FileOutputStream(image);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			Log.w(TAG, "thumbnail: " + e.getMessage());
		}
		// The path is returned whether or not the write succeeded; a failure is only logged.
		return image.getPath();
	}

	private void showReady() {
		mProgress.setProgress(0);
		mTimer.setText(R.string.recorder_start_time);
		mBtnStart.setText(R.string.recorder_btn_start);
		mState.setText(R.string.recorder_state_ready);
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			// After release, the camera is locked back to this activity so its preview can
			// continue.
			mRecorder.release();
			mRecorder = null;
			if (mCamera != null) {
				mCamera.lock();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
