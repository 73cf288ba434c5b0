/*
 * Shows the dishes of an order being prepared and lets the user change each dish's quantity or
 * remove it. Each bind creates a BtnClickListener for the row's reduce, add and remove buttons.
 * The listener reads the current count from the row's TextView, writes the new count into the
 * shared data list, updates the text, and reports the whole list through OnItemChange. Removing
 * plays a slide-out animation on the row, then refreshes the adapter.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.MenuToCommitBean;

import java.util.List;

public class MenuToCommitAdapter extends CommonAdapter<MenuToCommitBean>{
	Context context ;
	TextView number;
	ImageView reduce;
	ImageView add;
	ImageView delete;
	/**
	 * Optional callback. Every change path checks it for null, so the adapter works without one.
	 */
	OnItemChange onItemChange ;
	
	public MenuToCommitAdapter(Context context, List<MenuToCommitBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context ;
	}

	@Override
	public void convert(ViewHolder helper, MenuToCommitBean item) {
//		美食图片与名称
		helper.setImageByUrl(R.id.product_item_image, item.getImgUrl());
		helper.setText(R.id.product_item_name, item.getTitle());
//		美食售价
		helper.setText(R.id.product_item_price, "￥"+item.getPriceOff());
//		美食原价
		helper.setText(R.id.product_item_pre_price, "￥"+item.getPriceOld());
//		美食数量
		helper.setText(R.id.product_item_num, item.getNumber()+"");
		//设置中划线
		TextView tvPrePrice = helper.getView(R.id.product_item_pre_price);
		// setFlags replaces the paint's flag set with the strike-through flag, so the original
		// price shows crossed out.
		tvPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
//		减号按钮
		reduce = helper.getView(R.id.product_item_reduce);
//		加号按钮
		add = helper.getView(R.id.product_item_add);
//		删除按钮
		delete = helper.getView(R.id.product_item_remove);
//		美食数量显示的TextView
		number = (TextView) helper.getConvertView().findViewById(R.id.product_item_num);
		// A new listener is made on each bind and holds this row's position, so the position is
		// current again when a recycled row is rebound.
		BtnClickListener listener = new BtnClickListener(number, mDatas, helper.getPosition(),helper);
//		将点击事件出绑定到按钮上
		reduce.setOnClickListener(listener);
		add.setOnClickListener(listener);
		delete.setOnClickListener(listener);
	}
	
	public void setOnItemChange(OnItemChange onItemChange) {
		this.onItemChange = onItemChange;
	}

	class BtnClickListener implements View.OnClickListener{
		
		private TextView textView ;
		private List<MenuToCommitBean> mDatas ;
		private int mPosition ;
		private ViewHolder holder;
		/**
		 * Read fresh from the TextView on each click, so the shown number is the source of the
		 * count rather than the bean.
		 */
		int count ; 

		public BtnClickListener(TextView textView, List<MenuToCommitBean> mDatas ,int position ,ViewHolder holder) {
			super();
			this.textView = textView;
			this.mDatas = mDatas;
			this.mPosition = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// The text was set from getNumber() in convert, so it holds a plain integer.
			count = Integer.valueOf(textView.getText().toString());
			switch (v.getId()) {
			
//			减少数量的处理
			case R.id.product_item_reduce:
				// This button never takes the quantity below 1. At 1 the tap only shows a toast
				// and leaves the data and callback untouched.
				if(count==1){
					Toast.makeText(context, "不能再少啦", Toast.LENGTH_SHORT).show();
				}else {
					count -- ;
					mDatas.get(mPosition).setNumber(count);
					textView.setText(count+"");
					if(onItemChange!=null){
						onItemChange.itemLeft(mDatas);
					}
				}
				break;
				
//			增加数量的处理
			case R.id.product_item_add:
				// No upper limit is applied. The bean, the text and the callback are all updated
				// just as for a decrease.
				count ++;
				mDatas.get(mPosition).setNumber(count);
				textView.setText(count+"");
				if(onItemChange!=null){
					onItemChange.itemLeft(mDatas);
				}
				break;
				
//			删除条目的处理
			case R.id.product_item_remove:
				// When one item or fewer remains, the tap only shows a toast and nothing is
				// animated or removed.
				if(mDatas!=null&&mDatas.size()<=1){
					Toast.makeText(context, "再册就没有啦", Toast.LENGTH_SHORT).show();
				}
				else{
					// The bean is captured now so that the later removal targets this object.
					final MenuToCommitBean item = mDatas.get(mPosition);
					Animation animation = AnimationUtils.loadAnimation(context , R.anim.slide_out_right);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The removal waits until the slide-out animation ends, so the row is
							// not rebound while it is still animating. The tapped dish is removed,
							// not the one at its old index, and only while another dish remains.
							if(mDatas.size()>1){
								mDatas.remove(item);
							}
							notifyDataSetChanged();
							//接口回调
							if(onItemChange!=null){
								onItemChange.itemLeft(mDatas);
							}
						}
					});
					// The animation runs on the row's whole view, and the data list stays
					// unchanged until it ends.
					holder.getConvertView().startAnimation(animation);
				}
			default :
				break ;
			}
		}
	}
	/**
	 * Receives the full list after every quantity change or removal, so the receiver sees the
	 * current quantities of all dishes.
	 */
	public static interface OnItemChange{
		/**
		 * 点击按钮的时候回调该方法
		 * mDatas  集合
		 */
		public void itemLeft(List<MenuToCommitBean> mDatas);
	}
}
