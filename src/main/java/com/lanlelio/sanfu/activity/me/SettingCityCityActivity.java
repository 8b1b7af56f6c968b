/*
 * Lists the cities of one province and saves the one the user taps as their city. onCreate takes
 * the province code from the launching intent's "code" extra, builds the views, then getData
 * fetches the list. getData fills cityList, which the adapter displays and the item click listener
 * indexes by position, so both work from the same list. A tap hands the city's id and name to
 * sendData, which posts the id and, on success, returns the name to the caller under result code
 * 101 and closes.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.CityCityAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.CityBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCityCityActivity extends BaseActivity{
	
	public String TAG = "SettingCityCityActivity";
	ImageView iv_back;
	ListView listView;
	/**
	 * Filled only by getData's success callback; ListView positions index straight into it.
	 */
	List<CityBean> cityList = new ArrayList<CityBean>();
	CityCityAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_city_city);
		String proCode = getIntent().getStringExtra("code");
		initView();
		getData(proCode);
	}
	
	public void initView(){
		iv_back = (ImageView) findViewById(R.id.city_city_iv_back);
		listView = (ListView) findViewById(R.id.city_city_listview);
		iv_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position matches cityList because the adapter below was built from that same
				// list.
				String cityId = cityList.get(position).getId();
				String cityName = cityList.get(position).getName();
				sendData(cityId,cityName);
			}
		});
	}
	
	public void getData(String proCode){
		showLoadingDialog();
		String url = UrlUtils.buildGetUrl("getCity", proCode);
		mBaseFinalHttp.get(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				JSONArray jsonArray;
				try {
					// Expects a JSON object whose "cityList" array holds objects with "id", "name"
					// and "code" string fields.
					jsonArray = new JSONObject(t).getJSONArray("cityList");
					for(int i=0;i<jsonArray.length();i++){
						CityBean bean = new CityBean();
						JSONObject json = jsonArray.getJSONObject(i);
						bean.setId(json.getString("id"));
						bean.setName(json.getString("name"));
						bean.setCode(json.getString("code"));
						cityList.add(bean);
					}
					
				} catch (JSONException e) {
					// A malformed entry stops the loop, but the beans already added stay in
					// cityList and are still shown by the adapter set below.
					e.printStackTrace();
				}
				// Runs after the try, so the list is attached even when parsing failed partway or
				// the array was empty.
				adapter = new CityCityAdapter(SettingCityCityActivity.this, cityList);
				listView.setAdapter(adapter);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				// The server-failure toast is shown only when this check returns true.
				boolean isNetConnected = AppUtils.isConnectedIfNotToToast(SettingCityCityActivity.this);
				if (isNetConnected) {
					ToastUtils.showToast(
							SettingCityCityActivity.this,
							SettingCityCityActivity.this
									.getString(R.string.toast_services_connect_fail));
				} 
			}
			
		});
	}
	
	/**
	 * cityName is final because the success callback captures it for the result intent.
	 */
	public void sendData(String cityId,final String cityName){
		showLoadingDialog();		
		String url = UrlUtils.buildPostUrl("updateCity", getUserId_2(),cityId);
		mBaseFinalHttp.post(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("city", cityName);
				// The caller receives the chosen name under extra "city" with result code 101; the
				// response body t is not inspected.
				setResult(101, intent);
				ToastUtils.showToast(
						SettingCityCityActivity.this,
						SettingCityCityActivity.this
								.getString(R.string.toast_setting_success));
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				boolean isNetConnected = AppUtils.isConnectedIfNotToToast(SettingCityCityActivity.this);
				if (isNetConnected) {
					ToastUtils.showToast(
							SettingCityCityActivity.this,
							SettingCityCityActivity.this
									.getString(R.string.toast_services_connect_fail));
				} 
			}
			
		});
	}
}
