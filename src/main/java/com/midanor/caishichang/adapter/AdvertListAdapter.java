/*
 * Shows advert banners in a list. Each image is sized to the full screen width, with a height in
 * proportion to that width. The picture loads from a fixed server base plus the advert's image
 * path, and a tap opens the advert through a click listener.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.utils.AdvertClickListener;

import java.util.List;

public class AdvertListAdapter extends CommonAdapter<AdvertBean> {

    private Context mContext;

    public AdvertListAdapter(Context context, List<AdvertBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder helper, AdvertBean item) {
        ImageView imageView = helper.getView(R.id.image);
        // Rows inside an AbsListView need AbsListView.LayoutParams. The height is fixed for the
        // screen and is not read from the loaded image.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, changeImageHeight(imageView));
        imageView.setLayoutParams(param);

        changeImageHeight(imageView);
        ImageLoader.getInstance().displayImage("http://shop.example/" + item.getImgUrl(), imageView);
        imageView.setOnClickListener(new AdvertClickListener(mContext, item));
    }

    /**
     * Returns a height of 21/64 of the screen width; multiplying before dividing keeps precision,
     * e.g. a 1080 px screen gives 1080 * 21 = 22680, and 22680 / 64 = 354.
     */
    private int changeImageHeight(View view) {
        DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
        int widthPixels = dis.widthPixels;
        return widthPixels * 21 / 64;
    }
}
