/*
 * ImageView that shows its drawable through a matrix: first fitted and centered, then zoomed by
 * pinch or double tap and panned by drag. Each gesture edits mMatrix, and fixTranslation then
 * re-centers or clamps the result against the view bounds before applying it. mScale tracks zoom
 * relative to the fitted size and is reset to 1 whenever a new image or a new view size triggers
 * fitCenter.
 */
package com.lanlelio.sanfu.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片: 初始居中适应View; 双击在原始大小与2倍间切换; 单击视为点击.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// At any zoom above the fit, the factor 1/mScale returns to the fitted size;
				// otherwise the zoom doubles.
				zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are old position minus new position, so negating them moves the
				// image with the finger.
				mMatrix.postTranslate(-dx, -dy);
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片缩放到适应View并居中 */
	private void fitCenter() {
		Drawable d = getDrawable();
		// Skipped before layout or for drawables without an intrinsic size; a later onSizeChanged
		// tries again.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.setRectToRect(mRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float x, float y) {
		// The target is clamped to 1..4 and the factor is recomputed. With mScale 3 and factor 2,
		// the target is 4, so 4/3 is applied.
		float target = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
		factor = target / mScale;
		mScale = target;
		mMatrix.postScale(factor, factor, x, y);
		fixTranslation();
	}

	/** 限制拖动范围: 图片小于View时居中, 大于时不露出边缘 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(offset(mRect.left, mRect.right, getWidth()), offset(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		// If the image is smaller than the view, it is centered: size 1000 and span 100..700 shift
		// by 100 to 200..800. If it is larger, a gap at the start or end is closed, and otherwise
		// there is no shift.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Pan and tap detection pause during a pinch, so the two gestures do not both move the
		// image. Returning true keeps the event stream coming.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
