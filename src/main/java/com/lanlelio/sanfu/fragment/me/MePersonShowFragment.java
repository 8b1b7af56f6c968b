/*
 * Builds the personal show screen: onCreateView inflates the layout and then calls initView, which
 * reads the view field and so needs the inflated layout. initView finds the DropDownListView,
 * removes its dividers and binds a MyShowMatchAdapter built with the host activity. The fragment
 * registers itself as both the drop-down listener and the bottom listener of the list.
 */
package com.lanlelio.sanfu.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.adapter.me.MyShowMatchAdapter;
import com.lanlelio.sanfu.base.BaseFragment;
import com.lanlelio.sanfu.widget.DropDownListView;

public class MePersonShowFragment extends BaseFragment implements DropDownListView.OnDropDownListener, View.OnClickListener{
    DropDownListView downListView;
    MyShowMatchAdapter showMatchAdapter;
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_me_frag_person_gameshow,null);
        initView();
        return view;
    }

    /**
     * Must run after view is assigned in onCreateView, since every lookup goes through it.
     */
    public void initView(){
        downListView = (DropDownListView) view.findViewById(R.id.fragment_me_frag_person_show_dropdownlv);
        downListView.setOnDropDownListener(this);
        downListView.setOnBottomListener(this);
        downListView.setDivider(null);
        downListView.setDividerHeight(0);
        showMatchAdapter=new MyShowMatchAdapter(getActivity());
        downListView.setAdapter(showMatchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_me_frag_person_show_dropdownlv:
                break;
        }

    }

    @Override
    public void onDropDown() {

    }
}
