/*
 * Builds one row per shop, each showing the shop's name, its message text, a nested list of its
 * products, a coupon picker and the shop total. Tapping a product or the shop name opens a detail
 * screen chosen by a type code on the bean. Choosing a coupon in showCouponDialog recomputes that
 * shop's discounted total on its bean and records the chosen index in mSelectYouHuiJuan. Only
 * after both updates does it notify the SelectYouHuiJuan listener. setNeedMessage picks which of
 * two row sections is visible.
 */
package com.midanor.caishichang.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.MyCouponBean;
import com.midanor.caishichang.data.OrderProductBean;
import com.midanor.caishichang.data.ShangJiaProductBean;

import java.text.DecimalFormat;
import java.util.List;

public class ShangJiaProductAdapter extends CommonAdapter<ShangJiaProductBean> {
    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Holds the chosen coupon index for each row in that shop's coupon list, where -1 means none.
     * The array is sized once from the list given at construction.
     */
    public int[] mSelectYouHuiJuan;
    /**
     * Chooses between the linear01 and linear02 sections in every row; it is true by default.
     */
    boolean isNeedMessage = true;

    public ShangJiaProductAdapter(Context context, List<ShangJiaProductBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // A null list yields a zero-length array.
        mSelectYouHuiJuan = new int[mDatas != null ? mDatas.size() : 0];
        for (int i = 0; i < mSelectYouHuiJuan.length; i++) {
            mSelectYouHuiJuan[i] = -1;
        }
    }

    @Override
    public void convert(final ViewHolder helper, final ShangJiaProductBean item) {
        helper.setText(R.id.tv_shop_name, item.getName());
        helper.setText(R.id.et_msg, item.getMessage());
        final ListView listView = helper.getView(R.id.product_listview);
        // A new OrderProductAdapter is set on every bind because a recycled row's ListView may
        // still hold another shop's products.
        listView.setAdapter(new OrderProductAdapter(mContext, item.getProducts(), R.layout.item_order_detail_list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                android.content.Intent intent = new android.content.Intent();
                // Types '1', '2', '4' and '5' open ProductDetailActivity with the id parsed as an
                // int and different 'from' extras, and '2' also sets isHide. Type '3' opens
                // CaiTaoCanDetailActivity with the id as a string, and any other type does
                // nothing. Integer.valueOf throws NumberFormatException on a non-numeric id.
                OrderProductBean bean = (OrderProductBean) parent.getItemAtPosition(position);
                if ("1".equals(bean.getGoods_type())) {
                    intent.setClass(mContext, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(bean.getId()));
                    bundle.putString("control", "list");
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if ("2".equals(bean.getGoods_type())) {
                    intent.setClass(mContext, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(bean.getId()));
                    bundle.putString("control", "list");
                    bundle.putString("from", "meishi");
                    bundle.putBoolean("isHide",true);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if ("3".equals(bean.getGoods_type())) {
                    intent.setClass(mContext, CaiTaoCanDetailActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("title", "套餐详情页面");
                    intent.putExtra("order", true);
                    mContext.startActivity(intent);
                } else if ("4".equals(bean.getGoods_type())) {
                    intent.setClass(mContext, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(bean.getId()));
                    bundle.putString("control", "list");
                    bundle.putString("from", "candi");
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else if ("5".equals(bean.getGoods_type())) {
                    intent.setClass(mContext, ProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.valueOf(bean.getId()));
                    bundle.putString("control", "list");
                    bundle.putString("from", "dangkou");
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });

        TextView mShop = helper.getView(R.id.tv_shop_name);
        mShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.content.Intent intent = new android.content.Intent();
                // Shop types '1' and '4' both open ShopDetailActivity with their extras in a
                // Bundle under SHOP_DATA, differing in control and from. Type '2' opens
                // CanteenDetailActivity and type '5' opens DangKouShopActivity with an empty name.
                // Type '3' and unknown types do nothing.
                String shop_type = item.getShop_type();
                if ("1".equals(shop_type)) {
                    intent.setClass(mContext, ShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getSid());
                    bundle.putString("control", "shop");
                    intent.putExtra("SHOP_DATA", bundle);
                    mContext.startActivity(intent);
                } else if ("2".equals(shop_type)) {
                    intent.setClass(mContext, CanteenDetailActivity.class);
                    intent.putExtra("SHOPID", item.getSid());
                    mContext.startActivity(intent);
                } else if ("3".equals(shop_type)) {
                } else if ("4".equals(shop_type)) {
                    intent.setClass(mContext, ShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.getSid());
                    bundle.putString("control", "chandi");
                    bundle.putString("from", "candi");
                    intent.putExtra("SHOP_DATA", bundle);
                    mContext.startActivity(intent);
                } else if ("5".equals(shop_type)) {
                    intent.setClass(mContext, DangKouShopActivity.class);
                    intent.putExtra("id", item.getSid());
                    intent.putExtra("name", "");
                    mContext.startActivity(intent);
                }
            }
        });
        LinearLayout mSelectYouhuijuan = helper.getView(R.id.id_select_youhuijuan);
        // Both sections are set on every bind because a recycled row may carry the other state.
        if (!isNeedMessage) {
            helper.getView(R.id.linear01).setVisibility(View.GONE);
            helper.getView(R.id.linear02).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.linear01).setVisibility(View.VISIBLE);
            helper.getView(R.id.linear02).setVisibility(View.GONE);
        }
        mSelectYouhuijuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at tap time, so it matches the row the
                // holder shows now.
                showCouponDialog(helper.getView(R.id.tv_shop_coupon), item.getCouponBeans(), helper.getPosition());
            }
        });
        // This shows the undiscounted paytotal, for example 25.5 as '￥25.50', not the discounted
        // total the dialog stores.
        helper.setText(R.id.tv_totalprice, "￥" + decimalFormat.format(item.getPaytotal()));
        helper.setText(R.id.tv_youhuiprice, item.getYhid());
    }

    /**
     * Lists the shop's coupons by summary in a light-themed dialog. A chosen index maps straight
     * back into shopCouponBeans because the array adapter was filled in the same order. With no
     * coupons the title changes and the dialog has no items to pick.
     */
    private void showCouponDialog(final TextView tvShopCoupon,
                                  final List<MyCouponBean> shopCouponBeans,
                                  final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        final ArrayAdapter<String> couponArray = new ArrayAdapter<String>(mContext, R.layout.tv_content_center);
        for (int i = 0; i < shopCouponBeans.size(); i++) {
            MyCouponBean bean = shopCouponBeans.get(i);
            couponArray.add(bean.getSummary());
        }
        builder.setTitle("选择优惠券");
        if (couponArray.isEmpty()) {
            builder.setTitle("没有优惠券");
        }
        builder.setAdapter(couponArray,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler updates the bean found at the row position in the full list.
                        ShangJiaProductBean shangJiaProductBean = mDatas.get(position);
                        double discount_paytotal;
                        MyCouponBean bean = shopCouponBeans.get(which);
                        String couponType = bean.getCouponType();
                        // The discounted total is derived from paytotal by coupon type: '184'
                        // subtracts hyid (50 - 5 = 45), '185' multiplies by hyid and divides by 10
                        // (50 × 8 / 10 = 40), and '186' subtracts pricem. '1000' keeps paytotal
                        // and stores -1, meaning no coupon. Any other type leaves the bean's
                        // discounted total as it was but still records the index.
                        if ("184".equals(couponType)) {
                            discount_paytotal = shangJiaProductBean.getPaytotal() - bean.getHyid();
                            shangJiaProductBean.setDiscount_paytotal(discount_paytotal);
                        } else if ("185".equals(couponType)) {
                            discount_paytotal = (shangJiaProductBean.getPaytotal() * bean.getHyid()) / 10;
                            shangJiaProductBean.setDiscount_paytotal(discount_paytotal);
                        } else if ("186".equals(couponType)) {
                            discount_paytotal = shangJiaProductBean.getPaytotal() - bean.getPricem();
                            shangJiaProductBean.setDiscount_paytotal(discount_paytotal);
                        } else if ("1000".equals(couponType)) {
                            discount_paytotal = shangJiaProductBean.getPaytotal();
                            shangJiaProductBean.setDiscount_paytotal(discount_paytotal);
                            which = -1;
                        }
                        // The summary is shown on the tapped row's coupon view even for type
                        // '1000'.
                        tvShopCoupon.setText(bean.getSummary());
                        mSelectYouHuiJuan[position] = which;
                        // The listener fires after the bean and the index array are updated, so it
                        // sees the new values.
                        if (ShangJiaProductAdapter.this.selectYouHuiJuan != null) {
                            ShangJiaProductAdapter.this.selectYouHuiJuan.onSelectYouHuiJuan();
                        }
                    }
                });
        builder.show();
    }

    /**
     * This listener is optional; when it is unset, a selection still updates the bean and the
     * index array.
     */
    private ShangJiaProductAdapter.SelectYouHuiJuan selectYouHuiJuan;

    public void setSelectYouHuiJuan(SelectYouHuiJuan selectYouHuiJuan) {
        this.selectYouHuiJuan = selectYouHuiJuan;
    }

    public interface SelectYouHuiJuan {
        void onSelectYouHuiJuan();
    }

    /**
     * Rows already drawn keep their old section until they are rebound.
     */
    public void setNeedMessage(boolean needMessage) {
        isNeedMessage = needMessage;
    }
}
