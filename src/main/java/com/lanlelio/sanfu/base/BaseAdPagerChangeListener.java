/*
 * Keeps a row of dot indicators in step with a paging ad banner. The constructor replaces the
 * container's contents with one dot per bitmap and makes the first dot red. onPageSelected then
 * turns the selected page's dot red and all others gray.
 */
package com.lanlelio.sanfu.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelio.sanfu.R;

import java.util.List;

/**
 * <p>首页自动滚动页面切换监听
 * */
public class BaseAdPagerChangeListener implements ViewPager.OnPageChangeListener {
	private ImageView[] mImgIndicator;
	
	/**
	 * Only the list's size is used, not the bitmaps themselves; each dot gets a 10-pixel left
	 * margin.
	 */
	public BaseAdPagerChangeListener(Context context, LinearLayout pagerIndicator, List<Bitmap> adImgBitmaps) {
		// 将原先指示器中的内容清空
		mImgIndicator = new ImageView[adImgBitmaps.size()];;
		pagerIndicator.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 0, 0);
			for (int i = 0; i < adImgBitmaps.size(); i++) {
				mImgIndicator[i] = new ImageView(context);
				if (i == 0) {
					mImgIndicator[i].setImageResource(R.drawable.ellipse_red);
				}else {
					mImgIndicator[i].setImageResource(R.drawable.ellipse_gray);
				}
				pagerIndicator.addView(mImgIndicator[i],layoutParams);
			}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mImgIndicator.length; i++) {
			// The modulo maps page positions beyond the image count back onto the dots, e.g. with
			// 3 images, position 7 lights dot 1. With an empty list the loop never runs, so the
			// modulo is never evaluated.
			if (i == (position % mImgIndicator.length)) {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_red);
			} else {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_gray);
			}
		}
	}

}
