/*
 * Shows the user's point balance, received as the "integral" extra, above a paged list of
 * exchangeable goods fetched by GET from "getAppGoodsList". Every load goes through
 * getIntegralData: onCreate and pull-down ask for the newest page with "N", and reaching the
 * bottom asks for the page after the last row's fdId with "O". Parsed rows are merged into
 * myIntegralList, which updateAdapter binds to the list view once and then only refreshes. Tapping
 * a row opens the exchange screen for a result, and onActivityResult subtracts the points spent
 * from the shown balance.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.MyIntegralAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MyIntegralBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @Description: [我的积分兑换页]
 */
public class MyIntegralActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "MyIntegralActivity";
	
	/**
	 * Result code the exchange screen must return for onActivityResult to deduct points; any other
	 * code leaves the balance untouched.
	 */
	public static final int RESULTCODE = 0x4b65;
	
	private DropDownListView mDownListView;
	
	private MyIntegralAdapter adapter;
	private ArrayList<MyIntegralBean> myIntegralList = new ArrayList<MyIntegralBean>();
	
	private TextView mTvIntegral;
	/**
	 * Only read from the intent here and then lowered by onActivityResult; this class never
	 * reloads it from the server.
	 */
	private int integral = 0 ; //传过来的用户积分
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		
		integral = getIntent().getIntExtra("integral", 0);
		
		init();
		getIntegralData("N", "", false, false);
	}
	
	private void init() {
		((TextView)findViewById(R.id.title)).setText(R.string.my_integral_exchange);
		mTvIntegral = (TextView)findViewById(R.id.my_integral_tv);
		mDownListView = (DropDownListView)findViewById(R.id.my_integral_dropDownListView);
		
		((ImageButton)findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
		((TextView)findViewById(R.id.my_integral_exchange_records_tv)).setOnClickListener(this);
		
		mTvIntegral.setText(new StringBuilder(getString(R.string.my_integral_all))
							.append(integral).toString());
		mDownListView.setOnDropDownListener(new IntegralListDropDownListener());
		mDownListView.setOnBottomListener(new IntegralListBottomListener());
		mDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 跳转物品兑换页(参数传入对应position的实体类MyIntegralBean)
				Intent intent = new Intent(MyIntegralActivity.this, IntegralExchangeActivity.class);
				intent.putExtra("position", position);
				// The list's pull-down header comes first, so rows start after the header count.
				intent.putExtra("integralBean", (Serializable)myIntegralList.get(position - mDownListView.getHeaderViewsCount()));
				// Request code 1 is not checked in onActivityResult; only the result code decides
				// whether points are deducted.
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * 刷新界面中的当前积分
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This branch reads data, so the exchange screen must attach an Intent whenever it returns
		// this code. Example: a balance of 500 and an "integral" extra of 120 leave 380 shown.
		if (resultCode == RESULTCODE){
			int totalCost = data.getIntExtra("integral", 0); //花费的积分数
			integral -= totalCost;
			mTvIntegral.setText(new StringBuilder(getString(R.string.my_integral_all))
					.append(integral).toString());
		}
	}

	/**
	 * 获取商品列表信息
	 * @param forward : N表示最新,O表示上拉加载更多
	 * @param fdGoodsId : 商品id,最新为空,上拉为列表最后一条的fdId
	 * @param isDropDown : 是否下拉
	 * @param isBottom : 是否到底
	 */
	private void getIntegralData(String forward,String fdGoodsId, boolean isDropDown, boolean isBottom){

		// Only plain loads, with neither flag set, show the blocking dialog; the pull-down
		// listener also passes both flags false, so a pull-down refresh shows the dialog too.
		if (!isDropDown && !isBottom){
			showLoadingDialog();
		}
		
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAppGoodsList",fdGoodsId,forward), new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				Log.d(TAG, t + "");
				// For plain loads the list is emptied and the adapter notified before the response
				// is parsed, so an error response leaves an empty list rather than stale rows.
				if (!isBottom && !isDropDown){
					myIntegralList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					dismissLoadingDialog();
					recoverDropDownListView();
				}
				if (JsonUtils.getJsonObj(t) == null){
					ToastUtils.showToast(MyIntegralActivity.this, getString(R.string.toast_services_connect_fail));
				}else if (JsonUtils.hasStatusAndIsZero(t)){
					ArrayList<MyIntegralBean> newInfos = JsonUtils.getGoodsListJson(t);
					
					if (newInfos == null){
						ToastUtils.showToast(MyIntegralActivity.this, getString(R.string.toast_json_exception));
					}else if (newInfos.isEmpty()){
						if (isDropDown) {
							ToastUtils.showToast(MyIntegralActivity.this, getString(R.string.drop_down_list_header_already_new));
							recoverDropDownListView();
						}
						if (isBottom){
							ToastUtils.showToast(MyIntegralActivity.this, getString(R.string.drop_down_list_footer_no_more_text));
							removeDropDownListViewOnBottom();
						}
					}else{
						// A newest page replaces the list; an "O" page is appended after the
						// existing rows.
						if ("N".equals(forward))
							myIntegralList.clear();
						myIntegralList.addAll(newInfos);
						updateAdapter();
					}
					
				}else{
					ToastUtils.showToast(MyIntegralActivity.this, JsonUtils.getMsg(t));
				}			
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Connection with server error
				Log.d(TAG, strMsg + "");
				// The server-failure toast is shown only when the connectivity check returns true.
				if (AppUtils.isConnectedIfNotToToast(MyIntegralActivity.this)){
					ToastUtils.showToast(MyIntegralActivity.this, getString(R.string.toast_services_connect_fail));
				}
				// Plain loads close the dialog they opened; pull-down or bottom loads instead end
				// the list gesture.
				if (!isBottom && !isDropDown){
					dismissLoadingDialog();
				}else{
					recoverDropDownListView();
				}
			}
		});
	}
	
	private void updateAdapter() {
		// The adapter is created on the first non-empty page over myIntegralList; later pages only
		// notify it.
		if (adapter == null) {
			adapter = new MyIntegralAdapter(this, myIntegralList,
					mBaseFinalBitmap);
			mDownListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		recoverDropDownListView();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.imgbtn_Return:
				finish();
				break;
			case R.id.my_integral_exchange_records_tv:
				// 跳转到兑换记录页
				Intent intent = new Intent(this,ExchangeRecordsActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
	}

	private void recoverDropDownListView() {
		// Ends both the pull-down and the bottom state, since callers do not track which one
		// started the load.
		mDownListView.onDropDownComplete();
		mDownListView.onBottomComplete();
	}
	
	private void removeDropDownListViewOnBottom(){
		mDownListView.setHasMore(false);
		mDownListView.setOnBottomStyle(false);
	}

	/**
	 * @Description: [下拉刷新监听]
	 */
	class IntegralListDropDownListener implements DropDownListView.OnDropDownListener{

		@Override
		public void onDropDown() {
			getIntegralData("N", "", false, false);
		}
		
	}
	
	/**
	 * @Description: [触底监听]
	 */
	class IntegralListBottomListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// With no rows there is no fdId to page from, so the newest page is requested with the
			// bottom flag. Example: with ten rows loaded, "O" is sent with the fdId of the row at
			// index 9.
			if (myIntegralList.size() == 0){
				// 零条默认为没有更多 此处加载 直接加载N(最新)
				getIntegralData("N", "", false, true);
			}else{
				getIntegralData("O", myIntegralList.get(myIntegralList.size() - 1).getFdId(), false, true);
			}
		}
		
	}

}
