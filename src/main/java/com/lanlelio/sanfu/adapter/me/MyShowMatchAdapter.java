/*
 * Lists match entries, each shown as one full-width image loaded through the hosting activity's
 * bitmap loader. Every bind empties the row's photo container and adds a new ImageView.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MatchInfoBean;

import java.util.ArrayList;

/**
 * 个人秀场列表：每行是一条参赛作品的图片。MePersonShowFragment 只用 Context 构造它，
 * 不传入数据，所以列表从空开始。
 */
public class MyShowMatchAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MatchInfoBean> shows = new ArrayList<MatchInfoBean>();

	public MyShowMatchAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_me_frag_person_gameshow_item, null);
		}
		LinearLayout photos = (LinearLayout) convertView.findViewById(R.id.layout_Photos);
		// Without this, a recycled row would gain one more image each time it is bound.
		photos.removeAllViews();
		ImageView img = new ImageView(context);
		// Full width with wrapped height, so the loaded image sets the row height. The context
		// must be a BaseActivity, because its mBaseFinalBitmap loads URL_DOWNLOAD_IMG plus the
		// entry's image path; any other context throws ClassCastException.
		photos.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		((BaseActivity) context).mBaseFinalBitmap.display(img, Constants.URL_DOWNLOAD_IMG
				+ shows.get(position).getImgUrl());
		return convertView;
	}
}
