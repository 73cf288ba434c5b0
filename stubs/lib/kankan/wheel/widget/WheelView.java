// Stand-in for android-wheel (kankan.wheel): a picker that draws the adapter's items around the
// current one (centred, under a highlight band). A vertical drag moves one item per row dragged, a tap
// above or below the centre moves to the tapped item; every change of the current item is told to
// the changing listeners with the old and new index.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	/** Parent the item views are inflated against; they are drawn by this view, not attached. */
	private LinearLayout mItemsParent;
	private final List<View> mItemViews = new ArrayList<View>();
	private int mFirstShown;
	private int mItemHeight;
	private final Paint mBandPaint = new Paint();

	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private float mDragOffset;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mItemsParent = new LinearLayout(context);
		mItemsParent.setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBandPaint.setColor(Color.argb(0x33, 0x33, 0x99, 0xFF));
		mItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mItemViews.clear();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Indexes outside the adapter's items are ignored. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			mItemViews.clear();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/** Builds and measures the item views from one above to one below the visible rows. */
	private void buildItems(int width) {
		mItemViews.clear();
		int half = mVisibleItems / 2 + 1;
		mFirstShown = mCurrentItem - half;
		int count = itemsCount();
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = mFirstShown; i <= mCurrentItem + half; i++) {
			View item = i >= 0 && i < count ? mAdapter.getItem(i, null, mItemsParent) : null;
			if (item != null) {
				item.measure(widthSpec, heightSpec);
				if (item.getMeasuredHeight() > 0) {
					mItemHeight = item.getMeasuredHeight();
				}
				item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
			}
			mItemViews.add(item);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		buildItems(width - getPaddingLeft() - getPaddingRight());
		int wanted = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (mItemViews.isEmpty() && itemsCount() > 0) {
			buildItems(width);
		}
		float centerTop = getHeight() / 2f - mItemHeight / 2f;
		// android-wheel draws a centre drawable plus top and bottom shadow gradients; this stub
		// draws only this translucent band behind the centre row.
		canvas.drawRect(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop + mItemHeight, mBandPaint);
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		for (int i = 0; i < mItemViews.size(); i++) {
			View item = mItemViews.get(i);
			if (item == null) {
				continue;
			}
			float top = centerTop + (mFirstShown + i - mCurrentItem) * mItemHeight + mDragOffset;
			canvas.save();
			canvas.translate(getPaddingLeft(), top + (mItemHeight - item.getHeight()) / 2f);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = y;
			mLastY = y;
			mDragOffset = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragOffset += y - mLastY;
			mLastY = y;
			while (mDragOffset > mItemHeight / 2f && mCurrentItem > 0) {
				mDragOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mDragOffset < -mItemHeight / 2f && mCurrentItem < itemsCount() - 1) {
				mDragOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			mDragOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mDragOffset));
			invalidate();
			return true;
		// On release this stub drops any part-row offset at once, with no fling and no animated
		// settle, unlike android-wheel, whose scroller keeps a flung wheel turning and then eases
		// it onto the nearest item.
		case MotionEvent.ACTION_UP:
			// A tap here makes the tapped row the current item, unlike android-wheel, which only
			// tells its clicking listeners which index was tapped and leaves the current item as
			// it is.
			if (Math.abs(y - mDownY) < mTouchSlop) {
				int rows = Math.round((y - getHeight() / 2f) / mItemHeight);
				int target = Math.max(0, Math.min(itemsCount() - 1, mCurrentItem + rows));
				setCurrentItem(target);
				performClick();
			}
			mDragOffset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragOffset = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
