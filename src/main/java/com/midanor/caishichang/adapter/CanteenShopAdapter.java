/*
 * Lists canteens with logo, name, star rating and distance. The rating arrives as text and is
 * parsed on each bind.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.RatingBar;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.CanteenShopBean;

import java.util.List;

public class CanteenShopAdapter extends CommonAdapter<CanteenShopBean> {

    public CanteenShopAdapter(Context context, List<CanteenShopBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, CanteenShopBean item) {
        helper.setImageByUrl(R.id.canteen_logo, item.getLogoUrl());
        helper.setText(R.id.canteen_name, item.getName());
        RatingBar ratingBar = (RatingBar) helper.getConvertView().findViewById(R.id.canteen_rating);
        // A rate that is null or not a number, such as "abc", throws inside the try and leaves the
        // bar at 0; "4.5" sets the bar to 4.5.
        float rate = 0;
        try {
            rate = Float.valueOf(item.getRate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ratingBar.setRating(rate);
        helper.setText(R.id.canteen_distance, "距离：" + item.getDistance());

    }

}
