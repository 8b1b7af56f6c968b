/*
 * Shows the quarterly ranking list with the signed-in user's own praise count and rank, cached in
 * the SQLite table cache_ranking_top50. Creation resets the adapter and the list, loads the cached
 * rows and posts getChatQuarterTop. A loading dialog appears only while no rows are shown, and
 * each successful answer rebuilds the list and the adapter. Opening a row's club needs a logged-in
 * user and a positive hasJoin flag from getBackingByUserId. onStop rewrites the cache only when
 * rows exist, so an empty run keeps the previous cache. headBeanList is shared by the cache
 * loader, the parser, the adapter and the click handler.
 */
package com.lanlelio.sanfu.fragment.ranking;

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
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.ranking.PersonalFunClubActivity;
import com.lanlelio.sanfu.adapter.ranking.TopTenAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.RankingHeadBean;
import com.lanlelio.sanfu.db.CacheRankingDataBase;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜tab->topthirth->fragment
 */
public class RankingTopThirthFragment extends BaseFragment {
    int screenWidth;
    int screenHeight;
    DropDownListView downListView;
    private TextView mRankingCount;
    /**
     * An instance field, unlike the static tag of the other ranking fragment.
     */
    public String TAG = "RankingTopThirthFragment";
    private TopTenAdapter tenAdapter;
    private int mTheFirstVisibleItem;
    private List<RankingHeadBean> headBeanList = new ArrayList<RankingHeadBean>();
    private int mLikeCount = 0; //用户获赞数量
    private int mRankCount = 0; //用户排名
    /**
     * Sent as the first parameter of getChatQuarterTop. It is an empty string when no arguments
     * bundle exists.
     */
    private String matchTypeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_ranking_frag_topthirth, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        matchTypeId = bundle != null ? bundle.getString("fdMatchTypeId") : "";
        // Views come first, because the cache load ends in upAdapterData, which touches
        // downListView.
        initView(getView());
        // Clearing both fields makes a recreated view start from cache rows only. With tenAdapter
        // null, upAdapterData attaches a new adapter to the new list view.
        tenAdapter = null;
        headBeanList.clear();
        initCacheData();
        // 第一次进来fragment时联网加载数据
        getData();
    }

    private void initCacheData() {
        CacheRankingDataBase cacheRankingDataBase = new CacheRankingDataBase(getActivity());
        SQLiteDatabase db = cacheRankingDataBase.getWritableDatabase();
        Cursor cursor = db.query("cache_ranking_top50", null, null, null, null, null,
                "_id asc");
        // No emptiness check is needed here, because the list was cleared just before this method
        // is called.
        boolean hasData = cursor.moveToFirst();
        while (hasData) {
            RankingHeadBean headBean = new RankingHeadBean();
            headBean.setHeadUrl(cursor.getString(cursor.getColumnIndex("headUrl")));
            headBean.setName(cursor.getString(cursor.getColumnIndex("name")));
            headBean.setPraise(cursor.getString(cursor.getColumnIndex("praise")));
            headBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            headBeanList.add(headBean);
            hasData = cursor.moveToNext();
        }
        cursor.close();
        db.close();
        // Besides attaching or refreshing the adapter, this also resets the pull header.
        upAdapterData();
    }

    private void initView(View root) {
        screenWidth = mBaseActivity.app.screenWidth;
        screenHeight = mBaseActivity.app.screenHeight;

        mRankingCount = (TextView) root.findViewById(R.id.ranking_myself_count_third);
        downListView = (DropDownListView) root.findViewById(R.id.top_thirth_dropdownlv);
        //去掉水平分割线
        downListView.setDivider(null);
        downListView.setDividerHeight(0);
        // Each pull-down gesture calls getData again.
        downListView.setOnDropDownListener(new RankingTopThirthDropDownListener());
        downListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drop-down header takes position 0.
                getFdId(headBeanList.get(position - 1).getUserId());
            }
        });
        downListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored only for getFirstVisibleItem. It stays 0 until the first scroll event.
                mTheFirstVisibleItem = firstVisibleItem;
            }
        });
    }


    @Override
    public void onStop() {
        //删除原有数据库数据
        if (!headBeanList.isEmpty()) {
            CacheRankingDataBase cacheRankingDataBase = new CacheRankingDataBase(getActivity());
            SQLiteDatabase db = cacheRankingDataBase.getWritableDatabase();
            Cursor cursor = db.query("cache_ranking_top50", null, null, null, null, null, null);
            cursor.close();
            String sql = "DELETE FROM cache_ranking_top50";
            // Existing rows are removed before the transaction begins, so the table ends holding
            // exactly the current list.
            db.execSQL(sql);
            //开启数据库事务
            db.beginTransaction();

            // Only headUrl, name, praise and userId are stored, matching what initCacheData reads
            // back.
            for (RankingHeadBean headBean : headBeanList) {
                ContentValues cv = new ContentValues();
                cv.put("headUrl", headBean.getHeadUrl());
                cv.put("name", headBean.getName());
                cv.put("praise", headBean.getPraise());
                cv.put("userId", headBean.getUserId());
                db.insert("cache_ranking_top50", null, cv);
            }

            // Marks the transaction successful, so endTransaction commits all inserts as one unit.
            db.setTransactionSuccessful();
            db.endTransaction();

            db.close();
        }
        // The base class stops after the cache write, whether or not anything was written.
        super.onStop();
    }

    class RankingTopThirthDropDownListener implements DropDownListView.OnDropDownListener {
        @Override
        public void onDropDown() {
            getData();
        }
    }

    public void getFdId(String m_userId) {
        // Logged-out users go to the login screen, and no request is sent.
        if (!mBaseActivity.isStateLogined()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {

            // The viewer's own id is sent with the tapped user's id, and the answer's hasJoin flag
            // depends on that pair.
            String url = UrlUtils.buildPostUrl("getBackingByUserId", m_userId, mBaseActivity.getUserId_2());

            mBaseActivity.mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    try {
                        JSONObject object = new JSONObject(t);
                        String status = object.getString("status");
                        if (status.equals("0")) {
                            // With status "0", a hasJoin of "0" only shows a toast. Any other
                            // value opens the club with the returned id and name.
                            if (object.getString("hasJoin").equals("0")) {
                                ToastUtils.showToast(getActivity(), "你还没关注该用户，不能进入他(她)的粉丝团");
                            } else {
                                Intent intent = new Intent(getActivity(), PersonalFunClubActivity.class);
                                intent.putExtra("fdId", object.getString("id"));
                                intent.putExtra("fdName", object.getString("name"));
                                getActivity().startActivity(intent);
                            }
                        } else if (status.equals("-1")) {
                            // Status "-1" shows a fixed message that the user has no club. Other
                            // statuses show the server's msg.
                            ToastUtils.showToast(getActivity(), "该用户还没有粉丝团");
                        } else {
                            ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged, so the tap then has no visible effect.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.d(TAG, strMsg+"");
                }
            });
        }

    }

    public void getData() {
        //列表为空时显示加载框
        if (headBeanList.isEmpty() || headBeanList == null) {
            showLoadingDialog();
        }
        String userId = "";
        if (mBaseActivity.isStateLogined()) {
            userId = mBaseActivity.getUserId_2();
        }

        // Builds the POST URL from the action name followed by the match type and the user id.
        String url = UrlUtils.buildPostUrl("getChatQuarterTop", matchTypeId, userId);

        mBaseActivity.mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                Log.d(TAG, "getChatQuarterTop-->" + t);
                // The header reset and the dialog dismissal come first, so they happen on every
                // path below.
                recoverDropDownListView();
                dismissLoadingDiglog();

                //不为空应该走的流程
                Object response = JsonUtils.getJsonObj(t);
                // An answer that cannot be read as JSON shows the connection-failure toast and
                // leaves the list untouched.
                if (response == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                    return;
                }

                if (JsonUtils.hasStatusAndIsZero(t)) {
                    // The list is cleared before parsing. If list or a required field is missing,
                    // it ends empty or partial and the current adapter is notified.
                    headBeanList.clear();
                    try {
                        //解析最外层json
                        JSONObject jsonObject = new JSONObject(t);
                        if (jsonObject.has("myPraise")) {
                            // Each count keeps its previous value when its field is absent.
                            mLikeCount = JsonUtils.getIntField(t, "myPraise");
                        }
                        if (jsonObject.has("myRank")) {
                            mRankCount = JsonUtils.getIntField(t, "myRank");
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            RankingHeadBean headBean = new RankingHeadBean();
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            headBean.setHeadUrl(obj.getString("headUrl"));
                            headBean.setName(obj.getString("name"));
                            // isNull is true both for a missing key and for a JSON null, so either
                            // case leaves signature unset.
                            if (!obj.isNull("signature")) {
                                headBean.setSignature(obj.getString("signature"));
                            }
                            headBean.setPraise(obj.getString("praise"));
                            // talk is required here, so a row without it throws and ends parsing.
                            headBean.setTalk(obj.getString("talk"));
                            headBean.setUserId(obj.getString("userId"));
                            headBeanList.add(headBean);

                        }
                        // The header text is refreshed only after every row parsed.
                        setTextCount();

                        // A successful parse attaches a new adapter instead of notifying the old
                        // one.
                        tenAdapter = new TopTenAdapter(getActivity(), screenWidth, headBeanList);
                        downListView.setAdapter(tenAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error, the current adapter is notified about whatever rows
                        // were added before the failure.
                        upAdapterData();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg+"");
                // The dialog is dismissed first, so it cannot stay on screen after a failed
                // request.
                dismissLoadingDiglog();

                // The server-failure toast appears only when this check returns true.
                if (AppUtils.isConnectedIfNotToToast(getActivity())){
                    ToastUtils.showToast(getActivity(),getString(R.string.toast_services_connect_fail));
                }
                // Ends any bottom-loading state and resets the pull header.
                downListView.onBottomComplete();
                recoverDropDownListView();
            }
        });


    }

    private void setTextCount() {
        //自己的赞数和排名
        String strCount = getString(R.string.fragment_ranking_myself_count);
        // The resource string takes two integers in this order: praise, then rank. For example, 12
        // likes and rank 3 fill its first and second placeholders.
        strCount = String.format(strCount, mLikeCount, mRankCount);
        mRankingCount.setText(strCount);
    }

    public void upAdapterData() {
        // Only tenAdapter is checked, which onActivityCreated sets to null so that a fresh adapter
        // is attached.
        if (tenAdapter == null) {
            tenAdapter = new TopTenAdapter(getActivity(), screenWidth, headBeanList);
            downListView.setAdapter(tenAdapter);
        } else {
            tenAdapter.notifyDataSetChanged();
        }
        // Also called from the parse-error path, so the pull header settles there too.
        recoverDropDownListView();
    }

    public int getFirstVisibleItem() {
        // Returns the last first-visible position recorded by the scroll listener.
        return mTheFirstVisibleItem;
    }

    /**
     * 还原DropDownListView
     */
    private void recoverDropDownListView() {
        // Returns the pull header to rest. It is called after every response and from
        // upAdapterData.
        downListView.onDropDownComplete();
    }

    /**
     * 取消底部加载更多
     */
    private void removeDropDownListViewOnBottom() {
        downListView.setHasMore(false);
        downListView.setOnBottomStyle(false);
    }
}
