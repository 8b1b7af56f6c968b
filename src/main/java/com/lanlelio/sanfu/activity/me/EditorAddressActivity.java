/*
 * Edits or creates a consignee address (name, sex, detail address, phone) and hands the outcome
 * back to the launching screen. onCreate reads an optional address bean and list position from the
 * intent, and init pre-fills the form when a bean is present. On save, onClick validates the
 * fields and calls saveAddress, which posts to the server and on success returns the updated bean
 * with result code 10023456. deleteAddress sends the bean's id and on success returns only the
 * position with result code 10023457. Both requests share the same toast handling for unparseable
 * replies and failures.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.ExchangeAddressBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class EditorAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "EditorAddressActivity";
	private ImageView mImgMister;
	private ImageView mImgLady;
	private EditText mEditName;
	private EditText mEditDetailAddress;
	private EditText mEditPhone;
	private Button mBtnSave;
	private TextView mDelete;
	private ExchangeAddressBean addressBean;
	/**
	 * List index supplied by the caller; it is echoed back unchanged in both result intents so the
	 * caller can find the entry to update or remove.
	 */
	private int position;
	private LinearLayout removeLayout;
	/**
	 * Always "m" or "f"; a new address starts as "m", only selectSex changes it, and saveAddress
	 * sends it.
	 */
	private String sex = "m";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_address);
		// Falls back to -1 when the caller passes no position.
		position = getIntent().getIntExtra("position", -1);
		addressBean = (ExchangeAddressBean) getIntent().getSerializableExtra(
				"addressBean");
		init();
	}

	private void init() {
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.my_integral_exchange_editor_address);

		mImgMister = (ImageView) findViewById(R.id.editor_check_mister);
		mImgLady = (ImageView) findViewById(R.id.editor_check_lady);
		mEditName = (EditText) findViewById(R.id.editor_edit_your_name);
		mEditDetailAddress = (EditText) findViewById(R.id.editor_edit_detail_address);
		mEditPhone = (EditText) findViewById(R.id.editor_edit_phone);
		mBtnSave = (Button) findViewById(R.id.btn_titlebar_right);
		mBtnSave.setText(R.string.my_integral_exchange_editor_save);
		mBtnSave.setVisibility(View.VISIBLE);
		mBtnSave.setOnClickListener(this);
		removeLayout = (LinearLayout) findViewById(R.id.editor_remove_address_layout);
		mDelete = (TextView) findViewById(R.id.editor_remove_address);
		mDelete.setOnClickListener(this);

		ImageButton mImgBtnReturn = (ImageButton) findViewById(R.id.imgbtn_Return);
		mImgBtnReturn.setOnClickListener(this);
		LinearLayout mLayoutMister = (LinearLayout) findViewById(R.id.editor_check_mister_layout);
		mLayoutMister.setOnClickListener(this);
		LinearLayout mLayoutLady = (LinearLayout) findViewById(R.id.editor_check_lady_layout);
		mLayoutLady.setOnClickListener(this);

		// A null bean means a new address, so the delete row is hidden; deleteAddress reads the
		// bean's id and so needs an existing bean.
		if (addressBean == null) {
			removeLayout.setVisibility(View.GONE);
		} else {
			removeLayout.setVisibility(View.VISIBLE);
			mEditName.setText(addressBean.getFdConsignee());
			mEditDetailAddress.setText(addressBean.getFdAddress());
			mEditPhone.setText(addressBean.getFdTel());
			selectSex(addressBean.getFdSex());
		}
	}

	@Override
	public void onClick(View vId) {
		switch (vId.getId()) {
		case R.id.editor_check_mister_layout:
			selectSex("m");
			break;
		case R.id.editor_check_lady_layout:
			selectSex("f");
			break;
		case R.id.editor_remove_address:
			deleteAddress();
			break;
		case R.id.btn_titlebar_right:
			String name = mEditName.getText().toString().trim();
			String detailAddress = mEditDetailAddress.getText().toString()
					.trim();
			String phone = mEditPhone.getText().toString().trim();
			// Checks run in order and stop at the first failure; because of trim, input made only
			// of spaces counts as empty.
			if (name == null || "".equals(name)) {
				ToastUtils.showToast(this,
						getString(R.string.toast_editor_address_contacts_name));
			} else if (detailAddress == null || "".equals(detailAddress)) {
				ToastUtils.showToast(this,
						getString(R.string.toast_editor_address_detail_address));
			} else if (!(AppUtils.phoneNumberIsTrue(phone))) {
				ToastUtils.showToast(this,
						getString(R.string.toast_activity_login_phone_error));
			} else {
				// A new address is sent with an empty id; the bean is created here so that
				// onSuccess has an object to fill in.
				String fdId = "";
				if (addressBean != null) {
					fdId = addressBean.getFdId();
				} else {
					addressBean = new ExchangeAddressBean();
				}
				saveAddress(fdId, name, detailAddress, phone);
			}
			break;
		case R.id.imgbtn_Return:
			finish();
			break;
		}
	}

	/**
	 * Name and detail address go through AppUtils.getUTF8String before being built into the URL.
	 * On success the bean receives the fdId that was sent, so a newly created address comes back
	 * with an empty id.
	 */
	private void saveAddress(final String fdId, final String name,
			final String detailAddress, final String phone) {
		Log.d(TAG, "fdId -->>" + fdId);
		Log.d(TAG, "name-->>" + name);
		Log.d(TAG, "detailAddress-->>" + detailAddress);
		Log.d(TAG, "phone-->>" + phone);
		Log.d(TAG, "sex-->>" + sex);
		mBaseFinalHttp.post(
				UrlUtils.buildPostUrl("saveOrUpdateAppUserAddress", fdId,
						getUserId_2(), AppUtils.getUTF8String(name), sex,
						phone, AppUtils.getUTF8String(detailAddress)),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// A reply that JsonUtils cannot parse gets the connect-fail toast.
						// Otherwise the server message is toasted in every case, including after
						// finish() on success.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											EditorAddressActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {
								addressBean.setFdId(fdId);
								addressBean.setFdConsignee(name);
								addressBean.setFdSex(sex);
								addressBean.setFdTel(phone);
								addressBean.setFdAddress(detailAddress);
								Intent intent = new Intent();
								intent.putExtra("addressBean", addressBean);
								intent.putExtra("position", position);
								// The caller tells a save apart from a delete (10023457) by this
								// result code.
								setResult(10023456, intent);
								finish();
							}
							ToastUtils.showToast(EditorAddressActivity.this,
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						// The connect-fail toast appears only when isConnectedIfNotToToast returns
						// true.
						if (AppUtils
								.isConnectedIfNotToToast(EditorAddressActivity.this)) {
							ToastUtils
									.showToast(
											EditorAddressActivity.this,
											getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * Reached only from the remove row, which init shows only when addressBean is non-null. It
	 * sends the user id and the bean's id, and on status zero returns just the position.
	 */
	private void deleteAddress() {
		mBaseFinalHttp.get(UrlUtils.buildGetUrl("deleteAppUserAddress",
				getUserId_2(), addressBean.getFdId()),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											EditorAddressActivity.this,
											getString(R.string.toast_services_connect_fail));
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {
								Intent intent = new Intent();
								intent.putExtra("position", position);
								setResult(10023457, intent);
								finish();
							}
							ToastUtils.showToast(EditorAddressActivity.this,
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						if (AppUtils
								.isConnectedIfNotToToast(EditorAddressActivity.this)) {
							ToastUtils
									.showToast(
											EditorAddressActivity.this,
											getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * Clears both indicators first so that only one stays marked; any flag other than exactly "m"
	 * selects "f".
	 */
	private void selectSex(String sexFlag) {
		Log.d(TAG, "sex-->>" + sexFlag);
		mImgMister.setBackgroundResource(R.drawable.ic_uncheck_circle);
		mImgLady.setBackgroundResource(R.drawable.ic_uncheck_circle);
		if (sexFlag.equals("m")) {
			sex = "m";
			mImgMister.setBackgroundResource(R.drawable.red_point);
		} else {
			sex = "f";
			mImgLady.setBackgroundResource(R.drawable.red_point);
		}
	}

}
