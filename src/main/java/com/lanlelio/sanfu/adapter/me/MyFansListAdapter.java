/*
 * Shows a list of fans as rows with a round avatar and a name. getView reuses rows through a
 * ViewHolder tag. On each bind it appends the avatar path to a fixed image host prefix and loads
 * it through FinalBitmap at 120 by 120, using the shared loading bitmap from BaseActivity.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MyFansBean;
import com.lanlelio.sanfu.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyFansListAdapter extends BaseAdapter {
	private Context context;
	private List<MyFansBean> myFansList;
	private FinalBitmap finalBitmap;

	public MyFansListAdapter(Context context, List<MyFansBean> myFansList, FinalBitmap finalBitmap) {
		this.context = context;
		this.myFansList = myFansList;
		this.finalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {
		return myFansList.size();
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
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// A fresh row is built only when no recycled view is given; the holder saved as the
			// tag lets the else branch skip the lookups.
			view = View.inflate( context, R.layout.layout_accost_search_list_item, null );
			viewHolder = new ViewHolder();
			viewHolder.img_Head = (CircleImageView) view.findViewById( R.id.cimg );
			viewHolder.tv_Name = (TextView) view.findViewById( R.id.text_Name );
			view.setTag( viewHolder );
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// The same BaseActivity bitmap is passed as both the loading image and the failure image,
		// so an avatar that fails to load looks the same as one still loading.
		finalBitmap.display( viewHolder.img_Head, "http://img.shop-images.example/" + myFansList.get( position ).getHeadUrl(), 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap );
		viewHolder.tv_Name.setText( myFansList.get( position ).getName() );
		return view;
	}

	class ViewHolder {
		CircleImageView img_Head;
		TextView tv_Name;
	}
}
