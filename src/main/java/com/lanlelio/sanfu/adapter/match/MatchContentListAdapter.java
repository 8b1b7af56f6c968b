/*
 * Feeds contest entries to a ListView as a header row at position 0 followed by one row per
 * MatchInfoBean. getCount rebuilds the header on every call, picking its text from the match type,
 * the status and the type flag, and getView hands that header out for position 0. Each other row
 * shows the entry's image loaded through FinalBitmap, its user name and scene, and a play mark for
 * videos and final entries. The first three rows also get rank badges while the shared
 * MatchContentFragment.isMatchAll flag is set. resetDataAndUpdateUi swaps the data and triggers a
 * redraw.
 */
package com.lanlelio.sanfu.adapter.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.fragment.match.MatchContentFragment;
import com.lanlelio.sanfu.widget.ScaleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MatchContentListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MatchInfoBean> mInfos;
	private FinalBitmap finalBitmap;
	private String matchType;// final（决赛） rematch（复赛）

	private final String TAG_HEADER = "header";
	/**
	 * Holds -1 until the constructor sets it; in the header switch any unlisted status, -1
	 * included, falls to the default text.
	 */
	private int matchStatus = -1;
	/**
	 * Zero selects the status-based header text; any other value blanks the header and clears the
	 * shared isMatchAll flag, which hides the rank badges.
	 */
	private int type = 0;
	/**
	 * Rebuilt by each getCount call and returned by getView for position 0, so it is null until
	 * getCount has run once.
	 */
	private View viewHeader;//头部视图

	public MatchContentListAdapter(Context context,
			ArrayList<MatchInfoBean> mInfos, FinalBitmap finalBitmap,
			String matchType ,int matchStatus,int type){
		this.context = context;
		this.mInfos = mInfos;
		this.finalBitmap = finalBitmap;
		this.matchType = matchType;
		this.matchStatus = matchStatus;
		this.type = type;
	}

	/**
	 * 更改数据并更新UI
	 *
	 * @param mInfos
	 *            新数据
	 * @param matchType
	 *            大赛类型
	 * @param matchStatus
	 *            大赛状态
	 */
	public void resetDataAndUpdateUi(
			ArrayList<MatchInfoBean> mInfos, String matchType,int matchStatus) {
		// Only the list, match type and status change; type keeps its constructor value.
		// notifyDataSetChanged makes the list call getCount again, which rebuilds the header for
		// the new status.
		this.mInfos = mInfos;
		this.matchType = matchType;
		this.matchStatus = matchStatus;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A fresh header is inflated on every call so the count always comes with a header
		// matching the current fields. For example, rematch with type 0 and status 3 gives the
		// second rematch text, while statuses 1, 2 and any unlisted value give the first.
		viewHeader = View.inflate(context,
				R.layout.layout_match_content_header, null);
		if ("rematch".equals(matchType)){
			if (type == 0){
				switch (matchStatus){
					case 1 :
					case 2 :
						((TextView) viewHeader
								.findViewById(R.id.text)).setText("复赛\n开赛在即！");
						break;
					case 3 :
						((TextView) viewHeader
								.findViewById(R.id.text)).setText("复赛\n晋级抢位！");
						break;
					case 4 :
					case 5 :
					case 6 :
						((TextView) viewHeader
								.findViewById(R.id.text)).setText("复赛\n鸡冻谢幕！");
						break;
					default:
						((TextView) viewHeader
								.findViewById(R.id.text)).setText("复赛\n开赛在即！");
				}
			}else {
				MatchContentFragment.isMatchAll = false;
				((TextView) viewHeader
						.findViewById(R.id.text)).setText("");
			}

		}
		// For final with type 0, only statuses 5 and 6 have their own text and every other status
		// uses the default. A match type that is neither value keeps the layout's own header text.
		if ("final".equals(matchType)){
			if (type == 0){
				if (matchStatus ==5){
					((TextView) viewHeader
							.findViewById(R.id.text)).setText("决赛\n巅峰对决！");
				}else if (matchStatus == 6){
					((TextView) viewHeader
							.findViewById(R.id.text)).setText("决赛\n收官谢幕！");
				}else {
					((TextView) viewHeader
							.findViewById(R.id.text)).setText("决赛\n开赛在即！");
				}
			}else {
				MatchContentFragment.isMatchAll = false;
				((TextView) viewHeader
						.findViewById(R.id.text)).setText("");
			}
		}
		viewHeader.setTag(TAG_HEADER);
		// One extra for the header, so an empty list still yields a count of 1.
		return mInfos.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Rows need no item or id objects; getView reads mInfos directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout;
		ViewHolder viewHolder;

		if (position == 0){
			layout = viewHeader;
		}else {
			// The header carries a String tag rather than a ViewHolder, so a recycled header is
			// replaced by a fresh row instead of being cast.
			if (convertView == null || TAG_HEADER.equals(convertView.getTag())) {
				layout = View.inflate(context, R.layout.layout_match_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ScaleImageView) layout.findViewById(R.id.simg);
				viewHolder.tv_UserName = (TextView) layout
						.findViewById(R.id.text_UserName);
				viewHolder.tv_Scene = (TextView) layout
						.findViewById(R.id.text_Scene);
				viewHolder.img_Player = (ImageView) layout.findViewById(R.id.img_Player);
				//参赛者图片上的排名icon
				viewHolder.img_ranking = (ImageView) layout.findViewById(R.id.img_ranking_match);
				viewHolder.layout_ViewText = layout.findViewById(R.id.layout_ViewText);

				layout.setTag(viewHolder);
			} else {
				layout = convertView;
				viewHolder = (ViewHolder) layout.getTag();
			}
			viewHolder.img.setImageWidth(200);

			// Rows are offset by one for the header: position 1 shows mInfos[0]. The isVideo value
			// must not be null, since equals is called on it.
			boolean isVedio = mInfos.get(position - 1).getIsVideo().equals("1") ? true : false;

			// Rematch photos get a taller 200x252 image with the play mark hidden; final entries
			// and every video get 200x200 with the mark shown.
			if ("rematch".equals(matchType) && !isVedio){
				viewHolder.img.setImageHeight(252);
				viewHolder.img_Player.setVisibility(View.GONE);
			}

			if ("final".equals(matchType) || isVedio){
				viewHolder.img.setImageHeight(200);
				viewHolder.img_Player.setVisibility(View.VISIBLE);
			}
			//参赛者图片上的排名icon
			if (position > 0 && position < 4 && MatchContentFragment.isMatchAll) {
				viewHolder.img_ranking.setVisibility(View.VISIBLE);
				switch (position) {
					case 1:
						viewHolder.img_ranking.setBackgroundResource(R.drawable.ic_match_first);
						break;
					case 2:
						viewHolder.img_ranking.setBackgroundResource(R.drawable.ic_match_second);
						break;
					case 3:
						viewHolder.img_ranking.setBackgroundResource(R.drawable.ic_match_third);
						break;
					default:
						break;
				}
			} else {
				viewHolder.img_ranking.setVisibility(View.GONE);
			}
			// The image path is the entry's zoom value appended to a fixed prefix.
			finalBitmap.display(viewHolder.img, "http://img.sample.example/"+mInfos.get(position - 1).getZoom());
			viewHolder.tv_UserName.setText("参赛者："+mInfos.get(position - 1).getUserName());
			viewHolder.tv_Scene.setText("情　景：" + mInfos.get(position - 1).getScene());

			//获取当前赛系的id 设置其item的文字样式
			if ("4028813c4adbbe31014add1d814b0004".equals(mInfos.get(position - 1).getSeriesId())){
				viewHolder.layout_ViewText.setBackgroundResource(R.drawable.shape_match_list_item_text_bg_green);
			}else {
				viewHolder.layout_ViewText.setBackgroundResource(R.drawable.shape_match_list_item_text_bg_red);
			}
		}
		return layout;
	}

	/**
	 * Keeps a row's child views so recycled rows skip the lookups by id.
	 */
	class ViewHolder {
		ScaleImageView img;//参赛作品
		TextView tv_UserName;//参赛者 姓名
		TextView tv_Scene;//参赛者 情景
		ImageView img_Player;//播放标志
		ImageView img_ranking;//排名标志
		View layout_ViewText;//文字框布局

	}
}
