/*
 * Binds each order in the user's order list with its number, total item count, total price and
 * state, a nested list of its goods, and two action buttons chosen by the state. Tapping a goods
 * row opens payment for unpaid orders and the detail screen otherwise. The buttons delete an
 * unpaid order, show shipping, confirm receipt or start payment. Deleting and confirming call back
 * into MyOrderActivity through changeOrderState, and the payment and detail screens start with
 * request code 55, so the adapter's context must be that activity.
 */
package com.midanor.caishichang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.midanor.caishichang.AppraiseActivity;
import com.midanor.caishichang.OrderDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.WuLiuActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.activity.PaymentActivity;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.MyOrderGoodsBean;

import java.text.DecimalFormat;
import java.util.List;

public class MyOrderGoodsAdapter extends CommonAdapter<MyOrderGoodsBean> {
	
	DecimalFormat format = new DecimalFormat("#0.00");
	

	Context mCcontext ;
	public MyOrderGoodsAdapter(Context context, List<MyOrderGoodsBean> mDatas,
			int itemLayoutId , int tabPosition) {
		super(context, mDatas, itemLayoutId);
		mCcontext = context ;
	}
 
	@Override
	public void convert(ViewHolder helper,final MyOrderGoodsBean item) {
		helper.setText(R.id.my_order_shop_name, "No."+ item.getDdno());
		int num = 0 ;
		// The null check in the loop condition makes a missing goods list count as 0 items. For
		// example, goods with num 2 and 3 show 共5件商品.
		for (int i = 0; item.getmGoodsList()!=null&&i < item.getmGoodsList().size(); i++) {
			 num += item.getmGoodsList().get(i).getNum();
		}
		helper.setText(R.id.my_order_goods_total_count, "共"+num+"件商品");
		helper.setText(R.id.my_order_goods_total_cost , "合计:￥"+item.getTotalPrice());
		helper.setText(R.id.my_order_btn02, item.getMyOrderState());
		if(item.getmGoodsList()!=null&&item.getmGoodsList().size()>0){
			ListView listView = helper.getView(R.id.listview); 
			// A fresh adapter is made on each bind, so a recycled row's nested list always shows
			// this order's goods.
			ShangJiaOrderListAdapter adapter = new ShangJiaOrderListAdapter(mCcontext,
					item.getmGoodsList(), R.layout.listview_shangjia_order);
			adapter.setOrderAndSid(item.getOrderId());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					
					// State "0" goes to payment with only the ids. Any other state goes to the
					// detail screen with the state and the whole bean, which must therefore be
					// Serializable or Parcelable to fit in the Intent.
					if("0".equals(item.getMyOrderState())){
						intent.setClass(mContext, PaymentActivity.class);
					}else{
						intent.setClass(mContext, OrderDetailActivity.class);
						intent.putExtra("orderState", item.getMyOrderState());
						//非待付款订单，将完整数据对象传给订单详情
						intent.putExtra("bean", item);
					}
					
					intent.putExtra("orderId", item.getOrderId());
					intent.putExtra("shopId", item.getShopId());
					((Activity)mContext).startActivityForResult(intent,55);
				}
			});
		}
		
		// Stays -1 if the state is null or not numeric. Since -1 matches no case below, both
		// buttons stay hidden.
		int orderState = -1;
		try {
			orderState = Integer.parseInt(item.getMyOrderState().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		/*
		 * 第一个按钮操作：删除订单/查看物流/评论
		 * 第二个按钮操作：付款/确认收货
		 */
		Button button01 = helper.getView(R.id.my_order_btn01);
		Button button02 = helper.getView(R.id.my_order_btn02);
		// Both buttons are hidden first because rows are recycled. button01 stays INVISIBLE and
		// keeps its space, while button02 is GONE. Only states 0 and 3 show them.
		button01.setVisibility(View.INVISIBLE);
		button02.setVisibility(View.GONE);
		switch(orderState) {
		case 0: // 未付款
			button01.setVisibility(View.VISIBLE);
			button01.setText("删除订单");
			button01.setTag(0);
			button02.setVisibility(View.VISIBLE);
			button02.setText("等待付款");
			button02.setTag(0);
			break;
		case 3: // 已发货
			button01.setVisibility(View.VISIBLE);
			button01.setText("查看物流");
			button01.setTag(3);
			
			button02.setVisibility(View.VISIBLE);
			button02.setTag(3);
			button02.setText("确认收货");
			break;
		}
		
		//按钮一：分别对应删除未付款订单，查看物流，评论
		button01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tag set in convert picks the action, and the cast expects an Integer tag.
				int tag = (Integer) v.getTag();
				switch (tag) {
				// Deleting passes 1 and "-1" to changeOrderState. Confirming receipt passes 2 and
				// "-1".
				case 0:
					//删除订单
					((MyOrderActivity) mContext).changeOrderState(item.getOrderId(),
							1, "-1");
					break;
				case 3:
					// 查看物流
					intent.setClass(mContext, WuLiuActivity.class);
					intent.putExtra("express_id", item.getExpress_id());
					intent.putExtra("express_list", item.getExpress_list());
					mContext.startActivity(intent);
					break;
				case 4:
					// 评论
					intent.setClass(mContext, AppraiseActivity.class);
					intent.putExtra("orderId", item.getOrderId());
					mContext.startActivity(intent);
					break;
				}
			}
		});
		
		button02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int tag = (Integer) v.getTag();
				switch (tag) {
				// Payment opens for a result with the order id and a title, using the same request
				// code 55 as the row click.
				case 0:
					// 跳转到付款界面
					intent.setClass(mContext, PaymentActivity.class);
					intent.putExtra("orderId", item.getOrderId());
					intent.putExtra("title", "确认付款");
					((Activity)mContext).startActivityForResult(intent,55);
					break;
				case 3:
					// 确认收货
					((MyOrderActivity) mContext).changeOrderState(item.getOrderId(),
							2, "-1");
					break;
				}
			}
		});
	}

}
