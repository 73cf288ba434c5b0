/*
 * Fills each comment row from its bean: the user's photo, loaded from its URL, the name, the three
 * separate rating texts and the message.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.CommentItemBean;

import java.util.List;

public class CommentItemAdapter extends CommonAdapter<CommentItemBean> {

    public CommentItemAdapter(Context context, List<CommentItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * No formatting or defaults are applied; each getter's value goes straight into one view.
     */
    @Override
    public void convert(ViewHolder helper, CommentItemBean item) {
        helper.setImageByUrl(R.id.comment_user_img, item.getPhoto());
        helper.setText(R.id.comment_user_name, item.getName());
        helper.setText(R.id.comment_user_spping, item.getSpping());
        helper.setText(R.id.comment_user_fhping, item.getFhping());
        helper.setText(R.id.comment_user_wlping, item.getWlping());
        helper.setText(R.id.comment_user_message, item.getMessage());

    }

}
