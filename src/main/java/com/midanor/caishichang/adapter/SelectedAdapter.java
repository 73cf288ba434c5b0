/*
 * Reuses AreaToSelectAdapter unchanged for dropdown options, first row selected by default.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

/**
 * 下拉选择框的选项列表，选中的选项高亮
 */
public class SelectedAdapter extends AreaToSelectAdapter {

	public SelectedAdapter(Context context, String[] mDatas) {
		super(context, mDatas);
	}
}
