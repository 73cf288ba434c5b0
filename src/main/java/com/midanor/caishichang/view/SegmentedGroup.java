/*
 * Adds only the XML-inflation constructor, so it behaves like a plain RadioGroup.
 */
package com.midanor.caishichang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择按钮组
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
