/*
 * Lists the goods of one order and decides from each good's state text in getParm which action
 * buttons the row shows and what they do. The owner sets the order id with setOrderAndSid. The
 * click listeners read that field when tapped, not when bound, so they use the id in force at tap
 * time. Received goods call back into MyOrderActivity, return and exchange states open
 * WuLiuActivity, and finished orders open AppraiseActivity for a result. mContext must therefore
 * be a MyOrderActivity for the received-state buttons to work.
 */
package com.midanor.caishichang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.midanor.caishichang.AppraiseActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.WuLiuActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.model.GoodItemBean;

import java.text.DecimalFormat;
import java.util.List;

public class ShangJiaOrderListAdapter extends CommonAdapter<GoodItemBean> {

    /**
     * '#0.00' always gives two decimals and a leading zero, so 0.5 becomes '0.50' and 7 becomes
     * '7.00'.
     */
    DecimalFormat format = new DecimalFormat("#0.00");
    private String orderId;

    public ShangJiaOrderListAdapter(Context context, List<GoodItemBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, final GoodItemBean bean) {
        helper.setText(R.id.my_order_goods_name, bean.getTitle());
        helper.setText(R.id.my_order_parm, bean.getParm());
        helper.setText(R.id.my_order_price, "总计：￥" + format.format(bean.getPrice()));
        helper.setText(R.id.my_order_number, "x" + bean.getNum());
        helper.setImageByUrl(R.id.my_order_image, "http://market.example/" + bean.getPhoto());
        LinearLayout linearLayout = helper.getView(R.id.btn_container);
        // Each branch sets the container's visibility, the button text and btn02's visibility
        // again because rows are recycled.
        if ("已收货".equals(bean.getParm())) {
            linearLayout.setVisibility(View.VISIBLE);
            // For received goods, btn01 sends state 4 and btn02 sends state 3 to changeOrderState,
            // each with this good's shop id.
            Button btn01 = helper.getView(R.id.my_order_btn01);
            btn01.setText("申请换货");
            Button btn02 = helper.getView(R.id.my_order_btn02);
            btn02.setVisibility(View.VISIBLE);
            btn01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyOrderActivity) mContext).changeOrderState(orderId, 4, bean.getShopId());
                }
            });
            btn02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyOrderActivity) mContext).changeOrderState(orderId, 3, bean.getShopId());
                }
            });

        } else if ("申请退货".equals(bean.getParm())
                || "申请换货".equals(bean.getParm())
                || "完成换货".equals(bean.getParm())) {
            linearLayout.setVisibility(View.VISIBLE);
            Button btn01 = helper.getView(R.id.my_order_btn01);
            // Return and exchange states offer only the tracking screen, which is given the good's
            // express id and express list.
            btn01.setText("查看物流");
            Button btn02 = helper.getView(R.id.my_order_btn02);
            btn02.setVisibility(View.GONE);
            btn01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, WuLiuActivity.class);
                    intent.putExtra("express_id", bean.getExpress_id());
                    intent.putExtra("express_list", bean.getExpress_list());
                    mContext.startActivity(intent);
                }
            });
        } else if ("完成订单".equals(bean.getParm())) {
            linearLayout.setVisibility(View.VISIBLE);
            final Button btn01 = helper.getView(R.id.my_order_btn01);
            btn01.setText("评价");
            final Button btn02 = helper.getView(R.id.my_order_btn02);
            btn02.setVisibility(View.GONE);
            btn01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AppraiseActivity.class);
                    // The screen is started for a result with MyOrderActivity.PRAISE as the
                    // request code, which needs mContext to be an Activity.
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("shopId", bean.getShopId());
                    ((Activity) mContext).startActivityForResult(intent, MyOrderActivity.PRAISE);
                }
            });
        } else {
            // Any other state, including a null parm, hides the whole button row.
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Until this is called, every button sends a null order id.
     */
    public void setOrderAndSid(String id) {
        this.orderId = id;
    }
}
