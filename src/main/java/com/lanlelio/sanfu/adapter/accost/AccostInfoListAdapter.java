/*
 * Turns a list of AccostInfoBean posts into feed rows with an avatar, name, topic, text, photo, PK
 * image, counters and a relative time, and loads each image from a fixed host prefix plus the
 * bean's path. Clicks on five row views are not handled here. Each clickable view carries its row
 * position as its tag, and onClick turns the view id and that tag into a Message sent to the
 * Handler passed in at construction. upAdapterNotifi swaps in a new list and redraws, so the
 * positions in later messages refer to the new list.
 */
package com.lanlelio.sanfu.adapter.accost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.Options;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 聊啊界面适配器(Accost界面)
 */
public class AccostInfoListAdapter extends BaseAdapter implements OnClickListener{
	
	/**
	 * The context is used only to inflate row layouts.
	 */
	private Context context;
	/**
	 * Backing list, indexed directly by row position; getCount and getView both read it, so it
	 * must not be null.
	 */
	private ArrayList<AccostInfoBean> mArrInfos;
	/**
	 * Receives one Message per click, with what set to a CLICK_ code and arg1 set to the row
	 * position.
	 */
	private Handler btnClickHandler;
	
	
	/**处理图片加载项*/
	protected ImageLoader imageLoader = ImageLoader.getInstance();  
	/**
	 * Display options for the round avatar; the next field holds the options shared by the photo
	 * and the PK image.
	 */
	DisplayImageOptions optionsHeadImg;  
	DisplayImageOptions optionsImg;  
	
	public AccostInfoListAdapter(Context context, ArrayList<AccostInfoBean> mArrInfos, FinalBitmap finalBitmap, Handler btnClickHandler) {
		super();
		this.context = context;
		this.mArrInfos = mArrInfos;
		/**initImageLoader*/
		optionsHeadImg = Options.getListHeadOptions();  
	    optionsImg = Options.getListImgOptions(); 
	    
		this.btnClickHandler = btnClickHandler;
	}
	
	/**
	 * Replaces the reference rather than copying items, so later changes to mArrInfosNew show up
	 * on the next redraw.
	 */
	public void upAdapterNotifi(ArrayList<AccostInfoBean> mArrInfosNew) {
		this.mArrInfos = mArrInfosNew;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArrInfos.size();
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
		// Row views are recycled: a new row gets its child views looked up once and cached in a
		// ViewHolder tag, and a reused row reads the cached holder back.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_frag_accost_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cirImg_HeadImg = (CircleImageView)convertView.findViewById(R.id.cirImg_HeadImg);
			viewHolder.tv_Name = (TextView)convertView.findViewById(R.id.text_Name);
			viewHolder.tv_Topic = (TextView)convertView.findViewById(R.id.text_Topic);
			viewHolder.tv_Content = (TextView)convertView.findViewById(R.id.text_Content);
			viewHolder.squImg_Photo = (SquareImageView)convertView.findViewById(R.id.squImg_Photo);
			viewHolder.layout_Like = (LinearLayout)convertView.findViewById(R.id.layout_Like);
			viewHolder.layout_Reply = (LinearLayout)convertView.findViewById(R.id.layout_Reply);
			viewHolder.layout_Pk = (LinearLayout)convertView.findViewById(R.id.layout_Pk);
			viewHolder.img_Pk = (ImageView)convertView.findViewById(R.id.img_Pk);
			viewHolder.img_play=(ImageView)convertView.findViewById(R.id.accost_img_Player);
			viewHolder.tv_Datetime = (TextView)convertView.findViewById(R.id.text_Datetime);
			viewHolder.tv_Pagerview = (TextView)convertView.findViewById(R.id.text_Pagerview);
			viewHolder.tv_LikeNum = (TextView)convertView.findViewById(R.id.text_LikeNum);
			viewHolder.tv_ReplyNum = (TextView)convertView.findViewById(R.id.text_ReplyNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//赋值
		AccostInfoBean bean = mArrInfos.get(position);
		String urlHead = "http://img.photo-cdn.example/" + bean.getUserHeadUrl();
		String urlSquImg = "http://img.photo-cdn.example/" + bean.getImgUrl();
		String urlPkImg = "http://img.photo-cdn.example/" + bean.getPkImgUrl();
		
		Log.e(TAG,"urlHead-->"+urlHead);
		Log.e(TAG,"urlSquImg-->"+urlSquImg);
		
		imageLoader.displayImage(urlHead, viewHolder.cirImg_HeadImg, optionsHeadImg);
		viewHolder.tv_Name.setText(bean.getUserName());
		viewHolder.tv_Topic.setText(bean.getTalkName());
		// The content line shows the topic name with the post body appended to it.
		viewHolder.tv_Content.setText(bean.getTalkName()+bean.getContent());
		imageLoader.displayImage(urlSquImg, viewHolder.squImg_Photo, optionsImg);

		viewHolder.tv_LikeNum.setText(bean.getLikeNum()+"");
		viewHolder.tv_ReplyNum.setText(bean.getReplyNum()+"");
		viewHolder.tv_Pagerview.setText(bean.getViewCount()+"");
		// The bean's datetime is formatted relative to the current clock, so the same post can
		// show a different label on a later redraw.
		viewHolder.tv_Datetime.setText(AppUtils.formatDateTime(bean.getDatetime(), System.currentTimeMillis()));
		
		//PK图片
		if(bean.getPkImgUrl()!=null&&!"".equals(bean.getPkImgUrl())){
			Log.e(TAG,"urlSquImg-->"+urlPkImg);
			imageLoader.displayImage(urlPkImg, viewHolder.img_Pk, optionsImg);
		}else{
			viewHolder.img_Pk.setImageResource(R.drawable.ic_accost_pk);
		}
		
		//是否显示回复数量
		if(bean.isFdReplyShow()){
			viewHolder.tv_ReplyNum.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_ReplyNum.setVisibility(View.GONE);
		}
		
		//为1时显示播放图标
		if(bean.getFdChatType().equals("1")){
			viewHolder.img_play.setVisibility(View.VISIBLE);
		}else{
			viewHolder.img_play.setVisibility(View.GONE);
		}
		
		// Tags are rewritten on every bind so that a recycled view reports its current position,
		// not the one it was first created for.
		viewHolder.cirImg_HeadImg.setTag(position);
		viewHolder.layout_Like.setTag(position);
		viewHolder.layout_Reply.setTag(position);
		viewHolder.layout_Pk.setTag(position);
		viewHolder.squImg_Photo.setTag(position);
		
		viewHolder.cirImg_HeadImg.setOnClickListener(this);
		viewHolder.layout_Like.setOnClickListener(this);
		viewHolder.layout_Reply.setOnClickListener(this);
		viewHolder.layout_Pk.setOnClickListener(this);
		viewHolder.squImg_Photo.setOnClickListener(this);
		
		
		return convertView;
	}

	/**
	 * Codes placed in Message.what by onClick; the receiving Handler tells the click targets apart
	 * by them.
	 */
	public static final int CLICK_HEAD = 0x01;
	public static final int CLICK_CONTENT = 0x02;
	public static final int CLICK_LIKE = 0x03;
	public static final int CLICK_REPLY = 0x04;
	public static final int CLICK_PK = 0x05;
	public static final String TAG = "AccostInfoListAdapter";
	
	@Override
	public void onClick(View v) {
		// The tag was set as an Integer in getView, which is what makes this unboxing cast work.
		int position = (Integer) v.getTag();
		
		Message msg = new Message();
		//参数1为位置
		msg.arg1 = position;
		switch (v.getId()) {
		case R.id.cirImg_HeadImg:
			msg.what = CLICK_HEAD;
			break;
			
		case R.id.squImg_Photo:
			msg.what = CLICK_CONTENT;
			break;
			
		case R.id.layout_Like:
			msg.what = CLICK_LIKE;
			break;
			
		case R.id.layout_Reply:
			msg.what = CLICK_REPLY;
			break;
			
		case R.id.layout_Pk:
			msg.what = CLICK_PK;
			break;

		// Any other id leaves what at 0, which matches none of the CLICK_ codes, and the message
		// is still sent.
		default:
			break;
		}
		
		btnClickHandler.sendMessage(msg);
	}
	
	/**
	 * Caches the row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	class ViewHolder{
		CircleImageView cirImg_HeadImg;
		TextView tv_Name;
		TextView tv_Topic;
		TextView tv_Content;
		SquareImageView squImg_Photo;//有可能是图片,更换为语音时,没有图片,用什么图片替代?
		LinearLayout layout_Like;
		LinearLayout layout_Reply;
		LinearLayout layout_Pk;
		ImageView img_Pk;
		ImageView img_play;
		TextView tv_Datetime;
		TextView tv_Pagerview;
		TextView tv_LikeNum;
		TextView tv_ReplyNum;
	}

}
