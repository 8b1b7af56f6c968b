/*
 * Lets the user type a keyword, posts it to searchChat and lists the matching results; tapping a
 * row opens that entry's visitor page. onClick checks the input and calls searchChat. Its callback
 * refills mArrSearchInfo in place and calls updateAdapter, and the item listener reads the same
 * list by position. The follow link is hidden when nobody is logged in.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.lanlelio.sanfu.widget.ClearEditText;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搭讪-头部搜索 按下搜索图标进入的页面
 * 
 */
public class AccostSearchActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "AccostSearchActivity";
	
	private ClearEditText mCeditSearch;
	private TextView mTextMyFollow;
	private Button mBtnSure;
	private AccostSearchListAdapter mApdater;
	/**
	 * Shared by the adapter and the row click handler; it is only cleared and refilled, never
	 * reassigned, so positions match the rows on screen.
	 */
	private ArrayList<AccostSearchBean> mArrSearchInfo = new ArrayList<AccostSearchBean>();
	private ListView mList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accost_search);
		
		initUi();
	}
	

	private void initUi() {
		// 标题栏
		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title)).setText(getString(R.string.activity_accost_search_titlebar));
		mCeditSearch = (ClearEditText) findViewById(R.id.cedit_Search);
		mBtnSure = (Button) findViewById(R.id.btn_Sure);
		mBtnSure.setOnClickListener(this);
		mTextMyFollow = (TextView) findViewById(R.id.text_MyFollow);
		mTextMyFollow.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.list);
		mList.setOnItemClickListener(new OnListViewItemClickListener());
		// Login state is read only once here, so the follow link does not reappear if the user
		// logs in while this page is open.
		if (!isStateLogined()) {
			mTextMyFollow.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_Return:
				finish();
				break;
			case R.id.text_MyFollow: // 文字 我的关注
				startActivity(new Intent(AccostSearchActivity.this, AccostFollowActivity.class));
				break;
			case R.id.btn_Sure: // 搜索
				// Trimmed so that whitespace-only input is rejected with a toast and no request is
				// sent.
				String searchText = mCeditSearch.getText().toString().trim();
				if (null == searchText || "".equals(searchText)) {
					ToastUtils.showToast(AccostSearchActivity.this, getResources().getString(R.string.toast_not_input_searchtext));
					return;
				} else {
					searchChat(searchText);
				}
				break;
			default:
				break;
		}
	}

	
	
	/**
	 *  搜索
	 *  搜索聊吧  关键字
	 */
	private void searchChat(String searchText) {
		showLoadingDialog();
		// The keyboard is closed before the request goes out.
		AppUtils.hideInputMethod(AccostSearchActivity.this);
		// The keyword is passed through AppUtils.getUTF8String before it goes into the URL.
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("searchChat", AppUtils.getUTF8String(searchText)),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (null == JsonUtils.getJsonObj(t)) {
							ToastUtils.showToast(AccostSearchActivity.this,getString(R.string.toast_services_connect_fail));
							return;
						}
						// A JSON body without a list leaves the current results as they are and
						// shows nothing.
						if (JsonUtils.hasList(t)) {
							ArrayList<AccostSearchBean> arr = JsonUtils.getAccostSearchInfo(t);
							// An empty result also clears the old rows, so results from an earlier
							// search do not stay on screen.
							if (null == arr || arr.isEmpty()) { // 集合为空
								ToastUtils.showToast(AccostSearchActivity.this,"无搜索结果");
								mArrSearchInfo.clear();
								updateAdapter();
								return;
							} else {
								// 更新列表数据
								mArrSearchInfo.clear();
								mArrSearchInfo.addAll(arr);
								updateAdapter();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						if (!AppUtils.isConnectedIfNotToToast(AccostSearchActivity.this)) {
							return;
						} else {
							ToastUtils.showToast(AccostSearchActivity.this, "搜索失败，请重试");
						}
						
					}
				});
	}

	/**
	 * 更新ListView
	 */
	private void updateAdapter() {
		// The first call creates the adapter over mArrSearchInfo and attaches it; later calls only
		// notify, relying on the list having been changed in place.
		if (null == mApdater) {
			mApdater = new AccostSearchListAdapter(AccostSearchActivity.this, mArrSearchInfo, mBaseFinalBitmap);
			mList.setAdapter(mApdater);
		} else {
			mApdater.notifyDataSetChanged();
		}
		
	}

	
	/**
	 * 列表点击事件
	 */
	class OnListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(AccostSearchActivity.this,MeVisitorActivity.class);
			// The row's id is sent as the visitor page's userId.
			intent.putExtra("userId", mArrSearchInfo.get(position).getId());
			startActivity(intent);
		}
		
	}
	
}
