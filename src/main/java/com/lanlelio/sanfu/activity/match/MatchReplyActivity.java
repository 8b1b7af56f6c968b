/*
 * Shows and posts comments on one item identified by the "imgId" extra, using a pull-to-refresh
 * list, a reply box and an emoji panel. Replies load through getRematchReply: pull-down sends
 * forward "N" with the first item's id and prepends results, reaching the bottom sends "O" with
 * the last item's id and appends them, and "0" is sent when the list is empty. Row buttons send
 * messages to mReplyBtnClickHandler for head, reply-to, reply, delete or report. Posting through
 * addChatReply reloads with "N" afterwards, and mArrReplys is the one list shared with the
 * adapter.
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

public class MatchReplyActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "MatchReplyActivity";

	private View mTitlebar;
	private DropDownListView mListReply;
	private ReplyListAdapter mReplyAdapter;
	private View mLayoutReply;
	private FaceRelativeLayout faceLayout;
	private Button mBtnReplyCommit;
	private ClearEditText mCeditReply;
	private String imgId;
	private InputMethodManager mInputManager;
	private boolean isReplyToUser = false;

	private String mReplyToUserId = "";
	private String mReplyToUserName = "";

	private ArrayList<ReplyBean> mArrReplys = new ArrayList<ReplyBean>();
	/**
	 * msg.what picks the action and msg.arg1 is the row index into mArrReplys; values outside 0 to
	 * 4 are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mReplyBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			switch (msg.what) {
			case 0:
				btnReplyItemHeadOnClick(position);// 头像
				break;
			case 1:
				btnReplyItemToUserOnClick(position);// @对方
				break;
			case 2:
				btnReplyItemReplyOnClick(position);// 回复
				break;
			case 3:
				btnReplyItemDeleteOnClick(position);// 删除
				break;
			case 4:
				btnReplyItemReportOnClick(position);// 举报
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_reply);
		imgId = getIntent().getStringExtra("imgId");
		InitUi();
		// The initial load passes all flags false, so it shows the blocking dialog and, on an
		// empty result, still attaches the adapter.
		getRematchReply("0", "N", false, false, false);
	}


	private void InitUi() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) mTitlebar.findViewById(R.id.title)).setText("秀赛评论");
		mInputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 回复列表
		mListReply = (DropDownListView) findViewById(R.id.dropDownListView);
		mListReply.setDivider(null);
		mListReply.setDividerHeight(0);
		// Footer taps load older items at the end and pull-down loads items before the first one,
		// both through getRematchReply.
		mListReply.setOnBottomListener(new ReplyListBottomListener());
		mListReply.setOnDropDownListener(new ReplyListDropDownListener());

		// 回复布局
		mLayoutReply = findViewById(R.id.layout_Reply);
		faceLayout = (FaceRelativeLayout) mLayoutReply
				.findViewById(R.id.layout_Reply);
		mCeditReply = (ClearEditText) mLayoutReply
				.findViewById(R.id.cedit_Reply);
		mBtnReplyCommit = (Button) mLayoutReply.findViewById(R.id.btn_Commit);
		mBtnReplyCommit.setOnClickListener(this);
		mCeditReply.addTextChangedListener(new CeditReplyTextChangeListener());
		faceLayout.setOnCorpusSelectedListener(new faceSelectListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Commit:
			String replyContent = mCeditReply.getText().toString().trim();
			// Trimming means whitespace-only text is never sent; typed text uses reply type "0",
			// while emoji picks use type 1.
			if (replyContent != null && !"".equals(replyContent)) {
				addChatReply(replyContent,"0");
			}
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * isDropDown and isBottom mark list-gesture loads, which skip the loading dialog; isMyReply
	 * marks a reload after posting, which on an empty result neither rebuilds the list nor turns
	 * off bottom loading.
	 */
	private void getRematchReply(final String replyId, final String forward,
			final boolean isDropDown, final boolean isBottom,
			final boolean isMyReply) {
		if (!isDropDown && !isBottom) {
			showLoadingDialog("请稍候");
		}
		mBaseFinalHttp.get(
				UrlUtils.buildGetUrl("getRematchReply", imgId, replyId, forward),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						if (!isDropDown && !isBottom) {
							dismissLoadingDialog();
						}
						// Header and footer states are reset for every parsed response so the list
						// can trigger another load.
						recoverDropDownListView();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MatchReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							ArrayList<ReplyBean> newReplys = JsonUtils
									.getReplys(t);
							if (newReplys == null) {
								ToastUtils
										.showToast(
												MatchReplyActivity.this,
												getString(R.string.toast_json_exception));

							} else if (newReplys.isEmpty()) {
								// An empty result on the initial load still calls updateReplyList
								// so the adapter is attached, then marks the list as having no
								// more to load.
								if (!isDropDown && !isBottom && !isMyReply) {
									updateReplyList();
									removeDropDownListViewOnBottom();
								}
								if (isDropDown) {
									ToastUtils
											.showToast(
													MatchReplyActivity.this,
													getString(R.string.drop_down_list_header_already_new));
									recoverDropDownListView();
								}
								if (isBottom) {
									ToastUtils
											.showToast(
													MatchReplyActivity.this,
													getString(R.string.drop_down_list_footer_no_more_text));
									removeDropDownListViewOnBottom();
								}

							} else {
								// "O" results go to the end; all others are inserted as one block
								// at index 0, keeping their server order.
								if ("O".equals(forward)) {
									mArrReplys.addAll(newReplys);
								} else {
									mArrReplys.addAll(0, newReplys);
								}
								updateReplyList();
							}
						} else {
							ToastUtils.showToast(MatchReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						if (!isDropDown && !isBottom) {
							dismissLoadingDialog();
						}
						recoverDropDownListView();
						if (AppUtils.isConnectedIfNotToToast(MatchReplyActivity.this)) {
							ToastUtils
									.showToast(MatchReplyActivity.this,
											getString(R.string.toast_get_reply_fail));
						}
					}

				});
	}

	private void recoverDropDownListView() {
		mListReply.onDropDownComplete();

		mListReply.onBottomComplete();
	}

	private void removeDropDownListViewOnBottom() {
		mListReply.setHasMore(false);
		mListReply.setOnBottomStyle(false);
	}

	/**
	 * The adapter is created once around mArrReplys; later calls hand the same list to
	 * updateReplysAndUi and then reset the list's loading states.
	 */
	private void updateReplyList() {
		if (mReplyAdapter == null) {
			mReplyAdapter = new ReplyListAdapter(this, mArrReplys,
					mBaseFinalBitmap, mReplyBtnClickHandler, false);
			mListReply.setAdapter(mReplyAdapter);
		} else {
			mReplyAdapter.updateReplysAndUi(mArrReplys);
		}
		recoverDropDownListView();

	}

	private void setReplyCommitBtnUnclicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnReplyCommit.setEnabled(false);
	}

	private void resetReplyCommitClicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.selector_btn_reply_send);
		mBtnReplyCommit.setEnabled(true);
	}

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
			// In reply-to mode, text without "@name:" leaves the mode and clears the target; text
			// that trims to exactly the prefix disables send. Example with name x: "@x:  " trims
			// to "@x:" and disables the button, while "@x: hi" enables it.
			if (isReplyToUser) {
				String format = "@" + mReplyToUserName + ":";
				if (!s.toString().trim().contains(format)) {
					isReplyToUser = false;
					mReplyToUserId = "";
					mReplyToUserName = "";
				} else if (format.equals(s.toString().trim())) {
					setReplyCommitBtnUnclicked();
				} else {
					resetReplyCommitClicked();
				}
			} else {
				// Outside reply-to mode, empty or whitespace-only text disables send.
				if (s.length() == 0 || "".equals(s.toString().trim())) {
					setReplyCommitBtnUnclicked();
				} else {
					resetReplyCommitClicked();
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hideFaceView returns true the back key is consumed and the activity stays open;
		// otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && faceLayout.hideFaceView()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ReplyListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With no items yet the footer asks for the first page; otherwise it asks for items
			// relative to the last loaded id.
			if (mArrReplys.size() == 0) {
				getRematchReply("0", "N", false, true, false);
			} else {
				getRematchReply(
						mArrReplys.get(mArrReplys.size() - 1).getId(), "O",
						false, true, false);
			}

		}
	}

	class ReplyListDropDownListener implements DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			if (mArrReplys.size() == 0) {
				getRematchReply("0", "N", true, false, false);
			} else {
				getRematchReply(mArrReplys.get(0).getId(), "N", true, false, false);
			}
		}
	}

	private void addChatReply(String replyContent, String replyType) {
		// A logged-out user is sent to login; a logged-in user whose getUserId_2 is null gets no
		// request.
		if (!isStateLogined()) {
			ToastUtils.showToast(this,"请先登录");
			Intent gotoLogin = new Intent(this,LoginActivity.class);
			startActivity(gotoLogin);
		} else if (getUserId_2() != null) {
			showLoadingDialog();
			faceLayout.hideFaceView();
			AppUtils.hideInputMethod(MatchReplyActivity.this);
			if (isReplyToUser) {
				// Only the text after "@name:" is sent, e.g. "@x:  hi" becomes "hi"; if the split
				// has no second part, the exception is caught and the full text is kept.
				try {
					replyContent = replyContent.split("@" + mReplyToUserName
							+ ":")[1].trim();
				} catch (Exception e) {
				}
			}
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("addRematchReply",
					getUserId_2(), mReplyToUserId, imgId,
					AppUtils.getUTF8String(replyContent),replyType),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils
										.showToast(
												MatchReplyActivity.this,
												getString(R.string.toast_services_connect_fail));
							} else {
								// A non-zero status shows the server message but still clears the
								// box and reloads with isMyReply true.
								if (JsonUtils.getStatus(t) != 0) {
									ToastUtils.showToast(MatchReplyActivity.this,
											JsonUtils.getMsg(t));
								}
								mCeditReply.setText("");
								// Reloading relative to the first item's id with "N" puts any new
								// reply at the top.
								if (mArrReplys.size() == 0) {
									getRematchReply("0", "N", false, false, true);
								} else {
									getRematchReply(
											mArrReplys.get(0).getId(), "N",
											false, false, true);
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
							if (AppUtils.isConnectedIfNotToToast(MatchReplyActivity.this)) {
								ToastUtils.showToast(
										MatchReplyActivity.this,
										getString(R.string.toast_reply_fail));
							}
							// The input is cleared on failure as well as on success.
							mCeditReply.setText("");
						}
					});
		}
	}

	class faceSelectListener implements FaceRelativeLayout.OnCorpusSelectedListener {

		@Override
		public void onCorpusSelected(ChatEmoji emoji, int emojiType) {
			// Only emoji type 1 is posted at once, as a reply of its own with replyType "1"; other
			// types do nothing here.
			if (emojiType == 1) {
				addChatReply(emoji.getCharacter(), emojiType+"");
			}

		}

		@Override
		public void onCorpusDeleted() {

		}

	}

	private void btnReplyItemHeadOnClick(int position) {
		Intent intentUser = new Intent(MatchReplyActivity.this,
				MeVisitorActivity.class);
		// Opens the visitor page for the row's replier.
		intentUser.putExtra("userId", mArrReplys.get(position)
				.getReplierId());
		startActivity(intentUser);
	}

	private void btnReplyItemToUserOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		// This action targets the row's to-user fields, while the reply action targets its
		// replier; both prefill "@name:  " with the cursor at the end and toggle the soft
		// keyboard.
		mReplyToUserId = replyBean.getToUserId();
		mReplyToUserName = replyBean.getToUserName();
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		mCeditReply.setSelection(mCeditReply.getText().length());
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void btnReplyItemReplyOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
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
	 * The row index is captured at click time; on status zero that index is removed from
	 * mArrReplys and the list is refreshed.
	 */
	private void btnReplyItemDeleteOnClick(final int postion) {
		showLoadingDialog("正在删除");
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("delRematchReply",
				mArrReplys.get(postion).getId()),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MatchReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							mArrReplys.remove(postion);
							updateReplyList();
						} else {
							ToastUtils.showToast(MatchReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(MatchReplyActivity.this)) {
							ToastUtils.showToast(MatchReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	private void btnReplyItemReportOnClick(int position) {
		// Reporting needs login; the bean passes imgId, the row's replier id, the current user id
		// and module "R" to ReportActivityDialog.
		if (!isStateLogined()) {
			ToastUtils.showToast(this,
					getString(R.string.toast_please_login));
			Intent gotoLogin = new Intent(this,
					LoginActivity.class);
			startActivity(gotoLogin);
		} else {
			ReplyBean replyBean = mArrReplys.get(position);
			Intent intent = new Intent(this,
					ReportActivityDialog.class);
			ReportBean bean = new ReportBean();
			bean.setTopicId(imgId);
			bean.setReplyId(replyBean.getReplierId());
			bean.setTipsterId(getUserId_2());
			bean.setModule("R");
			intent.putExtra("reportBean", bean);
			startActivity(intent);
		}
	}
}
