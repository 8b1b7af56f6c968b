/*
 * Shows one knowledge item received as the "info" extra: a video summary header (type V) or a
 * WebView page header (types A and I) above a pull-to-refresh reply list, with a reply bar,
 * favorites and sharing. getReply fetches pages of replies into mArrReplys, prepending newer ones
 * and appending older ones, and updateReplyList pushes that shared list to the adapter. The
 * adapter reports row taps back through mReplyBtnClickHandler, and those handlers index the same
 * list by position. The reply-to fields are set by row taps, read by addReply and cleared by the
 * text watcher once the "@name:" prefix is edited away. The share dialog's result drives
 * setMyFavorites.
 */
package com.lanlelio.sanfu.activity.knowledge;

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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.ReplyListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.bean.ReplyBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.js.KnowledgeJsInteration;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.faceutil.ChatEmoji;
import com.lanlelio.sanfu.utils.faceutil.FaceRelativeLayout;
import com.lanlelio.sanfu.widget.ClearEditText;
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.SquareImageView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the click listener for the title bar back button, the title bar right button and the
 * reply commit button, and switches on the view id.
 */
public class KnowledgeContentActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "KnowledgeContentActivity";
	private InputMethodManager mInputManager;// 软键盘管理类
	private View mTitlebar, mLayoutReplyView;// 标题栏,回复栏布局
	private KnowledgeInfoBean mInfo;// 知识类Bean
	private DropDownListView mListReply;// 下拉刷新列表View,这个列表包含视频简介、WebView、回复列表
	private ReplyListAdapter mReplyAdapter;// 回复列表适配器
	private Button mBtnReplyCommit;// 回复提交按钮
	private ClearEditText mCeditReply;
	/**
	 * Static, so it holds the type of the most recently created instance. Title, header layout,
	 * reply loading and favorites all branch on it.
	 */
	public static String type;// A:时尚圈 I:明星 V:视屏
	private FaceRelativeLayout faceRelativeLayout;
	/**
	 * Ordered newest first, because "N" results go in at index 0 and "O" results are appended.
	 * Index 0 is the anchor for newer fetches and the last entry is the anchor for older ones.
	 * Adapter positions index directly into this list.
	 */
	private ArrayList<ReplyBean> mArrReplys = new ArrayList<ReplyBean>();// 回复列表结合

	// 回复用户
	private boolean isReplyToUser = false;
	/**
	 * Sent unchanged in every addReply URL, so it stays empty unless a row's reply or to-user
	 * button was tapped.
	 */
	private String mReplyToUserId = "";// 被回复人ID
	private String mReplyToUserName = "";// 被回复人姓名

	@SuppressLint("HandlerLeak")
	private Handler mReplyBtnClickHandler = new Handler() {
		@Override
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

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_content);
		mInputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The "info" extra must be a KnowledgeInfoBean; if it is missing, the toString call below
		// throws.
		mInfo = (KnowledgeInfoBean) getIntent().getSerializableExtra("info");
		Log.d(TAG, "onCreate - >" + mInfo.toString());
		// Must be set before initUi, which chooses the titles and the header layout from it.
		type = mInfo.getType();

		initUi();

		// 获取第一次的回复列表
		if (!"A".equals(type)) {
			getReply("0", "N", false, false, false);
		}

		// 如果是视频，将游览数+1
		if (isStateLogined() && "V".equals(type)) {
			addViewCount();
		}
	}

	/**
	 * 将视频的游览数加1
	 */
	private void addViewCount() {
		// APP增加视频游览次数接口
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("addVideoViewCount", getUserId_2(), mInfo.getId()), null);
	}

	/**
	 * 初始化UI控件
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "InflateParams"})
	private void initUi() {
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		if ("A".equals(type)) { // 时尚圈需要重新设置标题栏的标题：时尚圈
			((TextView) mTitlebar.findViewById(R.id.title)).setText(R.string.fragment_knowledge_tab_fashion);
		}
		if ("I".equals(type)) {
			((TextView) mTitlebar.findViewById(R.id.title)).setText(R.string.fragment_knowledge_tab_celebrity);
		}
		if ("V".equals(type)) {
			((TextView) mTitlebar.findViewById(R.id.title)).setText(R.string.fragment_knowledge_tab_video);
		}
		ImageButton imgbtnTitlebarRight = (ImageButton) mTitlebar.findViewById(R.id.imgbtn_titlebar_right);
		imgbtnTitlebarRight.setImageResource(R.drawable.title_more);
		imgbtnTitlebarRight.setOnClickListener(this);
		imgbtnTitlebarRight.setVisibility(View.VISIBLE);

		mLayoutReplyView = findViewById(R.id.layout_Reply);
		// View.findViewById returns the view itself when its id matches, so this is
		// mLayoutReplyView cast to FaceRelativeLayout.
		faceRelativeLayout = (FaceRelativeLayout) mLayoutReplyView.findViewById(R.id.layout_Reply);
		mCeditReply = (ClearEditText) mLayoutReplyView.findViewById(R.id.cedit_Reply);
		mBtnReplyCommit = (Button) mLayoutReplyView.findViewById(R.id.btn_Commit);
		mBtnReplyCommit.setOnClickListener(this);
		// Keeps the commit button enabled only when there is real text to send.
		mCeditReply.addTextChangedListener(new CeditReplyTextChangeListener());
		faceRelativeLayout.setOnCorpusSelectedListener(new faceSelectListener());

		mListReply = (DropDownListView) findViewById(R.id.dropDownListView);
		// Pulling down fetches replies newer than the first entry. The bottom listener fetches
		// replies older than the last entry.
		mListReply.setOnDropDownListener(new ReplyListDropDownListener());
		mListReply.setOnBottomListener(new ReplyListBottomListener());

		// 这个列表包含视频简介、WebView、回复列表
		View listHeader;
		// 分为视频、WebView两种，回复设为可见
		if ("V".equals(type)) {
			listHeader = getLayoutInflater().inflate(R.layout.layout_knowledge_video_header, null);

			// 视屏简介内容
			((TextView) listHeader.findViewById(R.id.text_Title)).setText(mInfo.getTitle());
			SquareImageView squImage = (SquareImageView) listHeader.findViewById(R.id.squImg);
			squImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes mInfo.getImgUrl() to the player under the key "URL", with full screen
					// requested.
					Intent intent = new Intent(KnowledgeContentActivity.this, VideoFillPlayer.class);
					intent.putExtra("URL", mInfo.getImgUrl());
					intent.putExtra("isNeedFullScreen", true);
					startActivity(intent);
				}
			});

			// The thumbnail address is a fixed image host followed by the item's zoom field.
			mBaseFinalBitmap.display(squImage, "http://img.portal.example/" + mInfo.getZoom());
			((TextView) listHeader.findViewById(R.id.text_Time)).setText(AppUtils.formatDateTime(mInfo.getDatetime(),
					System.currentTimeMillis()));
			((TextView) listHeader.findViewById(R.id.text_Viewcount)).setText(mInfo.getViewcount() + "");
			((TextView) listHeader.findViewById(R.id.text_Content)).setText(mInfo.getContent());

			// 回复可见
			mLayoutReplyView.setVisibility(View.VISIBLE);
		} else {
			listHeader = getLayoutInflater().inflate(R.layout.layout_knowledge_webview_header, null);

			WebView webView = (WebView) listHeader.findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			// Exposes KnowledgeJsInteration to the page's JavaScript under the name
			// "downNetImage", which is why JavaScript is enabled above.
			webView.addJavascriptInterface(new KnowledgeJsInteration(this, mBaseFinalBitmap), "downNetImage");
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

			// Only type A opens the dialog here, because the other types already get one from
			// getReply in onCreate. onPageFinished closes it.
			if ("A".equals(type)) {
				showLoadingDialog();
			}

			// 设置WebView的客户端
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					Log.d("onPageFinished", url);
					// Types other than A get a reply bar once the page is ready. Type A keeps it
					// hidden and turns off the drop-down and bottom styles, so no reply fetch can
					// start.
					if (!"A".equals(type)) {
						mLayoutReplyView.setVisibility(View.VISIBLE);
					} else {
						dismissLoadingDialog();
						mListReply.setOnBottomStyle(false);
						mListReply.setDropDownStyle(false);
					}

					// 更新评论列表
					updateReplyList();

				}
			});

			// The page is chosen by the item id, and show=0 is passed along.
			webView.loadUrl("http://app.portal.example/app_main/InformationAction!toWapDetail?fdId=" + mInfo.getId()
					+ "&show=0");
		}

		// 添加列表头部视图
		mListReply.addHeaderView(listHeader);
	}

	/**
	 * 获取回复列表
	 * 
	 * @param replyId
	 *            　为取得某一个回复而设置的回复ID，一开始设为0
	 * @param forward
	 *            "N":新于该回复（向下拉刷新） "O":旧于该回复
	 * @param isDropDown
	 *            是否是下拉刷新访问的接口
	 * @param isBottom
	 *            是否是上拉刷新访问的接口
	 * @param isMyReply
	 *            是否是自己的评论
	 */
	private void getReply(String replyId, final String forward, final boolean isDropDown, final boolean isBottom,
			final boolean isMyReply) {
		// Pull-down and bottom loads rely on the list's own indicators, so the blocking dialog is
		// only for plain loads. The same condition closes it in both callbacks.
		if (!isDropDown && !isBottom) {
			showLoadingDialog("\u8bf7\u7a0d\u5019");
		}

		// 获取资讯的回复列表, replyId为其中一个评论的ID
		String fromId = mInfo.getId();
		// The server returns replies newer ("N") or older ("O") than replyId, for this item.
		String url = UrlUtils.buildGetUrl("getReply", fromId, replyId, forward);
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}
				// Runs first so that a refresh indicator always stops, whatever the response turns
				// out to be.
				recoverDropDownListView();
				// A body that doesn't parse as JSON is reported as a server connection failure.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
					return;
				}
				if (JsonUtils.hasStatusAndIsZero(t)) {
					ArrayList<ReplyBean> newReplys = JsonUtils.getReplys(t);
					if (newReplys == null) {
						ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_json_exception));
						return;
					}
					// With the list [r5, r4], an "N" result [r7, r6] gives [r7, r6, r5, r4], and
					// an "O" result [r3] gives [r5, r4, r3].
					if ("O".equals(forward)) {
						mArrReplys.addAll(newReplys);
					} else {
						mArrReplys.addAll(0, newReplys);
					}
					updateReplyList();
				} else {
					// Status -2 means there are no more replies in the requested direction.
					if (JsonUtils.getStatus(t) == -2) {
						// 没有更多回复
						if (!isDropDown && !isBottom && !isMyReply) {
							updateReplyList();
							removeDropDownListViewOnBottom();// 移除下拉列表底部；
						}
						if (isDropDown) {// 下拉，提示已经是最新的；
							ToastUtils.showToast(KnowledgeContentActivity.this,
									getString(R.string.drop_down_list_header_already_new));
							recoverDropDownListView();
						}
						if (isBottom) {// 上拉，提示更多内容不存在；
							ToastUtils.showToast(KnowledgeContentActivity.this,
									getString(R.string.drop_down_list_footer_no_more_text));
							removeDropDownListViewOnBottom();// 移除下拉列表底部；
						}

					} else {
						ToastUtils.showToast(KnowledgeContentActivity.this, JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}
				recoverDropDownListView();
				if (AppUtils.isConnectedIfNotToToast(KnowledgeContentActivity.this)) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_get_reply_fail));
				}
			}
		});

	}

	/**
	 * 添加回复
	 * 
	 * @param replyContent
	 *            回复内容
	 * @param replyType
	 *            回复的类型——表情或文本
	 */
	private void addReply(String replyContent, String replyType) {
		// Guests are sent to login. A logged-in state without a user id returns silently.
		if (!isStateLogined()) {
			ToastUtils.showToast(this, "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		} else if (getUserId_2() == null) {
			return;
		}

		showLoadingDialog();
		faceRelativeLayout.hideFaceView();
		AppUtils.hideInputMethod(KnowledgeContentActivity.this);
		// 获得URL
		String url;
		// With the text "@Ann:  hello", splitting on "@Ann:" gives ["", "  hello"] and [1].trim()
		// gives "hello". If the prefix is absent, [1] throws; the exception is caught and the
		// content is sent unchanged, as happens for emoji replies.
		if (isReplyToUser) {
			try {
				replyContent = replyContent.split("@" + mReplyToUserName + ":")[1].trim();
			} catch (Exception e) {

			}

		}

		// The content is UTF-8 encoded for the URL. replyType is "0" for typed text and "1" for an
		// emoji.
		url = UrlUtils.buildPostUrl("addReply", mInfo.getId(), AppUtils.getUTF8String(replyContent), type,
				getUserId_2(), mReplyToUserId, replyType);

		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
					return;
				} else if (JsonUtils.getStatus(t) != 0) {
					// 服务器返回错误状态
					ToastUtils.showToast(KnowledgeContentActivity.this, JsonUtils.getMsg(t));
				}
				// Clearing the text fires the watcher. Empty text no longer contains "@name:", so
				// any reply-to state is reset there.
				mCeditReply.setText("");// 清空回复栏

				// 刷新评论列表
				// 尚无评论
				if (mArrReplys.size() == 0) {
					getReply("0", "N", false, false, true);
				} else {
					getReply(mArrReplys.get(0).getId(), "N", false, false, true);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(KnowledgeContentActivity.this)) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_reply_fail));
				}
				mCeditReply.setText("");
			}
		});
	}

	/**
	 * 更新评论列表
	 */
	private void updateReplyList() {
		// The adapter is created once and later given the list again. Its last argument tells it
		// whether the item is type A.
		if (mReplyAdapter == null) {
			mReplyAdapter = new ReplyListAdapter(this, mArrReplys, mBaseFinalBitmap, mReplyBtnClickHandler,
					"A".equals(type));
			mListReply.setAdapter(mReplyAdapter);
		} else {
			mReplyAdapter.updateReplysAndUi(mArrReplys);
		}

		recoverDropDownListView();
	}

	/**
	 * 恢复DropDownListView
	 */
	private void recoverDropDownListView() {
		// Ends both the pull-down and the bottom loading indicators.
		mListReply.onDropDownComplete();
		mListReply.onBottomComplete();
	}

	/**
	 * 移除下拉列表底部；
	 */
	private void removeDropDownListViewOnBottom() {
		// Marks the list as having nothing older and hides the bottom footer, so the bottom
		// listener is no longer offered.
		mListReply.setHasMore(false);
		mListReply.setOnBottomStyle(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:// 返回按钮
			finish();
			break;
		case R.id.imgbtn_titlebar_right:
			// The share dialog gets (logged in, collected). A failed or non-zero favorites check
			// is passed as (false, false), the same as a guest.
			if (isStateLogined()) {
				// 检查是否收藏了该条知识
				showLoadingDialog();
				mBaseFinalHttp.post(UrlUtils.buildPostUrl("isMyFavorites", mInfo.getId(), getUserId_2()),
						new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								dismissLoadingDialog();
								if (JsonUtils.getJsonObj(t) == null) {
									showShareDialog(false, false);
									return;
								}
								if (JsonUtils.hasStatusAndIsZero(t)) {
									if ("1".equals(JsonUtils.jsonGetString(JsonUtils.getJsonObj(t), "isMyFavorites"))) {
										// 已经收藏
										showShareDialog(true, true);
									} else {
										// 未收藏
										showShareDialog(true, false);
									}
								} else {
									showShareDialog(false, false);
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								Log.d(TAG, strMsg + "");
								dismissLoadingDialog();
								showShareDialog(false, false);
							}
						});
			} else {
				// 未登录
				showShareDialog(false, false);
			}
			break;
		case R.id.btn_Commit:// 提交回复按钮
			// Blank input is ignored. Typed replies always use replyType "0".
			String replyContent = mCeditReply.getText().toString().trim();
			if (replyContent == null || "".equals(replyContent)) {
				break;
			}
			addReply(replyContent, "0");
			break;

		default:
			break;
		}
	}

	private void showShareDialog(boolean isStateLogined, boolean isCollected) {
		Intent intent = new Intent(KnowledgeContentActivity.this, ShareActivityDialog.class);
		intent.putExtra("id", mInfo.getId());
		intent.putExtra("title", mInfo.getTitle());
		intent.putExtra("isKnowledge", true);
		intent.putExtra("isStateLogined", isStateLogined);
		intent.putExtra("isCollected", isCollected);
		intent.putExtra("imageUrl", "http://img.portal.example/" + mInfo.getZoom());
		intent.putExtra("type", "1");
		if ("V".equals(type)) {
			intent.putExtra("url",
					"http://app.portal.example/app_main/VideoAction!toWapDetail?active=1&model=video&fdId="
							+ mInfo.getId());
		} else {
			intent.putExtra("url",
					"http://app.portal.example/app_main/InformationAction!toWapDetail?active=1&model=info&fdId="
							+ mInfo.getId());
		}
		// Request code 0; the result is handled in onActivityResult, where it may toggle the
		// favorite.
		KnowledgeContentActivity.this.startActivityForResult(intent, 0);
		KnowledgeContentActivity.this.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 30001 carries the dialog's isCollected flag and flips it: collected sends
		// "0" to remove the favorite, otherwise "1" to add it. data must be non-null for this
		// code.
		if (resultCode == 30001) {
			boolean isCollected = data.getBooleanExtra("isCollected", false);
			if (isCollected) {
				// 已经收藏，取消收藏
				setMyFavorites("0");
			} else {
				// 未收藏，收藏
				setMyFavorites("1");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置和取消收藏APP接口 (针对时尚圈自动改成资讯)
	 * 
	 * @param isMyFavorites
	 *            1:收藏,0:取消收藏
	 */
	private void setMyFavorites(final String isMyFavorites) {

		showLoadingDialog();
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("setMyFavorites", mInfo.getId(), getUserId_2(), "A"
				.equals(type) ? "I" : type, isMyFavorites), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
					return;
				}
				if (JsonUtils.hasStatusAndIsZero(t)) {
					if ("0".equals(isMyFavorites)) {
						ToastUtils.showToast(KnowledgeContentActivity.this, "已取消收藏");
					} else {
						ToastUtils.showToast(KnowledgeContentActivity.this, "收藏成功");
					}
				} else {
					ToastUtils.showToast(KnowledgeContentActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(KnowledgeContentActivity.this)) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * 评论栏文本改变监听器
	 */
	class CeditReplyTextChangeListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// In reply-to mode, deleting any part of "@name:" leaves reply-to mode. Text that
			// trims to exactly the prefix disables sending; for example, "@Ann:  " trims to
			// "@Ann:". Anything after the prefix enables sending.
			if (isReplyToUser) {
				String userNameWithAt = "@" + mReplyToUserName + ":";
				if (!s.toString().trim().contains(userNameWithAt)) {
					isReplyToUser = false;
					mReplyToUserId = "";
					mReplyToUserName = "";
					return;
				}
				if (userNameWithAt.equals(s.toString().trim())) {
					setReplyCommitBtnUnclicked();
				} else {
					resetReplyCommitClicked();
				}

			} else {
				// Outside reply-to mode, empty or whitespace-only text disables the button.
				if (s.length() == 0 || "".equals(s.toString().trim())) {
					setReplyCommitBtnUnclicked();
				} else {
					resetReplyCommitClicked();
				}
			}
		}

	}

	/**
	 * 设置回复提交按钮为不可点击状态
	 */
	private void setReplyCommitBtnUnclicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnReplyCommit.setEnabled(false);
	}

	/**
	 * 恢复回复提交按钮为可点击状态
	 */
	private void resetReplyCommitClicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.selector_btn_reply_send);
		mBtnReplyCommit.setEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed when hideFaceView returns true; otherwise it goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && faceRelativeLayout.hideFaceView()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 头像按钮点击，进入用户个人主页
	 * 
	 * @param position
	 */
	private void btnReplyItemHeadOnClick(int position) {
		// position comes from the handler's arg1 and indexes mArrReplys.
		Intent intentUser = new Intent(this, MeVisitorActivity.class);
		intentUser.putExtra("userId", mArrReplys.get(position).getReplierId());
		startActivity(intentUser);
	}

	/**
	 * 被回复人点击，打开键盘，打开输入框等待回复文本输入
	 * 
	 * @param position
	 */
	private void btnReplyItemToUserOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		// Targets the user this reply was addressed to, while the reply button below targets the
		// reply's author. isReplyToUser is set before setText so the watcher sees it. The new text
		// trims to the bare prefix, which leaves the button disabled until more is typed.
		mReplyToUserId = replyBean.getToUserId();
		mReplyToUserName = replyBean.getToUserName();
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		mCeditReply.setSelection(mCeditReply.getText().length());
		// Toggling the soft input with flags 0 and HIDE_NOT_ALWAYS is meant to bring up the
		// keyboard for the focused box.
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 回复按钮点击，打开键盘，打开输入框等待回复文本输入
	 * 
	 * @param position
	 */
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
	 * 删除按钮点击
	 * 
	 * @param postion
	 */
	private void btnReplyItemDeleteOnClick(final int postion) {
		// The request is built from the reply's id at tap time. On success, the reply at the same
		// position is removed locally, without a refetch.
		showLoadingDialog("\u6b63\u5728\u5220\u9664");
		// 获得URL
		String url = UrlUtils.buildPostUrl("delReply", mArrReplys.get(postion).getId());

		// 请求
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
					return;
				}
				if (JsonUtils.hasStatusAndIsZero(t)) {
					mArrReplys.remove(postion);
					updateReplyList();
				} else {
					// 服务器返回错误状态
					ToastUtils.showToast(KnowledgeContentActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(KnowledgeContentActivity.this)) {
					ToastUtils.showToast(KnowledgeContentActivity.this, getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * 举报按钮点击
	 * 
	 * @param position
	 */
	private void btnReplyItemReportOnClick(int position) {
		// Guests are sent to login instead. The report is filed under module "I" for every item
		// type.
		if (isStateLogined()) {
			ReplyBean replyBean = mArrReplys.get(position);
			Intent intent = new Intent(this, ReportActivityDialog.class);
			ReportBean bean = new ReportBean();
			bean.setTopicId(mInfo.getId());
			bean.setReplyId(replyBean.getReplierId());
			bean.setTipsterId(getUserId_2());
			bean.setModule("I");
			intent.putExtra("reportBean", bean);
			startActivity(intent);
		} else {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 评论列表下拉刷新监听器
	 */
	class ReplyListDropDownListener implements DropDownListView.OnDropDownListener {
		@Override
		public void onDropDown() {
			// An empty list falls back to anchor "0". Otherwise it asks for replies newer than the
			// first, newest entry.
			if (mArrReplys.size() == 0) {
				getReply("0", "N", true, false, false);
			} else {
				getReply(mArrReplys.get(0).getId(), "N", true, false, false);
			}

		}
	}

	/**
	 * 评论列表上拉刷新监听器
	 */
	class ReplyListBottomListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The oldest entry, at the end of the list, anchors an "O" fetch. An empty list
			// instead asks for the newest page with "0" and "N".
			if (mArrReplys.size() == 0) {
				getReply("0", "N", false, true, false);
			} else {
				getReply(mArrReplys.get(mArrReplys.size() - 1).getId(), "O", false, true, false);
			}
		}
	}

	class faceSelectListener implements FaceRelativeLayout.OnCorpusSelectedListener {
		@Override
		public void onCorpusDeleted() {
		}

		@Override
		public void onCorpusSelected(ChatEmoji emoji, int emojiType) {
			// 类型1的表情直接作为回复发送
			if (emojiType == 1) {
				addReply(emoji.getCharacter(), emojiType + "");
			}

		}
	}
}
