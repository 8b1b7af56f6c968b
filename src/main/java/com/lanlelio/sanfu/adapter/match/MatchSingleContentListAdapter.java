/*
 * Adapts a list of contest entries for a ListView, putting a status header first and one entry row
 * per MatchInfoBean after it. Each getCount call inflates a new header and writes its text from
 * the match type, status and type flag; getView returns that header for position 0. Entry rows
 * show the picture through FinalBitmap with name, scene, a play mark for videos and final entries,
 * and rank badges on rows 1 to 3. The badges appear only while
 * MatchSingleContentFragment.isMatchAllSingle is true. resetDataAndUpdateUi replaces the data and
 * redraws.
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
import com.lanlelio.sanfu.fragment.match.MatchSingleContentFragment;
import com.lanlelio.sanfu.widget.ScaleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MatchSingleContentListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MatchInfoBean> mInfos;
	private FinalBitmap finalBitmap;
	private String matchType;// final（决赛） rematch（复赛）

	private final String TAG_HEADER = "header";
	/**
	 * Defaults to -1; statuses the header switch does not list, this one included, get the default
	 * rematch text.
	 */
	private int matchStatus = -1;
	/**
	 * When non-zero the header is blank and the fragment's static isMatchAllSingle flag is
	 * cleared, turning off the rank badges.
	 */
	private int type = 0;
	/**
	 * Replaced on each getCount call; getView gives it out for position 0 and would return null
	 * before the first count.
	 */
	private View viewHeader;

	public MatchSingleContentListAdapter(Context context,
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
		// type is left as set in the constructor. After notifyDataSetChanged the list asks for the
		// count again, so the header is rebuilt with the new status.
		this.mInfos = mInfos;
		this.matchType = matchType;
		this.matchStatus = matchStatus;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The header is recreated here so it matches the fields at the moment of counting. With
		// rematch, type 0 and status 5 the third rematch text is shown; status 3 gives the second;
		// statuses 1, 2 and any other value give the first.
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
				MatchSingleContentFragment.isMatchAllSingle = false;
				((TextView) viewHeader
						.findViewById(R.id.text)).setText("");
			}

		}
		// Final with type 0 has separate text only for statuses 5 and 6, with the default for the
		// rest. If the match type is neither value the header keeps the text from its layout.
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
				MatchSingleContentFragment.isMatchAllSingle = false;
				((TextView) viewHeader
						.findViewById(R.id.text)).setText("");
			}
		}
		viewHeader.setTag(TAG_HEADER);
		// Adds the header row, so a list with no entries still counts 1.
		return mInfos.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// getView reads entries straight from mInfos, so no item or id is supplied.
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
			// The header's tag is a String, not a ViewHolder, so a recycled header gets a newly
			// inflated row instead of a failing cast.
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

			// Entry index is position minus one because of the header, e.g. position 3 shows
			// mInfos[2]. A null isVideo value would throw at equals.
			boolean isVedio = mInfos.get(position - 1).getIsVideo().equals("1") ? true : false;

			// A rematch photo is 200x252 with no play mark; a final entry or any video is 200x200
			// with the mark visible.
			if ("rematch".equals(matchType) && !isVedio){
				viewHolder.img.setImageHeight(252);
				viewHolder.img_Player.setVisibility(View.GONE);
			}

			if ("final".equals(matchType) || isVedio){
				viewHolder.img.setImageHeight(200);
				viewHolder.img_Player.setVisibility(View.VISIBLE);
			}
			//参赛者图片上的排名icon
			if (position > 0 && position < 4 && MatchSingleContentFragment.isMatchAllSingle) {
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
			// The image path is the entry's zoom value added after a fixed prefix.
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
	 * Holds a row's child views, stored as its tag, so reuse avoids new lookups by id.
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
