/*
 * CheckBox drawn by hand as a rounded track with a white circular knob; the knob's side and the
 * track color follow the checked state.
 */
package com.lanlelio.sanfu.widget.swichbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮: 行为同CheckBox(点击切换, OnCheckedChangeListener), 画成圆角滑轨加圆形滑块
 */
public class CheckSwitchButton extends CheckBox {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;

	public CheckSwitchButton(Context context) {
		this(context, null);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkboxStyle);
	}

	public CheckSwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = context.getResources().getDisplayMetrics().density;
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Requests 52x30 dp, which resolveSize trims or replaces according to the parent's spec.
		setMeasuredDimension(resolveSize((int) (52 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so no text or button drawable appears. At density 2 the
		// 104x60px view gets r 30 and a knob of radius 26 centered at x 30 or 74.
		float h = getHeight(), w = getWidth(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? Color.rgb(76, 200, 100) : Color.rgb(200, 200, 200));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		float pad = 2 * mDensity;
		canvas.drawCircle(isChecked() ? w - r : r, r, r - pad, mPaint);
	}
}
