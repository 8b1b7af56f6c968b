/*
 * Shows today's ranking list with the signed-in user's own praise count and rank, in a
 * pull-to-refresh list. On activity creation it reads the match type argument, wires the list
 * view, fills headBeanList from the SQLite table cache_ranking_top30 and then posts
 * getChatTodayTop, whose answer replaces the rows and installs a fresh adapter. Pulling the list
 * down repeats that request, and tapping a row asks getBackingByUserId for the user's club and
 * opens PersonalFunClubActivity when the status is "0". onStop rewrites the cache table from the
 * current list, so the next creation can show those rows before the network answers.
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
 * 排行榜tab->top10->fragment
 */
public class RankingTopTenFragment extends BaseFragment {
    /**
     * Single backing list handed to TopTenAdapter by reference. The cache loader and the network
     * parser both fill it, and row clicks index into it.
     */
    private List<RankingHeadBean> headBeanList = new ArrayList<RankingHeadBean>();
    private int mLikeCount = 0; //用户获赞数量
    private int mRankCount = 0; //用户排名
    int screenWidth;
    int screenHeight;
    private TextView mRankingCount;
    DropDownListView downListView;
    public static String TAG = "RankingTopFragment";
    TopTenAdapter tenAdapter;
    /**
     * Written on every scroll callback and read back only through getFirstVisibleItem. It stays 0
     * until the first scroll event.
     */
    private int mTheFirstVisibleItem;
    /**
     * Sent as the first parameter of getChatTodayTop. It is an empty string when the fragment has
     * no arguments bundle.
     */
    private String matchTypeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_ranking_frag_topten, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Read before getData runs, because getData builds its URL from this value.
        matchTypeId = bundle != null ? bundle.getString("fdMatchTypeId") : "";
        // Views must exist first, since the cache load ends in upAdapterData, which uses
        // downListView. Cached rows are shown before the request so the list is not blank while it
        // is pending.
        initView(getView());
        initCacheData();
        // 第一次进来fragment时联网加载数据
        getData();
    }

    /**
     * Appends cached rows only when the list is still empty. Only headUrl, name, praise and userId
     * are cached, so signature and talk stay unset for these rows.
     */
    private void initCacheData() {
        // A new helper is opened on each call, and the database is closed once the cursor has been
        // read.
        CacheRankingDataBase cacheRankingDataBase = new CacheRankingDataBase(getActivity());
        SQLiteDatabase db = cacheRankingDataBase.getWritableDatabase();
        Cursor cursor = db.query("cache_ranking_top30", null, null, null, null, null,
                "_id asc");
        // moveToFirst is false on an empty table, so the loop never runs and the adapter is
        // attached to an empty list.
        boolean hasData = headBeanList.isEmpty() && cursor.moveToFirst();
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
        // Attaches a first adapter when none is set, and otherwise only refreshes the existing
        // one.
        upAdapterData();
    }

    private void initView(View root) {
        screenWidth = mBaseActivity.app.screenWidth;
        screenHeight = mBaseActivity.app.screenHeight;

        mRankingCount = (TextView) root.findViewById(R.id.ranking_myself_count_ten);
        downListView = (DropDownListView) root.findViewById(R.id.top_ten_dropdownlv);
        //去掉水平中水平分割线
        downListView.setDivider(null);
        downListView.setDividerHeight(0);
        // Each pull-down gesture calls getData again through the listener below.
        downListView.setOnDropDownListener(new MyRankingDropDownListener());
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
                mTheFirstVisibleItem = firstVisibleItem;
            }
        });

    }

    /**
     * 还原DropDownListView
     */
    private void recoverDropDownListView() {
        // Returns the pull header to rest. Both network callbacks call this, so a refresh never
        // stays stuck open.
        downListView.onDropDownComplete();
    }

    class MyRankingDropDownListener implements DropDownListView.OnDropDownListener {
        @Override
        public void onDropDown() {
            getData();
        }
    }

    public void getData() {

        // The request is still sent with an empty user id when nobody is logged in.
        String userId = "";

        if (mBaseActivity.isStateLogined()) {
            userId = mBaseActivity.getUserId_2();
        }

        // Builds the POST URL from the action name followed by the match type and the user id.
        String url = UrlUtils.buildPostUrl("getChatTodayTop", matchTypeId, userId);

        mBaseActivity.mBaseFinalHttp.post(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                Log.d(TAG, "getChatTodayTop-->"+t);
                //数据加载完毕,下拉列表回归原地
                recoverDropDownListView();
                // The header reset and the dialog dismissal run before the isAdded check, so the
                // list view settles even when the answer is discarded.
                dismissLoadingDiglog();
                if (!isAdded()) { // a page replaced by the channels' network answer
                    return;
                }
                //不为空应该走的流程
                Object response = JsonUtils.getJsonObj(t);
                // A null result means the body could not be read as JSON. The fragment then shows
                // the connection-failure toast and leaves the list unchanged.
                if (response == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                    return;
                }

                // Only a status of zero leads to parsing. Any other status shows the server's
                // message and keeps the current rows.
                if (JsonUtils.hasStatusAndIsZero(t)) {
                    try {
                        //解析最外层json
                        JSONObject jsonObject = new JSONObject(t);
                        // Each count keeps its previous value when its field is absent, for
                        // example 0 on the first load.
                        if (jsonObject.has("myPraise")) {
                            mLikeCount = JsonUtils.getIntField(t, "myPraise");
                        }
                        if (jsonObject.has("myRank")) {
                            mRankCount = JsonUtils.getIntField(t, "myRank");
                        }

                        // This array is read before the clear below. An answer without list throws
                        // here and leaves the old rows on screen.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        headBeanList.clear();//清空集合

                        for (int i = 0; i < jsonArray.length(); i++) {
                            RankingHeadBean headBean = new RankingHeadBean();
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            // headUrl, name, praise and userId are required. If one of them is
                            // missing, the exception ends the loop with only the rows added so
                            // far.
                            headBean.setHeadUrl(obj.getString("headUrl"));
                            headBean.setName(obj.getString("name"));
                            // signature and talk are optional and stay unset when absent.
                            if (obj.has("signature")) {
                                headBean.setSignature(obj.getString("signature"));
                            }
                            headBean.setPraise(obj.getString("praise"));
                            if (obj.has("talk")) {
                                headBean.setTalk(obj.getString("talk"));
                            }
                            headBean.setUserId(obj.getString("userId"));
                            headBeanList.add(headBean);

                        }
                        // The header text is refreshed only after the whole array has been parsed.
                        setTextCount();
                        // Each successful load attaches a new adapter instead of notifying the old
                        // one.
                        tenAdapter = new TopTenAdapter(getActivity(), screenWidth, headBeanList);
                        downListView.setAdapter(tenAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                }


            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                Log.d(TAG, strMsg+"");
                recoverDropDownListView();
                dismissLoadingDiglog();
                // The server-failure toast appears only when this check returns true.
                if (AppUtils.isConnectedIfNotToToast(getActivity())){
                    ToastUtils.showToast(getActivity(),getString(R.string.toast_services_connect_fail));
                }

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

    /**
     * Looks up the tapped user's club. A status of "0" opens it with the returned id and name, any
     * other status shows the returned msg, and parse errors are only logged.
     */
    public void getFdId(String m_userId) {
        String url = UrlUtils.buildPostUrl("getBackingByUserId", m_userId);
        mBaseActivity.mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The answer is dropped once the fragment is detached, because both the toast and
                // the startActivity call need an activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(t);
                    // getString also converts a numeric status to text, so a number 0 and a string
                    // "0" both match.
                    String status = object.getString("status");
                    if (status.equals("0")) {
                        Intent intent = new Intent(getActivity(), PersonalFunClubActivity.class);
                        intent.putExtra("fdId", object.getString("id"));
                        intent.putExtra("fdName", object.getString("name"));
                        getActivity().startActivity(intent);
                    } else if (status.equals("-1")) {
                        ToastUtils.showToast(getActivity(), object.getString("msg"));
                    } else {
                        String msg = object.getString("msg");
                        ToastUtils.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg+"");
            }
        });

    }

    private void upAdapterData() {
        // The adapter is rebuilt whenever the list view has none, for example on the first call,
        // even if tenAdapter was already set.
        if (tenAdapter == null || downListView.getAdapter() == null) {
            tenAdapter = new TopTenAdapter(getActivity(), screenWidth, headBeanList);
            downListView.setAdapter(tenAdapter);
        } else {
            tenAdapter.notifyDataSetChanged();
        }
    }

    public int getFirstVisibleItem() {
        return mTheFirstVisibleItem;
    }

    /**
     * Runs on every stop. It replaces the whole cache table with the current rows, saving only the
     * four columns that initCacheData reads back. An empty list leaves the table empty.
     */
    @Override
    public void onStop() {

        //删除原有数据库数据
        CacheRankingDataBase cacheRankingDataBase = new CacheRankingDataBase(getActivity());
        SQLiteDatabase db = cacheRankingDataBase.getWritableDatabase();
        Cursor cursor = db.query("cache_ranking_top30", null, null, null, null, null, null);

        cursor.close();
        String sql = "DELETE FROM cache_ranking_top30";
        // The table is emptied before the transaction begins, so the inserts below start from no
        // rows.
        db.execSQL(sql);

        //开启数据库事务
        db.beginTransaction();

        for (RankingHeadBean headBean : headBeanList) {
            ContentValues cv = new ContentValues();
            cv.put("headUrl", headBean.getHeadUrl());
            cv.put("name", headBean.getName());
            cv.put("praise", headBean.getPraise());
            cv.put("userId", headBean.getUserId());
            db.insert("cache_ranking_top30", null, cv);
        }

        // Marks the transaction successful, so endTransaction commits all inserts together.
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
        // The base class stops only after the cache has been written.
        super.onStop();
    }
}
