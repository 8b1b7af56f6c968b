/*
 * Shows a paged list of match entries for one match type, loaded over HTTP and filtered by phase
 * (rematch or final) and series (all, boy or girl). onActivityCreated reads the "matchType"
 * argument and requests page 0 of the rematch list for all series. switchShow then picks one of
 * four server methods and, for a series, a series id, and calls getMatchAllInfo or
 * getMatchSeriesInfo. Their callbacks replace or append to mArrMatchInfos and push it to the
 * adapter through updateAdapter. Phase and series are static fields, so every instance shares
 * them, and the JSON parsing reads the current phase from them.
 */
package com.lanlelio.sanfu.fragment.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.match.ContestantsInfoActivity;
import com.lanlelio.sanfu.activity.match.ContestantsVideoInfoActivity;
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.adapter.match.MatchContentListAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.bean.MatchTypeBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.xlistview.XListView;
import com.lanlelio.sanfu.widget.xlistview.internal.PLA_AbsListView;
import com.lanlelio.sanfu.widget.xlistview.internal.PLA_AdapterView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @Description 赛事内容页面
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MatchContentFragment extends BaseFragment implements XListView.IXListViewListener,
		PLA_AdapterView.OnItemClickListener {
	// Log tag for the messages written when a request fails.
	public final static String TAG = "MatchContentFragment";

	private XListView mXList;

	private MatchContentListAdapter mAdapter;

	// Series filter values; the current one is kept in the static mCurrentSeriesType and compared
	// with equals.
	public final static String TYPE_ALL = "all";
	public final static String TYPE_BOY = "boy";
	public final static String TYPE_GIRL = "girl";
	public static String mCurrentSeriesType = TYPE_ALL;

	// Phase values; the current phase is also passed to JsonUtils.getMatchList and to the adapter.
	public final static String TYPE_REMATCH = "rematch";
	public final static String TYPE_FINAL = "final";
	public static String mCurrentMatchPhasesType = TYPE_REMATCH;
	
	// Server method names passed to UrlUtils.buildGetUrl; the ALL methods take the match type id
	// and page, while the SERIES methods also take a series id.
	private final String METHOD_REMATCH_ALL = "getRematchAllList";
	private final String METHOD_REMATCH_SERIES = "getRematchSeriesList";	
	private final String METHOD_FINAL_ALL = "getFinalAllList";
	private final String METHOD_FINAL_SERIES = "getFinalSeriesList";
	
	// Set to true after a successful getMatchAllInfo response and to false after a successful
	// getMatchSeriesInfo response.
	public static boolean isMatchAll = false;
	
	// Zero-based page index, sent as a string; onRefresh resets it, onLoadMore increments it, and
	// a failed load-more decrements it.
	private int mIndexPager = 0;
	
	private MatchTypeBean mMatchType;
	
	// Accumulated entries for the current filter; this list is passed to the adapter and indexed
	// by onItemClick.
	private ArrayList<MatchInfoBean> mArrMatchInfos = new ArrayList<MatchInfoBean>();
	
	// Latest first visible position reported by the scroll listener, exposed through
	// getFirstVisibleItem.
	private int mTheFirstVisibleItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_match_content, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Precondition: the fragment must be created with arguments holding a serialized
		// MatchTypeBean under "matchType".
		mMatchType = (MatchTypeBean) bundle.getSerializable("matchType");

		//默认显示的值
		mCurrentMatchPhasesType = TYPE_REMATCH;
		// Static state is reset here because another instance may have left a different filter
		// selected.
		mCurrentSeriesType = TYPE_ALL;
		
		// initView must run before the request, because the callbacks call methods on mXList.
		initView(getView());
		// Both flags are false, so on success the list is cleared and the loading dialog is
		// dismissed.
		getMatchAllInfo(false, METHOD_REMATCH_ALL, mMatchType.getId(), mIndexPager + "", false, false);
	}
	
	/**
	 * 选择切换了赛事类型
	 */
	public void showMatchType(MatchTypeBean mType){
		// Switching to another match type restarts at the rematch phase, all series and page 0.
		this.mMatchType = mType;
		mCurrentMatchPhasesType = TYPE_REMATCH;
		mCurrentSeriesType = TYPE_ALL;
		mIndexPager = 0;
		switchShow(true, mCurrentMatchPhasesType, mCurrentSeriesType, false, false);
	}
	
	/**
	 * 切换显示
	 */
	public void switchShow(boolean isChangeMatchType, String matchPhasesType,
			String SeriesType, boolean isRefresh,boolean isLoadMore) {
		// Continues on a type change, load-more, refresh, or a different phase or series;
		// otherwise it returns. For example, choosing the series that is already shown sends no
		// request.
		if (isChangeMatchType || isLoadMore) {
		} else if (isRefresh) {
		} else if (!mCurrentMatchPhasesType.equals(matchPhasesType)
				|| !mCurrentSeriesType.equals(SeriesType)) {
		} else {
			return;
		}
		// A new filter starts paging at page 0 again and re-enables load-more, which an earlier
		// empty page may have turned off.
		if (isChangeMatchType
				|| !mCurrentMatchPhasesType.equals(matchPhasesType)
				|| !mCurrentSeriesType.equals(SeriesType)) {
			mIndexPager = 0;
			mXList.setPullLoadEnable(true);
		}
		// The fields are set before the request because the callbacks read mCurrentMatchPhasesType
		// when they parse the response.
		mCurrentMatchPhasesType = matchPhasesType;
		mCurrentSeriesType = SeriesType;

		// Example: phase final with series girl calls getMatchSeriesInfo with METHOD_FINAL_SERIES
		// and the girl series id.
		if (mCurrentMatchPhasesType.equals(TYPE_REMATCH)) {
			
			if (mCurrentSeriesType.equals(TYPE_ALL)) {
				getMatchAllInfo(isChangeMatchType, METHOD_REMATCH_ALL, mMatchType.getId(), mIndexPager + "", isRefresh, isLoadMore);
			}
			
			if (mCurrentSeriesType.equals(TYPE_BOY)) {
				getMatchSeriesInfo(METHOD_REMATCH_SERIES, mMatchType.getId(), mIndexPager + "", "4028813c4adbbe31014add1d814b0004", isRefresh, isLoadMore);
			}
			
			if (mCurrentSeriesType.equals(TYPE_GIRL)) {
				getMatchSeriesInfo(METHOD_REMATCH_SERIES, mMatchType.getId(), mIndexPager + "", "4028813c4adbbe31014add2277a6001a", isRefresh, isLoadMore);
			}
		}

		if (mCurrentMatchPhasesType.equals(TYPE_FINAL)) {
			
			if (mCurrentSeriesType.equals(TYPE_ALL)) {
				getMatchAllInfo(isChangeMatchType, METHOD_FINAL_ALL, mMatchType.getId(), mIndexPager + "", isRefresh, isLoadMore);
			}
			
			if (mCurrentSeriesType.equals(TYPE_BOY)) {
				getMatchSeriesInfo(METHOD_FINAL_SERIES, mMatchType.getId(), mIndexPager + "", "4028813c4adbbe31014add1d814b0004", isRefresh, isLoadMore);
			}
			
			if (mCurrentSeriesType.equals(TYPE_GIRL)) {
				getMatchSeriesInfo(METHOD_FINAL_SERIES, mMatchType.getId(), mIndexPager + "", "4028813c4adbbe31014add2277a6001a", isRefresh, isLoadMore);
			}
		}
	}
	
	/**
	 * 所有赛事的获取
	 */
	private void getMatchAllInfo(final boolean isChangeMatchType,
			final String method, String id, final String index,
			final boolean isRefresh, final boolean isLoadMore) {
		
		// The request goes through the activity's shared client, and the callback runs later
		// against whatever state the fragment has by then.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl(method, id, index),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// Both indicators are stopped, whichever gesture started the request.
						recoverXListViewStatus();

						// Only plain loads, which are neither refresh nor load-more, dismiss the
						// loading dialog.
						if (!isLoadMore && !isRefresh) {
							dismissLoadingDiglog();
						}
						// After the fragment is detached, the response is dropped before any toast
						// or adapter work.
						if (!isAdded()) { // a page replaced by the channels' network answer
							return;
						}
						
						// A body that does not parse as a JSON object shows the connection-failure
						// toast.
						if (JsonUtils.getJsonObj(t) == null) {
							ToastUtils
									.showToast(
											getActivity(),
											getString(R.string.toast_services_connect_fail));
							return;
						}
						if (JsonUtils.hasStatusAndIsZero(t)) {
							// This condition amounts to !isLoadMore. A refresh or plain load
							// replaces the list, while load-more appends; for example, page 2 adds
							// its items after those of pages 0 and 1.
							if(isRefresh || (!isLoadMore && !isRefresh)){
								mArrMatchInfos.clear();
							}
							ArrayList<MatchInfoBean> newMatchInfo = JsonUtils
									.getMatchList(t,
											MatchContentFragment.mCurrentMatchPhasesType);
							// An empty page turns off pull-to-load and shows a "no more" toast;
							// nothing is appended.
							if (newMatchInfo.isEmpty()) {
								removeXListViewLoadMore();
							}
							mArrMatchInfos.addAll(newMatchInfo);
							isMatchAll = true;
							updateAdapter();
						} else {
							ToastUtils.showToast(getActivity(),
									JsonUtils.getMsg(t));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.d(TAG, strMsg + "");
						recoverXListViewStatus();
						// Undoes the increment made by onLoadMore so a retry asks for the same
						// page. For example, if page 3 fails, the index returns to 2 and the next
						// load-more asks for 3 again.
						if (isLoadMore && mIndexPager > 0) {
							mIndexPager--;
						}
						if (!isLoadMore && !isRefresh) {
							dismissLoadingDiglog();
						}
						// The connection-failure toast appears only when this helper returns true.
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
	 * 赛事系列的获取
	 */
	private void getMatchSeriesInfo(final String method, String matchTypeId,
			final String index, String seriesId, final boolean isRefresh,
			final boolean isLoadMore) {
		// Works like getMatchAllInfo, but the URL also carries the series id and success clears
		// isMatchAll.
		mBaseActivity.mBaseFinalHttp.get(
						UrlUtils.buildGetUrl(method, matchTypeId, index,
								seriesId), new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								recoverXListViewStatus();

								if (!isLoadMore && !isRefresh) {
									dismissLoadingDiglog();
								}
								
								if (!isAdded()) {
									return;
								}
								if (JsonUtils.getJsonObj(t) == null) {
									ToastUtils
											.showToast(
													getActivity(),
													getString(R.string.toast_services_connect_fail));
									return;
								}
								if (JsonUtils.hasStatusAndIsZero(t)) {
									if(isRefresh || (!isLoadMore && !isRefresh)){
										mArrMatchInfos.clear();
									}
									ArrayList<MatchInfoBean> newMatchInfo = JsonUtils
											.getMatchList(t,
													MatchContentFragment.mCurrentMatchPhasesType);
									if (newMatchInfo.isEmpty()) {
										removeXListViewLoadMore();
									}
									mArrMatchInfos.addAll(newMatchInfo);
									isMatchAll = false;
									updateAdapter();
								} else {
									ToastUtils
											.showToast(getActivity(), JsonUtils.getMsg(t));
								}
								
								
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.d(TAG, strMsg + "");
								recoverXListViewStatus();
								if (isLoadMore && mIndexPager > 0) {
									mIndexPager--;
								}
								if (!isLoadMore && !isRefresh) {
									dismissLoadingDiglog();
								}
								if (AppUtils.isConnectedIfNotToToast(getActivity())) {
									ToastUtils
											.showToast(
													getActivity(),
													getString(R.string.toast_services_connect_fail));
								}
							}
						});
	}

	private void initView(View view) {
		mXList = (XListView) view.findViewById(R.id.xlist);
		// A transparent selector hides the default row highlight.
		mXList.setSelector(android.R.color.transparent);
		mXList.setPullLoadEnable(true);
		mXList.setXListViewListener(MatchContentFragment.this);
		mXList.setOnItemClickListener(MatchContentFragment.this);
		mXList.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(PLA_AbsListView listView, int scrollState) {
			}
			
			@Override
			public void onScroll(PLA_AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only the first visible position is kept; scroll state changes are ignored.
				mTheFirstVisibleItem = firstVisibleItem;
			}
		});
	}
	
	/**
	 * 更新
	 */
	private void updateAdapter() {
		// The first data creates the adapter with the list, the shared bitmap loader, the phase
		// and the match status. Later calls hand over the list together with the possibly changed
		// phase and status.
		if (mAdapter == null) {
			mAdapter = new MatchContentListAdapter(getActivity(),
					mArrMatchInfos, mBaseActivity.mBaseFinalBitmap,
					mCurrentMatchPhasesType, mMatchType.getMatchStatus(), 0);
			mXList.setAdapter(mAdapter);
		} else { // 非第一次请求数据时更新界面
			mAdapter.resetDataAndUpdateUi(mArrMatchInfos,
					mCurrentMatchPhasesType,mMatchType.getMatchStatus());
		}
		recoverXListViewStatus();
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is cleared so that, once the view is recreated, updateAdapter builds a new
		// one and attaches it to the new list view.
		mAdapter = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public int getFirstVisibleItem(){
		return mTheFirstVisibleItem;
	}
	
	@Override
	public void onRefresh() {
		// Refresh reloads page 0 of the current filter and replaces the list on success.
		mIndexPager = 0;
		switchShow(false, mCurrentMatchPhasesType, mCurrentSeriesType, true, false);
	}

	@Override
	public void onLoadMore() {
		// The page index is incremented before the request; onFailure reverses it.
		mIndexPager++;
		switchShow(false, mCurrentMatchPhasesType, mCurrentSeriesType, false, true);
	}

	private void recoverXListViewStatus() {
		mXList.stopRefresh();
		mXList.stopLoadMore();
	}
	
	// Called when a page comes back empty, and stays in effect until switchShow re-enables loading
	// for a new filter.
	private void removeXListViewLoadMore() {
		mXList.setPullLoadEnable(false);
		ToastUtils.showToast(getActivity(), "没有更多内容");
	}
	
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		//点击选手列表
		if (position == 1) {
			return;
		}
		boolean isVedio;
		// An IsVideo value of "1" opens the video detail screen; any other value opens the plain
		// contestant screen.
		isVedio = mArrMatchInfos.get(position - 2).getIsVideo().equals("1");
		
		if(mCurrentMatchPhasesType.equals(TYPE_REMATCH)){
			if (isVedio) {
				Intent intent = new Intent(getActivity(), ContestantsVideoInfoActivity.class);
				intent.putExtra("fdMatchTypeId", mMatchType.getId());
				intent.putExtra("fdRematchId", mArrMatchInfos.get(position - 2).getMatchId());
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(), ContestantsInfoActivity.class);
				intent.putExtra("fdMatchTypeId", mMatchType.getId());
				intent.putExtra("fdRematchId", mArrMatchInfos.get(position - 2).getMatchId());
				startActivity(intent);
			}
		}
		
		//点击决赛列表
		if(mCurrentMatchPhasesType.equals(TYPE_FINAL)){
			// Final entries open the finals screen with the entry's id, while rematch entries pass
			// their match id.
			Intent intent = new Intent(getActivity(), MatchFinalsInfoActivity.class);  
			intent.putExtra("fdMatchTypeId", mMatchType.getId());
			intent.putExtra("id", mArrMatchInfos.get(position - 2).getId());		
			startActivity(intent);
		}
	}
}
