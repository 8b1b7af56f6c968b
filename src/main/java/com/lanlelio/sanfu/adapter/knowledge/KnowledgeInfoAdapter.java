/*
 * Fills a list of knowledge entries, reusing row views through a ViewHolder that caches each child
 * lookup. Each bind loads the entry's image through FinalBitmap, sets the subtitle, combined
 * title, content, time and counts, and then switches badges, the play icon, reply visibility and
 * count alignment by the entry's level and type. Each visibility change is made in both branches
 * because recycled rows keep whatever state the previous entry left.
 */
package com.lanlelio.sanfu.adapter.knowledge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 知识库信息列表的ListAdapter
 */
public class KnowledgeInfoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<KnowledgeInfoBean> arrInfos;
	private FinalBitmap finalBitmap;
	/**
	 * Drawable resource id used as the badge background for entries at level 2.
	 */
	private int mIsHot = R.drawable.ic_know_hot;

	public KnowledgeInfoAdapter(Context context, ArrayList<KnowledgeInfoBean> arrInfos, FinalBitmap finalBitmap) {
		this.context = context;
		this.arrInfos = arrInfos;
		this.finalBitmap = finalBitmap;
	}

	@Override
	public int getCount() {
		return arrInfos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View layout;
		ViewHolder holder;
		if (convertView == null) {
			layout = View.inflate(context, R.layout.layout_knowledge_info_list_item, null);
			holder = new ViewHolder();
			holder.img_Head = (ImageView) layout.findViewById(R.id.img_Head);
			holder.img_Play = (ImageView) layout.findViewById(R.id.img_Play);
			holder.img_IsHotOrNew = (ImageView) layout.findViewById(R.id.img_IsHotOrNew);
			holder.img_IsHot = (ImageView) layout.findViewById(R.id.img_IsHot);
			holder.tv_SubTitle = (TextView) layout.findViewById(R.id.text_SubTitle);
			holder.tv_Title = (TextView) layout.findViewById(R.id.text_Title);
			holder.tv_Content = (TextView) layout.findViewById(R.id.text_Content);
			holder.layout_Viewcount = layout.findViewById(R.id.layout_Viewcount);
			holder.layout_Reply = layout.findViewById(R.id.layout_Reply);
			holder.tv_Datetime = (TextView) layout.findViewById(R.id.text_Datetime);
			holder.tv_Viewcount = (TextView) layout.findViewById(R.id.text_Viewcount);
			holder.tv_Reply = (TextView) layout.findViewById(R.id.text_Reply);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		KnowledgeInfoBean knowledgeInfoBean = arrInfos.get(position);
		// The image address is a fixed host prefix with the entry's zoom value appended, requested
		// at 180 by 180.
		finalBitmap.display(holder.img_Head, "http://img.media-host.example/"+ knowledgeInfoBean.getZoom(), 180, 180);
		holder.tv_SubTitle.setText(knowledgeInfoBean.getSubTitle());
		// The title line repeats the subtitle in front of the title, e.g. subtitle "Tips: " and
		// title "Soil" give "Tips: Soil".
		holder.tv_Title.setText(knowledgeInfoBean.getSubTitle() + knowledgeInfoBean.getTitle());
		holder.tv_Content.setText(knowledgeInfoBean.getContent());
		// Level 2 shows both badge views; any other level hides both.
		if(knowledgeInfoBean.getLevel() == 2){
			holder.img_IsHot.setVisibility(View.VISIBLE);
			holder.img_IsHotOrNew.setVisibility(View.VISIBLE);
			holder.img_IsHotOrNew.setBackgroundResource(mIsHot);
		}else{
			holder.img_IsHot.setVisibility(View.GONE);
			holder.img_IsHotOrNew.setVisibility(View.GONE);
		}
		
		// Type "A" hides the reply block and sets the view-count block's gravity to centered at
		// the bottom; any other type, null included, shows replies and aligns right. The cast
		// requires layout_Viewcount to be a LinearLayout in the layout.
		if("A".equals(knowledgeInfoBean.getType())){
			holder.layout_Reply.setVisibility(View.GONE);
			((LinearLayout)holder.layout_Viewcount).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}else{
			holder.layout_Reply.setVisibility(View.VISIBLE);
			((LinearLayout)holder.layout_Viewcount).setGravity(Gravity.RIGHT);
		}
		// Only type "V" shows the play icon.
		if("V".equals(knowledgeInfoBean.getType())){
			holder.img_Play.setVisibility(View.VISIBLE);
		}else{
			holder.img_Play.setVisibility(View.GONE);
		}
		// The current time is passed as the reference point for formatting the entry's time.
		holder.tv_Datetime.setText(AppUtils.formatDateTime(knowledgeInfoBean.getDatetime(), System.currentTimeMillis()));
		// Appending "" turns the number into text, because setText with an int would be read as a
		// string resource id.
		holder.tv_Viewcount.setText(knowledgeInfoBean.getViewcount()+"");
		holder.tv_Reply.setText(knowledgeInfoBean.getReply()+"");
		return layout;
	}

	class ViewHolder {
		ImageView img_Head;
		ImageView img_Play;
		ImageView img_IsHotOrNew;
		ImageView img_IsHot;
		TextView tv_SubTitle;
		TextView tv_Title;
		TextView tv_Content;
		View layout_Viewcount;
		View layout_Reply;
		TextView tv_Datetime;
		TextView tv_Viewcount;
		TextView tv_Reply;
	}
}
