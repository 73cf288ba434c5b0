/*
 * Binds each browse entry to a grid cell. The cell's frame is sized as a square from the screen
 * width, the goods image is loaded from its URL, and the title, a price line with its unit and a
 * hot mark are filled in. The frame is resized on every bind, so recycled cells keep the same
 * size.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.GoodsBrowseBean;

import java.util.List;

public class GoodsBrowseCategoryAdapter extends CommonAdapter<GoodsBrowseBean> {
	
	public GoodsBrowseCategoryAdapter(Context context, List<GoodsBrowseBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, GoodsBrowseBean item) {
		FrameLayout frame = helper.getView(R.id.frame_container);
		changeImageHeight(frame); 
		
		helper.setImageByUrl(R.id.id_image, item.getGoodsImgUrl());
		helper.setText(R.id.name, item.getGoodsTitle());
	
		helper.setText(R.id.id_price, "¥"+item.getGoodsPrice()+"/"+item.getDanwei());
		
		// Only the exact string "1" counts as hot, and a null value is handled because the literal
		// calls equals. Other cells use INVISIBLE, so they keep the mark's layout space.
		if("1".equals(item.getIsHot())){
			helper.getView(R.id.iv_mark).setVisibility(View.VISIBLE);
		}else{
			helper.getView(R.id.iv_mark).setVisibility(View.INVISIBLE);
		}
	}
	
	private void changeImageHeight(View view){
		/**
		 * 根据屏幕宽度动态设置图片容器的宽高
		 */
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		int widthPixels= dis.widthPixels;
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// widthPixels * 2/3 is integer math done before the float density term is subtracted. For
		// example, 1080 px wide at density 3 gives 720 - 90 = 630, so each side is 315 px.
		int size = (int) (widthPixels * 2/3-30*dis.density)/2;
		params.height = size;
		params.width = size;
		view.setLayoutParams(params);
	}
}
