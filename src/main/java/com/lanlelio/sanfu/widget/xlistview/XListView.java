/*
 * Extends PLA_AbsListView with a refresh header and a load-more footer, driven through the base
 * class's onOverPull and onPullRelease hooks. Pulling at the top grows the header, and releasing
 * past its content height sets mPullRefreshing and calls onRefresh. Pulling up at the bottom adds
 * to mFooterPull, and releasing past 50dp, or tapping the footer, calls onLoadMore. The caller
 * ends each load with stopRefresh or stopLoadMore. The footer works only after
 * setPullLoadEnable(true).
 */
package com.lanlelio.sanfu.widget.xlistview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanlelio.sanfu.R;
import com.lanlelio.sanfu.widget.xlistview.internal.PLA_AbsListView;

/**
 * 瀑布流列表, 带下拉刷新头部(下拉超过头部高度后松开, 回调 onRefresh)
 * 和加载更多底部(点击底部或在底部上拉超过一定距离后松开, 回调 onLoadMore).
 */
public class XListView extends PLA_AbsListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private final View mHeaderView, mHeaderArrow, mHeaderProgress;
	private final TextView mHeaderHint, mHeaderTime;
	private final int mHeaderContentHeight;
	private final View mFooterView, mFooterContent, mFooterProgress;
	private final TextView mFooterHint;
	private final int mLoadMoreDelta;

	/**
	 * mHeaderHeight is the header's current height in pixels; mFooterPull is the upward pull
	 * gathered during the current gesture.
	 */
	private float mHeaderHeight, mFooterPull;
	/**
	 * Starts at -1, so the first setHeaderState call is not skipped as a repeat.
	 */
	private int mHeaderState = -1;
	private boolean mPullRefreshing, mPullLoading, mEnablePullLoad;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The content's fixed layout height is the pull distance needed to reach the ready state.
		mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// The header row starts at height 0 and stays hidden until pulled.
		mHeaderView.getLayoutParams().height = 0;
		setHeaderState(STATE_NORMAL);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView);
		// The footer stays hidden and unclickable until it is enabled.
		setPullLoadEnable(false);
		mLoadMoreDelta = (int) (50 * getResources().getDisplayMetrics().density);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		mFooterView.setClickable(enable);
		if (enable) {
			// Enabling also clears the loading flag, so the footer can start a new load.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Timestamps the finished refresh in HH:mm before collapsing the header.
			mHeaderTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	protected boolean onOverPull(float dy) {
		// A positive dy at the top grows the header, and a 90px pull adds 50px. Once the header is
		// open, any dy resizes it, so pushing back up shrinks it to 0 before the list scrolls.
		if (isAtTop() && (mHeaderHeight > 0 || dy > 0)) {
			setHeaderHeight(mHeaderHeight + dy / OFFSET_RATIO);
			if (!mPullRefreshing) {
				// While refreshing, the height follows the finger but the loading state is kept.
				setHeaderState(mHeaderHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
			}
			return true;
		}
		// The footer collects upward pulls only while loading is enabled and idle; mFooterPull
		// never drops below 0.
		if (mEnablePullLoad && !mPullLoading && isAtBottom() && (mFooterPull > 0 || dy < 0)) {
			mFooterPull = Math.max(0, mFooterPull - dy / OFFSET_RATIO);
			setFooterState(mFooterPull > mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onPullRelease() {
		boolean pulled = mHeaderHeight > 0 || mFooterPull > 0;
		if (mHeaderHeight > 0) {
			// Passing the content height while idle starts a refresh; the listener is optional.
			if (!mPullRefreshing && mHeaderHeight > mHeaderContentHeight) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			// A refreshing header rests at its content height; otherwise it collapses.
			setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
		}
		if (mFooterPull > mLoadMoreDelta) {
			startLoadMore();
		} else if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
		// The footer pull is cleared on every release, so the next gesture starts from zero.
		mFooterPull = 0;
		// Tells the base class whether this gesture had moved the header or the footer.
		return pulled;
	}

	private void setHeaderHeight(float height) {
		mHeaderHeight = Math.max(0, height);
		mHeaderView.getLayoutParams().height = (int) mHeaderHeight;
		mHeaderView.requestLayout();
	}

	private void setHeaderState(int state) {
		// Repeated states are ignored, so moves within one state do not reset the views.
		if (state == mHeaderState) {
			return;
		}
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		// Unlike the header, footer states are applied every time, with no repeat check.
		mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
		mFooterHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
