/*
 * Lets a logged-in user publish a post of text plus either one cropped photo or a recorded video
 * into a chosen topic. onCreate reads the entry intent (pk flag, chat id, topic name and id, video
 * flag) and registers a receiver before building the UI, because the photo popup is laid out once
 * from isVideo. Images go from the camera or gallery through the system crop screen into
 * getImageToView, which re-encodes them as JPEG into mFile. Videos and their thumbnails arrive by
 * broadcast from the preview screen. Topics are fetched on first use of the chooser, and a tapped
 * topic is held as "current" until confirm copies it into channelTypeId. Publishing posts a
 * multipart form to one of two endpoints and, on success, sets a result or broadcasts a refresh.
 */
package com.lanlelio.sanfu.activity.accost;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegPreviewActivity;
import com.lanlelio.sanfu.activity.vedio.FFmpegRecorderActivity;
import com.lanlelio.sanfu.adapter.accost.PublishTopicPopupListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostTopicBean;
import com.lanlelio.sanfu.utils.AppUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 类描述：发表话题
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {
	final public static String TAG = "PublishTopicActivity";
	/**
	 * Request codes that onActivityResult uses to tell apart gallery, camera and crop results.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;// 本地
	private static final int CAMERA_REQUEST_CODE = 2;// 拍照
	private static final int RESULT_REQUEST_CODE = 3;// 裁剪
	
	/**
	 * Result codes; PK_SUCCESS is passed to setResult after a successful pk post.
	 */
	public static final int PUBLISH_SUCCESS = 10101;
	public static final int PK_SUCCESS = 10102;
	
	private ImageView mImgPhoto, mImgClearPhoto;// 图片选择
	private ImageButton mImgbtnChoiceTopci;// 话题选择
	private TextView mTextTopic;// 话题名称
	private ClearEditText mCeditContent;// 发布内容
	/**
	 * mFile is uploaded as fdImageUrl and mVedioFile as fdVideoUrl; mFile is set by
	 * startPhotoZoom, startPhoto or the preview broadcast, and nulled on clear or decode/write
	 * failure.
	 */
	private File mFile, mVedioFile;
	/**
	 * channelTypeId is the value sent as fdMatchTypeId and is overwritten when a topic is
	 * confirmed in the chooser.
	 */
	private String channelName,channelTypeId;// 进入时传入的话题名称和ID
	
	private ListView mListView;// 话题列表
	private PublishTopicPopupListAdapter mListAdapter;// 话题列表Adapter
	/**
	 * Topic types from the server; their emptiness decides whether the chooser fetches or just
	 * shows.
	 */
	private ArrayList<AccostTopicBean> mArrTopicsType = new ArrayList<AccostTopicBean>(); //话题类型
	/**
	 * One sub-list is appended per type that carries listMatchType, so its size can be smaller
	 * than mArrTopicsType.
	 */
	private ArrayList<ArrayList<AccostTopicBean>> mArrTopicList = new ArrayList<ArrayList<AccostTopicBean>>();//各话题类型下的话题列表
	
	private PopupWindow mPopupWindowTopic, mPopupWindowPhoto;
	
	/**
	 * Gates publishing and decides whether tapping the photo view opens the picker or a preview.
	 */
	private boolean isPhotoViewHasPhoto = false;// 判断照片显示框内是否有照片
	/**
	 * Chooses the popup layout, the preview screen and the upload fields; set from the intent and
	 * by the preview broadcast.
	 */
	private boolean isVideo = false;
	private boolean isPk ;
	private String pkChatId;
	/**
	 * The Final* values are set only on confirm, while the Current* values below change with every
	 * currentId broadcast.
	 */
	private String mFinalTopicName = null;// 最终选择的话题名称  文本
	private String mFinalTopicIsVedio = "";//是否开通视屏功能
	private String mFinalTopicTypeId = null;//最终选择的话题名称  搜索使用的ID
	private String mCurrentTopicName = null;// 当前选择的话题名称
	private String mCurrentTopicIsVedio = "";//当前选择的话题是否开通视频功能
	private String mCurrentTopicTypeId = null;// 当前选择的话题的  搜索key  id
	
	String filePath;// 视频路径
	String imagePath;// 视频预览图路径
	
	/**
	 * Target of the crop output, read back when the crop result arrives.
	 */
	Uri uriFile = null;
	
	private PreviewReceiver previewReceiver;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);
		Intent intent = getIntent();
		//用于pk
		  isPk = intent.getBooleanExtra("pk", false);
		  if(isPk){
			pkChatId = intent.getStringExtra("chatId");
		  }
		  
		  channelName = intent.getStringExtra("name");
		  channelTypeId= intent.getStringExtra("id");
		  // Any non-null value other than "0" turns video mode on; "1" gives true, "0" gives
		  // false, and a missing extra leaves it false.
		  String strIsVideo = intent.getStringExtra("isVideo");
		  if(strIsVideo!=null){
			if(strIsVideo.equals("0")){
				isVideo = false;
			}else {
				isVideo = true;
			}
		  }
		  
		// Both actions share one receiver; the permission argument limits delivery to senders
		// holding Constants.PERMISSION_PREVIEW.
		previewReceiver = new PreviewReceiver();
	    IntentFilter filter=new IntentFilter();
	    filter.addAction("com.lanlelio.sanfu.accost.publishTopic");//预览界面
	    filter.addAction("com.lanlelio.sanfu.accost.publishTopic.currentId");
	    registerReceiver(previewReceiver, filter, Constants.PERMISSION_PREVIEW, null);
	    
		// Must run after isVideo is read, since initPopupWindowPhoto picks its layout from it.
		initUi();
		
	}

	/** 
	 * 初始化UI
	 */
	private void initUi() {
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		TextView textTitle = (TextView) titlebar.findViewById(R.id.title);
		textTitle.setText(getString(R.string.app_accost_button_issue));
		Button btn = (Button) titlebar.findViewById(R.id.btn_titlebar_right);
		btn.setVisibility(View.VISIBLE);
		btn.setText(getString(R.string.activity_publish_topic_titlebar_right));
		btn.setOnClickListener(this);

		mImgPhoto = (ImageView) findViewById(R.id.img_Photo);
		mImgPhoto.setOnClickListener(this);
		mImgClearPhoto = (ImageView) findViewById(R.id.img_Clear);
		mImgClearPhoto.setOnClickListener(this);
		mImgbtnChoiceTopci = (ImageButton) findViewById(R.id.imgbtn_ChoiceTopic);
		mTextTopic = (TextView) findViewById(R.id.text_Topic);

		// Shows the topic passed in (possibly null) and switches both views to their selected
		// backgrounds unconditionally.
		setTopicText(  channelName);
	
		
		mCeditContent = (ClearEditText) findViewById(R.id.cedit_Content);
		mImgbtnChoiceTopci.setOnClickListener(this);

		// The photo popup is built only here, so a later change to isVideo does not change which
		// options it shows.
		initPopupWindowPhoto();// 初始化照相popupWindow
	}

	/** 
	 * 获取后台话题数据
	 */
	private void getTalk() {
		// The loading dialog is dismissed in both callbacks.
		showLoadingDialog();
		String getUrl = UrlUtils.buildGetUrl("getBigTypeAndMatchTypeList");
		mBaseFinalHttp.get(getUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String info) {
				dismissLoadingDialog();
				// If the reply parses as JSON but JsonUtils.hasList is false, nothing is shown.
				if (JsonUtils.getJsonObj(info) == null) {
					ToastUtils.showToast(
							PublishTopicActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasList(info)) {

					// Both lists are cleared before parsing so that a repeated fetch does not
					// append duplicate types or sub-lists.
					mArrTopicsType.clear();
					mArrTopicList.clear();
					ArrayList<AccostTopicBean> list = parseAccostTalk(info);
					if (list != null && !list.isEmpty()) {
						mArrTopicsType.addAll(list);
						// The popup is rebuilt on every successful fetch around the freshly filled
						// lists.
						initPopupWindowTopic();// 初始化话题选择popupWindow
						showPopupWindowTopic();
					} else {
						ToastUtils.showToast(PublishTopicActivity.this,
								getString(R.string.toast_services_nodata));// 无数据
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				// The server-failure toast appears only when AppUtils.isConnectedIfNotToToast
				// returns true.
				if (AppUtils.isConnectedIfNotToToast(PublishTopicActivity.this)) {
					ToastUtils.showToast(PublishTopicActivity.this,
							getString(R.string.toast_services_connect_fail));// 服务器链接失败
				}
			}
		});
	}

	/** 
	 * 初始化话题popupWindow
	 */
	private void initPopupWindowTopic() {
		// 获取自定义布局文件popup_choice_topics.xml的视图
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_choice_topics, null);
		mListView = (ListView) popupView.findViewById(R.id.list);
		// The adapter receives the activity's own list objects, so later clears and refills are
		// what it displays.
		mListAdapter = new PublishTopicPopupListAdapter(this, mArrTopicsType,mArrTopicList);
		mListView.setAdapter(mListAdapter);
		popupView.findViewById(R.id.btn_Sure_Popup).setOnClickListener(this);
		popupView.findViewById(R.id.btn_Cancel_Popup).setOnClickListener(this);
		// 创建全屏的PopupWindow实例
		mPopupWindowTopic = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
		//设置popupWindow的动画
		mPopupWindowTopic.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他点击无效
		mPopupWindowTopic.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 话题POPUP_WINDOW - SHOW */
	private void showPopupWindowTopic() {
		// Callers reach this only after initPopupWindowTopic has run: via a successful fetch, or
		// when mArrTopicsType is non-empty, which only that fetch produces.
		mPopupWindowTopic.showAtLocation((View) findViewById(R.id.layout),
			Gravity.CENTER, 0, 0);
	}

	/** 话题POPUP_WINDOW - DISMISS */
	private void dismissPopupWindowTopic() {
		mPopupWindowTopic.dismiss();
	}

	/** 
	 * 初始化照相PopupWindow
	 */
	private void initPopupWindowPhoto() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 自定义的布局
		View view = inflater.inflate(R.layout.layout_photograph_local, null);
		// 退出
		view.findViewById(R.id.pop_TextExit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopupWindowPhoto();
			}
		});
		
		LinearLayout layoutVedio = (LinearLayout) view.findViewById(R.id.layout_vedio);
		LinearLayout layoutPhotograph = (LinearLayout) view.findViewById(R.id.layout_take_photo);
		LinearLayout layoutLocal = (LinearLayout) view.findViewById(R.id.layout_photo);
		
		//显示拍照或者是摄像头
		if(isVideo){
			layoutVedio.setVisibility(View.VISIBLE);
			layoutPhotograph.setVisibility(View.GONE);
			layoutLocal.setVisibility(View.GONE);
			//摄像头
			view.findViewById(R.id.pop_vedio).setOnClickListener(this);
		}else {
			layoutVedio.setVisibility(View.GONE);
			layoutPhotograph.setVisibility(View.VISIBLE);
			layoutLocal.setVisibility(View.VISIBLE);
			//拍照
			view.findViewById(R.id.pop_photograph).setOnClickListener(this);
			// 本地
			view.findViewById(R.id.pop_local).setOnClickListener(this);
		}
		
		

		// 创建全屏的PopupWindow实例，true 焦点
		mPopupWindowPhoto = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		//设置popupWindow的动画
		mPopupWindowPhoto.setAnimationStyle(R.style.PopMenuWindowTranslateStyle);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他点击无效
		mPopupWindowPhoto.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 照相POPUP_WINDOW - SHOW */
	private void showPopupWindowPhoto() {
		mPopupWindowPhoto.showAtLocation((View) findViewById(R.id.layout),
				Gravity.CENTER, 0, 0);
	}

	/** 照相POPUP_WINDOW - DISMISS */
	private void dismissPopupWindowPhoto() {
		mPopupWindowPhoto.dismiss();
	}

	/**
	 * 通过最终选择话题的名称给话题名称TextView赋值
	 * 
	 * @param name
	 *            话题名称
	 */
	private void setTopicText(String name) {
		// Called at start with the entry topic and again with the confirmed topic from the
		// chooser.
		mTextTopic.setText(name);
		mTextTopic.setBackgroundResource(R.drawable.shape_accost_topic_background_curr);
		mImgbtnChoiceTopci.setBackgroundResource(R.drawable.ic_accost_btn_topic_curr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Publish checks run in order: login, photo or video present, non-empty trimmed text,
		// non-empty channelTypeId; the first one that fails shows its toast and stops.
		case R.id.btn_titlebar_right:// 确认 - 发布
			if (isStateLogined()) {
				if (isPhotoViewHasPhoto) {
					String msg = mCeditContent.getText().toString().trim();
					if(msg==null || "".equals(msg)){
						ToastUtils.showToast(PublishTopicActivity.this, getString(R.string.toast_publish_edit_content));
					}else {
						if(channelTypeId==null || channelTypeId.equals("")){
							ToastUtils.showToast(PublishTopicActivity.this, getString(R.string.toast_publish_edit_topic_name));
						}else {
							addChat(msg,mFinalTopicName,channelTypeId);
						}
					}
				} else {
					// 没有选择照片
					if(isVideo){
						ToastUtils.showToast(PublishTopicActivity.this,getString(R.string.toast_publish_not_vedio));
					}else {
						ToastUtils.showToast(PublishTopicActivity.this,
								getString(R.string.toast_publish_not_photo));
					}
				}
			} else {
				// 未登录
				ToastUtils.showToast(PublishTopicActivity.this,
						getString(R.string.toast_please_login));
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		// 添加照片 - 显示
		case R.id.img_Photo:
			// With nothing chosen this opens the picker; once filled it opens the video preview
			// with both paths, or the zoomable image view on mFile.
			if (!isPhotoViewHasPhoto) {
				showPopupWindowPhoto();// 显示选择拍照或本地
			} else {
				// 预览照片
				if(isVideo){
					Intent intent = new Intent(this, FFmpegPreviewActivity.class);
					intent.putExtra("path",filePath);
					intent.putExtra("imagePath", imagePath);
					intent.putExtra("isPreview", true);
			        startActivity(intent);
				}
				else {
					Intent intent = new Intent(this, TouchImageActivity.class);
					intent.putExtra("URI",Uri.fromFile(mFile).getPath());
					startActivity(intent);
				}
			}
			break;
		// 清除照片 - 隐藏
		case R.id.img_Clear:
			// Only the image state is reset here; mVedioFile, filePath, imagePath and isVideo keep
			// their values.
			mImgClearPhoto.setVisibility(View.GONE);
			mImgPhoto.setImageResource(R.drawable.ic_accost_addimg);
			isPhotoViewHasPhoto = false;
			mFile = null;
			break;
		// 选择话题类型 - 显示
		case R.id.imgbtn_ChoiceTopic:
			
			// Fetches topics on first open and reuses them afterwards; text_Topic below does the
			// same.
			if(mArrTopicsType.isEmpty()){
				getTalk();
			}else{
				showPopupWindowTopic();
			}
			
			
			break;
		case R.id.text_Topic:
			if(mArrTopicsType.isEmpty()){
				getTalk();
			}else{
				showPopupWindowTopic();
			}
			break;
			
		// 本地
		case R.id.pop_local:
			// Opens a gallery picker; its result comes back with IMAGE_REQUEST_CODE.
			Intent in_Photo = new Intent();
			in_Photo.setType("image/*");
			in_Photo.setAction("android.intent.action.GET_CONTENT");
			startActivityForResult(in_Photo, IMAGE_REQUEST_CODE);
			mPopupWindowPhoto.dismiss();
			break;
		// 拍照
		case R.id.pop_photograph:
			Intent intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to tempFile, which onActivityResult checks for existence before
			// cropping.
			tempFile = AppUtils.buildFilePathAndName(
					Constants.FILE_PATH_CACHE, AppUtils.buildImgFileName());
			intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
			startActivityForResult(intent_Camera, CAMERA_REQUEST_CODE);
			dismissPopupWindowPhoto();
			break;
		case R.id.pop_vedio:
			 // The recorder is not started for a result; the recorded video comes back through the
			 // publishTopic broadcast.
			 Intent it = new Intent(this, FFmpegRecorderActivity.class);
			 startActivity(it);
			 
			dismissPopupWindowPhoto();
			break;
			
			
		case R.id.imgbtn_Return:
			finish();
			break;

		case R.id.btn_Sure_Popup:
			
			// Confirm promotes the current topic to final. If no topic was tapped, the current
			// values are null, so channelTypeId becomes null and publishing then stops with the
			// topic toast.
			mFinalTopicName = mCurrentTopicName;
			mFinalTopicTypeId = mCurrentTopicTypeId;
			mFinalTopicIsVedio = mCurrentTopicIsVedio;
			channelTypeId = mFinalTopicTypeId;
			setTopicText(mFinalTopicName);
			dismissPopupWindowTopic();
			// Clears the adapter's shared selection so the next opening of the list starts with
			// nothing selected.
			PublishTopicPopupListAdapter.mCurrentSelectId="";
			break;
		case R.id.btn_Cancel_Popup:
			// Cancel leaves the previously confirmed topic in place.
			PublishTopicPopupListAdapter.mCurrentSelectId="";
			dismissPopupWindowTopic();
			break;

		default:
			break;
		}
	}


	/**
	 * Builds the upload form and posts it; the only failure caught locally is a
	 * FileNotFoundException from adding a file to the params.
	 */
	private void addChat(String chat,String createBy,String fdMatchTypeId){
		    showLoadingDialog("正在提交");
			AppUtils.hideInputMethod(this);
			String url = "";
			if(isPk){
				url = "http://app.example/app_match/m/ChatPkAction!addPkChat.action";
			}
			else{
				url = "http://app.example/app_match/m/ChatAction!addChat.action";
			}
			
			//传入参数
			AjaxParams params = new AjaxParams();
			try {
				
				
				// Topic id and text are passed through AppUtils.getUTF8String before being added.
				params.put("fdMatchTypeId", AppUtils.getUTF8String(fdMatchTypeId));
				params.put("content", AppUtils.getUTF8String(chat));
				params.put("userId", getUserId_2());
				params.put("fdImageUrl", mFile);
				params.put("seqNo", "1");
				if(isPk){
					params.put("chatId", pkChatId);
				}
				// fdChatType is "1" with the video file attached in video mode, otherwise "0";
				// fdImageUrl always carries mFile as the image or thumbnail.
				if(isVideo){
					params.put("fdVideoUrl",mVedioFile);
					params.put("fdChatType", "1");
				}
				else{
					params.put("fdChatType", "0");
				}
				
				mBaseFinalHttp.post(url, params,new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String info) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(info) == null) {
							ToastUtils.showToast(PublishTopicActivity.this,
									getString(R.string.toast_services_connect_fail));
							
						} else if (JsonUtils.hasStatusAndIsZero(info)) {
							//发送广播通知列表刷新
							
							if(isPk){
								// A pk post reports PK_SUCCESS to the caller; a normal post
								// broadcasts the topic id so listeners can refresh that topic.
								PublishTopicActivity.this.setResult(PK_SUCCESS);
							}
							else{
								Intent intentP = new Intent("com.lanlelio.sanfu.accost.topic"); 
								intentP.putExtra("typeId", channelTypeId);
								PublishTopicActivity.this.sendBroadcast(intentP);
							}
							
							// The activity closes after either success path.
							PublishTopicActivity.this.finish();
						} else {
							ToastUtils.showToast(PublishTopicActivity.this,
									JsonUtils.getMsg(info));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg+"");
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(PublishTopicActivity.this)) {
							ToastUtils.showToast(PublishTopicActivity.this,
									getString(R.string.toast_services_connect_fail));// 服务器链接失败
						}
					}
				});
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is processed, including custom codes.
		if(resultCode!=RESULT_CANCELED){
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// A gallery pick returns its image URI in data, which is then sent to cropping.
			if (data != null) {
				Uri origUri = data.getData();
				startPhotoZoom(origUri);
			} else {
				ToastUtils.showToast(PublishTopicActivity.this,
						getString(R.string.toast_choose_photo_fail));// 选取照片失败
			}
			break;
		case CAMERA_REQUEST_CODE:
			// The camera returns no URI here, so the file prepared before launch is used instead.
			if (tempFile != null && tempFile.exists()) {
				Uri phoneUri = Uri.fromFile(tempFile);
				startPhotoZoom(phoneUri);
			} else {
				ToastUtils.showToast(PublishTopicActivity.this,
						getString(R.string.toast_get_photo_path_fail));// 获取照相路径失败
			}
			break;
		case RESULT_REQUEST_CODE:
			// The crop screen wrote to uriFile rather than returning data, so the image is read
			// back from that file.
			if (uriFile != null) {
				getImageToView(uriFile);
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 从Uri解码图片
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null if the URI cannot be opened or decodeStream cannot decode the stream.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 640x640 pixels, written as JPEG to a new file in
		// FILE_PATH_ACCOST.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		// A fresh mFile per crop becomes both the crop target and the file later uploaded.
		mFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_ACCOST,AppUtils.buildImgFileName());
		uriFile = Uri.fromFile(mFile);
		intent.putExtra("scale",true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 裁剪结果写入uriFile，不通过data返回
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 不进行裁减
	 * @param uri
	 */
	public void startPhoto(Uri uri){
		// Skips cropping: a new target file is created and the image is decoded straight from the
		// given URI.
		mFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_ACCOST,AppUtils.buildImgFileName());
		getImageToView(uri);
	}
	
	private void getImageToView(Uri uri) {
		    // After a crop, the URI points at mFile itself, so the decoded bitmap is re-encoded at
		    // quality 100 into the same file.
		    Bitmap bitmap = decodeUriAsBitmap(uri);
			// On decode failure mFile is dropped so a stale path is never uploaded, and the view
			// keeps its previous content.
			if (bitmap == null) {
				mFile = null;
				ToastUtils.showToast(this, getString(R.string.toast_choose_photo_fail));
				return;
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(mFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				mImgPhoto.setImageBitmap(bitmap);
				mImgClearPhoto.setVisibility(View.VISIBLE);
				isPhotoViewHasPhoto = true;
			} catch (FileNotFoundException e) {
				// If mFile cannot be opened for writing, the preview and the isPhotoViewHasPhoto
				// flag are left unchanged.
				mFile = null;
			}
	}
	
	
	
	
	/**
	 * Camera output file, set just before the capture intent starts and read back in
	 * onActivityResult.
	 */
	private File tempFile;
	
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(previewReceiver);
		super.onDestroy();
	}

	
	/**
	 * 广播接收器
	 *
	 */
	class PreviewReceiver extends BroadcastReceiver{  

       @Override  
       public void onReceive(Context context, Intent intent) {  
           // Switches to video mode and uses the thumbnail as mFile; getImageToView then
           // re-encodes and shows it and marks the view as filled.
           if(intent.getAction().equals("com.lanlelio.sanfu.accost.publishTopic")){  
        	   imagePath = intent.getStringExtra("imagePath");
		       filePath = intent.getStringExtra("path");
		       mFile = new File(imagePath);
		       mVedioFile = new File(filePath);
		       isVideo = true;
		       Uri imgUri = Uri.fromFile(mFile);
		       getImageToView(imgUri);
           }  
           // Stores a candidate topic; it takes effect only when the confirm button copies it into
           // the final fields.
           if(intent.getAction().equals("com.lanlelio.sanfu.accost.publishTopic.currentId")){  
        	   mCurrentTopicTypeId = intent.getStringExtra("id");
        	   mCurrentTopicName = intent.getStringExtra("name");
        	   mCurrentTopicIsVedio = intent.getStringExtra("isVedio");
	       }
       }  
	}
	
	
	
	/**
	 * For example,
	 * {"list":[{"id":"3","name":"A","listMatchType":[{"id":"7","name":"B","fdIsVideo":"1"}]}]}
	 * gives one type (3, A) returned in the list and one sub-list [(7, B, "1")] appended to
	 * mArrTopicList.
	 */
	private ArrayList<AccostTopicBean> parseAccostTalk(String info) {
		JSONArray jsonArray;
		JSONArray jsonArrayType;
		ArrayList<AccostTopicBean> list = null;
		// On a JSONException this returns null if "list" was missing, or the types parsed so far
		// if a later item failed.
		try {
			JSONObject jsonObject = new JSONObject(info);
			jsonArray = jsonObject.getJSONArray("list");
			list = new ArrayList<AccostTopicBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				AccostTopicBean bean = new AccostTopicBean();
				// 遍历jsonObject数据，添加到AccostTopicBean对象
				
				
				if (obj.has("id")) {
					bean.setId(obj.getString("id"));
				}
				if (obj.has("name")) {
					bean.setName(obj.getString("name"));
				}
				if (obj.has("listMatchType")) {
					// The value is read as a string and parsed again, so it works whether the
					// server sends an array or a JSON-encoded string.
					jsonArrayType = new JSONArray(obj.getString("listMatchType"));
					ArrayList<AccostTopicBean> beanTypeList = new ArrayList<AccostTopicBean>();
					for (int j = 0; j < jsonArrayType.length(); j++) {
						JSONObject objType = (JSONObject) jsonArrayType.get(j);
						AccostTopicBean beanType = new AccostTopicBean();
						if (objType.has("id")) {
							beanType.setId(objType.getString("id"));
						}
						if (objType.has("name")) {
							beanType.setName(objType.getString("name"));
						}
						if(objType.has("fdIsVideo")){
							beanType.setIsVedio(objType.getString("fdIsVideo"));
						}
						
						beanTypeList.add(beanType);
					}
					mArrTopicList.add(beanTypeList);
				}
				list.add(bean);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseAccostTalk() -- " + e.getMessage().toString());
		}
		return list;
	}

	
	
	
}
