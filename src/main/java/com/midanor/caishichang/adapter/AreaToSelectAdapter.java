/*
 * Lists a fixed string array and paints the row at lPosition as selected, with dark green and
 * white text, and every other row grey. lPosition starts at 0, so the first row is selected until
 * setlPosition is called. ParamAdapter and SelectedAdapter reuse this class unchanged.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.ViewHolder;

/**
 * 文字选项（区域、参数、排序）的列表，选中的一项高亮
 */
public class AreaToSelectAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mDatas;
	/** 选中的位置 */
	private int lPosition;

	public AreaToSelectAdapter(Context context, String[] mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for rows already on screen
	 * to repaint.
	 */
	public void setlPosition(int lPosition) {
		this.lPosition = lPosition;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list.
		return mDatas == null ? 0 : mDatas.length;
	}

	@Override
	public String getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_area_select, position);
		TextView tv = holder.getView(R.id.tv_area_name);
		tv.setText(mDatas[position]);
		// Both branches set both colors because recycled rows would otherwise keep the highlight
		// from an earlier position.
		if (position == lPosition) {
			tv.setBackgroundColor(0xFF2E7D32);
			tv.setTextColor(0xFFFFFFFF);
		} else {
			tv.setBackgroundColor(0xFFF2F2F2);
			tv.setTextColor(0xFF333333);
		}
		return holder.getConvertView();
	}
}
