/*
 * Shows one system notification passed in as a serialized "msg" extra, with its date, its content
 * and, for some message types, a look button. The message's fdType string decides both whether the
 * look row is shown and where that button leads: types 1 to 3 first fetch detail from the server
 * and then open a topic-reply or contest screen, types 9 and 10 fetch a token with the stored
 * credentials before opening MyTaskActivity, and the other handled types open a screen directly.
 * msgBean is set in onCreate and read by every later handler. Delete only reports RESULT_DELETE to
 * the caller and closes.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.ContestantsVideoInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.bean.SystemMsgBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.MTextView;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知详情
 * 
 */
public class SystemMsgDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "SystemMsgDetailActivity";

	/**
	 * Set once in onCreate from the "msg" extra; initUi and all click handlers read it, so it must
	 * be assigned before initUi runs.
	 */
	private SystemMsgBean msgBean;
	private LinearLayout lookLayout;

	/**
	 * Result code the caller receives when the user presses delete; this activity removes nothing
	 * itself.
	 */
	public static final int RESULT_DELETE = 22301;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_msg_detail);
		msgBean = (SystemMsgBean) getIntent().getSerializableExtra("msg");
		initUi();

	}


	/**
	 * getColor(int) is deprecated, hence the suppression; binds the title bar, date, content and
	 * the two buttons.
	 */
	@SuppressWarnings("deprecation")
	private void initUi() {

		View titlebar = findViewById(R.id.titlebar);
		titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
		((TextView) titlebar.findViewById(R.id.title)).setText("系统通知");
			
		TextView dateText = (TextView) findViewById(R.id.text_Datetime);
		dateText.setText(msgBean.getDatetime());

		MTextView contentMText = (MTextView) findViewById(R.id.mtext_Content);
		lookLayout = (LinearLayout) findViewById(R.id.layout_system_look);
		String fdType = msgBean.getFdType();
		// A null type skips the switch, so the look row keeps the visibility given in the layout
		// XML; so does any type outside the listed cases, such as "6".
		if (!idIsNull(fdType)) {
			switch (fdType) {
				case "":
				case "0":
					lookLayout.setVisibility(View.GONE);
					break;
				case "1"://话题回复
				case "2":
				case "3":
				case "4"://粉丝
				case "5"://PK房间
				case "9"://任务
				case "10"://优惠券
				case "11"://兑换记录
					// These are the types that contextJumpClick acts on.
					lookLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
		contentMText.setMText(msgBean.getContent());
		contentMText.setTextColor(getResources().getColor(android.R.color.white));
		

		findViewById(R.id.btn_look).setOnClickListener(this);
		findViewById(R.id.btn_Delete).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look:
			contextJumpClick();
			break;
		case R.id.btn_Delete:
			// setResult must come before finish so the caller's onActivityResult sees
			// RESULT_DELETE.
			setResult(RESULT_DELETE);
			finish();
			break;
		case R.id.imgbtn_Return:
			finish();
			break;

		}
	}

	/**
	 * 内容跳转
	 */
	private void contextJumpClick() {
		String fdType=msgBean.getFdType();//消息类型
		String fdTopicId=msgBean.getFdTopicId();//对应的消息Id

		// Types 1, 2, 3 and 5 use the id; type 4 checks it but opens MyFansActivity without
		// passing it; types 9, 10 and 11 ignore it.
		boolean fdTopicIdNull=idIsNull(fdTopicId);
		// Types with no case here make the look button do nothing.
		switch (fdType){
			case "1": //话题回复
				if( !fdTopicIdNull){
					getDetailData(fdType,fdTopicId);
				}
				break;
			case "2":
			case "3":
				if( !fdTopicIdNull){
					getDetailData(fdType,fdTopicId);
				}
				break;
			case "4":  //粉丝
				if( !fdTopicIdNull){
					Intent intent = new Intent(SystemMsgDetailActivity.this, MyFansActivity.class);
					startActivity(intent);
				}
				break;

			case "5": //PK房间
				if( !fdTopicIdNull){
					Intent intent = new Intent(SystemMsgDetailActivity.this, FourPeoplePKingActivity.class);
					intent.putExtra("fdGroupId",fdTopicId);
					startActivity(intent);
				}
				break;
			case "9": //任务
				// Types "9" and "10" both open MyTaskActivity via getToken; they differ only in
				// the "location" extra.
				getToken("task");
				break;
			case "10": //优惠券
				getToken("coupon");
				break;
			case "11"://兑换记录
				Intent intentExchange = new Intent(SystemMsgDetailActivity.this, ExchangeRecordsActivity.class);
				startActivity(intentExchange);
				break;
		}
	}
	/**
	 * Reads the stored username and password; if either is null it shows the login-failure toast
	 * and sends no request, otherwise it requests a token and, on status zero, opens
	 * MyTaskActivity with the token and fromLocation.
	 */
	public void getToken(final String fromLocation){
		String username = getUserName();
		String password = getUserPsw();
		if(username==null){
			ToastUtils.showToast(SystemMsgDetailActivity.this,getString(R.string.toast_services_login_fail));
			return ;
		}
		if(password == null){
			ToastUtils.showToast(SystemMsgDetailActivity.this, getString(R.string.toast_services_login_fail));
			return;
		}
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getToken",username, password), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.d(TAG,"getToken response received");
				JSONObject job = JsonUtils.getJsonObj(t);
				// job only checks that the body parses; the fields are read again from the raw
				// string t.
				if(job==null){
					ToastUtils.showToast(SystemMsgDetailActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}
				if(JsonUtils.hasStatusAndIsZero(t)){
					String token=JsonUtils.getStringField(t,"token");
					Intent intent=new Intent(SystemMsgDetailActivity.this, MyTaskActivity.class);
					intent.putExtra("token",token);
					intent.putExtra("location",fromLocation);
					startActivity(intent);
				} else {
					ToastUtils.showToast(SystemMsgDetailActivity.this,JsonUtils.getMsg(t));
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG,""+strMsg);
				// The generic connection-failure toast is shown only when this helper returns
				// true.
				if (AppUtils.isConnectedIfNotToToast(SystemMsgDetailActivity.this)){
					ToastUtils.showToast(SystemMsgDetailActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	/**
	 * id是否为空
	 */
	private boolean idIsNull(String id){
		// Only null counts; an empty string is treated as a present id.
		return id==null ? true : false;
	}

	/**
	 * 获取消息详情
	 */
	private void getDetailData(final String fdType, String fdTopicId){
		// Sends the type with the id so the server can return the matching detail; the response is
		// routed by the same type.
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getSysImDetail",fdType,fdTopicId), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.d(TAG, "getDetailData -->>" + t);
				JSONObject job = JsonUtils.getJsonObj(t);

				if (job == null){
					ToastUtils.showToast(SystemMsgDetailActivity.this,
							getString(R.string.toast_services_connect_fail));
					return;
				}

				if (JsonUtils.hasStatusAndIsZero(t)) {
					// Type "1" builds an AccostInfoBean from the response and hands it to
					// TopicReplyActivity as "info"; types "2" and "3" both go through parseJson.
					if(fdType.equals("1")){//话题回复
						AccostInfoBean bean =JsonUtils.getAccostSingleInfo(t);
						Intent intent = new Intent(SystemMsgDetailActivity.this, TopicReplyActivity.class);
						intent.putExtra("info",bean);
						startActivity(intent);
					}
					if(fdType.equals("2")){
						parseJson(t,fdType);
					}
					if(fdType.equals("3")){
						parseJson(t,fdType);
					}
					// Returning here means the server-message toast below appears only for a
					// non-zero status.
					return;
				}
				ToastUtils.showToast(SystemMsgDetailActivity.this,JsonUtils.getMsg(t));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, "" + strMsg);
				if (AppUtils.isConnectedIfNotToToast(SystemMsgDetailActivity.this)) {
					ToastUtils.showToast(SystemMsgDetailActivity.this,
							getString(R.string.toast_services_connect_fail));
				}

			}
		});
	}

	/**
	 * Needs both "detail" and "model" objects; if either is absent, getJSONObject throws and the
	 * catch prints the trace without navigating.
	 */
	private void parseJson(String t,String fdType){
		try {
			JSONObject obj = new JSONObject(t).getJSONObject("detail");
			String fdId = "";
			String fdMatchTypeId = "";
			String fdIsVideo = "";
			// Missing keys leave the fields as "", which the check below treats as absent.
			if (obj.has("fdId")){
				fdId = obj.getString("fdId");
			}
			if (obj.has("fdMatchTypeId")){
				fdMatchTypeId = obj.getString("fdMatchTypeId");
			}
			JSONObject obj1 = new JSONObject(t).getJSONObject("model");
			if (obj1.has("fdIsVideo")){
				fdIsVideo = obj1.getString("fdIsVideo");
			}
			// Without both an id and a match type id nothing is opened and no toast is shown.
			if (fdId.equals("") || fdMatchTypeId.equals(""))return;
			// Example: type "2" with fdIsVideo "1" opens ContestantsVideoInfoActivity; type "2"
			// with any other or missing fdIsVideo opens ContestantsInfoActivity; type "3" opens
			// MatchFinalsInfoActivity, passing the id under "id" instead of "fdRematchId".
			if(fdType.equals("2")){
				if (fdIsVideo.equals("1")){
					Intent intent = new Intent(SystemMsgDetailActivity.this, ContestantsVideoInfoActivity.class);
					intent.putExtra("fdRematchId",fdId);
					intent.putExtra("fdMatchTypeId",fdMatchTypeId);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SystemMsgDetailActivity.this, ContestantsInfoActivity.class);
					intent.putExtra("fdRematchId",fdId);
					intent.putExtra("fdMatchTypeId",fdMatchTypeId);
					startActivity(intent);
				}

			}else{
				Intent intent = new Intent( SystemMsgDetailActivity.this,MatchFinalsInfoActivity.class);
				intent.putExtra( "id",fdId);
				intent.putExtra( "fdMatchTypeId",fdMatchTypeId);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
