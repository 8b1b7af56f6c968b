/*
 * Searches the knowledge base by keyword and lists the matches. The confirm button sends the
 * trimmed, UTF-8 converted keyword through searchCelebrity. A successful result replaces the
 * contents of mArrSearchInfos, which the adapter displays. Tapping a row opens
 * KnowledgeContentActivity. The "my favorites" link opens KnowledgeCollectActivity and is hidden
 * for users who are not logged in.
 */
package com.lanlelio.sanfu.activity.knowledge;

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
import com.lanlelio.sanfu.adapter.knowledge.KnowledgeInfoAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.ClearEditText;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 知识库搜索页
 * 
 */
public class KnowledgeSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ClearEditText mCeditSearch;
	Button mBtnSure;
	TextView tv_my_collect;

	public static final String TAG = "KnowledgeSearchActivity";

	// 搜索出的结果
	private ArrayList<KnowledgeInfoBean> mArrSearchInfos = new ArrayList<KnowledgeInfoBean>();
	/**
	 * Created once and bound to mArrSearchInfos; later searches change that list in place.
	 */
	private KnowledgeInfoAdapter mAdapter;
	ListView listView;
	ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_knowledge_search);
		initView();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		iv_back = ((ImageView) findViewById(R.id.fragment_knowledge_search_iv_back));
		mBtnSure = (Button) findViewById(R.id.btn_Sure);
		tv_my_collect = (TextView) findViewById(R.id.text_MyCollect);
		mCeditSearch = (ClearEditText) findViewById(R.id.cedit_Search);
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		iv_back.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
		tv_my_collect.setOnClickListener(this);
		
		// The favorites page requests data by user id, so the entry to it is removed when no one
		// is logged in.
		if (!isStateLogined()) {
			tv_my_collect.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_Sure: {
				// Input is trimmed, so whitespace-only text is treated as empty: a toast is shown
				// and no request is sent.
				String searchText = mCeditSearch.getText().toString().trim();
				if (searchText == null || "".equals(searchText)) {
					ToastUtils.showToast(KnowledgeSearchActivity.this, "请输入要搜索的内容");
					return;
				}
	
				/*搜索知识库*/
				searchCelebrity(searchText);
				break;
			}
			case R.id.fragment_knowledge_search_iv_back: {
				finish();
				break;
			}
			case R.id.text_MyCollect: {
				/*进入我的收藏界面*/
				startActivity(new Intent(this,KnowledgeCollectActivity.class));
				break;
			}
		}
		
	}
	
	/**
	 * 搜索知识库
	 * @param searchText 搜索关键字
	 */
	private void searchCelebrity(String searchText) {
		this.showLoadingDialog();
		// The soft keyboard is closed before the request so the result list is not covered.
		AppUtils.hideInputMethod(this);
		// The keyword goes through AppUtils.getUTF8String before it is placed in the request URL.
		mBaseFinalHttp.post(UrlUtils.buildPostUrl("searchCelebrity", AppUtils.getUTF8String(searchText)),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {

						// The dialog is closed before the response is checked, so no success path
						// leaves it showing.
						KnowledgeSearchActivity.this.dismissLoadingDialog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(KnowledgeSearchActivity.this, (KnowledgeSearchActivity.this.getString(R.string.toast_services_connect_fail)));
						}

						else {
							/*找到并显示搜索结果*/
							if (JsonUtils.hasList(t)) {
								// Results are read only when JsonUtils.hasList is true; otherwise
								// the previous results stay on screen without a message.
								ArrayList<KnowledgeInfoBean> knowledgeSearchInfo = JsonUtils.getKnowledgeSearchInfo(t);
								if (knowledgeSearchInfo == null || knowledgeSearchInfo.isEmpty()) {
									ToastUtils.showToast(KnowledgeSearchActivity.this, "无搜索结果");
									// The old results are cleared so they are not left under the
									// "no results" toast.
									mArrSearchInfos.clear();
									updateAdapter();
								} else {
									// Each search replaces the list rather than adding to it.
									mArrSearchInfos.clear();
									mArrSearchInfos.addAll(knowledgeSearchInfo);
									updateAdapter();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d(TAG, "" + strMsg);
						KnowledgeSearchActivity.this.dismissLoadingDialog();
						// The retry toast appears only when AppUtils.isConnectedIfNotToToast
						// returns true.
						if (AppUtils.isConnectedIfNotToToast(KnowledgeSearchActivity.this))
							ToastUtils.showToast(KnowledgeSearchActivity.this, "搜索失败，请重试");
					}

				});
	}

	/**
	 * 给ListView设置adapter，绑定数据
	 */
	private void updateAdapter() {

		// On later calls only notifyDataSetChanged is needed, because the adapter holds the same
		// list object.
		if (mAdapter == null) {
			mAdapter = new KnowledgeInfoAdapter(this, mArrSearchInfos,
					mBaseFinalBitmap);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 给ListView的item添加点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		/*跳转到知识库详情页*/
		Intent intent = new Intent(this, KnowledgeContentActivity.class);
		// The row position is used directly as the index into mArrSearchInfos.
		intent.putExtra("info", mArrSearchInfos.get(arg2));
		startActivity(intent);
	}
}
