/*
 * Feeds a list of fragments supplied by the caller to a ViewPager, one page per element. Both the
 * page count and each page are read live from that list.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * 栏目页的 ViewPager 适配器。栏目变化时调用方会新建适配器，旧页面随之移除，
 * 所以这里每页都取列表中的新 Fragment，而不复用 FragmentManager 中已有的同位置页面。
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all pages
		// instead of keeping any.
		return PagerAdapter.POSITION_NONE;
	}
}
