/*
 * Lists delivery addresses to choose from for a points exchange, one row per address bean. The
 * selected row is the one whose position equals the static mCurrentPosition on
 * IntegralExchangeActivity, so changing that field and rebinding moves the marker. Tapping a row's
 * edit icon posts a Message to the supplied Handler with what set to that row's position, and the
 * handler's owner decides what editing does.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.IntegralExchangeActivity;
import com.lanlelio.sanfu.bean.ExchangeAddressBean;

import java.util.ArrayList;

public class IntegralExchangeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ExchangeAddressBean>mArrayListBean;
	private Handler handler;
	
	public IntegralExchangeAdapter(Context context,ArrayList<ExchangeAddressBean>mArrayListBean,Handler handler){
		this.context=context;
		this.mArrayListBean=mArrayListBean;
		this.handler=handler;
	}
	@Override
	public int getCount() {
		
		return mArrayListBean.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.integral_exchange_item, null);
			viewHolder=new ViewHolder();
			viewHolder.mCheckImg=(ImageView)convertView.findViewById(R.id.address_check_point);
			viewHolder.mUserInfo=(TextView)convertView.findViewById(R.id.address_user_name);
			viewHolder.mAddress=(TextView)convertView.findViewById(R.id.address_detail);
			viewHolder.mEditorImg=(ImageView)convertView.findViewById(R.id.address_editor_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// Each bind picks one of two backgrounds, so recycled rows never keep a stale marker; with
		// mCurrentPosition 1, row 1 gets the red point and every other row gets the unchecked
		// circle.
		if(IntegralExchangeActivity.mCurrentPosition==position){
			viewHolder.mCheckImg.setBackgroundResource(R.drawable.red_point);
		}else {
			viewHolder.mCheckImg.setBackgroundResource(R.drawable.ic_uncheck_circle);
		}
		viewHolder.mUserInfo.setText(
				mArrayListBean.get(position).getFdConsignee()+"    "+
				mArrayListBean.get(position).getFdTel());
		viewHolder.mAddress.setText(context.getString(R.string.my_integral_exchange_user_address)+
				mArrayListBean.get(position).getFdAddress());
		
		// A new listener replaces the old one on every bind, so a recycled icon reports the
		// position it now shows rather than the one it was created for.
		viewHolder.mEditorImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The position travels only as msg.what; no obj is attached.
				Message msg=new Message();
				msg.what=position;
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView mCheckImg;
		TextView mUserInfo;
		TextView mAddress;
		ImageView mEditorImg;
	}

}
