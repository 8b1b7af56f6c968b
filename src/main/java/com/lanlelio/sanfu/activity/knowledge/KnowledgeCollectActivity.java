/*
 * Shows the current user's knowledge-base favorites as a list that loads in pages, keyed by the
 * datetime of the last item loaded. onCreate builds the views and requests the first page with
 * cursor "0". Tapping the list footer asks for the next page, using the last loaded item's
 * getDatetime(). Each response is appended to mArrCollects, the same list the adapter shows.
 * Tapping a row opens KnowledgeContentActivity with that row's bean.
 */
package com.lanlelio.sanfu.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.knowledge.KnowledgeInfoAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 知识库"我的收藏"列表页
 * 
 */
@SuppressWarnings("rawtypes")
public class KnowledgeCollectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private DropDownListView mDDListView;

	/**
	 * The adapter is bound to this exact list, so appending and calling notifyDataSetChanged is
	 * enough to refresh rows. Items stay in load order, which keeps the last element as the paging
	 * cursor.
	 */
	private ArrayList<KnowledgeInfoBean> mArrCollects = new ArrayList<KnowledgeInfoBean>();
	private KnowledgeInfoAdapter mAdapter;

	public static final String TAG = "KnowledgeCollectActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_collect);

		initUi();
		// Cursor "0" asks for the first page; isBottom false makes this load show the blocking
		// loading dialog.
		getMyColloect("0", false);
	}

	private void initUi() {
		View titlebar = (View) findViewById(R.id.titlebar);

		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);

		TextView tv_title = (TextView) titlebar.findViewById(R.id.title);
		tv_title.setText("我的收藏");

		mDDListView = (DropDownListView) findViewById(R.id.dropDownListView);
		mDDListView.setOnBottomListener(new DDListBottomListener());
		mDDListView.setOnItemClickListener(this);

	}
	
	/**
	 * 下拉listview底部点击监听
	 *
	 */
	class DDListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			//列表为空时从头加载，否则从最后一条收藏的时间继续加载
			if (mArrCollects.isEmpty()) {
				getMyColloect("0",true);
			} else {
				// The next page starts after the datetime of the last item already held. With ten
				// items loaded, index 9's datetime is sent.
				getMyColloect(mArrCollects.get(mArrCollects.size() - 1).getDatetime(),true);
			}
			
		}
		
	}
	
	private void getMyColloect(final String datetime, final boolean isBottom) {
		// Only the first load blocks with a dialog; footer loads rely on the list's own bottom
		// state instead.
		if (!isBottom) {
			this.showLoadingDialog();
		}
		
		/*
		 * 获取我的收藏列表,json集合
		 */
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("getMyFavorites", getUserId_2(), datetime, "O"), new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						// Clears the list's drop-down and bottom-loading states before the
						// response is examined, so every outcome leaves the list usable.
						recoverDropDownListView();
						
						if (!isBottom) {
							KnowledgeCollectActivity.this.dismissLoadingDialog();
						}
						// A response that does not parse as a JSON object is reported as a
						// connection failure, and the list is left unchanged.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(KnowledgeCollectActivity.this, (KnowledgeCollectActivity.this.getString(R.string.toast_services_connect_fail)));
						} else {
							// A status other than zero shows the server's own message; paging
							// stays enabled, so the footer can retry.
							if (JsonUtils.hasStatusAndIsZero(t)) {
								ArrayList<KnowledgeInfoBean> newInfos = JsonUtils.getKnowledgeSearchInfo(t);
								if (newInfos == null) {
									ToastUtils.showToast(KnowledgeCollectActivity.this, (KnowledgeCollectActivity.this.getString(R.string.toast_json_exception)));
									// Unparseable list data also turns off further paging.
									removeDropDownListViewOnBottom();
								} else {
									if (newInfos.isEmpty()) {
										if (isBottom) {
											ToastUtils.showToast(KnowledgeCollectActivity.this, "没有更多内容");
										} else {
											ToastUtils.showToast(KnowledgeCollectActivity.this, "您还没任何收藏");
										}
										removeDropDownListViewOnBottom();
									} else {
										// A first page with fewer than 10 items means there are no
										// more pages, e.g. 7 items hides the footer at once. A
										// short later page leaves the footer on, and the next tap
										// gets an empty result, which removes it.
										if (!isBottom && newInfos.size() < 10) {
											removeDropDownListViewOnBottom();
										}
										mArrCollects.addAll(newInfos);
										updateAdapter();
									}
								}
							} else {
								ToastUtils.showToast(KnowledgeCollectActivity.this, JsonUtils.getMsg(t));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, "" + strMsg);

						recoverDropDownListView();
						
						if (!isBottom) {
							KnowledgeCollectActivity.this.dismissLoadingDialog();
						}
						if (AppUtils.isConnectedIfNotToToast(KnowledgeCollectActivity.this))
							ToastUtils.showToast(KnowledgeCollectActivity.this, (KnowledgeCollectActivity.this.getString(R.string.toast_services_connect_fail)));
					}

				});
	}
	
	/**
	 * The adapter is created on the first non-empty result and reused after that.
	 */
	private void updateAdapter() {
		
		if (mAdapter == null) {
			mAdapter = new KnowledgeInfoAdapter(this, mArrCollects,
					mBaseFinalBitmap);
			mDDListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		recoverDropDownListView();
	}

	private void recoverDropDownListView() {
		mDDListView.onDropDownComplete();
		mDDListView.onBottomComplete();
	}
	
	/**
	 * 去掉底部加载更多
	 */
	private void removeDropDownListViewOnBottom() {
		// Nothing in this class turns paging back on, so after this call only a new activity
		// instance loads more.
		mDDListView.setHasMore(false);
		mDDListView.setOnBottomStyle(false);
	}

	/**
	 * 给ListView的item添加点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(this, KnowledgeContentActivity.class);
		// The click position is used directly as the index into mArrCollects.
		intent.putExtra("info", mArrCollects.get(arg2));
		startActivity(intent);
	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.imgbtn_Return: {
				finish();
				break;
			}
		}
		
	}
	
}
