/*
 * Grid adapter that shows one image per ChannelPopItemBean. Each image is loaded through
 * FinalBitmap from a fixed image-host prefix joined with the item's relative url.
 */
package com.lanlelio.sanfu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.ChannelPopItemBean;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ChannelListGridAdapter extends BaseAdapter {
    private Context context;
    private FinalBitmap mFinalBitmap;
    private List<ChannelPopItemBean> popItemBean;

    /**
     * Leaves every field null; getCount and getView need the three-argument constructor.
     */
    public ChannelListGridAdapter() {
        super();
    }

    public ChannelListGridAdapter(Context context,FinalBitmap mFinalBitmap, List<ChannelPopItemBean> popItemBean) {
        this.context  = context;
        this.mFinalBitmap = mFinalBitmap;
        this.popItemBean  = popItemBean;
    }

    @Override
    public int getCount() {
        return popItemBean.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View root;
        ViewHolder mHolder;
        if(convertView==null){
            root = LayoutInflater.from(context).inflate(R.layout.popup_channel_column_grid_item, null);
            mHolder = new ViewHolder();
            mHolder.mImg = (ImageView) root.findViewById(R.id.squimg_channel_grid_item);
            root.setTag(mHolder);
        }else{
            root = convertView;
            mHolder = (ViewHolder) root.getTag();
        }

        // Loaded on every bind, so a recycled cell gets the image for its new position; the url is
        // the host prefix plus getItemUrl().
        mFinalBitmap.display(mHolder.mImg, "http://img.backend.example/"+popItemBean.get(position).getItemUrl());

        return root;
    }

    class ViewHolder{
        ImageView mImg;
    }
}
