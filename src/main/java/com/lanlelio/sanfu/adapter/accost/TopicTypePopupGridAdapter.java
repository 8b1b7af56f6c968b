/*
 * Shows the topics of one type as a grid of buttons. Instead of keeping a local index, it marks
 * the selected topic by comparing each topic's id with the static
 * PublishTopicPopupListAdapter.mCurrentSelectId, so at most one id is selected across all grids. A
 * tap toggles that id, messages the parent's handler so the outer list rebinds, broadcasts the
 * tapped topic's details, and redraws this grid.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostTopicBean;

import java.util.ArrayList;

public class TopicTypePopupGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AccostTopicBean> arrTopics;
	private int mCurrentChoisePosition = -1;
	private Handler mHandler;

	public TopicTypePopupGridAdapter(Context context,ArrayList<AccostTopicBean> arrTopics,Handler handler) {
		this.context = context;
		this.arrTopics = arrTopics;
		mHandler = handler;
	}

	public int getCurrentChoisePosition() {
		return mCurrentChoisePosition;
	}
	
	/**
	 * Swaps in a new topic list and redraws; the shared selected id is kept, so a topic in the new
	 * list with that id shows as selected.
	 */
	public void updateList(ArrayList<AccostTopicBean> arrTags){
		this.arrTopics = arrTags;
		this.notifyDataSetChanged();
	}

	
	public void resetCurrentChoisePosition(){
		mCurrentChoisePosition = -1;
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
		View layout;
		ViewHolder holder;
		if (convertView == null) {
			layout = View.inflate(context, R.layout.popup_accost_choice_topic_item, null);
			holder = new ViewHolder();
			holder.btnTopic = (Button) layout.findViewById(R.id.btn_Topic);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		holder.btnTopic.setText(arrTopics.get(position).getName());
		if(isCurrentSelect(position)){
			holder.btnTopic.setBackgroundResource(R.drawable.shape_accost_topic_background_curr);
		}else{
			holder.btnTopic.setBackgroundResource(R.drawable.shape_accost_topic_background_mor);
		}
		// The position is kept on the button so a recycled view's listener acts on its current
		// topic.
		holder.btnTopic.setTag(position);
		holder.btnTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				// Toggle example: with id "7" selected, tapping topic "7" sets the id to "" and
				// tapping topic "9" sets it to "9".
				if(isCurrentSelect(position)){
					PublishTopicPopupListAdapter.mCurrentSelectId = "";
				}else{
					PublishTopicPopupListAdapter.mCurrentSelectId = arrTopics.get(position).getId();
				}
				// Tells the parent list to rebind, so a highlight in a different grid is cleared.
				mHandler.sendEmptyMessage(1);
				// The broadcast carries the tapped topic's id, name and isVedio value on both
				// branches, including when the tap deselects it, so receivers cannot tell a select
				// from a deselect by these extras alone.
				Intent intent = new Intent("com.lanlelio.sanfu.accost.publishTopic.currentId");
				intent.putExtra("id", arrTopics.get(position).getId());
				intent.putExtra("name", arrTopics.get(position).getName());
				intent.putExtra("isVedio", arrTopics.get(position).getIsVedio());
				context.sendBroadcast(intent);
				notifyDataSetChanged();
			}
		});
		return layout;
	}

	private boolean isCurrentSelect(int position) {
		// Topics sharing the same id are highlighted together; a null topic id never matches
		// because equals(null) returns false.
		return PublishTopicPopupListAdapter.mCurrentSelectId.equals(arrTopics.get(position).getId());
	}

	class ViewHolder {
		Button btnTopic;
	}
}
