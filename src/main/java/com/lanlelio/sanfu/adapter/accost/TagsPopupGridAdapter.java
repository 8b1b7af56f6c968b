/*
 * Shows tags as a grid of buttons with single-choice toggling. The chosen index lives in
 * mCurrentChoisePosition, where -1 means none, and each tap updates it and redraws the grid so
 * only the chosen button has the red background.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostTagBean;

import java.util.ArrayList;

/**
 * 找搭子下的弹出菜单标签的GridAdapter
 */
public class TagsPopupGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AccostTagBean> arrTags;
	/**
	 * Index into arrTags of the chosen tag, or -1 when nothing is chosen.
	 */
	private int mCurrentChoisePosition = -1;

	public TagsPopupGridAdapter(Context context, ArrayList<AccostTagBean> arrTags) {
		this.context = context;
		this.arrTags = arrTags;
	}

	public int getCurrentChoisePosition() {
		return mCurrentChoisePosition;
	}
	
	/**
	 * Only clears the field; the highlight on screen stays until the grid is next redrawn.
	 */
	public void resetCurrentChoisePosition(){
		mCurrentChoisePosition = -1;
	}

	@Override
	public int getCount() {
		return arrTags.size();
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
			layout = View.inflate(context, R.layout.popup_accost_tag_item, null);
			holder = new ViewHolder();
			holder.btnTag = (Button) layout.findViewById(R.id.btn_Tag);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		holder.btnTag.setText(arrTags.get(position).getName());
		if(mCurrentChoisePosition == position){
			holder.btnTag.setBackgroundResource(R.drawable.img_accost_tag_background_red);
		}else{
			holder.btnTag.setBackgroundResource(R.drawable.img_accost_tag_background_black);
		}
		// The position is stored on the button so the click listener reads the position of the
		// current binding even after the view has been recycled for another row.
		holder.btnTag.setTag(position);
		holder.btnTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				// Tapping the chosen tag clears it and tapping another moves the choice, e.g. with
				// 2 chosen, tapping 2 gives -1 and tapping 4 gives 4.
				if(mCurrentChoisePosition == position){
					mCurrentChoisePosition = -1;
				}else{
					mCurrentChoisePosition = position;
				}
				notifyDataSetChanged();
			}
		});
		return layout;
	}

	class ViewHolder {
		Button btnTag;
	}
}
