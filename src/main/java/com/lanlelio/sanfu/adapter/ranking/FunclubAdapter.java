/*
 * Shows joined and recommended fan clubs in one list, each section preceded by a header row taken
 * from tagList. getAllList flattens the three lists into allList, which backs getCount, getItem
 * and getView; header rows are found by membership in tagList and are disabled. Tapping a club's
 * button posts a quit or join request for the current user. On success a CLICK_GOOD message tells
 * the owner's handler to reload, after which notifyListData or notifyListChange rebuilds allList.
 */
package com.lanlelio.sanfu.adapter.ranking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.RankingFunClubBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 发现-排名-加入的粉丝团列表 ----- 两个列表放到一个中做了
 *
 */
public class FunclubAdapter extends BaseAdapter {
	public static String  TAG = "FunclubAdapter";
	Context context;
	BaseActivity activity;
	List<RankingFunClubBean> joinList;
	List<RankingFunClubBean> recommendList;
	List<RankingFunClubBean> tagList;
	/**
	 * Flattened rows in display order: first header, joined clubs, second header, recommended
	 * clubs.
	 */
	List<RankingFunClubBean> allList = new ArrayList<RankingFunClubBean>();
	private Handler btnClickHandler;

	// 发现-排名,进入主页刷新列表
	public static final int CLICK_GOOD  = 0;
	/**
	 * The context must be a BaseActivity, because its HTTP client and image loader are used and
	 * the cast below throws otherwise. tagList needs at least two entries for getAllList.
	 */
	public FunclubAdapter(Context context, List<RankingFunClubBean> joinList,
			List<RankingFunClubBean> recommendList,
			List<RankingFunClubBean> tagList,Handler btnClickHandler) {
		this.context = context;
		this.joinList = joinList;
		this.recommendList = recommendList;
		this.tagList = tagList;
		this.btnClickHandler = btnClickHandler;
		activity = (BaseActivity) context;
		getAllList();
	}

	/**
	 * Clears and refills allList in order. Example: two joined and three recommended clubs give
	 * seven rows, with headers at positions 0 and 3.
	 */
	public void getAllList() {
		if(allList != null) {
			allList.clear();
		}
		allList.add(tagList.get(0));
		allList.addAll(joinList);
		allList.add(tagList.get(1));
		allList.addAll(recommendList);
	}
	
	/**
	 * Rebuilds from the list objects held since construction, so new data must be placed into
	 * those same lists before this call.
	 */
	public void notifyListChange(List<RankingFunClubBean> joinList,
			List<RankingFunClubBean> recommendList) {
		getAllList();
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return allList.size();
	}

	@Override
	public Object getItem(int position) {
		return allList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows return false so they cannot be selected; club rows fall back to the default.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (tagList.contains(getItem(position))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	/**
	 * A new row is inflated on every call, using the header layout or the club layout depending on
	 * whether the item is in tagList.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int tag = position;
		View view;
		ViewHolder holder = new ViewHolder();
		if (tagList.contains(getItem(position))) {
			view = View.inflate(context,
					R.layout.fragment_ranking_list_funclub_item_tag, null);
			holder.tv_tag = (TextView) view
					.findViewById(R.id.funclub_item_tag_tv);
			holder.tv_tag.setText(allList.get(position).getType());
		}else {
			view = View.inflate(context, R.layout.fragment_ranking_list_funclub_item,
					null);
			holder.circleImageView = (CircleImageView) view
					.findViewById(R.id.funclub_item_cirImg_HeadImg);
			holder.tv_titlename = (TextView) view
					.findViewById(R.id.funclub_item_titlename);
			holder.tv_number = (TextView) view
					.findViewById(R.id.funclub_item_tv_number);
			holder.tv_today_talk = (TextView) view
					.findViewById(R.id.funclub_item_tv_today_talk);
			holder.iv_join_quit = (ImageView) view
					.findViewById(R.id.funclub_item_iv_join_quit);

			// Clubs of the joined section get the quit icon and all others the join icon; the same
			// type test picks the click action below.
			if (allList.get(position).getType().equals("我加入的")) {
				holder.iv_join_quit.setImageResource(R.drawable.quit);
			} else {
				holder.iv_join_quit.setImageResource(R.drawable.join);
			}
			holder.tv_titlename.setText(allList.get(position).getFdName());
			holder.tv_number.setText(allList.get(position).getFdFollows());
			holder.tv_today_talk.setText(allList.get(position).getFdTopic());
			String uri = "http://img.sample-host.example/"
					+ allList.get(position).getFdHeadUrl();
			
			activity.mBaseFinalBitmap.display(holder.circleImageView, uri, 120, 120, BaseActivity.mUserHeadLoadingBitmap, BaseActivity.mUserHeadLoadingBitmap);

			holder.iv_join_quit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// tag is the allList index of this row, so the request targets the club shown
					// here.
					if (allList.get(position).getType().equals("我加入的")) {
						quitFunClub(tag);
					} else {
						addFunClub(tag);
					}
				}
			});
		}
		return view;
	}
	/**
	 *@Description: 退出粉丝团
	 * @param tag
	 */
	public void quitFunClub(final int tag) {
		// Posts the exitBacking action with the user id and club id. Success only signals the
		// handler; the list stays as it is until the owner refreshes it.
		String url = UrlUtils.buildPostUrl("exitBacking", myUserId(), allList.get(tag).getFdId());
		activity.mBaseFinalHttp.post(url, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				// 通知Fragment改变界面
				Message msg =new Message();
				msg.what = CLICK_GOOD;
				btnClickHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				// A toast is shown only when AppUtils.isConnectedIfNotToToast returns true.
				if (AppUtils.isConnectedIfNotToToast(context)) {
					ToastUtils.showToast(context,
							context.getString(R.string.toast_services_connect_fail));
				}
			}
		}); 
	}

	public void addFunClub(final int tag) {
		// Same flow as quitFunClub, but with the addBacking action.
		String url = UrlUtils.buildPostUrl("addBacking", myUserId(), allList.get(tag).getFdId());
		activity.mBaseFinalHttp.post(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				// 通知Fragment改变界面
				Message msg =new Message();
				msg.what = CLICK_GOOD;
				btnClickHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (AppUtils.isConnectedIfNotToToast(context)) {
					ToastUtils.showToast(context,
							context.getString(R.string.toast_services_connect_fail));
				}
			}
		}); 
	}

	class ViewHolder {
		CircleImageView circleImageView;
		TextView tv_titlename;
		TextView tv_number;
		TextView tv_today_talk;
		TextView tv_tag;
		ImageView iv_join_quit;
	}

	/**
	 * 刷新列表
	 */
	public void notifyListData() {
		getAllList();
		notifyDataSetChanged();
	}

	/**
	 * Reads the id through BaseActivity, so this relies on the same context cast as the
	 * constructor.
	 */
	public String myUserId() {
		return ((BaseActivity) context).getUserId_2();
	}

}
