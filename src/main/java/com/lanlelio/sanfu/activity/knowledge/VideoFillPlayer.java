/*
 * Plays one video in a full-screen window with a play/pause button and a seek bar measured in
 * milliseconds. The seek bar's maximum and the total time are set only when the player reports it
 * is prepared, and that step also starts playback. start and pause keep the button text and the
 * half-second progress task in step, so the task runs only while playback is meant to be active.
 * Completion, onPause and onDestroy all stop that task.
 */
package com.lanlelio.sanfu.activity.knowledge;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.ToastUtils;

/**
 * 全屏视频播放：播放 "URL" 中的视频地址，"isNeedFullScreen" 为 true 时横屏播放。
 * 底部有播放/暂停、当前时间、进度条和总时长。
 */
public class VideoFillPlayer extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private VideoView mVideoView;
	private ProgressBar mLoading;
	private TextView mPlay, mCurrentTime, mAllTime;
	private SeekBar mSeekBar;
	/**
	 * Created on the main thread with the activity, so mProgressTask updates the views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	/** 每半秒刷新一次进度 */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			int position = mVideoView.getCurrentPosition();
			// Position and progress share a unit because onPrepared set the maximum to the
			// duration in milliseconds.
			mSeekBar.setProgress(position);
			mCurrentTime.setText(formatTime(position));
			// The task reposts itself, and only removeCallbacks in pause or onDestroy ends the
			// loop.
			mHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getIntent().getBooleanExtra("isNeedFullScreen", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_videofillplay);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mLoading = (ProgressBar) findViewById(R.id.pb);
		mPlay = (TextView) findViewById(R.id.play);
		mCurrentTime = (TextView) findViewById(R.id.text_CurrentTime);
		mAllTime = (TextView) findViewById(R.id.text_AllTime);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mPlay.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoading.setVisibility(View.GONE);
				mSeekBar.setMax(mp.getDuration());
				mAllTime.setText(formatTime(mp.getDuration()));
				start();
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				pause();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLoading.setVisibility(View.GONE);
				ToastUtils.showToast(VideoFillPlayer.this, getString(R.string.toast_video_play_fail));
				// Returning true marks the error as handled, so the completion listener is not
				// also called for it.
				return true;
			}
		});
		String url = getIntent().getStringExtra("URL");
		// With no URL nothing is loaded, and the spinner is never hidden.
		if (url != null) {
			mVideoView.setVideoURI(Uri.parse(url));
		}
	}

	private void start() {
		mVideoView.start();
		mPlay.setText(R.string.video_pause);
		mHandler.post(mProgressTask);
	}

	private void pause() {
		mVideoView.pause();
		mPlay.setText(R.string.video_play);
		mHandler.removeCallbacks(mProgressTask);
	}

	@Override
	public void onClick(View v) {
		if (mVideoView.isPlaying()) {
			pause();
		} else {
			start();
		}
	}

	@Override
	protected void onPause() {
		// Playback does not resume when the user returns; they must tap play again.
		pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mProgressTask);
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The progress task's own setProgress calls arrive with fromUser false, so only user drags
		// seek.
		if (fromUser) {
			mVideoView.seekTo(progress);
			mCurrentTime.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/** 毫秒转为 分:秒，例如 75000 为 01:15 */
	private static String formatTime(int millis) {
		// Integer division drops the leftover milliseconds, and minutes are not capped at 59:
		// 3725000 gives 62:05.
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
