/*
 * Lists fan clubs in two sections, "我加入的" (joined) and "推荐的粉丝团" (recommended). The requests are
 * chained: getJoinFun requires login and fills joinList, and its success callback calls
 * getRecomFun, which fills recommendList and then calls notifyData to build or refresh
 * FunclubAdapter. The adapter gets both lists, the two header beans in tagList, and mHandler. A
 * handler message with what 0 reruns the whole chain. The item-click listener maps a list position
 * back into the two lists by assuming one header row before each section.
 */
package com.lanlelio.sanfu.activity.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.AgreementActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.adapter.ranking.FunclubAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.RankingFunClubBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunClubActivity extends BaseActivity implements View.OnClickListener {
	ImageView iv_back;
	ListView listView;
	FunclubAdapter adapter;
	/**
	 * Clubs the user has joined; getJoinFun clears and refills it in place because the adapter
	 * holds it by reference.
	 */
	List<RankingFunClubBean> joinList = new ArrayList<RankingFunClubBean>();
	/**
	 * Recommended clubs; getRecomFun refills it in place for the same reason.
	 */
	List<RankingFunClubBean> recommendList = new ArrayList<RankingFunClubBean>();
	/**
	 * Holds the two section header beans, joined first and recommended second, which carry only a
	 * type label.
	 */
	List<RankingFunClubBean> tagList = new ArrayList<RankingFunClubBean>();
	/**
	 * Passed to the adapter. A message with what 0 reloads both lists through getJoinFun, and
	 * every other message is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				getJoinFun();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_ranking_list_funclub);
		initView();
		initData();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.funclub_iv_back);
		listView = (ListView) findViewById(R.id.funclub_list);
		findViewById(R.id.btn_Agreement).setOnClickListener(this);
		RankingFunClubBean beanMe = new RankingFunClubBean();
		beanMe.setType("我加入的");
		RankingFunClubBean beanRecom = new RankingFunClubBean();
		beanRecom.setType("推荐的粉丝团");
		tagList.add(beanMe);
		tagList.add(beanRecom);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void initData() {
		getJoinFun();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String fdId;
				String fdName;
				// Position layout is 0 for the joined header, 1 to J for joined clubs, J+1 for the
				// recommended header, then recommended clubs. With J = 3, position 2 maps to
				// joinList index 1 and position 5 maps to recommendList index 0 (5 - 3 - 2).
				if (position < joinList.size() + 1) {
					fdId=joinList.get(position-1).getFdId();
					fdName = joinList.get(position-1).getFdName();

				} else {
					int loc=position - joinList.size() - 2;
					fdId=recommendList.get(loc).getFdId();
					fdName = recommendList.get(loc).getFdName();
				}
				Intent intent = new Intent(FunClubActivity.this,PersonalFunClubActivity.class);
				intent.putExtra("fdId", fdId);
				intent.putExtra("fdName", fdName);
				startActivity(intent);
			}
		});
	}

	private void getJoinFun() {
		// Without a login no request is sent: the user gets a toast and LoginActivity, and the
		// list keeps whatever it showed before.
		if (!isStateLogined()) {
			ToastUtils.showToast(this,getString(R.string.toast_please_login));
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// This dialog stays open across both chained requests. It is dismissed in
			// getRecomFun's callbacks or in this request's failure callback.
			showLoadingDialog();
			mBaseFinalHttp.post(UrlUtils.buildPostUrl("getJoinBackings", getUserId_2()),
					new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							JSONObject json = new JSONObject();
							// If the body is not an object or parsing throws, joinList keeps its
							// old contents or is partly rebuilt, and the chain still continues
							// below.
							if (JsonUtils.getJsonObj(t) != null) {
								try {
									json = new JSONObject(t);
									JSONArray jsonArray = json
											.getJSONArray("list");
									if (joinList != null) {
										joinList.clear();
									}
									for (int i = 0; i < jsonArray.length(); i++) {
										RankingFunClubBean funclubBean = new RankingFunClubBean();
										JSONObject jsonobj = (JSONObject) jsonArray
												.get(i);
										funclubBean.setFdId(jsonobj
												.getString("fdId"));
										funclubBean.setFdName(jsonobj
												.getString("fdName"));
										funclubBean.setFdFollows(jsonobj
												.getString("fdFollows"));
										funclubBean.setFdTopic(jsonobj
												.getString("fdTopic"));
										funclubBean.setFdUserId(jsonobj
												.getString("fdUserId"));
										funclubBean.setFdUserName(jsonobj
												.getString("fdUserName"));
										funclubBean.setFdHeadUrl(jsonobj
												.getString("fdHeadUrl"));
										funclubBean.setType("我加入的");
										joinList.add(funclubBean);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Called whatever the parse outcome, so recommendations are always
							// fetched after a successful join response. The adapter only refreshes
							// once that second request succeeds.
							getRecomFun();
						}

						// A failed join request stops the chain: getRecomFun is never called and
						// neither section is refreshed.
						@Override
						public void onFailure(Throwable e, int errorNo,
								String strMsg) {
							Log.d("BaseActivity", strMsg + "");
							dismissLoadingDialog();
							if (AppUtils.isConnectedIfNotToToast(FunClubActivity.this)) {
								ToastUtils.showToast(FunClubActivity.this,
										getString(R.string.toast_services_connect_fail));
							}
						}

					});
		}
	}

	/**
	 * Reached only from getJoinFun's success. Unlike that step there is no getJsonObj check here,
	 * so any JSONException skips notifyData and both sections keep their previous display.
	 */
	private void getRecomFun() {
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("getRecommendList",
				getUserId_2()), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				JSONObject json = new JSONObject();
				try {
					json = new JSONObject(t);
					JSONArray jsonArray = json.getJSONArray("list");
					if(recommendList!=null){
						recommendList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						RankingFunClubBean funclubBean = new RankingFunClubBean();
						JSONObject jsonobj = (JSONObject) jsonArray.get(i);
						funclubBean.setFdId(jsonobj.getString("fdId"));
						funclubBean.setFdName(jsonobj.getString("fdName"));
						funclubBean.setFdFollows(jsonobj.getString("fdFollows"));
						funclubBean.setFdTopic(jsonobj.getString("fdTopic"));
						funclubBean.setFdUserId(jsonobj.getString("fdUserId"));
						funclubBean.setFdUserName(jsonobj
								.getString("fdUserName"));
						funclubBean.setFdHeadUrl(jsonobj.getString("fdHeadUrl"));
						funclubBean.setType("推荐的粉丝团");
						recommendList.add(funclubBean);
					}
					// Runs only after both lists have been rebuilt, so the adapter never sees a
					// half-finished recommended list.
					notifyData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				Log.d("BaseActivity", strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(FunClubActivity.this)) {
					ToastUtils.showToast(FunClubActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}

		});

	}

	/**
	 * The first call creates the adapter with both lists, the headers and mHandler. Later calls
	 * hand the lists to notifyListChange instead of creating a new adapter.
	 */
	public void notifyData() {
		if(adapter == null){
			adapter = new FunclubAdapter(this,joinList,recommendList,tagList,mHandler);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyListChange(joinList,recommendList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Agreement:
			Intent getTwo = new Intent(this, AgreementActivity.class);
			// AgreementActivity receives "who" set to "fans".
			getTwo.putExtra("who", "fans");
			startActivity(getTwo);
			break;
		default:
			break;
		}

	}
}
