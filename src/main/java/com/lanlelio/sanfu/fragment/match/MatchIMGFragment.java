/*
 * Shows one image, loaded from the app assets, in a view as wide as the screen and with a height
 * scaled to the screen width.
 */
package com.lanlelio.sanfu.fragment.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.utils.AssetsUtils;

/**
 * 选手pk img
 */
public class MatchIMGFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_match_img, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView imgView=(ImageView)getView().findViewById(R.id.img);
        // Multiplies before dividing, so integer division truncates only once: a 1080 px screen
        // gives 1080 × 2848 / 640 = 4806 px.
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mBaseActivity.app.screenWidth*2848/640);
        imgView.setLayoutParams(param);
        AssetsUtils.viewSetImage(getActivity(),imgView,"img/img_match.jpg");
    }



}
