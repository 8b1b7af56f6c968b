/*
 * Shows AccostInfoBean items two per row for choosing one, so row r holds items 2r and 2r+1.
 * Tapping either image stores that item's index as the current choice and redraws all rows, and
 * the item at that index shows its foreground overlay. getCurrentChoiceItem reports the choice,
 * with -1 meaning nothing has been picked yet.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.widget.SquareImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * PK选择列表适配器,每行显示两项
 */
public class PkChoiceListAdapter extends BaseAdapter implements OnClickListener{
	
	private Context context;
	private ArrayList<AccostInfoBean> arrInfos;
	private FinalBitmap finalBitmap;
	
	
	public PkChoiceListAdapter(Context context, ArrayList<AccostInfoBean> arrInfos, FinalBitmap finalBitmap) {
		super();
		this.context = context;
		this.arrInfos = arrInfos;
		this.finalBitmap = finalBitmap;
	}
	
	/**
	 * Index into arrInfos of the picked item, not a row position; -1 until the first tap.
	 */
	private int currentChoiceItem = -1; 

	public int getCurrentChoiceItem() {
		return currentChoiceItem;
	}

	@Override
	public int getCount() {
		// Rounds the row count up: 4 items give 2 rows and 5 items give 3, so the last row holds
		// one item.
		if(arrInfos.size()%2 == 0){
			return arrInfos.size()/2;
		}else{
			return arrInfos.size()/2 + 1;
		}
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_pk_choice_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.squimg_1 = (SquareImageView) convertView.findViewById(R.id.squimg_1);
			viewHolder.squimg_foreground_1 = (SquareImageView) convertView.findViewById(R.id.squimg_foreground_1);
			viewHolder.squimg_2 = (SquareImageView) convertView.findViewById(R.id.squimg_2);
			viewHolder.squimg_foreground_2 = (SquareImageView) convertView.findViewById(R.id.squimg_foreground_2);
			viewHolder.layout_2 = convertView.findViewById(R.id.layout_2);
			viewHolder.text_Topic_1 = (TextView)convertView.findViewById(R.id.text_Topic_1);
			viewHolder.text_Content_1 = (TextView)convertView.findViewById(R.id.text_Content_1);
			viewHolder.text_Topic_2 = (TextView)convertView.findViewById(R.id.text_Topic_2);
			viewHolder.text_Content_2 = (TextView)convertView.findViewById(R.id.text_Content_2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//赋值
		//第一个
		AccostInfoBean info_1 = arrInfos.get(position*2);
		viewHolder.text_Topic_1.setText(info_1.getTalkName());
		viewHolder.text_Content_1.setText(info_1.getTalkName()+info_1.getContent());
		// The tag holds the item index, which onClick stores as the choice.
		viewHolder.squimg_1.setTag(position*2);
		viewHolder.squimg_1.setOnClickListener(this);
		finalBitmap.display(viewHolder.squimg_1, "http://img.photo-cdn.example/" + info_1.getImgUrl(), 320, 320);
		// Both branches set the overlay visibility, so a recycled row does not keep an old
		// highlight.
		if(currentChoiceItem == (position*2)){
			viewHolder.squimg_foreground_1.setVisibility(View.VISIBLE);
		}else{
			viewHolder.squimg_foreground_1.setVisibility(View.GONE);
		}
		//第二个
		if(arrInfos.size()%2 != 0 && position == arrInfos.size()-1){ //最后一个item中的第二个和条目数是单数的情况
			viewHolder.layout_2.setVisibility(View.INVISIBLE);
		}else{
			//条目数够
			if(arrInfos.size() > (position*2 +1)){
				viewHolder.layout_2.setVisibility(View.VISIBLE);
				AccostInfoBean info_2 = arrInfos.get(position*2 + 1);
				viewHolder.text_Topic_2.setText(info_2.getTalkName());
				viewHolder.text_Content_2.setText(info_2.getTalkName()+info_2.getContent());
				viewHolder.squimg_2.setTag(position*2+1);
				viewHolder.squimg_2.setOnClickListener(this);
				finalBitmap.display(viewHolder.squimg_2, "http://img.photo-cdn.example/" +info_2.getImgUrl(), 320, 320);
				if(currentChoiceItem == (position*2+1)){
					viewHolder.squimg_foreground_2.setVisibility(View.VISIBLE);
				}else{
					viewHolder.squimg_foreground_2.setVisibility(View.GONE);
				}
			}else{ 
				// INVISIBLE rather than GONE keeps the empty cell's space, so the lone left item
				// keeps the same width as in full rows.
				viewHolder.layout_2.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	
	@Override
	public void onClick(View v) {
		// Redrawing every row moves the overlay from the old choice to the new one.
		currentChoiceItem = (Integer) v.getTag();
		this.notifyDataSetChanged();
	}
	
	class ViewHolder{
		SquareImageView squimg_1;
		SquareImageView squimg_foreground_1;
		SquareImageView squimg_2;
		SquareImageView squimg_foreground_2;
		TextView text_Topic_1;
		TextView text_Content_1;
		TextView text_Topic_2;
		TextView text_Content_2;
		View layout_2;
	}

	
}
