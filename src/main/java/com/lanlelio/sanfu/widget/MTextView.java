/*
 * TextView whose setMText passes text through FaceConversionUtil before display, and whose line
 * spacing can be set in dp.
 */
package com.lanlelio.sanfu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlelio.sanfu.utils.faceutil.FaceConversionUtil;

/**
 * 图文混排的TextView: 文字中的表情代码(如"[微笑]")显示为表情图片
 */
public class MTextView extends TextView {

	public MTextView(Context context) {
		super(context);
	}

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMText(CharSequence text) {
		// Null becomes an empty string instead of reaching the conversion.
		setText(text == null ? "" : FaceConversionUtil.getInstace().getExpressionString(getContext(), false, text.toString()));
	}

	/** 行间距(dp) */
	public void setLineSpacingDP(int dp) {
		// Extra spacing is dp times density, with a multiplier of 1: 4dp at density 2 adds 8px.
		setLineSpacing(dp * getResources().getDisplayMetrics().density, 1f);
	}
}
