/*
 * Pager adapter that shows a list of bitmaps in recycled image views and sends the real list index
 * of a tapped image to a Handler. With infinite loop on and more than one image, getCount reports
 * 50000 copies of the list, and getPosition maps each page back with a modulo. For example, 3
 * images give 150000 pages, and page 7 shows image 1.
 */
package com.lanlelio.sanfu.widget.autoviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlelio.sanfu.R;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<Bitmap> imageBitmapList;
    private int size;
    private boolean isInfiniteLoop;
    private Handler onImageClickHandler;

    public ImagePagerAdapter(Context context, List<Bitmap> imageBitmapList, Handler onImageClickHandler) {
        this.context = context;
        this.imageBitmapList = imageBitmapList;
        // The length is taken once here; getPosition and the click listener divide by it, while
        // getCount reads the live list size.
        this.size = imageBitmapList.size();
        this.onImageClickHandler = onImageClickHandler;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return imageBitmapList.size() == 1 ? 1 : isInfiniteLoop ? imageBitmapList.size() * 50000 : imageBitmapList.size();
    }

    /**
     * get real position
     */
    private int getPosition(int position) {
        return imageBitmapList.size() == 1 ? position : isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A recycled view keeps its ViewHolder in its tag, so inflation and the image view lookup
        // happen only for new views.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_ad, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.adImg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.imageView.setImageBitmap(imageBitmapList.get(getPosition(position)));
        // The raw page position is stored on the view, so the listener reads the page the view
        // currently shows.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clickedPosition = (Integer) v.getTag();
                // The message's what field is the real list index, wrapped with the same modulo as
                // getPosition when looping.
                onImageClickHandler.sendEmptyMessage(isInfiniteLoop ? clickedPosition % size : clickedPosition);
            }
        });
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
