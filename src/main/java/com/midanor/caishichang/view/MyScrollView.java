/*
 * Extends ScrollView with two optional listeners, both notified from onScrollChanged. One receives
 * every new vertical scroll position. The other fires when a downward scroll leaves the view
 * unable to scroll further down.
 */
package com.midanor.caishichang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置和滚动到底部的ScrollView
 */
public class MyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;
	private OnBottomReachListener onBottomReachListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void setOnBottomReachListener(OnBottomReachListener onBottomReachListener) {
		this.onBottomReachListener = onBottomReachListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// getScrollY equals the new t passed to this method.
			onScrollListener.onScroll(getScrollY());
		}
		// 向下滚动到不能再滚时算到底
		if (onBottomReachListener != null && t > oldt && !canScrollVertically(1)) {
			// Scrolling away from the bottom and down again fires it again, so listeners may be
			// called more than once.
			onBottomReachListener.onBottomReached();
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	public interface OnBottomReachListener {
		void onBottomReached();
	}
}
