/*
 * Makes a MyScrollView pull-to-refreshable. The inner view comes from createRefreshableView, and
 * the two overrides report whether it sits at its top or its bottom, so it can be pulled down or
 * up.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.midanor.caishichang.view.MyScrollView;

/**
 * 
 * <pre>
 * 	可以下拉刷新的ScrollView
 * </pre>
 */
public class PullToRefreshMyScrollView extends
		PullToRefreshBase<MyScrollView> {
	
	public PullToRefreshMyScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
	}


	@Override
	protected MyScrollView createRefreshableView(Context context,
			AttributeSet attrs) {
		MyScrollView scrollView;
		
		scrollView = new MyScrollView(context);
		
		return scrollView;
	}



	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			// Ready once scrolled to the bottom: a 1500 px child in an 800 px view qualifies from
			// scrollY 700. With no child, pull-up is refused.
			return mRefreshableView.getScrollY() >= (scrollViewChild
					.getHeight() - getHeight());
		}
		return false;
	}

}
