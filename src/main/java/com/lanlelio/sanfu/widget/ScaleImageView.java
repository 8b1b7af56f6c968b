/*
 * ImageView that keeps the measured width and derives its height from an aspect ratio. The ratio
 * comes from the preset dimensions first and from the drawable second.
 */
package com.lanlelio.sanfu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽度等比缩放的图片: 高度 = 宽度 * 图片高 / 图片宽.
 * 图片尺寸可预先用 setImageWidth/setImageHeight 给出(图片未加载时占位), 否则取图片本身的尺寸.
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = imageWidth, h = imageHeight;
		// If either preset is missing or not positive, the drawable's intrinsic size is used
		// instead.
		if (w <= 0 || h <= 0) {
			Drawable d = getDrawable();
			if (d != null) {
				w = d.getIntrinsicWidth();
				h = d.getIntrinsicHeight();
			}
		}
		if (w <= 0 || h <= 0) {
			// With no usable ratio, normal ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width is taken from the spec size whatever its mode. A width of 300 and an image of
		// 600x400 give a height of 300*400/600 = 200.
		setMeasuredDimension(width, width * h / w);
	}
}
