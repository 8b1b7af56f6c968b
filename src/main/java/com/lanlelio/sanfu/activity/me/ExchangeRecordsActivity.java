/*
 * Fetches the user's record list from the server when the screen opens and shows it in a
 * DropDownListView. A parallel list of booleans decides which rows are expanded, and the first
 * record starts expanded. Tapping a row flips its flag and refreshes the adapter. Parse failures,
 * non-zero statuses and network errors are reported with toasts.
 */
package com.lanlelio.sanfu.activity.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.ExchangeRecordsAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ExchangeRecordsBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 兑换记录页面
 */
public class ExchangeRecordsActivity extends BaseActivity {

	private static final String TAG = "ExchangeRecordsActivity";
	private DropDownListView mListView;
	/**
	 * Replaced as a whole by the parsed server list on success.
	 */
	private ArrayList<ExchangeRecordsBean> myRecordsList = new ArrayList<ExchangeRecordsBean>();
	/**
	 * Holds one flag per record, at the same index as myRecordsList; the adapter receives both
	 * lists.
	 */
	private ArrayList<Boolean> myRecordsIsShowList = new ArrayList<Boolean>();
	private ExchangeRecordsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_records);
		init();
		getRecords();
	}

	private void init() {
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.my_integral_exchange);
		mListView = (DropDownListView) findViewById(R.id.exchange_records_dropDownListView);

		ImageButton mImgBtnReturn = (ImageButton) findViewById(R.id.imgbtn_Return);
		mImgBtnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Toggles whether the tapped record is expanded
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is used directly as an index into the flag list.
				boolean isShow = myRecordsIsShowList.get(position);
				if (isShow) {
					myRecordsIsShowList.set(position, false);
				} else {
					myRecordsIsShowList.set(position, true);
				}
				updateAdapter();
			}
		});
	}

	private void getRecords() {
		// Both callbacks dismiss this dialog before doing anything else.
		showLoadingDialog();
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAppOrderList",
				getUserId_2()), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.d(TAG, t + "");
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(ExchangeRecordsActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						myRecordsList = JsonUtils.getExchangeRecordsListJson(t);
						// Builds the flags one per record with only index 0 true; for example,
						// three records give [true, false, false].
						for (int i = 0; i < myRecordsList.size(); i++) {
							if (i == 0) {
								myRecordsIsShowList.add(true);
							} else {
								myRecordsIsShowList.add(false);
							}
						}
						updateAdapter();
						// Returns early so that a successful load shows no message toast.
						return;
					}
					ToastUtils.showToast(ExchangeRecordsActivity.this,
							JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils
						.isConnectedIfNotToToast(ExchangeRecordsActivity.this)) {
					ToastUtils
							.showToast(
									ExchangeRecordsActivity.this,
									getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * The first call creates the adapter over the current lists and mBaseFinalBitmap. Later calls
	 * only notify it, so they rely on the same flag list being changed in place.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new ExchangeRecordsAdapter(this, myRecordsList,
					mBaseFinalBitmap, myRecordsIsShowList);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
