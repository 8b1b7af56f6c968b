/*
 * Shows CityBean names in a ListView and reads the caller's list directly. Changes the caller
 * makes in place appear after notifyDataSetChanged, without a new adapter.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.CityBean;

import java.util.List;

/**
 * 省份、城市列表：每行显示名称和一个进入箭头
 */
public class CityCityAdapter extends BaseAdapter {

	private Context context;
	private List<CityBean> cityList;

	public CityCityAdapter(Context context, List<CityBean> cityList) {
		this.context = context;
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever the list is refiltered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused and only their text is reset, so nothing else in the row
			// may vary by item.
			convertView = View.inflate(context, R.layout.setting_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.city_item_tv)).setText(cityList.get(position).getName());
		return convertView;
	}
}
