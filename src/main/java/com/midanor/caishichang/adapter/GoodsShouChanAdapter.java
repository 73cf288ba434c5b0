/*
 * Binds each collected goods entry with its title, a yen price, a sold count, and an image loaded
 * from the shop host plus the stored relative path. The image height is set to half of the screen
 * width less 30 dp.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.ShouChanItemBean;

import java.util.List;

public class GoodsShouChanAdapter extends CommonAdapter<ShouChanItemBean>{
	
	private Context mContext;
	
	public GoodsShouChanAdapter(Context context, List<ShouChanItemBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder helper, ShouChanItemBean item) {
		
		helper.setText(R.id.title, item.getGoodsTitle());
		helper.setText(R.id.price, "￥"+item.getGoodsPrice());
		helper.setText(R.id.sold, "已售"+item.getSold_num()+"件");
		
		ImageView imageView = helper.getView(R.id.image);
		changeImageHeight(imageView);
		helper.setImageByUrl(R.id.image, "http://shop.example/"+item.getGoodsImgUrl());
	}
	
	private void changeImageHeight(View view){
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		int widthPixels= dis.widthPixels;
		
		// Only the height changes here. For example, 1080 px at density 3 gives (1080 - 90) / 2 =
		// 495 px.
		view.getLayoutParams().height = (int) ((widthPixels-30*dis.density)/2);
	}
	
}
