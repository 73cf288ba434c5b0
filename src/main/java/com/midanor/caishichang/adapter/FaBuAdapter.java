/*
 * Fills each row of a list of published messages with its title, content, publish time and a
 * review-status label, and shows a remove button for items that can be withdrawn. A mode value set
 * through setWay hides both the status label and the remove button when it is 0. A click on remove
 * passes the row's item to the OnRemoveClick listener, if one is set.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.FaBuMessageBean;

import java.util.List;

public class FaBuAdapter extends CommonAdapter<FaBuMessageBean> {

    public FaBuAdapter(Context context, List<FaBuMessageBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void convert(ViewHolder helper, final FaBuMessageBean item) {
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.content, item.getContent());
        helper.setText(R.id.time, "发布时间: " + item.getTime());

        TextView check = helper.getView(R.id.check);
        // Statuses 0, 1 and 2 map to pending, approved and rejected labels. For any other value
        // this method leaves the label's text, color and visibility untouched.
        if ("0".equals(item.getStatus())) {
            check.setVisibility(View.VISIBLE);
            check.setText("未审核");
            check.setTextColor(0xff009640);
        } else if ("1".equals(item.getStatus())) {
            check.setVisibility(View.VISIBLE);
            check.setText("审核通过");
            check.setTextColor(0xff009640);
        } else if ("2".equals(item.getStatus())) {
            check.setVisibility(View.VISIBLE);
            check.setText("未通过审核");
            check.setTextColor(0xffff0000);
        }
        // Checked after the status branch, so mode 0 overrides whatever visibility that branch
        // set.
        if( mWay == 0){
            check.setVisibility(View.INVISIBLE);
        }

        // Only items whose is_by is "0" get the divider and remove button, and only when the mode
        // is not 0. The click listener is set again on each bind, so it always refers to this
        // row's item.
        if ("0".equals(item.getIs_by()) && mWay != 0) {
            // 非报名信息才可以取消发布
            helper.getView(R.id.diver_linear).setVisibility(View.VISIBLE);
            helper.getView(R.id.remove).setVisibility(View.VISIBLE);
            helper.getView(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRemoveClick != null) {
                        mRemoveClick.removeItem(item);
                    }
                }
            });
        } else {
            helper.getView(R.id.diver_linear).setVisibility(View.GONE);
            helper.getView(R.id.remove).setVisibility(View.GONE);
        }

    }

    private OnRemoveClick mRemoveClick;
    /** 0 - 不显示审核状态和取消发布按钮 */
    private int mWay = 1;

    public void setWay(int way){
        this.mWay = way;
    }

    public void setOnRemoveClick(OnRemoveClick removeClick) {
        this.mRemoveClick = removeClick;
    }

    public interface OnRemoveClick {
        void removeItem(FaBuMessageBean item);
    }
}
