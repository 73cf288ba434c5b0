/*
 * Lists a canteen's dishes with a selection checkbox, image, description, current price,
 * struck-through old price, delivery minimum and sales count. Ticking a box writes the choice
 * straight into that row's bean and then tells an optional CheckChange listener. The owner can
 * therefore recount the selection from the shared data list.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.CanteenMenuBean;

import java.util.List;

public class CanteenMenuAdapter extends CommonAdapter<CanteenMenuBean> {

    /**
     * Optional; when it is null, selection changes are still stored in the beans but nothing is
     * notified.
     */
    private CheckChange mCheckChange;

    public void setOnCheckChange(CheckChange checkChange) {
        mCheckChange = checkChange;
    }

    public CanteenMenuAdapter(Context context, List<CanteenMenuBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, final CanteenMenuBean item) {
        final CheckBox cb = helper.getView(R.id.food_menu_cb);

        LinearLayout clickCheckBox = helper.getView(R.id.click_checkbox_area);
        // Taps anywhere on the wider area are forwarded as a click on the box. That toggles it and
        // runs the checked-change listener below, the same as a direct tap.
        clickCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb.performClick();
            }
        });
        cb.setTag(helper.getPosition());
        // The box shows this row's selection; the previous row's listener is taken off first so
        // setting it does not write into that row's bean.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isSelected());

        // Captures this bind's bean, so a recycled view always writes into the bean it currently
        // shows.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                if (mCheckChange != null) {
                    mCheckChange.OnCheckChange();
                }
            }
        });

        helper.setImageByUrl(R.id.product_item_image, item.getImgUrl());
        helper.setText(R.id.product_item_name, item.getName());
        helper.setText(R.id.product_item_desc, item.getDesc());
        helper.setText(R.id.product_item_price, "￥" + item.getPriceOff() + "/" + item.getDanwei());
        helper.setText(R.id.product_item_pre_price, "￥" + item.getPriceOld());
        TextView deleteLineTextView = helper.getView(R.id.product_item_pre_price);
        // Applied on every bind because a recycled view must show the old price struck through
        // whatever row it held before.
        deleteLineTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        helper.setText(R.id.product_item_out_send, "外卖：" + item.getOutSend() + "元起送");
        helper.setText(R.id.product_item_sold, "已售：" + item.getHaveSold() + "份");

    }

    /**
     * Callback with no arguments, fired after each toggle; the listener reads the beans to learn
     * what changed.
     */
    public interface CheckChange {
        public void OnCheckChange();
    }

}
