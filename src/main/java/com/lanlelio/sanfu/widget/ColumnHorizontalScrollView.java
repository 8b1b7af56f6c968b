/*
 * Horizontal scroller for a bar of columns. It hides its scrollbar and shows faded edges only when
 * the content is wider than itself. setParam stores the content view, and each layout pass
 * compares widths, so fading turns on or off as columns change.
 */
package com.lanlelio.sanfu.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 顶部栏目条的横向滚动容器
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/** 栏目内容 */
	private View ll_content;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 传入栏目内容(paramView1)和栏目条(paramView2). 隐藏滚动条; 栏目超出一屏时两侧边缘渐隐, 提示可滑动.
	 */
	public void setParam(Activity activity, int screenWidth, View paramView1, View paramView2) {
		ll_content = paramView1;
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Before setParam is called there is nothing to compare, so the edges keep their current
		// setting.
		if (ll_content != null) {
			setHorizontalFadingEdgeEnabled(ll_content.getWidth() > getWidth());
		}
	}
}
