/*
 * Shows the messages of one private-letter conversation, drawing each row as one of two bubbles.
 * Each row layout holds both bubbles plus a datetime strip. getView shows one bubble according to
 * the bean's status and hides the other. Status "from" uses the first bubble with the
 * constructor's own head url and user id; any other status uses the second bubble with the other
 * party's. Avatar taps open MeVisitorActivity for the matching user. Long-pressing a bubble
 * reaches onLongClick, which reads the row position from the bubble's tag and posts it, together
 * with that message's datetime, to the caller's handler.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.PrivateLetterInfoBean;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.MTextView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class PrivateLetterInfoAdapter extends BaseAdapter implements View.OnLongClickListener {
	private Context context;
	private ArrayList<PrivateLetterInfoBean> arrLetterInfos;
	private FinalBitmap finalBitmap;
	private String oppoHeadUrl, myHeadUrl;
	private String oppoUserId, myUserId;

	/**
	 * Receives long-press events: what carries the row position and obj carries the message's
	 * datetime.
	 */
	private Handler infoItemLongClickHandler;

	public PrivateLetterInfoAdapter(Context context, ArrayList<PrivateLetterInfoBean> arrLetterInfos, FinalBitmap finalBitmap, String myHeadUrl, String oppoHeadUrl, String userId, String oppoUserId, Handler infoItemLongClickHandler) {
		this.context = context;
		this.arrLetterInfos = arrLetterInfos;
		this.finalBitmap = finalBitmap;
		this.myHeadUrl = myHeadUrl;
		this.oppoHeadUrl = oppoHeadUrl;
		this.myUserId = userId;
		this.oppoUserId = oppoUserId;
		this.infoItemLongClickHandler = infoItemLongClickHandler;
	}

	@Override
	public int getCount() {
		return arrLetterInfos.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			view = View.inflate( context, R.layout.layout_private_letter_info_list_item, null );
			viewHolder = new ViewHolder();

			viewHolder.view_Datetime = view.findViewById( R.id.layout_Datetime );
			viewHolder.tv_Datetime = (TextView) view.findViewById( R.id.text_Datetime );
			viewHolder.view_From = view.findViewById( R.id.layout_From );
			viewHolder.view_To = view.findViewById( R.id.layout_To );
			viewHolder.cirimg_Head_From = (CircleImageView) view.findViewById( R.id.cirImg_HeadImg_From );
			viewHolder.mtv_Content_From = (MTextView) view.findViewById( R.id.mtext_Content_From );
			viewHolder.cirimg_Head_To = (CircleImageView) view.findViewById( R.id.cirImg_HeadImg_To );
			viewHolder.mtv_Content_To = (MTextView) view.findViewById( R.id.mtext_Content_To );

			// Line spacing is set only when the row is created, since recycled rows keep it.
			viewHolder.mtv_Content_From.setLineSpacingDP( 2 );
			viewHolder.mtv_Content_To.setLineSpacingDP( 2 );

			view.setTag( viewHolder );
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		PrivateLetterInfoBean letterInfo = arrLetterInfos.get( position );

		// The datetime strip shows on every fifth position counting from 0, so positions 0, 5 and
		// 10 show it and 1 to 4 hide it; this depends on position only, not on the times of the
		// messages.
		if (position % 5 == 0) {
			viewHolder.view_Datetime.setVisibility( View.VISIBLE );
			viewHolder.tv_Datetime.setText( letterInfo.getDatetime() );
		} else {
			viewHolder.view_Datetime.setVisibility( View.GONE );
		}

		// Comparing against the literal first keeps a null status from throwing; null falls into
		// the other-party branch.
		if ("from".equals( letterInfo.getStatus() )) {
			viewHolder.view_From.setVisibility( View.VISIBLE );
			viewHolder.view_To.setVisibility( View.GONE );

			finalBitmap.display( viewHolder.cirimg_Head_From, "http://img.shop-images.example/" + myHeadUrl, 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap );
			viewHolder.mtv_Content_From.setMText( letterInfo.getContent() );
			viewHolder.mtv_Content_From.setTextColor( context.getResources().getColor( android.R.color.white ) );
			// The position stored as the bubble's tag is what onLongClick reads back; it is
			// rewritten on every bind so a recycled bubble reports its current row, and the
			// adapter itself is the listener for every bubble.
			viewHolder.mtv_Content_From.setTag( Integer.valueOf( position ) );
			viewHolder.mtv_Content_From.setOnLongClickListener( this );

			// The listener is replaced on every bind; it captures the adapter's own user id, so
			// every own-message avatar opens the same user's page.
			viewHolder.cirimg_Head_From.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeVisitorActivity.startMeVisitor( context, myUserId );
				}
			} );
		} else {
			viewHolder.view_From.setVisibility( View.GONE );
			viewHolder.view_To.setVisibility( View.VISIBLE );

			finalBitmap.display( viewHolder.cirimg_Head_To, "http://img.shop-images.example/" + oppoHeadUrl, 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap );
			viewHolder.mtv_Content_To.setMText( letterInfo.getContent() );
			viewHolder.mtv_Content_To.setTextColor( context.getResources().getColor( android.R.color.white ) );
			viewHolder.mtv_Content_To.setTag( Integer.valueOf( position ) );
			viewHolder.mtv_Content_To.setOnLongClickListener( this );

			viewHolder.cirimg_Head_To.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeVisitorActivity.startMeVisitor( context, oppoUserId );
				}
			} );
		}

		return view;
	}

	/**
	 * MTextView的长按事件
	 */
	@Override
	public boolean onLongClick(View v) {
		// Only the bubbles get this listener, and getView gives each one an Integer tag, so the
		// unboxing cast holds.
		int position = (Integer) v.getTag();

		Message msg = new Message();
		msg.what = position;
		msg.obj = arrLetterInfos.get( position ).getDatetime();
		infoItemLongClickHandler.sendMessage( msg );

		// Returning false leaves the long press unconsumed, so other handling of the same event
		// can still run.
		return false;
	}

	class ViewHolder {
		View view_Datetime;
		TextView tv_Datetime;

		View view_From;
		View view_To;

		CircleImageView cirimg_Head_From;
		MTextView mtv_Content_From;

		CircleImageView cirimg_Head_To;
		MTextView mtv_Content_To;
	}
}
