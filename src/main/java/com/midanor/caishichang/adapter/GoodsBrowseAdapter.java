/*
 * Binds browsed-goods items to list rows, showing an image, title, price with an optional unit, a
 * struck-through previous price, sold counts, distance, discount and a hot marker. Optional fields
 * are set as text first and then hidden when empty, so their prefixes never show on their own.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.GoodsBrowseBean;

import java.util.List;

public class GoodsBrowseAdapter extends CommonAdapter<GoodsBrowseBean> {

    public GoodsBrowseAdapter(Context context, List<GoodsBrowseBean> mDatas,
                              int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, GoodsBrowseBean item) {
        helper.setImageByUrl(R.id.id_image, item.getGoodsImgUrl());
        helper.setText(R.id.id_title, item.getGoodsTitle());
        // The unit is appended after a slash only when it is present. For example, price 12 with
        // unit kg gives ¥12/kg, and with no unit just ¥12.
        helper.setText(
                R.id.id_price,
                "¥"
                        + item.getGoodsPrice()
                        + (TextUtils.isEmpty(item.getDanwei()) ? "" : "/"
                        + item.getDanwei()));
        helper.setText(R.id.id_pre_price,
                TextUtils.isEmpty(item.getGoodsPrePrice()) ? "" : "¥"
                        + item.getGoodsPrePrice());
        // Both the sold label and the grabbed label show the same xiaonian value, in different
        // wording.
        helper.setText(R.id.xiaonian, "已售:" + item.getXiaonian());
        helper.setText(R.id.tv_qiang, "已抢  "+item.getXiaonian()+"件");
        helper.setText(R.id.id_distance, "距离:" + item.getDistance());

        TextView jiuliTextView = helper.getView(R.id.id_distance);
        // The distance text is set even when it is empty. The view is then hidden so the prefix
        // does not appear on its own, and INVISIBLE keeps its space in the row.
        if (TextUtils.isEmpty(item.getDistance())) {
            jiuliTextView.setVisibility(View.INVISIBLE);
        } else {
            jiuliTextView.setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.id_post,
                TextUtils.isEmpty(item.getPost()) ? "" : "折扣: " + item.getPost()
                        + "折");
        TextView zhekou = helper.getView(R.id.id_post);
        // Same pattern as distance: an empty discount is hidden rather than showing only the
        // prefix and suffix.
        if (TextUtils.isEmpty(item.getPost())) {
            zhekou.setVisibility(View.INVISIBLE);
        } else {
            zhekou.setVisibility(View.VISIBLE);
        }

        TextView tvPrePrice = helper.getView(R.id.id_pre_price);
        // setFlags replaces the paint's whole flag set with the strike-through flag alone; it does
        // not add to the existing flags.
        tvPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // The marker shows only when isHot equals "1", and INVISIBLE keeps its space in the layout
        // otherwise.
        if ("1".equals(item.getIsHot())) {
            helper.getView(R.id.iv_mark).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_mark).setVisibility(View.INVISIBLE);
        }

    }

}
