/*
 * Binds a list of product beans to RecyclerView rows. onCreateViewHolder inflates one
 * product_list_item layout per holder, ProductHolder looks up its child views once, and
 * onBindViewHolder fills them from the bean at the bound position. The adapter keeps the caller's
 * list reference rather than a copy of it, so items added to or removed from that list appear only
 * after the owner calls one of RecyclerView's notify methods.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.data.ProductListItemBean;

import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ProductListItemBean> productListItemBeans;
    private Context context;

    public ProductRecyclerAdapter(List<ProductListItemBean> productListItemBeans, Context context) {
        this.productListItemBeans = productListItemBeans;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return productListItemBeans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder ignores viewType and only ever creates
        // ProductHolder.
        ProductHolder holder = (ProductHolder) viewHolder;
        ProductListItemBean bean = productListItemBeans.get(position);

        // Price, old price, minimum order and sold count are concatenated as the bean returns
        // them, with no number formatting.
        ImageLoader.getInstance().displayImage(bean.getImgUrl(), holder.imageView);
        holder.name.setText(bean.getName());
        holder.desc.setText(bean.getDesc());
        holder.price.setText("¥"+bean.getPrice());
        holder.prePrice.setText("¥"+bean.getPrePrice());
        // The strike-through flag is set again on every bind, so a recycled holder keeps the old
        // price struck through.
        holder.prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   //中划线
        holder.outSend.setText("外卖："+bean.getOutSend()+"元起送");
        holder.sold.setText("已售："+bean.getSold()+"份");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so the row takes layout params from the parent while RecyclerView
        // does the attaching itself.
        View view = LayoutInflater.from(context).inflate(R.layout.product_list_item, viewGroup, false);
        return new ProductHolder(view);
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView name;
        TextView desc;
        TextView price;
        TextView prePrice;
        TextView outSend;//外卖
        TextView sold;

        /**
         * Each child view is found once per holder and reused on every rebind, so onBindViewHolder
         * never calls findViewById.
         */
        public ProductHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.product_item_image);
            name = (TextView) itemView.findViewById(R.id.product_item_name);
            desc = (TextView) itemView.findViewById(R.id.product_item_desc);
            price = (TextView) itemView.findViewById(R.id.product_item_price);
            prePrice = (TextView) itemView.findViewById(R.id.product_item_pre_price);
            outSend = (TextView) itemView.findViewById(R.id.product_item_out_send);
            sold = (TextView) itemView.findViewById(R.id.product_item_sold);
        }
    }
}
