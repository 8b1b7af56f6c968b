/*
 * Shows the entries held by the user given by the userId argument, either rematches or finals, in
 * a paged pull-to-refresh list. onActivityCreated reads the arguments and loads page 0 of
 * rematches, and later loads go through switchShowMatch, which decides whether to fetch and picks
 * the server method. getMeMatchInfo either replaces or extends mArrMatchInfos, and updateAdapter
 * pushes the list into the adapter. onRefresh and onLoadMore move mIndexPager before calling
 * switchShowMatch, and a failed load-more moves it back. Tapping an item opens a rematch or finals
 * detail screen, depending on the type and the video flag.
 */
package com.lanlelio.sanfu.fragment.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.adapter.match.MatchContentListAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.xlistview.XListView;
import com.lanlelio.sanfu.widget.xlistview.internal.PLA_AbsListView;
import com.lanlelio.sanfu.widget.xlistview.internal.PLA_AdapterView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MeMatchContentFragment extends BaseFragment implements XListView.IXListViewListener,
		PLA_AdapterView.OnItemClickListener {

	private static final String TAG = "MeMatchContentFragment";

	public static final String TYPE_ME_REMATCH = "rematch";
	public static final String TYPE_ME_FINAL = "final";

	/**
	 * Static, so every instance shares one value; onActivityCreated resets it to rematch, and the
	 * adapter, the JSON parser and onItemClick all read it.
	 */
	public static String mCurrentMeMatchType = TYPE_ME_REMATCH;

	private final String METHOD_REMATCH = "getMyRematch";
	private final String METHOD_FINAL = "getMyFinals";

	private String userId;
	/**
	 * Page index sent as the index string. It starts at 0, onLoadMore adds one, and a refresh or a
	 * type change sets it back to 0.
	 */
	private int mIndexPager = 0;
	private String name;
	/**
	 * Written by the scroll listener and returned by getFirstVisibleItem.
	 */
	private int mTheFirstVisibleItem;

	private XListView mXList;

	private ArrayList<MatchInfoBean> mArrMatchInfos = new ArrayList<MatchInfoBean>();
	private MatchContentListAdapter mAdapter;

	/**
	 * Taken from the "matchStatus" argument and passed to the adapter on every update.
	 */
	private int mCurrentMatchStatus = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_match_content, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		name = bundle.getString("name");
		userId = bundle.getString("userId");
		mCurrentMatchStatus = bundle.getInt("matchStatus");
		mCurrentMeMatchType = TYPE_ME_REMATCH;
		initView(getView());
		// Both flags are false, so this shows the loading dialog and replaces the list.
		getMeMatchInfo(METHOD_REMATCH, "0", false, false);
	}

	private void initView(View view) {
		mXList = (XListView) view.findViewById(R.id.xlist);
		mXList.setSelector(android.R.color.transparent);
		mXList.setPullLoadEnable(true);
		mXList.setXListViewListener(this);
		mXList.setOnItemClickListener(this);
		mXList.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mTheFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * switch match
	 * 
	 * 
	 * @param isChangeMatchType
	 * @param matchPhasesType
	 * @param matchStatus
	 * @param isRefresh
	 * @param isLoadMore
	 */
	public void switchShowMatch(boolean isChangeMatchType, String matchPhasesType, int matchStatus, boolean isRefresh,
			boolean isLoadMore) {
		// A call with the same type and no flag set does nothing. For example,
		// switchShowMatch(false, "final", s, false, false) while the type is rematch resets the
		// page to 0, re-enables pull-to-load and requests getMyFinals with index "0".
		if (isChangeMatchType || isLoadMore || isRefresh || !mCurrentMeMatchType.equals(matchPhasesType)) {
			mCurrentMatchStatus = matchStatus;
			if (isChangeMatchType || !mCurrentMeMatchType.equals(matchPhasesType)) {
				mIndexPager = 0;
				mXList.setPullLoadEnable(true);
			}
			mCurrentMeMatchType = matchPhasesType;
			// A type that matches neither constant is stored, but no request is sent.
			if (mCurrentMeMatchType.equals(TYPE_ME_REMATCH)) {
				getMeMatchInfo(METHOD_REMATCH, mIndexPager + "", isRefresh, isLoadMore);
			}
			if (mCurrentMeMatchType.equals(TYPE_ME_FINAL)) {
				getMeMatchInfo(METHOD_FINAL, mIndexPager + "", isRefresh, isLoadMore);
			}
		}
	}

	/**
	 * get MeMatch info
	 * 
	 * @param method
	 * @param index
	 * @param isRefresh
	 * @param isLoadMore
	 */
	private void getMeMatchInfo(String method, String index, final boolean isRefresh, final boolean isLoadMore) {
		// Only a plain load shows the dialog; refresh and load-more rely on the list's own header
		// and footer indicators.
		if (!isLoadMore && !isRefresh) {
			showLoadingDialog();
		}
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl(method, userId, index), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				recoverXListViewStatus();
				if (!isLoadMore && !isRefresh) {
					dismissLoadingDiglog();
				}
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				} else {
					if (JsonUtils.hasStatusAndIsZero(t)) {
						// A refresh or a plain load replaces the list, while a load-more appends
						// to it.
						if (isRefresh || (!isLoadMore && !isRefresh)) {
							mArrMatchInfos.clear();
						}
						/*
						 * get json string to array
						 */
						ArrayList<MatchInfoBean> newMatchInfo = JsonUtils.getMeMatchList(t, mCurrentMeMatchType, name);
						// An empty page turns off pull-to-load and shows a toast, but the adapter
						// is still updated.
						if (newMatchInfo.isEmpty()) {
							removeXListViewLoadMore();
						}
						mArrMatchInfos.addAll(newMatchInfo);
						updateAdapter();
					} else {
						ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg + "");
				recoverXListViewStatus();
				// Rolls the page back so the next load-more asks for the same page again. For
				// example, a failure on page 2 sets the index to 1, and the next onLoadMore asks
				// for 2 again.
				if (isLoadMore && mIndexPager > 0) {
					mIndexPager--;
				}
				if (!isLoadMore && !isRefresh) {
					dismissLoadingDiglog();
				}
				// The server-failure toast is shown only when AppUtils.isConnectedIfNotToToast
				// returns true.
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}

	private void updateAdapter() {
		if (mAdapter == null) {
			// The adapter is built once, on the first successful load, with the current type and
			// status; later loads pass the new type and status to resetDataAndUpdateUi.
			mAdapter = new MatchContentListAdapter(getActivity(), mArrMatchInfos,
					mBaseActivity.mBaseFinalBitmap, mCurrentMeMatchType, mCurrentMatchStatus, 1);
			mXList.setAdapter(mAdapter);
		} else {
			mAdapter.resetDataAndUpdateUi(mArrMatchInfos, mCurrentMeMatchType, mCurrentMatchStatus);
		}
		recoverXListViewStatus();
		// Recycle memory
		System.gc();
	}

	public int getFirstVisibleItem() {
		return mTheFirstVisibleItem;
	}

	private void recoverXListViewStatus() {
		mXList.stopRefresh();
		mXList.stopLoadMore();
	}

	private void removeXListViewLoadMore() {
		mXList.setPullLoadEnable(false);
		ToastUtils.showToast(getActivity(), "没有更多内容");
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// List positions are two ahead of mArrMatchInfos indexes, so position 2 is item 0;
		// position 1 is ignored.
		if (position == 1) {
			return;
		}

		// 判断是不是视频
		boolean isVedio = mArrMatchInfos.get(position - 2).getIsVideo().equals("1");

		// Exactly one branch runs for either known type: a rematch that is not a video goes here,
		// and everything else, finals or videos, goes to the finals screen below.
		if (mCurrentMeMatchType.equals(TYPE_ME_REMATCH) && !isVedio) {// 复赛
			Intent intent = new Intent(getActivity(), ContestantsInfoActivity.class);
			intent.putExtra("fdMatchTypeId", mArrMatchInfos.get(position - 2).getMatchTypeId());
			intent.putExtra("fdRematchId", mArrMatchInfos.get(position - 2).getMatchId());
			startActivity(intent);
		}

		if (mCurrentMeMatchType.equals(TYPE_ME_FINAL) || isVedio) {// 总决赛
			Intent intent = new Intent(getActivity(), MatchFinalsInfoActivity.class);
			intent.putExtra("fdMatchTypeId", mArrMatchInfos.get(position - 2).getMatchTypeId());
			intent.putExtra("id", mArrMatchInfos.get(position - 2).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// switchShowMatch resets the page only on a type change, so a refresh must reset it here
		// first.
		mIndexPager = 0;
		mXList.setPullLoadEnable(true);
		switchShowMatch(false, mCurrentMeMatchType, mCurrentMatchStatus, true, false);
	}

	@Override
	public void onLoadMore() {
		// The index is raised before the request; onFailure lowers it again if the load fails.
		mIndexPager += 1;
		switchShowMatch(false, mCurrentMeMatchType, mCurrentMatchStatus, false, true);
	}
}
