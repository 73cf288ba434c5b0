/*
 * Fills a grid of subcategory buttons, marking the hot ones, and opens the product list when a
 * button is tapped. The tap handler converts the category id to an int. It then passes that id and
 * the display name to ProductListActivity inside a nested Bundle.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.ProductListActivity;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ClassGoodsBean;

import java.util.List;

/**
 * 分类子类Adapter
 */
public class CategroyGridViewAdapter extends CommonAdapter<ClassGoodsBean> {

    public CategroyGridViewAdapter(Context context, List<ClassGoodsBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, final ClassGoodsBean item) {
        helper.setText(R.id.tv_subclass, item.getSubClassName());
        // Only the exact string "1" counts as hot, and a null flag is handled because the call is
        // made on the literal. INVISIBLE keeps the badge's space, so every cell has the same
        // layout.
        if ("1".equals(item.getIsHot())) {
            helper.getView(R.id.class_ishot).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.class_ishot).setVisibility(View.INVISIBLE);
        }

        Button btnButton = helper.getView(R.id.tv_subclass);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, ProductListActivity.class);
                Bundle data = new Bundle();
                int pid;
                // A null or non-numeric id, e.g. "12a", is reported with a short toast, and the
                // activity is not started.
                try {
                    pid = Integer.parseInt(item.getCategoryId());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "无此分类数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                data.putInt("pid", pid);
                data.putString("name", item.getSubClassName());
                // The receiving activity must first read the "data" bundle, then "pid" and "name"
                // from inside it.
                intent.putExtra("data", data);
                mContext.startActivity(intent);
            }
        });

    }



}
