/*
 * Shows one topic post, passed in the launching intent, as a list header with author, photo or
 * video, tag overlay, like and view counts and text, followed by a paged list of replies and a
 * reply bar for text or emoji replies. Every server call goes through mBaseFinalHttp with a URL
 * from UrlUtils, and each success callback first checks that JsonUtils can parse the body and that
 * its status is zero before changing state. Replies live in mArrReplys: getChatReply inserts newer
 * pages at the top or appends older ones at the bottom, and updateReplyList pushes the list into
 * the adapter. Row buttons in that adapter report back through mReplyBtnClickHandler with the row
 * index. The photo's height is read once after first layout; it sizes the tag overlay and bounds
 * random tag positions, which is why the tag list is only requested after that layout.
 */
package com.lanlelio.sanfu.activity.accost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.Options;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.VideoFillPlayer;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.activity.me.MyPrivateLetterInfoActivity;
import com.lanlelio.sanfu.adapter.ReplyListAdapter;
import com.lanlelio.sanfu.adapter.accost.TagsPopupGridAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.bean.AccostTagBean;
import com.lanlelio.sanfu.bean.ReplyBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.dialog.ShareActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.faceutil.ChatEmoji;
import com.lanlelio.sanfu.utils.faceutil.FaceRelativeLayout;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.ClearEditText;
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

/**
 * Single activity that owns every view and request on the screen; it is its own click listener, so
 * onClick dispatches by view id for title bar, header, reply bar and tag popup buttons alike.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopicReplyActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "TopicReplyActivity";

	private SquareImageView imgPhoto;
	private ImageButton mImgbtnLetter, mImgbtnFollow;
	private TextView mHeader_TextLike;
	/**
	 * Photo height in pixels, set once in the global-layout callback; it stays zero until then,
	 * and every tag position is derived from it.
	 */
	private int mImgPhotoHeight;
	/**
	 * Overlay over the photo that holds one TextView per tag; its height is set to the photo's
	 * height after layout.
	 */
	private RelativeLayout mHeader_Lable;

	private DropDownListView mListReply;

	private View mTitlebar;
	private FaceRelativeLayout faceRelative;
	private View mLayoutReplyView;
	private ClearEditText mCeditReply;
	private Button mBtnReplyCommit;
	private ReplyListAdapter mReplyAdapter;

	private ImageButton mImgbtnLable;
	private InputMethodManager mInputManager;
	/**
	 * Mirrors the server's follow state for the post's author; hasAttention sets it, the follow
	 * and cancel callbacks flip it, and btnFollowOnClick reads it to choose which request to send.
	 */
	private boolean isFollowed = false;

	/**
	 * Suggested tags for the popup grid; onClick only calls selectCustomTag while this is empty,
	 * so after the first non-empty fetch the same list and popup are reused.
	 */
	private ArrayList<AccostTagBean> mArrCustomTags = new ArrayList<>();
	private PopupWindow mPopupWindowTag;
	private GridView mPopupGridTags;
	private ClearEditText mPopupEdit;
	private TagsPopupGridAdapter mPopupGridAdapter;
	/**
	 * Index of this post in the caller's list, from the "position" extra; with the default -1 no
	 * like or delete broadcast is sent and no result is set.
	 */
	private int position;
	/**
	 * Caller's list category from the intent, echoed back in the like and delete broadcasts;
	 * deleteMyChat uses null here to choose setResult over a broadcast.
	 */
	private String typeId = "";
	// 标志该活动是否为操评活动的帖子，如果是，则不用显示右上角的图标
	private boolean isPK = false;

	/**
	 * Post shown on this screen, from the "info" extra; nearly every method dereferences it, so
	 * the screen needs that extra.
	 */
	private AccostInfoBean mInfo;

	/**
	 * Tags already on this post, filled by getChatTagList and drawn by addTagToLayout.
	 */
	private ArrayList<AccostTagBean> mArrTags = new ArrayList<AccostTagBean>();
	/**
	 * Replies in display order; the first element's id is the cursor for loading newer replies
	 * ("N") and the last element's id the cursor for older ones ("O").
	 */
	private ArrayList<ReplyBean> mArrReplys = new ArrayList<ReplyBean>();

	// 一些定义的常量
	public static final int DELETE_MY_CHAT = 30120;
	public static final int RESULTCODE = 102221;

	private boolean isReplyToUser = false;
	/**
	 * Target user sent with addChatReply; it stays empty for a plain reply to the post.
	 */
	private String mReplyToUserId = "";
	private String mReplyToUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_reply);
		mInputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Read before initUi, because initUi and the login checks below all read mInfo.
		mInfo = (AccostInfoBean) getIntent().getSerializableExtra("info");

		// Defaults to -1 when the caller passed no position, which turns off the later broadcasts.
		position = getIntent().getIntExtra("position", -1);
		typeId = getIntent().getStringExtra("typeId");
		isPK = getIntent().getBooleanExtra("isPK", false);

		// initUi must run first: it creates mImgbtnFollow and mImgbtnLetter, which the own-post
		// check right after hides.
		initUi();
		if (isStateLogined()) {

			// On the user's own post the follow and letter buttons are hidden and neither the
			// follow query nor the view count is sent, so a view is counted only when a logged-in
			// user opens someone else's post.
			if (mInfo.getUserId().equals(getUserId_2())) { // 不能关注自己
				mImgbtnFollow.setVisibility(View.GONE);
				mImgbtnLetter.setVisibility(View.GONE);
			} else {
				hasAttention(getUserId_2(), mInfo.getUserId());
				addViewCount();
			}
		}

		// Initial load with cursor "0", direction "N" and all flags false, so a loading dialog
		// shows and a -2 status still sets up the empty list and switches off bottom loading.
		getChatReply("0", "N", false, false, false);
	}

	// 关注后的处理
	@Override
	protected void onResume() {
		// Repeats the own-post check on every resume, so a user who logs in via LoginActivity and
		// returns has the buttons hidden on their own post; the follow state is not queried again
		// here.
		if (isStateLogined()) {
			if (mInfo.getUserId().equals(getUserId_2())) { // 不能关注自己
				mImgbtnFollow.setVisibility(View.GONE);
				mImgbtnLetter.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fire-and-forget request with a null callback; its result is never read.
	 */
	private void addViewCount() {
		String addViewCountUrl = UrlUtils.buildPostUrl("addChatBrowseCount",
				mInfo.getId(), getUserId_2());
		mBaseFinalHttp.post(addViewCountUrl, null);
	}

	/**
	 * Asks whether myUserId follows toUserId and sets isFollowed plus the follow icon from the
	 * "hasAttention" boolean; a parse error, nonzero status or failed request leaves isFollowed
	 * false.
	 */
	private void hasAttention(String myUserId, String toUserId) {
		String requestUrl = UrlUtils.buildPostUrl("hasAttention", myUserId,
				toUserId);
		mBaseFinalHttp.post(requestUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) != null) {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						boolean hasAttention;
						try {
							hasAttention = JsonUtils.getJsonObj(t).getBoolean(
									"hasAttention");
							if (hasAttention) {
								isFollowed = true;
								mImgbtnFollow
										.setBackgroundResource(R.drawable.ic_concerned);
							} else {
								isFollowed = false;
								mImgbtnFollow
										.setBackgroundResource(R.drawable.ic_accost_follow);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

	/**
	 * Binds title bar, reply bar and list header from their layouts and routes their clicks to
	 * onClick; it reads mInfo, so mInfo must already be set.
	 */
	@SuppressLint("InflateParams")
	private void initUi() {
		// 头部section
		mTitlebar = findViewById(R.id.titlebar);
		mTitlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) mTitlebar.findViewById(R.id.title)).setText("话题评论");
		ImageButton imgbtnTitlebarRight = (ImageButton) mTitlebar
				.findViewById(R.id.imgbtn_titlebar_right);
		imgbtnTitlebarRight.setImageResource(R.drawable.title_more);
		imgbtnTitlebarRight.setOnClickListener(this);
		// Posts flagged isPK hide the top-right more button, so the share, delete and report flow
		// cannot be opened from them.
		if (!isPK) { // 操评活动的帖子不用显示右上角的图标
			imgbtnTitlebarRight.setVisibility(View.VISIBLE);
		} else {
			imgbtnTitlebarRight.setVisibility(View.GONE);
		}

		// 评论框section
		mLayoutReplyView = findViewById(R.id.layout_Reply);
		// View.findViewById matches the view itself before its children, so this lookup by the
		// same id returns the reply bar itself, used here as the emoji-capable layout.
		faceRelative = (FaceRelativeLayout) mLayoutReplyView
				.findViewById(R.id.layout_Reply);
		mCeditReply = (ClearEditText) mLayoutReplyView
				.findViewById(R.id.cedit_Reply);
		mBtnReplyCommit = (Button) mLayoutReplyView
				.findViewById(R.id.btn_Commit);
		mBtnReplyCommit.setOnClickListener(this);
		// The watcher enables or disables the send button as the text and the reply-to prefix
		// change.
		mCeditReply.addTextChangedListener(new CeditReplyTextChangeListener());
		mImgbtnLable = (ImageButton) mLayoutReplyView
				.findViewById(R.id.imgbtn_Lable);
		mImgbtnLable.setVisibility(View.VISIBLE);
		mImgbtnLable.setOnClickListener(this);
		// 监听表情选择
		faceRelative.setOnCorpusSelectedListener(new faceSelectListener());

		// 列表headview
		View header = getLayoutInflater().inflate(
				R.layout.layout_topic_reply_header, null);
		((TextView) header.findViewById(R.id.text_Nickname)).setText(mInfo
				.getUserName());
		mImgbtnFollow = (ImageButton) header.findViewById(R.id.imgbtn_Follow);
		mImgbtnFollow.setOnClickListener(this);
		mImgbtnLetter = (ImageButton) header.findViewById(R.id.imgbtn_my_letter);
		mImgbtnLetter.setOnClickListener(this);

		imgPhoto = (SquareImageView) header.findViewById(R.id.squimg_Photo);
		ImageView videoImg = (ImageView) header.findViewById(R.id.img_video_ic);
		// Chat type "0" is shown as a still photo whose tap toggles the tag overlay; any other
		// type shows the video icon, whose tap opens the player, and the photo itself gets no
		// click listener.
		if (mInfo.getFdChatType().equals("0")) {
			videoImg.setVisibility(View.GONE);
			imgPhoto.setOnClickListener(this);
		} else {
			videoImg.setVisibility(View.VISIBLE);

			videoImg.setOnClickListener(this);
		}
		mHeader_Lable = (RelativeLayout) header.findViewById(R.id.layout_Lable);
		final ViewTreeObserver treeObserver = imgPhoto.getViewTreeObserver();
		// The photo's height is only known after layout; the listener reads it once, removes
		// itself so later layouts do not repeat the work, sizes the overlay to the photo, and only
		// then requests the tags so addTagToLayout gets a nonzero height.
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				imgPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				Log.d(TAG, imgPhoto.getHeight() + "px");
				mImgPhotoHeight = imgPhoto.getHeight();
				// -1 is MATCH_PARENT for the width, and the height equals the photo's, so the
				// overlay covers the photo exactly.
				mHeader_Lable.setLayoutParams(new FrameLayout.LayoutParams(-1,
						imgPhoto.getHeight()));
				getChatTagList();
			}
		});

		mHeader_TextLike = (TextView) header.findViewById(R.id.text_BtnLike);
		mHeader_TextLike.setText(mInfo.getLikeNum() + "");
		mHeader_TextLike.setOnClickListener(this);

		((TextView) header.findViewById(R.id.text_Datetime)).setText(AppUtils
				.formatDateTime(mInfo.getDatetime(),
						System.currentTimeMillis()));

		((TextView) header.findViewById(R.id.text_Viewcount)).setText(mInfo
				.getViewCount() + "");
		((TextView) header.findViewById(R.id.text_Topic)).setText(mInfo
				.getTalkName());
		((TextView) header.findViewById(R.id.text_Content)).setText(mInfo
				.getTalkName() + mInfo.getContent());

		// 列表
		mListReply = (DropDownListView) findViewById(R.id.dropDownListView);
		// Pull-down loads newer replies above the first item; the footer loads older replies after
		// the last item.
		mListReply.setOnDropDownListener(new ReplyListDropDownListener());
		mListReply.setOnBottomListener(new ReplyListBottomListener());

		CircleImageView headimg = (CircleImageView) header
				.findViewById(R.id.cimg_Headimg);
		// The author's avatar path from mInfo is appended to a fixed image host prefix, the same
		// prefix used for the post photo.
		ImageLoader.getInstance().displayImage(
				"http://img.example/" + mInfo.getUserHeadUrl(), headimg,
				Options.getListHeadOptions());
		headimg.setOnClickListener(this);

		// The header is added here, before updateReplyList ever calls setAdapter, which older
		// ListView versions require.
		mListReply.addHeaderView(header);

	}

	/**
	 * Adds one red 11sp TextView per tag in mArrTags at a random top-left margin; with a 600 px
	 * photo the left margin falls in [0, 500) and the top margin in [0, 550). Positions come from
	 * Math.random and are not stored anywhere.
	 */
	private void addTagToLayout() {
		// Both bounds come from the photo height; subtracting 100 and 50 pixels keeps each tag's
		// top-left corner back from the right and bottom edges.
		int maxX = mImgPhotoHeight - 100;
		int maxY = mImgPhotoHeight - 50;
		int color = getResources().getColor(R.color.app_color_style_red);
		int bgid = R.drawable.img_accost_tag_background_white;
		for (AccostTagBean tag : mArrTags) {
			TextView textTag = new TextView(this);
			textTag.setGravity(Gravity.CENTER);
			textTag.setBackgroundResource(bgid);
			textTag.setTextSize(11);
			textTag.setTextColor(color);
			textTag.setText(tag.getName());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) (maxX * Math.random()),
					(int) (maxY * Math.random()), 0, 0);

			mHeader_Lable.addView(textTag, params);
		}
		// Shown only after all tags are added; the photo click later toggles it between VISIBLE
		// and INVISIBLE.
		mHeader_Lable.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests this post's tags with "0" and "20" as the paging arguments and draws them when the
	 * list is non-empty; there is no failure handler, so a failed request shows nothing and raises
	 * no toast.
	 */
	private void getChatTagList() {
		String url = UrlUtils.buildPostUrl("getChatTagList", mInfo.getId(),
				"0", "20");
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) != null) {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						mArrTags.addAll(JsonUtils.getAccostTags(t));
						if (!mArrTags.isEmpty()) {
							addTagToLayout();
						}
					}
				}
			}
		});

	}

	/**
	 * 查询一些常用标签
	 */
	private void selectCustomTag() {
		showLoadingDialog();
		String url = UrlUtils.buildPostUrl("selectCustomTag");
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(
							TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						mArrCustomTags.addAll(JsonUtils.getAccostTags(t));
						if (!mArrCustomTags.isEmpty()) {
							initPopupWindowTags();
							showPopupWindowTag();
						} else {
							ToastUtils
									.showToast(
											TopicReplyActivity.this,
											getString(R.string.toast_services_connect_fail));
						}
					} else {
						ToastUtils.showToast(TopicReplyActivity.this,
								JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// A false result from AppUtils.isConnectedIfNotToToast ends the handler early, so
				// the generic failure toast below appears only when it returns true; the other
				// failure handlers follow the same pattern.
				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_services_connect_fail));
			}
		});
	}

	/**
	 * Sends exactly one tag: either the typed text or the selected grid cell, rejecting both-set
	 * and neither-set. Example: empty text with grid position 2 sends the name at mArrCustomTags
	 * index 2; text "abc" with position -1 sends "abc". It is only reached from the popup's
	 * confirm button, so mPopupEdit and mPopupGridAdapter already exist.
	 */
	private void addChatTag() {
		String addTag = "";
		String label = mPopupEdit.getText().toString().trim();
		if ((label == null || "".equals(label))
				&& (mPopupGridAdapter.getCurrentChoisePosition() == -1)) {
			ToastUtils.showToast(this, "请添加标签");
			return;
		}

		if ((label != null && !"".equals(label))
				&& (mPopupGridAdapter.getCurrentChoisePosition() != -1)) {
			ToastUtils.showToast(this, "不能同时添加2个标签哦");
			return;
		}

		if (mPopupGridAdapter.getCurrentChoisePosition() == -1) {
			addTag = label;
		} else {
			addTag = mArrCustomTags.get(
					mPopupGridAdapter.getCurrentChoisePosition()).getName();
		}

		showLoadingDialog("请稍候");

		// Final copy so the anonymous callback can draw the sent text after the request returns.
		final String selectedTag = addTag;
		String url = UrlUtils.buildPostUrl("addChatTag", mInfo.getId(),
				getUserId_2(), addTag);
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				// The popup closes on every parsed or failed response, whether or not the tag was
				// accepted.
				dismissPopupWindowTag();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {

					if (JsonUtils.hasStatusAndIsZero(t)) {

						// Clears the text and selection so the reused popup opens blank next time.
						mPopupEdit.setText("");
						mPopupGridAdapter.resetCurrentChoisePosition();

						// 标签成功打上的话不刷新标签,自己手动打上
						int maxX = mImgPhotoHeight - 100;
						int maxY = mImgPhotoHeight - 50;
						int color = getResources().getColor(
								R.color.app_color_style_red);
						int bgid = R.drawable.img_accost_tag_background_white;
						TextView textTag = new TextView(TopicReplyActivity.this);
						textTag.setGravity(Gravity.CENTER);
						textTag.setBackgroundResource(bgid);
						textTag.setTextSize(11);
						textTag.setTextColor(color);
						textTag.setText(selectedTag);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins((int) (maxX * Math.random()),
								(int) (maxY * Math.random()), 0, 0);

						mHeader_Lable.addView(textTag, params);
						mHeader_Lable.setVisibility(View.VISIBLE);

					} else {
						ToastUtils.showToast(TopicReplyActivity.this,
								JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				dismissPopupWindowTag();
				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_services_connect_fail));
			}
		});

	}

	/**
	 * Loads a page of replies relative to cursor currId: forward "O" appends the page to the end
	 * of the list, any other value (the callers pass "N") inserts it at the top. isDropDown marks
	 * a pull-down, isBottom a footer tap and isMyReply the reload after posting; only the first
	 * two suppress the loading dialog. Status -2 is read as "nothing more", and what it does
	 * depends on which flag is set.
	 */
	private void getChatReply(final String currId, final String forward,
			final boolean isDropDown, final boolean isBottom,
			final boolean isMyReply) {

		// Only the initial load and the reload after posting show a blocking dialog;
		// gesture-driven loads rely on the list's own indicators.
		if (!isDropDown && !isBottom) {
			showLoadingDialog("请稍候");
		}

		String url = UrlUtils.buildGetUrl("getChatReply", mInfo.getId(),
				currId, forward);
		mBaseFinalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}

				// Ends any pull-down or footer spinner before the body is examined, so the list is
				// reset even when parsing fails.
				recoverDropDownListView();

				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {

					// The post photo is (re)displayed on every parsed response, not only the
					// first.
					mBaseFinalBitmap.display(imgPhoto, "http://img.example/"
							+ mInfo.getImgUrl());

					if (JsonUtils.hasStatusAndIsZero(t)) { // 服务器成功返回数据
						ArrayList<ReplyBean> newReplys = JsonUtils
								.getReplys(t);
						if (newReplys == null) {
							ToastUtils
									.showToast(
											TopicReplyActivity.this,
											getString(R.string.toast_json_exception));
						} else {
							// With [r5, r4] loaded, an "O" page [r3, r2] gives [r5, r4, r3, r2],
							// while an "N" page [r7, r6] gives [r7, r6, r5, r4].
							if ("O".equals(forward)) { // 追加
								mArrReplys.addAll(newReplys);
							} else { // 在最顶部添加
								mArrReplys.addAll(0, newReplys);
							}

							updateReplyList();
						}
					} else {
						// 服务器其它错误码
						if (JsonUtils.getStatus(t) == -2) {
							// A -2 on the initial load still creates the empty list and turns off
							// the footer; after a posted reply (isMyReply) a -2 changes nothing on
							// screen.
							if (!isDropDown && !isBottom && !isMyReply) { // 当加载更多时，没有更多数据，无需更新list，否则会刷新页面
								updateReplyList();
								// 去除底部事件监听
								removeDropDownListViewOnBottom();
							}

							// A -2 on pull-down means no newer replies, which is reported without
							// touching the list.
							if (isDropDown) {
								ToastUtils
										.showToast(
												TopicReplyActivity.this,
												getString(R.string.drop_down_list_header_already_new));
								recoverDropDownListView();
							}
							// A -2 from the footer means no older replies, so bottom loading is
							// switched off for the rest of this screen's life.
							if (isBottom) {
								ToastUtils
										.showToast(
												TopicReplyActivity.this,
												getString(R.string.drop_down_list_footer_no_more_text));
								// 去除底部事件监听
								removeDropDownListViewOnBottom();
							}
						} else {
							ToastUtils.showToast(TopicReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				if (!isDropDown && !isBottom) {
					dismissLoadingDialog();
				}

				// The spinner is reset on failure too; the error toast appears only when a
				// connection exists.
				recoverDropDownListView();

				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_get_reply_fail));
			}
		});
	}

	/**
	 * Posts a reply of the given type ("0" from the send button, "1" from the emoji panel) after
	 * requiring a login and a non-null user id. Any parsed response clears the input and reloads
	 * newer replies with isMyReply set, so a rejected reply is toasted and its text still cleared.
	 */
	private void addChatReply(String content, String type) {

		if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
			ToastUtils.showToast(this, "请先登录");
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		if (getUserId_2() == null) { // 判空
			return;
		}

		showLoadingDialog();
		// The emoji panel and the soft keyboard are closed before the request so the list is
		// visible when the reload arrives.
		faceRelative.hideFaceView();
		// 关闭软键盘
		AppUtils.hideInputMethod(this);

		// Strips the reply-to prefix: "@Ann:  hello" split on "@Ann:" gives ["", "  hello"], and
		// index 1 trimmed is "hello". If the prefix is missing or nothing follows it, index 1 does
		// not exist and the catch leaves content unchanged.
		if (isReplyToUser) {
			try {
				content = content.split("@" + mReplyToUserName + ":")[1].trim();
			} catch (Exception e) {
			}
		}

		// Content is passed through AppUtils.getUTF8String before going into the URL;
		// mReplyToUserId is empty for a plain reply to the post.
		String url = UrlUtils.buildPostUrl("addChatReply", mInfo.getId(),
				AppUtils.getUTF8String(content), getUserId_2(),
				mReplyToUserId, type);
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();

				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {

					// A nonzero status is toasted but the code still falls through to clear the
					// box and reload.
					if (JsonUtils.getStatus(t) != 0) {
						ToastUtils.showToast(TopicReplyActivity.this,
								JsonUtils.getMsg(t));
					}
					mCeditReply.setText("");
					// The reload uses the current top reply's id as cursor, or "0" when the list
					// is empty, with direction "N" so the new reply lands at the top.
					if (mArrReplys.size() == 0) {
						getChatReply("0", "N", false, false, true);
					} else {
						getChatReply(mArrReplys.get(0).getId(), "N", false,
								false, true);
					}

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_reply_fail));
				}
				mCeditReply.setText("");
			}
		});

	}

	/**
	 * Creates the adapter lazily on the first call, handing it mArrReplys and the row-button
	 * handler; later calls pass the same list instance back so the adapter can refresh its rows.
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

	/**
	 * 回复完成，恢复DropDownListView的状态
	 */
	private void recoverDropDownListView() {
		// Both completion calls are made so whichever gesture is in progress, pull-down or footer,
		// is ended.
		mListReply.onDropDownComplete();
		mListReply.onBottomComplete();
	}

	/**
	 * 没有数据了，停止监听
	 */
	private void removeDropDownListViewOnBottom() {
		// Turns off the footer's load-more behaviour; nothing in this activity switches it back
		// on.
		mListReply.setHasMore(false);
		mListReply.setOnBottomStyle(false);
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the title bar, header, reply bar and tag popup, all of which
		// register this activity as their listener.
		switch (v.getId()) {

		case R.id.cimg_Headimg: { // 点击头像
			{
				Intent intentUser = new Intent(this, MeVisitorActivity.class);
				intentUser.putExtra("userId", mInfo.getUserId());
				startActivity(intentUser);
			}
			break;
		}
		case R.id.imgbtn_my_letter:
		{
			// Private letters require a login; the author's id, name and avatar path are passed so
			// the letter screen can show them.
			if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
				ToastUtils.showToast(this, "请先登录");
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			//发送私信
			Intent inteLetter = new Intent(TopicReplyActivity.this,
					MyPrivateLetterInfoActivity.class);
			inteLetter.putExtra("userId", mInfo.getUserId());
			inteLetter.putExtra("userName", mInfo.getUserName());
			inteLetter.putExtra("headUrl", mInfo.getUserHeadUrl());
			startActivity(inteLetter);
		}
			break;
		case R.id.imgbtn_Return: // 返回
			finish();
			break;
		// Opens the share dialog for this post; it is the only activity started for a result here,
		// and onActivityResult reacts to its DELETE_THIS_ACCOST result code.
		case R.id.imgbtn_titlebar_right:
			Intent intent = new Intent(this, ShareActivityDialog.class);
			intent.putExtra("id", mInfo.getId());
			intent.putExtra("title", mInfo.getContent());
			intent.putExtra("url",
					"http://app.example/app_web/ChatAction!toWapDetail.action?active=1&model=chat&fdId="
							+ mInfo.getId());
			intent.putExtra("imageUrl", "http://img.example/"
					+ mInfo.getImgUrl());
			intent.putExtra("type", "0");

			// 说明是所有者本人，可以显示删除按钮
			if (isStateLogined() && getUserId_2().equals(mInfo.getUserId())) {
				intent.putExtra("isMyAccostTopic", true);
			}
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.anim_alpha_in,
					R.anim.anim_alpha_out);

			break;

		case R.id.btn_Commit: // 发送回复
			String content = mCeditReply.getText().toString().trim();
			// Blank or whitespace-only text is ignored; the text watcher also keeps the button
			// disabled in that case.
			if ((content != null) && (!"".equals(content))) {
				addChatReply(content, "0");
			}
			break;

		case R.id.imgbtn_Lable: // 添加标签
			if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
				startActivity(new Intent(this, LoginActivity.class));
				break;
			}

			// The suggested tags are fetched once; later taps reopen the popup already built from
			// them.
			if (mArrCustomTags.isEmpty()) {
				selectCustomTag();
			} else {
				showPopupWindowTag();
			}
			break;

		case R.id.imgbtn_Follow: // 关注
			btnFollowOnClick();
			break;

		case R.id.squimg_Photo: // 图片
			// INVISIBLE hides the tags but keeps the overlay's space, so toggling never shifts the
			// header layout.
			if (mHeader_Lable.getVisibility() == View.VISIBLE) {
				mHeader_Lable.setVisibility(View.INVISIBLE);
			} else {
				mHeader_Lable.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.img_video_ic: {
			Intent intentVideo = new Intent(this, VideoFillPlayer.class);
			intentVideo.putExtra("URL", mInfo.getFdVideoUrl());
			intentVideo.putExtra("isNeedFullScreen", false);
			startActivity(intentVideo);
		}
			break;
		case R.id.text_BtnLike: // 想要
			btnLikeOnClick();
			break;
		// These ids belong to the popup's buttons, which initPopupWindowTags wires to this
		// activity.
		case R.id.btn_Sure_Popup: // 确定
			addChatTag();
			break;
		case R.id.btn_Cancel_Popup: // 取消
			dismissPopupWindowTag();
			break;

		}

	}

	class ReplyListDropDownListener implements
			DropDownListView.OnDropDownListener {

		/**
		 * Pull-down fetches replies newer than the current first item, or the first page with
		 * cursor "0" when the list is empty.
		 */
		@Override
		public void onDropDown() {
			if (mArrReplys.size() == 0) {
				getChatReply("0", "N", true, false, false);
			} else {
				getChatReply(mArrReplys.get(0).getId(), "N", true, false, false);
			}
		}
	}

	class ReplyListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (mArrReplys.size() == 0) {
				getChatReply("0", "N", false, true, false);
			} else {
				getChatReply(mArrReplys.get(mArrReplys.size() - 1).getId(),
						"O", false, true, false);
			}
		}

	}

	/**
	 * Result code the share dialog returns to ask for deletion or a report of this post.
	 */
	private static final int DELETE_THIS_ACCOST = 30002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The logged-in author deletes the post; anyone else gets a report dialog whose bean holds
		// the post id, the author's user id, the reporter's id and module "C".
		if (resultCode == DELETE_THIS_ACCOST) { // 删除或举报
			if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
				ToastUtils.showToast(this, getString(R.string.toast_please_login));
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}

			// 所有者本人则删除，否则举报
			if (isStateLogined() && getUserId_2().equals(mInfo.getUserId())) {
				deleteMyChat();
			} else {
				Intent intent = new Intent(this, ReportActivityDialog.class);
				ReportBean bean = new ReportBean();
				bean.setTopicId(mInfo.getId());
				bean.setReplyId(mInfo.getUserId());
				bean.setTipsterId(getUserId_2());
				bean.setModule("C");
				intent.putExtra("reportBean", bean);
				startActivity(intent);
			}
		}
		// The superclass is called for every result, including ones this method ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes this post; any parsed response toasts the server's message. On success, with a known
	 * position, a null typeId sets the DELETE_MY_CHAT result and any other typeId sends a
	 * broadcast with position and typeId; the screen then finishes, also when position is -1.
	 */
	private void deleteMyChat() {
		showLoadingDialog("正在删除");
		String url = UrlUtils.buildPostUrl("delMyChat", mInfo.getId());
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					ToastUtils.showToast(TopicReplyActivity.this,
							JsonUtils.getMsg(t));
					if (JsonUtils.hasStatusAndIsZero(t)) { // 删除成功，通知列表刷新
						if (position > -1){
							if (typeId == null) {
								setResult(DELETE_MY_CHAT);
							} else {
								Intent intent = new Intent(
										"com.lanlelio.sanfu.accost.delete.success");
								intent.putExtra("position", position);
								intent.putExtra("typeId", typeId);
								sendBroadcast(intent);
							}
						}

						finish();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_services_connect_fail));
			}
		});
	}

	/**
	 * Toggles following the author: isFollowed chooses between cancelAttention and attentionUser,
	 * and isFollowed and the icon change only when the server answers with status zero.
	 */
	private void btnFollowOnClick() {
		if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Guards against following oneself, which would only be reachable if the button were shown
		// on one's own post.
		if (getUserId_2().equals(mInfo.getUserId())) { // 不能关注自己
			ToastUtils.showToast(this, "不能关注自己");
			return;
		}

		showLoadingDialog("请稍候");
		if (isFollowed) {
			String url = UrlUtils.buildPostUrl("cancelAttention",
					getUserId_2(), mInfo.getUserId());
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					dismissLoadingDialog();

					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils
								.showToast(
										TopicReplyActivity.this,
										getString(R.string.toast_services_connect_fail));
					} else {

						if (JsonUtils.hasStatusAndIsZero(t)) { // 返回成功
							ToastUtils.showToast(TopicReplyActivity.this, "取消关注成功");
							isFollowed = false;
							mImgbtnFollow
									.setBackgroundResource(R.drawable.ic_accost_follow);
						} else {
							ToastUtils.showToast(TopicReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					dismissLoadingDialog();
					if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
						return;
					}
					ToastUtils
							.showToast(
									TopicReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
				}
			});
		} else { // 对该TA进行关注
			String url = UrlUtils.buildPostUrl("attentionUser", getUserId_2(),
					mInfo.getUserId());
			mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					dismissLoadingDialog();
					if (JsonUtils.getJsonObj(t) == null) {
						ToastUtils
								.showToast(
										TopicReplyActivity.this,
										getString(R.string.toast_services_connect_fail));
					} else {
						if (JsonUtils.hasStatusAndIsZero(t)) { // 返回成功
							ToastUtils.showToast(TopicReplyActivity.this, "关注成功");
							isFollowed = true;
							mImgbtnFollow
									.setBackgroundResource(R.drawable.ic_concerned);
						} else {
							ToastUtils.showToast(TopicReplyActivity.this,
									JsonUtils.getMsg(t));
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d(TAG, strMsg + "");
					dismissLoadingDialog();
					if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
						return;
					}
					ToastUtils
							.showToast(
									TopicReplyActivity.this,
									getString(R.string.toast_services_connect_fail));
				}
			});
		}

	}

	/**
	 * Likes the post. On status zero it broadcasts position, typeId and the visitorInstance extra
	 * (default 0) when position is known, then adds one to the local count, e.g. 7 becomes 8,
	 * without rereading the count from the server.
	 */
	private void btnLikeOnClick() {
		if (!isStateLogined()) { // 未登录状态，弹出对话框提示，指向登录activity
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		showLoadingDialog();
		String url = UrlUtils.buildPostUrl("praiseChat", mInfo.getId(),
				getUserId_2());
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils
							.showToast(TopicReplyActivity.this,	
									getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) { // 返回成功
						if (position > -1) {
							Intent intent = new Intent(
									"com.lanlelio.sanfu.accost.like.success");
							intent.putExtra("position", position);
							intent.putExtra("typeId", typeId);
							intent.putExtra("visitorInstance", getIntent().getIntExtra("visitorInstance", 0));
							sendBroadcast(intent);
						}
						int likeNum = mInfo.getLikeNum();
						likeNum++;
						mInfo.setLikeNum(likeNum);
						mHeader_TextLike.setText((likeNum) + "");
					} else {
						ToastUtils.showToast(TopicReplyActivity.this,
								JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_services_connect_fail));
			}
		});
	}

	class CeditReplyTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (isReplyToUser) {
				String placeholder = "@" + mReplyToUserName + ":";
				// Example with target "Ann": "@Ann:  " trims to "@Ann:" and disables sending;
				// "@Ann: hi" enables it; deleting the colon drops reply-to mode.
				if (!s.toString().trim().contains(placeholder)) {
					isReplyToUser = false;
					mReplyToUserId = "";
					mReplyToUserName = "";
				} else {
					if (placeholder.equals(s.toString().trim())) {
						setReplyCommitBtnUnclicked();
					} else {
						resetReplyCommitClicked();
					}
				}
			} else {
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
	 * Emoji selections of type 1 are sent at once as a reply of type "1", bypassing the text box;
	 * other types and deletions do nothing here.
	 */
	class faceSelectListener implements
			FaceRelativeLayout.OnCorpusSelectedListener {

		@Override
		public void onCorpusDeleted() {
		}

		@Override
		public void onCorpusSelected(ChatEmoji emoji, int type) {
			if (type == 1) {
				addChatReply(emoji.getCharacter(), type + "");
			}
		}
	}

	/**
	 * Greys out and disables the send button; used by the text watcher for blank text or a bare
	 * reply-to prefix.
	 */
	private void setReplyCommitBtnUnclicked() {
		mBtnReplyCommit.setBackgroundResource(R.drawable.shape_btn_unclicked);
		mBtnReplyCommit.setEnabled(false);
	}

	/**
	 * Restores the normal send background and enables the button once there is real content.
	 */
	private void resetReplyCommitClicked() {
		mBtnReplyCommit
				.setBackgroundResource(R.drawable.selector_btn_reply_send);
		mBtnReplyCommit.setEnabled(true);
	}

	@SuppressLint("HandlerLeak")
	private Handler mReplyBtnClickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Local index shadows the field position, which stays the post's index in the caller's
			// list.
			int position = msg.arg1;
			switch (msg.what) {
			case 0: // 头像
				btnReplyItemHeadOnClick(position);
				break;
			case 1: // 发给
				btnReplyItemToUserOnClick(position);
				break;
			case 2: // 回复
				btnReplyItemReplyOnClick(position);
				break;
			case 3: // 删除
				btnReplyItemDeleteOnClick(position);
				break;
			case 4: // 举报
				btnReplyItemReportOnClick(position);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击回复列表的item头像按钮，跳转至用户信息
	 * 
	 * @param position
	 */
	private void btnReplyItemHeadOnClick(int position) {
		Intent intentUser = new Intent(this, MeVisitorActivity.class);
		intentUser.putExtra("userId", mArrReplys.get(position).getReplierId());
		startActivity(intentUser);
	}

	/**
	 * 点击回复列表的item的发给按钮
	 * 
	 * @param position
	 */
	private void btnReplyItemToUserOnClick(int position) {
		ReplyBean replyBean = mArrReplys.get(position);
		isReplyToUser = true;
		mReplyToUserId = replyBean.getToUserId();
		mReplyToUserName = replyBean.getToUserName();
		mCeditReply.setText("@" + mReplyToUserName + ":  ");
		mCeditReply.setFocusable(true);
		mCeditReply.setFocusableInTouchMode(true);
		mCeditReply.requestFocus();
		mCeditReply.setSelection(mCeditReply.getText().length());
		// Toggles the soft keyboard so it appears for the focused box.
		mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 点击回复列表的item的回复按钮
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
	 * 点击回复列表的item的删除按钮
	 * 
	 * @param postion
	 */
	private void btnReplyItemDeleteOnClick(final int postion) {
		showLoadingDialog("正在删除");
		String url = UrlUtils.buildPostUrl("delChatReply", mArrReplys
				.get(postion).getId());
		mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(TopicReplyActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) { // 返回成功
						// remove(int) drops by index, not by object, because postion is an int.
						mArrReplys.remove(postion);
						updateReplyList();
					} else {
						ToastUtils.showToast(TopicReplyActivity.this,
								JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (!AppUtils.isConnectedIfNotToToast(TopicReplyActivity.this)) {
					return;
				}
				ToastUtils.showToast(TopicReplyActivity.this,
						getString(R.string.toast_services_connect_fail));
			}
		});
	}

	/**
	 * 点击回复列表的item的举报按钮
	 * 
	 * @param position
	 */
	private void btnReplyItemReportOnClick(int position) {
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		ReplyBean replyBean = mArrReplys.get(position);
		Intent intent = new Intent(this, ReportActivityDialog.class);
		ReportBean bean = new ReportBean();
		bean.setTopicId(mInfo.getId());
		bean.setReplyId(replyBean.getReplierId());
		bean.setTipsterId(getUserId_2());
		bean.setModule("CR");
		intent.putExtra("reportBean", bean);
		startActivity(intent);
	}

	// ===================popupwindow

	@SuppressLint("InflateParams")
	private void initPopupWindowTags() {
		View view = getLayoutInflater()
				.inflate(R.layout.popup_accost_tag, null);

		mPopupGridTags = (GridView) view.findViewById(R.id.grid_Tags_Popup);
		mPopupGridAdapter = new TagsPopupGridAdapter(this, mArrCustomTags);
		mPopupGridTags.setAdapter(mPopupGridAdapter);

		mPopupEdit = (ClearEditText) view.findViewById(R.id.cedit_Tag);

		view.findViewById(R.id.btn_Sure_Popup).setOnClickListener(this);
		view.findViewById(R.id.btn_Cancel_Popup).setOnClickListener(this);

		// 配置popupwindow
		mPopupWindowTag = new PopupWindow(view,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT, true);
		mPopupWindowTag.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
		// A non-null background drawable lets the popup close on outside touch and back press on
		// older Android versions.
		mPopupWindowTag.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * 显示popupwindow
	 */
	private void showPopupWindowTag() {
		// Shows the popup centered over the screen's root view; it needs initPopupWindowTags to
		// have run, which onClick guarantees through the mArrCustomTags check.
		mPopupWindowTag.showAtLocation((View) findViewById(R.id.layout),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * 隐藏popupwindow
	 */
	private void dismissPopupWindowTag() {
		// Only called after the popup exists, from addChatTag's callbacks and the popup's own
		// cancel button.
		mPopupWindowTag.dismiss();
	}
}
