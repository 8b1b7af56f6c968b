/*
 * Vertical layout that shrinks or restores a header child above a content child as the user drags
 * vertically. Both children are found by id after inflation. onInterceptTouchEvent takes over a
 * vertical drag only when the OnGiveUpTouchEventListener agrees, and onTouchEvent then changes the
 * header's layout height between 0 and its measured original. On release the header snaps fully
 * closed or back to its original layout height, while onMeasure keeps the content filling the
 * remaining space.
 */
package com.lanlelio.sanfu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.lanlelio.sanfu.R;

/**
 * 可折叠头部的布局: 子View sticky_header(头部) 与 sticky_content(内容, 通常是列表).
 * 上推时头部收起, 下拉时展开; 何时由本布局接管手势由 OnGiveUpTouchEventListener 决定.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		/** 返回true时本布局接管手势(收起或展开头部) */
		boolean giveUpTouchEvent(MotionEvent event);
	}

	private View mHeader;
	private View mContent;
	private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
	/** 头部原高度 */
	private int mOriginalHeaderHeight;
	/** 头部当前高度, -1表示未拖动过(保持原样) */
	private int mHeaderHeight = -1;
	/** 头部布局参数中的高度 */
	private int mHeaderLayoutHeight;
	private int mTouchSlop;
	/**
	 * The down point decides whether a move is vertical enough to intercept; mLastY is the base
	 * for each incremental height change.
	 */
	private float mDownX, mDownY, mLastY;

	public StickyLayout(Context context) {
		this(context, null);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = findViewById(R.id.sticky_header);
		mContent = findViewById(R.id.sticky_content);
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
		mGiveUpTouchEventListener = l;
	}

	/** 头部是否完全展开 */
	public boolean isHeaderOpened() {
		return mHeaderHeight < 0 || mHeaderHeight >= mOriginalHeaderHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeader == null || mContent == null) {
			return;
		}
		if (mHeaderHeight < 0) {
			// The original height is captured only while the header is undragged, so measuring a
			// collapsed header does not overwrite it.
			mOriginalHeaderHeight = mHeader.getMeasuredHeight();
		}
		// 内容占满头部以下的空间
		int contentHeight = getMeasuredHeight() - mHeader.getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Skipped for an unspecified height or when no space is left. A 1000px layout with a 300px
		// header and no padding gives content exactly 700px.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && contentHeight > 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(mContent.getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mHeader == null || mGiveUpTouchEventListener == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			// The listener sees the down event, but its answer is not used here.
			mGiveUpTouchEventListener.giveUpTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// Intercepts only a move past the touch slop that is more vertical than horizontal and
			// that the listener accepts.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)
					&& mGiveUpTouchEventListener.giveUpTouchEvent(ev)) {
				// Resets the delta base here, so the header does not jump by the slop distance
				// already travelled.
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeader == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Adds the finger's movement since the last event; setHeaderHeight clamps the result.
			setHeaderHeight(getHeaderHeight() + (int) (event.getY() - mLastY));
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后收起或展开到底; 展开时恢复头部原来的布局高度
			if (getHeaderHeight() > mOriginalHeaderHeight / 2) {
				// An undragged header (-1) has nothing to restore. With an original height of 200,
				// releasing at 120 reopens the header and releasing at 80 collapses it.
				if (mHeaderHeight >= 0) {
					mHeaderHeight = -1;
					mHeader.getLayoutParams().height = mHeaderLayoutHeight;
					mHeader.requestLayout();
				}
			} else {
				setHeaderHeight(0);
			}
			return true;
		}
		return false;
	}

	private int getHeaderHeight() {
		return mHeaderHeight < 0 ? mOriginalHeaderHeight : mHeaderHeight;
	}

	private void setHeaderHeight(int height) {
		if (mHeaderHeight < 0) {
			// The layout height (for example wrap_content) is saved on the first drag, so the
			// release can restore it.
			mHeaderLayoutHeight = mHeader.getLayoutParams().height;
		}
		// Clamped to 0..original, so pulling past the full height has no effect.
		mHeaderHeight = Math.max(0, Math.min(height, mOriginalHeaderHeight));
		mHeader.getLayoutParams().height = mHeaderHeight;
		mHeader.requestLayout();
	}
}
