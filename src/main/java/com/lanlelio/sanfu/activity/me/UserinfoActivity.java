/*
 * Shows and edits the signed-in user's profile. It fetches the profile from the server into
 * userInfo and fills the text views. It launches one editor activity per field and writes each
 * returned value back into userInfo and its view. It replaces the head image through a camera or
 * gallery pick, then a crop, then a JPEG file upload. Two switches send their on/off flags to the
 * server. The photo steps must run in order: tempFile is set before the camera starts, the crop
 * result is saved to file before updateHeadImage reads it, and a successful upload reloads the
 * whole profile.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.UserInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.swichbutton.CheckSwitchButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "UserinfoActivity";
	
	/**
	 * Result code handed back to the caller through setResult once the head image upload succeeds.
	 */
	public static final int UPDATE_HEAD = 23012;
	
	LinearLayout layout_account_setting, layout_constellation, layout_college,
				 layout_headImage, layout_name, layout_sex, layout_city,
				 layout_profession, layout_phone, layout_broker;
	TextView tv_name, tv_sex, tv_constellation, tv_city, tv_college,
			 tv_profession, tv_phone, tv_broker, tv_daren, tv_integration;
	CircleImageView circleIv_head;
	/**
	 * Cropped bitmap is kept in a field so the upload callback can show it before the profile is
	 * reloaded.
	 */
	Bitmap headBitmap;
	
	ImageView iv_back;
	private Button btn_log_off;
	
	private ImageView iv_photograph, iv_local;
	private TextView tv_exit;
	private PopupWindow mPopupWindowPhoto;
	/**
	 * Result codes the editor activities return under REQUEST_CODE; onActivityResult maps each one
	 * to a single field and to the extra key that holds the new value.
	 */
	public static final int    RESULT_CODE_NAME            = 1001;
	public static final int    RESULT_CODE_SEX             = 1002;
	public static final int    RESULT_CODE_CONSTELLATION   = 1003;
	public static final int    RESULT_CODE_CITY            = 1004;
	public static final int    RESULT_CODE_COLLEGE         = 1005;
	public static final int    RESULT_CODE_PROFESSION      = 1006;
	public static final int    RESULT_CODE_PHONE           = 1007;
	public static final int    RESULT_CODE_BROKER          = 1008;
	/**
	 * One request code is shared by every field editor, so only the result code tells which field
	 * changed.
	 */
	private static final int   REQUEST_CODE = 1000;
	private CheckSwitchButton switchPKBtn, switchSysBtn;
	/**
	 * JPEG written from the crop result and read by updateHeadImage; it is set to null when the
	 * output stream cannot be opened.
	 */
	private File        file ;
	/**
	 * Request codes for the picture steps: gallery and camera both lead to the crop, and the crop
	 * leads to saving and uploading.
	 */
	private static final int IMAGE_REQUEST_CODE  = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int RESULT_REQUEST_CODE = 3;
	/**
	 * Path the camera writes its full-size photo to. It goes into the saved instance state because
	 * the activity may be recreated while the camera app is in front.
	 */
	private File        tempFile;
	
	/**
	 * Starts as an empty bean, so the click handlers can call its getters before the first load
	 * finishes; the parsed server response replaces it.
	 */
	UserInfoBean userInfo = new UserInfoBean();
	private CheckedSystemChangeListener systemChangeListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path saved by onSaveInstanceState, so a camera result that
		// arrives after recreation still finds its file.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		setContentView(R.layout.fragment_me_person_info);
		// Views must be bound before inData, because its callback writes straight into them.
		initView();
		inData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}
	
	public void initView() {
		iv_back             = (ImageView) findViewById(R.id.fragment_me_userinfo_iv_back);
		btn_log_off         = (Button) findViewById(R.id.person_info_log_off_btn);
		circleIv_head       = (CircleImageView) findViewById(R.id.person_info_head_image);
		layout_account_setting  = (LinearLayout) findViewById(R.id.person_info_account_setting_layout);
		layout_headImage    = (LinearLayout) findViewById(R.id.person_info_head_layout);
		layout_name         = (LinearLayout) findViewById(R.id.person_info_name_layout);
		layout_sex          = (LinearLayout) findViewById(R.id.person_info_sex_layout);
		layout_constellation= (LinearLayout) findViewById(R.id.person_info_constellation_layout);
		layout_city         = (LinearLayout) findViewById(R.id.person_info_city_layout);
		layout_college      = (LinearLayout) findViewById(R.id.person_info_college_layout);
		layout_profession   = (LinearLayout) findViewById(R.id.person_info_profession_layout);
		layout_phone        = (LinearLayout) findViewById(R.id.person_info_phone_layout);
		layout_broker       = (LinearLayout) findViewById(R.id.person_info_broker_layout);
		tv_name             = (TextView) findViewById(R.id.person_info_name_tv);
		tv_sex              = (TextView) findViewById(R.id.person_info_sex_tv);
		tv_constellation    = (TextView) findViewById(R.id.person_info_constellation_tv);
		tv_city             = (TextView) findViewById(R.id.person_info_city_tv);
		tv_college          = (TextView) findViewById(R.id.person_info_college_tv);
		tv_profession       = (TextView) findViewById(R.id.person_info_profession_tv);
		tv_phone            = (TextView) findViewById(R.id.person_info_phone_tv);
		tv_broker           = (TextView) findViewById(R.id.fragment_me_person_info_broker_tv);
		tv_integration      = (TextView) findViewById(R.id.person_info_integration_tv);
		tv_daren            = (TextView) findViewById(R.id.person_info_daren_rating_tv);
		
		// Every tappable row, the back icon and the log-off button route to the single onClick
		// switch below.
		iv_back.setOnClickListener(this);
		btn_log_off.setOnClickListener(this);
		circleIv_head.setOnClickListener(this);
		layout_account_setting.setOnClickListener(this);
		layout_headImage.setOnClickListener(this);
		layout_name.setOnClickListener(this);
		layout_sex.setOnClickListener(this);
		layout_constellation.setOnClickListener(this);
		layout_city.setOnClickListener(this);
		layout_college.setOnClickListener(this);
		layout_profession.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_broker.setOnClickListener(this);
		
		switchPKBtn = (CheckSwitchButton) findViewById(R.id.person_info_pk_swithcButton);
		switchSysBtn = (CheckSwitchButton) findViewById(R.id.person_info_systemMsg_swithcButton);
		switchPKBtn.setOnCheckedChangeListener(new CheckedChangeListener());
		systemChangeListener = new CheckedSystemChangeListener();
		switchSysBtn.setOnCheckedChangeListener(systemChangeListener);
	}
	
	/**
	 * 填充数据
	 */
	public void inData() {
		// A logged-out user is sent to the login screen, but this activity stays open with its
		// fields empty.
		if (!isStateLogined()) {
			ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_please_login));
			Intent intent = new Intent(UserinfoActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			showLoadingDialog();
			mBaseFinalHttp.get(UrlUtils.buildGetUrl("getUserInfo", getUserId_2()),
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							Log.d(TAG, "getUserInfo -- >>" + t);
							dismissLoadingDialog();
							// A body that does not parse as JSON leaves userInfo and the views
							// with their previous values.
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_get_fail));
							} else {
								userInfo = JsonUtils.getUserInfoJson(t);
								setViewText();
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d(TAG, strMsg+"");
							dismissLoadingDialog();
							// The server-failure toast appears only when
							// AppUtils.isConnectedIfNotToToast returns true.
							if (AppUtils.isConnectedIfNotToToast(UserinfoActivity.this)) {
								ToastUtils.showToast(UserinfoActivity.this,
										getString(R.string.toast_services_connect_fail));
							}
						}
					});
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_log_off_btn:
			// Logging off broadcasts the logout action with type 2 for other components to handle,
			// then closes this screen.
			Intent sendIntent = new Intent("com.lanlelio.sanfu.logout");
			sendIntent.putExtra("type", 2);
			sendBroadcast(sendIntent);
			finish();
			break;
		case R.id.person_info_account_setting_layout:
			Intent intentSetting = new Intent(UserinfoActivity.this, SettingPassWordActivity.class);
			startActivity(intentSetting);
			break;
		case R.id.fragment_me_userinfo_iv_back:
			finish();
			break;
		case R.id.person_info_head_layout:
			initPopupWindowPhoto();
			break;
		case R.id.person_info_head_image:
			Intent intent = new Intent(UserinfoActivity.this, TouchImageActivity.class);
			// The full image URL is a fixed host prefix plus the relative path held in userInfo;
			// setViewText builds it the same way.
			intent.putExtra("URL", "http://img.service-host.example/" + userInfo.getHeadUrl());
			startActivity(intent);
			break;
		case R.id.person_info_name_layout:
			Intent intentName = new Intent(UserinfoActivity.this, SettingNameActivity.class);
			// Each editor is started for a result; onActivityResult picks up its new value.
			startActivityForResult(intentName, REQUEST_CODE);
			break;
		case R.id.person_info_sex_layout:
			String sex = userInfo.getSex();
			Intent intentSex = new Intent(UserinfoActivity.this, SettingSexActivity.class);
			intentSex.putExtra("sex", sex);
			startActivityForResult(intentSex, REQUEST_CODE);
			break;
		case R.id.person_info_constellation_layout:
			Intent intentConstellation = new Intent(UserinfoActivity.this, SettingConstellationActivity.class);
			intentConstellation.putExtra("constellation", userInfo.getConstellation());
			startActivityForResult(intentConstellation, REQUEST_CODE);
			break;
		case R.id.person_info_city_layout:
			Intent intentCity = new Intent(UserinfoActivity.this, SettingCityActivity.class);
			startActivityForResult(intentCity, REQUEST_CODE);
			break;
		case R.id.person_info_college_layout:
			Intent intentCollege = new Intent(UserinfoActivity.this, SettingCollegeActivity.class);
			startActivityForResult(intentCollege, REQUEST_CODE);
			break;
		case R.id.person_info_profession_layout:
			Intent intentProfession = new Intent(UserinfoActivity.this, SettingProfessionActivity.class);
			startActivityForResult(intentProfession, REQUEST_CODE);
			break;
		case R.id.person_info_phone_layout:
			String phone = userInfo.getTel();
			// With no phone number stored, the binding screen opens; otherwise the current number
			// is passed to the already-bound screen.
			if (phone == null || phone.equals("")) {
				Intent intentPhone = new Intent(UserinfoActivity.this, SettingPhoneActivity.class);
				startActivityForResult(intentPhone,REQUEST_CODE);
			}else{
				Intent intentPhone = new Intent(UserinfoActivity.this, SettingPhoneBangActivity.class);
				intentPhone.putExtra("phone", phone);
				startActivityForResult(intentPhone,REQUEST_CODE);
			}
			break;
		case R.id.person_info_broker_layout:
			Intent intentBroker = new Intent(UserinfoActivity.this, SettingBrokerActivity.class);
			startActivityForResult(intentBroker, REQUEST_CODE);
			break;
		case R.id.pop_photograph:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// tempFile is assigned before the camera starts because the result only checks this
			// file, not the returned intent.
			tempFile = AppUtils.buildFilePathAndName(Constants.FILE_PATH_CACHE, AppUtils.buildImgFileName());
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
			mPopupWindowPhoto.dismiss();
			break;
		case R.id.pop_local:
			// A gallery pick returns the chosen image as a Uri in the result intent's data.
			Intent localIntent = new Intent();
			localIntent.setType("image/*");
			localIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(localIntent, IMAGE_REQUEST_CODE);
			mPopupWindowPhoto.dismiss();
			
			break;
		default:
			break;
		}
	}
	@SuppressLint("InflateParams")
	public void initPopupWindowPhoto() {
		// The popup view is inflated anew on each tap of the head row, so the three popup fields
		// always point at the popup currently shown.
		View layout = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_photograph_local, null);
		iv_photograph = (ImageView) layout.findViewById(R.id.pop_photograph);
		iv_local      = (ImageView) layout.findViewById(R.id.pop_local);
		tv_exit       = (TextView) layout.findViewById(R.id.pop_TextExit);
		iv_photograph.setOnClickListener(this);
		iv_local.setOnClickListener(this);
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindowPhoto.dismiss();
			}
		});

		// The popup is full-screen and focusable. With a background drawable set, a touch outside
		// it or the back key dismisses it.
		mPopupWindowPhoto = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mPopupWindowPhoto.setAnimationStyle(R.style.PopMenuWindowTranslateStyle);
		mPopupWindowPhoto.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindowPhoto.showAtLocation((View) findViewById(R.id.userinfo_activity), Gravity.CENTER, 0,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Field editor results: the result code picks the field, and the extra with the matching
		// key holds the new text.
		if (requestCode == REQUEST_CODE){
			String result = null;
			switch (resultCode) {
			case RESULT_CODE_NAME:
				result = data.getStringExtra("name");
				userInfo.setName(result);
				tv_name.setText(result);
				break;
			case RESULT_CODE_SEX:
				result = data.getStringExtra("sex");
				userInfo.setSex(result);
				tv_sex.setText(result);
				break;
			case RESULT_CODE_CONSTELLATION:
				result = data.getStringExtra("constellation");
				userInfo.setConstellation(result);
				tv_constellation.setText(result);
				break;
			case RESULT_CODE_CITY:
				result = data.getStringExtra("city");
				userInfo.setCityName(result);
				tv_city.setText(result);
				break;
			case RESULT_CODE_COLLEGE:
				result = data.getStringExtra("college");
				userInfo.setSchool(result);
				tv_college.setText(result);
				break;
			case RESULT_CODE_PROFESSION:
				result = data.getStringExtra("profession");
				userInfo.setProfession(result);
				tv_profession.setText(result);
				break;
			case RESULT_CODE_PHONE:
				result = data.getStringExtra("phone");
				userInfo.setTel(result);
				tv_phone.setText(result);
				break;
			case RESULT_CODE_BROKER:
				result = data.getStringExtra("broker");
				userInfo.setBroker(result);
				tv_broker.setText(result);
				break;

			default:
				break;
			}
		}
		// Picture results are skipped when cancelled. Editor results also reach this switch, but
		// REQUEST_CODE matches none of its cases.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (null != data) {
					startPhotoZoom(data.getData());
				} else {
					ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_choose_photo_fail));
				}
				break;
			case CAMERA_REQUEST_CODE:
				// With EXTRA_OUTPUT set, the camera writes to tempFile instead of returning image
				// data, so the file's existence is the success test.
				if (tempFile.exists()) {
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_get_photo_path_fail));
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop returns its bitmap in the result extras; see sentPicToNext.
				if (null != data) {
					sentPicToNext(data);
				}
				break;
			}
			
			
		}
	}
	
	/**
	 * Copies userInfo into the views. The head image loads at 120x120 with the shared placeholder
	 * shown while loading and on error.
	 */
	public void setViewText() {
		mBaseFinalBitmap.display(circleIv_head,
				"http://img.service-host.example/" + userInfo.getHeadUrl(), 120, 120,
				mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		tv_name.setText(userInfo.getName());
		tv_sex.setText(userInfo.getSex());
		tv_constellation.setText(userInfo.getConstellation());
		tv_city.setText(userInfo.getCityName());
		tv_college.setText(userInfo.getSchool());
		tv_profession.setText(userInfo.getProfession());
		tv_phone.setText(userInfo.getTel());
		tv_broker.setText(userInfo.getBroker());
		// The server sends both flags as strings, and "1" means on.
		if (userInfo.getFdIsPK().equals("1")) {
			switchPKBtn.setChecked(true);
		} else {
			switchPKBtn.setChecked(false);
		}
		if (userInfo.getFdIsCommentNotice().equals("1")) {
			switchSysBtn.setChecked(true);
		} else {
			switchSysBtn.setChecked(false);
		}
		// The title tier comes from the points, with upper bounds 200, 600, 1200, 2500 and 5000.
		// For example 600 gives the second label, 601 the third, and 5001 or more the last.
		int integral = userInfo.getIntegral();
		tv_integration.setText(""+integral);
		if (integral < 201) {
			tv_daren.setText("闰土一枚");
		} else if (integral < 601) {
			tv_daren.setText("自拍神渣");
		} else if (integral < 1201) {
			tv_daren.setText("脑洞挖掘机");
		} else if (integral < 2501) {
			tv_daren.setText("磨人小妖精");
		} else if (integral < 5001) {
			tv_daren.setText("颜艺双馨");
		} else {
			tv_daren.setText("炒鸡网红");
		}
	}
	
	/**
	 * Asks a crop activity for a square (aspect 1:1) 320x320 image. With return-data true the
	 * bitmap comes back in the "data" extra, and the result arrives under RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	/**
	 * save the picture data and upload it as the head image
	 * 
	 * @param picdata result of the crop activity
	 */
	private void sentPicToNext(Intent picdata) {
		// With no extras there is no bitmap, so nothing is saved or uploaded.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			headBitmap = bundle.getParcelable("data");
			try {
				// A new file name is built for each upload, and the bitmap is written as JPEG at
				// quality 100.
				file  = AppUtils.buildFilePathAndName(Constants.FILE_PATH_HEAD, AppUtils.buildImgFileName());
				FileOutputStream fos = new FileOutputStream(file);
				headBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				// If the file cannot be opened, file becomes null and the upload below still runs.
				file = null;
			}
			updateHeadImage();
		}
	}

	/**
	 * Posts the saved head image and the user id as multipart params. On success the image is
	 * shown and the profile reloaded.
	 */
	public void updateHeadImage() {
		AjaxParams params = new AjaxParams();
		try {
			params.put("file",file);
			params.put("id", getUserId_2());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		showLoadingDialog();
		mBaseFinalHttp.post("http://app.service-host.example/app_server/m/UploadAction!uploadHeadImg.action", params,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						try {
						JSONObject json = new JSONObject(t);
							// Status "0" means success. The cached image at the old URL is
							// cleared, the cropped bitmap is shown at once, the caller is told
							// through UPDATE_HEAD, and inData fetches the profile again to pick up
							// the new head path.
							if (json.getString("status").equals("0")) {
								mBaseFinalBitmap.clearCache(
										"http://img.service-host.example/"+userInfo.getHeadUrl());
								circleIv_head.setImageBitmap(headBitmap);
								setResult(UPDATE_HEAD);
								ToastUtils.showToast(UserinfoActivity.this,json.getString("msg"));
								inData();
							} else {
								ToastUtils.showToast(UserinfoActivity.this,json.getString("msg"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dismissLoadingDialog();
						Log.d(TAG, strMsg + "");
						if (AppUtils.isConnectedIfNotToToast(UserinfoActivity.this)) {
							ToastUtils.showToast(UserinfoActivity.this,
									getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	/**
	 * Sends the auto-PK flag ("1" or "0") to the server. On an unreadable reply, a non-zero
	 * status, or a failure while connected, the switch is set to unchecked whichever way it was
	 * turned.
	 */
	public void updateIsPk(final String fdIsPK) {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("updateIsPk", getUserId_2(), fdIsPK),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.d(TAG, "updateIsPk -- >>" + t);
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_get_fail));
							switchPKBtn.setChecked(false);
						} else {
							// Success is a status of zero; the toast names the direction chosen,
							// using the flag captured by the callback.
							if (JsonUtils.hasStatusAndIsZero(t)) {
								if (fdIsPK.equals("1")) {
									ToastUtils.showToast(UserinfoActivity.this,
											getString(R.string.toast_setting_auto_pk));
								} else {
									ToastUtils.showToast(UserinfoActivity.this,
											getString(R.string.toast_setting_not_auto_pk));
								}
							} else {
								switchPKBtn.setChecked(false);
								ToastUtils.showToast(UserinfoActivity.this, JsonUtils.getMsg(t));
							}
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg+"");
						// The switch is reset only when the connection check passes; with no
						// connection it keeps the state the user set.
						if (AppUtils.isConnectedIfNotToToast(UserinfoActivity.this)) {
							switchPKBtn.setChecked(false);
							ToastUtils.showToast(UserinfoActivity.this, getString(
									R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	/**
	 * Same flow as updateIsPk, but for the comment-notice flag and switchSysBtn, using the
	 * updateIsCommentNotice endpoint.
	 */
	public void updateIsReceiveSys(final String fdIsReceive) {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("updateIsCommentNotice", getUserId_2(),
				fdIsReceive), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.d(TAG, "updateIsReceiveSys -- >>" + t);
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_get_fail));
					switchSysBtn.setChecked(false);
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						if (fdIsReceive.equals("1")) {
							ToastUtils.showToast(UserinfoActivity.this,
									getString(R.string.toast_setting_auto_receive_msg));
						} else {
							ToastUtils.showToast(UserinfoActivity.this,
									getString(R.string.toast_setting_not_auto_receive_msg));
						}
					} else {
						switchSysBtn.setChecked(false);
						ToastUtils.showToast(UserinfoActivity.this, JsonUtils.getMsg(t));
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				if (AppUtils.isConnectedIfNotToToast(UserinfoActivity.this)) {
					switchSysBtn.setChecked(false);
					ToastUtils.showToast(UserinfoActivity.this, getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	
	/**
	 * Turns the PK switch state into the "1" or "0" flag and sends it at once, so every change of
	 * the switch triggers a request.
	 */
	class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if (isChecked) {
				updateIsPk("1");
			} else {
				updateIsPk("0");
			}
		}
		
	}
	
	/**
	 * Same mapping for the system-message switch. This instance is kept in systemChangeListener.
	 */
	class CheckedSystemChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG,isChecked +"<< - - isChecked");
			if (isChecked) {
				updateIsReceiveSys("1");
			} else {
				updateIsReceiveSys("0");
			}
		}
		
	}
	
}
