/*
 * Shows the replies under a post. An empty list yields a single placeholder row, and isTypeA hides
 * every row. Each row shows the avatar, the name, an optional reply-to user, the content with
 * emoticons converted, the floor, and a relative time. The delete button replaces the reply button
 * on the current user's own replies. Taps on five controls become Messages (what = a CLICK_* code,
 * arg1 = row) sent to the activity's Handler. context must be a BaseActivity, because getCount
 * casts it.
 */
package com.lanlelio.sanfu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlelio.sanfu.Options;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ReplyBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.faceutil.FaceConversionUtil;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 评论列表的基本适配器
 *
 */
public class ReplyListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private boolean isTypeA;  //为true时不显示评论列表项
	private ArrayList<ReplyBean> arrReplys;
	private Handler btnClickHandler;  //按钮点击统一发给Activity处理,根据标记区别按钮
	private ImageLoader mLoader;
	private DisplayImageOptions options;	
	private String userId;
	
	/**
	 * Avatars use the ImageLoader singleton with the list-head display options.
	 */
	public ReplyListAdapter(Context context,ArrayList<ReplyBean> arrReplys,
			FinalBitmap mFinalBitmap,Handler btnClickHandler,boolean isTypeA) {
		this.context = context;
		this.arrReplys = arrReplys;
		this.btnClickHandler = btnClickHandler;
		this.isTypeA = isTypeA;
        this.mLoader = ImageLoader.getInstance();
        this.options = Options.getListHeadOptions();
	}
	
	/**
	 * Keeps the given list by reference and redraws.
	 */
	public void updateReplysAndUi(ArrayList<ReplyBean> arrReplys){
		this.arrReplys = arrReplys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The current user id is refreshed on every count, before rows are bound, so a login
		// change affects the next pass's delete/reply buttons.
		userId = ((BaseActivity) context).getUserId_2();
		if(isTypeA) return 0;
		// An empty list still reports one row, the placeholder, and isJustNotReply records that
		// this was the case.
		if(arrReplys.isEmpty()){
			isJustNotReply = true;
			return 1;
		}else{
			isJustNotReply = false;
			return arrReplys.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * True when the latest getCount saw an empty reply list.
	 */
	private boolean isJustNotReply = false;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View tempView;
		ViewHolder mHolder;

		// The placeholder is inflated fresh each time and carries no holder or tag.
		if(arrReplys.isEmpty()){ // 没评论的情况下
			tempView = View.inflate(context, R.layout.layout_not_reply, null);
		}else{
			if (convertView == null || !isJustNotReply) {
				tempView = View.inflate(context, R.layout.layout_reply_list_item, null);
				mHolder = new ViewHolder();
				mHolder.cirImg_Headimg = (CircleImageView) tempView.findViewById(R.id.cirImg_HeadImg); // 回复者头像
				mHolder.tv_ReplierName = (TextView) tempView.findViewById(R.id.text_ReplierName); // 回复者姓名
				mHolder.layout_ToUser = tempView.findViewById(R.id.layout_ToUser); // 回复给谁某某
				mHolder.tv_ToUser = (TextView) tempView.findViewById(R.id.text_ToUser);
				mHolder.tv_Floor = (TextView) tempView.findViewById(R.id.text_Floor); // 楼层
				mHolder.tv_Content = (TextView) tempView.findViewById(R.id.text_Content);// 内容
				mHolder.tv_Time = (TextView) tempView.findViewById(R.id.text_Time);
				mHolder.tv_Delete = (TextView) tempView.findViewById(R.id.text_Delete);
				mHolder.tv_Reply = (TextView) tempView.findViewById(R.id.text_Reply);// 回复
				mHolder.tv_Report = (TextView) tempView.findViewById(R.id.text_Report);// 举报
				tempView.setTag(mHolder);
			}else{
				tempView = convertView;
				mHolder = (ViewHolder) convertView.getTag();
			}
			ReplyBean replyBean = arrReplys.get(position);
			// 设置头像
			mLoader.displayImage("http://img.backend.example/" + replyBean.getReplierHead(), mHolder.cirImg_Headimg, options);
			// 设置名字
			mHolder.tv_ReplierName.setText(replyBean.getReplierName());
			
			// 被回复用户ID不为空-显示；为空-隐藏
			String toUserId = replyBean.getToUserId();
			// A null or empty target user hides the whole reply-to block.
			if(toUserId==null || "".equals(toUserId)){
				mHolder.layout_ToUser.setVisibility(View.GONE);
			}else{
				mHolder.layout_ToUser.setVisibility(View.VISIBLE);
				mHolder.tv_ToUser.setText(replyBean.getToUserName());
			}
			// 设置内容
			if(replyBean.getReplyContent() != null){
				// A faceType of "1" is passed as the boolean flag that selects how the content's
				// expressions are converted.
				SpannableString spannableString = FaceConversionUtil.getInstace().
						getExpressionString(context, "1".equals(replyBean.getFaceType()),
								replyBean.getReplyContent());
				mHolder.tv_Content.setText(spannableString); // 设置内容
			}else{
				mHolder.tv_Content.setText(""); 
			}
			// 设置楼层
			mHolder.tv_Floor.setText(replyBean.getFloor()+"楼");
			// 设置时间
			mHolder.tv_Time.setText(
					AppUtils.formatDateTime(replyBean.getReplyTime(), System.currentTimeMillis()));
			
			// 若用户ID非空且跟当前用户相同，则显示删除，同时隐藏相关的回复按钮
			if(userId != null && !"".equals(userId) && userId.equals(replyBean.getReplierId())){
				// Delete appears and reply hides only when the user id is non-empty and equals the
				// replier's id; every other row gets reply instead.
				mHolder.tv_Delete.setVisibility(View.VISIBLE);
				mHolder.tv_Reply.setVisibility(View.GONE);
			}else{
				mHolder.tv_Delete.setVisibility(View.GONE);
				mHolder.tv_Reply.setVisibility(View.VISIBLE);
			}

			// The row index is stored in each control's tag on every bind, because recycled views
			// move between positions and onClick reads the index back from the tag.
			mHolder.cirImg_Headimg.setTag(position); // 记录列表位置
			mHolder.cirImg_Headimg.setOnClickListener(this);
			
			mHolder.tv_ToUser.setTag(position);
			mHolder.tv_ToUser.setOnClickListener(this);
			
			mHolder.tv_Reply.setTag(position);
			mHolder.tv_Reply.setOnClickListener(this); // 回复

			mHolder.tv_Delete.setTag(position);
			mHolder.tv_Delete.setOnClickListener(this); // 删除

			mHolder.tv_Report.setTag(position);
			mHolder.tv_Report.setOnClickListener(this); // 举报

        }

		return  tempView;
	}
	
	class ViewHolder{
		CircleImageView cirImg_Headimg;
		TextView tv_ReplierName;
		View layout_ToUser;
		TextView tv_ToUser;
		TextView tv_Floor;
		TextView tv_Content;
		TextView tv_Time;
		TextView tv_Delete;
		TextView tv_Reply;
		TextView tv_Report;
	}

	/**
	 * Values placed in Message.what so the Handler can tell which control was tapped.
	 */
	public static final int CLICK_HEAD = 0 ;
	public static final int CLICK_TOUSER = 1 ;
	public static final int CLICK_REPLY = 2 ;
	public static final int CLICK_DELETE = 3 ;
	public static final int CLICK_REPORT = 4 ;

	@Override
	public void onClick(View v) {

		// 获取列表点击位置
		int position = (Integer)v.getTag();

		// Message.what defaults to 0, so an unmatched id would arrive as CLICK_HEAD.
		Message msg = new Message();
		msg.arg1 = position;
		switch (v.getId()){
			case R.id.cirImg_HeadImg:  // 回复者头像点击
				msg.what = CLICK_HEAD;
				break;
			case R.id.text_ToUser: // 被回复者姓名点击
				msg.what = CLICK_TOUSER;
				break;
			case R.id.text_Reply: // 回复按钮
				msg.what = CLICK_REPLY;
				break;
			case R.id.text_Delete: // 删除按钮
				msg.what = CLICK_DELETE;
				break;
			case R.id.text_Report: // 举报按钮
				msg.what = CLICK_REPORT;
				break;
		}
		// The Message is processed on the Handler's thread, and the receiver uses arg1 to find the
		// reply in its own list.
		btnClickHandler.sendMessage(msg);
	}
}
