/*
 * Shows one row per shop on the order confirmation screen and keeps three parallel per-row arrays
 * that outside code reads: the goods total after discounts, the chosen shipping fee and the
 * buyer's note. Binding a row fills its nested goods and discount lists, applies the selected
 * shipping style and restores the note. Ticking a discount recomputes that row's total. Picking a
 * shipping style in the dialog marks it selected and rebinds every row. Each update to a total is
 * reported through PayTotalPriceListener.
 */
package com.midanor.caishichang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.dao.model.ConfirmOrderItemBean;

import java.util.List;

public class ConfirmOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ConfirmOrderItemBean> mConfirmBeanList;
    public float[] perTotalPrice;//每个店铺的商品总价
    public float[] postMoneys;//每个店铺选择的配送费用

    public String[] messages;//每个店铺的留言


    /**
     * All three arrays are sized once from the list, so a position refers to the same shop in each
     * only while the list keeps that size. Totals start at each shop's undiscounted price, and
     * fees start at 0 until a row with a selected shipping style is bound.
     */
    public ConfirmOrderAdapter(Context context, List<ConfirmOrderItemBean> confirmBeanList) {
        this.context = context;
        this.mConfirmBeanList = confirmBeanList;
        messages = new String[confirmBeanList.size()];
        perTotalPrice = new float[confirmBeanList.size()];
        postMoneys = new float[confirmBeanList.size()];

        for (int i = 0; i < perTotalPrice.length; i++) {
            perTotalPrice[i] = mConfirmBeanList.get(i).getTotalPrice();
        }
    }

    @Override
    public int getItemCount() {
        return mConfirmBeanList == null ? 0 : mConfirmBeanList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ConfirmOrderViewHolder viewHolder = (ConfirmOrderViewHolder) holder;
        final ConfirmOrderItemBean orderBean = mConfirmBeanList.get(position);
        viewHolder.name.setText(orderBean.getName());
        viewHolder.num.setText("共" + orderBean.getNum() + "件商品");
        ConfirmOrderGoodsAdapter goodsAdpter = new ConfirmOrderGoodsAdapter(context,
                orderBean.getGoodsList(), R.layout.order_goods_item);
        viewHolder.listView.setAdapter(goodsAdpter);

        //设置优惠
        YouHuiCheckBoxAdapter youHuiAdapter = new YouHuiCheckBoxAdapter(context,
                orderBean.getYouHuiList(), R.layout.youhui_select_item);
        viewHolder.youhuilist.setAdapter(youHuiAdapter);
        // Runs when a discount box changes. It rebuilds this shop's total from its full price and
        // every selected discount, stores it in perTotalPrice and shows it with the shop's stored
        // shipping fee.
        youHuiAdapter.setCheckBoxAfterListener(new YouHuiCheckBoxAdapter.CheckBoxAfterListener() {
            @Override
            public void checkBoxAfter() {
                if (mConfirmBeanList == null || mConfirmBeanList.size() <= 0) {
                    return;
                }
                ConfirmOrderItemBean item = mConfirmBeanList.get(position);

                {
                    //计算优惠后价格
                    float price = item.getTotalPrice();

                    float youhuitatal = 0;
                    List<ConfirmOrderItemBean.StrAndBool> youHuiList = item.getYouHuiList();
                    // Values of 1 or more are summed as amounts off, and values below 1 multiply
                    // the price as rates. Rates are applied as they are met, but amounts come off
                    // only after the loop, so an amount is never scaled by a rate: 100 with 10 off
                    // and a 0.8 rate gives 100*0.8-10 = 70.
                    for (int i = 0; youHuiList != null && i < youHuiList.size(); i++) {
                        if (youHuiList.get(i).isSelect) {

                            //不小于1的为减免金额，小于1的为折扣
                            if (youHuiList.get(i).price >= 1) {
                                youhuitatal += youHuiList.get(i).price;
                            } else {
                                price *= youHuiList.get(i).price;

                            }
                        }

                    }
                    price -= youhuitatal;
                    // A result below zero is clamped, so 20 with 30 off becomes 0.
                    if (price < 0) {
                        price = 0;
                    }
                    perTotalPrice[position] = price;
                    // The shown total adds the shipping fee back, while perTotalPrice keeps the
                    // goods price only.
                    viewHolder.totalPrice.setText("合计:￥" + (item.getPostmoney() + price));
                    if (listener != null) {
                        listener.payTotalPriceChange();
                    }
                }

            }
        });
        final TextView tv_postStyle = viewHolder.postStyle;
        final ConfirmOrderItemBean.StrAndBool[] postStyle = orderBean.getPostStyle();
        // Only the first selected style is used. It sets the label and the shown total (goods
        // after discounts plus fee), records the fee on the bean and in postMoneys, then notifies
        // the listener. With no selected style, neither the total text nor the fee is touched
        // here.
        for (int i = 0; postStyle != null && i < postStyle.length; i++) {
            if (postStyle[i].isSelect) {
                tv_postStyle.setText(postStyle[i].content);
                viewHolder.totalPrice.setText("合计:￥" + (perTotalPrice[position] + postStyle[i].price));
                orderBean.setPostmoney(postStyle[i].price);
                postMoneys[position] = postStyle[i].price;
                if (listener != null) {
                    listener.payTotalPriceChange();
                }
                break;

            }
        }


        viewHolder.linear_poststyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(postStyle);
            }
        });
        // Keeps each shop's note by row position, so a recycled message box shows and edits the note
        // of the row it is bound to.
        viewHolder.message.setTag(position);
        // The tag must be set before this call, because setText fires the holder's TextWatcher,
        // which writes the text back into messages at the tagged position.
        viewHolder.message.setText(messages[position]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_order_item, parent, false);
        return new ConfirmOrderViewHolder(view);
    }

    /**
     * Looks up the row's views once. The note watcher is attached per holder, not per bind, and
     * finds its slot through the tag that onBindViewHolder sets.
     */
    class ConfirmOrderViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView postStyle;
        LinearLayout linear_poststyle;
        EditText message;
        TextView num, totalPrice;
        ListView listView;
        ListView youhuilist;


        public ConfirmOrderViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.id_dianpu_name);
            postStyle = (TextView) itemView.findViewById(R.id.id_post_style);
            linear_poststyle = (LinearLayout) itemView.findViewById(R.id.id_linear_poststyle);
            message = (EditText) itemView.findViewById(R.id.id_message);
            message.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    messages[(Integer) message.getTag()] = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            num = (TextView) itemView.findViewById(R.id.id_num);
            totalPrice = (TextView) itemView.findViewById(R.id.id_totalprice);
            listView = (ListView) itemView.findViewById(R.id.goodslist);
            youhuilist = (ListView) itemView.findViewById(R.id.youhuilist);
        }
    }

    /**
     * Lists each style by name and fee. Choosing one clears every flag, marks the chosen style and
     * rebinds all rows, so the shipping loop in onBindViewHolder picks it up, updates the totals
     * and notifies the listener. Cancel only closes the dialog.
     */
    private void showDialog(final ConfirmOrderItemBean.StrAndBool[] postStyle) {
        String[] items = new String[postStyle.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = postStyle[i].content + "邮费" + postStyle[i].price + "元";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle("选择配送方式");
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < postStyle.length; i++) {
                    postStyle[i].isSelect = false;
                }
                postStyle[which].isSelect = true;
                notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private PayTotalPriceListener listener;

    public void setPayTotalPriceListener(PayTotalPriceListener listener) {
        this.listener = listener;
    }

    /**
     * Notified each time a row's perTotalPrice or postMoneys entry has just been written.
     */
    public interface PayTotalPriceListener {
        void payTotalPriceChange();
    }
}
