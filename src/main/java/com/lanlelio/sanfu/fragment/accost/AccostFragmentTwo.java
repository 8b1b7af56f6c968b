/*
 * Shows the match types for one big type id in a pull-to-refresh list. getTypeMatch fetches them,
 * refills mTopicsMatchBeans in place and calls updateAdapter, which draws the list and ends any
 * pull-down. A pull-down repeats the same fetch, and tapping a row opens ThemeTopicActivity with
 * that entry's fdId and fdName. The adapter is dropped with the view, so it is rebuilt when a new
 * view is created.
 */
package com.lanlelio.sanfu.fragment.accost;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.accost.ThemeTopicActivity;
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

/**
 * 搭讪Fragment
 */
public class AccostFragmentTwo extends BaseFragment {
    private String typeName;
    private String typeId;
    private DropDownListView mDropDownListView;
    private AccostTopicsMatchAdapter mAdapter;
    private ArrayList<AccostTopicsMatchBean> mTopicsMatchBeans = new ArrayList<AccostTopicsMatchBean>();

    private int autoImgHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both values are empty strings; typeId is the only value sent to the
        // server.
        Bundle bundle = getArguments();
        typeName = bundle != null ? bundle.getString("typeName") : "";
        typeId = bundle != null ? bundle.getString("typeId") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accost_fragment_two, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(getView());
    }

    private void initView(View view) {
        // The image height is computed once here and passed to the adapter when updateAdapter
        // creates it.
        autoImgHeight = AppUtils.getAutoScrollViewPagerHeight(getActivity());

        mDropDownListView = (DropDownListView) view.findViewById(R.id.accost_two_dropDownListView);
        mDropDownListView.setOnDropDownListener(new AccostListDropDownListener());
        mDropDownListView.setDividerHeight(0);

        mDropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ThemeTopicActivity.class);
                // The row position is shifted by one to get the data index; for example, position
                // 1 opens element 0.
                intent.putExtra("fdId", mTopicsMatchBeans.get(position -1).getFdId());
                intent.putExtra("fdName", mTopicsMatchBeans.get(position-1).getFdName());
                startActivity(intent);
            }
        });

        getTypeMatch(typeId);
    }

    private void getTypeMatch(String typeId) {
        mBaseActivity.mBaseFinalHttp.get(
                UrlUtils.buildGetUrl("getMatchTypeByBigTypeId",
                        AppUtils.getUTF8String(typeId)), new AjaxCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        // The loading dialog closes on every response, whatever its content.
                        dismissLoadingDiglog();

                        if (JsonUtils.getJsonObj(t) == null) {
                            ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                            // updateAdapter is not reached on this path, so the pull-down state is
                            // ended here directly.
                            mDropDownListView.onDropDownComplete();
                        } else {
                            // Only a zero status replaces the list; any other status keeps the
                            // previous entries and shows the server's message. updateAdapter runs
                            // in both cases, which also ends the pull-down.
                            if (JsonUtils.hasStatusAndIsZero(t)) {
                                mTopicsMatchBeans.clear();
                                ArrayList<AccostTopicsMatchBean> bean = JsonUtils.getAccostTopicsMatchType(t);
                                mTopicsMatchBeans.addAll(bean);
                            } else {
                                ToastUtils.showToast(getActivity(), JsonUtils.getMsg(t));
                            }

                            updateAdapter();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d("BaseFragment", strMsg + "");
                        dismissLoadingDiglog();
                        mDropDownListView.onDropDownComplete();

                        if (AppUtils.isConnectedIfNotToToast(getActivity())) {
                            ToastUtils.showToast(getActivity(), getString(R.string.toast_services_connect_fail));
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Later calls only notify the adapter, since it was built on this same list object, which
     * getTypeMatch refills in place.
     */
    private void updateAdapter() {
        if (mAdapter == null) {
            mAdapter = new AccostTopicsMatchAdapter(getActivity(), mBaseActivity.mBaseFinalBitmap, mTopicsMatchBeans,
                    autoImgHeight);
            mDropDownListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        mDropDownListView.onDropDownComplete();
    }

    class AccostListDropDownListener implements DropDownListView.OnDropDownListener {

        @Override
        public void onDropDown() {
            getTypeMatch(typeId);
        }
    }

    // 监听滑动到底部
    class AccostListBottomListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }
}
