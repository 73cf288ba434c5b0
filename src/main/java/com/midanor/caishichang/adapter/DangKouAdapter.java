/*
 * Binds each stall entry to a row through CommonAdapter, showing its logo from the image URL, its
 * name and its origin.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.DangKouBean;

import java.util.List;

public class DangKouAdapter extends CommonAdapter<DangKouBean> {
    public DangKouAdapter(Context context, List<DangKouBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * The strings go to the views as they are, with no prefix or formatting.
     */
    @Override
    public void convert(ViewHolder helper, DangKouBean item) {
        helper.setImageByUrl(R.id.iv_dangkou_logo, item.getImgUrl());
        helper.setText(R.id.tv_dangkou_title, item.getName());
        helper.setText(R.id.tv_dangkou_from, item.getFrom());
    }
}
