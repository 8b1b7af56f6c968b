/*
 * Shows one match type's contestant list in a pull-to-refresh, load-more list, fed by paged HTTP
 * requests chosen by phase (rematch or final) and series (all, boy or girl). onActivityCreated,
 * showMatchType, onRefresh and onLoadMore all go through switchShow, which picks getMatchAllInfo
 * or getMatchSeriesInfo; their callbacks fill mArrMatchInfos and call updateAdapter. The current
 * phase, series and page live in fields shared by these paths, and the phase and series selections
 * are static, so they persist across instances and other classes can read them. initView must run
 * before any request, because the callbacks and switchShow touch mXList.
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
import com.lanlelio.sanfu.activity.match.MatchFinalsInfoActivity;
import com.lanlelio.sanfu.adapter.match.MatchSingleContentListAdapter;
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
 * 大赛--> 单品---> 内容
 */
@SuppressLint({"NewApi", "HandlerLeak"})
public class MatchSingleContentFragment extends BaseFragment implements XListView.IXListViewListener,PLA_AdapterView.OnItemClickListener {
	
	public static final String TAG = "MatchSingleContentFragment";
	private MatchSingleContentListAdapter mAdapter;
	//数据
	private MatchTypeBean mMatchType;
	
	// Server method names passed to UrlUtils.buildGetUrl; the ALL ones take no series id, the
	// SERIES ones take an extra series id.
	private final String METHOD_REMATCH_ALL = "getRematchAllList";
	private final String METHOD_REMATCH_SERIES = "getRematchSeriesList";
	private final String METHOD_FINAL_ALL = "getFinalAllList";
	private final String METHOD_FINAL_SERIES = "getFinalSeriesList";
	public static final String TYPE_REMATCH = "rematch";
	public static final String TYPE_FINAL = "final";
	public static final String TYPE_ALL = "all";
	public static final String TYPE_BOY = "boy";
	public static final String TYPE_GIRL = "girl";
	// Static, so it outlives this fragment; onActivityCreated and showMatchType reset it and
	// mCurrentSeriesTypeSingle to rematch/all for that reason.
	public static String mCurrentMatchPhasesTypeSingle = TYPE_REMATCH;//初始化选择
	public static String mCurrentSeriesTypeSingle = TYPE_ALL;//初始化选择
	// True after an all-series load succeeds, false after a single-series load succeeds; it is not
	// reset on failure.
	public static boolean isMatchAllSingle = false;
	// Zero-based page sent as the index parameter; onLoadMore raises it, onFailure lowers it again
	// after a failed load-more, and a phase, series or match-type change resets it.
	private int mIndexPager = 0;
	private ArrayList<MatchInfoBean> mArrMatchInfos = new ArrayList<MatchInfoBean>();
	//View
	private XListView mXList;
	// Last first-visible position reported by the scroll listener, read through
	// getFirstVisibleItem.
	private int mTheFirstVisibleItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_match_content, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires a Serializable MatchTypeBean under the "matchType" argument; its id keys every
		// request.
		mMatchType = (MatchTypeBean) getArguments().getSerializable("matchType");

		mCurrentMatchPhasesTypeSingle = TYPE_REMATCH;
		mCurrentSeriesTypeSingle = TYPE_ALL;
		initView(getView());
		
		//获取赛程数据，默认复赛、全部赛制
		getMatchAllInfo(false, METHOD_REMATCH_ALL, mMatchType.getId(), mIndexPager+"", false, false);
	}
	
	/**
	 * 界面切换的时候调用
	 * @param matchType
	 */
	public void showMatchType(MatchTypeBean matchType){
		// Passing true as isChangeMatchType makes switchShow skip its early return even when phase
		// and series are already rematch/all, so the new match type always loads page 0.
		mMatchType = matchType;
		mCurrentMatchPhasesTypeSingle = TYPE_REMATCH;
		mCurrentSeriesTypeSingle = TYPE_ALL;
		mIndexPager = 0;
		switchShow(true, mCurrentMatchPhasesTypeSingle, mCurrentSeriesTypeSingle, false, false);
	}
	
	/**
	 * 根据用户选择的赛程(复赛、决赛)和赛制(全部、男、女)，切换展示数据
	 * @param matchType 赛程 TYPE_REMATCH 或 TYPE_FINAL
	 * @param seriesType 赛制 TYPE_ALL、TYPE_BOY 或 TYPE_GIRL
	 */
	public void switchShow(boolean isChangeMatchType, String matchType, String seriesType, boolean isRefresh, boolean isLoadMore){
		
		// Nothing is fetched if the selection is unchanged and this is not a match-type change,
		// refresh or load-more; for example tapping the already-selected rematch/all tab does
		// nothing.
		if(!isChangeMatchType && !isLoadMore && !isRefresh
				&& mCurrentMatchPhasesTypeSingle.equals(matchType)
				&& mCurrentSeriesTypeSingle.equals(seriesType))
			return;
		
		//重置下拉加载更多
		if(isChangeMatchType
				|| (!mCurrentMatchPhasesTypeSingle.equals(matchType)
						|| !mCurrentSeriesTypeSingle.equals(seriesType))){
			// A new selection starts again from page 0 with load-more turned back on, since the
			// old paging state and a possibly disabled footer belong to the previous list.
			mIndexPager = 0;
			mXList.setPullLoadEnable(true);
		}
		// Stored before the request, so the callbacks parse and render with the new phase.
		mCurrentMatchPhasesTypeSingle = matchType;
		mCurrentSeriesTypeSingle = seriesType;
		
		//切换复赛
		if(mCurrentMatchPhasesTypeSingle.equals(TYPE_REMATCH)){
			if(mCurrentSeriesTypeSingle.equals(TYPE_ALL))
				getMatchAllInfo(isChangeMatchType, METHOD_REMATCH_ALL, mMatchType.getId(), mIndexPager+"", isRefresh, isLoadMore);
			if(mCurrentSeriesTypeSingle.equals(TYPE_BOY))
				getMatchSeriesInfo(METHOD_REMATCH_SERIES, mMatchType.getId(), mIndexPager+"", "4028813c4adbbe31014add1d814b0004", isRefresh, isLoadMore);
			if(mCurrentSeriesTypeSingle.equals(TYPE_GIRL))
				getMatchSeriesInfo(METHOD_REMATCH_SERIES, mMatchType.getId(), mIndexPager+"", "4028813c4adbbe31014add2277a6001a", isRefresh, isLoadMore);
		}
		
		//切换决赛
		if(mCurrentMatchPhasesTypeSingle.equals(TYPE_FINAL)){
			if(mCurrentSeriesTypeSingle.equals(TYPE_ALL))
				getMatchAllInfo(isChangeMatchType, METHOD_FINAL_ALL, mMatchType.getId(), mIndexPager+"", isRefresh, isLoadMore);
			if(mCurrentSeriesTypeSingle.equals(TYPE_BOY))
				getMatchSeriesInfo(METHOD_FINAL_SERIES, mMatchType.getId(), mIndexPager+"", "4028813c4adbbe31014add1d814b0004", isRefresh, isLoadMore);
			if(mCurrentSeriesTypeSingle.equals(TYPE_GIRL))
				getMatchSeriesInfo(METHOD_FINAL_SERIES, mMatchType.getId(), mIndexPager+"", "4028813c4adbbe31014add2277a6001a", isRefresh, isLoadMore);
		}
	}
	
	/**
	 * 从网络加载所有赛制的赛程信息
	 */
	private void getMatchAllInfo(boolean isChangeMatchType, String matchType, String fdRematchTypeId, String index, final boolean isRefresh, final boolean isLoadMore){
		
		// Only a first load shows the blocking dialog; refresh and load-more rely on the list's
		// own header and footer indicators.
		if(!isLoadMore && !isRefresh)
			showLoadingDialog();
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl(matchType, fdRematchTypeId, index), new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {

				// Stops whichever header or footer spinner is running, whatever the response.
				recoverXListViewStatus();
				if(!isLoadMore && !isRefresh)
					dismissLoadingDiglog();
				//json解析
				if(JsonUtils.getJsonObj(t) == null){
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}else if(JsonUtils.hasStatusAndIsZero(t)){
					// Refresh and first load replace the list; load-more appends. For example page
					// 0 with 10 items then page 1 with 10 items gives 20 entries.
					if(isRefresh || (!isLoadMore && !isRefresh)){//刷新、首次加载
						mArrMatchInfos.clear();
					}
					ArrayList<MatchInfoBean> newMatchInfo = JsonUtils.getMatchList(t, mCurrentMatchPhasesTypeSingle);
                    // An empty page means the end of the data: the load-more footer is disabled
                    // and a "no more content" toast is shown.
                    if(newMatchInfo.isEmpty()){
                        removeXListViewLoadMore();
                    }
					mArrMatchInfos.addAll(newMatchInfo);
					//更新列表
					isMatchAllSingle = true;
					updateAdapter(isLoadMore);
				}else{
					ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				recoverXListViewStatus();
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again; for example a failed page 2 sets the index back to 1, and the next
				// load-more requests 2 again.
				if(isLoadMore && mIndexPager > 0)
					mIndexPager--;
				if(!isLoadMore && !isRefresh)
					dismissLoadingDiglog();
				// The connection-failure toast appears only if the device is connected, judged by
				// AppUtils.isConnectedIfNotToToast.
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(),
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	
	/**
	 * 从网络加载某一赛制的赛程信息
	 */
	private void getMatchSeriesInfo(String matchType, String fdRematchTypeId, String index, String fdRematchSkillId, final boolean isRefresh, final boolean isLoadMore){
		if(!isLoadMore && !isRefresh)
			showLoadingDialog();
		// Same flow as getMatchAllInfo, with the series id added to the URL and isMatchAllSingle
		// set to false on success.
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl(matchType, fdRematchTypeId, index, fdRematchSkillId), new AjaxCallBack<String>() {
			
			@Override
			public void onSuccess(String t) {
				recoverXListViewStatus();
				if(!isLoadMore && !isRefresh)
					dismissLoadingDiglog();
				//json解析
				if(JsonUtils.getJsonObj(t) == null){
					ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
				}else if(JsonUtils.hasStatusAndIsZero(t)){
					if(isRefresh || (!isLoadMore && !isRefresh)){//刷新、首次加载
						mArrMatchInfos.clear();
					}
					ArrayList<MatchInfoBean> newMatchInfo = JsonUtils.getMatchList(t, mCurrentMatchPhasesTypeSingle);
                    if(newMatchInfo.isEmpty()){
                        removeXListViewLoadMore();
                    }
					mArrMatchInfos.addAll(newMatchInfo);
					//更新列表
					isMatchAllSingle = false;
					updateAdapter(isLoadMore);
				}else{
					ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, strMsg+"");
				recoverXListViewStatus();
				if(isLoadMore && mIndexPager > 0)
					mIndexPager--;
				if(!isLoadMore && !isRefresh)
					dismissLoadingDiglog();
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(),
							getString(R.string.toast_services_connect_fail));
				}
			}
		});
	}
	
	private void initView(View view){
		Log.d(TAG, "private void initView(View view)");
		// Load-more starts enabled; removeXListViewLoadMore and switchShow toggle it later.
		mXList = (XListView) view.findViewById(R.id.xlist);
		mXList.setSelector(android.R.color.transparent);
		mXList.setPullLoadEnable(true);
		mXList.setXListViewListener(this);
		mXList.setOnItemClickListener(this);
		mXList.setOnScrollListener(new PLA_AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				
			}

			@Override
			public void onScroll(PLA_AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Only the first visible position is kept; the scroll state is ignored.
				mTheFirstVisibleItem = firstVisibleItem;
			}
			
		});
	}
	
	private void updateAdapter(boolean isLoadMore){
		// A load-more keeps the adapter, so the list stays where it was. Every other update builds
		// a new adapter so it picks up the current phase and match status.
		if(isLoadMore && mAdapter != null){
			mAdapter.notifyDataSetChanged();
			return;
		}
		// The adapter is given the current phase, the match status and the shared list, so it must
		// be rebuilt when the phase or match type changes.
		mAdapter = new MatchSingleContentListAdapter(getActivity(), mArrMatchInfos, mBaseActivity.mBaseFinalBitmap, mCurrentMatchPhasesTypeSingle, mMatchType.getMatchStatus(), 0);
		mXList.setAdapter(mAdapter);
		recoverXListViewStatus();
		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the adapter so the next updateAdapter after the view is rebuilt creates a fresh
		// one instead of notifying a stale one.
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
		// Reset here as well as in switchShow, because switchShow only resets the page when phase
		// or series change, and a refresh keeps both.
		mIndexPager = 0;
		mXList.setPullLoadEnable(true);
		switchShow(false, mCurrentMatchPhasesTypeSingle, mCurrentSeriesTypeSingle, true, false);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; switchShow then sees an unchanged selection and does not
		// reset it because isLoadMore is true.
		mIndexPager++;
		switchShow(false, mCurrentMatchPhasesTypeSingle, mCurrentSeriesTypeSingle, false, true);
	}
	//关闭刷新、更多状态
	private void recoverXListViewStatus(){
		mXList.stopRefresh();
		mXList.stopLoadMore();
	}
	//加载更多消失
	private void removeXListViewLoadMore(){
		// Called only when a page comes back empty; a refresh or selection change turns it back
		// on.
		mXList.setPullLoadEnable(false);
		ToastUtils.showToast(getActivity(), "没有更多内容");
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		//去选手详情
		if(position != 1){
			// List positions are offset by two from mArrMatchInfos, so position 2 maps to entry 0;
			// position 1 is ignored. A video entry opens the video detail screen even in the
			// rematch phase.
			boolean isVedio = mArrMatchInfos.get(position-2).getIsVideo().equals("1");
			if(mCurrentMatchPhasesTypeSingle.equals(TYPE_REMATCH) && !isVedio){
				Intent intent = new Intent(getActivity(), ContestantsInfoActivity.class);
				intent.putExtra("fdMatchTypeId", mMatchType.getId());
				intent.putExtra("fdRematchId", mArrMatchInfos.get(position-2).getMatchId());
				startActivity(intent);
			}
			//去视频详情
			if(mCurrentMatchPhasesTypeSingle.equals(TYPE_FINAL) || isVedio){
				Intent intent = new Intent(getActivity(), MatchFinalsInfoActivity.class);
				intent.putExtra("fdMatchTypeId", mMatchType.getId());
				intent.putExtra("id", mArrMatchInfos.get(position-2).getId());
				startActivity(intent);
			}
		}
	}
}
