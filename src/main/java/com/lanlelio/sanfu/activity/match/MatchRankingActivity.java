/*
 * Shows a ranked list fetched from the server for one match, in a rematch or finals variant chosen
 * by the "matchType" extra, with two tab layouts that each load their own list. onCreate reads the
 * extras, builds the views and requests the list for the first series id. Tapping a tab restyles
 * both tabs, then either fetches that tab's series or, if its cached list already holds entries,
 * shows it again. A successful getRanking stores entries in the list matching its series id and
 * hands them to upAdapterData, which builds one TopTenAdapter on first use and afterwards only
 * refreshes it.
 */
package com.lanlelio.sanfu.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.ranking.TopTenAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.RankingHeadBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class MatchRankingActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "MatchRankingActivity";

	private View titleBar;
	private DropDownListView mListView;
	private TextView mTitle;
	private TopTenAdapter rankingAdapter;
	private String fdMatchTypeId, matchType;
	/**
	 * Cache for the first series id's results, filled only by a successful getRanking; while it is
	 * empty, tapping its tab fetches again.
	 */
	List<RankingHeadBean> rankingBoyList = new ArrayList<RankingHeadBean>();
	List<RankingHeadBean> rankingGirlList = new ArrayList<RankingHeadBean>();
	
	private LinearLayout boyLayout,girlLayout;
	private int screenWidth;

	private static final String REMATCH_LIST_METHOD = "getRematchTopList";
	private static final String FINAL_LIST_METHOD = "getFinalsTopList";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_ranking_list);

		Intent intent = getIntent();
		fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");
		matchType = intent.getStringExtra("matchType");
		initView();
		// Only an exact "R" selects the rematch title and method; any other string selects finals.
		if (isRematchType()) {
			mTitle.setText(R.string.fragment_match_rematch_ranking);
			getRanking("4028813c4adbbe31014add1d814b0004", REMATCH_LIST_METHOD);
		} else {
			mTitle.setText(R.string.fragment_match_finals_ranking);
			getRanking("4028813c4adbbe31014add1d814b0004", FINAL_LIST_METHOD);
		}
	}

	private void initView() {
		// Kept so it can be passed to TopTenAdapter when the adapter is first created.
		screenWidth = app.screenWidth;
		titleBar = findViewById(R.id.match_ranking_list_titlebar);
		mTitle = (TextView) titleBar.findViewById(R.id.title);
		mTitle.setSingleLine();

		mListView = (DropDownListView) findViewById(R.id.list_dropdownlv);
		boyLayout = (LinearLayout) findViewById(R.id.list_boy_layout);
		girlLayout = (LinearLayout) findViewById(R.id.list_girl_layout);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		
		((ImageView)findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
		boyLayout.setOnClickListener(this);
		girlLayout.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_boy_layout:
			// The tapped tab gets ranked_background and the other gets ranking_background, so
			// exactly one tab looks selected.
			boyLayout.setBackgroundResource(R.drawable.ranked_background);
			girlLayout.setBackgroundResource(R.drawable.ranking_background);
			// An empty server result adds nothing, so the list stays empty and the next tap
			// requests it again instead of showing an empty cache.
			if(rankingBoyList.isEmpty()){
				if (isRematchType()){
					getRanking("4028813c4adbbe31014add1d814b0004", REMATCH_LIST_METHOD);
				}else{
					getRanking("4028813c4adbbe31014add1d814b0004", FINAL_LIST_METHOD);
				}
			}else{
				upAdapterData(rankingBoyList);
			}
			break;
		case R.id.list_girl_layout:
			girlLayout.setBackgroundResource(R.drawable.ranked_background);
			boyLayout.setBackgroundResource(R.drawable.ranking_background);
			if(rankingGirlList.isEmpty()){
				if (isRematchType()){
					getRanking("4028813c4adbbe31014add2277a6001a", REMATCH_LIST_METHOD);
				}else{
					getRanking("4028813c4adbbe31014add2277a6001a", FINAL_LIST_METHOD);
				}
			}else{
				upAdapterData(rankingGirlList);
			}
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * seriesType goes into the URL together with method and fdMatchTypeId and also decides which
	 * cached list receives the result; the dialog shown here is dismissed in both callbacks.
	 */
	private void getRanking(final String seriesType, String method) {
		showLoadingDialog();
		mBaseFinalHttp.get(UrlUtils.buildGetUrl(method,
				seriesType, fdMatchTypeId), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				// Three outcomes: an unparseable body gives a connection-failure toast, status
				// zero is success, and any other status shows the server's message.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(MatchRankingActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasStatusAndIsZero(t)) {
					String matchName = JsonUtils.getRankingName(t);
					List<RankingHeadBean> rankingBean = JsonUtils.getRankingList(t);
					// Results go to rankingBoyList only for this exact series id; every other id,
					// including the second tab's, goes to rankingGirlList.
					if(seriesType.equals("4028813c4adbbe31014add1d814b0004")){
						rankingBoyList.addAll(rankingBean);
					}else{
						rankingGirlList.addAll(rankingBean);
					}
					
					// The server's name replaces the rematch or finals title set in onCreate.
					mTitle.setText(matchName);
					upAdapterData(rankingBean);
				} else {
					ToastUtils.showToast(MatchRankingActivity.this,
							JsonUtils.getMsg(t));
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				// The generic failure toast appears only when the connectivity check returns true.
				if (AppUtils.isConnectedIfNotToToast(MatchRankingActivity.this)) {
					ToastUtils.showToast(MatchRankingActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	/**
	 * The first call builds the adapter around the given list and attaches it; later calls pass
	 * the new list to notifiList, so both tabs share one adapter.
	 */
	public void upAdapterData(List<RankingHeadBean> rankingList) {
		if (rankingAdapter == null) {
			rankingAdapter = new TopTenAdapter(this, screenWidth, rankingList);
			mListView.setAdapter(rankingAdapter);
		} else {
			rankingAdapter.notifiList(rankingList);
		}

	}

	private boolean isRematchType() {
		return matchType.equals("R");

	}
}
