/*
 * Lists a user's fan club posts, showing title, author name, a relative time and a reply count for
 * each. Rows are inflated once and then reused through a ViewHolder kept in the view tag. Every
 * call sets all four texts again.
 */
package com.lanlelio.sanfu.adapter.ranking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.PersonFunClubBean;
import com.lanlelio.sanfu.utils.AppUtils;

import java.util.List;

/**
 * 个人中心的粉丝团个人说说列表
 *
 */

public class PersonalFunClubAdapter extends BaseAdapter {
	Context context;
	List<PersonFunClubBean> personBean;

	public PersonalFunClubAdapter(Context context,
			List<PersonFunClubBean> personBean) {
		super();
		this.context = context;
		// The list is held by reference; getCount and getView read it directly, so changes need a
		// notifyDataSetChanged call.
		this.personBean = personBean;
	}

	@Override
	public int getCount() {
		return personBean.size();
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
		ViewHolder holder;
		View view;
		if(convertView == null) {
			holder  = new ViewHolder();
			view = View.inflate(context, R.layout.fragment_ranking_list_personal_funclub_item, null);
			holder.tv_talk = (TextView) view.findViewById(R.id.personal_funclub_item_talk);
			holder.tv_name = (TextView) view.findViewById(R.id.personal_funclub_item_name);
			holder.tv_time = (TextView) view.findViewById(R.id.personal_funclub_item_time);
			holder.tv_comment = (TextView) view.findViewById(R.id.personal_funclub_item_comment);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_talk.setText(personBean.get(position).getTitle());
		holder.tv_name.setText(personBean.get(position).getUserName());
		// The creation time is formatted against the current clock, so the shown text depends on
		// when the row is bound.
		String time = AppUtils.formatDateTime(personBean.get(position).getCreateTime(), System.currentTimeMillis());
		holder.tv_time.setText(time);
		// The reply count is turned into a string before the comment label is appended, giving for
		// example "3 评论".
		holder.tv_comment.setText(personBean.get(position).getReplyNum() + "" + " 评论");
		return view;
	}
	
   class ViewHolder {
    	TextView tv_talk;
    	TextView tv_name;
    	TextView tv_time;
    	TextView tv_comment;
    }
}
