/*
 * Lets a logged-in user enter a competition by choosing the men's or women's series, picking a
 * scene from a grid loaded from the server, writing a short introduction, and attaching either one
 * video with a cover image or three photos. onClick handles every tap. The gallery, the camera and
 * the recorder broadcast all feed sentPicToNext, which writes the image to disk and fills the next
 * empty slot, tracked by the isFirstImg/isSecondImg/isThirdImg flags. A video entry goes up in one
 * multipart post. A photo entry first posts the enrollment to get a rematch id, then chains
 * uploadFirstImage, uploadSecondImage and uploadThirdImage, each started from the previous success
 * callback. The isUpload*Succ flags let a later tap resume at the first upload that has not
 * succeeded.
 */
package com.lanlelio.sanfu.activity.match;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegRecorderActivity;
import com.lanlelio.sanfu.adapter.accost.PublishTopicPopupGridAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostTopicBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ImageUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 参加赛事的添加页面
 */
public class CompetitionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Slot flags, filled in order first, second, third by sentPicToNext; only the last filled slot
	 * shows its clear button, so slots can only be emptied in reverse order.
	 */
	private boolean isFirstImg;
	private boolean isSecondImg;
	private boolean isThirdImg;

	private static final String TAG = "CompetitionActivity";
	private PopupWindow mPopupWindowPhoto;
	private PopupWindow mPopupWindowTopic;
	private GridView mPopupGridTopic;

	private View titlebar;
	private TextView mTitle;

	private LinearLayout layout_photo;

	private ImageView iv_pop_vedio;

	private ImageView iv_photograph;
	private ImageView iv_local;
	private LinearLayout layout_take_photo;
	private TextView tv_photograph_gone;
	private LinearLayout layout_vedio;
	/** 系列id */
	private String seriesId;

	/** 系列选择：1男子，2女子，-1未选择 */
	private int situationId = -1;
	/**
	 * A non-empty id means the entry already exists on the server, so submitting skips enrollment
	 * and goes straight to the image uploads; sendCompetition overwrites it with the id the server
	 * returns.
	 */
	private String fdReMatchId = "";

	private ImageView img_photo1;
	private ImageView img_photo2;
	private ImageView img_photo3;
	private ImageView img_clear1;
	private ImageView img_clear2;
	private ImageView img_clear3;
	private FrameLayout layout_photo_one;
	private FrameLayout layout_photo_two;
	private FrameLayout layout_photo_three;

	private TextView tv_choose_talk;
	private LinearLayout boy_layout;
	private LinearLayout girl_layout;
	private ClearEditText cEdit;

	/**
	 * Match type id and name come from the starting intent and are sent with the scene query and
	 * with the submission.
	 */
	private String fdMatchTypeId = "";
	private String fdMatchTypeName = "";
	private boolean fdIsVideo = false;

	/**
	 * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 3;

	/**
	 * Crop output target set by startPhotoZoom and read back when RESULT_REQUEST_CODE returns.
	 */
	private Uri uriFile = null;

	/** 上传图片 */
	private File file;
	/**
	 * The camera writes its full-size image here through EXTRA_OUTPUT; onActivityResult checks
	 * that it exists before using it.
	 */
	private File tempFile;
	/**
	 * One file per photo slot; each upload step sends exactly one of these, in slot order.
	 */
	private File file1;
	private File file2;
	private File file3;

	/**
	 * Video path delivered by the recorder broadcast and posted as fdVideoUrl together with the
	 * cover in file.
	 */
	private File mVedioFile;

	/**
	 * Scene lists cached per series; an empty list makes the scene tap fetch from the server
	 * instead of showing the popup directly.
	 */
	private ArrayList<AccostTopicBean> mBoySitua = new ArrayList<AccostTopicBean>();
	private ArrayList<AccostTopicBean> mGirlSitua = new ArrayList<AccostTopicBean>();

	private PublishTopicPopupGridAdapter mPopupGridAdapter;

	/**
	 * Set only when the matching upload succeeds, so a retry after a partial failure resumes with
	 * the next image instead of resending earlier ones.
	 */
	private boolean isUploadFirstSucc;
	private boolean isUploadSecondSucc;

	/** 发布话题的预览广播接收者 */
	private PreviewCompetitionReceiver previewReceiver;

	/** 当前选择的情境名称与id */
	private String mCurrentTopicName = null;
	/**
	 * Sent as fdSceneId or sceneId; a null mCurrentTopicName blocks submission.
	 */
	private String mCurrentTopicId = null;

	/**
	 * Reads the match parameters from the intent, registers the preview receiver and builds the
	 * screen; the receiver must exist before the recorder can report a video.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_want_competition);
		Intent intent = getIntent();
		fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");
		fdMatchTypeName = intent.getStringExtra("fdMatchTypeName");
		fdReMatchId = intent.getStringExtra("fdRematchId");
		String fdIsv = intent.getStringExtra("fdIsVideo");
		// Any value other than "0" switches the screen into video mode, which uses only the first
		// slot, as the cover image.
		fdIsVideo = !fdIsv.equals("0");
		previewReceiver = new PreviewCompetitionReceiver();
		IntentFilter filter = new IntentFilter("com.lanlelio.sanfu.accost.publishTopic");
		// Passing the permission means only senders holding Constants.PERMISSION_PREVIEW can
		// deliver this broadcast.
		registerReceiver(previewReceiver, filter, Constants.PERMISSION_PREVIEW, null);
		initUi();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, since a registered receiver would
		// otherwise outlive the activity.
		unregisterReceiver(previewReceiver);
		super.onDestroy();
	}

	/** 初始化布局 */
	private void initUi() {
		// Wires the title bar, the three photo slots with their clear buttons, the scene text, the
		// intro editor and the two series buttons to this activity's onClick.
		titlebar = findViewById(R.id.competition_titlebar);
		mTitle = (TextView) titlebar.findViewById(R.id.title);
		mTitle.setText(R.string.fragment_match_first_tab_rematch);
		ImageView mReturn = (ImageView) titlebar.findViewById(R.id.imgbtn_Return);
		mReturn.setOnClickListener(this);
		Button btn_sure = (Button) titlebar.findViewById(R.id.btn_titlebar_right);
		btn_sure.setVisibility(View.VISIBLE);
		btn_sure.setText(getString(R.string.activity_publish_topic_titlebar_right));
		btn_sure.setOnClickListener(this);

		img_photo1 = (ImageView) findViewById(R.id.img_Photo1);
		img_photo2 = (ImageView) findViewById(R.id.img_Photo2);
		img_photo3 = (ImageView) findViewById(R.id.img_Photo3);
		img_clear1 = (ImageView) findViewById(R.id.img_Clear1);
		img_clear2 = (ImageView) findViewById(R.id.img_Clear2);
		img_clear3 = (ImageView) findViewById(R.id.img_Clear3);

		layout_photo_one = (FrameLayout) findViewById(R.id.frame_photo_one);
		layout_photo_two = (FrameLayout) findViewById(R.id.frame_photo_two);
		layout_photo_three = (FrameLayout) findViewById(R.id.frame_photo_three);
		// Video mode shows only slot one for the cover image; photo mode needs all three slots.
		if (!fdIsVideo) {
			layout_photo_three.setVisibility(View.VISIBLE);
			layout_photo_two.setVisibility(View.VISIBLE);

		} else {
			layout_photo_three.setVisibility(View.GONE);
			layout_photo_two.setVisibility(View.GONE);
		}

		tv_choose_talk = (TextView) findViewById(R.id.competition_text_Topic);
		cEdit = (ClearEditText) findViewById(R.id.competition_cedit_Content);

		boy_layout = (LinearLayout) findViewById(R.id.layout_choose_boy);
		girl_layout = (LinearLayout) findViewById(R.id.layout_choose_girl);

		tv_choose_talk.setOnClickListener(this);
		img_photo1.setOnClickListener(this);
		img_photo2.setOnClickListener(this);
		img_photo3.setOnClickListener(this);
		img_clear1.setOnClickListener(this);
		img_clear2.setOnClickListener(this);
		img_clear3.setOnClickListener(this);
		boy_layout.setOnClickListener(this);
		girl_layout.setOnClickListener(this);

	}

	/**
	 * Handles every tap: submission, the photo-source popup, slot viewing and clearing, series
	 * choice and the scene popup buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submit checks run in order (introduction, series, scene, then media); each failure shows
		// a toast and breaks without sending anything.
		case R.id.btn_titlebar_right:
			String content = cEdit.getText().toString();
			if (content == null || "".equals(content)) {
				ToastUtils.showToast(this, "请添加个人简介");
				break;
			}
			if (situationId == -1) {
				ToastUtils.showToast(this, "请选择男子系列或女子系列");
				break;
			}

			String seriesName;
			// situationId 1 selects the men's label; anything else reaching here is 2, the women's
			// label.
			if (situationId == 1) {
				seriesName = getResources().getString(R.string.fragment_match_second_tab_boy);
			} else {
				seriesName = getResources().getString(R.string.fragment_match_second_tab_girl);
			}
			if (null == mCurrentTopicName) {
				ToastUtils.showToast(this, "请选择情境");
				break;
			}
			// 发布视频
			if (fdIsVideo) {
				// In video mode the cover fills slot one only after the recorder broadcast
				// arrives, so isFirstImg is the check that a video exists.
				if (!isFirstImg) {
					ToastUtils.showToast(this, "请添加视频");
					break;
				}
				sendCompetitionVedio(content, seriesName);
			} else {// 发布照片
				// Resume path for an existing entry: after the first upload succeeded and the
				// second failed, for example, a new tap starts at uploadSecondImage.
				if (fdReMatchId != null && !(fdReMatchId.equals(""))) {
					showLoadingDialog();
					if (!isUploadFirstSucc) {
						uploadFirstImage();
					} else if (!isUploadSecondSucc) {
						uploadSecondImage();
					} else {
						uploadThirdImage();
					}
				} else {
					// Slots fill in order and only the last filled one can be cleared, so
					// isThirdImg being true means all three photos are present.
					if (!isThirdImg) {
						ToastUtils.showToast(this, "请添加3张图片");
						break;
					}
					sendCompetition(content, seriesName);
				}
			}
			break;
		// Lets the user pick any image from the gallery; the chosen uri returns under
		// IMAGE_REQUEST_CODE.
		case R.id.pop_local:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			mPopupWindowPhoto.dismiss();
			break;

		case R.id.pop_photograph:
			// The camera saves into a fresh cache file instead of returning data, so the result is
			// read back from tempFile.
			Intent intentFromCapture = new Intent("android.media.action.IMAGE_CAPTURE");
			tempFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_CACHE,
					AppUtils.buildImgFileName());
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			mPopupWindowPhoto.dismiss();
			break;

		// The recorder is not started for a result; its video and cover path come back through
		// PreviewCompetitionReceiver.
		case R.id.pop_vedio:
			Intent it = new Intent(this, FFmpegRecorderActivity.class);
			startActivity(it);
			mPopupWindowPhoto.dismiss();
			break;
		case R.id.imgbtn_Return:
			finish();
			break;

		case R.id.img_Photo1:
			// A filled slot opens the full-screen viewer with that slot's file path; an empty slot
			// opens the source chooser.
			if (isFirstImg) {
				Intent intent1 = new Intent(this, TouchImageActivity.class);
				String path1 = Uri.fromFile(file1).getPath();
				intent1.putExtra("URI", path1);
				startActivity(intent1);
			} else {
				initPopupWindowPhoto();
			}
			break;
		// Clearing resets only the flag, the placeholder image and the button; the slot's file is
		// replaced on the next fill.
		case R.id.img_Clear1:
			isFirstImg = false;
			img_photo1.setImageResource(R.drawable.ic_accost_addimg);
			img_clear1.setVisibility(View.GONE);
			break;
		case R.id.img_Photo2:
			if (isSecondImg) {
				Intent intent2 = new Intent(this, TouchImageActivity.class);
				String path2 = Uri.fromFile(file2).getPath();
				intent2.putExtra("URI", path2);
				startActivity(intent2);
			} else {
				initPopupWindowPhoto();
			}
			break;
		case R.id.img_Clear2:
			isSecondImg = false;
			img_photo2.setImageResource(R.drawable.ic_accost_addimg);
			// Clearing slot two makes slot one the last filled slot, so its clear button is shown
			// again.
			img_clear1.setVisibility(View.VISIBLE);
			img_clear2.setVisibility(View.GONE);
			break;
		case R.id.img_Photo3:
			if (isThirdImg) {
				Intent intent3 = new Intent(this, TouchImageActivity.class);
				String path3 = Uri.fromFile(file3).getPath();
				intent3.putExtra("URI", path3);
				startActivity(intent3);
			} else {
				initPopupWindowPhoto();
			}

			break;
		case R.id.img_Clear3:
			isThirdImg = false;
			img_photo3.setImageResource(R.drawable.ic_accost_addimg);
			img_clear2.setVisibility(View.VISIBLE);
			img_clear3.setVisibility(View.GONE);
			break;

		// Choosing a series highlights it and sets situationId and the fixed series id sent with
		// the scene query and the submission.
		case R.id.layout_choose_girl:
			girl_layout.setBackgroundResource(R.drawable.ic_match_publish_red);
			boy_layout.setBackgroundResource(R.drawable.ic_match_publish_gray);
			situationId = 2;
			seriesId = "4028813c4adbbe31014add2277a6001a";
			break;

		case R.id.layout_choose_boy:
			boy_layout.setBackgroundResource(R.drawable.ic_match_publish_red);
			girl_layout.setBackgroundResource(R.drawable.ic_match_publish_gray);
			situationId = 1;
			seriesId = "4028813c4adbbe31014add1d814b0004";
			break;
		// Scenes depend on the series, so a series must be chosen first; a cached list is shown at
		// once, otherwise getTalk fetches it and opens the popup itself.
		case R.id.competition_text_Topic:
			if (situationId == -1) {
				ToastUtils.showToast(this, "请选择男子系列或女子系列");
				break;
			}
			if (situationId == 1) {
				if (mBoySitua.isEmpty()) {
					getTalk();
				} else {
					showPopupWindowTopic();
					updateGrid(mBoySitua);
					return;
				}
			} else {
				if (mGirlSitua.isEmpty()) {
					getTalk();
				} else {
					showPopupWindowTopic();
					updateGrid(mGirlSitua);
					return;
				}
			}

			break;
		// -1 means no grid item is chosen; otherwise the position indexes the list of the current
		// series to get the scene name and id.
		case R.id.match_btn_Sure_Popup:
			if (mPopupGridAdapter.getCurrentChoisePosition() == -1) {
				ToastUtils.showToast(this, "请添加情境");
				return;
			}
			if (situationId == 1) {
				mCurrentTopicName = mBoySitua.get(mPopupGridAdapter.getCurrentChoisePosition())
						.getName();
				mCurrentTopicId = mBoySitua.get(mPopupGridAdapter.getCurrentChoisePosition())
						.getId();
				setTopicText(mCurrentTopicName);
			} else {
				mCurrentTopicName = mGirlSitua.get(mPopupGridAdapter.getCurrentChoisePosition())
						.getName();
				mCurrentTopicId = mGirlSitua.get(mPopupGridAdapter.getCurrentChoisePosition())
						.getId();
				setTopicText(mCurrentTopicName);
			}
			dismissPopupWindowTopic();
			break;

		case R.id.match_btn_Cancel_Popup:
			dismissPopupWindowTopic();
			break;
		}
	}

	/**
	 * Shows the chosen scene name and switches the label to its selected background.
	 */
	private void setTopicText(String text) {
		tv_choose_talk.setText(text);
		tv_choose_talk.setBackgroundResource(R.drawable.shape_accost_topic_background_curr);
	}

	/**
	 * Routes gallery, camera and crop results into startPhoto; resultCode 0 is RESULT_CANCELED, so
	 * cancelled pickers are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != 0) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data != null) {
					startPhoto(data.getData());
				} else {
					ToastUtils.showToast(this, getString(R.string.toast_choose_photo_fail));
				}
				break;
			case CAMERA_REQUEST_CODE:
				// The camera result carries no image data, so success is judged by tempFile
				// existing on disk.
				if (tempFile != null && tempFile.exists()) {
					startPhoto(Uri.fromFile(tempFile));
				} else {
					ToastUtils.showToast(this, getString(R.string.toast_get_photo_path_fail));
				}
				break;
			// Crop results are read from uriFile, the output target set by startPhotoZoom.
			case RESULT_REQUEST_CODE:
				if (uriFile != null) {
					startPhoto(uriFile);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化图片popupwindow
	 */
	public void initPopupWindowPhoto() {
		// Builds a new chooser popup on each call; video mode shows only the record option, photo
		// mode only camera and gallery.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 绑定布局文件
		View view = mLayoutInflater.inflate(R.layout.layout_photograph_local, null);
		iv_photograph = (ImageView) view.findViewById(R.id.pop_photograph);
		iv_local = (ImageView) view.findViewById(R.id.pop_local);
		iv_pop_vedio = (ImageView) view.findViewById(R.id.pop_vedio);
		tv_photograph_gone = (TextView) view.findViewById(R.id.pop_TextExit);
		layout_vedio = (LinearLayout) view.findViewById(R.id.layout_vedio);
		layout_take_photo = (LinearLayout) view.findViewById(R.id.layout_take_photo);
		layout_photo = (LinearLayout) view.findViewById(R.id.layout_photo);
		if (!fdIsVideo) {
			layout_vedio.setVisibility(View.GONE);
			layout_take_photo.setVisibility(View.VISIBLE);
			layout_photo.setVisibility(View.VISIBLE);
		} else {
			layout_vedio.setVisibility(View.VISIBLE);
			layout_take_photo.setVisibility(View.GONE);
			layout_photo.setVisibility(View.GONE);
		}
		iv_photograph.setOnClickListener(this);
		iv_local.setOnClickListener(this);
		iv_pop_vedio.setOnClickListener(this);
		tv_photograph_gone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindowPhoto.dismiss();
			}
		});
		// A focusable full-screen popup; the background drawable is set so that outside touches
		// and back can dismiss it.
		mPopupWindowPhoto = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);// 显示大小 布局填充满即可
		mPopupWindowPhoto.setAnimationStyle(R.style.PopMenuWindowTranslateStyle);// 设置动画
		mPopupWindowPhoto.setBackgroundDrawable(new BitmapDrawable());
		// 显示位置与当前Activity一致
		mPopupWindowPhoto.showAtLocation((View) findViewById(R.id.want_competition_layout), Gravity.CENTER,
				0, 0);
	}

	/** 初始化情景选择框 */
	private void initPopupWindowTopic() {
		// Built once, lazily, by showPopupWindowTopic; the confirm and cancel buttons are handled
		// in onClick.
		View view_topic = getLayoutInflater().inflate(R.layout.popup_match_choice_topic, null);
		// 初始化布局中控件
		mPopupGridTopic = (GridView) view_topic.findViewById(R.id.match_grid_Topic_Popup);

		view_topic.findViewById(R.id.match_btn_Sure_Popup).setOnClickListener(this);
		view_topic.findViewById(R.id.match_btn_Cancel_Popup).setOnClickListener(this);

		mPopupWindowTopic = new PopupWindow(view_topic, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);// 显示大小 布局填充满即可
		mPopupWindowTopic.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);// 设置动画
		mPopupWindowTopic.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 更新情景 */
	private void updateGrid(ArrayList<AccostTopicBean> mArrSitua) {
		// The adapter is created on first use and then reused through updateList; mPopupGridTopic
		// must exist already, which both callers ensure by showing the popup first.
		if (mPopupGridAdapter == null) {
			mPopupGridAdapter = new PublishTopicPopupGridAdapter(this, mArrSitua);
			mPopupGridTopic.setAdapter(mPopupGridAdapter);
			return;
		}
		mPopupGridAdapter.updateList(mArrSitua);
	}

	/** 显示情景选择框 */
	private void showPopupWindowTopic() {
		// Creates the scene popup on the first call only, then shows it centred over the activity
		// layout.
		if (this.mPopupWindowTopic == null) {
			initPopupWindowTopic();
		}
		// 显示位置与当前Activity一致
		mPopupWindowTopic.showAtLocation((View) findViewById(R.id.want_competition_layout),
				Gravity.CENTER, 0, 0);
	}

	/** 销毁情景选择框 */
	private void dismissPopupWindowTopic() {
		mPopupWindowTopic.dismiss();
	}

	/**
	 * Fetches the scenes for the chosen series and match type, caches them in the list for the
	 * current series and opens the popup; a response without a list only closes the loading
	 * dialog.
	 */
	private void getTalk() {
		showLoadingDialog();
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getScene", seriesId, fdMatchTypeId),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						// A response that is not JSON is treated as a server failure.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(CompetitionActivity.this,
									getString(R.string.toast_services_connect_fail));
							return;
						}
						// 根据后台返回的信息判断是否成功获取话题选项
						if (JsonUtils.hasList(t)) {// 成功
							// A list that is missing or empty is also reported as a server
							// failure, and nothing is cached.
							ArrayList<AccostTopicBean> matchTalk = JsonUtils.getMatchSituation(t);
							if (matchTalk == null || matchTalk.isEmpty()) {
								ToastUtils.showToast(CompetitionActivity.this,
										getString(R.string.toast_services_connect_fail));
								return;
							}
							if (situationId == 1) {
								mBoySitua.addAll(matchTalk);
							} else {
								mGirlSitua.addAll(matchTalk);
							}

							showPopupWindowTopic();
							updateGrid(matchTalk);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						// The generic server toast is shown only when this check returns true.
						if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
							ToastUtils.showToast(CompetitionActivity.this,
									getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * Asks the system crop activity for a 504 by 636 JPEG, with the same aspect ratio, written to
	 * a new file in the match folder; the result comes back under RESULT_REQUEST_CODE.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例
		intent.putExtra("aspectX", 504);
		intent.putExtra("aspectY", 636);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 504);
		intent.putExtra("outputY", 636);

		// The output file and its uri are kept in fields because the crop result intent does not
		// carry them back.
		file = AppUtils.buildFilePathAndName(Constants.FILE_PATH_MATCH,
				AppUtils.buildImgFileName());
		uriFile = Uri.fromFile(file);

		intent.putExtra("return-data", false);
		intent.putExtra("output", uriFile);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Returns null when the uri cannot be opened or the stream cannot be decoded, and
	 * sentPicToNext treats both as a failed pick.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Picks a fresh target file in the accost folder before sentPicToNext writes the image into
	 * it.
	 */
	public void startPhoto(Uri uri) {
		file = AppUtils.buildFilePathAndName(Constants.FILE_PATH_ACCOST,
				AppUtils.buildImgFileName());

		sentPicToNext(uri);
	}

	/** 广播发送过来的消息 */
	class PreviewCompetitionReceiver extends BroadcastReceiver {

		/**
		 * Handles the recorder's broadcast: the cover image becomes both source and target, so
		 * sentPicToNext rewrites it in place, and the video path is kept for upload.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.lanlelio.sanfu.accost.publishTopic")) {
				file = new File(intent.getStringExtra("imagePath"));
				mVedioFile = new File(intent.getStringExtra("path"));
				Uri uri = Uri.fromFile(file);
				sentPicToNext(uri);
			}
		}

	}

	/**
	 * Decodes the source image, saves it to file at full JPEG quality, reloads a scaled-down copy
	 * from that path, rewrites the file with the small copy and shows it in a slot; video mode
	 * always uses slot one, photo mode the first empty slot.
	 */
	private void sentPicToNext(Uri uri) {
		Bitmap bm = decodeUriAsBitmap(uri);
		if (bm == null) {
			// Clearing file on failure keeps a failed pick from being uploaded as a cover.
			file = null;
			ToastUtils.showToast(this, getString(R.string.toast_choose_photo_fail));
			return;
		}
		try {
			// The first write is needed because ImageUtils.getSmallBitmap reads from the file path
			// rather than from the decoded bitmap.
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			String filePath = file.getAbsolutePath();
			Bitmap b = ImageUtils.getSmallBitmap(filePath);
			if (fdIsVideo) {
				// Video mode replaces slot one each time, so a new recording swaps the cover
				// instead of filling another slot.
				FileOutputStream fos1 = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
				img_photo1.setImageBitmap(b);
				img_clear1.setVisibility(View.VISIBLE);
				isFirstImg = true;
			} else {
				// Each branch binds file to the slot's field before writing, so every slot keeps
				// its own file.
				if (!isFirstImg) {
					file1 = file;
					FileOutputStream fos1 = new FileOutputStream(file1);
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
					img_photo1.setImageBitmap(b);
					img_clear1.setVisibility(View.VISIBLE);
					isFirstImg = true;
				} else if (!isSecondImg) {
					file2 = file;
					FileOutputStream fos1 = new FileOutputStream(file2);
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
					img_photo2.setImageBitmap(b);
					img_clear1.setVisibility(View.GONE);
					img_clear2.setVisibility(View.VISIBLE);
					isSecondImg = true;
				} else {
					file3 = file;
					FileOutputStream fos1 = new FileOutputStream(file3);
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
					img_photo3.setImageBitmap(b);
					img_clear2.setVisibility(View.GONE);
					img_clear3.setVisibility(View.VISIBLE);
					isThirdImg = true;
				}
			}
		} catch (FileNotFoundException e) {
			// If the target cannot be opened, file is cleared and no slot changes.
			file = null;
			return;
		}

	}

	/**
	 * Logged-out users are sent to login and nothing is posted; otherwise the form fields, the
	 * video and the cover go in one multipart post, and a zero status shows the server message and
	 * closes the screen.
	 */
	private void sendCompetitionVedio(String content, String seriesName) {
		if (!isStateLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			AppUtils.hideInputMethod(this);
			AjaxParams params = new AjaxParams();// 建立ajax链接参数
			String url = "http://app.contest-host.example/app_match/m/RematchAction!addRematchVideo.action";

			showLoadingDialog("正在提交");
			try {
				params.put("fdMatchTypeId", AppUtils.getUTF8String(fdMatchTypeId));
				params.put("fdContent", AppUtils.getUTF8String(content));
				params.put("fdAppUserId", getUserId_2());
				params.put("fdSeriesId", seriesId);
				params.put("fdSeriesName", AppUtils.getUTF8String(seriesName));
				params.put("fdSceneId", mCurrentTopicId);
				params.put("fdChatType", "1");
				params.put("fdVideoUrl", mVedioFile);
				// Putting a File opens it, so a missing video or cover throws here, and the post
				// below is skipped.
				params.put("fdImageUrl", file);

				mBaseFinalHttp.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(CompetitionActivity.this,
									getString(R.string.toast_services_connect_fail));
							return;
						}
						// Either way the server message is shown; only a zero status also finishes
						// the activity.
						if (JsonUtils.hasStatusAndIsZero(t)) {
							ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
							finish();
						} else {
							ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
							ToastUtils.showToast(CompetitionActivity.this,
									getString(R.string.toast_services_connect_fail));
						}
					}
				});

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** 提交参赛信息，成功后依次上传图片 */
	private void sendCompetition(String content, String seriesName) {
		// Enrollment sends the text fields in the URL; on success the returned rematch id starts
		// the image chain, and the loading dialog stays open until the chain ends or any step
		// fails.
		if (!isStateLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			showLoadingDialog("正在提交");
			AppUtils.hideInputMethod(this);
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("enrollRematch", fdMatchTypeId,
					AppUtils.getUTF8String(fdMatchTypeName), getUserId_2(),
					AppUtils.getUTF8String(content), seriesId, AppUtils.getUTF8String(seriesName)),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							if (JsonUtils.getJsonObj(t) == null) {
								dismissLoadingDialog();
								ToastUtils.showToast(CompetitionActivity.this,
										getString(R.string.toast_services_connect_fail));
								return;
							}
							if (JsonUtils.hasStatusAndIsZero(t)) {
								// The id is stored in the field so a retry after a failed upload
								// takes the resume branch in onClick instead of enrolling again.
								fdReMatchId = JsonUtils.getRematchId(t);
								// An empty id counts as failure even when the status is zero,
								// because the uploads need it.
								if ("".equals(fdReMatchId)) {
									dismissLoadingDialog();
									ToastUtils.showToast(CompetitionActivity.this, "提交失败");
								} else {
									uploadFirstImage();
								}
							} else {
								dismissLoadingDialog();
								ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, strMsg + "");
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
								ToastUtils.showToast(CompetitionActivity.this,
										getString(R.string.toast_services_connect_fail));
							}
						}
					});
		}
	}

	/** 上传第一张图片 */
	private void uploadFirstImage() {
		// Sends slot one's file with the rematch and scene ids; on a zero status it marks step one
		// done and starts the second upload.
		String url = "http://app.contest-host.example/app_match/m/UploadAction!uploadRematch.action";// 地址
		AjaxParams params = new AjaxParams();// 建立ajax链接参数

		try {
			params.put("file", file1);
			params.put("rematchId", fdReMatchId);
			params.put("sceneId",  mCurrentTopicId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mBaseFinalHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					dismissLoadingDialog();
					ToastUtils.showToast(CompetitionActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}
				// 通过t 判断是否上传成功
				if (JsonUtils.hasStatusAndIsZero(t)) {// 成功
					// The flag is set before chaining, so a retry after a later failure skips this
					// image.
					isUploadFirstSucc = true;
					uploadSecondImage();
				} else {
					dismissLoadingDialog();
					ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
					ToastUtils.showToast(CompetitionActivity.this, "图片上传失败，请重新上传");
				}
			}
		});
	}

	/** 上传第二张图片 */
	private void uploadSecondImage() {
		// Same endpoint and fields as the first step, for slot two; on success it marks step two
		// done and starts the third upload.
		String url = "http://app.contest-host.example/app_match/m/UploadAction!uploadRematch.action";// 地址
		AjaxParams params = new AjaxParams();// 建立ajax链接参数

		try {
			params.put("file", file2);
			params.put("rematchId", fdReMatchId);
			params.put("sceneId",  mCurrentTopicId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mBaseFinalHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				if (JsonUtils.getJsonObj(t) == null) {
					dismissLoadingDialog();
					ToastUtils.showToast(CompetitionActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}
				// 通过t 判断是否上传成功
				if (JsonUtils.hasStatusAndIsZero(t)) {// 成功
					isUploadSecondSucc = true;
					uploadThirdImage();
				} else {
					dismissLoadingDialog();
					ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
					ToastUtils.showToast(CompetitionActivity.this, "图片上传失败，请重新上传");
				}
			}
		});
	}

	/** 上传第三张图片 */
	private void uploadThirdImage() {
		// Last step of the chain, for slot three; it closes the loading dialog first because no
		// further request follows.
		String url = "http://app.contest-host.example/app_match/m/UploadAction!uploadRematch.action";// 地址
		AjaxParams params = new AjaxParams();// 建立ajax链接参数

		try {
			params.put("file", file3);
			params.put("rematchId", fdReMatchId);
			params.put("sceneId",  mCurrentTopicId);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mBaseFinalHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(CompetitionActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}
				// 通过t 判断是否上传成功
				if (JsonUtils.hasStatusAndIsZero(t)) {// 成功
					// A zero status means all three images are stored, so the screen closes; any
					// other status shows the server message and keeps the form for another try.
					ToastUtils.showToast(CompetitionActivity.this, "发布成功，火速拉票吧～");
					finish();
				} else {
					ToastUtils.showToast(CompetitionActivity.this, JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(CompetitionActivity.this)) {
					ToastUtils.showToast(CompetitionActivity.this, "图片上传失败，请重新上传");
				}
			}
		});
	}

}
