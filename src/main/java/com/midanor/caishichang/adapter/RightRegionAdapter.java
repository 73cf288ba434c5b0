/*
 * Lists subcategories by title. setData swaps in another parent's list and redraws, and item ids
 * come from each bean's id.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.CaiPuShiLiaoItemBean;

import java.util.List;

/**
 * 筛选页右侧的小类列表；条目id即分类id，点击后作为pid返回
 */
public class RightRegionAdapter extends CommonAdapter<CaiPuShiLiaoItemBean> {

	public RightRegionAdapter(Context context, List<CaiPuShiLiaoItemBean> mDatas) {
		super(context, mDatas, R.layout.item_region_small);
	}

	/**
	 * 换成另一个大类的小类列表
	 */
	public void setData(List<CaiPuShiLiaoItemBean> datas) {
		// Keeps the given list reference, so a null list shows as empty.
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Parses the bean's string id, so an id that is not a whole number throws
		// NumberFormatException here.
		return Long.parseLong(getItem(position).getId());
	}

	@Override
	public void convert(ViewHolder helper, CaiPuShiLiaoItemBean item) {
		helper.setText(R.id.tv_region_name, item.getTitle());
	}
}
