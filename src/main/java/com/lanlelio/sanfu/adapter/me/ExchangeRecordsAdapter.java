/*
 * Binds a list of exchange-record beans to list rows, one row per bean. getView inflates the row
 * layout only when no recycled view is given, caches its child views in a ViewHolder stored as the
 * view's tag, and then fills image, order number, goods name, points spent, delivery state and
 * recipient details from the bean at that position. A separate Boolean list, indexed by the same
 * positions, decides whether the express-detail block and its divider are shown. The caller owns
 * both lists and must keep them the same length, because getCount reads only the record list and a
 * shorter flag list makes get(position) throw.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.ExchangeRecordsBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ExchangeRecordsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ExchangeRecordsBean>myRecordsList;
	private FinalBitmap mFinalBitmap;
	/**
	 * Expanded flags, one per record at the same index; they are read on every bind, so a changed
	 * entry takes effect the next time that row is bound.
	 */
	private ArrayList<Boolean>myRecordsIsShowList;
	
	public ExchangeRecordsAdapter(Context mContext,ArrayList<ExchangeRecordsBean>recordsList,
			FinalBitmap mFinalBitmap,ArrayList<Boolean>myRecordsIsShowList){
		this.context=mContext;
		this.myRecordsList=recordsList;
		this.mFinalBitmap=mFinalBitmap;
		this.myRecordsIsShowList=myRecordsIsShowList;
	}
	@Override
	public int getCount() {
		
		return myRecordsList.size();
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
		ViewHolder viewHolder;
		// Inflating and child lookups happen only for a fresh row; a recycled convertView already
		// carries its ViewHolder in the tag, so the findViewById calls run once per row view
		// rather than once per bind.
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_exchange_records, null);
			viewHolder=new ViewHolder();
			viewHolder.productImg=(ImageView)convertView.findViewById(R.id.exchange_records_product_img);
			viewHolder.dividingImg=(ImageView)convertView.findViewById(R.id.exchange_records_dividing_line);
			viewHolder.expressNO=(TextView)convertView.findViewById(R.id.exchange_records_express_no);
			viewHolder.expressState=(TextView)convertView.findViewById(R.id.exchange_records_express_state);
			viewHolder.productName=(TextView)convertView.findViewById(R.id.exchange_records_product_name);
			viewHolder.expendIntegral=(TextView)convertView.findViewById(R.id.exchange_records_expend_how);
			viewHolder.expressDetailLayout=(LinearLayout)convertView.findViewById(R.id.exchange_records_layout_detail_express);
			viewHolder.expressUnit=(TextView)convertView.findViewById(R.id.exchange_records_express_delivery);
			viewHolder.receiverInfo=(TextView)convertView.findViewById(R.id.exchange_records_receiver);
			viewHolder.receiverAddress=(TextView)convertView.findViewById(R.id.exchange_records_address);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		
		// The bean holds only an image path; it is appended to a fixed image host prefix and
		// handed to FinalBitmap, which loads it into the ImageView.
		mFinalBitmap.display(viewHolder.productImg,
				"http://img.shop-images.example/" + myRecordsList.get(position).getFdThumbnailUrl());
		
		viewHolder.expressNO.setText(context.getString(R.string.my_integral_exchange_records_express_goods_no)+
				myRecordsList.get(position).getFdOrderNo());
		viewHolder.productName.setText(myRecordsList.get(position).getFdGoodsName());
		viewHolder.expendIntegral.setText(context.getString(R.string.my_integral_exchange_records_expend_integral)+
				myRecordsList.get(position).getFdIntegral());
		
		
		
		
		// Only status "0" shows the unfinished text; any other value, including an empty string,
		// shows the finished text, and a null status throws here.
		if(myRecordsList.get(position).getFdStatus().equals("0")){
			viewHolder.expressState.setText(context.getString(R.string.my_integral_exchange_records_express_unfinish));
		}else{
			viewHolder.expressState.setText(context.getString(R.string.my_integral_exchange_records_express_end));
		}
		
		// Both branches set visibility explicitly because a recycled row keeps the previous row's
		// state; for example, a row view that was expanded at position 2 and is reused for
		// collapsed position 7 must be hidden again.
		if(myRecordsIsShowList.get(position)){
			viewHolder.expressDetailLayout.setVisibility(View.VISIBLE);
			viewHolder.dividingImg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.expressDetailLayout.setVisibility(View.GONE);
			viewHolder.dividingImg.setVisibility(View.GONE);
		}
		
		// The detail texts are filled even when the block is GONE, so they are already correct
		// whenever the block is shown.
		viewHolder.expressUnit.setText(myRecordsList.get(position).getFdExpressName()+"    "+
				context.getString(R.string.my_integral_exchange_records_express_no)+
				myRecordsList.get(position).getFdExpressNo());
		viewHolder.receiverInfo.setText(context.getString(R.string.my_integral_exchange_records_receiver)+
				myRecordsList.get(position).getFdConsignee()+"    "+
				myRecordsList.get(position).getFdTel());
		viewHolder.receiverAddress.setText(context.getString(R.string.my_integral_exchange_user_address)+
				myRecordsList.get(position).getFdAddress());
		
		return convertView;
	}

	/**
	 * Caches the row's child views so that each bind skips the lookups; it is stored as the row
	 * view's tag.
	 */
	class ViewHolder{
		ImageView productImg;
		ImageView dividingImg;
		TextView expressNO;
		TextView expressState;
		TextView productName;
		TextView expendIntegral;
		LinearLayout expressDetailLayout;
		TextView expressUnit;
		TextView receiverInfo;
		TextView receiverAddress;
	}
}
