/*
 * Shows one image in a zoomable TouchImageView: a non-empty "URI" extra is decoded locally,
 * otherwise the "URL" extra is loaded through the base activity's mBaseFinalBitmap. Tapping the
 * image closes the screen.
 */
package com.lanlelio.sanfu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.widget.TouchImageView;

/**
 * 查看大图
 * 
 * 
 */
public class TouchImageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_image);
		TouchImageView image = (TouchImageView) findViewById(R.id.img);
		image.setOnClickListener(this);
		Intent intent = getIntent();
		String uri = intent.getStringExtra("URI");
		// When both extras are present, "URI" wins; "URL" is read only when "URI" is null or
		// empty.
		if (uri != null && !"".equals(uri)) {
			Uri mUri = Uri.parse(uri);
			image.setImageURI(mUri);
		} else {
			String url = intent.getStringExtra("URL");
			mBaseFinalBitmap.display(image, url);
		}
	}

	@Override
	public void onClick(View v) {
		// Registered only on the image, so any tap on it finishes the activity.
		finish();
	}

}
