/*
 * Shows one ranking tab's list of match types for the big-type id passed in the fragment
 * arguments. onCreate reads the id and name, onActivityCreated finds the pull-down list and starts
 * the request, and a successful reply refills mTopicsMatchBeans in place before updateAdapter
 * binds or refreshes the list. Pulling the list down repeats the same request. Tapping a row opens
 * RankingSingleActivity with that row's fdId and fdName.
 */
package com.lanlelio.sanfu.fragment.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.ranking.RankingSingleActivity;
import com.lanlelio.sanfu.adapter.accost.AccostTopicsMatchAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.AccostTopicsMatchBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class RankingFragmentTwo extends BaseFragment {
	private static final String TAG = "RankingFragmentTwo";
	private DropDownListView mDropDownListView;
	private AccostTopicsMatchAdapter mAdapter;
	private int autoImgHeight;
	/**
	 * The adapter is given this same list instance, so the request callback clears and refills it
	 * rather than assigning a new list; notifyDataSetChanged then shows the new rows.
	 */
	private ArrayList<AccostTopicsMatchBean> mTopicsMatchBeans = new ArrayList<AccostTopicsMatchBean>();
	private String typeName;
	private String typeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments both values become empty strings, so the request still runs with an
		// empty id.
		typeName = args != null ? args.getString("typeName") : "";
		typeId = args != null ? args.getString("typeId") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accost_fragment_two, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View contentView = getView();
		// getView returns the view built in onCreateView, so the list can only be looked up from
		// here on.
		initView(contentView);
	}

	@SuppressWarnings("deprecation")
	private void initView(View view) {
		// Kept for the adapter, which is created later in updateAdapter.
		autoImgHeight = AppUtils.getAutoScrollViewPagerHeight(getActivity());
		mDropDownListView = (DropDownListView) view
				.findViewById(R.id.accost_two_dropDownListView);
		mDropDownListView.setOnDropDownListener(new AccostListDropDownListener());
		mDropDownListView.setDividerHeight(0);
		mDropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RankingSingleActivity.class);
				// List positions are one ahead of bean indexes, so position 1 opens
				// mTopicsMatchBeans[0].
				intent.putExtra("fdId",
						mTopicsMatchBeans.get(position - 1).getFdId());
				intent.putExtra("fdName",
						mTopicsMatchBeans.get(position - 1).getFdName());
				startActivity(intent);
			}
		});
		getTypeMatch(typeId);
	}
	
	private void getTypeMatch(String typeId){
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getMatchTypeByBigTypeId",
				AppUtils.getUTF8String(typeId)), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dismissLoadingDiglog();
						// An unparseable body shows the connection toast, ends the pull-down state
						// and leaves the current rows untouched.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
							mDropDownListView.onDropDownComplete();
						} else {
							if (JsonUtils.hasStatusAndIsZero(t)) {
								// Clearing before addAll makes each refresh replace the rows
								// instead of appending a second copy.
								mTopicsMatchBeans.clear();

								ArrayList<AccostTopicsMatchBean> bean = JsonUtils
										.getAccostTopicsMatchType(t);

								mTopicsMatchBeans.addAll(bean);

							} else {
								// A non-zero status keeps the old rows; updateAdapter still runs
								// and ends the pull-down state.
								ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
							}
							updateAdapter();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						dismissLoadingDiglog();
						mDropDownListView.onDropDownComplete();
						// The service-failure toast is shown only when this check returns true.
						if (AppUtils.isConnectedIfNotToToast(getActivity())) {
							ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
						}
					}
				});
		
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A recreated view has a new list view, so updateAdapter must build a fresh adapter for
		// it.
		mAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class AccostListDropDownListener implements DropDownListView.OnDropDownListener {
		@Override
		public void onDropDown() {
			getTypeMatch(typeId);
		}
	}

	class AccostListBottomListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
		}
	}

	/**
	 * The first call creates the adapter over the shared bean list and attaches it; later calls
	 * only notify it. Both paths end the pull-down refresh.
	 */
	private void updateAdapter() {
		if (mAdapter == null) {
			mAdapter = new AccostTopicsMatchAdapter(getActivity(),
					mBaseActivity.mBaseFinalBitmap, mTopicsMatchBeans, autoImgHeight);
			mDropDownListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		mDropDownListView.onDropDownComplete();
	}
}
