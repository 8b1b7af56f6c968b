/*
 * Routes a tap on an advertisement to its destination screen. adLink reads the URL type of the ad
 * at the given position and can bring the main screen forward first. It then either opens the
 * knowledge detail screen with a type letter written into the ad's knowledge bean, or opens the
 * ad's web URL; adToKnowledge passes the bean on as the "info" extra.
 */
package com.lanlelio.sanfu.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlelio.sanfu.activity.MainActivity;
import com.lanlelio.sanfu.activity.knowledge.KnowledgeContentActivity;
import com.lanlelio.sanfu.bean.KnowledgeInfoBean;
import com.lanlelio.sanfu.bean.PKAdBean;
import com.lanlelio.sanfu.utils.AppUtils;

import java.util.ArrayList;

public class AdIntentUtil {

    /**
     * position must be a valid index into adUrls, and fdUrlType must parse as an integer, because
     * Integer.valueOf throws NumberFormatException on null or non-numeric text; types outside 0 to
     * 3 open nothing but the optional main screen.
     */
    public static void adLink(ArrayList<PKAdBean> adUrls, Context mContext, int position, boolean startApp){
        // fdUrlType : 0网页, 1/2/3 知识详情(A/I/V)
        String  adType = adUrls.get(position).getFdUrlType();
        Log.e("adLink","adUrls--->>"+adUrls.get(position).toString());

        // When startApp is set, MainActivity starts before the target, so the target lands on top
        // of it; SINGLE_TOP reuses MainActivity only if it is already at the top of the task.
        if (startApp){
            Intent intent=new Intent(mContext,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(intent);
        }


        // 跳页
        switch (Integer.valueOf(adType)) {

            case 1:
                final KnowledgeInfoBean infoA = adUrls.get(position).getKnowledgeInfoBean();
                if (infoA != null) {
                    infoA.setType("A");
                    adToKnowledge(infoA, mContext);
                }
                break;

            case 2:
                final KnowledgeInfoBean infoI = adUrls.get(position).getKnowledgeInfoBean();
                if (infoI != null) {
                    infoI.setType("I");
                    adToKnowledge(infoI, mContext);
                }
                break;

            case 3:
                final KnowledgeInfoBean infoV = adUrls.get(position).getKnowledgeInfoBean();
                if (infoV != null) {
                    infoV.setType("V");
                    adToKnowledge(infoV, mContext);
                }
                break;
            case 0://网页
                AppUtils.intentToWebView(mContext,adUrls.get(position).getWebUrl());
                break;
        }
    }

    private static void adToKnowledge(KnowledgeInfoBean infoBean, Context mContext) {
        Intent intent = new Intent(mContext, KnowledgeContentActivity.class);
        intent.putExtra("info", infoBean);
        mContext.startActivity(intent);
    }
}
