/*
 * Lists the logged-in user's fans one page per request. onCreate asks for the first page with
 * cursor "0". Each tap on the list bottom asks for the next page, using the date of the last
 * loaded fan as the cursor, and appends the results to myFansList. Tapping a fan opens that user's
 * visitor page.
 */
package com.lanlelio.sanfu.activity.me;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.MyFansListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MyFansBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyFansActivity";
	private View titleBar;
	private DropDownListView downListView;

	private MyFansListAdapter adapter;
	/**
	 * The adapter receives this same instance, so appending and then calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	private List<MyFansBean> myFansList = new ArrayList<MyFansBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_fan);
		initUi();
		getFansInfo("0", false);
	}

	private void initUi() {
		titleBar = findViewById(R.id.my_fans_titlebar);
		((TextView) titleBar.findViewById(R.id.title)).setText(R.string.fragment_me_my_contacts);

		downListView = (DropDownListView) findViewById(R.id.my_fans_dropdownlv);
		downListView.setOnBottomListener(new MyFansBottomListener());
		downListView.setOnItemClickListener(new DropListOnItemListener());

		((ImageButton) titleBar.findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}
	
	/**
	 * dateTime is the paging cursor, "0" for the first page. isBottom marks a load-more request:
	 * it skips the loading dialog, and on an empty page it switches the footer to no-more.
	 */
	private void getFansInfo(String dateTime, final boolean isBottom) {
		// When not logged in, only a toast is shown; no request is sent and no dialog appears.
		if (!isStateLogined()) {
			ToastUtils.showToast(this, getString(R.string.toast_please_login));
		} else {
			if (!isBottom) {
				showLoadingDialog();
			}
			mBaseFinalHttp.get(UrlUtils.buildGetUrl("getMyFans",
					getUserId_2(), dateTime),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							dismissLoadingDialog();
							// Ends both the pull-down and bottom loading states before the reply
							// is examined, so the list responds again whatever the result.
							recoverDropDownListView();
							if (JsonUtils.getJsonObj(t) == null) {
								ToastUtils.showToast(MyFansActivity.this,
										getString(R.string.toast_services_connect_fail));
							} else {
								if (JsonUtils.hasStatusAndIsZero(t)) {
									List<MyFansBean> fansList = JsonUtils.getMyFansJson(t);
									// A null result from the parser means a parse error, which is
									// kept distinct from an empty page.
									if (fansList == null) {
										ToastUtils.showToast(MyFansActivity.this,
												getString(R.string.toast_json_exception));
									} else {
										if (fansList.isEmpty()) {
											if (isBottom) {
												ToastUtils.showToast(MyFansActivity.this,
														getString(R.string.drop_down_list_footer_no_more_text));
												removeDropDownListViewOnBottom();
											} else {
												ToastUtils.showToast(MyFansActivity.this, "暂时没有粉丝");
											}
										} else {
											// Pages are appended and never replaced, so repeated
											// bottom loads accumulate in order.
											myFansList.addAll(fansList);
											upAdapterData();
										}
									}
								} else {
									ToastUtils.showToast(
											MyFansActivity.this,
											JsonUtils.getMsg(t));
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.d(TAG, strMsg + "");
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(MyFansActivity.this)) {
								ToastUtils.showToast(MyFansActivity.this,
										getString(R.string.toast_services_connect_fail));
							}
						}

					});
		}
	}
	
	private void upAdapterData() {
		if (adapter == null) {
			adapter = new MyFansListAdapter(this, myFansList, mBaseFinalBitmap);
			downListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 恢复列表状态
	 */
	private void recoverDropDownListView() {
		downListView.onDropDownComplete();
		downListView.onBottomComplete();
	}
	
	/**
	 * 设置加载到底的监听显示文案为没有更多
	 */
	private void removeDropDownListViewOnBottom() {
		downListView.setHasMore(false);
		downListView.setOnBottomStyle(false);
	}

	class MyFansBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With nothing loaded yet, a bottom tap behaves like the first load, including the
			// dialog. Otherwise the last fan's date becomes the cursor for the next page.
			if (myFansList.isEmpty()) {
				getFansInfo("0", false);
			} else {
				getFansInfo(myFansList.get(myFansList.size() - 1).getDate(), true);
			}
		}
		
	}
	
	class DropListOnItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position is used directly as the index into myFansList to get the fan's id.
			MeVisitorActivity.startMeVisitor(MyFansActivity.this, myFansList.get(position).getId());
		}
		
	}
	
}
