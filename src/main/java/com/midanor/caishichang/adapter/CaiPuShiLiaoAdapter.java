/*
 * Binds each recipe category to one grid cell through CommonAdapter, showing its photo and title.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.CaiPuShiLiaoItemBean;

import java.util.List;

/**
 * 菜谱食疗分类的网格：图片加名称
 */
public class CaiPuShiLiaoAdapter extends CommonAdapter<CaiPuShiLiaoItemBean> {

	public CaiPuShiLiaoAdapter(Context context, List<CaiPuShiLiaoItemBean> mDatas) {
		super(context, mDatas, R.layout.item_caipu_shiliao);
	}

	@Override
	public void convert(ViewHolder helper, CaiPuShiLiaoItemBean item) {
		// getPhoto is appended as-is to the site root, so it is expected to be a relative path.
		helper.setImageByUrl(R.id.iv_caipu_image, "http://market.example/" + item.getPhoto());
		helper.setText(R.id.tv_caipu_title, item.getTitle());
	}
}
