/*
 * Searches either network hot results or app users, depending on the "ac_type" extra that
 * startFansSearch sets. That extra picks both the title and the server method name. The confirm
 * button trims the input and calls searchResult, which posts the request and replaces mRankingFans
 * with the results; updateAdapter then refreshes the list. Tapping a row opens MeVisitorActivity
 * for that row's user. mRankingFans is shared by the adapter and the item-click handler, so it is
 * refilled in place and never reassigned.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.ranking.FansSearchAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.RankingFansSearchBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class FansSearchActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG="FansSearchActivity";
	ClearEditText clearEditText;
	ImageView iv_back;
	Button btn_sure;
	ListView listView;
	TextView tv_title;
	View view;
	FansSearchAdapter searchAdapter;
	/**
	 * Handed to FansSearchAdapter by reference; clearing and refilling this same list is what lets
	 * notifyDataSetChanged show new results.
	 */
	List<RankingFansSearchBean> mRankingFans = new ArrayList<RankingFansSearchBean>();
	/**
	 * Must be present: both initUi and onClick call equals on it. Only FRAG_RANKING and FRAG_ME
	 * have any effect.
	 */
	private String activityType;
	public static final String FRAG_RANKING="F_RL";
	public static final String FRAG_ME="F_M";
	//去向网络热搜接口
	public static final String FRAG_RANKING_METHOD="searchNetHot";
	//去向APP用户搜索接口
	public static final String FRAG_ME_METHOD="searchAppUser";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_search);
		activityType = getIntent().getStringExtra("ac_type");
		initUi();
	}
	public void initUi(){
		view = findViewById(R.id.titlebar);
		tv_title=(TextView) view.findViewById(R.id.title);
		iv_back=(ImageView) view.findViewById(R.id.imgbtn_Return);
		clearEditText=(ClearEditText) findViewById(R.id.cedit_Search);
		clearEditText.setHint(R.string.fragment_me_my_search_hint);
		btn_sure=(Button) findViewById(R.id.fans_btn_Sure);
		listView=(ListView) findViewById(R.id.list);
		// Any other type keeps the layout's default title and makes the confirm button do nothing.
		if(activityType.equals(FRAG_RANKING)){
			tv_title.setText(R.string.fragment_knowledge_hint_search);	
		}else if(activityType.equals(FRAG_ME)){
			tv_title.setText(R.string.fragment_me_my_search);	
		}	
		btn_sure.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent getTowIntent=new Intent(FansSearchActivity.this,MeVisitorActivity.class);
				// Row position is used directly as the index into mRankingFans, which matches
				// because the adapter is built on that list with no extra rows.
				getTowIntent.putExtra("userId", mRankingFans.get(position).getFdUserId());
				startActivity(getTowIntent);
				
			}
		});
	}
	public void searchResult(String searchText,String searchMethod){
		showLoadingDialog();
		AppUtils.hideInputMethod(this);
		// The search text is UTF-8 encoded by AppUtils and placed into the post URL together with
		// the chosen method name.
		mBaseFinalHttp.post(UrlUtils.buildPostUrl(searchMethod, AppUtils.getUTF8String(searchText)), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if(JsonUtils.getJsonObj(t) ==null){
					ToastUtils.showToast(FansSearchActivity.this,getString(R.string.toast_services_connect_fail));
				}else{
					// When JsonUtils.hasList is false, nothing changes: the previous results stay
					// on screen and no toast appears.
					if(JsonUtils.hasList(t)){
						ArrayList<RankingFansSearchBean> mlist = JsonUtils.getFansSearchInfo(t);
						if(mlist!=null && !mlist.isEmpty()){
							mRankingFans.clear();
							mRankingFans.addAll(mlist);
							updateAdapter();
						}else{
							ToastUtils.showToast(FansSearchActivity.this, "无搜索结果");
							mRankingFans.clear();
							updateAdapter();
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(FansSearchActivity.this)) {
					ToastUtils.showToast(FansSearchActivity.this, "搜索失败，请重试");
				}
			}
		});
	}
	/**
	 * Entry point for other screens; stringType should be FRAG_RANKING or FRAG_ME.
	 */
	public static void startFansSearch(Context context,String stringType){
		
		Intent intent=new Intent(context,FansSearchActivity.class);
		intent.putExtra("ac_type", stringType);
		context.startActivity(intent);
	}
	/**
	 * The adapter is created lazily with the first results. Later calls only notify it, since it
	 * already holds mRankingFans.
	 */
	public void updateAdapter(){
		if(searchAdapter==null){
			searchAdapter=new FansSearchAdapter(this, mRankingFans,mBaseFinalBitmap);
			listView.setAdapter(searchAdapter);
		}else{
			searchAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fans_btn_Sure:
			String searchText=clearEditText.getText().toString().trim();
			// Input made only of spaces trims to "" and gets the prompt toast instead of a
			// request.
			if(searchText!=null && !"".equals(searchText)){
				if(activityType.equals(FRAG_RANKING)){
					searchResult(searchText,FRAG_RANKING_METHOD);//去向网络热搜
				}else if(activityType.equals(FRAG_ME)){
					searchResult(searchText, FRAG_ME_METHOD);//去向APP用户搜索
				}
			}else{
				ToastUtils.showToast(this, "请输入要搜索的内容");
			}
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		default:
			break;
		}
		
	}

}
