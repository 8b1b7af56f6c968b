/*
 * Binds AccostSearchBean results into rows of a round avatar and a name, with the avatar loaded
 * through FinalBitmap from a fixed host prefix plus the bean's head path.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostSearchBean;
import com.lanlelio.sanfu.widget.CircleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class AccostSearchListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AccostSearchBean> arrSearchInfos;
	private FinalBitmap finalBitmap;
	
	/**
	 * The list is stored by reference and there is no update method, so the caller must mutate it
	 * and notify the adapter itself.
	 */
	public AccostSearchListAdapter(Context context, ArrayList<AccostSearchBean> arrSearchInfos, FinalBitmap finalBitmap) {
		super();
		this.context = context;
		this.arrSearchInfos = arrSearchInfos;
		this.finalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {
		return arrSearchInfos.size();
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
		// Inflates and caches the two views once per new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_accost_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_Head = (CircleImageView) convertView.findViewById(R.id.cimg);
			viewHolder.tv_Name = (TextView)convertView.findViewById(R.id.text_Name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//赋值
		finalBitmap.display(viewHolder.img_Head, "http://img.photo-cdn.example/" + arrSearchInfos.get(position).getHeadUrl(), 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap);
		viewHolder.tv_Name.setText(arrSearchInfos.get(position).getName());
		return convertView;
	}

	class ViewHolder{
		CircleImageView img_Head;
		TextView tv_Name;
	}
}
