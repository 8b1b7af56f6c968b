/*
 * Builds a popup list with one row per topic type, each row showing the type's name above a grid
 * of that type's topics served by a TopicTypePopupGridAdapter. All grids share the static
 * mCurrentSelectId as the single selected topic id. When a grid button is tapped, the grid
 * messages mHandler, and the handler calls notifyDataSetChanged so every row rebinds and a
 * highlight left in another grid is cleared.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostTopicBean;

import java.util.ArrayList;

public class PublishTopicPopupListAdapter extends BaseAdapter {
	private static final String TAG = "PublishTopicPopupListAdapter";
	
	private Context context;
	private ArrayList<AccostTopicBean> mArrTopicsType;
	private ArrayList<ArrayList<AccostTopicBean>> mArrTopicList;
	/**
	 * Static, so one selection is shared by every grid and kept across adapter instances; an empty
	 * string means no topic is selected.
	 */
	public static String mCurrentSelectId = "";
	
	/**
	 * Any message, whatever its what value, refreshes the list; the no-argument Handler binds to
	 * the constructing thread's Looper, so the adapter must be built on a thread that has one.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			upDateListAdapter();
		}
		
	};
	
	public PublishTopicPopupListAdapter(Context context,ArrayList<AccostTopicBean> arrTopicsType,ArrayList<ArrayList<AccostTopicBean>> arrTopicList){
		this.context = context;
		mArrTopicsType = arrTopicsType;
		mArrTopicList = arrTopicList;
	}
	
	@Override
	public int getCount() {
		// Row count follows the type list, so mArrTopicList needs an entry at each of these
		// indices or get(position) below throws.
		return mArrTopicsType.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View layout;
		ViewHolder holder;
		if (convertView == null) {
			layout = LayoutInflater.from(context).inflate(R.layout.popup_choice_topic_item, null);
			
			holder = new ViewHolder();
			holder.mTextView = (TextView) layout.findViewById(R.id.publish_popup_choice_item_tv);
			holder.mGridView = (GridView) layout.findViewById(R.id.publish_grid_Topic_Popup);
			
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		holder.mTextView.setText(mArrTopicsType.get(position).getName());
		// A fresh grid adapter is made on every bind, so per-grid state does not survive a rebind;
		// the highlight survives only through the static id.
		holder.mGridView.setAdapter(new TopicTypePopupGridAdapter(context,mArrTopicList.get(position),mHandler));
		return layout;
	}
	
	class ViewHolder{
		TextView mTextView;
		GridView mGridView;
	}
	
	public void upDateListAdapter(){
		this.notifyDataSetChanged();
	}
}
