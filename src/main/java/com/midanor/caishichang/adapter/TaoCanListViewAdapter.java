/*
 * Shows a list of per-day meals, where each row gets a weekday label from getWeekStr, an image
 * from the photo path on a fixed site prefix, a title and a price prefixed with '￥'.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.PerDaoCanBean;

import java.util.List;

public class TaoCanListViewAdapter extends CommonAdapter<PerDaoCanBean> {
    public TaoCanListViewAdapter(Context context, List<PerDaoCanBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, PerDaoCanBean item) {
        helper.setText(R.id.tv_week, getWeekStr(item.getWeek()));
        helper.setImageByUrl(R.id.image, "http://market.example/" + item.getPhoto());
        helper.setText(R.id.title, item.getTitle());
        // The price is concatenated exactly as returned, with no decimal formatting.
        helper.setText(R.id.price, "￥" + item.getPrice());
    }

    /**
     * @param weekid 1-7表示周一到周日
     * @return 返回相应的星期几
     */
    private String getWeekStr(String weekid) {
        // For example '3' gives '星期三'. Any code outside '1' to '7', including null, keeps the
        // empty string, so the label shows blank.
        String weekStr = "";
        if ("1".equals(weekid)) {
            weekStr = "星期一";
        } else if ("2".equals(weekid)) {
            weekStr = "星期二";
        } else if ("3".equals(weekid)) {
            weekStr = "星期三";
        } else if ("4".equals(weekid)) {
            weekStr = "星期四";
        } else if ("5".equals(weekid)) {
            weekStr = "星期五";
        } else if ("6".equals(weekid)) {
            weekStr = "星期六";
        } else if ("7".equals(weekid)) {
            weekStr = "星期天";
        }
        return weekStr;
    }
}
