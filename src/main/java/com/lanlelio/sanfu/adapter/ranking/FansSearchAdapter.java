/*
 * Binds a list of fan search results to rows that show each user's avatar and name. Rows are
 * inflated once and reused through a ViewHolder stored in the view tag. Each call rebinds both
 * widgets, and the avatar is loaded through the FinalBitmap passed in.
 */
package com.lanlelio.sanfu.adapter.ranking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.RankingFansSearchBean;
import com.lanlelio.sanfu.widget.CircleImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class FansSearchAdapter extends BaseAdapter{
	
	/**
	 * 上下文对象
	 */
	private Context context;
	
	/**
	 * 数据列表
	 */
	private List<RankingFansSearchBean> searchBeans ;
	
	/**
	 * 图片加载方法
	 */
	private FinalBitmap finalBitmap;
	
	/**
	 * The list is kept by reference, so getCount and getView read its current contents; after
	 * changing it the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public FansSearchAdapter(Context context,List<RankingFansSearchBean> searchBeans ,FinalBitmap finalBitmap) {
		this.context = context;
		this.searchBeans = searchBeans;
		this.finalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {
		return searchBeans.size();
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
		// Only a fresh row looks up its child views; a recycled row takes the holder saved in its
		// tag, which is why both widgets are set again below on every call.
		if(convertView ==null) {
			convertView = View.inflate(context, R.layout.layout_accost_search_list_item, null);
			holder = new ViewHolder();
			holder.iv_head = (CircleImageView) convertView.findViewById(R.id.cimg);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.text_Name);
			convertView.setTag(holder);
		}else  {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stored head path is appended to the image host. The image is requested at 120 by 120
		// and shows the shared loading bitmap both while loading and on failure.
		finalBitmap.display(holder.iv_head, "http://img.sample-host.example/" + searchBeans.get(position).getFdHeadUrl(), 120, 120, 
				BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap);
		holder.tv_user_name.setText(searchBeans.get(position).getFdUserName());
		return convertView;
	}

	class ViewHolder {
		/**
		 * 头像图片
		 */
		CircleImageView  iv_head;
		/**
		 * 用户姓名
		 */
		TextView tv_user_name;
	}
}
