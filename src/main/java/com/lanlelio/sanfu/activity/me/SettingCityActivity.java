/*
 * Lets the user pick a province from a list that filters as they type, then opens a city screen
 * and passes its result back. The provinces are read once from two parallel string arrays into
 * mAllProvinces and mAllCodes. filter rebuilds mShown and mShownCodes, which stay aligned by index
 * so that a clicked row maps to its code. The adapter holds mShown itself, so the list is cleared
 * and refilled in place rather than replaced.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.CityCityAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.CityBean;

import java.util.ArrayList;
import java.util.List;


/**
 * 省份列表（可按名称过滤）。选中省份后进入 SettingCityCityActivity 选城市，城市设置成功（结果码 101）后
 * 把城市名以 UserinfoActivity.RESULT_CODE_CITY 交回个人资料页。
 */
public class SettingCityActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SettingCityActivity";
	private static final int REQUEST_CITY = 1;

	private EditText mEtSearch;
	/** 全部省份，以及按输入过滤后显示的省份和它们的编码 */
	private List<CityBean> mAllProvinces = new ArrayList<CityBean>();
	private List<String> mAllCodes = new ArrayList<String>();
	private List<CityBean> mShown = new ArrayList<CityBean>();
	private List<String> mShownCodes = new ArrayList<String>();
	private CityCityAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_city);
		findViewById(R.id.city_iv_back).setOnClickListener(this);
		findViewById(R.id.city_cancle).setOnClickListener(this);
		mEtSearch = (EditText) findViewById(R.id.city_et_search);
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ListView listView = (ListView) findViewById(R.id.city_listview);
		mAdapter = new CityCityAdapter(this, mShown);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SettingCityActivity.this, SettingCityCityActivity.class);
				// position indexes the filtered list, which is why the codes are filtered
				// alongside the provinces.
				intent.putExtra("code", mShownCodes.get(position));
				startActivityForResult(intent, REQUEST_CITY);
			}
		});
		getProvinces();
	}

	/** 省份名称和编码来自数组资源 setting_province_names / setting_province_codes */
	private void getProvinces() {
		String[] names = getResources().getStringArray(R.array.setting_province_names);
		String[] codes = getResources().getStringArray(R.array.setting_province_codes);
		// The codes array must be at least as long as the names array, or codes[i] throws.
		for (int i = 0; i < names.length; i++) {
			CityBean bean = new CityBean();
			bean.setId(codes[i]);
			bean.setName(names[i]);
			mAllProvinces.add(bean);
			mAllCodes.add(codes[i]);
		}
		// The box is empty on a fresh start, so this shows every province.
		filter(mEtSearch.getText().toString().trim());
	}

	private void filter(String text) {
		mShown.clear();
		mShownCodes.clear();
		for (int i = 0; i < mAllProvinces.size(); i++) {
			// A plain substring test: an empty query matches every name, and one typed character
			// keeps every province whose name contains it.
			if (mAllProvinces.get(i).getName().contains(text)) {
				mShown.add(mAllProvinces.get(i));
				mShownCodes.add(mAllCodes.get(i));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_iv_back:
			finish();
			break;
		case R.id.city_cancle:
			// Clearing the text fires the watcher, which filters back to the full list.
			mEtSearch.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a city-screen result with code 101 forwards the city. Backing out or any other
		// result leaves this list open.
		if (requestCode == REQUEST_CITY && resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtra("city", data.getStringExtra("city"));
			setResult(UserinfoActivity.RESULT_CODE_CITY, intent);
			finish();
		}
	}
}
