/*
 * Fills each business order row with its order number, date, product name and total price, putting
 * fixed Chinese labels and a currency sign in front of the bean values.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.BusinessManagerItemBean;

import java.util.List;

public class BusinessManagerAdapter extends CommonAdapter<BusinessManagerItemBean> {

    public BusinessManagerAdapter(Context context, List<BusinessManagerItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, BusinessManagerItemBean item) {
        // Values are concatenated as they come, so a null from a getter shows as the text "null".
        helper.setText(R.id.order_number, "订单号: " + item.getOrderNumber());
        helper.setText(R.id.date, item.getDate());
        helper.setText(R.id.good_name, "商品名称: " + item.getGoodName());
        helper.setText(R.id.price, "合计: ￥" + item.getPrice());

    }

}
