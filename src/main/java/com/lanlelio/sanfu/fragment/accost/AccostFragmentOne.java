/*
 * Shows a pull-to-refresh list of accost topics for one type id: rows cached in a per-type SQLite
 * database are shown first, then getChat replaces them from the server. Every network load goes
 * through getChat, where chat id "0" with forward "N" is a full reload and the bottom listener
 * pages back from the last item's id with "O". The adapter reports row taps as Handler messages,
 * which open a profile, reply, like or PK action on mAccostInfos. Broadcasts carrying a matching
 * typeId update likes, deletions and PK state, or force a reload. onStop writes the current list
 * back to the cache that initCacheData reads on the next start.
 */
package com.lanlelio.sanfu.fragment.accost;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.AccostPKActivity;
import com.lanlelio.sanfu.activity.accost.FourPeoplePKingActivity;
import com.lanlelio.sanfu.activity.accost.ShakePKActivity;
import com.lanlelio.sanfu.activity.accost.TopicReplyActivity;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.adapter.accost.AccostInfoListAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.db.CacheAccostListDataBase;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搭讪Fragment
 */
public class AccostFragmentOne extends BaseFragment {
    public static final String TAG = "AccostFragmentOne";
    DropDownListView mDDListview;
    private ClickLikeSuccessReceiver mLikeReceiver;

    /**
     * Single list shared by the adapter, the click handlers, the receiver and the cache code, so
     * every row position passed around indexes into it.
     */
    private ArrayList<AccostInfoBean> mAccostInfos = new ArrayList<AccostInfoBean>();
    private AccostInfoListAdapter mAccostListAdapter;
    private String typeName;
    private String typeId;
    /**
     * Row last sent to ShakePKActivity; the "pk.accost" broadcast writes its PK result here. It
     * starts at 1, so a broadcast that arrives before any such click targets the second row, if
     * there is one.
     */
    private int currentPKPosition = 1;

    @SuppressLint("HandlerLeak")
    private Handler mInfoBtnClickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            switch (msg.what) {
                case AccostInfoListAdapter.CLICK_HEAD:
                    btnInfoItemHeadOnClick(position);
                    break;

                case AccostInfoListAdapter.CLICK_CONTENT:
                    btnInfoItemContentOnClick(position);
                    break;

                case AccostInfoListAdapter.CLICK_LIKE:
                    btnInfoItemLikeOnClick(position);
                    break;

                case AccostInfoListAdapter.CLICK_REPLY:
                    btnInfoItemReplyOnClick(position);
                    break;

                case AccostInfoListAdapter.CLICK_PK:
                    btnInfoItemPkOnClick(position);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without arguments both values become empty strings; typeId then keys the cache database,
        // the getChat request and the broadcast filtering.
        Bundle bundle = getArguments();
        typeName = bundle != null ? bundle.getString("typeName") : "";
        typeId = bundle != null ? bundle.getString("typeId") : "";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accost_fragment_one, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver stays attached for the
        // fragment's whole life, not just the view's.
        mLikeReceiver = new ClickLikeSuccessReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanlelio.sanfu.accost.like.success");
        intentFilter.addAction("com.lanlelio.sanfu.accost.topic");
        intentFilter.addAction("com.lanlelio.sanfu.accost.delete.success");
        intentFilter.addAction("com.lanlelio.sanfu.pk.accost");
        this.getActivity().registerReceiver(mLikeReceiver, intentFilter);

        initView(getView());
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mLikeReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With the adapter cleared, the next updateAdapter builds a new one and attaches it to the
        // newly created list view.
        mAccostListAdapter = null;
    }

    private void initView(View view) {
        mDDListview = (DropDownListView) view.findViewById(R.id.accost_one_dropDownListView);
        mDDListview.setOnDropDownListener(new AccostListDropDownListener());
        mDDListview.setOnBottomListener(new AccostListBottomListener());

        // Cached rows fill the list before the request runs; because both flags are false, any
        // successful response clears them again before it is parsed.
        initCacheData();
        getChat("0", "N", typeId, false, false);
    }

    private void initCacheData() {
        // The helper is built with typeId, so each type id gets its own cached list.
        CacheAccostListDataBase dataBase = new CacheAccostListDataBase(getActivity(), typeId);
        SQLiteDatabase db = dataBase.getWritableDatabase();

        Cursor cursor = db.query("cache_accost_list", null, null, null, null, null,
                "_id asc");
        // moveToFirst returning false means the table has no rows, and the loop then stops when
        // moveToNext runs past the last row.
        boolean isEmpty = !cursor.moveToFirst();
        while (!isEmpty) {
            AccostInfoBean infoBean = new AccostInfoBean();
            infoBean.setId(cursor.getString(cursor.getColumnIndex("topic_id")));
            infoBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            infoBean.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            infoBean.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
            infoBean.setLikeNum(Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("likeNum"))));
            infoBean.setPkId(cursor.getString(cursor.getColumnIndex("pkId")));
            infoBean.setPkImgUrl(cursor.getString(cursor.getColumnIndex("pkImgUrl")));
            infoBean.setTalkName(cursor.getString(cursor.getColumnIndex("talkName")));
            infoBean.setUserHeadUrl(cursor.getString(cursor.getColumnIndex("userHeadUrl")));
            infoBean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            infoBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
            infoBean.setViewCount(Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("viewCount"))));
            // onStop stores no chat type, so every cached row gets "0".
            infoBean.setFdChatType("0");
            // likeNum and viewCount above are parsed directly, but replyNum falls back to 0 when
            // its value is missing or not a number.
            try {
                infoBean.setReplyNum(Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("replyNum"))));
            } catch (Exception e) {
                infoBean.setReplyNum(0);
            }

            mAccostInfos.add(infoBean);

            isEmpty = !cursor.moveToNext();
        }
        cursor.close();
        db.close();
        updateAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter is created on the first call and only gets the current list afterwards. Either
     * way the header and footer loading states are reset, which ends any running pull-down or
     * bottom load.
     */
    private void updateAdapter() {
        if (mAccostListAdapter == null) {
            Log.d(TAG, "mAccostListAdapter is null");
            Log.d(TAG, "mAccostListAdapter is null" + mAccostInfos.toString());
            mAccostListAdapter = new AccostInfoListAdapter(getActivity(), mAccostInfos, mBaseActivity.mBaseFinalBitmap,
                    mInfoBtnClickHandler);
            mDDListview.setAdapter(mAccostListAdapter);
        } else {
            Log.d(TAG, "mAccostListAdapter is not null");
            mAccostListAdapter.upAdapterNotifi(mAccostInfos);
        }

        recoverDropDownListView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 下拉刷新或点击底部刷新
     *
     * @param chatId
     * @param forward
     * @param isDropDown
     * @param isBottom
     */
    private void getChat(String chatId, final String forward, String typeId, final boolean isDropDown,
                         final boolean isBottom) {
        // isDropDown and isBottom pick how the response is handled: both false is a full load
        // behind the loading dialog, isDropDown is a pull-down refresh, and isBottom is a footer
        // load. typeId is sent UTF-8 encoded.
        mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getChat", chatId,
                forward, AppUtils.getUTF8String(typeId)), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                Log.d(TAG, "getChat ---》》》" + t);

                // A full load empties the list and dismisses the dialog before the body is
                // checked, so an unparseable or failed response leaves the list empty.
                if (!isDropDown && !isBottom) {
                    mAccostInfos.clear();
                    updateAdapter();
                    dismissLoadingDiglog();
                }

                // Three outcomes follow: a body that is not JSON gives a connection toast, a zero
                // status gives data, and any other status shows the server's message.
                if (JsonUtils.getJsonObj(t) == null) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                } else if (JsonUtils.hasStatusAndIsZero(t)) {

                    ArrayList<AccostInfoBean> newInfos = JsonUtils.getAccostInfos(t);

                    if (newInfos == null) {
                        ToastUtils.showToast(getActivity(), getString(R.string.toast_json_exception));
                    } else if (newInfos.isEmpty()) {
                        // An empty result on a pull-down says the list is already newest and
                        // resets the header. On a bottom load it says there is no more and turns
                        // the footer off. On a full load the list stays cleared.
                        if (isDropDown) {
                            ToastUtils.showToast(getActivity(), getString(R.string.drop_down_list_header_already_new));
                            recoverDropDownListView();
                        }

                        if (isBottom) {
                            ToastUtils.showToast(getActivity(), getString(R.string.drop_down_list_footer_no_more_text));
                            removeDropDownListViewOnBottom();
                        }
                    } else {
                        // "N" replaces the list and "O" appends older rows. For example, with 20
                        // rows a bottom tap sends the id of row 19 with "O", and the returned rows
                        // become positions 20 onward.
                        if ("N".equals(forward)) {
                            mAccostInfos.clear();
                        }
                        mAccostInfos.addAll(newInfos);
                        Log.d(TAG, "" + mAccostInfos.toString());
                        updateAdapter();
                    }

                } else {
                    ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, "" + strMsg);

                // The server-failure toast appears only when the helper reports a connection.
                if (AppUtils.isConnectedIfNotToToast(getActivity())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                }

                // Only successful responses clear the list, so after a failed full load the cached
                // rows stay on screen.
                if (!isDropDown && !isBottom) {
                    dismissLoadingDiglog();
                } else {
                    recoverDropDownListView();
                }
            }

        });
    }

    private void recoverDropDownListView() {
        mDDListview.onDropDownComplete();
        mDDListview.onBottomComplete();
    }

    private void removeDropDownListViewOnBottom() {
        // Turns the footer off so no more bottom loads are offered.
        mDDListview.setHasMore(false);
        mDDListview.setOnBottomStyle(false);
    }

    /**
     * 头像点击时的执行操作
     *
     * @param position
     */
    protected void btnInfoItemHeadOnClick(int position) {
        Intent intentUser = new Intent(getActivity(), MeVisitorActivity.class);
        intentUser.putExtra("userId", mAccostInfos.get(position).getUserId());
        startActivity(intentUser);
    }

    /**
     * 点赞时的执行操作
     *
     * @param position
     */
    protected void btnInfoItemLikeOnClick(final int position) {
        // Without a login the user is sent to the login screen and no request is made.
        if (!mBaseActivity.isStateLogined()) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_please_login));
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            mBaseActivity.showLoadingDialog();

            // The request carries the topic id and the user id. On a zero status the count is
            // raised locally through setLikeNum instead of reloading the list.
            mBaseActivity.mBaseFinalHttp.post(
                    UrlUtils.buildPostUrl("praiseChat",
                            mAccostInfos.get(position).getId(), mBaseActivity.getUserId_2()),
                    new AjaxCallBack<String>() {

                        @Override
                        public void onSuccess(String t) {
                            mBaseActivity.dismissLoadingDialog();

                            if (JsonUtils.getJsonObj(t) == null) {
                                ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                            } else if (JsonUtils.hasStatusAndIsZero(t)) {
                                setLikeNum(position);
                            } else {
                                ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            Log.d(TAG, strMsg + "");
                            mBaseActivity.dismissLoadingDialog();

                            if (AppUtils.isConnectedIfNotToToast(getActivity())) {
                                ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                            }
                        }

                    });
        }
    }

    /**
     * 跳转到评论界面
     *
     * @param position
     */
    protected void btnInfoItemReplyOnClick(int position) {
        Intent intent = new Intent(getActivity(), TopicReplyActivity.class);
        intent.putExtra("info", mAccostInfos.get(position));
        intent.putExtra("position", position);
        intent.putExtra("typeId", typeId);
        // The position is used as the request code. onActivityResult only calls super, so changes
        // made on the reply screen reach this list only through the receiver.
        startActivityForResult(intent, position);
    }

    /**
     * PK按钮的点击
     *
     * @param position
     */
    protected void btnInfoItemPkOnClick(int position) {
        if (!mBaseActivity.isStateLogined()) {
            ToastUtils.showToast(getActivity(), getString(R.string.toast_please_login));
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = null;

            // An empty pkId means this entry has no PK yet. Its position is remembered for the
            // "pk.accost" broadcast. Otherwise the existing pkId opens the four-player screen as
            // fdGroupId. A one-to-one PK topic without a pkId opens the one-to-one PK screen.
            if ("1".equals(mAccostInfos.get(position).getFdIsPK())
                    && mAccostInfos.get(position).getPkId().equals("")) { // 一对一PK话题
                intent = new Intent(getActivity(), AccostPKActivity.class);
                intent.putExtra("id", mAccostInfos.get(position).getId());
            } else if (mAccostInfos.get(position).getPkId().equals("")) {
                currentPKPosition = position;
                intent = new Intent(getActivity(), ShakePKActivity.class);
                intent.putExtra("id", mAccostInfos.get(position).getId());
                intent.putExtra("typeId", typeId);
                intent.putExtra("activityMark", "AF");
            } else {
                intent = new Intent(getActivity(), FourPeoplePKingActivity.class);
                intent.putExtra("fdGroupId", mAccostInfos.get(position).getPkId());
            }

            startActivity(intent);
        }
    }

    /**
     * 跳转到评论界面
     *
     * @param position
     */
    protected void btnInfoItemContentOnClick(int position) {
        // Same intent as the reply button, so tapping the content or the reply button opens the
        // same screen.
        Intent intent = new Intent(getActivity(), TopicReplyActivity.class);
        intent.putExtra("info", mAccostInfos.get(position));
        intent.putExtra("position", position);
        intent.putExtra("typeId", typeId);
        startActivityForResult(intent, position);
    }

    @Override
    public void onStop() {
        // An empty list leaves the old cache in place. Otherwise the whole database file is
        // deleted and recreated, and every row is inserted in list order inside one transaction.
        // initCacheData reads the rows back ordered by _id.
        if (!mAccostInfos.isEmpty()) {
            CacheAccostListDataBase dataBase = new CacheAccostListDataBase(getActivity(), typeId);
            getActivity().deleteDatabase(dataBase.getDatabaseName());
            SQLiteDatabase db = dataBase.getWritableDatabase();
            db.beginTransaction();
            for (AccostInfoBean infoBean : mAccostInfos) {
                ContentValues cv = new ContentValues();
                cv.put("topic_id", infoBean.getId());
                cv.put("content", infoBean.getContent());
                cv.put("datetime", infoBean.getDatetime());
                cv.put("imgUrl", infoBean.getImgUrl());
                cv.put("pkId", infoBean.getPkId());
                cv.put("pkImgUrl", infoBean.getPkImgUrl());
                cv.put("talkName", infoBean.getTalkName());
                cv.put("userHeadUrl", infoBean.getUserHeadUrl());
                cv.put("userId", infoBean.getUserId());
                cv.put("userName", infoBean.getUserName());
                // Counts are stored as numbers and read back with getString and parseInt in
                // initCacheData.
                cv.put("likeNum", infoBean.getLikeNum());
                cv.put("viewCount", infoBean.getViewCount());
                cv.put("replyNum", infoBean.getReplyNum());

                db.insert("cache_accost_list", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        super.onStop();
    }

    private boolean isInfoPosition(int position) {
        // Guards the receiver against positions that are stale or missing.
        return position >= 0 && position < mAccostInfos.size();
    }

    /**
     * Raises the stored count by one in place, for example from 4 likes to 5, then refreshes the
     * list.
     */
    private void setLikeNum(int position) {
        AccostInfoBean info = mAccostInfos.get(position);
        int temp = info.getLikeNum();
        temp++;
        info.setLikeNum(temp);
        mAccostInfos.set(position, info);
        updateAdapter();
    }

    /**
     * Each of the four actions is acted on only when its typeId extra equals this fragment's
     * typeId, so fragments for other types ignore it. A missing position extra defaults to 0.
     */
    class ClickLikeSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lanlelio.sanfu.accost.like.success".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 0);
                String typeIds = intent.getStringExtra("typeId");
                if (typeId.equals(typeIds) && isInfoPosition(position)) {
                    setLikeNum(position);
                }
            }

            if ("com.lanlelio.sanfu.accost.delete.success".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 0);
                String typeIds = intent.getStringExtra("typeId");
                if (typeId.equals(typeIds) && isInfoPosition(position)) {
                    // Removing the row shifts every later row down one position, so positions held
                    // by other screens past this row no longer match the same entries.
                    mAccostInfos.remove(position);
                    updateAdapter();
                }
            }

            if ("com.lanlelio.sanfu.pk.accost".equals(intent.getAction())) {
                String typeIds = intent.getStringExtra("typeId");
                // The target row comes from currentPKPosition, not from an extra in the intent.
                if (typeId.equals(typeIds) && isInfoPosition(currentPKPosition)) {
                    String pkid = intent.getStringExtra("pkId");
                    String fdPkChatImage = intent.getStringExtra("pkImgUrl");

                    mAccostInfos.get(currentPKPosition).setPkId(pkid);
                    mAccostInfos.get(currentPKPosition).setPkImgUrl(fdPkChatImage);
                    mAccostInfos.get(currentPKPosition).setFdIsPK("1");
                    updateAdapter();
                }
            }

            if ("com.lanlelio.sanfu.accost.topic".equals(intent.getAction())) {
                String typeIds = intent.getStringExtra("typeId");
                if (typeId.equals(typeIds)) {
                    getChat("0", "N", typeId, false, false);
                }
            }

        }
    }

    // 监听滑动到底部
    class AccostListBottomListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With no rows the footer does a "0"/"N" load that replaces the list; otherwise it
            // pages back from the last row's id.
            if (mAccostInfos.size() == 0) {
                getChat("0", "N", typeId, false, true);
            } else {
                getChat(mAccostInfos.get(mAccostInfos.size() - 1).getId(), "O", typeId, false, true);
            }
        }

    }

    // 监听下拉刷新
    class AccostListDropDownListener implements DropDownListView.OnDropDownListener {

        @Override
        public void onDropDown() {
            // Always a full "N" reload. The isDropDown flag keeps the current rows until results
            // arrive, and the "N" branch then replaces them.
            getChat("0", "N", typeId, true, false);
        }
    }
}
