/*
 * Shows another user's profile read-only. onCreate takes the "userId" extra, binds the views and
 * calls inData, which requests getUserInfo for that id. On success, getJsonList copies the
 * response fields into mapUserInfo, and setViewText copies selected entries into the views. The
 * head-image click listener also reads mapUserInfo, so what it opens depends on getJsonList having
 * filled the map first.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.TouchImageActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoVisitorsActivity extends BaseActivity {

	/**
	 * Profile text views filled by setViewText; tv_phone always gets a fixed mask rather than the
	 * user's number.
	 */
	TextView 	tv_name,
				tv_sex,
				tv_constellation,
				tv_city,
				tv_college,
				tv_profession,
				tv_phone,
				tv_broker;
	ImageView	iv_headImg,iv_back;
	/**
	 * Parsed profile keyed by JSON field name. getJsonList writes it, and both setViewText and the
	 * head-image click read it, so it is the only link between the network response and the UI.
	 */
	Map<String, String> mapUserInfo = new HashMap<String, String>();
	String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_me_person_info_visitors);
		// The caller's "userId" extra is this screen's only input and becomes the parameter of the
		// getUserInfo request.
		userId = getIntent().getStringExtra("userId");
		initView();
		// initView must run before inData because the request callback writes into the view fields
		// that initView assigns.
		inData();
	}

	public void initView() {
		iv_headImg = (ImageView) findViewById(R.id.visitors_person_info_head_image);
		iv_back = (ImageView) findViewById(R.id.visitors_userinfo_iv_back);
		tv_name = (TextView) findViewById(R.id.visitors_person_info_name_tv);
		tv_sex = (TextView) findViewById(R.id.visitors_person_info_sex_tv);
		tv_constellation = (TextView) findViewById(R.id.visitors_person_info_constellation_tv);
		tv_city = (TextView) findViewById(R.id.visitors_person_info_city_tv);
		tv_college = (TextView) findViewById(R.id.visitors_person_info_college_tv);
		tv_profession = (TextView) findViewById(R.id.visitors_person_info_profession_tv);
		tv_phone = (TextView) findViewById(R.id.visitors_person_info_phone_tv);
		tv_broker = (TextView) findViewById(R.id.visitors_person_info_broker_tv);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_headImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(UserinfoVisitorsActivity.this,
						TouchImageActivity.class);
				// The address is built from mapUserInfo at tap time, so the full-screen viewer
				// shows whichever head image was last loaded.
				intent.putExtra("URL", "http://img.media-host.example/"+mapUserInfo.get("headUrl"));
				startActivity(intent);
			}
		});
	}

	public void inData() {
		// The dialog is dismissed in both onSuccess and onFailure, so every outcome of the request
		// closes it.
		showLoadingDialog();
		// 用户信息
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getUserInfo",
										userId),new AjaxCallBack<String>() 
										{

											@Override
											public void onSuccess(String t) {
												dismissLoadingDialog();
												// A body that JsonUtils.getJsonObj cannot turn into
												// an object gets the connection-failure toast
												// instead of being parsed.
												if (JsonUtils.getJsonObj(t) == null) {
													ToastUtils.showToast(UserinfoVisitorsActivity.this,getString(R.string.toast_services_connect_fail));
												} else {
													getJsonList(t);
												}

											}

											@Override
											public void onFailure(Throwable t,
																	int errorNo,
																	String strMsg) 
											{
												Log.d("BaseActivity", strMsg+"");
												dismissLoadingDialog();
												// The failure toast is shown only when
												// AppUtils.isConnectedIfNotToToast returns true;
												// otherwise only the log line records the error.
												if (AppUtils.isConnectedIfNotToToast(UserinfoVisitorsActivity.this)) {
													ToastUtils.showToast(UserinfoVisitorsActivity.this,getString(R.string.toast_services_connect_fail));
												}
											}
											
										});

	}

	

	/**
	 * Every key is read with getString, which throws JSONException when the key is absent. The
	 * catch then skips setViewText, so one missing field leaves every view unfilled while the keys
	 * read before it stay in the map. Several stored keys, such as id, code, identity and tel, are
	 * never displayed here.
	 */
	public void getJsonList(String t) {
		JSONObject json;
		try {
			json = new JSONObject(t);
			mapUserInfo.put("id", json.getString("id"));
			mapUserInfo.put("code", json.getString("code"));
			mapUserInfo.put("headUrl", json.getString("headUrl"));
			mapUserInfo.put("name", json.getString("name"));
			mapUserInfo.put("identity", json.getString("identity"));
			mapUserInfo.put("tel", json.getString("tel"));
			mapUserInfo.put("sex", json.getString("sex"));
			mapUserInfo.put("area", json.getString("area"));
			mapUserInfo.put("areaName", json.getString("areaName"));
			mapUserInfo.put("cityId", json.getString("cityId"));
			mapUserInfo.put("cityName", json.getString("cityName"));
			mapUserInfo.put("birthday", json.getString("birthday"));
			mapUserInfo.put("school", json.getString("school"));
			mapUserInfo.put("profession", json.getString("profession"));
			mapUserInfo.put("broker", json.getString("broker"));
			mapUserInfo.put("constellation", json.getString("constellation"));

			setViewText();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setViewText() {
		// Loads the head image at 120 by 120 and passes mUserHeadLoadingBitmap as both placeholder
		// bitmaps, for while loading and for a failed load.
		mBaseFinalBitmap.display(iv_headImg, "http://img.media-host.example/" + mapUserInfo.get("headUrl"),120,120,mUserHeadLoadingBitmap,mUserHeadLoadingBitmap);
		tv_name.setText(mapUserInfo.get("name"));
		tv_sex.setText(mapUserInfo.get("sex"));
		tv_constellation.setText(mapUserInfo.get("constellation"));
		tv_city.setText(mapUserInfo.get("cityName"));
		tv_college.setText(mapUserInfo.get("school"));
		tv_profession.setText(mapUserInfo.get("profession"));
		// The real "tel" value stays in mapUserInfo; visitors only ever see this mask.
		tv_phone.setText("***");
		tv_broker.setText(mapUserInfo.get("broker"));
	}
}
