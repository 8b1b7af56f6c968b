/*
 * Lists goods that can be bought with points; each row shows a thumbnail, name, points needed and
 * market price. Rows are inflated once and reused through a ViewHolder tag, and each bind reads
 * the bean at the position and fills all four views.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.MyIntegralBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyIntegralAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MyIntegralBean> myIntegralList;
	private FinalBitmap mFinalBitmap;

	public MyIntegralAdapter(Context mContext, ArrayList<MyIntegralBean> integralList, FinalBitmap finalBitmap) {
		this.context = mContext;
		this.myIntegralList = integralList;
		this.mFinalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {

		return myIntegralList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from( context ).inflate( R.layout.my_integral_item, null );
			viewHolder = new ViewHolder();
			viewHolder.productImg = (ImageView) convertView.findViewById( R.id.integral_item_product_img );
			viewHolder.productName = (TextView) convertView.findViewById( R.id.integral_item_product_name );
			viewHolder.tvIntegral = (TextView) convertView.findViewById( R.id.integral_item_need_how );
			viewHolder.productPrice = (TextView) convertView.findViewById( R.id.integral_item_product_price );
			convertView.setTag( viewHolder );
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The thumbnail path from the bean is appended to a fixed image host prefix before
		// FinalBitmap loads it.
		mFinalBitmap.display( viewHolder.productImg, "http://img.shop-images.example/" + myIntegralList.get( position ).getFdThumbnailUrl() );
		viewHolder.productName.setText( myIntegralList.get( position ).getFdGoodsName() );
		// Concatenating with an empty string turns the points value into a String, so setText
		// takes it as text whatever type the getter returns.
		viewHolder.tvIntegral.setText( "" + myIntegralList.get( position ).getFdIntegral() );
		// The market-price resource is a format pattern that String.format fills with the bean's
		// price; a specifier that doesn't match the price's type makes String.format throw.
		String differ = context.getString( R.string.my_integral_market_price );
		differ = String.format( differ, myIntegralList.get( position ).getFdPrice() );
		viewHolder.productPrice.setText( differ );

		return convertView;
	}

	class ViewHolder {
		ImageView productImg;
		TextView productName;
		TextView tvIntegral;
		TextView productPrice;
	}
}
