/*
 * Hosts a full-size ViewPager and moves it one page forward every SCROLL_DELAY milliseconds, using
 * a Runnable that reposts itself on a main-thread Handler. addData installs the adapter and
 * restarts the timer, and detaching from the window cancels it.
 */
package com.midanor.caishichang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.midanor.caishichang.adapter.AdvertAdapter;

/**
 * 自动轮播的广告栏：内部一个ViewPager，每隔几秒翻到下一页，最后一页之后回到第一页。
 */
public class AdvertScrollView extends FrameLayout {

	private static final long SCROLL_DELAY = 3000;

	private ViewPager mViewPager;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			// With no adapter or only one page, nothing moves, but the runnable still reposts
			// itself and keeps ticking.
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first: with 3 pages, page 2 goes to
				// (2+1)%3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % adapter.getCount());
			}
			mHandler.postDelayed(this, SCROLL_DELAY);
		}
	};

	public AdvertScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void addData(AdvertAdapter adapter) {
		mViewPager.setAdapter(adapter);
		// 重新设置数据时从头计时
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this removal the Handler would keep scrolling, and keep this view reachable,
		// after it leaves the window.
		mHandler.removeCallbacks(mScrollRunnable);
	}
}
