/*
 * Shows four users handed in through the launching Intent and lets the player start a four-way PK
 * among them. onCreate only reads the Intent extras; the views are built once, on the first
 * onResume, by init, which fills each user's slot and makes this activity the click listener for
 * every tappable view. onClick opens a visitor profile for a head image, opens TopicReplyActivity
 * for a square image, or calls startPK. startPK sends the four chat ids to the server, and on
 * success it notifies the calling screen by broadcast, opens FourPeoplePKingActivity with the
 * returned group id and closes this screen.
 */
package com.lanlelio.sanfu.activity.accost;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.activity.me.MeVisitorActivity;
import com.lanlelio.sanfu.base.BaseActivity;
import com.lanlelio.sanfu.bean.AccostInfoBean;
import com.lanlelio.sanfu.utils.AppUtils;
import com.lanlelio.sanfu.utils.JsonUtils;
import com.lanlelio.sanfu.utils.ToastUtils;
import com.lanlelio.sanfu.utils.UrlUtils;
import com.lanlelio.sanfu.widget.CircleImageView;
import com.lanlelio.sanfu.widget.SquareImageView;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * FourPeoplePKActivity
 * 
 * 四人连赞
 * 
 */
public class FourPeoplePKActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FourPeoplePKActivity";

    private TextView mTitle;
    private Button mResetShake;
    private Button mStartPK;
    
    /**
     * The four slots come from the serializable extras "pkInfoFirst" to "pkInfoFourth"; init and
     * startPK dereference every one of them, so the launching Intent must supply all four.
     */
    private AccostInfoBean firstUserInfo;
    private AccostInfoBean secondUserInfo;
    private AccostInfoBean thirdUserInfo;
    private AccostInfoBean fourthUserInfo;
    
    private CircleImageView firstHeadImg;
    private SquareImageView firstSquareImg;
    private CircleImageView secondHeadImg;
    private SquareImageView secondSquareImg;
    private CircleImageView thirdHeadImg;
    private SquareImageView thirdSquareImg;
    private CircleImageView fourthHeadImg;
    private SquareImageView fourthSquareImg;
    
    /**
     * Read from the "chatId" extra; nothing else in this class reads it.
     */
    private String currentId = "";
    
    /**
     * onResume 是否首次启动标记
     */
    private boolean isFirst = true;
    
    /**
     * 整合所需要的数据
     */
    private String typeId = "";
    private String currentActivity = "";
    
    // =============================================
    // onCreate,onResume
    // =============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_pk_four);
        
        /* 获取上一个Activity传过来的参数 */
        Intent intent = getIntent();
        currentId = intent.getStringExtra("chatId");

        /*
         * 整合所需要的数据
         */
        typeId = intent.getStringExtra("typeId");
        // Must be present: startPK calls equals on it, and it decides which refresh broadcast is
        // sent after a successful PK.
        currentActivity = intent.getStringExtra("activityMark");
        
        firstUserInfo = (AccostInfoBean) intent.getSerializableExtra("pkInfoFirst");
        secondUserInfo = (AccostInfoBean) intent.getSerializableExtra("pkInfoSecond");
        thirdUserInfo = (AccostInfoBean) intent.getSerializableExtra("pkInfoThird");
        fourthUserInfo = (AccostInfoBean) intent.getSerializableExtra("pkInfoFourth");
        
        Log.d(TAG, "onCreate-->isFirst>>" + isFirst);
    }


    @Override
    protected void onResume() {
        super.onResume();
        
        Log.d(TAG, "onResume-->isFirst>>" + isFirst);
        // The views are built on the first resume only, so returning from TopicReplyActivity or
        // MeVisitorActivity keeps the same views and listeners instead of reloading all four
        // slots.
        if (isFirst) {
            isFirst = false;
            
            init();
        }
    }
    
    // =============================================
    // 以下为自定义方法
    // =============================================
    private void init() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.activity_pk_text_PkSuctionLike);
        
        mResetShake = (Button) findViewById(R.id.pk_btn_reset_shake);
        mStartPK = (Button) findViewById(R.id.pk_btn_startPK);
        
        // 获取字符串
        String winStr = getString(R.string.activity_pk_win);
        // Both prefixes are joined directly to the counts, so a win count of 3 shows as winStr
        // followed by "3".
        String loseStr = getString(R.string.activity_pk_lose);
        
        // 第一个
        firstHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_first);
        // The head image is requested at 90×90, with mUserHeadLoadingBitmap used as both the
        // loading and the failure placeholder; the stored URL is appended to a fixed image-server
        // prefix.
        mBaseFinalBitmap.display(firstHeadImg, "http://images.example/" + firstUserInfo.getUserHeadUrl(), 90, 90,
                mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
        
        firstSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_first);
        // The square image uses the same prefix with the bean's image URL, but without a size or
        // placeholders.
        mBaseFinalBitmap.display(firstSquareImg, "http://images.example/" + firstUserInfo.getImgUrl());
        
        ((TextView) findViewById(R.id.text_Username_first)).setText(firstUserInfo.getUserName());
        
        ((TextView) findViewById(R.id.text_UserWin_first)).setText(winStr + firstUserInfo.getWinCount());
        
        ((TextView) findViewById(R.id.text_UserLose_first)).setText(loseStr + firstUserInfo.getFailCount());
        
        // 第二个
        secondHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_second);
        mBaseFinalBitmap.display(secondHeadImg, "http://images.example/" + secondUserInfo.getUserHeadUrl(), 90, 90,
                mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
        
        secondSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_second);
        mBaseFinalBitmap.display(secondSquareImg, "http://images.example/" + secondUserInfo.getImgUrl());
        
        ((TextView) findViewById(R.id.text_Username_second)).setText(secondUserInfo.getUserName());
        
        ((TextView) findViewById(R.id.text_UserWin_second)).setText(winStr + secondUserInfo.getWinCount());
        
        ((TextView) findViewById(R.id.text_UserLose_second)).setText(loseStr + secondUserInfo.getFailCount());
        
        // 第三个
        thirdHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_third);
        mBaseFinalBitmap.display(thirdHeadImg, "http://images.example/" + thirdUserInfo.getUserHeadUrl(), 90, 90,
                mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
        
        thirdSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_third);
        mBaseFinalBitmap.display(thirdSquareImg, "http://images.example/" + thirdUserInfo.getImgUrl());
        
        ((TextView) findViewById(R.id.text_Username_third)).setText(thirdUserInfo.getUserName());
        
        ((TextView) findViewById(R.id.text_UserWin_third)).setText(winStr + thirdUserInfo.getWinCount());
        
        ((TextView) findViewById(R.id.text_UserLose_third)).setText(loseStr + thirdUserInfo.getFailCount());
        
        // 第四个
        fourthHeadImg = (CircleImageView) findViewById(R.id.cimg_UserHead_fourth);
        mBaseFinalBitmap.display(fourthHeadImg, "http://images.example/" + fourthUserInfo.getUserHeadUrl(), 90, 90,
                mUserHeadLoadingBitmap, mUserHeadLoadingBitmap);
        
        fourthSquareImg = (SquareImageView) findViewById(R.id.squimg_UserImg_fourth);
        mBaseFinalBitmap.display(fourthSquareImg, "http://images.example/" + fourthUserInfo.getImgUrl());
        
        ((TextView) findViewById(R.id.text_Username_fourth)).setText(fourthUserInfo.getUserName());
        
        ((TextView) findViewById(R.id.text_UserWin_fourth)).setText(winStr + fourthUserInfo.getWinCount());
        
        ((TextView) findViewById(R.id.text_UserLose_fourth)).setText(loseStr + fourthUserInfo.getFailCount());
        
        ((LinearLayout) findViewById(R.id.pk_layout_bottom_sure)).setVisibility(View.VISIBLE);
        
        // The listeners are registered only after every slot is filled, so no tap can reach
        // onClick while a slot is still empty.
        mResetShake.setOnClickListener(this);
        mStartPK.setOnClickListener(this);
        
        // Tapping a head image opens that user's visitor page.
        firstHeadImg.setOnClickListener(this);
        secondHeadImg.setOnClickListener(this);
        thirdHeadImg.setOnClickListener(this);
        fourthHeadImg.setOnClickListener(this);
        
        // Tapping a square image opens that user's topic reply page.
        firstSquareImg.setOnClickListener(this);
        secondSquareImg.setOnClickListener(this);
        thirdSquareImg.setOnClickListener(this);
        fourthSquareImg.setOnClickListener(this);
        
        ((ImageButton) findViewById(R.id.imgbtn_Return)).setOnClickListener(this);
    }

    /*
     * onClick点击事件
     */
    @Override
    public void onClick(View view) {
        // The four slots are handled the same way: a head id opens the visitor page with that
        // bean's user id, and a square-image id marks that bean and opens its topic reply page.
        switch (view.getId()) {
            case R.id.cimg_UserHead_first:
                MeVisitorActivity.startMeVisitor(FourPeoplePKActivity.this, firstUserInfo.getUserId());
                
                break;
            case R.id.squimg_UserImg_first:
                // The bean is changed in place, so the "1" flag stays on it for any later tap on
                // the same slot while this activity lives.
                firstUserInfo.setFdIsPK("1");
                startTopicAc(firstUserInfo);
                
                break;
            case R.id.cimg_UserHead_second:
                MeVisitorActivity.startMeVisitor(FourPeoplePKActivity.this, secondUserInfo.getUserId());
                
                break;
            case R.id.squimg_UserImg_second:
                secondUserInfo.setFdIsPK("1");
                startTopicAc(secondUserInfo);
                
                break;
            case R.id.squimg_UserImg_third:
                thirdUserInfo.setFdIsPK("1");
                startTopicAc(thirdUserInfo);
                
                break;
            case R.id.cimg_UserHead_third:
                MeVisitorActivity.startMeVisitor(FourPeoplePKActivity.this, thirdUserInfo.getUserId());
                
                break;
            case R.id.squimg_UserImg_fourth:
                fourthUserInfo.setFdIsPK("1");
                startTopicAc(fourthUserInfo);
                
                break;
            case R.id.cimg_UserHead_fourth:
                MeVisitorActivity.startMeVisitor(FourPeoplePKActivity.this, fourthUserInfo.getUserId());
                
                break;
            // The reset button and the return button both just close this screen.
            case R.id.pk_btn_reset_shake:
                finish();
                
                break;
            case R.id.pk_btn_startPK:
                startPK();
                
                break;
            case R.id.imgbtn_Return:
                finish();
                
                break;
            default:
        
                break;
        }
    }


    /**
     * 跳转到TopicReplyActivity
     */
    private void startTopicAc(AccostInfoBean pkInfoBean) {
        // The bean is passed whole as the serializable extra "info".
        Intent intent = new Intent(FourPeoplePKActivity.this, TopicReplyActivity.class);
        intent.putExtra("info", pkInfoBean);
        startActivity(intent);
    }


    /**
     * 开始连赞
     */
    private void startPK() {
        // The four chat ids are joined in slot order, so ids 11, 12, 13 and 14 become
        // "11,12,13,14".
        String fdChatIds = firstUserInfo.getId() + "," + secondUserInfo.getId() + "," +
                thirdUserInfo.getId() + "," + fourthUserInfo.getId();
        
        // The request is a GET to "startChatGroupPk" that carries the id list and getUserId_2().
        String postUrl = UrlUtils.buildGetUrl("startChatGroupPk", fdChatIds, getUserId_2());
        
        mBaseFinalHttp.get(postUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                String fdGroupId;
                
                // A response that does not parse as JSON counts as a connection failure. A status
                // of 0 or 1 counts as success, and any other status shows the server's message and
                // stays on this screen.
                if (JsonUtils.getJsonObj(t) == null) {
                    ToastUtils.showToast(FourPeoplePKActivity.this, getString(R.string.toast_services_connect_fail));
                } else if (JsonUtils.hasStatusAndIsZero(t) || JsonUtils.hasStatusAndIsWhichNum(t, 1)) {
                    ToastUtils.showToast(FourPeoplePKActivity.this, JsonUtils.getMsg(t));
                    
                    // fdGroupId is forwarded to FourPeoplePKingActivity, while fdChatPkId and
                    // fdPkChatImage are only sent in the refresh broadcasts.
                    fdGroupId = JsonUtils.getStringField(t, "fdGroupId");
                    
                    /*
                     * 其他界面在pk成功后刷新当前的数据
                     */
                    String fdChatPkId = JsonUtils.getStringField(t, "fdChatPkId");
                    String fdPkImgUrl = JsonUtils.getStringField(t, "fdPkChatImage");
                    
                    // "AF" sends the broadcast that carries typeId, and "MT" sends the one for the
                    // topic screen; any other mark sends neither, but the PK screen still opens.
                    if(currentActivity.equals("AF")){
                        AppUtils.sendPKBroad(FourPeoplePKActivity.this, typeId, fdChatPkId, fdPkImgUrl);
                    }
                    
                    if(currentActivity.equals("MT")){
                        AppUtils.sendPKBroadToMyTopic(FourPeoplePKActivity.this, fdChatPkId, fdPkImgUrl);
                    }
                    
                    Intent intent = new Intent(FourPeoplePKActivity.this, FourPeoplePKingActivity.class);
                    intent.putExtra("fdGroupId", fdGroupId);
                    
                    startActivity(intent);
                    // Finishing after starting the PK screen keeps this screen out of the back
                    // stack, so going back from the PK screen does not return here.
                    finish();
                } else {
                    ToastUtils.showToast(FourPeoplePKActivity.this, JsonUtils.getMsg(t));
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d(TAG, strMsg + "");
                // The connection-failed toast appears only when AppUtils.isConnectedIfNotToToast
                // returns true; the raw failure message is only logged.
                if (AppUtils.isConnectedIfNotToToast(FourPeoplePKActivity.this)) {
                    ToastUtils.showToast(FourPeoplePKActivity.this, getString(R.string.toast_services_connect_fail));
                }
            }
        });
    }
}
