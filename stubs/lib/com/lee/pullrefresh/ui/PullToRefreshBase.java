// Stand-in for the pull-to-refresh library (com.lee.pullrefresh): a vertical wrapper that holds the
// refreshable view, shows a one-line header while pulling or refreshing, and fires the
// OnRefreshListener's pull-down / pull-up callbacks.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;

	private TextView mHeader;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private CharSequence mLastUpdatedLabel = "";
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private int mTouchSlop;
	private float mDownY;
	private int mPullDirection; // 1 pulling down, -1 pulling up, 0 none

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/** false stops loading more until the next onPullUpRefreshComplete. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	protected boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel = label;
		if (mHeader.getVisibility() == View.VISIBLE) {
			showHeader(mPullRefreshing ? "正在刷新..." : "下拉刷新");
		}
	}

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	protected boolean isPullLoading() {
		return mPullLoading;
	}

	/** Starts a pull-down refresh after delayMillis, as if the user had pulled. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setVisibility(View.GONE);
		}
	}

	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		mHasMoreData = true;
	}

	protected void startRefreshing() {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		showHeader("正在刷新...");
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading() {
		if (mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void showHeader(String state) {
		if (mLastUpdatedLabel == null || mLastUpdatedLabel.length() == 0) {
			mHeader.setText(state);
		} else {
			mHeader.setText(state + "\n" + mLastUpdatedLabel);
		}
		mHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mPullRefreshEnabled && !mPullRefreshing && isReadyForPullDown()) {
				mPullDirection = 1;
				return true;
			}
			if (-dy > mTouchSlop && mPullLoadEnabled && mHasMoreData && !mPullLoading && isReadyForPullUp()) {
				mPullDirection = -1;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullDirection == 0) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		int threshold = (int) (60 * getResources().getDisplayMetrics().density);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection > 0) {
				showHeader(dy > threshold ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
			int direction = mPullDirection;
			mPullDirection = 0;
			if (direction > 0) {
				if (dy > threshold) {
					startRefreshing();
				} else if (!mPullRefreshing) {
					mHeader.setVisibility(View.GONE);
				}
			} else if (-dy > threshold) {
				startLoading();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPullDirection > 0 && !mPullRefreshing) {
				mHeader.setVisibility(View.GONE);
			}
			mPullDirection = 0;
			return true;
		default:
			return true;
		}
	}
}
