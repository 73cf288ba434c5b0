/*
 * Binds each product line of an order with its image, title, unit price with unit, optional
 * parameters and quantity. The image comes from the shop host plus the stored path.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.OrderProductBean;

import java.text.DecimalFormat;
import java.util.List;

public class OrderProductAdapter extends CommonAdapter<OrderProductBean>{
	
	public OrderProductAdapter(Context context, List<OrderProductBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	// 保留两位小数
	DecimalFormat decimalFormat = new DecimalFormat("#0.00");

	@Override
	public void convert(ViewHolder helper, OrderProductBean item) {
		helper.setImageByUrl(R.id.my_order_image, "http://shop.example/"+item.getImgUrl());
		helper.setText(R.id.my_order_product_name, item.getTitle());
		helper.setText(R.id.my_order_price, "￥"+item.getPrice()+"/"+item.getDanwei());
		
		// The 参数： prefix is added only when a property exists. An empty or null property sets
		// empty text, so a recycled row shows no old value.
		helper.setText(R.id.my_order_property, TextUtils.isEmpty(item.getProperty()) ? "" : 
			"参数：" + item.getProperty());
		helper.setText(R.id.my_order_number, "x" + item.getNum());
	}
	
}
