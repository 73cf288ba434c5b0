/*
 * Fills category rows with a title, content text and an image whose address is the bean's photo
 * path appended to a fixed site prefix.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.ShowCategoryItemBean;

import java.util.List;

public class ShowShiLiaoCategoryAdapter extends CommonAdapter<ShowCategoryItemBean> {
    public ShowShiLiaoCategoryAdapter(Context context, List<ShowCategoryItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, ShowCategoryItemBean item) {
        helper.setText(R.id.id_title,item.getTitle());
        helper.setText(R.id.id_content,item.getContent());
        helper.setImageByUrl(R.id.id_item_iamge,"http://market.example/"+item.getPhoto());
    }
}
