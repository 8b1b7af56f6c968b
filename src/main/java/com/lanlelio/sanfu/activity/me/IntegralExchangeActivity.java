/*
 * Shows one points-exchange product passed in through the intent and lets the user pick a delivery
 * address and place the exchange order. onCreate reads the product bean, fills the views and the
 * web description in init, loads the large product image, then fetches the address list into
 * mArrayListBean, which the list adapter displays. Tapping a row stores its index in the static
 * mCurrentPosition, and the exchange request sends the address at that index. Address edits come
 * back through onActivityResult, which adjusts the list and selection and then reloads the list
 * from the server in every branch.
 */
package com.lanlelio.sanfu.activity.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.IntegralExchangeAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ExchangeAddressBean;
import com.lanlelio.sanfu.bean.MyIntegralBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.NoScrollListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class IntegralExchangeActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "IntegralExchangeActivity";
	/**
	 * Index of the selected address in mArrayListBean. Because it is static it outlives the
	 * activity, so getAddress clamps it back into range after every successful reload.
	 */
	public static int mCurrentPosition = 0;
	private MyIntegralBean myIntegralBean;
	private int position;
	private NoScrollListView mListView;
	private ImageView mDividing;
	private ImageView mProductBigImg;
	private IntegralExchangeAdapter adapter;
	private WebView webView;
	/**
	 * Result codes that onActivityResult switches on; the request codes 1001 and 1002 are never
	 * checked there.
	 */
	public static final int ADD_ADDRESS_RESULT = 10023456;
	public static final int DELETE_ADDRESS_RESULT = 10023457;

	/**
	 * The adapter receives this same list instance, so changes made here show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ExchangeAddressBean> mArrayListBean = new ArrayList<ExchangeAddressBean>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int position = msg.what;
			Intent intent = new Intent(IntegralExchangeActivity.this,
					EditorAddressActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("addressBean", mArrayListBean.get(position));
			startActivityForResult(intent, 1002);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange);

		myIntegralBean = (MyIntegralBean) getIntent().getSerializableExtra(
				"integralBean");
		position = getIntent().getIntExtra("position", -1);
		// The intent must carry integralBean, because this line, init and loadBitmap all
		// dereference it without a null check.
		Log.d(TAG, "myIntegralBean --->>>" + myIntegralBean.toString());
		init();
		// init must run first: setBitmap writes into mProductBigImg, and the address callback uses
		// mListView and mDividing. Both loads are asynchronous.
		loadBitmap();
		getAddress();
	}

	private void loadBitmap() {
		// Tag 1 is echoed back to both callbacks and is only logged.
		new AjaxRequestImage().ajaxRequestImage(this, 1,
				"http://img.mall.example/" + myIntegralBean.getFdImageUrl(),
				mBaseFinalBitmap, new AjaxRequestImage.AjaxImageCallBack() {

					@Override
					public void onSuccess(Bitmap response, Object tag) {
						Log.d(TAG, "onSuccess:" + (Integer) tag);
						setBitmap(response);
					}

					@Override
					public void onFail(Object tag) {
						Log.d(TAG, "onFail:" + (Integer) tag);
					}
				});
	}

	private void setBitmap(Bitmap bitmap) {
		mProductBigImg.setImageBitmap(bitmap);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		((TextView) this.findViewById(R.id.title))
				.setText(R.string.my_integral_exchange);
		mListView = (NoScrollListView) findViewById(R.id.exchange_list_noscroll);
		mDividing = (ImageView) findViewById(R.id.exchange_product_dividing_line);
		mProductBigImg = (ImageView) findViewById(R.id.exchange_product_big_img);

		// The image takes the same height the app uses for its auto-scrolling pager, and its width
		// fills the parent.
		int autoScrollViewPagerHeight = AppUtils
				.getAutoScrollViewPagerHeight(this);
		mProductBigImg.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));

		((TextView) findViewById(R.id.exchange_product_name))
				.setText(myIntegralBean.getFdGoodsName());
		((TextView) findViewById(R.id.exchange_need_how)).setText(myIntegralBean
				.getFdIntegral() + "");
		String price = getString(R.string.my_integral_market_price);
		// The market-price resource is a format pattern, and getFdPrice fills its placeholder.
		price = String.format(price, myIntegralBean.getFdPrice());
		((TextView) findViewById(R.id.exchange_product_price)).setText(price);

		webView = (WebView) findViewById(R.id.exchange_product_description);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The goods description field is loaded as a URL. JavaScript is on and caching is off, so
		// each visit fetches the page anew.
		webView.loadUrl(myIntegralBean.getFdGoodsDesc());

		((Button) findViewById(R.id.exchange_want_btn))
				.setOnClickListener(this);
		((ImageButton) findViewById(R.id.imgbtn_Return))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.exchange_product_add_address))
				.setOnClickListener(this);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the stored index changes here. updateAdapter redraws the rows, and
						// the next exchange uses this address.
						mCurrentPosition = position;
						updateAdapter();
					}
				});
	}

	private void getAddress() {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAppUserAddressList",
				getUserId_2()), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				// A body that does not parse as JSON is reported as a connection failure, and the
				// list is left untouched.
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(IntegralExchangeActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						mArrayListBean.clear();
						ArrayList<ExchangeAddressBean> mBean = JsonUtils
								.getUserAddressJson(t);
						mArrayListBean.addAll(mBean);
						// Clamps a stale selection. For example, with 2 addresses and
						// mCurrentPosition 3 it becomes 0. An empty list also yields 0, but the
						// exchange button refuses to proceed in that case.
						if (mCurrentPosition < 0
								|| mCurrentPosition >= mArrayListBean.size()) {
							mCurrentPosition = 0;
						}
						// The divider is shown only when at least one address exists.
						boolean isShow = !(mArrayListBean.size() == 0);
						isShowDividing(isShow);
					} else {
						ToastUtils.showToast(IntegralExchangeActivity.this,
								JsonUtils.getMsg(t));
					}
					// Runs after both a zero and a non-zero status, so the first parsed reply
					// creates and attaches the adapter even when the server reports an error.
					updateAdapter();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				// The generic failure toast appears only when this check returns true.
				if (AppUtils.isConnectedIfNotToToast(IntegralExchangeActivity.this)) {
					ToastUtils.showToast(IntegralExchangeActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_product_add_address:
			Intent intent = new Intent(this, EditorAddressActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.exchange_want_btn:
			// An exchange needs a selected address, so an empty list stops here before
			// mArrayListBean.get is reached.
			if (mArrayListBean.size() == 0) {
				ToastUtils.showToast(this,
						getString(R.string.my_integral_exchange_not_add_address));
			} else {
				exchangeProduct();
			}
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	private void exchangeProduct() {
		showLoadingDialog("兑换中，请稍候...");
		// Sends the user id, product id and selected address id; the second argument is an empty
		// string.
		mBaseFinalHttp.get(UrlUtils.buildGetUrl(
				"saveOrUpdateAppOrder", "", getUserId_2(),
				myIntegralBean.getFdId(), mArrayListBean.get(mCurrentPosition)
						.getFdId()), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(IntegralExchangeActivity.this,
							getString(R.string.toast_services_connect_fail));
				} else {
					// On status zero, the spent points go back to the caller with result code
					// 19301 and the exchange records screen opens on top of this one. The server
					// message is toasted in every parsed case.
					if (JsonUtils.hasStatusAndIsZero(t)) {
						Intent intentResult = new Intent();
						intentResult.putExtra("integral",
								myIntegralBean.getFdIntegral());
						setResult(19301, intentResult);

						Intent intent = new Intent(
								IntegralExchangeActivity.this,
								ExchangeRecordsActivity.class);
						startActivity(intent);
					}
					ToastUtils.showToast(IntegralExchangeActivity.this,
							JsonUtils.getMsg(t));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				dismissLoadingDialog();
				if (AppUtils.isConnectedIfNotToToast(IntegralExchangeActivity.this)) {
					ToastUtils.showToast(IntegralExchangeActivity.this,
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode only, so adds (request 1001) and edits (request 1002) share these
		// branches.
		switch (resultCode) {
		case ADD_ADDRESS_RESULT:
			ExchangeAddressBean addBean = (ExchangeAddressBean) data
					.getSerializableExtra("addressBean");
			int position = data.getIntExtra("position", -1);
			if (addBean != null) {
				// Position -1 marks a new address, which is appended and selected. Otherwise the
				// bean is inserted at the given index. In both cases getAddress then refetches the
				// whole list.
				if (position == -1) {
					mArrayListBean.add(addBean);
					mCurrentPosition = mArrayListBean.size() - 1;
				} else {
					mArrayListBean.add(position, addBean);
				}
			}
			getAddress();
			break;
		case DELETE_ADDRESS_RESULT:
			int positionDelete = data.getIntExtra("position", -1);
			if (positionDelete != -1) {
				// This is the last index before removal. Example with 3 addresses: deleting index
				// 2 moves the selection to 1. Deleting index 0 while 2 is selected moves it to 1,
				// so it keeps pointing at the same address.
				int size = mArrayListBean.size() - 1;
				if (positionDelete == size) {
					mCurrentPosition = size - 1;
				} else if (positionDelete < mCurrentPosition) {
					mCurrentPosition--;
				}
				mArrayListBean.remove(positionDelete);
			} else {
				// Without a position, the selection resets to the first address.
				mCurrentPosition = 0;
			}
			// After the removal the selection stays on a remaining address (0 when none is left).
			int size = mArrayListBean.size() - 1;
			if (mCurrentPosition > size || mCurrentPosition < 0) {
				mCurrentPosition = Math.max(size, 0);
			}
			getAddress();
			break;
		default:
			getAddress();
			break;
		}
	}

	private void updateAdapter() {
		if (adapter == null) {
			// The adapter is created once with the shared list and the handler; later calls only
			// notify it.
			adapter = new IntegralExchangeAdapter(this, mArrayListBean, handler);
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void isShowDividing(boolean isShow) {
		if (isShow) {
			mDividing.setVisibility(View.VISIBLE);
		} else {
			mDividing.setVisibility(View.GONE);
		}
	}

}
