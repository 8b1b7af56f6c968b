/*
 * Lists system messages, each with a content line and an unread marker, and falls back to a single
 * "no data" placeholder row when the list is empty. It follows the same scheme as the
 * private-letter list: the placeholder is inflated once and tagged TAG_HEAD, an empty list counts
 * as one row, and a fresh row is inflated whenever the recycled view is the placeholder.
 */
package com.lanlelio.sanfu.adapter.me;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.SystemMsgBean;

import java.util.ArrayList;

public class SystemMsgListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SystemMsgBean> arrSystemMsg;
	private View viewHeader;
	private final String TAG_HEAD = "viewHeader";

	public SystemMsgListAdapter(Context context, ArrayList<SystemMsgBean> arrSystemMsg) {
		this.context = context;
		this.arrSystemMsg = arrSystemMsg;

		viewHeader = View.inflate( context, R.layout.layout_list_no_data, null );
		viewHeader.setTag( TAG_HEAD );
	}

	@Override
	public int getCount() {
		return arrSystemMsg.isEmpty() ? 1 : arrSystemMsg.size();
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
		View view;
		ViewHolder viewHolder = null;
		if (arrSystemMsg.isEmpty()) {
			view = viewHeader;
		} else if (convertView == null || TAG_HEAD.equals( convertView.getTag() )) {
			view = View.inflate( context, R.layout.layout_system_msg_list_item, null );
			viewHolder = new ViewHolder();
			viewHolder.img_HasRead = (ImageView) view.findViewById( R.id.img_HasRead );
			viewHolder.tv_Content = (TextView) view.findViewById( R.id.text_Content );
			view.setTag( viewHolder );
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// viewHolder is null on the placeholder path; returning here keeps the binding below from
		// using it.
		if (arrSystemMsg.isEmpty()) {
			return view;
		}

		SystemMsgBean msgBean = arrSystemMsg.get( position );
		viewHolder.tv_Content.setText( msgBean.getContent() );
		// The read flag is compared as text: only the exact string "false" shows the marker, while
		// "true", null or any other value hides it with INVISIBLE.
		if ("false".equals( msgBean.getHas_read() )) {
			viewHolder.img_HasRead.setVisibility( View.VISIBLE );
		} else {
			viewHolder.img_HasRead.setVisibility( View.INVISIBLE );
		}
		return view;
	}

	class ViewHolder {
		ImageView img_HasRead;
		TextView tv_Content;
	}
}
