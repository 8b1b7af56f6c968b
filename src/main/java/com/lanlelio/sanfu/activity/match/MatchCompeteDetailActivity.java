/*
 * Shows the match details for one match type in a WebView as the first step before publishing. Its
 * next button opens MatchAgreementActivity with the same id, name and isVideo extras, and that
 * screen in turn leads to PublishTopicActivity. It reuses the agreement layout and changes only
 * the title, the button text and the page that is loaded.
 */
package com.lanlelio.sanfu.activity.match;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseActivity;

/**
 * 赛事详情
 */
public class MatchCompeteDetailActivity extends BaseActivity implements
        OnClickListener {
    private static final String TAG = "MatchAgreementActivity";
    private View titleView;
    private Button mSureBtn;
    private WebView wv_content;
    /**
     * Read from the intent in onCreate. typeName and isVideo are only passed along, and typeId
     * also selects the detail page.
     */
    private String typeName, typeId, isVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_agreement);

        Intent intent = getIntent();
        typeId = intent.getStringExtra("id");
        typeName = intent.getStringExtra("name");
        isVideo = intent.getStringExtra("isVideo");

        initUi();

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initUi() {
        // TitleBar
        titleView = findViewById(R.id.agree_titlebar);
        TextView tvTitle = (TextView) titleView.findViewById(R.id.title);
        tvTitle.setText(R.string.fragment_match_detail);
        ImageButton imgbtn = (ImageButton) titleView.findViewById(R.id.imgbtn_Return);
        imgbtn.setOnClickListener(this);
        wv_content = (WebView) findViewById(R.id.agree_wv_content);
        mSureBtn = (Button) findViewById(R.id.agreement_btn_sure);
        // The shared layout's confirm button is relabelled as a next step.
        mSureBtn.setText(R.string.match_agree_btn_next);
        mSureBtn.setOnClickListener(this);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_content.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Caching is off and JavaScript is on, so the match page always loads fresh from the
        // server.
        wv_content.loadUrl("http://app.duel-square.example/app_match/WeiXinAction!toMatchDetail.action?fdMatchTypeId=" + typeId);

    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.imgbtn_Return: {
                finish();
                break;
            }
            case R.id.agreement_btn_sure:
                intent = new Intent(this, MatchAgreementActivity.class);
                intent.putExtra("id", typeId);
                intent.putExtra("name", typeName);
                intent.putExtra("isVideo", isVideo);
                startActivity(intent);
                // The activity finishes so that pressing back from the agreement screen returns
                // past the details.
                finish();
                break;
            default:
                break;
        }
    }


}
