/*
 * Binds notice items to list rows: convert copies each item's title, time and content into the
 * three text views of the row layout given to the constructor.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.TongZhiItemBean;

import java.util.List;

public class TongZhiAdapter extends CommonAdapter<TongZhiItemBean> {
	public TongZhiAdapter(Context context, List<TongZhiItemBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, TongZhiItemBean item) {
		helper.setText(R.id.id_tv_title, item.getTitle());
		helper.setText(R.id.id_tv_time, item.getTime());
		helper.setText(R.id.id_tv_content, item.getContent());
	}

}
