/*
 * Shows shop cards with a logo, a title and up to three description lines, hiding each line whose
 * text is empty.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ShopItemBean;

import java.util.List;

public class ShopItemAdapter extends CommonAdapter<ShopItemBean> {
    public ShopItemAdapter(Context context, List<ShopItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ShopItemBean item) {
        helper.setImageByUrl(R.id.shop_logo, item.getShopLogoUrl());
        helper.setText(R.id.shop_title, item.getShopTitle());
        // desc1 gets its '点击量：' prefix only when it is non-empty, so an empty value never shows a
        // bare label.
        helper.setText(R.id.shop_desc1, TextUtils.isEmpty(item.getShopDesc1()) ? "" : "点击量：" + item.getShopDesc1());
        helper.setText(R.id.shop_desc2, item.getShopDesc2());
        helper.setText(R.id.shop_desc3, item.getShopDesc3());
        // Visibility is set both ways on every bind because recycled rows keep the previous shop's
        // state; TextUtils.isEmpty counts null as empty.
        helper.getView(R.id.shop_desc1).setVisibility(TextUtils.isEmpty(item.getShopDesc1()) ? View.GONE : View.VISIBLE);
        helper.getView(R.id.shop_desc2).setVisibility(TextUtils.isEmpty(item.getShopDesc2()) ? View.GONE : View.VISIBLE);
        helper.getView(R.id.shop_desc3).setVisibility(TextUtils.isEmpty(item.getShopDesc3()) ? View.GONE : View.VISIBLE);
    }

}
