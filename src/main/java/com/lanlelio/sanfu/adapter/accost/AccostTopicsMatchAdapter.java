/*
 * Binds AccostTopicsMatchBean topics into rows of an optional poster, an icon, a name and a
 * description, with images loaded through FinalBitmap. A row whose FdHasAdUrl is "1" stretches the
 * poster to full width at the height given in the constructor. Other rows go back to the poster's
 * inflated layout and show a placeholder.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostTopicsMatchBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class AccostTopicsMatchAdapter extends BaseAdapter {
	private Context context;

	private FinalBitmap finalBitmap;
	private ArrayList<AccostTopicsMatchBean> mTopicsMatchBeans;
	/**
	 * Poster height in pixels for rows that carry an ad image; the caller computes it, and it is
	 * applied together with MATCH_PARENT width.
	 */
	private int autoImgHeight;

	public AccostTopicsMatchAdapter(Context context, FinalBitmap finalBitmap, ArrayList<AccostTopicsMatchBean> mTopicsMatchBeans, int autoImgHeight) {
		super();
		this.context = context;
		this.finalBitmap = finalBitmap;
		this.mTopicsMatchBeans = mTopicsMatchBeans;
		this.autoImgHeight = autoImgHeight;
	}

	@Override
	public int getCount() {
		return mTopicsMatchBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.accost_fragment_two_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mPosterImg = (ImageView) convertView.findViewById(R.id.img_topic_poster);
			// The poster's original layout params are captured right after inflation, before any
			// bind changes them, so rows without an ad can restore them later.
			viewHolder.mPosterParams = viewHolder.mPosterImg.getLayoutParams();
			viewHolder.mTopicsImg = (ImageView) convertView.findViewById(R.id.img_all_topics);
			viewHolder.mTopicsTv = (TextView) convertView.findViewById(R.id.text_all_topics);
			viewHolder.mTopicsContent = (TextView) convertView.findViewById(R.id.topics_all_text_content);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 赋值..
		if (mTopicsMatchBeans.get(position).getFdHasAdUrl().equals("1")) {
			// New RelativeLayout.LayoutParams are created here, so the poster's parent in the row
			// layout has to be a RelativeLayout.
			viewHolder.mPosterImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, autoImgHeight));
			finalBitmap.display(viewHolder.mPosterImg, "http://img.photo-cdn.example/" + mTopicsMatchBeans.get(position).getFdAdUrl());
		} else {
			// Restoring the saved params undoes the stretched size a recycled row may still have
			// from an ad item.
			viewHolder.mPosterImg.setLayoutParams(viewHolder.mPosterParams);
			viewHolder.mPosterImg.setImageResource(R.drawable.ph_image);
		}
		finalBitmap.display(viewHolder.mTopicsImg, "http://img.photo-cdn.example/" + mTopicsMatchBeans.get(position).getFdFileUrl());
		viewHolder.mTopicsTv.setText(mTopicsMatchBeans.get(position).getFdName());
		viewHolder.mTopicsContent.setText(mTopicsMatchBeans.get(position).getFdDesc()); // 话题内容
		return convertView;
	}
	class ViewHolder{
		ImageView mPosterImg;
		ViewGroup.LayoutParams mPosterParams;
		ImageView mTopicsImg;
		TextView mTopicsTv;
		TextView mTopicsContent;
	}
}
