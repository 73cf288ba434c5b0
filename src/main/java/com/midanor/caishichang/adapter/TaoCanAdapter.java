/*
 * Fills set-meal rows from TaoCanBean: the logo comes from the image URL, and the title, old
 * price, pcu and distance are copied as text without formatting.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.TaoCanBean;

import java.util.List;

public class TaoCanAdapter extends CommonAdapter<TaoCanBean> {
    public TaoCanAdapter(Context context, List<TaoCanBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, TaoCanBean item) {
        helper.setImageByUrl(R.id.taocan_logo, item.getImgUrl());
        helper.setText(R.id.taocan_name,item.getTitle());
        helper.setText(R.id.taocan_price_off,item.getPriceOld());
        helper.setText(R.id.taocan_pcu,item.getPcu());
        helper.setText(R.id.taocan_distance,item.getDistance());
    }
    
}
