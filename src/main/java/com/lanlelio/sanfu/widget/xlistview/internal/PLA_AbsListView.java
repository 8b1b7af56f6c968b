/*
 * Lays out a vertically scrolling multi-column list. Header views span the full inner width at the
 * top, each adapter view goes into whichever column currently ends highest, and footer views
 * follow below the tallest column. onMeasure and onLayout run the same arrange pass: the first
 * measures children and records the content height, the second places them at those measured
 * sizes. Scrolling moves the view's own scroll offset, clamped to that height. Touches become a
 * drag past the touch slop, edge pulls go to subclass hooks, and a release can start an
 * OverScroller fling that computeScroll advances each frame.
 */
package com.lanlelio.sanfu.widget.xlistview.internal;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.lanlelio.sanfu.R;

/**
 * 瀑布流列表: 头部视图占满宽度在上, 适配器各项依次放进当前最矮的一列, 底部视图在最下;
 * 整体纵向滚动(拖动和惯性), 适配器 notifyDataSetChanged 时重新取各项视图.
 * 列表位置依次为: 头部, 适配器各项, 底部.
 */
public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * Receives scroll state changes. After every scroll or layout it also gets the first list
	 * position overlapping the viewport (headers counted), how many views overlap it, and the
	 * total of headers, items and footers.
	 */
	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private final ArrayList<View> mFooters = new ArrayList<View>();
	/**
	 * Holds one view per adapter position, in adapter order. fillItems replaces this list with a
	 * new one rather than editing it.
	 */
	private ArrayList<View> mItems = new ArrayList<View>();
	/**
	 * Holds the view type per adapter position from the last fill, parallel to mItems. It is
	 * compared with the new types to decide which old view may be reused.
	 */
	private int[] mItemTypes = new int[0];
	private ListAdapter mAdapter;
	/**
	 * Both a change and an invalidation refetch every view. The observer is registered only while
	 * an adapter is set.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	/**
	 * The constructor clamps both column counts to at least 1, so the column width division in
	 * arrange never divides by zero.
	 */
	private final int mColumnNumber, mLandscapeColumnNumber, mColumnPaddingLeft, mColumnPaddingRight;
	/**
	 * Total height from the last measure pass, padding included. maxScroll reads it, so scroll
	 * clamping follows the latest onMeasure.
	 */
	private int mContentHeight;

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final OverScroller mScroller;
	/**
	 * Obtained on the first touch event and recycled at up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop, mMinFling, mMaxFling;
	private float mDownY, mLastY;
	private boolean mDragging;
	/**
	 * Adapter index of the item under the finger, or -1. It drives both the selector highlight and
	 * the click on release. It is cleared when a drag starts or the items are refetched.
	 */
	private int mTouchItem = -1;
	private Drawable mSelector;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		// The defaults are 2 columns, landscape equal to portrait, and no column padding.
		mColumnNumber = Math.max(1, a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2));
		mLandscapeColumnNumber = Math.max(1,
				a.getInt(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, mColumnNumber));
		mColumnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
		mColumnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
		a.recycle();
		mScroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering and removing the old views first empties mItems, so fillItems never offers
		// a view built by another adapter as a convertView.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		for (View v : mItems) {
			removeView(v);
		}
		mItems.clear();
		mItemTypes = new int[0];
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Also runs for a null adapter, which yields zero items and a relayout.
		fillItems();
	}

	public void addHeaderView(View v) {
		// Headers become children right away and stack above the items in the order added. List
		// positions in reportScroll and in item clicks count them.
		mHeaders.add(v);
		addChild(v);
	}

	public void addFooterView(View v) {
		mFooters.add(v);
		addChild(v);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setSelector(int resID) {
		mSelector = getContext().getDrawable(resID);
		invalidate();
	}

	/** 重新向适配器取各项视图, 同一位置同类型的旧视图作为 convertView 复用. */
	private void fillItems() {
		// An old view is handed back as convertView only if it sat at the same index with the same
		// non-negative type. For example, old types [0,1] and new types [0,0] reuse index 0 only,
		// and type -1 never reuses.
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		ArrayList<View> old = mItems;
		int[] oldTypes = mItemTypes;
		mItems = new ArrayList<View>(count);
		mItemTypes = new int[count];
		for (int i = 0; i < count; i++) {
			mItemTypes[i] = mAdapter.getItemViewType(i);
			View convert = i < old.size() && mItemTypes[i] >= 0 && oldTypes[i] == mItemTypes[i] ? old.get(i) : null;
			mItems.add(mAdapter.getView(i, convert, this));
		}
		// Old views the adapter did not return again are detached; reused ones stay attached.
		for (View v : old) {
			if (!mItems.contains(v)) {
				removeView(v);
			}
		}
		// Only parentless views are added. arrange walks mHeaders, mItems and mFooters rather than
		// child order, so where a new child is appended does not affect layout.
		for (View v : mItems) {
			if (v.getParent() == null) {
				addChild(v);
			}
		}
		// The old touch index may now name a different view, so the highlight and any pending
		// click are dropped.
		mTouchItem = -1;
		requestLayout();
		invalidate();
	}

	private void addChild(View v) {
		// Keeps a view's own params when present, otherwise MATCH_PARENT by WRAP_CONTENT. place
		// reads the height from these params, so every child needs them.
		LayoutParams lp = v.getLayoutParams();
		addView(v, -1, lp != null ? lp : generateDefaultLayoutParams());
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken as given in any spec mode. Height is the content height only when
		// unconstrained, otherwise the spec size, so a fixed-height list scrolls over taller
		// content.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mContentHeight = arrange(width, false);
		setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mContentHeight
				: MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Re-clamps the scroll offset because the content may have shrunk since the last layout,
		// for example after a data change. It then reports visibility with the new child bounds.
		arrange(r - l, true);
		scrollContentTo(getScrollY());
		reportScroll();
	}

	/** 量出(layout 为 false)或摆放各视图, 返回内容总高. */
	private int arrange(int width, boolean layout) {
		// For example, width 720 with no padding and two columns gives columnWidth 360. An item in
		// column 1 with column paddings 8 and 8 is then placed at x 368 with width 344. Integer
		// division leaves any remainder pixels unused at the right.
		int left = getPaddingLeft(), inner = width - left - getPaddingRight();
		int y = getPaddingTop();
		for (View v : mHeaders) {
			y = place(v, left, y, inner, layout);
		}
		// Orientation is read on every pass, so a configuration change switches the column count
		// at the next measure.
		int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? mLandscapeColumnNumber : mColumnNumber;
		int columnWidth = inner / columns;
		int[] bottoms = new int[columns];
		Arrays.fill(bottoms, y);
		for (View v : mItems) {
			// Picks the column with the smallest bottom, the leftmost on ties: bottoms [300, 250,
			// 250] choose column 1.
			int c = 0;
			for (int i = 1; i < columns; i++) {
				if (bottoms[i] < bottoms[c]) {
					c = i;
				}
			}
			bottoms[c] = place(v, left + c * columnWidth + mColumnPaddingLeft, bottoms[c],
					columnWidth - mColumnPaddingLeft - mColumnPaddingRight, layout);
			// y tracks the tallest column, so the footers start below every item.
			y = Math.max(y, bottoms[c]);
		}
		for (View v : mFooters) {
			y = place(v, left, y, inner, layout);
		}
		return y + getPaddingBottom();
	}

	private int place(View v, int x, int y, int width, boolean layout) {
		// GONE views take no space and return y unchanged.
		if (v.getVisibility() == GONE) {
			return y;
		}
		// The layout pass reuses the sizes from the measure pass, so it must follow a measure at
		// the same width. The measure pass uses an exact width and either the fixed layout height
		// or an unbounded one.
		if (layout) {
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		} else {
			int h = v.getLayoutParams().height;
			v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
					h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return y + v.getMeasuredHeight();
	}

	private int maxScroll() {
		// Zero when the content fits, in which case isAtTop and isAtBottom are both true.
		return Math.max(0, mContentHeight - getHeight());
	}

	protected boolean isAtTop() {
		return getScrollY() <= 0;
	}

	protected boolean isAtBottom() {
		return getScrollY() >= maxScroll();
	}

	private void scrollContentTo(int y) {
		// For example, content 2000 in an 800-high view allows 0..1200, so a request for 1500
		// becomes 1200. scrollTo then triggers onScrollChanged and so reportScroll.
		y = Math.max(0, Math.min(y, maxScroll()));
		if (y != getScrollY()) {
			scrollTo(0, y);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	private View viewAt(int position) {
		// Maps a list position to headers, then items, then footers. With 2 headers and 5 items,
		// position 7 is footer 0. Callers pass positions below the total count.
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		position -= mHeaders.size();
		return position < mItems.size() ? mItems.get(position) : mFooters.get(position - mItems.size());
	}

	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		// Scans every position, not just visible ones, counting non-GONE views that overlap
		// [scrollY, scrollY + height). first falls back to 0 when nothing overlaps.
		int top = getScrollY(), bottom = top + getHeight(), first = -1, visible = 0;
		int total = mHeaders.size() + mItems.size() + mFooters.size();
		for (int p = 0; p < total; p++) {
			View v = viewAt(p);
			if (v.getVisibility() != GONE && v.getBottom() > top && v.getTop() < bottom) {
				if (first < 0) {
					first = p;
				}
				visible++;
			}
		}
		mOnScrollListener.onScroll(this, Math.max(first, 0), visible, total);
	}

	private void setScrollState(int state) {
		// Notifies only on an actual change, so repeated settings of the same state stay silent.
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** 拖动中列表已到顶或到底时的位移 dy(向下为正); 子类消费时返回 true, 此时列表不滚动. */
	protected boolean onOverPull(float dy) {
		// By default no move is consumed. onTouchEvent calls this on every drag move, at an edge
		// or not, so an override has to check isAtTop or isAtBottom itself.
		return false;
	}

	/** 拖动结束; 子类处理了拉动时返回 true, 此时不做惯性滚动. */
	protected boolean onPullRelease() {
		// Called at every drag end, up or cancel, before the fling decision. Returning false lets
		// the fling proceed.
		return false;
	}

	private int itemAt(float x, float y) {
		// Adds the scroll offset to turn view coordinates into content coordinates. Only items are
		// hit-tested; a touch on a header or footer gives -1.
		int cx = (int) x + getScrollX(), cy = (int) y + getScrollY();
		for (int i = 0; i < mItems.size(); i++) {
			View v = mItems.get(i);
			if (v.getVisibility() != GONE && cx >= v.getLeft() && cx < v.getRight() && cy >= v.getTop()
					&& cy < v.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	private void startDrag() {
		mDragging = true;
		mTouchItem = -1;
		if (getParent() != null) {
			// Keeps ancestors from taking over the rest of the gesture once the list scrolls.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = false;
			// A down during a fling stops the fling and starts dragging at once. The same touch
			// therefore catches the list without first moving past the slop, and the down is not
			// passed on to children.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				startDrag();
			}
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag();
				// Resetting mLastY at takeover keeps the slop distance out of the first scroll
				// step.
				mLastY = ev.getY();
			}
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The method returns true for every event, so the list keeps getting the gesture even when
		// no child took the down.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down that already began a drag marks no item.
			mTouchItem = mDragging ? -1 : itemAt(ev.getX(), y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				startDrag();
				mLastY = y;
			}
			if (mDragging && !onOverPull(y - mLastY)) {
				// Moving the finger down gives a positive dy and lowers the scroll offset. For
				// example, y going from 500 to 460 scrolls 40 pixels further into the content.
				scrollContentTo(getScrollY() - Math.round(y - mLastY));
			}
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (mDragging) {
				// Velocity is in pixels per second, capped at the system maximum. The fling runs
				// opposite to the finger's velocity and is bounded to [0, maxScroll].
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int velocity = (int) mVelocityTracker.getYVelocity();
				// onPullRelease is called first, so it sees every release. A fling then also needs
				// an up rather than a cancel, speed above the minimum, and scrollable content.
				if (!onPullRelease() && up && Math.abs(velocity) > mMinFling && maxScroll() > 0) {
					mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, maxScroll());
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else if (up && mTouchItem >= 0 && mAdapter.isEnabled(mTouchItem)) {
				// The position passed to the listener counts the headers before the item.
				performItemClick(mItems.get(mTouchItem), mHeaders.size() + mTouchItem, mAdapter.getItemId(mTouchItem));
			}
			mDragging = false;
			mTouchItem = -1;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's position and asks for another frame. Once the scroller
		// finishes, only the fling state returns to idle, so a drag state is left as it is.
		if (mScroller.computeScrollOffset()) {
			scrollContentTo(mScroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The selector is drawn after the children, so the highlight lies over the touched item at
		// that item's bounds.
		super.dispatchDraw(canvas);
		if (mSelector != null && mTouchItem >= 0 && mTouchItem < mItems.size()) {
			View v = mItems.get(mTouchItem);
			mSelector.setBounds(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			mSelector.draw(canvas);
		}
	}
}
