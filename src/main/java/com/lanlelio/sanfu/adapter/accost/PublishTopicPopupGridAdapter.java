/*
 * Backs a grid of topic buttons in a popup where at most one topic is selected, tracked by
 * position with -1 meaning none. Tapping a button selects it, tapping the selected one clears the
 * choice, and each tap redraws the grid so the selected background moves. Callers read the choice
 * with getCurrentChoisePosition and can clear it with resetCurrentChoisePosition.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostTopicBean;

import java.util.ArrayList;

/**
 * 聊啊界面 发表说说点击话题按钮后弹出的Popup Grid适配器
 */
public class PublishTopicPopupGridAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<AccostTopicBean> arrTopics;
	
	/**
	 * Position in arrTopics of the selected topic, or -1 when none is selected.
	 */
	private int mCurrentChoisePosition = -1;
	
	public PublishTopicPopupGridAdapter(Context context, ArrayList<AccostTopicBean> arrTopics) {
		super();
		this.context = context;
		this.arrTopics = arrTopics;
	}

	public int getCurrentChoisePosition() {
		return mCurrentChoisePosition;
	}
	
	/**
	 * The selected position is kept as it is, so after a swap it points at whatever topic sits at
	 * that index in the new list.
	 */
	public void updateList(ArrayList<AccostTopicBean> arrTopicsNew){
		this.arrTopics = arrTopicsNew;
		this.notifyDataSetChanged();
	}
	
	/**
	 * This only clears the field and does not redraw; the old highlight stays until the next
	 * notifyDataSetChanged or rebind.
	 */
	public void resetCurrentChoisePosition() {
		this.mCurrentChoisePosition = -1;
	}

	@Override
	public int getCount() {
		return arrTopics.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.popup_accost_choice_topic_item, null);
			holder = new ViewHolder();
			holder.btnTopic = (Button)convertView.findViewById(R.id.btn_Topic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//赋值
		holder.btnTopic.setText(arrTopics.get(position).getName());
		// Both backgrounds are set explicitly so a recycled button never keeps the selected look.
		if(mCurrentChoisePosition==position){ //当前选择背景
			holder.btnTopic.setBackgroundResource(R.drawable.shape_accost_topic_background_curr);
		}else{ //不在选择中背景
			holder.btnTopic.setBackgroundResource(R.drawable.shape_accost_topic_background_mor);
		}
		holder.btnTopic.setTag(position);
		holder.btnTopic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// A second tap on the selected topic toggles it back to no selection.
				if(mCurrentChoisePosition==position){
					mCurrentChoisePosition=-1;
				}else{
					mCurrentChoisePosition=position;
				}
				PublishTopicPopupGridAdapter.this.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		Button btnTopic;
	}

}
