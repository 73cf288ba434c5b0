/*
 * Shows the platform clear icon as the right compound drawable only while the field has text, kept
 * in step by a TextWatcher. A touch released over that icon empties the text and calls the
 * optional ClearIconClick listener.
 */
package com.midanor.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有文字时右边显示清除图标，点图标清空文字并通知ClearIconClick
 */
public class ClearEditText extends EditText {

	private Drawable mClearDrawable;
	private ClearIconClick mIconClick;

	public interface ClearIconClick {
		void iconClick();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables uses the drawable's existing bounds, so they are set here to a
		// square one line height wide.
		mClearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setIconClickLisener(ClearIconClick iconClick) {
		mIconClick = iconClick;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept as they are.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在右边图标范围内算点击图标
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// The hit area runs from the start of the total right padding, which includes the
			// icon, to the inner edge of the plain padding; for example, width 300, total right
			// padding 40 and padding 8 give 260 < x < 292. Clearing the text fires the watcher,
			// which hides the icon.
			setText("");
			if (mIconClick != null) {
				mIconClick.iconClick();
			}
		}
		// The event still goes to EditText, so the touch also moves focus and the cursor as usual.
		return super.onTouchEvent(event);
	}
}
