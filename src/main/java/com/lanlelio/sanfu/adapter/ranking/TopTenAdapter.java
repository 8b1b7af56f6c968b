/*
 * Renders a ranking of users, each row showing avatar, name, signature, praise count and a rank
 * number, with a background that depends on place. Rows are inflated once, sized for the screen
 * width given at construction, and reused via a ViewHolder; every call rebinds the per-position
 * content. notifiList swaps in a new list and refreshes. Tapping an avatar opens MeVisitorActivity
 * for that user, and avatars load through the global Universal Image Loader instance with the
 * shared head options.
 */
package com.lanlelio.sanfu.adapter.ranking;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.Options;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.bean.RankingHeadBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopTenAdapter extends BaseAdapter {
	
	List<RankingHeadBean> headList;
	Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions optionsHeadImg ;
	int screenWidth ;
	/**
	 * screenWidth is only compared against 480 when rows are first inflated, and it stays fixed
	 * for the adapter's life.
	 */
	public TopTenAdapter(Context context, int screenWidth, List<RankingHeadBean> headList) {
		super();
		this.context = context;
		this.screenWidth = screenWidth;
		this.headList = headList;
		optionsHeadImg = Options.getListHeadOptions();
	}
	
	public void notifiList(List<RankingHeadBean> headList) {
		this.headList = headList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return headList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fragment_ranking_frag_top_item, null);
			holder.layout_background = (LinearLayout) convertView.findViewById(R.id.frag_ranking_topitem_back_layout);
			holder.circleImageView = (CircleImageView) convertView.findViewById(R.id.ranking_top_item_cirImg_HeadImg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.ranking_top_item_name);
			holder.tv_signature = (TextView) convertView.findViewById(R.id.ranking_top_item_signature);
			holder.tv_praise = (TextView) convertView.findViewById(R.id.ranking_top_item_praise);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.ranking_top_item_rank);
			// Sizes are set only on inflation; since screenWidth never changes, recycled rows
			// already have the right size. At width 480 or less the row is 52dp high with a 42dp
			// avatar, otherwise 58dp with a 48dp avatar.
			ViewGroup.LayoutParams layout_back = holder.layout_background.getLayoutParams();
			ViewGroup.LayoutParams lp_circleImage = holder.circleImageView.getLayoutParams();
			if (screenWidth <= 480) {
				layout_back.height = AppUtils.Dp2Px(context, 52);
				lp_circleImage.width = AppUtils.Dp2Px(context, 42);
				lp_circleImage.height = AppUtils.Dp2Px(context, 42);
			} else {
				layout_back.height = AppUtils.Dp2Px(context, 58);
				lp_circleImage.width = AppUtils.Dp2Px(context, 48);
				lp_circleImage.height = AppUtils.Dp2Px(context, 48);
			}
			holder.layout_background.setLayoutParams(layout_back);
			holder.circleImageView.setLayoutParams(lp_circleImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The background is reassigned on every call because a recycled row keeps the one from its
		// earlier position. Positions 0, 1 and 2 get their own drawables, and 3 onward share one.
		if (position == 0) {
			holder.layout_background.setBackgroundResource(R.drawable.ranking_one);
		}
		if (position == 1) {
			holder.layout_background.setBackgroundResource(R.drawable.ranking_two);
		}
		if (position == 2) {
			holder.layout_background.setBackgroundResource(R.drawable.ranking_three);
		}
		if (position > 2) {
			holder.layout_background.setBackgroundResource(R.drawable.ranking_top_four);
		}
		
		String uri  = "http://img.sample-host.example/" + headList.get(position).getHeadUrl();
		imageLoader.displayImage(uri, holder.circleImageView, optionsHeadImg);
		holder.tv_name.setText(headList.get(position).getName());
		holder.tv_signature.setText(headList.get(position).getSignature());
		holder.tv_praise.setText(headList.get(position).getPraise());
		String num;
		// Both branches produce a space plus the 1-based rank; only the left padding differs, 4
		// for one-digit ranks and 5 from rank 10 up. Example: position 8 shows " 9" with padding
		// 4, and position 9 shows " 10" with padding 5.
		if (position < 9) {
			num = " " + (position + 1);
			holder.tv_rank.setPadding(4, 0, 0, 2);
		} else {
			num = " " + (position + 1);
			holder.tv_rank.setPadding(5, 0, 0, 2);
		}
		holder.tv_rank.setText(num);
		// The position is copied into a final local for the listener, which reads headList at
		// click time, so it indexes whatever list notifiList last set.
		final int headlocation = position;
		holder.circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MeVisitorActivity.class);
				intent.putExtra("userId", headList.get(headlocation).getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		LinearLayout layout_background;
		CircleImageView circleImageView;
		TextView tv_name;
		TextView tv_praise;
		TextView tv_signature;
		TextView tv_rank;
	}
}
