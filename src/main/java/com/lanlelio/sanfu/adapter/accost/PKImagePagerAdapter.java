/*
 * Pages a list of Bitmaps as a carousel, with each page's like count taken from the PKAdBean at
 * the same index, so adUrls needs at least as many entries as there are bitmaps. With infinite
 * looping turned on, the page count is multiplied and positions are reduced modulo the bitmap
 * count. A tap sends the real index as the what of an empty message to the supplied Handler.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.widget.autoviewpager.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器(带点击监听)
 */
public class PKImagePagerAdapter extends RecyclingPagerAdapter {

	/**Context*/
	private Context context;
	/**图片资源*/
	private List<Bitmap> imageBitmapList;
	/**广告数据*/
	private ArrayList<PKAdBean> adUrls;
	
	/**
	 * Bitmap count captured once at construction; the modulo in getPosition and in the click
	 * handler uses this value even if the list changes later.
	 */
	private int size;
	private boolean isInfiniteLoop;
	/**图片点击Handler*/
	private Handler onImageClickHandler;

	public PKImagePagerAdapter(Context context, List<Bitmap> imageBitmapList, ArrayList<PKAdBean> adUrls, Handler onImageClickHandler) {
		this.context = context;
		this.imageBitmapList = imageBitmapList;
		this.size = imageBitmapList.size();
		this.adUrls = adUrls;
		this.onImageClickHandler = onImageClickHandler;
		// Looping is off until setInfiniteLoop(true) is called.
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		if(imageBitmapList.size() == 1){
			return 1;
		}
		// With looping on, 3 bitmaps give 150000 pages, which lets the user swipe in either
		// direction for a long time.
		return isInfiniteLoop ? imageBitmapList.size() * 50000 : imageBitmapList.size();
	}

	/**
	 * get really position
	 * 
	 * @param position
	 * @return
	 */
	private int getPosition(int position) {
		// Example with 3 bitmaps and looping on: position 7 maps to 7 % 3 = 1, the second bitmap
		// and its PKAdBean.
		if(imageBitmapList.size() == 1){
			return position;
		}
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.layout_ad, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.adImg);
			holder.mTextClickCount = (TextView) view.findViewById(R.id.pk_bottom_click_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.mTextClickCount.setVisibility(View.VISIBLE);
		holder.mTextClickCount.setText(context.getString(R.string.activity_pk_ad_like) + adUrls.get(getPosition(position)).getCount());
		holder.imageView.setScaleType(ScaleType.FIT_XY);
		holder.imageView.setImageBitmap(imageBitmapList.get(getPosition(position)));
		// The raw pager position is stored, and the click handler reduces it the same way
		// getPosition does.
		holder.imageView.setTag(position);

		holder.imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// The message's what is the real index, for example 1 for pager position 7 with 3
				// bitmaps.
				onImageClickHandler.sendEmptyMessage(isInfiniteLoop ? position % size : position);//返回位置
			}
		});

		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public PKImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView mTextClickCount;
	}
}
