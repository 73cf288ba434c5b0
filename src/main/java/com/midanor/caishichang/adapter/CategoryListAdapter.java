/*
 * Shows one row per category, each holding the category name and a nested grid of its
 * subcategories.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.GridView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ShiChangClassBean;

import java.util.List;

public class CategoryListAdapter extends CommonAdapter<ShiChangClassBean> {

    public CategoryListAdapter(Context context, List<ShiChangClassBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ShiChangClassBean item) {
        helper.setText(R.id.type, item.getName());
        GridView gridView = helper.getView(R.id.gridview);
        // A fresh grid adapter is built on every bind because a recycled row still carries the
        // previous category's grid; it is fed with this item's subcategory list.
        CategroyGridViewAdapter adapter = new CategroyGridViewAdapter(mContext,
                item.getList(), R.layout.gridview_tab3_category_item);
        gridView.setAdapter(adapter);

    }

}
