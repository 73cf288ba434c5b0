/*
 * Shows plain strings with the same highlight scheme as the category menus. Here setlPosition also
 * redraws the list, so the new selection shows at once.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;

import java.util.List;

/**
 * 筛选页左侧的大类列表，选中的大类高亮
 */
public class LeftRegionAdapter extends CommonAdapter<String> {
	/** 选中的位置 */
	private int lPosition;

	public LeftRegionAdapter(Context context, List<String> mDatas) {
		super(context, mDatas, R.layout.item_class_menu);
	}

	/**
	 * 设置选中的位置并刷新（点击左侧时调用方不再另行刷新）
	 */
	public void setlPosition(int lPosition) {
		this.lPosition = lPosition;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder helper, String item) {
		TextView tv = helper.getView(R.id.tv_class_name);
		tv.setText(item);
		// Each row compares its own index with lPosition, so at most one row is highlighted; an
		// index outside the list highlights none.
		if (helper.getPosition() == lPosition) {
			tv.setBackgroundColor(0xFFF2F2F2);
			tv.setTextColor(0xFF2E7D32);
		} else {
			tv.setBackgroundColor(0xFFFFFFFF);
			tv.setTextColor(0xFF333333);
		}
	}
}
