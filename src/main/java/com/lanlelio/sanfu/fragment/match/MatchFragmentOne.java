/*
 * Shows the first match page: a fixed-height advertisement banner above a sticky header and a
 * child MatchContentFragment that lists matches. After the activity is created, it reads the
 * typeName and typeId arguments, wires the views, asks the server for the default match types of
 * typeId, and may show a one-time qualification dialog. The first returned type becomes the shared
 * current type: it seeds the child fragment, is broadcast to receivers, and drives the download of
 * its ad images. Those images are collected by request index and handed to the auto-scrolling
 * pager through a Handler only once every request has answered. The buttons switch the child
 * between the "rematch"/"final" phases and the "all"/"boy"/"girl" series, using static fields on
 * MatchContentFragment as shared tab state.
 */
package com.lanlelio.sanfu.fragment.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.Constants;
import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.match.MatchCompeteDetailActivity;
import com.lanlelio.sanfu.activity.match.MatchSearchActivity;
import com.lanlelio.sanfu.adapter.match.MatchTypeListAdapter;
import com.lanlelio.sanfu.base.BaseAdPagerChangeListener;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.bean.MatchTypeBean;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.fragment.AdIntentUtil;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.DialogUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.utils.net.AjaxRequestImage;
import com.lanlelio.sanfu.widget.StickyLayout;
import com.lanlelio.sanfu.widget.autoviewpager.AutoScrollViewPager;
import com.lanlelio.sanfu.widget.autoviewpager.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛第一界面---第一个分页
 */
public class MatchFragmentOne extends BaseFragment implements View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {

    public static final String TAG = "MatchFragmentOne";

    private StickyLayout mStickyLayout;
    View mViewMatchContent, mViewAd;
    Button mBtnRematch, mBtnFinals;
    /**
     * Static, so the current match type is shared by every instance of this class and outlives a
     * single fragment. It is set when types load and when a popup item is picked, and read when
     * enrolling.
     */
    public static MatchTypeBean mMatchType = null;
    Button mBtnAllIndex, mBtnBoyIndex, mBtnGirlIndex;
    AutoScrollViewPager mAutoViewPager;
    LinearLayout mLayoutPagerIndicator;
    // 活动滚动图片
    private List<Bitmap> adBitmaps = new ArrayList<>();
    /**
     * Placeholder list given to the pager while new images download, so the pager never draws from
     * bitmaps that are about to be recycled.
     */
    private List<Bitmap> emptyBitmapList = new ArrayList<Bitmap>();
    ProgressBar mViewPagerProgressBar;
    private String typeName = "";
    private String typeId = "";
    /**
     * True only after the handler has installed the downloaded images. onPause and onResume check
     * it before stopping or starting the auto scroll, and initAdBitmaps sets it back to false.
     */
    private boolean isAdImagesFinishDown = false;

    @SuppressLint("HandlerLeak")
    private Handler mShowAdPagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage");
            if (!isAdded()) { // a page replaced by the channels' network answer
                return;
            }
            isAdImagesFinishDown = true;
            mViewPagerProgressBar.setVisibility(View.GONE);
            // adBitmaps is in request order, with null entries for failed downloads, so pager
            // position k matches adUrls entry k for clicks.
            mAutoViewPager.setAdapter(new ImagePagerAdapter(getActivity(), adBitmaps, mAdItemClickHandler).setInfiniteLoop(true));
            mAutoViewPager.setOnPageChangeListener(new BaseAdPagerChangeListener(getActivity(), mLayoutPagerIndicator, adBitmaps));
            // 从中间位置开始，便于无限循环滚动
            mAutoViewPager.setCurrentItem(adBitmaps.size() * 20000);
            // 设置图片滚动的时间间隔
            mAutoViewPager.setInterval(5500);
            mAutoViewPager.setAutoScrollDurationFactor(1.5);
            mAutoViewPager.startAutoScroll();
            super.handleMessage(msg);
        }
    };
    /**
     * Filled by the ad response in initAdBitmaps; index i here is the image requested with tag i +
     * 1, and the pager position handed back on click.
     */
    private ArrayList<PKAdBean> adUrls;
    /** 点击图片的响应事件 **/
    @SuppressLint("HandlerLeak")
    private Handler mAdItemClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The clicked pager position arrives in msg.what and is passed to AdIntentUtil.adLink
            // as an index into adUrls.
            int position = msg.what;
            Log.d(TAG, "mAdItemClickHandler -- >>" + adUrls.toString());
            if(adUrls != null || adUrls.size() != 0){
                AdIntentUtil.adLink(adUrls, getActivity(), position, false);
            }
            super.handleMessage(msg);
        }
    };
    private MatchTypeListAdapter mPopupListAdapter;
    private PopupWindow mPopupMatchType;
    private ListView mPopupTypeList;
    private ArrayList<MatchTypeBean> mArrMatchTypes = new ArrayList<MatchTypeBean>();
    /**
     * -1 means no match type has been loaded; isEnrollRematch refuses to enroll in that state. Set
     * to 0 when types load, and to the picked row in the popup.
     */
    private int mCurrentMatchTypeIndex = -1;
    private PopupWindow mPopupMatchMsg;
    private TextView mPopupTextMatchMsg;
    private Button btncompetition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the layout's root element are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_match, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData ,typeid
        Bundle arguments = getArguments();
        typeName = arguments != null ? arguments.getString("typeName") : "";
        typeId = arguments != null ? arguments.getString("typeId") : "";
        // initView must run first, because the match-type callback reaches initAdBitmaps, which
        // uses the pager and progress bar found here.
        initView(getView());
        initMatchType();
        queryMatchQua();
    }

    @Override
    public void onPause() {
        // Before the first image set is installed the pager has only the placeholder adapter, so
        // scrolling is neither stopped nor started.
        if (isAdImagesFinishDown) {
            mAutoViewPager.stopAutoScroll();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isAdImagesFinishDown) {
            mAutoViewPager.startAutoScroll();
        }
        super.onResume();
    }

    /**
     * Shows a qualification dialog at most once per stored flag: if the per-user preference
     * "hasQua" is true, it fetches the "ReNotSendPic" config and shows its "value" text.
     */
    private void queryMatchQua() {
        if (mBaseActivity.isStateLogined()) {
            SharedPreferences preferences = getActivity().getSharedPreferences(
                    Constants.getMatchQuaPreferenceName(mBaseActivity.getUserId_2()), Context.MODE_PRIVATE);
            boolean hasQua = preferences.getBoolean("hasQua", false);
            if (hasQua) {
                mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAppConfig", "ReNotSendPic"), new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String strInfo) {
                        // A body that JsonUtils cannot turn into an object is treated as a
                        // connection failure and only toasts.
                        if (JsonUtils.getJsonObj(strInfo) == null) {
                            ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_services_connect_fail));
                        } else {
                            // Only status 0 shows the dialog; other statuses and a missing "value"
                            // key produce no message.
                            if (JsonUtils.hasStatusAndIsZero(strInfo)) {
                                try {
                                    JSONObject object = new JSONObject(strInfo);
                                    DialogUtils.showMatchQuaDialog(MatchFragmentOne.this.getActivity(), object.getString("value"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.d(TAG, strMsg + "");
                    }
                });
                // The flag is cleared right after the request is issued, not in the callback, so a
                // failed request still uses up the one-time dialog. commit writes synchronously.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("hasQua", false);
                edit.commit();
            }
        }
    }

    /**
     * Looks up and wires the views. Every button and the search image route to onClick, and the ad
     * container and pager both get the height from AppUtils, so the banner keeps that height
     * whatever the images are.
     */
    private void initView(View view) {
        mViewAd = view.findViewById(R.id.layout_Ad);
        mStickyLayout = (StickyLayout) view.findViewById(R.id.stickyLayout);
        mStickyLayout.setOnGiveUpTouchEventListener(this);
        mViewMatchContent = view.findViewById(R.id.sticky_content);
        mBtnRematch = (Button) view.findViewById(R.id.btn_Rematch);
        mBtnFinals = (Button) view.findViewById(R.id.btn_Finals);

        mBtnAllIndex = (Button) view.findViewById(R.id.btn_AllIndex);
        mBtnBoyIndex = (Button) view.findViewById(R.id.btn_BoyIndex);
        mBtnGirlIndex = (Button) view.findViewById(R.id.btn_GirlIndex);

        mBtnRematch.setOnClickListener(this);
        mBtnFinals.setOnClickListener(this);
        mBtnAllIndex.setOnClickListener(this);
        mBtnBoyIndex.setOnClickListener(this);
        mBtnGirlIndex.setOnClickListener(this);
        btncompetition = (Button) view.findViewById(R.id.btnIssue_competition);
        btncompetition.setOnClickListener(this);
        view.findViewById(R.id.img_search_match).setOnClickListener(this);
        int autoScrollViewPagerHeight = AppUtils.getAutoScrollViewPagerHeight(getActivity());
        mViewAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
        mAutoViewPager = (AutoScrollViewPager) mViewAd.findViewById(R.id.autoviewpager_ad);
        mAutoViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, autoScrollViewPagerHeight));
        mLayoutPagerIndicator = (LinearLayout) mViewAd.findViewById(R.id.layout_indicator);
        mViewPagerProgressBar = (ProgressBar) mViewAd.findViewById(R.id.progressBar);
    }

    private void initMatchType() {
        // Requests the default match types for typeId. On success the first type drives the
        // content, a broadcast and the ads; on failure an empty type still gives the page its
        // content fragment.
        mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getDefalutMatchType", typeId), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String strInfo) {
                // The loading dialog is dismissed before the isAdded check, so it is closed even
                // when the answer arrives after the fragment has left.
                MatchFragmentOne.this.dismissLoadingDiglog();
                if (!isAdded()) { // a page replaced by the channels' network answer
                    return;
                }
                if (JsonUtils.getJsonObj(strInfo) == null) {
                    ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_services_connect_fail));
                } else {
                    if (JsonUtils.hasStatusAndIsZero(strInfo)) {
                        // Clearing before addAll makes a repeated answer replace the list instead
                        // of appending duplicates.
                        mArrMatchTypes.clear();
                        mArrMatchTypes.addAll(JsonUtils.getMatchType(strInfo));
                        // An empty type list leaves the index at -1 and creates no content
                        // fragment and no ads.
                        if (!mArrMatchTypes.isEmpty()) {
                            mCurrentMatchTypeIndex = 0;
                            mMatchType = mArrMatchTypes.get(mCurrentMatchTypeIndex);
                            initMatchContent(mArrMatchTypes.get(0));
                            // Tells receivers elsewhere which type is the default, using its name
                            // and id from the same first element.
                            Intent matchIntent = new Intent("com.lanlelio.sanfu.match.remen");
                            matchIntent.putExtra("matchName", mArrMatchTypes.get(0).getName());
                            matchIntent.putExtra("matchTypeId", mArrMatchTypes.get(0).getId());
                            getActivity().sendBroadcast(matchIntent);
                            // 下载广告图片
                            initAdBitmaps(mMatchType.getId());
                        }
                    } else {
                        // A non-zero status shows the server's own message.
                        ToastUtils.showToast(MatchFragmentOne.this.getActivity(), JsonUtils.getMsg(strInfo));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg + "");
                MatchFragmentOne.this.dismissLoadingDiglog();
                // An empty MatchTypeBean still creates the content fragment so the page has a
                // body; mCurrentMatchTypeIndex stays -1, so enrolling is refused.
                MatchTypeBean matchBean = new MatchTypeBean();
                initMatchContent(matchBean);
                if (AppUtils.isConnectedIfNotToToast(MatchFragmentOne.this.getActivity())) {
                    ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_services_connect_fail));
                }
            }
        });
    }

    /**
     * Null until initMatchContent first runs; every switchShow and showMatchType call checks for
     * null.
     */
    MatchContentFragment mFragmentMatchContent;

    /**
     * Only the first call creates and adds the child; later calls are ignored along with their
     * matchType, and type changes go through showMatchType instead.
     */
    private void initMatchContent(MatchTypeBean matchType) {
        if (mFragmentMatchContent == null) {
            mFragmentMatchContent = new MatchContentFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("matchType", matchType);
            mFragmentMatchContent.setArguments(bundle);
            // tab参数初始化
            MatchContentFragment.mCurrentMatchPhasesType = "rematch";
            MatchContentFragment.mCurrentSeriesType = "all";
            getChildFragmentManager().beginTransaction().add(R.id.layout_MatchContent, mFragmentMatchContent, "Content").commit();
        }
    }

    /**
     * 获取广告图片
     */
    private void initAdBitmaps(String matchType) {

        // Marks the images as not ready, shows the progress bar and swaps in the placeholder list
        // before the old bitmaps are recycled below.
        isAdImagesFinishDown = false;
        mViewPagerProgressBar.setVisibility(View.VISIBLE);
        mAutoViewPager.setAdapter(new ImagePagerAdapter(getActivity(), emptyBitmapList, mAdItemClickHandler).setInfiniteLoop(true));
        mAutoViewPager.setOnPageChangeListener(new BaseAdPagerChangeListener(getActivity(), mLayoutPagerIndicator, emptyBitmapList));

        // Old bitmaps are recycled but stay in adBitmaps until a full new set replaces them in
        // judgeShowViewPager.
        if (adBitmaps != null) {
            for (Bitmap oldBitmap : adBitmaps)
                if (oldBitmap != null)
                    oldBitmap.recycle();
        }
        Log.e(TAG, "onSuccess: adBitmaps-->>" + adBitmaps.size());

        mBaseActivity.mBaseFinalHttp.get(UrlUtils.buildGetUrl("getAdv", "G", matchType), new AjaxCallBack<String>() {
            // Keyed by tag (index + 1), so values come out in request order whatever order the
            // answers arrive in. Example: answers for tags 3, 1, 2 still yield the images for 1,
            // 2, 3.
            TreeMap<Integer, Bitmap> map = new TreeMap<>();

            @Override
            public void onSuccess(String strInfo) {
                if (JsonUtils.getJsonObj(strInfo) == null) {
                    ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_services_connect_fail));
                } else {
                    adUrls = JsonUtils.getAdImgInfoFromJson(strInfo);
                    Log.e(TAG, "onSuccess:adUrls-->>" + adUrls.toString());
                    // Captured as final for the inner callbacks. With an empty list no request is
                    // issued, so the handler never runs and the flag stays false.
                    final int adImgSize = adUrls.size();
                    Log.d(TAG, "size:" + adImgSize);
                    for (int i = 0; i < adUrls.size(); i++) {
                        // The tag i + 1 comes back in the callbacks, which is how each bitmap
                        // finds its slot in the map.
                        new AjaxRequestImage().ajaxRequestImage(getActivity(), i + 1, "http://img.media-host.example/" + adUrls.get(i).getUrl(), mBaseActivity.mBaseFinalBitmap,
                                new AjaxRequestImage.AjaxImageCallBack() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap, Object tag) {
                                        int i = (Integer) tag;
                                        Log.d(TAG, "onSuccess:" + i);
                                        // A repeated tag overwrites its entry instead of adding
                                        // one, so the count in judgeShowViewPager counts distinct
                                        // requests.
                                        map.put((Integer) tag, bitmap);
                                        judgeShowViewPager();
                                    }

                                    @Override
                                    public void onFail(Object tag) {
                                        Log.d(TAG, "onFail:" + (Integer) tag);
                                        // A failure stores null under its tag, so it still counts
                                        // toward completion and keeps positions lined up with
                                        // adUrls.
                                        map.put((Integer) tag, null);
                                        judgeShowViewPager();
                                    }

                                    // 所有图片请求都返回后再显示
                                    public void judgeShowViewPager() {

                                        // Example: with 3 ads, the third distinct callback,
                                        // success or failure, makes the size 3 and publishes the
                                        // set once.
                                        if (map.size() == adImgSize) {
                                            adBitmaps.clear();
                                            adBitmaps.addAll(map.values());
                                            // The message what value is not read by the handler;
                                            // any message triggers installation.
                                            mShowAdPagerHandler.sendEmptyMessage(0);
                                        }
                                    }
                                });
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed ad request is only logged; the progress bar stays visible and the
                // placeholder adapter remains.
                Log.d(TAG, strMsg + "");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the issue-competition button and the search image send a logged-out user to
        // LoginActivity instead.
        switch (v.getId()) {
            case R.id.btnIssue_competition:
                if (!mBaseActivity.isStateLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    isEnrollRematch();
                }
                break;
            case R.id.img_search_match:
                if (!mBaseActivity.isStateLogined()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent searchIntent = new Intent(getActivity(), MatchSearchActivity.class);
                    startActivity(searchIntent);
                }
                break;
            case R.id.btn_Rematch:
                // The broadcast carries false for Rematch and true for Finals.
                sendBroadChangeMyJoinBtn(false);
                mBtnRematch.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
                mBtnRematch.setTextColor(getResources().getColor(R.color.app_color_style_red));
                mBtnFinals.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
                mBtnFinals.setTextColor(getResources().getColor(android.R.color.white));
                // The current series is kept only when the phase is already rematch; otherwise it
                // resets to "all". Example: phase "final" with series "boy", then Rematch, gives
                // "all".
                String mCurrentSeriesType = "rematch".equals(MatchContentFragment.mCurrentMatchPhasesType) ? MatchContentFragment.mCurrentSeriesType
                        : "all";
                // Series highlights are reset only for "all"; a kept series already has its own
                // button highlighted.
                if (mCurrentSeriesType.equals("all")) {
                    mBtnAllIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                    mBtnBoyIndex.setBackgroundResource(0);
                    mBtnGirlIndex.setBackgroundResource(0);
                }
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.switchShow(false, "rematch", mCurrentSeriesType, false, false);
                }
                break;
            case R.id.btn_Finals:
                sendBroadChangeMyJoinBtn(true);
                mBtnRematch.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
                mBtnRematch.setTextColor(getResources().getColor(android.R.color.white));
                mBtnFinals.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
                mBtnFinals.setTextColor(getResources().getColor(R.color.app_color_style_red));
                // Reuses the String declared in the rematch case, since both cases share the
                // switch block's scope; reordering the cases would break this declaration.
                mCurrentSeriesType = "final".equals(MatchContentFragment.mCurrentMatchPhasesType) ? MatchContentFragment.mCurrentSeriesType
                        : "all";
                if (mCurrentSeriesType.equals("all")) {
                    mBtnAllIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                    mBtnBoyIndex.setBackgroundResource(0);
                    mBtnGirlIndex.setBackgroundResource(0);
                }
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.switchShow(false, "final", mCurrentSeriesType, false, false);
                }
                break;
            // The series buttons keep the current phase from the static field and change only the
            // series.
            case R.id.btn_AllIndex:
                mBtnAllIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                mBtnBoyIndex.setBackgroundResource(0);
                mBtnGirlIndex.setBackgroundResource(0);
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.switchShow(false, MatchContentFragment.mCurrentMatchPhasesType, "all", false, false);
                }
                break;
            case R.id.btn_BoyIndex:
                mBtnAllIndex.setBackgroundResource(0);
                mBtnBoyIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                mBtnGirlIndex.setBackgroundResource(0);
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.switchShow(false, MatchContentFragment.mCurrentMatchPhasesType, "boy", false, false);
                }
                break;
            case R.id.btn_GirlIndex:
                mBtnAllIndex.setBackgroundResource(0);
                mBtnBoyIndex.setBackgroundResource(0);
                mBtnGirlIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.switchShow(false, MatchContentFragment.mCurrentMatchPhasesType, "girl", false, false);
                }
                break;
        }
    }

    /**
     * Broadcasts whether the finals phase is chosen (true) or the rematch phase (false) to
     * receivers elsewhere.
     */
    private void sendBroadChangeMyJoinBtn(boolean isChange) {
        Intent in = new Intent("com.lanlelio.sanfu.match.change.myjoin");
        in.putExtra("isChange", isChange);
        getActivity().sendBroadcast(in);
    }

    /**
     * Y position of the last ACTION_DOWN, compared on each move to tell a downward drag from an
     * upward one.
     */
    private int mFirstY;

    /**
     * 判断stickylayout是否展开，返回true为展开,反之为关闭
     */
    private boolean isStickLayoutOpened() {
        return mStickyLayout.isHeaderOpened();
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        boolean isGive = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFirstY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the child exists, moves are never given up to the sticky layout.
                if (mFragmentMatchContent == null) {
                    break;
                }
                if (event.getY() > mFirstY) {// 下拉
                    isGive = mFragmentMatchContent.getFirstVisibleItem() <= 0 && !isStickLayoutOpened();
                } else {// 上拉
                    isGive = mFragmentMatchContent.getFirstVisibleItem() <= 0 && isStickLayoutOpened();
                }
                break;
        }
        return isGive;
    }

    /**
     * Checks login again, then posts hasEnrollRematch with the current type id and user id. Status
     * 0 opens the detail page with that type and the returned rematch id; any other status shows
     * the server message in a dialog.
     */
    private void isEnrollRematch() {
        if (!mBaseActivity.isStateLogined()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            // -1 means no match types were loaded, so a toast is shown and no request is sent.
            if (mCurrentMatchTypeIndex == -1) {
                ToastUtils.showToast(getActivity(), "没有参赛频道，不能参赛");
                return;
            }
            mBaseActivity.mBaseFinalHttp.post(UrlUtils.buildPostUrl("hasEnrollRematch", mMatchType.getId(), mBaseActivity.getUserId_2()),
                    new AjaxCallBack<String>() {
                        @Override
                        public void onSuccess(String strInfo) {
                            if (JsonUtils.getJsonObj(strInfo) == null) {
                                ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_services_connect_fail));
                            } else {
                                // The rematch id is read before the status check but used only
                                // when the status is 0.
                                String fdRematchId = JsonUtils.getRematchId(strInfo);
                                if (JsonUtils.hasStatusAndIsWhichNum(strInfo, 0)) {
                                    Intent intent = new Intent(MatchFragmentOne.this.getActivity(), MatchCompeteDetailActivity.class);
                                    intent.putExtra("fdMatchTypeId", mMatchType.getId());
                                    intent.putExtra("fdMatchTypeName", mMatchType.getName());
                                    intent.putExtra("fdRematchId", fdRematchId);
                                    getActivity().startActivity(intent);
                                } else if (JsonUtils.hasStatusAndIsWhichNum(strInfo, 1)) {
                                    DialogUtils.showMatchQuaDialog(MatchFragmentOne.this.getActivity(), JsonUtils.getMsg(strInfo));
                                } else {
                                    DialogUtils.showMatchQuaDialog(MatchFragmentOne.this.getActivity(), JsonUtils.getMsg(strInfo));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            Log.d(TAG, strMsg + "");
                            if (AppUtils.isConnectedIfNotToToast(MatchFragmentOne.this.getActivity())) {
                                ToastUtils.showToast(MatchFragmentOne.this.getActivity(), getString(R.string.toast_get_fail));
                            }
                        }
                    });
        }
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void showPopupMatchType() {
        // Builds the type-choice popup once and keeps it. The adapter gets the index current at
        // creation; later changes reach it through resetCurrentTypeIndexAndUpdateUi.
        if (mPopupMatchType == null) {
            View contentPopup = getActivity().getLayoutInflater().inflate(R.layout.popup_match_type, null);
            mPopupTypeList = (ListView) contentPopup.findViewById(R.id.popup_List);
            contentPopup.findViewById(R.id.text_Exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopupMatchType();
                }
            });
            mPopupListAdapter = new MatchTypeListAdapter(getActivity(), mArrMatchTypes, mCurrentMatchTypeIndex);
            mPopupTypeList.setAdapter(mPopupListAdapter);
            mPopupTypeList.setOnItemClickListener(new MatchTypeListItemClick());
            // The last argument makes the popup focusable, so it takes touches and the back key
            // while open.
            mPopupMatchType = new PopupWindow(contentPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mPopupMatchType.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
            mPopupMatchType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            // An empty background drawable is set because PopupWindow on older Android versions
            // needs one to dismiss on outside touches and the back key.
            mPopupMatchType.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * Picking the current row only closes the popup. Picking another row updates the index, the
     * static current type and the adapter highlight, hands the type to the child, and resets the
     * buttons to the rematch and all highlights.
     */
    class MatchTypeListItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mCurrentMatchTypeIndex == position) {
                dismissPopupMatchType();
            } else {
                mCurrentMatchTypeIndex = position;
                mMatchType = mArrMatchTypes.get(mCurrentMatchTypeIndex);
                mPopupListAdapter.resetCurrentTypeIndexAndUpdateUi(position);
                dismissPopupMatchType();
                if (mFragmentMatchContent != null) {
                    mFragmentMatchContent.showMatchType(mMatchType);
                    mBtnRematch.setBackgroundColor(getResources().getColor(R.color.app_backgound_style_black));
                    mBtnRematch.setTextColor(getResources().getColor(R.color.app_color_style_red));
                    mBtnFinals.setBackgroundColor(getResources().getColor(R.color.app_backgound_reply_item));
                    mBtnFinals.setTextColor(getResources().getColor(android.R.color.white));
                    mBtnAllIndex.setBackgroundResource(R.drawable.shape_match_tab_curr_bg);
                    mBtnBoyIndex.setBackgroundResource(0);
                    mBtnGirlIndex.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Lazily builds a non-focusable, content-high popup once, then sets the given type name as its
     * text on every call.
     */
    @SuppressWarnings("deprecation")
    private void showPopupMatchTypeMsg(String matchName) {
        if (mPopupMatchMsg == null) {
            View contentView = View.inflate(getActivity(), R.layout.popup_match_type_name, null);
            mPopupTextMatchMsg = (TextView) contentView.findViewById(R.id.popup_text);

            mPopupMatchMsg = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        mPopupMatchMsg.isShowing();
        mPopupTextMatchMsg.setText(matchName);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHideMsgPopupHandler = new Handler();

    private Runnable runHideMatchMsgPop = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Dismissal is null-safe, since the popup exists only after showPopupMatchType has built it.
     */
    private void dismissPopupMatchType() {
        if (mPopupMatchType != null) {
            mPopupMatchType.dismiss();
        }
    }

    /**
     * Null-safe for the same reason: the message popup exists only after showPopupMatchTypeMsg has
     * run once.
     */
    private void dismissPopupMatchTypeMsg() {
        if (mPopupMatchMsg != null) {
            mPopupMatchMsg.dismiss();
        }
    }
}
