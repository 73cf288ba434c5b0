/*
 * Binds each coupon. Its container and two stacked halves are sized from the screen width, the
 * shop logo is loaded from the shop host plus the photo path, and the id, shop name, expiry date
 * and description are filled in. The background drawable is chosen from the coupon type.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.MyCouponBean;

import java.util.List;

public class MyCouponAdapter extends CommonAdapter<MyCouponBean> {
	
	private Context mContext;
public MyCouponAdapter(Context context, List<MyCouponBean> mDatas,
		int itemLayoutId) {
	super(context, mDatas, itemLayoutId);
	mContext = context;
}

	@Override
	public void convert(ViewHolder helper, MyCouponBean item) {
		FrameLayout frameLayout = helper.getView(R.id.id_container);
		LinearLayout linearLayout1 = helper.getView(R.id.my_coupon_layout);
		LinearLayout linearLayout2 = helper.getView(R.id.my_coupon_layout2);
		changeImageHeight(frameLayout,linearLayout1,linearLayout2); 
		
		helper.setImageByUrl(R.id.my_coupon_logo, "http://shop.example/"+item.getPhoto());
		helper.setText(R.id.my_coupon_off_info, item.getHyid()+"");
		helper.setText(R.id.my_coupon_shop_name, item.getName());
		helper.setText(R.id.my_coupon_valid_date, "截止日期："+item.getYxtime());
		helper.setText(R.id.my_coupon_off_desc, "优惠劵介绍：" + item.getSummary());
		
		// 设置优惠券背景图
		LinearLayout layout = (LinearLayout) helper.getConvertView().findViewById(
				R.id.my_coupon_layout);
		// getCouponType() must be integer text or parseInt throws. Type 0 picks the blue
		// background and 1 the green; any other value leaves whatever background the layout or a
		// recycled row last set.
		int couponType = Integer.parseInt(item.getCouponType());
		switch(couponType) {
		case 0: // 蓝色优惠劵
			layout.setBackgroundResource(R.drawable.my_coupon_blue_bg);
			break;
		case 1: // 绿色优惠劵
			layout.setBackgroundResource(R.drawable.my_coupon_green_bg);
			break;
		}
	}
	
	private void changeImageHeight(View view ,View linearLayout1 ,View linearLayout2){
		/**
		 * 根据屏幕宽度动态设置优惠券容器及上下两部分的高度
		 */
		DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
		int widthPixels= dis.widthPixels;
		
		// The container is as tall as half the screen width less 20 dp, and each half gets half of
		// that. For example, 1080 px at density 3 gives (1080 - 60) * 0.5 = 510 px, split into 255
		// and 255. An odd size loses one pixel to integer division.
		int size = (int) ((widthPixels-20*dis.density)*0.5);
		view.getLayoutParams().height = size;
		linearLayout1.getLayoutParams().height = size/2;
		linearLayout2.getLayoutParams().height = size/2;
	}
	

}
