/*
 * Removes the EditText background and draws one gray underline along the bottom edge instead; the
 * stroke is 2 density-independent pixels wide.
 */
package com.lanlelio.sanfu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 只有一条下划线的输入框
 */
public class LineEditText extends EditText {

	private final Paint mPaint = new Paint();

	public LineEditText(Context context) {
		this(context, null);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public LineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the stroke is subtracted so the line sits fully inside the view, and scrollY keeps
		// it at the visible bottom when the text scrolls. At density 3 the stroke is 6px and y is
		// height - 3 + scrollY.
		float y = getHeight() - mPaint.getStrokeWidth() / 2 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
