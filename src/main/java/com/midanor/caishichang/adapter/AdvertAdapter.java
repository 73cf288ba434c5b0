/*
 * Serves one full-size ImageView per advert to a ViewPager. Universal Image Loader loads each
 * image by URL, and an AdvertClickListener built for that bean handles clicks. Pages are built on
 * demand and removed from the container when the pager discards them.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.utils.AdvertClickListener;

import java.util.List;

/**
 * 广告轮播的页面适配器：每页一张广告图，点击按广告类型跳转
 */
public class AdvertAdapter extends PagerAdapter {
	private Context mContext;
	private List<AdvertBean> mDatas;

	public AdvertAdapter(Context context, List<AdvertBean> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AdvertBean bean = mDatas.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(bean.getImgUrl(), imageView);
		imageView.setOnClickListener(new AdvertClickListener(mContext, bean));
		// The page must be added to the container here; the pager only keeps the returned key.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the ImageView added in instantiateItem, so it can be removed directly.
		container.removeView((View) object);
	}
}
