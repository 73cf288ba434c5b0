/*
 * RecyclerView adapter for subcategory cells, with view holders for a plain subcategory button and
 * for an advert header image. getItemViewType reports TYPE_ITEM for each position, and
 * getItemCount counts only the beans. So positions map one to one onto classGoodsBeans, and
 * onBindViewHolder takes the item branch. The header branch sizes its image from the screen width
 * and loads the advert picture from a fixed server base.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.data.ClassGoodsBean;

import java.util.List;

public class ClassGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; onCreateViewHolder throws for any other value.
     */
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM = 1;  //说明是不带有header的

    private List<ClassGoodsBean> classGoodsBeans;
    private Context context;
    private DisplayMetrics mDisplayMetrics;
    private AdvertBean advertBean;

    public ClassGoodsAdapter(AdvertBean advertBean, List<ClassGoodsBean> classGoodsBeans, Context context) {
        this.advertBean = advertBean;
        this.classGoodsBeans = classGoodsBeans;
        this.context = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Replaces the list reference and signals a full change, so an empty list shows nothing. The
     * list must not be null, because getItemCount calls size on it.
     */
    public void setData(List<ClassGoodsBean> classGoodsBeans) {
        this.classGoodsBeans = classGoodsBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classGoodsBeans.size();  //这种写法是不用带有header的写法
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof GoodsViewHolder) {
            GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
            ClassGoodsBean bean = classGoodsBeans.get(position);  //这种写法是不用带有header的写法
            holder.subClassTitle.setText(bean.getSubClassName());
            // "1" marks a hot subcategory. INVISIBLE, rather than GONE, keeps the cell's layout
            // the same either way.
            if ("1".equals(bean.getIsHot())) {
                holder.hotImageView.setVisibility(View.VISIBLE);
            } else {
                holder.hotImageView.setVisibility(View.INVISIBLE);
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            changeImageHeight(holder.imgHeader);
            ImageLoader.getInstance().displayImage("http://shop.example/" + advertBean.getImgUrl(), holder.imgHeader);
        }

    }

    /**
     * Changes the height in the view's existing layout params in place. For example, a 1080 px
     * width gives 1080 / 4 = 270 by integer division, then 0.29 * 270 * 3 = 234.9, which the cast
     * cuts to 234.
     */
    private void changeImageHeight(View imageView) {
        ViewGroup.LayoutParams pm = imageView.getLayoutParams();
        pm.height = (int) (0.29 * (mDisplayMetrics.widthPixels / 4) * 3);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.tab2_sub_class_item, viewGroup, false);
            holder = new GoodsViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.tab2_sub_class_head, viewGroup, false);
            holder = new HeaderViewHolder(view);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return holder;
    }

    /**
     * Every position is reported as an item, which is why onBindViewHolder can index
     * classGoodsBeans directly by position.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Compares the position with the header type value, so it is true only at position 0.
     */
    public boolean isHeaderView(int position) {
        return position == TYPE_HEADER;
    }


    /**
     * Holds the subclass button and hot badge, looked up once for each inflated cell.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {

        Button subClassTitle;
        ImageView hotImageView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            subClassTitle = (Button) itemView.findViewById(R.id.tv_subclass);
            hotImageView = (ImageView) itemView.findViewById(R.id.class_ishot);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView imgHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imgHeader = (ImageView) itemView.findViewById(R.id.imgHeader);
        }
    }
}
