/*
 * Lists a stall's products, each with a selection checkbox, image, current price per unit,
 * struck-through old price, delivery fee and weight. Toggling a box writes the choice straight to
 * that product bean and then calls the registered CheckChange, so selection state lives in the
 * data, not in the recycled views.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.DangKouProductBean;

import java.util.List;

public class DangKouProductAdapter extends CommonAdapter<DangKouProductBean> {
    private CheckChange mCheckChange;

    public DangKouProductAdapter(Context context, List<DangKouProductBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, final DangKouProductBean item) {
        CheckBox cb = helper.getView(R.id.dangkou_product_cb);
        // The row position is kept on the checkbox as its tag. The listener below does not read it
        // and works on the captured item instead.
        cb.setTag(helper.getPosition());
        // The previous row's listener is taken off first, so on a recycled view setting the box
        // does not flip that item's selection.
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(item.isSelected());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelected(isChecked);
                if(mCheckChange != null)mCheckChange.OnCheckChange();
            }
        });
        helper.setImageByUrl(R.id.id_image,item.getImgUrl());
        helper.setText(R.id.id_title,item.getTitle());
        helper.setText(R.id.id_price,"￥"+item.getPriceOff()+"/"+item.getDanwei());
        helper.setText(R.id.id_pre_price,"￥"+item.getPriceOld());
        ((TextView)helper.getView(R.id.id_pre_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        helper.setText(R.id.id_postage,"送货上门:"+item.getPostage());
        helper.setText(R.id.id_weight,"重量:"+item.getWeight());
    }

    public void setOnCheckChange(CheckChange checkChange){
        mCheckChange=checkChange;
    }
    /**
     * Called after each user toggle and never while a row is being bound, since the listener is
     * removed before setChecked.
     */
    public interface CheckChange{
        void OnCheckChange();//复选框选择发生变化后的回调
    }
}
