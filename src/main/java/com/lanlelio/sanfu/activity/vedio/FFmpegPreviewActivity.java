/*
 * Plays back a recorded clip on tap and lets the user accept or discard it. The video and cover
 * paths from the intent are kept in fields for the whole visit. Tapping the video area toggles
 * playback, and the play overlay comes back whenever playback ends, is paused, or the screen is
 * left.
 */
package com.lanlelio.sanfu.activity.vedio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;

import java.io.File;

/**
 * 预览录好的视频（"path"，封面 "imagePath"）。确定后以广播 com.lanlelio.sanfu.accost.publishTopic
 * 把两个路径交给发话题页或参赛页；重拍则删除这段视频并回到录制页。
 * "isPreview" 为 true 时只播放，不显示确定/重拍。
 */
public class FFmpegPreviewActivity extends BaseActivity implements View.OnClickListener {

	private VideoView mVideo;
	private View mPlay;
	private String mPath, mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ffmpeg_preview);
		Intent intent = getIntent();
		mPath = intent.getStringExtra("path");
		mImagePath = intent.getStringExtra("imagePath");
		if (intent.getBooleanExtra("isPreview", false)) {
			findViewById(R.id.recorder_bottom).setVisibility(View.GONE);
		}
		findViewById(R.id.play_cancel).setOnClickListener(this);
		findViewById(R.id.play_sure).setOnClickListener(this);
		findViewById(R.id.preview_video_parent).setOnClickListener(this);
		mPlay = findViewById(R.id.previre_play);
		mVideo = (VideoView) findViewById(R.id.preview_video);
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlay.setVisibility(View.VISIBLE);
			}
		});
		// Only sets the source; playback waits for the first tap on the video area.
		mVideo.setVideoPath(mPath);
	}

	@Override
	protected void onPause() {
		mVideo.pause();
		mPlay.setVisibility(View.VISIBLE);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_video_parent:
			if (mVideo.isPlaying()) {
				mVideo.pause();
				mPlay.setVisibility(View.VISIBLE);
			} else {
				mVideo.start();
				mPlay.setVisibility(View.GONE);
			}
			break;
		case R.id.play_sure:
			Intent result = new Intent("com.lanlelio.sanfu.accost.publishTopic");
			// Limited to this app's package, so only the app's own receivers get the file paths.
			result.setPackage(getPackageName());
			result.putExtra("path", mPath);
			result.putExtra("imagePath", mImagePath);
			sendBroadcast(result);
			finish();
			break;
		case R.id.play_cancel:
			// Both files are deleted and a fresh recorder opens. This screen finishes, so Back
			// does not return to the discarded clip.
			new File(mPath).delete();
			new File(mImagePath).delete();
			startActivity(new Intent(this, FFmpegRecorderActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
