/*
 * Outer list of channel groups: each row shows a group name above a GridView of that group's
 * items, filled by ChannelListGridAdapter. Tapping a grid cell sends a broadcast carrying the
 * cell's item id as "fdId". fdType picks the broadcast action: "0", "1", or anything else.
 */
package com.lanlelio.sanfu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.bean.ChannelPopBean;
import com.lanlelio.sanfu.bean.ChannelPopItemBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 频道——适配器
 */
public class ChannelListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; its size is the row count.
     */
    private List<ChannelPopBean> popBean;
    private FinalBitmap mFinalBitmap;
    private String fdType;

    public ChannelListAdapter(Context context, List<ChannelPopBean> popBean, FinalBitmap mFinalBitmap,String fdType) {
        this.context = context;
        this.popBean = popBean;
        this.mFinalBitmap = mFinalBitmap;
        this.fdType=fdType;
    }

    @Override
    public int getCount() {
        return popBean.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View root;
        ViewHolder mHolder;
        // Holder pattern: a new row is inflated only when there is no recycled view, and its
        // holder travels in the view's tag.
        if (convertView == null) {
            root = LayoutInflater.from(context).inflate(
                    R.layout.popup_channel_column_item,
                    null);
            mHolder = new ViewHolder();
            mHolder.mTView = (TextView) root
                    .findViewById(R.id.text_channel_column_type);
            mHolder.gridView = (GridView) root
                    .findViewById(R.id.channel_grid_column_Popup);
            root.setTag(mHolder);
        } else {
            root = convertView;
            mHolder = (ViewHolder) root.getTag();
        }
        mHolder.mTView.setText(popBean.get(position).getName());

        List<ChannelPopItemBean> bean = popBean.get(position).getItemBean();
        // A null item list is replaced by an empty one, so the grid adapter's getCount never sees
        // null.
        if (bean == null) {
            bean = new ArrayList<ChannelPopItemBean>();
        }

        // The inner onItemClick has its own position parameter (the grid cell), so the row index
        // is kept in this final copy.
        final int location = position;

        // 根据标题获取对应的频道详情信息
        mHolder.gridView.setAdapter(new ChannelListGridAdapter(context,
                mFinalBitmap, bean));

        // A new listener is attached on every bind, so a recycled row always reports its current
        // group.
        mHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if(fdType.equals("0")){ // 频道话题
                    intent = new Intent("com.lanlelio.sanfu.channel.pop.accost");
                }else if(fdType.equals("1")){ // 赛事话题
                    intent = new Intent("com.lanlelio.sanfu.channel.pop.match");
                }else{  // 联赛榜话题
                    intent = new Intent("com.lanlelio.sanfu.channel.pop.ranking");
                }

                // location picks the group and position picks the cell; e.g. a tap on cell 0 of
                // row 2 reads popBean.get(2).getItemBean().get(0).getItemId().
                String fdId = popBean.get(location).getItemBean().get(position).getItemId();
                intent.putExtra("fdId", fdId);
                context.sendBroadcast(intent);
            }
        });
        return root;
    }

    class ViewHolder {
        TextView mTView;
        GridView gridView;
    }
}
