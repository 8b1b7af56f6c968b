/*
 * Shows one module of knowledge articles in a pull-to-refresh list, backed by a server feed and a
 * per-module SQLite cache. The "modul" argument selects both the server category and the cache
 * table. Cached rows are shown first, then an initial fetch replaces them. Pull-down fetches newer
 * items and the bottom control fetches older ones. Results are kept in three level lists that
 * updateInfos merges into mArrAllInfos, the list the adapter displays. onStop writes mArrAllInfos
 * back to the cache table.
 */
package com.lanlelio.sanfu.fragment.knowledge;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.adapter.knowledge.KnowledgeInfoAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.db.CacheKnowledgeDataBase;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

public class KnowledgeInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = "MatchContentFragment";
	public static final String MODUL_CELEBRITY = "I";
	public static final String MODUL_FASHION = "A";
	public static final String MODUL_VIDEO = "V";
	/**
	 * Replaced in onCreateView from the arguments; also stamped onto every bean loaded from the
	 * cache.
	 */
	private String mCurrentModul = MODUL_CELEBRITY;
	private DropDownListView dropDownListView;
	private KnowledgeInfoAdapter mAdapter;
	/**
	 * Written by the scroll listener on every scroll callback and read through
	 * getFirstVisibleItem.
	 */
	private int mTheFirstVisibleItem;
	/**
	 * The adapter holds this exact list object, so it is only cleared and refilled, never
	 * reassigned, and notifyDataSetChanged picks up changes.
	 */
	private ArrayList<KnowledgeInfoBean> mArrAllInfos = new ArrayList<KnowledgeInfoBean>();
	/**
	 * Filled from index 0 of the parsed server result and placed first by updateInfos; the next
	 * two lists take indexes 1 and 2.
	 */
	private ArrayList<KnowledgeInfoBean> mArrLevel2Infos = new ArrayList<KnowledgeInfoBean>();
	private ArrayList<KnowledgeInfoBean> mArrLevel1Infos = new ArrayList<KnowledgeInfoBean>();
	private ArrayList<KnowledgeInfoBean> mArrLevel0Infos = new ArrayList<KnowledgeInfoBean>();
	private String mCacheTableName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires arguments to be set; any modul other than "A" or "I" falls through to the video
		// table.
		mCurrentModul = getArguments().getString("modul");
		if (MODUL_FASHION.equals(mCurrentModul)) {
			mCacheTableName = "cache_knowledge_type_a";
		} else if (MODUL_CELEBRITY.equals(mCurrentModul)) {
			mCacheTableName = "cache_knowledge_type_i";
		} else {
			mCacheTableName = "cache_knowledge_type_v";
		}
		return inflater.inflate(R.layout.fragment_knowledge_content, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//初始化view
		initView(getView());
		//初始化缓存数据
		initCacheData();
		// Initial fetch with reference id "0" and type "N"; with both flags false it shows the
		// loading dialog and clears all lists on success.
		getInfo("0", "N", false, false);
	}
	
	/**
	 * 初始化缓存数据
	 */
	private void initCacheData() {
		// Cached rows go only into mArrAllInfos, not the level lists, so newest and oldest lookups
		// return "0" until server data arrives.
		CacheKnowledgeDataBase dbHelper = new CacheKnowledgeDataBase(
				getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 查询缓存数据库
		Cursor cursor = db.query(mCacheTableName, null, null,
				null, null, null, "_id asc");
		boolean hasNext = cursor.moveToFirst();
		while (hasNext) {
			KnowledgeInfoBean bean = new KnowledgeInfoBean();
			bean.setType(mCurrentModul);
			bean.setContent(cursor.getString(cursor.getColumnIndex
					("content")));
			bean.setDatetime(cursor.getString(cursor.getColumnIndex(
					"datetime")));
			bean.setId(cursor.getString(cursor.getColumnIndex(
					"topic_id")));
			bean.setImgUrl(cursor.getString(cursor.getColumnIndex(
					"imgUrl")));
			// The level, reply and viewcount columns are read as strings and parsed; a null or
			// non-numeric value throws NumberFormatException.
			bean.setLevel(Integer.parseInt(cursor.getString(cursor.getColumnIndex(
					"level"))));
			bean.setReply(Integer.parseInt(cursor.getString(cursor.getColumnIndex(
					"reply"))));
			bean.setSubTitle(cursor.getString(cursor.getColumnIndex(
					"subTitle")));
			bean.setTitle(cursor.getString(cursor.getColumnIndex(
					"title")));
			bean.setViewcount(Integer.parseInt(cursor.getString(cursor.getColumnIndex(
					"viewcount"))));
			bean.setZoom(cursor.getString(cursor.getColumnIndex(
					"zoom")));
			mArrAllInfos.add(bean);
			hasNext = cursor.moveToNext();
		}
		// 必须cursor.close()
		cursor.close();
		db.close();
		updateAdapter();	
	}
	
	private void initView(View view) {
		dropDownListView = (DropDownListView) view
				.findViewById(R.id.dropDownListView);
		// 设置下拉刷新监听器
		dropDownListView.setOnDropDownListener(new InfoListDropDownListener());
		// 设置滚动到底部监听器
		dropDownListView.setOnBottomListener(new InfoListBottomListener());
		// 设置Item点击监听器
		dropDownListView.setOnItemClickListener(this);
		// 设置滚动监听器，监听第一条数据
		dropDownListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mTheFirstVisibleItem = firstVisibleItem;
			}
		});

	}
	
	/**
	 * 组合数据
	 */
	private void updateInfos() {
		// Order of the merged list is level 2, then level 1, then level 0, each keeping its own
		// internal order.
		mArrAllInfos.clear();
		mArrAllInfos.addAll(mArrLevel2Infos);
		mArrAllInfos.addAll(mArrLevel1Infos);
		mArrAllInfos.addAll(mArrLevel0Infos);
	}

	/**
	 * 从服务器获取信息
	 * 
	 * @param id
	 *            参照信息ID
	 * @param type
	 *            刷新/加载类型
	 * @param isDropDown
	 *            下拉刷新
	 * @param isBottom
	 *            加载更多
	 */
	private void getInfo(final String id, final String type,
			final boolean isDropDown, final boolean isBottom) {
		// Pull-down and bottom loads show the list's own indicators instead of the dialog.
		if (!isDropDown && !isBottom) {
			showLoadingDialog();
		}
		mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getInfo",
				mCurrentModul, id, type, ""), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				Log.d(TAG, "getInfo--->>>" + t);
				// The initial load discards everything, including cached rows, before parsing, so
				// a parse failure or an empty reply leaves the list empty.
				if (!isDropDown && !isBottom) {
					mArrAllInfos.clear();
					mArrLevel2Infos.clear();
					mArrLevel1Infos.clear();
					mArrLevel0Infos.clear();
					updateAdapter();
					recoverDropDownListView();
					dismissLoadingDiglog();
				}
				// Runs on every success so that the header and footer spinners always stop,
				// whichever path follows.
				recoverDropDownListView();
				if (JsonUtils.getJsonObj(t) == null) {
					ToastUtils.showToast(getActivity(),
							getString(R.string.toast_services_connect_fail));
				} else if (JsonUtils.hasList(t)) {
					ArrayList<ArrayList<KnowledgeInfoBean>> newAllInfos = JsonUtils
							.getKnowledgeInfo(t, mCurrentModul);
					if (newAllInfos == null) {
						ToastUtils.showToast(getActivity(),
								getString(R.string.toast_json_exception));
					} else {
						// All three levels empty means nothing new: pull-down reports it is
						// already up to date, and a bottom load reports no more data and disables
						// further bottom loading.
						if (newAllInfos.get(0).isEmpty()
								&& newAllInfos.get(1).isEmpty()
								&& newAllInfos.get(2).isEmpty()) {
							if (isDropDown) {
								ToastUtils
										.showToast(
												getActivity(),
												getString(R.string.drop_down_list_header_already_new));
								recoverDropDownListView();
							}
							if (isBottom) {
								ToastUtils
										.showToast(
												getActivity(),
												getString(R.string.drop_down_list_footer_no_more_text));
								removeDropDownListViewOnBottom();
							}
						} else {
							// "O" results are older, so they are appended; any other type is newer
							// and is inserted at index 0 of each level list, keeping newest first.
							if ("O".equals(type)) {
								mArrLevel2Infos.addAll(newAllInfos.get(0));
								mArrLevel1Infos.addAll(newAllInfos.get(1));
								mArrLevel0Infos.addAll(newAllInfos.get(2));
							} else {
								mArrLevel2Infos.addAll(0, newAllInfos.get(0));
								mArrLevel1Infos.addAll(0, newAllInfos.get(1));
								mArrLevel0Infos.addAll(0, newAllInfos.get(2));
							}
							updateInfos();
							updateAdapter();
							// A merged total under 15 also disables bottom loading, for example 9
							// items after the first fetch.
							if (mArrAllInfos.size() < 15) {
								removeDropDownListViewOnBottom();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.d(TAG, "" + strMsg);
				recoverDropDownListView();
				if (AppUtils.isConnectedIfNotToToast(getActivity())) {
					ToastUtils.showToast(getActivity(),
							getString(R.string.toast_get_fail));
				}
				if (!isDropDown && !isBottom) {
					dismissLoadingDiglog();
				}
			}
		});
	}

	/**
	 * 更新Adapter
	 */
	private void updateAdapter() {
		// The adapter is created once on the first call, wrapping mArrAllInfos; later calls only
		// notify it of changes.
		if (mAdapter == null) {
			mAdapter = new KnowledgeInfoAdapter(getActivity(),
					mArrAllInfos, mBaseActivity.mBaseFinalBitmap);
			dropDownListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取第一个可见项的位置
	 */
	public int getFirstVisibleItem() {
		return mTheFirstVisibleItem;
	}

	/**
	 * 恢复下拉刷新状态
	 */
	private void recoverDropDownListView() {
		// Both completions are called so that whichever load is in progress, top or bottom, is
		// reset.
		dropDownListView.onDropDownComplete();
		dropDownListView.onBottomComplete();
	}

	/**
	 * 移除滚动到底部加载
	 */
	private void removeDropDownListViewOnBottom() {
		dropDownListView.setHasMore(false);
		dropDownListView.setOnBottomStyle(false);
	}

	/**
	 * 下拉刷新内部监听器
	 * 
	 */
	class InfoListDropDownListener implements
			DropDownListView.OnDropDownListener {

		@Override
		public void onDropDown() {
			// With nothing shown, a pull-down repeats the initial request; otherwise it asks for
			// items newer than the newest head item.
			if (mArrAllInfos.size() == 0) {
				getInfo("0", "N", true, false);
			} else {
				getInfo(getNewestIdOfDatetime(), "N", true, false);
			}
		}
	}

	/**
	 * 底部加载内部监听器
	 * 
	 */
	class InfoListBottomListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// With nothing shown the bottom control falls back to an "N" request with id "0".
			if (mArrAllInfos.size() == 0) {
				getInfo("0", "N", false, true);
			} else {
				getInfo(getOldestIdOfDatetime(), "O", false, true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), KnowledgeContentActivity.class);
		// The list position is shifted down by one before indexing, so position 1 opens the first
		// bean in mArrAllInfos.
		intent.putExtra("info", mArrAllInfos.get(position - 1));
		startActivity(intent);
	}

	private String getNewestIdOfDatetime() {
		// Takes the head item of each level list, keyed by its datetime string; the TreeMap sorts
		// the keys as strings, and the last entry is the greatest. For example, with keys "A" from
		// level 0 and "B" from level 1, the level 1 id is returned. On equal datetimes the later
		// put, level 2, wins.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		if (!mArrLevel0Infos.isEmpty()
				&& mArrLevel0Infos.get(0).getDatetime() != null) {
			treeMap.put(mArrLevel0Infos.get(0).getDatetime(), mArrLevel0Infos
					.get(0).getId());
		}
		if (!mArrLevel1Infos.isEmpty()
				&& mArrLevel1Infos.get(0).getDatetime() != null) {
			treeMap.put(mArrLevel1Infos.get(0).getDatetime(), mArrLevel1Infos
					.get(0).getId());
		}
		if (!mArrLevel2Infos.isEmpty()
				&& mArrLevel2Infos.get(0).getDatetime() != null) {
			treeMap.put(mArrLevel2Infos.get(0).getDatetime(), mArrLevel2Infos
					.get(0).getId());
		}
		// Returns "0" when every list is empty or every head datetime is null.
		return treeMap.isEmpty() ? "0" : treeMap.lastEntry().getValue();
	}

	private String getOldestIdOfDatetime() {
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// These are the tail indexes of each list, -1 when a list is empty; the isEmpty checks
		// below keep -1 from being used.
		int minDate0 = mArrLevel0Infos.size() - 1;
		int minDate1 = mArrLevel1Infos.size() - 1;
		int minDate2 = mArrLevel2Infos.size() - 1;
		if (!mArrLevel0Infos.isEmpty()
				&& mArrLevel0Infos.get(minDate0).getDatetime() != null) {
			treeMap.put(mArrLevel0Infos.get(minDate0).getDatetime(),
					mArrLevel0Infos.get(minDate0).getId());
		}
		if (!mArrLevel1Infos.isEmpty()
				&& mArrLevel1Infos.get(minDate1).getDatetime() != null) {
			treeMap.put(mArrLevel1Infos.get(minDate1).getDatetime(),
					mArrLevel1Infos.get(minDate1).getId());
		}
		if (!mArrLevel2Infos.isEmpty()
				&& mArrLevel2Infos.get(minDate2).getDatetime() != null) {
			treeMap.put(mArrLevel2Infos.get(minDate2).getDatetime(),
					mArrLevel2Infos.get(minDate2).getId());
		}
		// The smallest datetime string among the tails gives the id to page back from; "0" if none
		// qualifies.
		return treeMap.isEmpty() ? "0" : treeMap.firstEntry().getValue();
	}

	@Override
	public void onStop() {
		// An empty list skips the write, so the previous cache contents stay in place.
		if (!mArrAllInfos.isEmpty()) {
			CacheKnowledgeDataBase dbHelper = new CacheKnowledgeDataBase(
					getActivity());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query(mCacheTableName, null,
					null, null, null, null, null);
			cursor.close();

			// The table is cleared first, so the cache holds exactly the merged list, in display
			// order, which initCacheData restores by ascending _id.
			String sql = "DELETE FROM " + mCacheTableName;
			db.execSQL(sql);

			// The inserts run in a single transaction and commit only when
			// setTransactionSuccessful is reached; the DELETE above runs outside it.
			db.beginTransaction();
			for (KnowledgeInfoBean bean : mArrAllInfos) {
				ContentValues values = new ContentValues();
				values.put("content",
						bean.getContent());
				values.put("datetime",
						bean.getDatetime());
				values.put("topic_id",
						bean.getId());
				values.put("imgUrl",
						bean.getImgUrl());
				values.put("level",
						bean.getLevel());
				values.put("reply",
						bean.getReply());
				values.put("subTitle",
						bean.getSubTitle());
				values.put("title",
						bean.getTitle());
				values.put("viewcount",
						bean.getViewcount());
				values.put("zoom",
						bean.getZoom());
				db.insert(mCacheTableName, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		super.onStop();
	}

}
