/*
 * Shows one finals entry: reads its id and fdMatchTypeId from the launching intent, fetches the
 * entry from the server and fills the header, image, texts and counters from the returned bean. A
 * single onClick handles the title bar, the content views and the buttons of the share popup,
 * which is built once in onCreate and positioned above the More row when shown. Likes go out as a
 * signed request and bump the local counter on success. Shares run through ShareUtils with this
 * activity as the listener, and isShareToSina decides whether the share log is sent before sharing
 * or after completion.
 */
package com.lanlelio.sanfu.activity.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.knowledge.VideoFillPlayer;
import com.lanlelio.sanfu.activity.login.LoginActivity;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.application.MyApplication;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.MatchInfoBean;
import com.lanlelio.sanfu.bean.ReportBean;
import com.lanlelio.sanfu.dialog.ReportActivityDialog;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.Secret_3DESECBUtil;
import com.lanlelio.sanfu.utils.Secret_MD5Utils;
import com.lanlelio.sanfu.utils.ShareUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Function: 进入决赛作品属性页  最终作品详情
 */
public class MatchFinalsInfoActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    public static final String TAG = "MatchFinalsInfoActivity";
    /**
     * Module code used both as the matchType extra for the ranking screen and as the report
     * module.
     */
    public static final String MATCH_TYPE_FINALS = "F";
    /**
     * Starts as an empty bean and is replaced when the detail request succeeds, so clicks made
     * before then read the empty bean's values.
     */
    MatchInfoBean finalsBean = new MatchInfoBean();
    private CircleImageView mHeadImg;
    private SquareImageView mSquImg;
    private TextView mName;
    private TextView mSituational;
    private TextView mSituationalTheme;
    private TextView mLikeNum;
    private TextView mReplyNum;
    private TextView mContent;
    private PopupWindow mPopupShare;
    /**
     * Popup height in pixels, computed once in initSharePopup and used to centre the popup on the
     * More row.
     */
    private int sharePopupHeight;

    private String finalsId;
    private String fdMatchTypeId;

    private View vTitle;
    private Button mPersonRanking;

    /**
     * Reset by every click and set only by the Weibo button, so onComplete can skip the share log
     * that Weibo already sent before sharing.
     */
    private boolean isShareToSina = false;//是否是分享到新浪微博   true是分享到新浪微博

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_finals_info);
        Intent intent = getIntent();
        finalsId = intent.getStringExtra("id");//最终作品id

        fdMatchTypeId = intent.getStringExtra("fdMatchTypeId");

        // Views must exist before getFinalsDetail can call setContent, and the popup must exist
        // before any More click.
        initUi();
        initSharePopup();
        getFinalsDetail();
    }

    private void initUi() {
        vTitle = findViewById(R.id.finals_info_titlebar);
        ((TextView) vTitle.findViewById(R.id.title)).setText(R.string.fragment_match_finals_video);
        mPersonRanking = ((Button) vTitle.findViewById(R.id.btn_titlebar_right));
        mPersonRanking.setVisibility(View.VISIBLE);
        mPersonRanking.setText(R.string.fragment_match_person_ranking);
        mPersonRanking.setOnClickListener(this);

        mSquImg = (SquareImageView) findViewById(R.id.finals_info_squImg);
        mHeadImg = (CircleImageView) findViewById(R.id.finals_info_headImg);
        mName = (TextView) findViewById(R.id.finals_info_username);
        mSituational = (TextView) findViewById(R.id.finals_info_situational);
        mSituationalTheme = (TextView) findViewById(R.id.finals_info_situational_theme);
        mLikeNum = (TextView) findViewById(R.id.finals_info_text_LikeNum);
        mReplyNum = (TextView) findViewById(R.id.finals_info_text_replyNum);
        mContent = (TextView) findViewById(R.id.finals_info_content);

        ((ImageButton) vTitle.findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
        mSquImg.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.finals_info_layout_Like)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.finals_info_layout_Reply)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.finals_info_layout_More)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cleared first so that a Weibo share followed by any other click, such as a WeChat share,
        // is logged again on completion.
        isShareToSina = false;
        switch (v.getId()) {
            case R.id.imgbtn_Return:
                finish();
                break;
            case R.id.btn_titlebar_right://个人排行
                // The head image is passed as a full URL by prefixing the image host to the bean's
                // relative path, as setContent does.
                Intent intent = new Intent(MatchFinalsInfoActivity.this, PersonRankingActivity.class)
                        .putExtra("headUrl", "http://img.sample-site.example/" + finalsBean.getHeadUrl())
                        .putExtra("matchType", MATCH_TYPE_FINALS)
                        .putExtra("fdMatchTypeId", fdMatchTypeId)
                        .putExtra("userId", finalsBean.getUserId())
                        .putExtra("seriesId", finalsBean.getSeriesId());
                startActivity(intent);

                break;
            case R.id.finals_info_squImg:
                // 试看视频
                Intent intent1 = new Intent(MatchFinalsInfoActivity.this, VideoFillPlayer.class);
                intent1.putExtra("URL", finalsBean.getVideoUrl());
                startActivity(intent1);

                break;
            case R.id.finals_info_headImg://点击查看头像，参赛详情
                Intent intent2 = new Intent(MatchFinalsInfoActivity.this, MeVisitorActivity.class);
                intent2.putExtra("userId", finalsBean.getUserId());
                startActivity(intent2);

                break;
            case R.id.finals_info_layout_Like://点赞
                // Liking needs a logged-in user because the signature and request both carry the
                // user id; otherwise the login screen is opened instead.
                if (!isStateLogined()) {
                    ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_please_login));
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                addFinalsGood();
                break;
            case R.id.finals_info_layout_Reply://回复
                Intent intent3 = new Intent(MatchFinalsInfoActivity.this, MatchFinalsReplyActivity.class)
                        .putExtra("imgId", finalsBean.getId());
                startActivity(intent3);
                break;
            case R.id.finals_info_layout_More://更多

                // Only the vertical screen position of the tapped row is used to place the popup.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                showSharePopup(location[1]);
                break;

            // ******************* share popup *******************
            case R.id.share_WeChatMoments://分享到朋友圈
                dismissSharePopup();
                ShareUtils.shareToWechatMoments(this, "搭尚广场，尽情勾搭", "搭尚广场，尽情勾搭",
                        "http://app.sample-site.example/app_match/FinalsAction!toWapDetail?active=1&model=finals&fdId=" + finalsId, this);
                break;
            case R.id.share_Weibo://分享到新浪
                dismissSharePopup();
                // For Weibo the share log is sent here, before sharing, and onComplete skips it
                // because this flag stays true.
                isShareToSina = true;
                if (getUserId_2() != null) {
                    // Fire-and-forget request with no callback; a missing user id skips logging
                    // but still shares.
                    mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog", finalsId, getUserId_2()), null);
                }
                ShareUtils.shareToSinaWeibo(this,
                        "http://app.sample-site.example/app_match/FinalsAction!toWapDetail?active=1&model=finals&fdId=" + finalsId, this);

                break;
            case R.id.share_Report://举报

                dismissSharePopup();
                // Unlike liking, an anonymous user only sees a toast and is not sent to the login
                // screen.
                if (!isStateLogined()) {//未登录
                    ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_please_login));
                    return;
                }
                Intent repIntent = new Intent(this, ReportActivityDialog.class);
                ReportBean bean = new ReportBean();
                bean.setTopicId(finalsId);
                // An empty reply id marks the report as being against the entry itself rather than
                // a reply.
                bean.setReplyId("");
                bean.setTipsterId(getUserId_2());
                bean.setModule(MATCH_TYPE_FINALS);
                repIntent.putExtra("reportBean", bean);
                startActivity(repIntent);

                break;

            case R.id.share_Cancel:
                dismissSharePopup();
                break;
        }

    }

    // 							*** *** *** *** *** 决 赛相关	*** *** *** *** ***
    // 获取决赛相关信息
    private void getFinalsDetail() {
        // Runs once from onCreate; the returned JSON is checked in two stages, first for
        // parseability and then for a zero status.
        mBaseFinalHttp.get(UrlUtils.buildGetUrl("getFinalById", finalsId), new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                // Dismissed on both outcomes so a loading dialog never outlives the request.
                dismissLoadingDialog();
                // An unparseable body gets the generic connection toast; a parseable body with a
                // non-zero status is silently ignored and the views keep their layout defaults.
                if (JsonUtils.getJsonObj(t) == null) { //服务器返回格式化失败
                    ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_services_connect_fail));
                    return;
                }

                if (JsonUtils.hasStatusAndIsZero(t)) {
                    finalsBean = JsonUtils.getMatchFinalsInfoType(t);

                    setContent();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg + "");
                dismissLoadingDialog();
                // The connection-failure toast appears only when this connectivity check returns
                // true.
                if (AppUtils.isConnectedIfNotToToast(MatchFinalsInfoActivity.this)) {
                    ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_services_connect_fail));
                }
            }
        });
    }

    /**
     * Called only after a successful detail load; images are loaded from the image host plus the
     * bean's relative paths, and the head uses the same placeholder for loading and failure.
     */
    private void setContent() {
        mBaseFinalBitmap.display(mSquImg, "http://img.sample-site.example/" + finalsBean.getImgUrl());
        mBaseFinalBitmap.display(mHeadImg, "http://img.sample-site.example/" + finalsBean.getHeadUrl(), mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
        mName.setText(finalsBean.getUserName());
        // The situational label is the boy tab string only when seriesId equals this fixed id, and
        // the girl tab string for any other value.
        mSituational.setText(finalsBean.getSeriesId().equals("4028813c4adbbe31014add1d814b0004")
                ? R.string.fragment_match_second_tab_boy : R.string.fragment_match_second_tab_girl);
        mSituationalTheme.setText(" : " + finalsBean.getTitle());
        mContent.setText(finalsBean.getContent());
        // Counts are concatenated with an empty string so setText receives text rather than a
        // resource id.
        mLikeNum.setText(finalsBean.getGood() + "");
        mReplyNum.setText(finalsBean.getReply() + "");
    }

    /**
     * Sends one like for the loaded entry, signing the pair entry id and user id.
     */
    private void addFinalsGood() {
        String finalsInfoId = finalsBean.getId();
        //md5生成签名
        showLoadingDialog();
        try {
            // The signature is MD5 of "entryId|userId", then 3DES-ECB encrypted; an exception from
            // either step is caught below and no request is sent.
            String sign = Secret_3DESECBUtil.encryptThreeDESECB(Secret_MD5Utils.getMD5Str(finalsInfoId + "|" + getUserId_2()));
            mBaseFinalHttp.get(UrlUtils.buildGetUrl("addFinalGood", finalsInfoId, getUserId_2(), sign), new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    dismissLoadingDialog();
                    if (JsonUtils.getJsonObj(t) == null) { //服务器返回格式化失败
                        ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_services_connect_fail));
                        return;
                    }

                    // The server's message is shown whatever the status, so both success and
                    // refusal text reach the user.
                    ToastUtils.showToast(MatchFinalsInfoActivity.this, JsonUtils.getMsg(t));//点赞或取消点赞结果
                    // On zero status the counter is raised locally by one rather than refetched,
                    // e.g. 5 shown becomes 6 and the bean stores 6.
                    if (JsonUtils.hasStatusAndIsZero(t)) {
                        Integer good = finalsBean.getGood();
                        finalsBean.setGood(++good);
                        mLikeNum.setText(good + "");
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    Log.d(TAG, strMsg + "");
                    dismissLoadingDialog();
                    if (AppUtils.isConnectedIfNotToToast(MatchFinalsInfoActivity.this)) {
                        ToastUtils.showToast(MatchFinalsInfoActivity.this, getString(R.string.toast_services_connect_fail));
                    }
                }
            });
        } catch (Exception e) {
            // Only the stack trace is printed; the loading dialog shown above is not dismissed on
            // this path.
            e.printStackTrace();
        }
    }

    /**
     * Builds the share popup once and routes all four of its buttons to this activity's onClick.
     */
    private void initSharePopup() {
        View view = getLayoutInflater().inflate(R.layout.popup_contestants_info_more_menu, null);
        view.findViewById(R.id.share_WeChatMoments).setOnClickListener(this);
        view.findViewById(R.id.share_Weibo).setOnClickListener(this);
        view.findViewById(R.id.share_Report).setOnClickListener(this);
        view.findViewById(R.id.share_Cancel).setOnClickListener(this);
        // Focusable, so the popup takes key events while shown.
        mPopupShare = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        mPopupShare.setAnimationStyle(R.style.PopMenuWindowAlphaStyle);
        // Gives the popup a background, which PopupWindow needs on older platform versions for
        // outside touches and the back key to dismiss it.
        mPopupShare.setBackgroundDrawable(new BitmapDrawable());
        // 160 dp plus 4 pixels; at density 3 that is 480 + 4 = 484 pixels.
        sharePopupHeight = AppUtils.Dp2Px(this, 160) + 4;
    }

    @SuppressLint("InlinedApi")
    private void showSharePopup(int moreY) {
        if (mPopupShare != null) {
            Log.d(TAG, "sharePopupHeight : " + sharePopupHeight);
            // With only RIGHT gravity the popup is centred vertically, so y is an offset from
            // screen centre; e.g. moreY 1700, screen 1920, height 484 gives 1700 - 960 - 242 =
            // 498, placing the popup's bottom edge at the row's top if the popup is that tall.
            int y = moreY - ((MyApplication) getApplication()).screenHeight / 2 - sharePopupHeight / 2;
            // Anchored to the root view with id layout; x offset 0 keeps it flush with the right
            // edge.
            mPopupShare.showAtLocation((View) findViewById(R.id.layout), Gravity.RIGHT, 0, y);
        }
    }

    /**
     * Called before acting on any popup button so the popup never stays open over the next screen.
     */
    private void dismissSharePopup() {
        if (mPopupShare != null) {
            mPopupShare.dismiss();
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.showToast(MatchFinalsInfoActivity.this, "分享取消了");
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> result) {
        ToastUtils.showToast(MatchFinalsInfoActivity.this, "分享成功");
        // Non-Weibo shares are logged only after they complete; Weibo shares were logged before
        // sharing, so this avoids a second log.
        if (!isShareToSina) {
            if (getUserId_2() != null) {
                mBaseFinalHttp.get(UrlUtils.buildGetUrl("shareLog", finalsId, getUserId_2()), null);
            }
        }
    }

    @Override
    public void onError(Platform platform, int arg1, Throwable arg2) {
        // Failure is reported with a toast only; no share log is sent on this path.
        ToastUtils.showToast(MatchFinalsInfoActivity.this, "分享失败");
    }
}
