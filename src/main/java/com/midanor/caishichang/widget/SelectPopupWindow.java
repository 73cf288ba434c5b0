/*
 * Shows a focusable popup inflated from layoutRes, and dims a FrameLayout supplied by the caller
 * through its foreground alpha while the popup is up. showMenu sets the dim and drops the popup
 * below an anchor, and the dismiss listener clears the dim. The container must already have a
 * foreground drawable.
 */
package com.midanor.caishichang.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 下拉选择弹窗：内容为layoutRes，显示时把容器的前景调暗，关闭时恢复。
 */
public class SelectPopupWindow extends PopupWindow {

	// 显示时前景的透明度
	private static final int DIM_ALPHA = 160;

	private FrameLayout mContainer;

	/**
	 * @param itemsOnClick 调用处都传null，未使用
	 */
	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick, FrameLayout container,
			int layoutRes, int width, int height) {
		// The final true makes the popup focusable, so it takes key events such as Back.
		super(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true);
		mContainer = container;
		// 设置背景后点击外部才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Alpha 0 makes the container's foreground fully transparent again.
				mContainer.getForeground().setAlpha(0);
			}
		});
	}

	public void showMenu(View anchor, int xOff, int yOff) {
		mContainer.getForeground().setAlpha(DIM_ALPHA);
		showAsDropDown(anchor, xOff, yOff);
	}
}
