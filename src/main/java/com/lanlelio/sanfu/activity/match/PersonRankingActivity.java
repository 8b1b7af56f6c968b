/*
 * Shows one contestant's standing in a rematch or a final. The launching Intent supplies the user,
 * series and match-type ids plus the head image URL, and onCreate picks the server method from
 * matchType before fetching. initUi must run before the request, because the callbacks write into
 * the views it looks up. On a status-zero reply, parseJson fills in the like count, the title and
 * the contestant's own rank. For ranks above 1 it also shows a line naming the previous rank and
 * the gap, with both numbers coloured red. The ranking button passes the same fdMatchTypeId and
 * matchType on to MatchRankingActivity.
 */
package com.lanlelio.sanfu.activity.match;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonRankingActivity extends BaseActivity implements View.OnClickListener{
	public static final String TAG="PersonRankingActivity";
	/**
	 * Server method names for the rank request; "R" in matchType selects the rematch one, and any
	 * other value selects the finals one.
	 */
	private static final String REMATCH_METHOD = "getMyRematchRank";
	private static final String FINAL_METHOD = "getMyFinalsRank";

	private View mTitleBar;
	private TextView mTitle;
	/**参赛者头像**/
	private CircleImageView mHeadImg;
	/**参赛者获得了多少个赞**/
	private TextView mLike;
	/**参赛者的排名**/
	private TextView mPlace;
	/**参赛者前一名排名**/
	private TextView mBeforePlace;
	/**参赛者查看哪一个赛事的排名，决赛,复赛**/
	private Button mMatchRanking;
	/**参赛者页面底部的图**/
	private ImageView mBottomImg;
	/**
	 * headUrl, fdMatchTypeId and userId come unchanged from the launching Intent's extras of the
	 * same names.
	 */
	private String headUrl;
	private String fdMatchTypeId;
	private String userId;
	/*** 系列赛ID */
	private String seriesId;
	/** 所属赛事，决赛或复赛,复赛：R **/
	private String matchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_person);
		Intent intent=getIntent();
		headUrl=intent.getStringExtra("headUrl");
		userId=intent.getStringExtra("userId");
		fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");
		matchType =intent.getStringExtra("matchType");
		seriesId=intent.getStringExtra("seriesId");
		initUi();
		if(matchType.equals("R")){
			getRematchRanking(REMATCH_METHOD);
		}else{
			getRematchRanking(FINAL_METHOD);
		}
		
	}
	
	private void initUi() {
		// The bottom image's height comes from AppUtils rather than the layout, and is applied
		// below with full width.
		int bottomImgHeight = AppUtils.getMatchPersonRankingImgHeight(this);
		
		mTitleBar=findViewById(R.id.person_ranking_title);
		mTitle=(TextView) mTitleBar.findViewById(R.id.title);
		mTitle.setSingleLine();
		mHeadImg=(CircleImageView) findViewById(R.id.person_ranking_headImg);
		mLike=(TextView) findViewById(R.id.person_ranking_textview_like);
		mPlace=(TextView) findViewById(R.id.person_ranking_place);
		mBeforePlace=(TextView) findViewById(R.id.person_ranking_before_place);
		mMatchRanking=(Button) findViewById(R.id.match_ranking_btn);
		mBottomImg = (ImageView) findViewById(R.id.person_ranking_bottom_img);
		// The same placeholder bitmap is passed for both bitmap arguments of display.
		mBaseFinalBitmap.display(mHeadImg, headUrl,
				mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
		mBottomImg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, bottomImgHeight));
		
		//是复赛还是决赛
		if(matchType.equals("R")){
			mMatchRanking.setText(R.string.fragment_match_rematch_ranking);
		}else{
			mMatchRanking.setText(R.string.fragment_match_finals_ranking);
		}
		
		////点击事件
		ImageButton mBack=(ImageButton) mTitleBar.findViewById(R.id.imgbtn_Return);
		mBack.setOnClickListener(this);
		mMatchRanking.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_ranking_headImg:
			Intent intent=new Intent(PersonRankingActivity.this,MeVisitorActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
        case R.id.match_ranking_btn:
        	//查看赛事排名
        	Intent rankIntent = new Intent(PersonRankingActivity.this,
        			MatchRankingActivity.class);
        	rankIntent.putExtra("fdMatchTypeId", fdMatchTypeId);
        	rankIntent.putExtra("matchType", matchType);
        	startActivity(rankIntent);
			break;

		default:
			break;
		}
		
	}
	
	private void getRematchRanking(final String method) {
		// The URL carries method, userId, seriesId and fdMatchTypeId, in that order.
		mBaseFinalHttp.get(UrlUtils.buildGetUrl(method,userId,seriesId,fdMatchTypeId),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(PersonRankingActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else if (JsonUtils.hasStatusAndIsZero(t)) {
							parseJson(t);
						} else {
							ToastUtils.showToast(PersonRankingActivity.this, "获取失败");
							mTitle.setText(R.string.fragment_match_person_ranking);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDialog();
						// The title falls back to the generic person-ranking string, since no
						// match name arrived.
						mTitle.setText(R.string.fragment_match_person_ranking);
						if (AppUtils.isConnectedIfNotToToast(PersonRankingActivity.this)) {
							ToastUtils
									.showToast(PersonRankingActivity.this, getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}
	
	/**
	 * Every field is optional: a missing one leaves its view unchanged, except the rank line,
	 * which then shows 0. A JSONException is only printed, and views set before the failing field
	 * keep their new text.
	 */
	private void parseJson(String t) {
		try {
			JSONObject json = new JSONObject(t);
			int like = 0;
			int myRank = 0;
			int differ = 0;
			int prRank = 0;
			if(json.has("myPraise")){
				like = json.getInt("myPraise");
				mLike.setText(like +"");
			}
			
			if(json.has("matchTypeName")){
				String title = json.getString("matchTypeName");
				mTitle.setText(title +"");
			}
			
			String place = getString(R.string.match_person_ranking_place);
			if(json.has("myRank")){
				myRank = json.getInt("myRank");
				place = String.format(place, myRank);
			}else{
				place = String.format(place, 0);
			}
			if(json.has("differ")){
				differ = json.getInt("differ");
			}
			if(json.has("prRank")){
				prRank = json.getInt("prRank");
			}
			mPlace.setText(place);
			//自己为第一名，或没有排名，前面排名隐藏
			if(myRank ==0 || myRank ==1){
				mBeforePlace.setVisibility(View.GONE);
			}else{
				mBeforePlace.setVisibility(View.VISIBLE);
				String before = getString(R.string.match_person_ranking_before_place);
				before = String.format(before, prRank,differ);
				SpannableString span = new SpannableString(before);
				// The red spans assume the formatted string has exactly 3 characters before prRank
				// and 3 between prRank and differ. For prRank 12 and differ 5: beforeEnd = 3 + 2 =
				// 5, afterBegin = 8 and afterEnd = 9, so characters 3–4 and 8 are coloured. A
				// negative number's minus sign counts in its length.
				int beforeEnd = 3 + (new StringBuilder(prRank+"").length());
				int afterBegin = beforeEnd + 3;
				int afterEnd = afterBegin + (new StringBuilder(differ+"")).length();
				ForegroundColorSpan colorSpanBefore = new ForegroundColorSpan(Color.RED);
				ForegroundColorSpan colorSpanAfter = new ForegroundColorSpan(Color.RED);
				span.setSpan(colorSpanBefore, 3, beforeEnd, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(colorSpanAfter, afterBegin, afterEnd, 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mBeforePlace.setText(span);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
