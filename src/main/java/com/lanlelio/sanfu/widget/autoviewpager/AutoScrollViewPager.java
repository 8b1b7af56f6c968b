/*
 * ViewPager that advances itself through a Handler loop: each SCROLL_WHAT message moves one page
 * and schedules the next after interval. startAutoScroll and stopAutoScroll add and clear that
 * message, touches pause and resume it, and detaching clears it. A Scroller subclass swapped into
 * ViewPager by reflection lets only the automatic page changes run with a scaled animation length.
 */
package com.lanlelio.sanfu.widget.autoviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager: startAutoScroll后每隔interval翻到下一页(到末页回到首页), 手指按住时暂停.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean isAutoScroll;
	private boolean isStopByTouch;
	private DurationScroller scroller;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scrollOnce();
				// Rescheduling after each step keeps the loop running until stopAutoScroll removes
				// the message.
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 替换ViewPager内部的Scroller, 以便调整翻页动画的时长
		try {
			// Reads ViewPager's private scroller and interpolator fields. If either lookup fails,
			// scroller stays null and setAutoScrollDurationFactor has no effect.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** 自动翻页时动画时长的倍数(手动滑动不变) */
	public void setAutoScrollDurationFactor(double factor) {
		if (scroller != null) {
			scroller.factor = factor;
		}
	}

	private void sendScrollMessage(long delay) {
		// Clearing first keeps at most one scroll message pending, so repeated starts do not speed
		// up the loop.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (scroller != null) {
			scroller.auto = true;
		}
		// From the last page it jumps to page 0 without animation. The auto flag is set only
		// around this call, so manual swipes keep their normal duration.
		setCurrentItem(next >= count ? 0 : next, next < count);
		if (scroller != null) {
			scroller.auto = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A touch stops the loop only if it was running, and remembers that, so lifting the finger
		// restarts it. A loop stopped by code stays stopped.
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending messages are dropped, so no page change is posted after the view leaves the
		// window.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;
		boolean auto;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Duration is scaled only for automatic scrolls: 600ms with factor 2 becomes 1200ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * (auto ? factor : 1)));
		}
	}
}
