/*
 * Lists private-letter conversations, or shows a single "no data" view when the list is empty. The
 * placeholder is inflated once in the constructor and tagged with TAG_HEAD. getCount reports one
 * row for an empty list so the placeholder appears, and getView returns it before touching any
 * bean. Conversation rows reuse a ViewHolder tag and show an avatar, a name, a time formatted by
 * AppUtils against the current clock, the content and an unread badge.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PrivateLetterListBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.widget.CircleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyPrivateLetterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PrivateLetterListBean> arrLetters;
	private FinalBitmap finalBitmap;
	private View viewHeader;
	private final String TAG_HEAD = "viewHeader";

	public MyPrivateLetterAdapter(Context context, ArrayList<PrivateLetterListBean> arrLetters, FinalBitmap finalBitmap) {
		this.context = context;
		this.arrLetters = arrLetters;
		this.finalBitmap = finalBitmap;

		viewHeader = View.inflate( context, R.layout.layout_list_no_data, null );
		viewHeader.setTag( TAG_HEAD );
	}

	@Override
	public int getCount() {
		// An empty list still yields one row, position 0, which getView fills with the
		// placeholder; for example, 0 letters gives a count of 1 and 3 letters gives 3.
		return arrLetters.isEmpty() ? 1 : arrLetters.size();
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
		View view;
		ViewHolder viewHolder = null;
		if (arrLetters.isEmpty()) {
			view = viewHeader;
		} else if (convertView == null || TAG_HEAD.equals( convertView.getTag() )) {
			view = View.inflate( context, R.layout.layout_private_letter_list_item, null );
			viewHolder = new ViewHolder();
			viewHolder.headImg = (CircleImageView) view.findViewById( R.id.cirImg_HeadImg );
			viewHolder.tv_Name = (TextView) view.findViewById( R.id.text_Name );
			viewHolder.tv_Time = (TextView) view.findViewById( R.id.text_Time );
			viewHolder.tv_Content = (TextView) view.findViewById( R.id.text_Content );
			viewHolder.tv_UnreadNum = (TextView) view.findViewById( R.id.text_UnreadNum );

			view.setTag( viewHolder );
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// viewHolder is still null on the placeholder path, so returning here keeps the binding
		// below from dereferencing it.
		if (arrLetters.isEmpty()) {
			return view;
		}

		PrivateLetterListBean singleBean = arrLetters.get( position );

		finalBitmap.display( viewHolder.headImg, "http://img.shop-images.example/" + singleBean.getHeadUrl(), 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap );
		viewHolder.tv_Name.setText( singleBean.getUserName() );
		viewHolder.tv_Time.setText( AppUtils.formatDateTime( singleBean.getDatetime(), System.currentTimeMillis() ) );
		viewHolder.tv_Content.setText( singleBean.getContent() );

		// The badge caps at two digits: 5 shows "5" and 150 shows "99+"; zero hides it with
		// INVISIBLE, which keeps its space in the layout.
		if (singleBean.getUnreadNum() != 0) {
			viewHolder.tv_UnreadNum.setVisibility( View.VISIBLE );
			viewHolder.tv_UnreadNum.setText( singleBean.getUnreadNum() > 99 ? "99+" : ("" + singleBean.getUnreadNum()) );
		} else {
			viewHolder.tv_UnreadNum.setVisibility( View.INVISIBLE );
		}

		return view;
	}

	class ViewHolder {
		CircleImageView headImg;
		TextView tv_Name;
		TextView tv_Time;
		TextView tv_Content;
		TextView tv_UnreadNum;
	}
}
