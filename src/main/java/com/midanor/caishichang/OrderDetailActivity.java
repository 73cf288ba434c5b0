/*
 * Shows one order's details. onCreate reads the order id, the order state and a MyOrderGoodsBean
 * from the intent, builds the views, then requests the order from the server with the saved token.
 * complete parses the reply into the header fields and a list of per-shop entries, each holding
 * its own product list, and hands that list to the adapter. btn01 opens WuLiuActivity with the
 * bean's express data. btn02 is shown only for state "3"; it asks for confirmation, and MyListener
 * then posts status 2 and hides the button on success.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.ShangJiaProductAdapter;
import com.midanor.caishichang.data.MyOrderGoodsBean;
import com.midanor.caishichang.data.OrderProductBean;
import com.midanor.caishichang.data.ShangJiaProductBean;
import com.midanor.caishichang.utils.DialogUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {
	TextView tvUserName;
	TextView tvUserTel;
	TextView tvUserAddress;
	TextView tvTotalPrice;
	TextView tvYouHui;
	TextView tvPost;
	TextView tvRealPay;
	TextView tvXiaDanTime;
	TextView tvJinbi;
	
	private ShangJiaProductAdapter adapter;
	
	/**
	 * Filled only in complete and never cleared, so each successful response appends its shop
	 * entries to any already present.
	 */
	List<ShangJiaProductBean> mShangJiaProductBeans = new ArrayList<ShangJiaProductBean>();
	
	private NoScrollListView listView;
	ImageView ivPayWay;
	private String orderId = "";
	/**
	 * Postage read from "pstotal" and shown in tvPost.
	 */
	private double mPostPage = 0;
	Button mBtn01, mBtn02;
	/**
	 * Replaced in onCreate by the "orderState" extra; only the value "3" keeps the confirm-receipt
	 * button visible.
	 */
	String mOrderState = "0";
	
	/**
	 * Source of the express id, express list and order id that the two buttons use; taken from the
	 * serializable "bean" extra.
	 */
	MyOrderGoodsBean mBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		setTitle("订单详情");
		orderId = getIntent().getStringExtra("orderId");
		mOrderState = getIntent().getStringExtra("orderState");
		mBean = (MyOrderGoodsBean) getIntent().getSerializableExtra("bean");
		initView();
		getJsonById(orderId);
	}

	
	private void initView() {
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserTel = (TextView) findViewById(R.id.tv_user_tel);
		tvUserAddress = (TextView) findViewById(R.id.tv_user_address);
		listView = (NoScrollListView) findViewById(R.id.order_detail_listview);
		tvTotalPrice = (TextView) findViewById(R.id.tv_totalprice);
		tvYouHui = (TextView) findViewById(R.id.tv_youhuiprice);
		tvPost = (TextView) findViewById(R.id.tv_postprice);
		tvRealPay = (TextView) findViewById(R.id.tv_realpay);
		tvXiaDanTime = (TextView) findViewById(R.id.tv_pay_time);
		ivPayWay = (ImageView) findViewById(R.id.iv_payway);
		tvJinbi = (TextView) findViewById(R.id.tv_jinbi);
		mBtn01 = (Button) findViewById(R.id.btn01);
		mBtn01.setOnClickListener(this);
		mBtn02 = (Button) findViewById(R.id.btn02);
		mBtn02.setOnClickListener(this);
		// Calling equals on the literal means a missing state extra (null) just hides the button
		// instead of throwing.
		if (!("3".equals(mOrderState))) {
			mBtn02.setVisibility(View.GONE);
		}
	}

	private void getJsonById(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Falls back to an empty token when none has been saved under "pref_token".
		map.put("token", pref.getString("pref_token", ""));
		ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("正在加载数据...");
		GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask();
		getStrAsyncTask.setOnCompleteListener(this);
		// Runs on a new cached thread pool; the reply comes back through this activity's complete
		// method.
		getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=order&control=listmy", map);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn01:
			intent.setClass(this, WuLiuActivity.class);
			intent.putExtra("express_id", mBean.getExpress_id());
			intent.putExtra("express_list", mBean.getExpress_list());
			startActivity(intent);
			break;
		case R.id.btn02:
			// 2 = confirm receipt
			changeOrderState(mBean.getOrderId(), 2, "-1");
			break;
		default:
			break;
		}
	}

	@Override
	public void complete(String result) {
		// When checkIsOk rejects the reply, nothing below runs and the screen keeps its layout
		// defaults.
		boolean checkIsOk = checkIsOk(result);

		try {
			if (checkIsOk) {
				JSONObject object = new JSONObject(result); 
				int jinbihy = Util.getJsonInt(object, "jinbi");
				String shname = Util.getJsonStr(object, "truename");
				String shtel = Util.getJsonStr(object, "phone");
				String address = Util.getJsonStr(object, "address");
				mPostPage = Util.getJsonDouble(object, "pstotal");
				String ddno = Util.getJsonStr(object, "ddno");
				double alltotal = Util.getJsonDouble(object, "alltotal");
				double paytotal = Util.getJsonDouble(object, "paytotal");
				String addtime = Util.getJsonStr(object, "addtime");
				String payfsid = Util.getJsonStr(object, "payfsid");
				// Maps the payment-method code to a logo: "2", "3" and "1" each pick an image, and
				// any other value leaves the ImageView unchanged.
				if ("2".equals(payfsid)) {
					ivPayWay.setImageResource(R.drawable.zhifubao_zhifu_logo_small);
				}else if("3".equals(payfsid)){
					ivPayWay.setImageResource(R.drawable.yinglian_zhifu_logo_small);
				}else if("1".equals(payfsid)){
					ivPayWay.setImageResource(R.drawable.weixin_zhifu_logo_small);

				}
				tvUserName.setText(shname);
				tvUserTel.setText(shtel);
				tvUserAddress.setText(address);
				// Java's double-to-string conversion is used directly, so 10 shows as "￥10.0" and
				// 12.5 as "￥12.5".
				tvTotalPrice.setText("￥" + (alltotal));
				tvRealPay.setText("实付款: ￥" + paytotal);
				tvPost.setText("￥" + mPostPage);
				tvXiaDanTime.setText("下单时间: " + addtime);
				tvJinbi.setText(jinbihy+"");
				// getJSONArray throws if "shangjia" is absent; the catch below then leaves the
				// header fields filled but shows no product list.
				JSONArray spku = object.getJSONArray("shangjia");
				for (int i = 0; i < spku.length(); i++) {
					JSONObject jo = spku.getJSONObject(i);
					ShangJiaProductBean bean = new ShangJiaProductBean();
					bean.setPhoto(Util.getJsonStr(jo, "photo"));
					bean.setName(Util.getJsonStr(jo, "name"));
					bean.setPaytotal(Util.getJsonDouble(jo, "paytotal"));
					// The discounted total starts equal to the shop's paid total; nothing here
					// applies a discount.
					bean.setDiscount_paytotal(bean.getPaytotal());
					bean.setNum(Util.getJsonInt(jo, "num"));
					bean.setMessage(Util.getJsonStr(jo, "bz"));
					bean.setSid(Util.getJsonStr(jo, "sid"));
					bean.setYhid(Util.getJsonStr(jo, "yhid"));
					bean.setZhuangtai(Util.getJsonStr(jo, "zhuangtai"));
					bean.setShop_type(Util.getJsonStr(jo, "shop_type"));
					List<OrderProductBean> products = new ArrayList<OrderProductBean>();
					JSONArray array = jo.getJSONArray("shangpin");
					for (int j = 0; j < array.length(); j++) {
						OrderProductBean bean2 = new OrderProductBean();
						JSONObject object2 = array.getJSONObject(j);
						bean2.setImgUrl(Util.getJsonStr(object2, "goods_image"));
						bean2.setTitle(Util.getJsonStr(object2, "goods_name"));
						// Price and quantity are stored as strings, e.g. 3.5 becomes "3.5" and a
						// count of 2 becomes "2".
						bean2.setPrice(Util.getJsonDouble(object2, "goods_price")+"");
						bean2.setNum(Util.getJsonInt(object2, "goods_num")+"");
						bean2.setProperty(Util.getJsonStr(object2, "goods_canshu"));
						bean2.setId(Util.getJsonStr(object2, "goods_id"));
						bean2.setDanwei(Util.getJsonStr(object2, "goods_danwei"));
						bean2.setGoods_type(Util.getJsonStr(object2, "goods_type"));
						products.add(bean2);
					}
					bean.setProducts(products);
					mShangJiaProductBeans.add(bean);
				}
				// Built only after every shop entry has been parsed, using the listview_order_pay
				// row layout.
				adapter = new ShangJiaProductAdapter(OrderDetailActivity.this, mShangJiaProductBeans, R.layout.listview_order_pay);
				adapter.setNeedMessage(false);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only state 2 has a confirmation dialog; any other state does nothing.
	 */
	public void changeOrderState(String orderId, int state, String sid){
		switch (state) {
		case 2:
			DialogUtil.createSercondDialog(this, "提醒", "确认收货吗?", new MyListener(orderId, state, sid));
			break;
		default:
			break;
		}
		
	}
	/**
	 * Holds the order id, target state and sid until the user confirms, then sends them to the
	 * status endpoint.
	 */
	class MyListener implements DialogUtil.DialogClickListener{
		String orderId;
		int state;
		String sid;
		public MyListener(String orderId, int state, String sid){
			this.orderId = orderId;
			this.state = state;
			this.sid = sid;
		}
		@Override
		public void onClickOk() {
			Map<String, String> map = new HashMap<String, String>();
			// Reads the token from the "zscsc" preferences file instead of the inherited pref
			// field.
			SharedPreferences pref = getSharedPreferences("zscsc", MODE_PRIVATE);
			String token = pref.getString("pref_token", "");
			map.put("token", token);
			map.put("id", orderId);
			map.put("status", state+"");
			// The sentinel "-1" means no sid; any other value is sent as the "sid" parameter.
			if (!"-1".equals(sid)) {
				map.put("sid", sid);
			}
			GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask();
			getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=order&control=zhuangtai", map);
			getStrAsyncTask.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
				
				@Override
				public void complete(String result) {
					boolean checkIsOk = checkIsOk(result);
					if (checkIsOk) {
						// For state 2, a successful reply shows a tip and hides the confirm button
						// so it cannot be pressed again.
						switch (state) {
						case 2:
							DialogUtil.createTipDialog(OrderDetailActivity.this, "提示", "收货成功");
							mBtn02.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
					// The result is set whether or not checkIsOk passed, so the calling screen
					// gets RESULT_OK after any reply.
					setResult(RESULT_OK);
				}
			});
		
		}
		@Override
		public void onClickCancel() {
			
		}
		
	}

}
