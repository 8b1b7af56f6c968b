/*
 * Extends ListView with an optional pull-to-refresh header and a load-more footer. Both are
 * inflated once in the constructor and are added or removed according to the style flags. Touch
 * moves at the top of the list drive the header through idle, pull, release and loading states via
 * setHeaderStatus. Releasing past the threshold, or tapping the idle header, calls onDropDown, and
 * the caller must later call onDropDownComplete. The footer follows the same pattern through
 * onBottom and onBottomComplete, with hasMore deciding whether another load is allowed. The view
 * registers itself as its own scroll listener and forwards events to the listener the caller sets.
 */
package com.lanlelio.sanfu.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlelio.sanfu.R;

/**
 * ListView带下拉刷新头部(下拉超过一定距离松开或点击头部时回调 OnDropDownListener)
 * 和加载更多底部(点击底部按钮, 或 isAutoLoadOnBottom 时滚到底部, 回调 setOnBottomListener 设的监听).
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	/**
	 * Header states. Only HEADER_CLICK accepts a tap on the header, and HEADER_LOADING makes
	 * onTouchEvent skip pull handling.
	 */
	private static final int HEADER_CLICK = 0, HEADER_PULL = 1, HEADER_RELEASE = 2, HEADER_LOADING = 3;
	/**
	 * Finger travel is divided by this before it becomes extra header padding, so a 90px drag
	 * gives 50px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private boolean isDropDownStyle = true;
	private boolean isOnBottomStyle = true;
	private boolean isAutoLoadOnBottom = false;
	private boolean hasMore = true;
	/**
	 * True between onBottom and onBottomComplete. It blocks a second load and delays setHasMore's
	 * footer update.
	 */
	private boolean isOnBottomLoading = false;

	private String headerDefaultText, headerPullText, headerReleaseText, headerLoadingText;
	private String footerDefaultText, footerLoadingText, footerNoMoreText;

	private View headerLayout;
	private ImageView headerImage;
	private ProgressBar headerProgressBar;
	private TextView headerText, headerSecondText;
	private View footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;

	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private OnScrollListener onScrollListener;

	private int headerStatus = HEADER_CLICK;
	/**
	 * Top padding from the inflated layout. Every status change resets the header to this value
	 * before a pull adds its distance.
	 */
	private int headerPaddingTop;
	private int releaseMinDistance;
	/**
	 * Y of the first move seen while the list is at the top, or -1 when no pull is being tracked.
	 */
	private float pullStartY = -1;

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML flags read here decide below whether the header and footer are added at all.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.drop_down_list_attr);
		isDropDownStyle = a.getBoolean(R.styleable.drop_down_list_attr_isDropDownStyle, true);
		isOnBottomStyle = a.getBoolean(R.styleable.drop_down_list_attr_isOnBottomStyle, true);
		isAutoLoadOnBottom = a.getBoolean(R.styleable.drop_down_list_attr_isAutoLoadOnBottom, false);
		a.recycle();

		headerDefaultText = context.getString(R.string.drop_down_list_header_default_text);
		headerPullText = context.getString(R.string.drop_down_list_header_pull_text);
		headerReleaseText = context.getString(R.string.drop_down_list_header_release_text);
		headerLoadingText = context.getString(R.string.drop_down_list_header_loading_text);
		footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
		footerLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
		footerNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
		releaseMinDistance = getResources().getDimensionPixelSize(R.dimen.drop_down_list_header_release_min_distance);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerLayout = inflater.inflate(R.layout.drop_down_list_header, this, false);
		headerImage = (ImageView) headerLayout.findViewById(R.id.drop_down_list_header_image);
		headerProgressBar = (ProgressBar) headerLayout.findViewById(R.id.drop_down_list_header_progress_bar);
		headerText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_default_text);
		headerSecondText = (TextView) headerLayout.findViewById(R.id.drop_down_list_header_second_text);
		headerPaddingTop = headerLayout.getPaddingTop();
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the header is pulling, ready to release or loading.
				if (headerStatus == HEADER_CLICK) {
					onDropDown();
				}
			}
		});

		footerLayout = inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerButton = (Button) footerLayout.findViewById(R.id.drop_down_list_footer_button);
		footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});

		if (isDropDownStyle) {
			// Added as a non-selectable row; hideHeader relies on the header being row 0.
			addHeaderView(headerLayout, null, false);
		}
		if (isOnBottomStyle) {
			addFooterView(footerLayout, null, false);
		}
		// Registers with the superclass directly, because setOnScrollListener below is overridden
		// to store the caller's listener instead.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Scrolls the header out of view once the new data is in place.
		hideHeader();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public void setOnDropDownListener(OnDropDownListener l) {
		onDropDownListener = l;
	}

	public void setOnBottomListener(View.OnClickListener l) {
		onBottomListener = l;
	}

	/** 开始下拉刷新: 头部显示加载中并回调 onDropDown. */
	public void onDropDown() {
		// Without a listener the header is left as it is, and a load that is already running is
		// not restarted.
		if (!isDropDownStyle || headerStatus == HEADER_LOADING || onDropDownListener == null) {
			return;
		}
		setHeaderStatus(HEADER_LOADING);
		onDropDownListener.onDropDown();
	}

	public void onDropDownComplete() {
		if (!isDropDownStyle) {
			return;
		}
		if (headerStatus == HEADER_LOADING) {
			// The HH:mm time of the finished refresh is shown only when a load was actually
			// running.
			headerSecondText.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			headerSecondText.setVisibility(View.VISIBLE);
		}
		setHeaderStatus(HEADER_CLICK);
		// The header is scrolled away only if row 0 is still the first visible row; otherwise the
		// scroll position is kept.
		if (getFirstVisiblePosition() == 0) {
			hideHeader();
		}
	}

	/** 开始加载更多: 底部显示加载中并回调 setOnBottomListener 的监听. */
	public void onBottom() {
		// Skips when the footer is off, a load is running, nothing more is available or no
		// listener is set.
		if (!isOnBottomStyle || isOnBottomLoading || !hasMore || onBottomListener == null) {
			return;
		}
		isOnBottomLoading = true;
		footerProgressBar.setVisibility(View.VISIBLE);
		footerButton.setText(footerLoadingText);
		// Disabling the button stops taps from starting a second load until onBottomComplete runs.
		footerButton.setEnabled(false);
		// The listener receives the footer button as the clicked view.
		onBottomListener.onClick(footerButton);
	}

	public void onBottomComplete() {
		isOnBottomLoading = false;
		footerProgressBar.setVisibility(View.GONE);
		// With hasMore false, the button shows the no-more text and stays disabled, so tapping
		// cannot reach onBottom.
		footerButton.setText(hasMore ? footerDefaultText : footerNoMoreText);
		footerButton.setEnabled(hasMore);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		// During a load the footer keeps its loading look; onBottomComplete reads the new value
		// when the load ends.
		if (!isOnBottomLoading) {
			onBottomComplete();
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setDropDownStyle(boolean isDropDownStyle) {
		if (this.isDropDownStyle == isDropDownStyle) {
			return;
		}
		this.isDropDownStyle = isDropDownStyle;
		if (isDropDownStyle) {
			addHeaderView(headerLayout, null, false);
		} else {
			// Resets the status before removal, so a later re-add does not bring back a pulled or
			// loading header.
			setHeaderStatus(HEADER_CLICK);
			removeHeaderView(headerLayout);
		}
	}

	public void setOnBottomStyle(boolean isOnBottomStyle) {
		if (this.isOnBottomStyle == isOnBottomStyle) {
			return;
		}
		this.isOnBottomStyle = isOnBottomStyle;
		if (isOnBottomStyle) {
			addFooterView(footerLayout, null, false);
		} else {
			removeFooterView(footerLayout);
		}
	}

	public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
		this.isAutoLoadOnBottom = isAutoLoadOnBottom;
	}

	public void setHeaderDefaultText(String text) {
		headerDefaultText = text;
		// Only the idle state shows the default text; other states pick it up when they next
		// return to HEADER_CLICK.
		if (headerStatus == HEADER_CLICK) {
			headerText.setText(text);
		}
	}

	public void setHeaderPullText(String text) {
		headerPullText = text;
	}

	public void setHeaderReleaseText(String text) {
		headerReleaseText = text;
	}

	private void setHeaderStatus(int status) {
		headerStatus = status;
		// Resetting the padding here means any pull offset must be applied after this call, as
		// onTouchEvent does.
		headerLayout.setPadding(headerLayout.getPaddingLeft(), headerPaddingTop, headerLayout.getPaddingRight(),
				headerLayout.getPaddingBottom());
		headerImage.setVisibility(status == HEADER_PULL || status == HEADER_RELEASE ? View.VISIBLE : View.GONE);
		// The arrow is flipped in the release state, while letting go would start a refresh.
		headerImage.setRotation(status == HEADER_RELEASE ? 180 : 0);
		headerProgressBar.setVisibility(status == HEADER_LOADING ? View.VISIBLE : View.GONE);
		headerText.setText(status == HEADER_PULL ? headerPullText : status == HEADER_RELEASE ? headerReleaseText
				: status == HEADER_LOADING ? headerLoadingText : headerDefaultText);
	}

	/** 列表有内容时滚过头部, 使第一条数据在顶端. */
	private void hideHeader() {
		// When headers exist, getAdapter returns the wrapping adapter, whose count includes header
		// and footer rows. That count must exceed the header count before row 1 is selected.
		if (isDropDownStyle && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount()) {
			setSelection(1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull tracking is skipped while the header is disabled or loading, so the list scrolls
		// normally.
		if (!isDropDownStyle || headerStatus == HEADER_LOADING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The list counts as at the top only when row 0 is visible and its top edge has not
			// moved above the list padding.
			if (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop()) {
				if (pullStartY < 0) {
					// The first qualifying move becomes the origin, so the pull is measured from
					// where the top was reached, not from the down event.
					pullStartY = ev.getY();
				}
				int distance = (int) ((ev.getY() - pullStartY) / PULL_RATIO);
				if (distance > 0) {
					// Status is set first, then padding, because setHeaderStatus resets the
					// padding to its original value.
					setHeaderStatus(distance >= releaseMinDistance ? HEADER_RELEASE : HEADER_PULL);
					headerLayout.setPadding(headerLayout.getPaddingLeft(), headerPaddingTop + distance,
							headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
				} else if (headerStatus != HEADER_CLICK) {
					// Dragging back to or above the origin returns the header to idle.
					setHeaderStatus(HEADER_CLICK);
				}
			} else {
				// Scrolling away from the top drops the origin, so the next pull starts fresh.
				pullStartY = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			// Only a real finger lift in the release state refreshes. A cancel in that state falls
			// through to the reset below.
			if (headerStatus == HEADER_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				onDropDown();
			} else if (headerStatus == HEADER_PULL || headerStatus == HEADER_RELEASE) {
				setHeaderStatus(HEADER_CLICK);
				hideHeader();
			}
			break;
		}
		// The event still reaches ListView, so normal scrolling continues alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Auto load needs the last row visible and row 0 scrolled off, so it does not fire on a
		// list that fits on one screen. onBottom applies its own guards as well.
		if (isOnBottomStyle && isAutoLoadOnBottom && hasMore && firstVisibleItem > 0 && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			onBottom();
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
