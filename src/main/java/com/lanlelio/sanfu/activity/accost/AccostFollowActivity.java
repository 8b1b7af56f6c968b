/*
 * Lists the users the current user follows, fetched once from "getAttentionUserList" with
 * getUserId_2(). Tapping a row opens MeVisitorActivity for that user. mArrFollows is shared by the
 * adapter and the click handler: results are appended to it and the adapter is notified.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.accost.AccostSearchListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostSearchBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的关注列表
 * 
 * 
 */
public class AccostFollowActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "AccostFollowActivity";
	private ListView mListView;

	private AccostSearchListAdapter mAdapter;

	/**
	 * The adapter holds this same list, so addAll followed by notifyDataSetChanged is enough to
	 * refresh, and click positions index into it.
	 */
	private ArrayList<AccostSearchBean> mArrFollows = new ArrayList<AccostSearchBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accost_follow);
		// Must run before getMyFollow, because its callback reaches mListView through
		// updateAdapter.
		initUi();
		getMyFollow();
	}

	/**
	 * 初始化UI
	 */
	private void initUi() {
		View view = (View) findViewById(R.id.titlebar);
		view.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) view.findViewById(R.id.title)).setText("我的关注");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	private void updateAdapter() {
		// The first call creates the adapter bound to mArrFollows; later calls only notify it.
		if (mAdapter == null) {
			mAdapter = new AccostSearchListAdapter(this, mArrFollows,
					mBaseFinalBitmap);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取我的关注
	 */
	private void getMyFollow() {
		showLoadingDialog();
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("getAttentionUserList", getUserId_2()),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											AccostFollowActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							ArrayList<AccostSearchBean> newBean = JsonUtils
									.getAccostFollowList(t);
							// A null result from the parser gives the JSON-exception toast; an
							// empty list gives the "no follows yet" toast and leaves the list
							// unchanged.
							if (newBean == null) {
								ToastUtils.showToast(AccostFollowActivity.this,
										getString(R.string.toast_json_exception));
							} else if (newBean.isEmpty()) {
								ToastUtils.showToast(AccostFollowActivity.this,
										"您还没任何关注哦");
							} else {
								// Appended rather than replaced; because getMyFollow runs only
								// from onCreate, the list is filled once.
								mArrFollows.addAll(newBean);
								updateAdapter();
							}
						} else {
							ToastUtils
									.showToast(AccostFollowActivity.this,
											JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						// The connection-failure toast appears only when
						// AppUtils.isConnectedIfNotToToast returns true.
						if (AppUtils.isConnectedIfNotToToast(AccostFollowActivity.this)) {
							ToastUtils
									.showToast(
											AccostFollowActivity.this,
											getString(R.string.toast_services_connect_fail));
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(AccostFollowActivity.this,
				MeVisitorActivity.class);
		// No header views are added here, so the ListView position maps directly to the
		// mArrFollows index; the bean's getId() is sent as "userId".
		intent.putExtra("userId", mArrFollows.get(position).getId());
		startActivity(intent);
	}
}
