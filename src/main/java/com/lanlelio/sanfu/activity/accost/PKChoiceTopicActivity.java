/*
 * Lets the current user pick one of their own published topics and returns its id to the caller.
 * Topics come in pages from "getChatByUserId", and each page is merged into mMyTopicInfos, the
 * list the adapter displays. onCreate loads the first page, and the bottom listener of the
 * DropDownListView asks for the next page, keyed on the id of the last loaded item. On commit, the
 * chosen item's id goes back as "chatId" with result code PK_SUCCESS rather than RESULT_OK, so the
 * caller must check for that code.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.accost.PkChoiceListAdapter;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.DropDownListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * PKChoiceTopicActivity PK选择话题Activity
 * 
 */
public class PKChoiceTopicActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = "PKChoiceTopicActivity";

    /**
     * PK成功结果码
     */
    public final static int PK_SUCCESS = 30103;

    private DropDownListView mDDListView;
    private PkChoiceListAdapter mAdapter;

    private Button mBtnCommit;

    /**
     * Every page is merged into this one list, and the adapter is built over it, so list positions
     * are the positions the adapter reports.
     */
    private ArrayList<AccostInfoBean> mMyTopicInfos = new ArrayList<AccostInfoBean>();


    // =============================================
    // onCreate
    // =============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pkchoice_topic);

        initUi();

        // The first page is requested with id "0" and type "N", with both flags false, so it
        // counts as the initial load.
        getTopicList("0", "N", false, false);
    }


    // =============================================
    // 以下为自定义方法
    // =============================================
    private void initUi() {
        View titlebar = findViewById(R.id.titlebar);
        titlebar.findViewById(R.id.imgbtn_Return).setOnClickListener(this);
        ((TextView) titlebar.findViewById(R.id.title)).setText(getString(R.string.activity_pk_choice_topic_titlebar));

        mBtnCommit = (Button) findViewById(R.id.btn_Commit);
        mBtnCommit.setOnClickListener(this);

        mDDListView = (DropDownListView) findViewById(R.id.dropDownListView);
        mDDListView.setOnBottomListener(new DDListOnBottomListener());// 底部加载更多
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Commit:
                // A null adapter means no page has been shown yet, and -1 means no row is chosen;
                // in both cases the screen stays open.
                if (mAdapter == null || mAdapter.getCurrentChoiceItem() == -1) {
                    ToastUtils.showToast(PKChoiceTopicActivity.this, "您还未选择");
                } else {
                    Intent intent = new Intent();
                    // The choice index is used directly as an index into mMyTopicInfos, so it must
                    // match positions in that list.
                    intent.putExtra("chatId", mMyTopicInfos.get(mAdapter.getCurrentChoiceItem()).getId());

                    setResult(PK_SUCCESS, intent);
                    finish();
                }

                break;
            case R.id.imgbtn_Return:
                finish();

                break;
            default:

                break;
        }
    }

    /**
     * getTopicList 获取话题
     */
    public void getTopicList(String topicId, String type, final boolean isDropDown, final boolean isBottom) {
        String url = UrlUtils.buildPostUrl("getChatByUserId", getUserId_2(), topicId, type);
        mBaseFinalHttp.post(url, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // The loading dialog is dismissed only for the initial load; a pull-down or bottom
                // load ends by resetting the list view instead.
                if (!(isDropDown || isBottom)) {
                    dismissLoadingDialog();
                }

                if (JsonUtils.getJsonObj(t) == null) {
                    ToastUtils.showToast(PKChoiceTopicActivity.this, getString(R.string.toast_services_connect_fail));
                } else if (JsonUtils.hasList(t)) {
                    ArrayList<AccostInfoBean> newInfos = JsonUtils.getAccostInfos(t);

                    // An empty page has three outcomes. On the initial load the commit button is
                    // hidden and "load more" is turned off. On a pull-down the list is marked as
                    // already up to date. On a bottom load "no more" is shown and paging stops.
                    if (newInfos == null || newInfos.isEmpty()) {
                        if (!(isBottom || isDropDown)) {
                            mBtnCommit.setVisibility(View.GONE);
                            ToastUtils.showToast(PKChoiceTopicActivity.this, "您还未发布过");
                            removeDropDownListViewOnBottom();
                        }

                        if (isDropDown) {
                            ToastUtils.showToast(PKChoiceTopicActivity.this,
                                    getString(R.string.drop_down_list_header_already_new));
                            recoverDropDownListView();
                        }

                        if (isBottom) {
                            ToastUtils.showToast(PKChoiceTopicActivity.this,
                                    getString(R.string.drop_down_list_footer_no_more_text));
                            removeDropDownListViewOnBottom();
                        }
                    } else {
                        // Type "O" appends and any other type prepends, so with [A, B] loaded, an
                        // "O" page [C] gives [A, B, C] and an "N" page [Z] gives [Z, A, B].
                        if ("O".equals(type)) {
                            mMyTopicInfos.addAll(newInfos);
                        } else {
                            mMyTopicInfos.addAll(0, newInfos);
                        }
                    }

                    if (mMyTopicInfos == null || mMyTopicInfos.isEmpty()) {
                        recoverDropDownListView();
                    }

                    // The adapter is refreshed even after an empty page, which also resets the
                    // list view's loading state.
                    updateAdapter();
                } else {
                    ToastUtils.showToast(PKChoiceTopicActivity.this, JsonUtils.getMsg(t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg + "");
                if (AppUtils.isConnectedIfNotToToast(PKChoiceTopicActivity.this)) {
                    ToastUtils.showToast(PKChoiceTopicActivity.this, getString(R.string.toast_services_connect_fail));
                }

                // On failure the initial load closes its dialog, and paged loads reset the header
                // and footer so they can be triggered again.
                if (!(isDropDown || isBottom)) {
                    dismissLoadingDialog();
                } else {
                    recoverDropDownListView();
                }
            }
        });
    }

    /**
     * updateAdapter 更新适配器
     */
    public void updateAdapter() {
        if (mAdapter == null) {
            // The adapter is created once over mMyTopicInfos; later pages change that list, so a
            // notify call is enough to redraw it.
            mAdapter = new PkChoiceListAdapter(PKChoiceTopicActivity.this, mMyTopicInfos, mBaseFinalBitmap);
            mDDListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        recoverDropDownListView();
    }

    /**
     * recoverDropDownListView 恢复状态
     */
    private void recoverDropDownListView() {
        // Both the header state and the footer state are reset, whichever one started the load.
        mDDListView.onDropDownComplete();
        mDDListView.onBottomComplete();
    }

    /**
     * removeDropDownListViewOnBottom (到底部数据加载完后去除相应监听等操作)
     */
    private void removeDropDownListViewOnBottom() {
        // Turning off both the has-more flag and the bottom style stops further "load more"
        // requests.
        mDDListView.setHasMore(false);
        mDDListView.setOnBottomStyle(false);
    }

    /**
     * DDListOnBottomListener 底部加载更多
     */
    class DDListOnBottomListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMyTopicInfos.size() == 0) {
                getTopicList("0", "N", false, true);
            } else {
                // The next page is keyed on the last item's id with type "O", so its results are
                // appended after the current items.
                getTopicList(mMyTopicInfos.get(mMyTopicInfos.size() - 1).getId(), "O", false, true);
            }
        }

    }

}
