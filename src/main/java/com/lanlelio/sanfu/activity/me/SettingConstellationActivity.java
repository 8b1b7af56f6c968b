/*
 * Shows twelve selectable zodiac-sign labels and posts the chosen sign as the user's
 * constellation. The chosen sign lives in xingzuo; after onCreate only changBack sets it, and only
 * to one of the twelve constellation_* resource strings. changBack repaints the highlight, with
 * clearBack resetting all twelve backgrounds first. A label tap calls changBack with that sign's
 * string, and the commit button posts xingzuo through sendData, returning it under extra
 * "constellation" with result code 1003.
 */
package com.lanlelio.sanfu.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;

import net.tsz.afinal.http.AjaxCallBack;

public class SettingConstellationActivity extends BaseActivity implements View.OnClickListener {

	public String TAG = "SettingConstellationActivity";
	ImageView iv_back;
	TextView tv_baiyang, tv_jinniu, tv_shuangzi, tv_juxie, tv_shizi, tv_chunv,
			tv_tiancheng, tv_tianxie, tv_sheshou, tv_mojie, tv_shuiping,
			tv_shuangyu;
	Button btn;
	/**
	 * Starts empty; the commit handler treats "" as no choice made.
	 */
	String xingzuo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_constellation);
		initView();
		// Highlights the caller's current sign again from the same extra initView just used.
		xingzuo = getIntent().getStringExtra("constellation");
		changBack(xingzuo);
		// Clearing after the highlight means the caller's sign is shown as selected but cannot be
		// submitted: the user must tap a label, even the same one, before commit sends anything.
		xingzuo ="";
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.setting_constellation_iv_back);
		btn = (Button) findViewById(R.id.setting_constellation_btn_commit);
		tv_baiyang = (TextView) findViewById(R.id.baiyang);
		tv_jinniu = (TextView) findViewById(R.id.jinniu);
		tv_shuangzi = (TextView) findViewById(R.id.shuangzi);
		tv_juxie = (TextView) findViewById(R.id.juxie);
		tv_shizi = (TextView) findViewById(R.id.shizi);
		tv_chunv = (TextView) findViewById(R.id.chunv);
		tv_tiancheng = (TextView) findViewById(R.id.tiancheng);
		tv_tianxie = (TextView) findViewById(R.id.tianxie);
		tv_sheshou = (TextView) findViewById(R.id.sheshou);
		tv_mojie = (TextView) findViewById(R.id.mojie);
		tv_shuiping = (TextView) findViewById(R.id.shuiping);
		tv_shuangyu = (TextView) findViewById(R.id.shuangyu);
		// The value stored here is replaced by onCreate right after initView returns, so only the
		// highlight it produces lasts.
		xingzuo = getIntent().getStringExtra("constellation");
		changBack(xingzuo);
		iv_back.setOnClickListener(this);
		btn.setOnClickListener(this);
		tv_baiyang.setOnClickListener(this);
		tv_jinniu.setOnClickListener(this);
		tv_shuangzi.setOnClickListener(this);
		tv_juxie.setOnClickListener(this);
		tv_shizi.setOnClickListener(this);
		tv_chunv.setOnClickListener(this);
		tv_tiancheng.setOnClickListener(this);
		tv_tianxie.setOnClickListener(this);
		tv_sheshou.setOnClickListener(this);
		tv_mojie.setOnClickListener(this);
		tv_shuiping.setOnClickListener(this);
		tv_shuangyu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_constellation_iv_back:
			finish();
			break;
		// Each sign case passes its resource string, which changBack matches back to the same
		// label and stores in xingzuo.
		case R.id.baiyang:
			changBack(getString(R.string.constellation_baiyang));
			break;
		case R.id.jinniu:
			changBack(getString(R.string.constellation_jinniu));
			break;
		case R.id.shuangzi:
			changBack(getString(R.string.constellation_shuangzi));
			break;
		case R.id.juxie:
			changBack(getString(R.string.constellation_juxie));
			break;
		case R.id.shizi:
			changBack(getString(R.string.constellation_shizi));
			break;
		case R.id.chunv:
			changBack(getString(R.string.constellation_chunv));
			break;
		case R.id.tiancheng:
			changBack(getString(R.string.constellation_tiancheng));
			break;
		case R.id.tianxie:
			changBack(getString(R.string.constellation_tianxie));
			break;
		case R.id.sheshou:
			changBack(getString(R.string.constellation_sheshou));
			break;
		case R.id.mojie:
			changBack(getString(R.string.constellation_mojie));
			break;
		case R.id.shuiping:
			changBack(getString(R.string.constellation_shuiping));
			break;
		case R.id.shuangyu:
			changBack(getString(R.string.constellation_shuangyu));
			break;
		case R.id.setting_constellation_btn_commit:
			// Empty xingzuo means no label was tapped since onCreate cleared it, so a toast asks
			// for a selection instead of posting.
			if(xingzuo.equals("")){
				ToastUtils.showToast(this, "请选择星座");
			}else{
				sendData();
			}
			break;
		}
	}
	
	public void sendData(){
		showLoadingDialog("正在提交中...");			
		// xingzuo goes into the URL through AppUtils.getUTF8String along with the user id.
		String url = UrlUtils.buildPostUrl("updateConstellation", getUserId_2(),AppUtils.getUTF8String(xingzuo));
		mBaseFinalHttp.post(url,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				dismissLoadingDialog();
				Intent intent = new Intent();
				intent.putExtra("constellation", xingzuo);
				// The extra carries the unconverted sign text, so the caller gets the same string
				// as the resource.
				setResult(1003, intent);
				ToastUtils.showToast(
						SettingConstellationActivity.this,
						SettingConstellationActivity.this
								.getString(R.string.toast_setting_success));
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				dismissLoadingDialog();
				// The server-failure toast appears only when this check returns true; xingzuo and
				// the highlight are kept, so commit can be retried.
				boolean isNetConnected = AppUtils.isConnectedIfNotToToast(SettingConstellationActivity.this);
				if (isNetConnected) {
					ToastUtils.showToast(
							SettingConstellationActivity.this,
							SettingConstellationActivity.this
									.getString(R.string.toast_services_connect_fail));
				} 
			}
			
		});
	}

	/**
	 * Every label is cleared first, then select is compared with each of the twelve resource
	 * strings; a match stores that string in xingzuo and gives its label the selected background.
	 * With no match, all labels end up unselected and xingzuo keeps its previous value, so a ""
	 * argument leaves nothing highlighted and the field unchanged.
	 */
	public void changBack(String select) {
		clearBack();
		if (select.equals(getString(R.string.constellation_baiyang))) {
			xingzuo = getString(R.string.constellation_baiyang);
			tv_baiyang
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_jinniu))) {
			xingzuo = getString(R.string.constellation_jinniu);
			tv_jinniu
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_shuangzi))) {
			xingzuo = getString(R.string.constellation_shuangzi);
			tv_shuangzi
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_juxie))) {
			xingzuo = getString(R.string.constellation_juxie);
			tv_juxie
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_shizi))) {
			xingzuo = getString(R.string.constellation_shizi);
			tv_shizi
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_chunv))) {
			xingzuo = getString(R.string.constellation_chunv);
			tv_chunv
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_tiancheng))) {
			xingzuo = getString(R.string.constellation_tiancheng);
			tv_tiancheng
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_tianxie))) {	
			xingzuo = getString(R.string.constellation_tianxie);	
			tv_tianxie
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_sheshou))) {
			xingzuo = getString(R.string.constellation_sheshou);	
			tv_sheshou
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_mojie))) {
			xingzuo = getString(R.string.constellation_mojie);	
			tv_mojie
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_shuiping))) {
			xingzuo = getString(R.string.constellation_shuiping);	
			tv_shuiping
					.setBackgroundResource(R.drawable.constellation_select);
		}
		if (select.equals(getString(R.string.constellation_shuangyu))) {
			xingzuo = getString(R.string.constellation_shuangyu);	
			tv_shuangyu
					.setBackgroundResource(R.drawable.constellation_select);
		}
	}
	
	/**
	 * Sets all twelve labels to the unselected background, so only labels changBack then matches
	 * stay highlighted.
	 */
	public void clearBack(){
		tv_baiyang.setBackgroundResource(R.drawable.constellation_no_select);
		tv_jinniu.setBackgroundResource(R.drawable.constellation_no_select);
		tv_shuangzi
				.setBackgroundResource(R.drawable.constellation_no_select);
		tv_juxie.setBackgroundResource(R.drawable.constellation_no_select);
		tv_shizi.setBackgroundResource(R.drawable.constellation_no_select);
		tv_chunv.setBackgroundResource(R.drawable.constellation_no_select);
		tv_tiancheng
				.setBackgroundResource(R.drawable.constellation_no_select);
		tv_tianxie
				.setBackgroundResource(R.drawable.constellation_no_select);
		tv_sheshou
				.setBackgroundResource(R.drawable.constellation_no_select);
		tv_mojie.setBackgroundResource(R.drawable.constellation_no_select);
		tv_shuiping
				.setBackgroundResource(R.drawable.constellation_no_select);
		tv_shuangyu
				.setBackgroundResource(R.drawable.constellation_no_select);
	}
}
