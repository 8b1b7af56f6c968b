/*
 * Shows the replies posted on one image, whose id comes from the "imgId" intent extra, and lets
 * the user page through them, post text or emoji replies, address a reply to someone with an
 * "@name:" prefix, delete replies and report them. All loaded replies live in mArrReplys, which is
 * shared with ReplyListAdapter; item buttons in the adapter post Handler messages whose arg1 is an
 * index into that list. Every server call runs through mBaseFinalHttp with an AjaxCallBack, and
 * every success path first checks that the body parses as JSON and then reads its status. The
 * reply-to fields are set by the item buttons, read when posting and cleared by the text watcher.
 */
package com.lanlelio.sanfu.activity.match;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.lanlelio.sanfu.widget.ClearEditText;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 秀赛评论
 * 
 */
public class MatchFinalsReplyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used only as the log tag when a request fails.
	 */
	public final static String TAG = "MatchFinalsReplyActivity";

	/**
	 * Kept in display order: pull-down results are inserted at the front and bottom-load results
	 * are appended at the end. The adapter receives this same list, so any position in a handler
	 * message indexes into it.
	 */
	private ArrayList<ReplyBean> mArrReplys = new ArrayList<ReplyBean>();
	private ReplyListAdapter mReplyAdapter;

	/**
	 * Sent with every fetch, post and report.
	 */
	private String imgId;

	private View mTitlebar;
	private DropDownListView mListReply;
	private View mLayoutReply;
	private Button mBtnReplyCommit;
	private ClearEditText mCeditReply;
	private FaceRelativeLayout faceLayout;
	private InputMethodManager mInputManager;

	private boolean isReplyToUser = false;
	private String mReplyToUserId = "";
	private String mReplyToUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_topic_reply);

		// Must be read before the first fetch, which builds its URL from this id.
		imgId = getIntent().getStringExtra("imgId");

		// Must run before getChatReply, because the request callbacks use mListReply and the
		// adapter.
		InitUi();

		// First load uses id "0" with "N" and no flags, so the loading dialog shows. On status -2
		// an empty adapter is still attached and bottom loading is turned off.
		getChatReply("0", "N", false, false, false);

	}

	/**
	 * 初始化titlebar和ListView
	 */
	private void InitUi() {
		// titlebar
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) mTitlebar.findViewById(R.id.title)).setText("秀赛评论");

		mInputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// listView
		mListReply = (DropDownListView) findViewById(R.id.dropDownListView);
		mListReply.setDivider(null);
		mListReply.setDividerHeight(0);
		// Clicking the footer loads the entries after the last item.
		mListReply.setOnBottomListener(new ReplyListBottomListener());
		mListReply.setOnDropDownListener(new ReplyListDropDownListener());

		mLayoutReply = findViewById(R.id.layout_Reply);
		// View.findViewById checks the view itself first, so with this same id it returns
		// mLayoutReply. That view must therefore be a FaceRelativeLayout or the cast fails.
		faceLayout = (FaceRelativeLayout) mLayoutReply
				.findViewById(R.id.layout_Reply);
		mCeditReply = (ClearEditText) mLayoutReply
				.findViewById(R.id.cedit_Reply);
		mBtnReplyCommit = (Button) mLayoutReply.findViewById(R.id.btn_Commit);
		mBtnReplyCommit.setOnClickListener(this);

		// Enables or disables the commit button as the text changes.
		mCeditReply.addTextChangedListener(new CeditReplyTextChangeListener());
		// An emoji of type 1 is posted at once as its own reply, without touching the text box.
		faceLayout.setOnCorpusSelectedListener(new faceSelectListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		case R.id.btn_Commit:
			// toString never returns null, so only blank input is skipped. Type "0" marks a text
			// reply, as opposed to emoji type "1".
			String replyContent = mCeditReply.getText().toString().trim();
			if(replyContent != null && !"".equals(replyContent)){
				addChatReply(replyContent,"0");
			}
			break;
		}
	}

	/**
	 * 获取评论
	 */
	private void getChatReply(String replyId,final String forward,
			final boolean isDropDown, final boolean isBottom,final boolean isMyReply) {
		// The dialog shows only for the initial load and the refresh after posting. Pull and
		// bottom loads rely on the list's own indicators.
		if (!isDropDown && !isBottom){
			showLoadingDialog("请稍候");
		}
		mBaseFinalHttp.get(
				UrlUtils.buildGetUrl("getFinalsReply", imgId,
						replyId,forward), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (!isDropDown && !isBottom){
							dismissLoadingDialog();
						}
						// Both list indicators are reset whatever the response turns out to be.
						recoverDropDownListView();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MatchFinalsReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							ArrayList<ReplyBean> newReplys = JsonUtils.getReplys(t);
							// A null result means the body had status zero but its replies could
							// not be parsed.
							if (newReplys == null) {
								ToastUtils.showToast(MatchFinalsReplyActivity.this,
										getString(R.string.toast_json_exception));
								
							} else {
								// "O" appends after the existing items; any other value prepends.
								// Example: with [A, B], a pull-down that returns [X] gives [X, A,
								// B].
								if ("O".equals(forward)) {
									mArrReplys.addAll(newReplys);
								} else {
									mArrReplys.addAll(0, newReplys);
								}
								updateReplyList();
							}
						} else if (JsonUtils.getStatus(t) == -2) {
							// Only the initial load reaches this: it attaches the adapter even
							// with no data and stops bottom loading. After a post (isMyReply)
							// nothing changes.
							if (!isDropDown && !isBottom && !isMyReply) {
								updateReplyList();
								removeDropDownListViewOnBottom();
							}
							if (isDropDown) {
								ToastUtils.showToast(MatchFinalsReplyActivity.this, 
										getString(R.string.drop_down_list_header_already_new));
								recoverDropDownListView();
							}
							if (isBottom) {
								ToastUtils.showToast(MatchFinalsReplyActivity.this,
										getString(R.string.drop_down_list_footer_no_more_text));
								removeDropDownListViewOnBottom();
							}
						} else {
							ToastUtils.showToast(MatchFinalsReplyActivity.this, 
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						if (!isDropDown && !isBottom){
							dismissLoadingDialog();
						}
						recoverDropDownListView();
						// The failure toast shows only when this check returns true.
						if (AppUtils.isConnectedIfNotToToast(MatchFinalsReplyActivity.this)) {
							ToastUtils.showToast(MatchFinalsReplyActivity.this, 
									getString(R.string.toast_get_reply_fail));
						}
					}
				});
	}

	/**
	 * Completes both gestures, so whichever one started this load stops its spinner.
	 */
	private void recoverDropDownListView() {
		mListReply.onDropDownComplete();
		mListReply.onBottomComplete();
	}

	/**
	 * 移除ListView底部加载更多
	 */
	private void removeDropDownListViewOnBottom() {
		// Nothing in this class turns bottom loading back on.
		mListReply.setHasMore(false);
		mListReply.setOnBottomStyle(false);
	}

	/**
	 * 根据数据设置adapter
	 */
	private void updateReplyList() {
		// The adapter is created on the first result. Later calls pass the same list back to it.
		// The adapter gets mReplyBtnClickHandler so that item buttons can report clicks.
		if (mReplyAdapter == null) {
			mReplyAdapter = new ReplyListAdapter(this, mArrReplys,
					mBaseFinalBitmap, mReplyBtnClickHandler, false);
			mListReply.setAdapter(mReplyAdapter);
		} else {
			mReplyAdapter.updateReplysAndUi(mArrReplys);
		}
		recoverDropDownListView();
	}

	/**
	 * 底部点击刷新ListView事件
	 */
	class ReplyListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With an empty list this falls back to a fresh "0"/"N" load. Otherwise it asks for
			// entries after the last item's id.
			if(mArrReplys.size() == 0){
				getChatReply("0","N", false, true,false);
			} else {
				getChatReply(mArrReplys.get(mArrReplys.size() - 1).getId(),
						"O",false, true,false);
			}
		}
	}

	/**
	 * 下拉刷新ListView事件
	 */
	class ReplyListDropDownListener implements DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			if(mArrReplys.size() == 0){
				getChatReply("0","N", true, false,false);
			} else {
				// Asks for entries newer than the first item's id, which are then prepended.
				getChatReply(mArrReplys.get(0).getId(),"N", true, false,false);
			}
		}

	}

	/******************************* 评论区操作 *********************************/

	class CeditReplyTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting the "@name:" prefix cancels reply-to mode. Text that is only the prefix,
			// such as "@Ann:  " trimmed to "@Ann:", disables the button. The call that cancels the
			// mode leaves the button state as it was.
			if (isReplyToUser) {
				String toUserNameCompare = "@" + mReplyToUserName + ":";
				if (!s.toString().trim().contains(toUserNameCompare)) {
					isReplyToUser = false;
					mReplyToUserId = "";
					mReplyToUserName = "";
				} else {
					if (toUserNameCompare.equals(s.toString().trim())) {
						setReplyCommitBtnUnclicked();
					} else {
						resetReplyCommitClicked();
					}
				}
			} else {
				// In normal mode the button is enabled only when the trimmed text is not empty.
				if (s.length() == 0 || "".equals(s.toString().trim())) {
					setReplyCommitBtnUnclicked();
				} else {
					resetReplyCommitClicked();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * 设置评论按钮不可使用
	 */
	private void setReplyCommitBtnUnclicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnReplyCommit.setEnabled(false);
	}

	/**
	 * 恢复评论按钮可使用
	 */
	private void resetReplyCommitClicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.selector_btn_reply_send);
		mBtnReplyCommit.setEnabled(true);
	}

	/**
	 * 表情选择事件
	 */
	class faceSelectListener implements FaceRelativeLayout.OnCorpusSelectedListener {

		@Override
		public void onCorpusSelected(ChatEmoji emoji, int emojiType) {
			// Other emoji types are not handled here. The type is sent as the string "1".
			if (emojiType == 1) {
				addChatReply(emoji.getCharacter(),emojiType + "");// 回复
			}
		}

		@Override
		public void onCorpusDeleted() {
		}
	}

	/**
	 * 按返回键时先收起表情布局
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel when hideFaceView returns true. Only otherwise does it
		// do the normal back action.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && faceLayout.hideFaceView()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 添加评论
	 * 
	 * @param replyContent
	 */
	private void addChatReply(String replyContent,String replyType) {
		// A user who is not logged in gets a toast and the login screen, and no request is sent.
		if (!isStateLogined()) {	
			ToastUtils.showToast(MatchFinalsReplyActivity.this, "请先登录");
			startActivity(new Intent(MatchFinalsReplyActivity.this, LoginActivity.class));
		} else if (getUserId_2() == null) {
		} else {
			// The emoji panel and keyboard are closed before the request starts.
			showLoadingDialog();
			faceLayout.hideFaceView();
			AppUtils.hideInputMethod(this);

			if (isReplyToUser) {
				try {
					String toUserNamePrefix = "@" + mReplyToUserName + ":";
					// Example: "@Ann:  hello" split on "@Ann:" gives ["", "  hello"], so "hello"
					// is sent. If nothing follows the prefix, or the text is an emoji sent while
					// reply-to is set, index 1 is missing. The exception is then caught and the
					// content is sent unchanged.
					replyContent = replyContent.split(toUserNamePrefix)[1].trim();
				} catch (Exception e) {
				}
			}
			// The content is UTF-8 encoded by AppUtils before it goes into the URL.
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("addFinalsReply", getUserId_2(),
					mReplyToUserId, imgId, 
					AppUtils.getUTF8String(replyContent),replyType),new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(MatchFinalsReplyActivity.this,
										getString(R.string.toast_services_connect_fail));
							} else {
								// A non-zero status shows the server message, but the input is
								// still cleared and the list refreshed.
								if (JsonUtils.getStatus(t) != 0){
									ToastUtils.showToast(MatchFinalsReplyActivity.this, 
											JsonUtils.getMsg(t));
								}
								// Clearing fires the watcher, which sees that the prefix is gone
								// and resets the reply-to state.
								mCeditReply.setText("");
								// isMyReply is true, so a -2 reply here changes nothing. New
								// entries are prepended above the current first item.
								if(mArrReplys.size() == 0){
									getChatReply("0","N", false, false,true);
								} else {
									getChatReply(mArrReplys.get(0).getId(),"N", false, false,true);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.d(TAG, strMsg + "");
							dismissLoadingDialog();
							Log.d(TAG, strMsg + "");
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(MatchFinalsReplyActivity.this)) {
								ToastUtils.showToast(MatchFinalsReplyActivity.this,
										getString(R.string.toast_reply_fail));
							}
							// A failed post also clears the input, so the reply-to state is reset
							// here too.
							mCeditReply.setText("");
						}
					});
		}
	}

	/******************************* 评论Item各按钮的点击事件 *********************************/

	/**
	 * 进入点击用户头像的信息
	 * 
	 * @param position
	 */
	private void btnReplyItemHeadOnClick(int position) {
		Intent intentUser = new Intent(this,
				MeVisitorActivity.class);
		// The position comes from the adapter message and indexes mArrReplys.
		intentUser.putExtra("userId", mArrReplys.get(position).getReplierId());
		startActivity(intentUser);
	}

	/**
	 * 点击被回复用户名
	 * 
	 * @param position
	 */
	private void btnReplyItemToUserOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		// This flag must be set before setText below. Otherwise the watcher would not keep the new
		// prefix as reply-to text.
		isReplyToUser = true;
		// This button targets the reply's recipient, while btnReplyItemReplyOnClick targets its
		// author.
		mReplyToUserId = replyBean.getToUserId();
		mReplyToUserName = replyBean.getToUserName();
		// setText fires the watcher. Because the text is only the prefix, the commit button is
		// disabled until more is typed.
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		// 获取焦点
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		// 把光标定位末尾
		mCeditReply.setSelection(mCeditReply.getText().length());
		// 显示键盘
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击评论按钮
	 * 
	 * @param position
	 */
	private void btnReplyItemReplyOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		// Targets the author of the tapped reply.
		mReplyToUserId = replyBean.getReplierId();
		mReplyToUserName = replyBean.getReplierName();
		mCeditReply.setText("@" + mReplyToUserName + ":  ");

		// 获取焦点
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		// 把光标定位末尾
		mCeditReply.setSelection(mCeditReply.getText().length());
		// 显示键盘
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击删除按钮
	 * 
	 * @param postion
	 */
	private void btnReplyItemDeleteOnClick(final int postion) {
		// Deleting has no login check here.
		showLoadingDialog("正在删除");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("delFinalsReply", 
				mArrReplys.get(postion).getId()),new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MatchFinalsReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							// Only the local entry at the clicked position is removed and the
							// adapter refreshed. The list is not fetched again.
							mArrReplys.remove(postion);
							updateReplyList();
						} else {
							ToastUtils.showToast(MatchFinalsReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(MatchFinalsReplyActivity.this)) {
							ToastUtils.showToast(MatchFinalsReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	private void btnReplyItemReportOnClick(int position) {
		// Reporting requires login. The ReportBean carries the image id, the current user and
		// module "F".
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			ReplyBean replyBean = mArrReplys.get(position);
			Intent intent = new Intent(this, ReportActivityDialog.class);
			ReportBean bean = new ReportBean();
			bean.setTopicId(imgId);
			bean.setReplyId(replyBean.getReplierId());
			bean.setTipsterId(getUserId_2());
			bean.setModule("F");
			intent.putExtra("reportBean", bean);
			startActivity(intent);
		}
	}

	/**
	 * ReplyList的按钮点击事件的handler，由adapter发送消息
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mReplyBtnClickHandler = new Handler() {
		// Adapter codes: 0 opens the author's profile, 1 replies to the recipient, 2 replies to
		// the author, 3 deletes and 4 reports. Any other code is ignored.
		public void handleMessage(Message msg) {
			int position = msg.arg1;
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
			}
			super.handleMessage(msg);
		};
	};

}
