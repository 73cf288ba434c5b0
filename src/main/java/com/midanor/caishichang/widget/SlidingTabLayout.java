/*
 * Fills a horizontal strip with one tab per adapter page, each inflated from the custom tab layout
 * and given an equal share of the width. It keeps the tab selection and the ViewPager in step both
 * ways: a tab click sets the pager's current item, and a page change selects the tab.
 * setCustomTabView must be called before setViewPager, and the pager must already have its
 * adapter. The strip draws a 3dp bar under the selected tab, in a colour picked by position from
 * the colour list.
 */
package com.midanor.caishichang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager绑定的标签栏：标签文字取自适配器的getPageTitle，点击标签切换页面，选中的标签下面画一条横线。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private ViewPager mViewPager;
	private TabStrip mTabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the strip to the scroll view's width, so the weighted tabs fill
		// it.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @param textViewId 为0时布局的根控件就是TextView
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// At least one colour is needed, because onDraw takes the position modulo the array
		// length.
		mTabStrip.mColors = colors;
		mTabStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears the tabs built by any earlier call before rebuilding them.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabStrip.select(position);
			}
		});
		populateTabStrip();
		// Selects the current page right away, because the page listener only fires on later
		// changes.
		mTabStrip.select(viewPager.getCurrentItem());
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			TextView tabTitleView = mTabViewTextViewId == 0 ? (TextView) tabView
					: (TextView) tabView.findViewById(mTabViewTextViewId);
			tabTitleView.setText(adapter.getPageTitle(i));
			// 标签平分宽度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
			lp.width = 0;
			lp.weight = 1;
			// Each click listener captures its own copy of the index.
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tabView, lp);
		}
	}

	private static class TabStrip extends LinearLayout {

		/**
		 * Colours repeat by position: with two colours, tab 3 uses colours[1].
		 */
		private int[] mColors = { 0xFF33B5E5 };
		private int mSelectedPosition;
		private Paint mPaint = new Paint();
		private int mThickness;

		TabStrip(Context context) {
			super(context);
			// Without this, a LinearLayout with no background skips onDraw and the bar would never
			// be painted.
			setWillNotDraw(false);
			// The 3dp thickness is truncated to whole pixels.
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void select(int position) {
			mSelectedPosition = position;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == position);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// getChildAt returns null for a position outside the children, such as before any tabs
			// exist, and then nothing is drawn.
			View selected = getChildAt(mSelectedPosition);
			if (selected != null) {
				mPaint.setColor(mColors[mSelectedPosition % mColors.length]);
				canvas.drawRect(selected.getLeft(), getHeight() - mThickness, selected.getRight(), getHeight(), mPaint);
			}
		}
	}
}
