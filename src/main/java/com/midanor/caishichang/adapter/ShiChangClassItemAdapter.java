/*
 * Shows market categories by name and marks the row at lPosition with a light grey background and
 * green text. lPosition starts at 0, so the first category is marked by default. setlPosition only
 * stores the index; the caller must refresh the list to repaint.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ShiChangClassBean;

import java.util.List;

/**
 * 市场左侧的一级分类菜单，选中的分类高亮（默认第一项）
 */
public class ShiChangClassItemAdapter extends CommonAdapter<ShiChangClassBean> {
	/** 选中的位置 */
	private int lPosition;

	public ShiChangClassItemAdapter(Context context, List<ShiChangClassBean> mDatas) {
		super(context, mDatas, R.layout.item_class_menu);
	}

	public void setlPosition(int lPosition) {
		this.lPosition = lPosition;
	}

	@Override
	public void convert(ViewHolder helper, ShiChangClassBean item) {
		TextView tv = helper.getView(R.id.tv_class_name);
		tv.setText(item.getName());
		// Compares the row index from the ViewHolder, which is updated even for recycled views.
		if (helper.getPosition() == lPosition) {
			// Each branch sets both colors so recycled rows lose an old highlight.
			tv.setBackgroundColor(0xFFF2F2F2);
			tv.setTextColor(0xFF2E7D32);
		} else {
			tv.setBackgroundColor(0xFFFFFFFF);
			tv.setTextColor(0xFF333333);
		}
	}
}
