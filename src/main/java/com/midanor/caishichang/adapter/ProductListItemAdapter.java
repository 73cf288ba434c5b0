/*
 * Binds each dish in a product list with its image, name, description, current and previous price,
 * minimum takeaway order and sold count.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ProductListItemBean;

import java.util.List;

public class ProductListItemAdapter  extends CommonAdapter<ProductListItemBean>{

	public ProductListItemAdapter(Context context, List<ProductListItemBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, ProductListItemBean item) {
		
		helper.setImageByUrl(R.id.product_item_image, item.getImgUrl());
		helper.setText(R.id.product_item_name, item.getName());
		helper.setText(R.id.product_item_desc, item.getDesc());
		helper.setText(R.id.product_item_price, "¥"+item.getPrice());
		helper.setText(R.id.product_item_pre_price, "¥"+item.getPrePrice());
		helper.setText(R.id.product_item_out_send, "外卖："+item.getOutSend()+"元起送");
		helper.setText(R.id.product_item_sold, "已售："+item.getSold()+"份");
		
		TextView tvPrePrice = (TextView)helper.getConvertView().findViewById(R.id.product_item_pre_price);
		// setFlags replaces the whole flag set of the previous price's paint with the
		// strike-through flag, so that price shows crossed out. It is applied on every bind.
		tvPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
	}

}
