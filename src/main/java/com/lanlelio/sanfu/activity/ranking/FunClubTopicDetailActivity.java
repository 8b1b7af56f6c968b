/*
 * Shows one club topic: it loads the topic's header details, then its reply list, and lets the
 * user post, delete and report replies and follow or unfollow the topic's author. onCreate reads
 * the topic id and club name from the intent, getHeadInfo fetches the details, and setHeadInfo
 * fills the header and only then calls getReply, so replies load only after the header has
 * succeeded. Replies live in mArrReplys, which every reply request changes and then pushes to the
 * adapter through updateReplyList. List item buttons send messages to mReplyBtnClickHandler, which
 * sets the reply target (isReplyToUser, mReplyToUserId, mReplyToUserName); the text watcher checks
 * that target and addReply uses it.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.ReplyListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ReplyBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.faceutil.ChatEmoji;
import com.lanlelio.sanfu.utils.faceutil.FaceRelativeLayout;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.ClearEditText;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call goes through mBaseFinalHttp and finishes in an AjaxCallBack on the UI thread,
 * so the fields below are changed only from callbacks and click handlers.
 */
public class FunClubTopicDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "FunClubTopicDetailActivity";
	
	private Button mBtnReplyCommit;
	private ClearEditText mCeditReply;
	
	DropDownListView listView;
	/** 回复列表 */
	private ArrayList<ReplyBean> mArrReplys = new ArrayList<ReplyBean>();
	private ReplyListAdapter mReplyAdapter;
	/**
	 * Filled by getHeadInfo under the keys id, title, userId, userName, userHead, viewCount,
	 * replyNum, createTime, content and fileUrl. Until that request succeeds, the follow and
	 * report code that reads "userId" or "id" gets null.
	 */
	Map<String,String> mapHeadInfo = new HashMap<String,String>();
	/**
	 * Topic id from the "topicId" extra, used in the detail, reply list and add reply URLs.
	 */
	private String mId;
	private String mName;
	/**
	 * 是否正在回复某人
	 */
	private boolean isReplyToUser = false;
	/**
	 * 回复内容的接收方用户ID
	 */
	private String mReplyToUserId = "";
	/**
	 * 回复内容的接收方昵称
	 */
	private String mReplyToUserName = "";
	
	
	/**
	 * 话题头部
	 */
	CircleImageView head_iv_headImg;
	TextView head_tv_name,head_tv_daren,head_tv_time,head_tv_like,head_tv_content;
	ImageView head_iv_photo,head_iv_concern;
	/**
	 * 顶部
	 */
	ImageView iv_back,iv_more;
	TextView tv_funclub_name;
	/**
	 * 底部
	 */
    private InputMethodManager mInputManager; 
    
    /** 表情列*/
    private FaceRelativeLayout faceLayout;
    /** 评论输入栏根部局*/
	private View mLayoutReplyView;
	
	/**
	 * Mirrors the follow icon. Only setIsConcern changes it, from the server's answer, and onClick
	 * uses it to choose between follow and unfollow.
	 */
	private boolean isConcerned = false;
	/*
	 * 是否第一进页面
	 */
	private boolean isFirst=true;

	/**
	 * initView has to run before tv_funclub_name is used, and mId has to be set before getHeadInfo
	 * builds its URL from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ranking_list_funclub_topic_detail);
		// Used to toggle the soft keyboard when a reply target is chosen.
		mInputManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
		initView();
		Intent intent = getIntent();
		mId = intent.getStringExtra("topicId");
		mName = intent.getStringExtra("fdName");
		tv_funclub_name.setText(mName);
		
		getHeadInfo();

	}

	@SuppressWarnings("deprecation")
	private void initView(){
		iv_back = (ImageView) findViewById(R.id.topic_detail_iv_back);
		iv_more = (ImageView) findViewById(R.id.topic_detail_iv_more);
		tv_funclub_name = (TextView) findViewById(R.id.topic_detail_title);
		
		listView = (DropDownListView) findViewById(R.id.topic_detail_dropdownlv);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setOnBottomListener(new ReplyListBottomListener());
		listView.setOnDropDownListener(new ReplyListDropDownListener());

		iv_back.setOnClickListener(this);
		
		mLayoutReplyView = findViewById(R.id.layout_reply_topic_detail);
		// findViewById on a view also matches the view itself, so this returns the view with this
		// id at or under mLayoutReplyView.
		faceLayout = (FaceRelativeLayout)mLayoutReplyView.findViewById(R.id.layout_reply_topic_detail);
		mCeditReply = (ClearEditText) mLayoutReplyView.findViewById(R.id.cedit_Reply);
		mBtnReplyCommit = (Button) mLayoutReplyView.findViewById(R.id.btn_Commit);
		mBtnReplyCommit.setOnClickListener(this);
		
		mCeditReply.addTextChangedListener(new CeditReplyTextChangeListener());
		faceLayout.setOnCorpusSelectedListener(new faceSelectListener());
		
		/**
		 * 设置listview的头部
		 */
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so it gets list layout params. It is
		// added as a header here, before updateReplyList first calls setAdapter.
		View headView=inflater.inflate(R.layout.fragment_ranking_list_funclub_topic_detail_head, listView,false);
		head_iv_headImg = (CircleImageView) headView.findViewById(R.id.topic_detail_head_headImage);
		head_tv_name = (TextView) headView.findViewById(R.id.topic_detail_head_name);
		head_tv_daren = (TextView) headView.findViewById(R.id.topic_detail_head_daren);
		head_tv_time = (TextView) headView.findViewById(R.id.topic_detail_head_time);
		head_tv_like = (TextView) headView.findViewById(R.id.topic_detail_head_like);
		head_tv_content = (TextView) headView.findViewById(R.id.topic_detail_head_text);
		head_iv_photo = (ImageView) headView.findViewById(R.id.topic_detail_head_imagephoto);
		head_iv_concern = (ImageView) headView.findViewById(R.id.topic_detail_head_concern);
		
		head_iv_headImg.setOnClickListener(this);
		head_iv_concern.setOnClickListener(this);
		
		listView.addHeaderView(headView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*
	 * 获取评论
	 */
	public void getReply(String replyId, final String forward, final boolean isDropDown,
			final boolean isBottom, final boolean isMyReply) {
		// replyId is the anchor reply and forward sets the direction. isDropDown and isBottom say
		// which list gesture started the load, and isMyReply marks the refresh after posting.
		// Example: with replies [A,B,C], paging down sends C with "O" and the results go after C;
		// pulling down sends A with "N" and the results go before A.
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("getBackingChatReply", mId, replyId, forward),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The loading dialog is shown only for the first load and for posting.
						// Gesture loads rely on the list's own header and footer indicators, so
						// the dialog is dismissed only when neither gesture flag is set.
						if (!isDropDown && !isBottom) {
							dismissLoadingDialog();
						}
						// Both indicators are reset on every response, whatever the status.
						recoverDropDownListView();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							ArrayList<ReplyBean> newReplys = JsonUtils.getReplys(t);
							if (newReplys == null) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_json_exception));
							} else {
								// "O" appends the batch after the current replies. Any other
								// value, such as "N", inserts it at index 0 and keeps the server's
								// order.
								if ("O".equals(forward)) {
									mArrReplys.addAll(newReplys);
								} else {
									mArrReplys.addAll(0, newReplys);
								}
								updateReplyList();
							}
						} else {
							// Status -1 is treated as "no more replies".
							if (JsonUtils.getStatus(t) == -1) {
								// 当请求不成功时，如果不是由下拉刷新/拉到底部刷新/回复发表成功引起的，
								// 则请求成功后应该刷新(由于这里请求不成功，实际上只更新了ui)ListView，以剔除原有的界面信息。
								if (!isDropDown && !isBottom && !isMyReply) {
									// On the first load this still creates the adapter, even when
									// the list is empty, and turns off bottom paging.
									updateReplyList();
									// 如果有footer，删除并设置无底部，让下次有更新后获取数据
									removeDropDownListViewOnBottom();
								}
								// 如果是通过下拉获取更多回复列表，当返回-1，提示已经是最新数据
								if (isDropDown) {
									ToastUtils.showToast(
											FunClubTopicDetailActivity.this,
											getString(R.string.drop_down_list_header_already_new));
									recoverDropDownListView();
								}
								// 当如果返回-1底部显示已经加载全部，删除底部footer
								if (isBottom) {
									ToastUtils.showToast(
											FunClubTopicDetailActivity.this,
											getString(R.string.drop_down_list_footer_no_more_text));
									removeDropDownListViewOnBottom();
								}
							} else {
								// Any other non-zero status shows the server's message.
								ToastUtils.showToast(FunClubTopicDetailActivity.this,JsonUtils.getMsg(t));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, String.valueOf(strMsg));
						if (!isDropDown && !isBottom) {
							dismissLoadingDialog();
						}
						recoverDropDownListView();
						// The fetch failed toast appears only when this returns true.
						if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_get_reply_fail));
						}
					}
				});
	}
	
	public void getHeadInfo(){
		// The dialog shows only on the first call. On success it stays open until the getReply
		// call in setHeadInfo dismisses it; only the failure paths here dismiss it directly.
		if(isFirst){
			showLoadingDialog("请稍候");
			isFirst = false;
		}
		String url = UrlUtils.buildPostUrl("getBackingChatDetail",mId);
		mBaseFinalHttp.post(url,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {
							// getString throws when a key is missing, so one absent field drops
							// the whole header. The dialog is then dismissed and setHeadInfo, and
							// with it the reply load, never runs.
							JSONObject json = new JSONObject(t);
							mapHeadInfo.put("id", json.getString("id"));
							mapHeadInfo.put("title", json.getString("title"));
							mapHeadInfo.put("userId", json.getString("userId"));
							mapHeadInfo.put("userName", json.getString("userName"));
							mapHeadInfo.put("userHead", json.getString("userHead"));
							mapHeadInfo.put("viewCount", json.getString("viewCount"));
							mapHeadInfo.put("replyNum", json.getString("replyNum"));
							mapHeadInfo.put("createTime", json.getString("createTime"));
							mapHeadInfo.put("content", json.getString("content"));
							
							// fileUrl is optional. An absent or null value is stored as "" so
							// setHeadInfo can compare it without a null check.
							if(!json.isNull("fileUrl")){
								mapHeadInfo.put("fileUrl", json.getString("fileUrl"));
							}else{
								mapHeadInfo.put("fileUrl", "");
							}
							setHeadInfo();
						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoadingDialog();
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_json_exception));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, String.valueOf(strMsg));
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	public void setHeadInfo(){
		// Avatar request of 120 by 120 with the same placeholder for loading and failure.
		mBaseFinalBitmap.display(head_iv_headImg, "http://img.app.example/" +mapHeadInfo.get("userHead"),
				120,120, mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		head_tv_name.setText(mapHeadInfo.get("userName"));
		head_tv_time.setText(AppUtils.formatDateTime(mapHeadInfo.get("createTime"), System.currentTimeMillis()));
		head_tv_like.setText(mapHeadInfo.get("viewCount"));
		head_tv_content.setText(mapHeadInfo.get("content"));
		// An empty fileUrl hides the photo view entirely instead of leaving an empty frame.
		if(mapHeadInfo.get("fileUrl").equals("")){
			head_iv_photo.setVisibility(View.GONE);
		}else{
			head_iv_photo.setVisibility(View.VISIBLE);
			mBaseFinalBitmap.display(head_iv_photo,"http://img.app.example/" +mapHeadInfo.get("fileUrl"));
		}
		// The follow button is hidden on your own topics. When no one is logged in, getUserId_2
		// normally will not equal the author id, so the button shows but its state is only fetched
		// for logged-in users.
		if(mapHeadInfo.get("userId").equals(getUserId_2())){
			head_iv_concern.setVisibility(View.GONE);
		}else{
			head_iv_concern.setVisibility(View.VISIBLE);
			if (isStateLogined()) {
				getIsConcern();
			}
		}
		// First reply load: anchor "0", direction "N", no gesture flags, so its callback closes
		// the loading dialog opened in getHeadInfo.
		getReply("0", "N", false, false, false);
	}
	
	/**
	 * Asks the server whether the current user follows the topic author. On status 0 it reads the
	 * "hasAttention" string into setIsConcern. A non-zero status or a parse error leaves the icon
	 * unchanged, without a toast.
	 */
	public void getIsConcern(){
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		}else{
			mBaseFinalHttp.post(
					UrlUtils.buildPostUrl("hasAttention", getUserId_2(), mapHeadInfo.get("userId")),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							
							if(JsonUtils.hasStatusAndIsZero(t)){
								String isConcern = null;
								try {
									JSONObject json = new JSONObject(t);
									isConcern = json.getString("hasAttention");
									setIsConcern(isConcern);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, String.valueOf(strMsg));
							if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
							}
						}
					});
		}
	}
	
	/**
	 * 更新评论列表
	 */
	private void updateReplyList() {
		// The adapter is created on the first result and gets the item click handler. Later calls
		// hand the same list to updateReplysAndUi.
		if (mReplyAdapter == null) {
			mReplyAdapter = new ReplyListAdapter(FunClubTopicDetailActivity.this, mArrReplys,mBaseFinalBitmap, mReplyBtnClickHandler, false);
			listView.setAdapter(mReplyAdapter);
		} else {
			mReplyAdapter.updateReplysAndUi(mArrReplys);
		}
		// 成功不管怎么样都应该恢复DropDownListView状态
		recoverDropDownListView();
	}
	
	/**
	 * 评论列表每一项按钮响应
	 */
	@SuppressLint("HandlerLeak")
	private Handler mReplyBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the index into mArrReplys. what selects the action: 0 avatar, 1 reply to the
			// item's recipient, 2 reply to the item's author, 3 delete, 4 report.
			int position = msg.arg1;
			/* 如果点击回复某人，则在编辑框最前端写“@你要回复的用户名:”
			 * 并将mReplyToUserId设为那个用户的userId
			 */
			switch (msg.what) {
			case 0:
				btnReplyItemHeadOnClick(position);
				break;
			case 1:
				btnReplyItemToUserOnClick(position);
				break;
			case 2:
				btnReplyItemReplyOnClick(position);
				break;
			case 3:
				btnReplyItemDeleteOnClick(position);
				break;
			case 4:
				btnReplyItemReportOnClick(position);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 设置关注图标
	 * @param isConcern
	 */
	public void setIsConcern(String isConcern){
		// Only the exact string "true" counts as followed; any other value shows the add icon.
		if(isConcern.equals("true")){
			isConcerned = true;
			head_iv_concern.setImageResource(R.drawable.ic_concerned);
		}else{
			isConcerned = false;
			head_iv_concern.setImageResource(R.drawable.me_add);
		}
	}
	
	/**
	 * 在加载完成后，恢复ListView状态
	 */
	private void recoverDropDownListView(){
		// Completing both states at once is harmless when only one gesture was active.
		listView.onDropDownComplete();
		listView.onBottomComplete();
	}
	
	/**
	 * 设置listview底部没有更多内容
	 */
	private void removeDropDownListViewOnBottom(){
		// Turns off further bottom paging and the footer style until a later load turns them back
		// on.
		listView.setHasMore(false);
		listView.setOnBottomStyle(false);
	}
	
	/**
	 * 键盘(实际上是输入面板的显示与隐藏)点击事件
	 * @param v
	 */
	public void btnKeypadOnClick(View v) {
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			//打开软键盘
			mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			//关闭软键盘
			mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 设置回复按钮为不可用
	 */
	private void setReplyCommitBtnUnclicked(){
		// Background and enabled state are always changed together so the look matches whether the
		// button can be pressed.
		mBtnReplyCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
    	mBtnReplyCommit.setEnabled(false);
	}
	
	/**
	 * 恢复回复按钮可用
	 */
	private void resetReplyCommitClicked(){
		mBtnReplyCommit.setBackgroundResource(R.drawable.selector_btn_reply_send);
    	mBtnReplyCommit.setEnabled(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back first closes the emoji panel. The activity handles back normally only when
	    // hideFaceView reports that nothing was open.
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        // 判断表情布局是否已显示，如果已显示，则隐藏表情布局 
	        if (faceLayout.hideFaceView())
	            return true; 
	    }
	    return super.onKeyDown(keyCode, event); 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Commit:
			// Trimmed first, so text made only of whitespace is never sent. Text replies use type
			// "0"; emoji replies from faceSelectListener use "1".
			String replyContent = mCeditReply.getText().toString().trim();
			if (replyContent != null && !"".equals(replyContent)) {
				addReply(replyContent, "0");
			}
			break;
		case R.id.topic_detail_iv_back://返回按钮
			finish();
			break;
		case R.id.topic_detail_head_headImage://点击头像访问该用户的页面
			Intent intent = new Intent(FunClubTopicDetailActivity.this,MeVisitorActivity.class);
			intent.putExtra("userId", mapHeadInfo.get("userId"));
			startActivity(intent);
			break;
		case R.id.topic_detail_head_concern://点击关注和取消关注
			if(isConcerned == false){
				addConcern();
			}else{
				cancleConcern();
			}
			break;
		default:
			break;

		}
	}
	
	/**
	 * After success it asks the server for the follow state again instead of setting isConcerned
	 * locally, so the icon always shows what the server returned.
	 */
	public void addConcern(){
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("attentionUser", getUserId_2(), mapHeadInfo.get("userId")),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						String msg = JsonUtils.getMsg(t);
						if(JsonUtils.hasStatusAndIsZero(t)){
							ToastUtils.showToast(FunClubTopicDetailActivity.this, "成功添加关注");
							getIsConcern();
						}else{
							ToastUtils.showToast(FunClubTopicDetailActivity.this, msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, String.valueOf(strMsg));
						if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * Same flow as addConcern, with the unfollow endpoint.
	 */
	public void cancleConcern(){
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("cancelAttention", getUserId_2(), mapHeadInfo.get("userId")),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						String msg = JsonUtils.getMsg(t);
						if(JsonUtils.hasStatusAndIsZero(t)){
							ToastUtils.showToast(FunClubTopicDetailActivity.this, "取消关注成功");
							getIsConcern();
						}else{
							ToastUtils.showToast(FunClubTopicDetailActivity.this, msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, String.valueOf(strMsg));
						if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
							ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	/**
	 * 获取列表最后，然后请求向下翻页
	 */
	class ReplyListBottomListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// With no replies the list is fetched as on first load. Otherwise the last reply's id
			// is the anchor with "O", so only older replies are appended.
			if (mArrReplys.size() == 0) {
				getReply("0", "N", false, true, false);
			} else {
				getReply(mArrReplys.get(mArrReplys.size() - 1).getId(), "O", false, true, false);
			}
		}
	}
	
	/**
	 * 获取列表最前面，然后增加新的内容
	 */
	class ReplyListDropDownListener implements DropDownListView.OnDropDownListener {
		@Override
		public void onDropDown() {
			// The first reply's id is the anchor with "N", so only newer replies are put at the
			// top.
			if (mArrReplys.size() == 0) {
				getReply("0", "N", true, false, false);
			} else {
				getReply(mArrReplys.get(0).getId(), "N", true, false, false);
			}
		}
	}
	
	/**
	 * 添加评论
	 * @param replyContent:回复内容
	 * @param type：回复类型
	 */
	private void addReply(String replyContent,final String type) {
		//先登录，不能发表。
		if (!isStateLogined()) {
			ToastUtils.showToast(this, "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
		} else if (getUserId_2() != null) {
			showLoadingDialog();
			// 隐藏软件盘
			AppUtils.hideInputMethod(FunClubTopicDetailActivity.this);
			faceLayout.hideFaceView();
			
			// 如果是回复某人的操作，后台只存储我所回复的内容，因此把前面的"@xxx:"部分去掉
			if (isReplyToUser) {
				try{
					// Example: target "Ann" and text "@Ann:  hello" split into ["", "  hello"], so
					// "hello" is sent. If the text is only "@Ann:" or the prefix is gone, index 1
					// throws, the exception is caught and the text is sent unchanged.
					replyContent = replyContent.split("@" + mReplyToUserName + ":")[1].trim();
				}catch(Exception e){
				}
			}
			
			// mReplyToUserId is "" for a plain topic reply. The reply text is UTF-8 encoded into
			// the URL.
			mBaseFinalHttp.post(
					UrlUtils.buildPostUrl("addBackingChatReply", mId, AppUtils.getUTF8String(replyContent),
							getUserId_2(), mReplyToUserId,type), new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
							} else {
								// A non-zero status still clears the input and refreshes the list
								// after the toast.
								if (JsonUtils.getStatus(t) != 0) {
									ToastUtils.showToast(FunClubTopicDetailActivity.this,JsonUtils.getMsg(t));
								}
								
								// Clearing the box fires afterTextChanged. The "@name:" prefix is
								// then gone, so the reply target is reset there.
								mCeditReply.setText("");
								
								if (mArrReplys.size() == 0) {
									// isMyReply is true so that a -1 answer (nothing newer) does
									// not rebuild the list or remove the footer.
									getReply("0", "N", false, false, true);
								} else {
									getReply(mArrReplys.get(0).getId(), "N", false, false, true);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, String.valueOf(strMsg));
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_reply_fail));
							}
							// On failure the typed text is also cleared.
							mCeditReply.setText("");
						}
					});
		}
	}

	/**
	 * 回复输入框的文本监听器
	 */
	class CeditReplyTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/* 如果当前正在对某人进行回复，先判断包含"@XXX:"没有，
			 * 如没有，将是否正在回复某人置为false，并清空接收方信息；
			 * 否则，先判断"@XXX:"后有没其它字符
			 * 如没有，设为不可点击状态
			 * 如有，恢复可点击状态
			 * */
			if(isReplyToUser){
				// Example: target "Ann" gives "@Ann:". The box text "@Ann:  " trims to exactly
				// that, so the commit button stays disabled until more text is typed.
				String replyHead = "@" + mReplyToUserName + ":";
				if(!s.toString().trim().contains(replyHead)){
					// Deleting any part of the prefix drops the reply target, and the next send
					// becomes a plain topic reply. The button state is not updated on this
					// keystroke.
					isReplyToUser = false;
					mReplyToUserId = "";
					mReplyToUserName = "";
				}else{
					if(replyHead.equals(s.toString().trim())){
						setReplyCommitBtnUnclicked();
					}else{
						resetReplyCommitClicked();
					}
				}
			}else{
				/*
				 * 只要去掉空白后不为空，则设置为可提交并且可点状态
				 */
				if (s.length() != 0 && !"".equals(s.toString().trim())) {
					resetReplyCommitClicked();
				} else {
					setReplyCommitBtnUnclicked();
				}
			}
		}
	}

	/**
	 * 点击评论者头像，访问该用户的页面
	 * @param position：此项在评论列表位置
	 */
	private void btnReplyItemHeadOnClick(int position) {

		Intent intentUser = new Intent(FunClubTopicDetailActivity.this,MeVisitorActivity.class);
		// position comes from the handler's arg1 and indexes mArrReplys directly.
		intentUser.putExtra("userId", mArrReplys.get(position).getReplierId());
		startActivity(intentUser);
		
	}
	
	/**
	 * 评论列表每个元素上的被回复者，用于回复某人
	 * @param position：此项在评论列表位置
	 */
	private void btnReplyItemToUserOnClick(int position) {
		
		ToastUtils.showToast(this,mArrReplys.get(position).getToUserName());
		// Targets the item's recipient (getToUserId and getToUserName), while
		// btnReplyItemReplyOnClick targets its author.
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		mReplyToUserId = replyBean.getToUserId();
		mReplyToUserName = replyBean.getToUserName();
		// isReplyToUser is already true when this text is set, so the watcher compares it with the
		// prefix and disables commit.
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		mCeditReply.setSelection(mCeditReply.getText().length());
		// toggleSoftInput flips the keyboard, showing it when it is hidden.
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	/**
	 * 评论列表每个元素上的回复按钮
	 * @param position：此项在评论列表位置
	 */
	private void btnReplyItemReplyOnClick(int position) {
		
		ToastUtils.showToast(this,"我对" + mArrReplys.get(position).getReplierName()+ "进行回复");
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		// Targets the item's author (replier), which is the usual "reply" action.
		mReplyToUserId = replyBean.getReplierId();
		mReplyToUserName = replyBean.getReplierName();
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		mCeditReply.setSelection(mCeditReply.getText().length());
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	/**
	 * 删除回复的点击响应
	 * @param postion：此项在评论列表位置
	 */
	private void btnReplyItemDeleteOnClick(int postion) {
		deleteReply(postion);
	}
	
	/**
	 * 评论列表每个元素上的举报按钮
	 * @param position：此项在评论列表位置
	 */
	private void btnReplyItemReportOnClick(int position) {
		
		ToastUtils.showToast(this,"举报" + mArrReplys.get(position).getReplierName());
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		}else {
			ReplyBean replyBean = mArrReplys.get(position);
			Intent intent = new Intent(this, ReportActivityDialog.class);
			// Report payload: topic id from the header, the reporter is the current user, and
			// module "BR". The dialog activity receives it as the "reportBean" extra.
			ReportBean bean = new ReportBean();
			bean.setTopicId(mapHeadInfo.get("id"));
			bean.setReplyId(replyBean.getReplierId());
			bean.setTipsterId(getUserId_2());
			bean.setModule("BR");
			intent.putExtra("reportBean", bean);
			startActivity(intent);
		}
    }
	/**
	 * 删除回复
	 * @param position:此项在评论列表中位置
	 */
	private void deleteReply(final int position) {
		if (!isStateLogined()) {
			ToastUtils.showToast(this, "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
		} else if (getUserId_2() != null) {
			// 隐藏软件盘
			AppUtils.hideInputMethod(FunClubTopicDetailActivity.this);
			showLoadingDialog();
			// The request uses the reply id at this position, read when the click happens.
			mBaseFinalHttp.post(
					UrlUtils.buildPostUrl("delBackingChatReply", mArrReplys.get(position).getId()),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this,getString(R.string.toast_services_connect_fail));
							} else {
								if (JsonUtils.getStatus(t) != 0) {
									ToastUtils.showToast(FunClubTopicDetailActivity.this,JsonUtils.getMsg(t));
								}
								
								// The entry at the captured position is removed locally and the
								// adapter refreshed, with no refetch. This also happens after a
								// non-zero status.
								mArrReplys.remove(position);
								updateReplyList();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, String.valueOf(strMsg));
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(FunClubTopicDetailActivity.this)) {
								ToastUtils.showToast(FunClubTopicDetailActivity.this, getString(R.string.toast_delete_reply_fail));
							}
						}
					});
		}
	}
	
	/**
	 * 表情选择监听器
	 */
	class faceSelectListener implements FaceRelativeLayout.OnCorpusSelectedListener{

		@Override
		public void onCorpusSelected(ChatEmoji emoji,int emojiType) {
			// Only emojiType 1 is handled: picking such an emoji posts it at once as its own reply
			// with type "1". Other types do nothing here.
			if(emojiType==1){
				addReply(emoji.getCharacter(), emojiType+"");
			}
			
		}

		@Override
		public void onCorpusDeleted() {
			
		}
	}
}
