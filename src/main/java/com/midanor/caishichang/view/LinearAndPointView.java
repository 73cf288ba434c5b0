/*
 * Draws a vertical line down the horizontal centre and a circle of radius 4dp at each y given to
 * addPoint, all with one green anti-aliased paint.
 */
package com.midanor.caishichang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴：一条竖线，每条记录对应线上的一个圆点。
 */
public class LinearAndPointView extends View {

	/**
	 * The y values are in this view's pixel coordinates and kept in the order added; a duplicate
	 * is drawn again over the same spot.
	 */
	private List<Integer> mPoints = new ArrayList<Integer>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LinearAndPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF009640);
	}

	/**
	 * 在纵坐标y处加一个圆点
	 */
	public void addPoint(int y) {
		mPoints.add(y);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getWidth() / 2f;
		float density = getResources().getDisplayMetrics().density;
		// The line is 1dp wide, recomputed on each draw from the display density.
		mPaint.setStrokeWidth(density);
		canvas.drawLine(x, 0, x, getHeight(), mPaint);
		for (int y : mPoints) {
			canvas.drawCircle(x, y, 4 * density, mPaint);
		}
	}
}
