/*
 * Shows a swipeable guide with one page per image file in an asset folder, then opens
 * MainActivity. onCreate loads the file names once into mImages, and the inner pager adapter reads
 * that list for its page count and image paths. Only the last page shows the enter button and
 * listens for clicks. With no images, the guide is skipped.
 */
package com.lanlelio.sanfu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AssetsUtils;

import java.util.List;

/**
 * 首次启动的引导页：assets/img/guide 下的图片按文件名排序逐页显示，最后一页显示“立即体验”，点击进入主页。
 * “首次启动”标记由 WelcomeActivity 在跳转前清除。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private static final String GUIDE_PATH = "img/guide";
	private List<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImages = AssetsUtils.getFileNamesInPath(this, GUIDE_PATH);
		// A null or empty list goes straight to the main page before any layout is set, so the
		// adapter never sees a null list.
		if (mImages == null || mImages.isEmpty()) {
			jumpToMain();
			return;
		}
		setContentView(R.layout.activity_guide);
		((ViewPager) findViewById(R.id.viewPager)).setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		jumpToMain();
	}

	private void jumpToMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
		// Runs right after startActivity and finish so that the fade animations apply to this
		// switch.
		overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.layout_acti_guide_page_item, container, false);
			AssetsUtils.viewSetImage(GuideActivity.this, page.findViewById(R.id.imageView),
					GUIDE_PATH + "/" + mImages.get(position));
			// Pages are inflated again after the pager destroys them, so the enter button and
			// listener are set on every instantiation of the last position.
			if (position == mImages.size() - 1) {
				page.findViewById(R.id.guide_enter).setVisibility(View.VISIBLE);
				page.setOnClickListener(GuideActivity.this);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
