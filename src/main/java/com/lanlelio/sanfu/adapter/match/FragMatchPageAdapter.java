/*
 * Shows a list of bitmaps as swipeable pages in a ViewPager and keeps a row of dot indicators in
 * step with the current page. The constructor inflates one page view per bitmap, adds one dot per
 * page to the given LinearLayout, and registers the adapter as the pager's page-change listener.
 * instantiateItem and destroyItem attach and detach the prebuilt page views. onPageSelected posts
 * the new position to the supplied Handler and recolours the dots.
 */
package com.lanlelio.sanfu.adapter.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelio.sanfu.R;

import java.util.ArrayList;
import java.util.List;

public class FragMatchPageAdapter extends PagerAdapter implements OnPageChangeListener {
	/**
	 * One prebuilt page per bitmap, in input order; the pager only attaches and detaches these
	 * views and never asks for new ones.
	 */
	private List<View> adViews;
	private ViewPager viewPager;
	private Handler pagerChangeHandle;
	private ImageView[] mImgIndicator;
	
	@SuppressLint("InflateParams")
	public FragMatchPageAdapter(Context context ,ViewPager viewPager, LinearLayout pagerIndicator, List<Bitmap> adBitmaps, Handler pagerChangeHandle) {
		this.viewPager = viewPager;
		this.pagerChangeHandle = pagerChangeHandle;
		adViews = new ArrayList<>();
		
		for (Bitmap b : adBitmaps) {
			View view = View.inflate(context, R.layout.layout_frag_match_page_item, null);
			((ImageView) view.findViewById(R.id.image)).setImageBitmap(b);
			adViews.add(view);
		}

		
		// Dots are built in step with adViews, so index i in both refers to the same page; the
		// first dot starts red because the pager opens on page 0.
		mImgIndicator = new ImageView[adViews.size()];
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 0, 0);//创建小圆点
		for (int i = 0; i < adViews.size(); i++) {
			mImgIndicator[i] = new ImageView(context);
			Log.i("FragMatchPageAdapter", "w zai mImgIndicator");
			if (i == 0) {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_red);
			} else {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_gray);
			}
			pagerIndicator.addView(mImgIndicator[i], layoutParams);
		}

		
		// Registers this adapter as the pager's single listener, replacing any listener set
		// earlier, so that onPageSelected drives the dots.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return adViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewPager.removeView(adViews.get(position % adViews.size()));//销毁view
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The modulo maps any position onto the list, e.g. with 3 pages position 4 gives page 1. A
		// view that already has a parent is not added again, because adding an attached child
		// throws.
		View view = adViews.get(position % adViews.size());
		if (view.getParent() == null) {
			viewPager.addView(view);//添加view
		}
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The handler receives the selected position in arg1. The dot at position modulo the dot
		// count turns red and every other dot turns gray.
		Message msg = new Message();
		msg.arg1 = position;
		pagerChangeHandle.sendMessage(msg);
		for (int i = 0; i < mImgIndicator.length; i++) {
			if (i == position % mImgIndicator.length) {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_red);
			} else {
				mImgIndicator[i].setImageResource(R.drawable.ellipse_gray);
			}
		}
	}
}
