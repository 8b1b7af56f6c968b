/*
 * Shows a search screen for match users. The confirm button sends the typed text to the server's
 * "searchMatchUser" POST endpoint, and the returned entries fill a list whose rows open a user's
 * visitor page. The results live in one list, mArrSearchInfo, which each successful search clears
 * and refills, and which updateAdapter pushes to the ListView. Item clicks read from that same
 * list by position, so it must stay in step with what the adapter shows.
 */
package com.lanlelio.sanfu.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.AccostFollowActivity;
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

public class MatchSearchActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG="MatchSearchActivity";
	private View view;
	private ImageButton img_btn_back;
	private Button btn_sure;//搜索按钮
	private TextView tv_my_follow;
	private ClearEditText mEdit;
	private ListView listView;
	private AccostSearchListAdapter mAdapter;
	/**
	 * Cleared and refilled in place on each successful response; this same object is handed to the
	 * adapter when the adapter is first created.
	 */
	private ArrayList<AccostSearchBean> mArrSearchInfo=new ArrayList<AccostSearchBean>();//搜索结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accost_search);
		initUi();
	}
	
	private void initUi() {
		view=findViewById(R.id.titlebar);
		((TextView) view.findViewById(R.id.title)).setText(R.string.fragment_match_search_title);
		img_btn_back=(ImageButton) view.findViewById(R.id.imgbtn_Return);
		btn_sure=(Button) findViewById(R.id.btn_Sure);
		tv_my_follow=(TextView) findViewById(R.id.text_MyFollow);
		mEdit=(ClearEditText) findViewById(R.id.cedit_Search);
		listView=(ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new OnListViewItemClick());
		img_btn_back.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_my_follow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_Return:
			finish();
			break;
		case R.id.btn_Sure:
			String inputContent=mEdit.getText().toString();
			// A query made only of spaces is not empty, so it is still sent; only a zero-length
			// query stops at the toast.
			if(inputContent.equals("")||inputContent==null){
				ToastUtils.showToast(MatchSearchActivity.this, getResources().getString(R.string.toast_not_input_searchtext));
			}else{
				getSearchResult(inputContent);
			}
			break;
		case R.id.text_MyFollow:
			startActivity(new Intent(MatchSearchActivity.this,AccostFollowActivity.class));
			break;

		default:
			break;
		}
	}
	
	private void getSearchResult(String content) {
		// The loading dialog opened here is closed first thing in both onSuccess and onFailure.
		showLoadingDialog();
		AppUtils.hideInputMethod(MatchSearchActivity.this);
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("searchMatchUser", content), 
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(MatchSearchActivity.this,
									getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasList(t)) {
							ArrayList<AccostSearchBean> searchInfo=
									JsonUtils.getAccostSearchInfo(t);
							if(searchInfo!=null&&!searchInfo.isEmpty()){
								mArrSearchInfo.clear();
								mArrSearchInfo.addAll(searchInfo);
								updateAdapter();
							}else{
								ToastUtils.showToast(MatchSearchActivity.this, "无搜索结果");
								mArrSearchInfo.clear();
								updateAdapter();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Concatenating onto an empty string lets the log line be written even
						// when strMsg is null.
						Log.d(TAG, "" + strMsg);
						dismissLoadingDialog();
						if (AppUtils.isConnectedIfNotToToast(MatchSearchActivity.this)) {
							ToastUtils.showToast(MatchSearchActivity.this, "搜索失败，请重试");
						}
					}
				});
	}
	
	public void updateAdapter() {
		// The adapter is built once, on the first result, and bound to mArrSearchInfo. Later calls
		// only notify it, relying on the list having been changed in place.
		if (mAdapter == null) {
			mAdapter = new AccostSearchListAdapter(this, mArrSearchInfo, mBaseFinalBitmap);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class OnListViewItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(MatchSearchActivity.this,
					MeVisitorActivity.class);
			// position indexes mArrSearchInfo directly, so row order must match the list order
			// given to the adapter. The row's id goes to the visitor page under the "userId"
			// extra.
			intent.putExtra("userId", mArrSearchInfo.get(position).getId());
			MatchSearchActivity.this.startActivity(intent);
		}
	}
}
