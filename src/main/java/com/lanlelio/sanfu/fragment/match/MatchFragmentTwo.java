/*
 * Lists the matches under one big type, identified by the typeId in its arguments, in a
 * pull-to-refresh list. The first load runs when the view is created and each pull runs the same
 * request again. A successful reply refills the shared bean list, and the adapter then redraws it
 * or is created on first use. Tapping a row opens MatchSingleActivity for that match.
 */
package com.lanlelio.sanfu.fragment.match;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.match.MatchSingleActivity;
import com.lanlelio.sanfu.adapter.accost.AccostTopicsMatchAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.AccostTopicsMatchBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;
import com.lanlelio.sanfu.widget.DropDownListView.OnDropDownListener;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 选手pk 类型item
 */
public class MatchFragmentTwo extends BaseFragment {

	// listview
	private DropDownListView mDropDownListView;
	// 列表数组
	private ArrayList<AccostTopicsMatchBean> mTopicsMatchBeans = new ArrayList<AccostTopicsMatchBean>();
	/**
	 * Created lazily in updateAdapter and reset in onDestroyView.
	 */
	private AccostTopicsMatchAdapter mAdapter;
	// 自动轮播图的高度
	private int autoImgHeight;

	/**
	 * Both values come from the Bundle set in MatchFragment.initFragment; with no arguments they
	 * fall back to empty strings.
	 */
	private String typeName;
	private String typeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			typeName = data.getString("typeName");
			typeId=data.getString("typeId");
		} else {
			typeName = "";
			typeId="";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.accost_fragment_two, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
	}

	private void initView(View view) {
		// Row image height, read once per view and handed to the adapter.
		autoImgHeight = AppUtils.getAutoScrollViewPagerHeight(getActivity());

		mDropDownListView = (DropDownListView) view
				.findViewById(R.id.accost_two_dropDownListView);

		// Pulling the list down runs getTypeMatch again with the same typeId.
		mDropDownListView.setOnDropDownListener(new AccostListDropDownListener());

		mDropDownListView.setDividerHeight(0);
		mDropDownListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

						Intent intent=new Intent(getActivity(), MatchSingleActivity.class);
						// The row position is offset by one against mTopicsMatchBeans: row 1 opens
						// bean 0, row 2 opens bean 1.
						intent.putExtra("fdId",  mTopicsMatchBeans.get(position-1).getFdId());
						intent.putExtra("fdName", mTopicsMatchBeans.get(position-1).getFdName());
						startActivity(intent);
					}
				});

		// First load happens here, after the listeners are set.
		getTypeMatch(typeId);
	}

	/**
	 * 获得是分类对应的具体的比赛
	 * 
	 * @param typeId
	 */
	private void getTypeMatch(String typeId) {
		// The typeId goes through AppUtils.getUTF8String before it is placed in the URL.
		final String fdTypeId = AppUtils.getUTF8String(typeId);
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl(
				"getMatchTypeByBigTypeId", fdTypeId),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// The loading dialog is dismissed here on success and in the failure path.
						dismissLoadingDiglog();
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(
									getActivity(),
									getString(R.string.toast_services_connect_fail));
							// Ends the refresh indicator even though the list is not changed.
							mDropDownListView.onDropDownComplete();
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {
								// Cleared and refilled in place, so the adapter keeps the same
								// list instance and notifyDataSetChanged picks up the new rows.
								mTopicsMatchBeans.clear();
								ArrayList<AccostTopicsMatchBean> bean = JsonUtils
										.getAccostTopicsMatchType(t);
								mTopicsMatchBeans.addAll(bean);
							
							} else {
								ToastUtils.showToast(getActivity(),
										JsonUtils.getMsg(t));
							}
							// Runs on both status branches; on a non-zero status the old rows stay
							// and the refresh still completes.
							updateAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Log.d("BaseFragment", strMsg + "");
						dismissLoadingDiglog();
						mDropDownListView.onDropDownComplete();
						if (AppUtils.isConnectedIfNotToToast(getActivity())) {
							ToastUtils
									.showToast(
											getActivity(),
											getString(R.string.toast_services_connect_fail));
						}
					}
				});
	}

	/**
	 * 控制单击事件
	 */
	class AccostListBottomListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * 下拉刷新方法
	 */
	class AccostListDropDownListener implements OnDropDownListener {

		@Override
		public void onDropDown() {
			// Same request as the first load; its callback ends the refresh.
			getTypeMatch(typeId);
		}
	}

	/**
	 * 更新adapter
	 */
	private void updateAdapter() {
		// After the view is recreated, mAdapter is null, so a fresh adapter is attached to the new
		// list view.
		if (mAdapter == null) {
			mAdapter = new AccostTopicsMatchAdapter(getActivity(),
					mBaseActivity.mBaseFinalBitmap, mTopicsMatchBeans,
					autoImgHeight);
			mDropDownListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Called after every adapter update so the pull indicator never stays visible.
		mDropDownListView.onDropDownComplete();// 下拉刷新完毕
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets updateAdapter bind a new adapter to the next view; mTopicsMatchBeans survives and
		// keeps its last rows.
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
