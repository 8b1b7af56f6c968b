/*
 * PagerAdapter that keeps pages removed by destroyItem in one scrap list and offers them back to
 * getView when new pages are created.
 */
package com.lanlelio.sanfu.widget.autoviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 回收页面View的PagerAdapter: 移出的页面留作下次getView的convertView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final LinkedList<View> mScrapViews = new LinkedList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll returns null when the scrap list is empty, so getView must build a fresh view for a
		// null convertView. A scrap view may come back at any position.
		View view = getView(position, mScrapViews.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own view.
		return view == object;
	}

	public abstract View getView(int position, View convertView, ViewGroup container);
}
