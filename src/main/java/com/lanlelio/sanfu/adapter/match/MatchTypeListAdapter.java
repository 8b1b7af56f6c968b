/*
 * Lists match type names in a popup list and marks the selected one. Each row shows one
 * MatchTypeBean's name, red for the row at the current index and white for the rest;
 * resetCurrentTypeIndexAndUpdateUi changes that index and redraws the list.
 */
package com.lanlelio.sanfu.adapter.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.MatchTypeBean;

import java.util.ArrayList;

public class MatchTypeListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MatchTypeBean> arrMatchTypes;
	/**
	 * -1 matches no row, so no name is highlighted until a real index is given.
	 */
	private int mCurrentMatchTypeIndex = -1;

	public MatchTypeListAdapter(Context context,
			ArrayList<MatchTypeBean> arrMatchTypes,int mCurrentMatchTypeIndex) {
		this.context = context;
		this.arrMatchTypes = arrMatchTypes;
		this.mCurrentMatchTypeIndex = mCurrentMatchTypeIndex;
	}

	/**
	 * 更改当前选择的大赛类型索引，并更新UI
	 * 
	 * @param currentMatchTypeIndex
	 *            当前选择的大赛类型索引
	 */
	public void resetCurrentTypeIndexAndUpdateUi(int currentMatchTypeIndex) {
		this.mCurrentMatchTypeIndex = currentMatchTypeIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrMatchTypes.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows need no item or id objects; getView reads arrMatchTypes directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout;
		ViewHolder viewHolder;

		// Rows are reused through a ViewHolder kept as the view's tag; only a new row inflates the
		// layout.
		if (convertView == null) {
			layout = View.inflate(context,
					R.layout.popup_match_type_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_Name = (TextView) layout
					.findViewById(R.id.text_Name);
			layout.setTag(viewHolder);
		} else {
			layout = convertView;
			viewHolder = (ViewHolder) layout.getTag();
		}
		viewHolder.tv_Name.setText(arrMatchTypes.get(position).getName());
		// A colour is set on every call so a reused row never keeps the highlight of the row it
		// showed before.
		if (position == mCurrentMatchTypeIndex) {
			viewHolder.tv_Name.setTextColor(context.getResources().getColor(
					R.color.app_color_style_red));
		} else {
			viewHolder.tv_Name.setTextColor(context.getResources().getColor(
					android.R.color.white));
		}

		return layout;
	}

	class ViewHolder {
		TextView tv_Name;
	}
}
