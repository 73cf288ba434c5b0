/*
 * Fills each goods row inside a shop card of the order confirmation list from a cart product,
 * through CommonAdapter's convert hook.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.CartProductBean;

import java.util.List;

public class ConfirmOrderGoodsAdapter extends CommonAdapter<CartProductBean>{


    public ConfirmOrderGoodsAdapter(Context context, List<CartProductBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * The image address is the product's photo path appended to a fixed base address. The distance
     * field shows kucun_num under a sales label.
     */
    @Override
    public void convert(ViewHolder helper, CartProductBean item) {
        helper.setImageByUrl(R.id.id_image, "http://shop.example/"+item.getPhoto());
        helper.setText(R.id.id_title, item.getTitle());
        helper.setText(R.id.id_price,"¥"+item.getPrice());
        helper.setText(R.id.id_num,"x"+item.getNum());
        helper.setText(R.id.id_distance,"销量:"+item.getKucun_num());
    }
}
