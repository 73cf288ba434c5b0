/*
 * Shows a pending order for payment and sends it to Alipay or WeChat Pay. onCreate loads the
 * order; complete() fills the buyer details and builds one ShangJiaProductBean per shop, each with
 * its coupons. Coupon picks from the adapter and the coin amount from CoinDialog both call
 * onSelectYouHuiJuan, which recomputes totalPrice. The confirm button posts the shop and coupon
 * choices, then starts the chosen payment. Alipay's answer comes back through dataHandler and
 * handleMessage. WeChat's answer comes back through the broadcast receiver or onNewIntent.
 * btnConfirm stays disabled while a payment is in progress and is re-enabled on the handled
 * rejection paths.
 */
package com.midanor.caishichang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.ShangJiaProductAdapter;
import com.midanor.caishichang.adapter.ShangJiaProductAdapter.SelectYouHuiJuan;
import com.midanor.caishichang.data.CouponBean;
import com.midanor.caishichang.data.MyCouponBean;
import com.midanor.caishichang.data.OrderProductBean;
import com.midanor.caishichang.data.ShangJiaProductBean;
import com.midanor.caishichang.data.WXOrderInfoBean;
import com.midanor.caishichang.pay.alipay.PayResult;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.GetStrAsyncTask.OnCompleteListener;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.widget.NoScrollListView;
import com.midanor.caishichang.widget.PayResultDialog;
import com.midanor.caishichang.widget.SelectPayWayDialog;
import com.midanor.caishichang.widget.SelectPayWayDialog.OnSelectClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the order load, view clicks, pay-way selection, coupon changes and
 * Handler messages.
 */
public class PaymentActivity extends BaseActivity implements OnCompleteListener
		,OnClickListener,OnSelectClick,SelectYouHuiJuan,Callback{

	private NoScrollListView listView;
	private ShangJiaProductAdapter adapter;
	private TextView tvUserName,tvUserTel,tvUserAddress;
	private TextView tvTotalPrice,tvShopName,tvOrderStatus,tvGoldCoin,tvExpressName;
	private EditText etMessage;
	
	private TextView tvShopCoupon,tvGlobalCoupon,tvCoin;
	private Button btnConfirm;
	private String orderId,shopId;
	private String orderNo;
	/**
	 * Coin balance from the order's "jinbi" field; it is the upper limit CoinDialog accepts.
	 */
	private int userCoin;
	private int shopCouponChoose = -1;
	private int globalCouponChoose = -1;
	private float basePrice=0f;
	/**
	 * Amount shown and checked before paying: shop amounts after coupons, plus postage, minus the
	 * coin deduction.
	 */
	private float totalPrice = 0f;
	/**
	 * Read from "pstotal" and added once to the whole order, not once per shop.
	 */
	private double postage = 0;   //邮费
	/**
	 * Coins the user entered; they are sent as "jinbi" in the pay request and subtracted as
	 * mUseCoin / mBilv.
	 */
	private int mUseCoin = 0;
	private List<CouponBean> shopCouponBeans;
	private List<CouponBean> globalCouponBeans;
	private PayResultDialog mPayResultDialog;
	private Handler dataHandler;
	
	
	/**
	 * The what code PayRunnable uses to return the Alipay result to handleMessage.
	 */
	private static final int MSG_PAY_RESULT = 3;

	//按照顺序分别是：支付宝、银联、微信
	final int PAY_ALIPAY=0,PAY_YINLIAN=1,PAY_WEIXIN=2;
	/**
	 * Holds one of PAY_ALIPAY, PAY_YINLIAN or PAY_WEIXIN; it is set only by OnSelect and read by
	 * payOrder.
	 */
	int mPayWay=0;//默认使用支付宝支付
	SelectPayWayDialog mSelectPayWayDialog;
	LinearLayout mSelect_pay_way;
	ImageView mIv_pay_way;
	
	/**
	 * Runs the blocking Alipay call off the main thread; it is shut down and set to null in
	 * onDestroy.
	 */
	private ExecutorService mExecutorService =  Executors.newFixedThreadPool(2);
	MyBroadCastReciver mReciver;
	/**
	 * Shared with the adapter, which shows it and tracks each shop's coupon choice by position in
	 * this list.
	 */
	List<ShangJiaProductBean> mShangJiaProductBeans = new ArrayList<>();
	final IWXAPI mWXApi = WXAPIFactory.createWXAPI(this, null); 
	/**
	 * Formats prices with two decimals, e.g. 55.5 becomes "55.50".
	 */
	DecimalFormat mFormat = new DecimalFormat("#0.00");
	/**
	 * Coins per unit of currency. When it is 0, coins give no deduction, which also avoids
	 * dividing by zero.
	 */
	private double mBilv=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		setTitle(getIntent().getStringExtra("title"));
		
		Intent intent=getIntent();
		orderId=intent.getStringExtra("orderId");
		shopId = intent.getStringExtra("shopId");
		System.out.println(shopId+"---");
		
		//处理本页数据的Handler
		dataHandler = new Handler(this);
		// initView starts the order request, so the click handlers and dialogs are ready by the
		// time the response fills the views.
		initView();
		//注册微信支付
		mWXApi.registerApp("YOUR_WECHAT_APP_ID");
		//注册微信支付结果广播的接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caishichang.pts.weixinpay");
		mReciver = new MyBroadCastReciver();
		// From Android 13 a runtime receiver must say whether it is exported; this one takes only
		// broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReciver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReciver, filter);
		}
		
	}
	
	@SuppressWarnings("unused")
	private void initView(){
		mPayResultDialog = new PayResultDialog(PaymentActivity.this, R.style.DailyDiscountTypeDialogStyle);
		
		listView=(NoScrollListView) findViewById(R.id.order_detail_listview);
		// The request runs in the background, and complete() fills the views looked up below when
		// it returns.
		getJsonById(orderId);
		tvUserName=(TextView) findViewById(R.id.tv_user_name);
		tvUserTel=(TextView) findViewById(R.id.tv_user_tel);
		tvUserAddress=(TextView) findViewById(R.id.tv_user_address);
		
		tvTotalPrice=(TextView) findViewById(R.id.tv_total_price);
		
		tvShopName=(TextView) findViewById(R.id.tv_shop_name);
			
		tvOrderStatus=(TextView) findViewById(R.id.tv_order_status);
		
		tvGoldCoin=(TextView) findViewById(R.id.tv_gold_coin);
		tvExpressName=(TextView) findViewById(R.id.tv_express_name);
		
		etMessage=(EditText) findViewById(R.id.et_message);
		
		tvShopCoupon=(TextView) findViewById(R.id.tv_shop_coupon);
		tvGlobalCoupon=(TextView) findViewById(R.id.tv_global_coupon);
		tvCoin=(TextView) findViewById(R.id.tv_coin);
		
		btnConfirm=(Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		tvShopCoupon.setOnClickListener(this);
		tvGlobalCoupon.setOnClickListener(this);
		tvCoin.setOnClickListener(this);
		 
		mSelect_pay_way = (LinearLayout) findViewById(R.id.select_pay_way);
		mSelect_pay_way.setOnClickListener(this);
		mSelectPayWayDialog = new SelectPayWayDialog(PaymentActivity.this, R.style.DailyDiscountTypeDialogStyle);
		mSelectPayWayDialog.setOnSelectClick(this);
		mIv_pay_way = (ImageView) findViewById(R.id.iv_pay_way);
	}
	
	/**
	 * Posts the order id and the saved login token to the payment endpoint, with this activity as
	 * the completion listener.
	 */
	@SuppressLint("InlinedApi")
	private void getJsonById(String id){
		Map<String, String> values = new HashMap<String, String>();
		values.put("id", id);
		values.put("token", pref.getString("pref_token", ""));
		ProgressDialog dialog = new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),"https://market.example/api/?action=order&control=payment", values);
	}

	/**
	 * Fills the page from the order response. If "returns" is 0, only the server message is shown.
	 * If it is 1, the buyer, the shops, the goods and the coupons are read. Any JSON or number
	 * error is caught and stops the filling at that point.
	 */
	@Override
	public void complete(String result) {
		try {
			JSONObject object=new JSONObject(result);
			int code=object.getInt("returns");
			if (code==0) {
				Util.showToast(PaymentActivity.this,Util.getJsonStr(object, "message"));
			}else if (code==1) {
				String ddno=object.getString("ddno");
				setTitle("订单号:"+ddno);
				String jinbihy=object.getString("jinbi");
				String shname=object.getString("truename");
				String shtel=object.getString("phone");
				String address=object.getString("address");
				postage = Util.getJsonDouble(object, "pstotal");
				mBilv = Util.getJsonDouble(object, "bilv");
				// Converted to int so CoinDialog can compare it against what the user enters.
				userCoin=Integer.valueOf(jinbihy);
				orderNo=ddno;
				Log.e("PaymentLog", "shname--"+shname);
				tvUserName.setText(shname);
				tvUserTel.setText(shtel);
				tvUserAddress.setText(address);
				tvGoldCoin.setText(jinbihy);
				tvExpressName.setText("￥"+mFormat.format(postage));
				JSONArray spku=object.getJSONArray("shangjia");
				for (int i = 0; i < spku.length(); i++) {
					JSONObject jo = spku.getJSONObject(i);
					ShangJiaProductBean bean = new ShangJiaProductBean();
					bean.setPhoto(Util.getJsonStr(jo, "photo"));
					bean.setName(Util.getJsonStr(jo, "name"));
					bean.setPaytotal(Util.getJsonDouble(jo, "paytotal"));
					// The discounted amount starts equal to the shop's full amount, and later
					// coupon choices change it from there.
					bean.setDiscount_paytotal(bean.getPaytotal());
					bean.setNum(Util.getJsonInt(jo, "num"));
					bean.setMessage(Util.getJsonStr(jo, "bz"));
					bean.setSid(Util.getJsonStr(jo, "sid"));
					
					List<OrderProductBean> goods = new ArrayList<OrderProductBean>();
					JSONArray array = jo.getJSONArray("shangpin");
					for (int j = 0; j < array.length(); j++) {
						 OrderProductBean bean2 = new  OrderProductBean();
						JSONObject object2 = array.getJSONObject(j);
						bean2.setImgUrl(Util.getJsonStr(object2, "goods_image"));
						bean2.setTitle(Util.getJsonStr(object2, "goods_name"));
						bean2.setPrice(Util.getJsonDouble(object2, "goods_price")+"");
						bean2.setNum(Util.getJsonInt(object2, "goods_num")+"");
						bean2.setProperty(Util.getJsonStr(object2, "goods_canshu"));
						bean2.setId(Util.getJsonStr(object2, "goods_id"));
						bean2.setDanwei(Util.getJsonStr(object2, "goods_danwei"));
						goods.add(bean2);
					}
					bean.setProducts(goods);
					
					List<MyCouponBean> youhuijuans = new ArrayList<MyCouponBean>();
					JSONArray array3 = jo.getJSONArray("youhuijuan");
					for (int j = 0; j < array3.length(); j++) {
						 MyCouponBean bean2 = new  MyCouponBean();
						JSONObject object2 = array3.getJSONObject(j);
						bean2.setCouponType(Util.getJsonStr(object2, "yhid"));
						bean2.setHyid(Util.getJsonDouble(object2, "price"));
						bean2.setId(Util.getJsonStr(object2, "id"));
						bean2.setPricem(Util.getJsonDouble(object2, "pricem"));
						youhuijuans.add(bean2);
					}
					// Filtering uses the shop's full amount, so a threshold coupon survives only
					// if this shop alone reaches its threshold.
					doFilt(youhuijuans,bean.getPaytotal());
					Log.e("PaymentLog", "youhuijuanssize---"+youhuijuans.size());
					// Added after filtering, so the "no coupon" choice is never removed and is
					// always the last entry.
					youhuijuans.add(new MyCouponBean("不使用优惠券","1000"));
					bean.setCouponBeans(youhuijuans);
					
					mShangJiaProductBeans.add(bean);
					
				}
				
				adapter = new ShangJiaProductAdapter(this, mShangJiaProductBeans, R.layout.listview_order_pay);
				adapter.setSelectYouHuiJuan(this);
				listView.setAdapter(adapter);
				
				//计算总价
				totalPrice=0;
				// Initial total with no coupons or coins. For example, shops of 20.5 and 30 plus
				// postage 5 show "￥55.50".
				for (int i = 0; i < mShangJiaProductBeans.size(); i++) {
					totalPrice += mShangJiaProductBeans.get(i).getDiscount_paytotal();
				}
				totalPrice += postage;
				tvTotalPrice.setText("￥"+mFormat.format(totalPrice));
				
			}
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * 生成优惠券说明文字，并去掉未达到满减金额的优惠券
	 * @param youhuijuans 优惠券列表
	 * @param mTotalPrice 商家订单金额
	 */
	private void doFilt(List<MyCouponBean> youhuijuans,double mTotalPrice){
		// A null or empty list is left as it is, so the caller still appends the "no coupon"
		// entry.
		if (youhuijuans==null||youhuijuans.size()<=0) {
			return;
		}
		List<MyCouponBean> tempCouponBeans = new ArrayList<MyCouponBean>();
		for (int i = 0; i < youhuijuans.size(); i++) {
			MyCouponBean bean = youhuijuans.get(i);
			String textString="";
			// Type "184" gets a voucher label and "185" a discount label. Type "186" gets a
			// threshold label. Any other type keeps an empty summary and is still kept.
			if ("184".equals(bean.getCouponType())) {
				textString="代金券"+bean.getHyid();
			}else if ("185".equals(bean.getCouponType())) {
				textString="折扣券"+bean.getHyid()+"折";
			}else if ("186".equals(bean.getCouponType())) {
				textString="满"+bean.getHyid()+"减"+bean.getPricem();
				// Drops threshold coupons the shop cannot reach. For a threshold of 50 and a
				// deduction of 10: a shop amount of 40 removes it, and 60 keeps it.
				if (bean.getHyid() > mTotalPrice) {
					continue;
				}
			}
			bean.setSummary(textString);
			tempCouponBeans.add(bean);
		}
		// Rewritten in place because the caller holds this same list and stores it in the bean.
		youhuijuans.clear();
		youhuijuans.addAll(tempCouponBeans);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_coin:{
			final CoinDialog dialog = new CoinDialog(this, userCoin);
			dialog.show();
			dialog.setOnInputCompleteListener(new CoinDialog.OnInputCompleteListener() {
				
				@Override
				public void onInputComplete(int coin) {
					tvCoin.setText(coin+"");
					// The coin change goes through the same recalculation as a coupon change, so
					// both deductions always combine.
					mUseCoin = coin;
					onSelectYouHuiJuan();
				}
			});
			break;
		}
		case R.id.select_pay_way:
			
			mSelectPayWayDialog.show();
			break;
		case R.id.btn_confirm:
			// Disabled before the request so a second tap cannot start a second payment; the
			// failure paths turn it back on.
			btnConfirm.setEnabled(false);
			payOrder(mPayWay);
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * 支付订单
	 * @param way 支付方式
	 */
	private void payOrder(int way){
		//支付
		if (totalPrice<0.000001) {
			// Totals below 0.000001 count as zero, which catches float leftovers after coupons and
			// coins reduce the price to nothing.
			toast("支付金额不能为0");
			btnConfirm.setEnabled(true);
		}else {
			Map<String, String> map = new HashMap<String, String>();
			
			// A missing token stops here, before any request is built.
			String token = pref.getString("pref_token", "");
			if (TextUtils.isEmpty(token)) {
				toast("请先登录");
				btnConfirm.setEnabled(true);
			}else {
				
				map.put("token", token);
				map.put("id", orderId);
				
				JSONObject object = new JSONObject();
				try {
					object.put("jinbi", mUseCoin);
					JSONArray array = new JSONArray();
					for (int j = 0; j < mShangJiaProductBeans.size(); j++) {
						JSONObject object2 = new JSONObject();
						ShangJiaProductBean bean = mShangJiaProductBeans.get(j);
						object2.put("sid", bean.getSid());
						String idString="";
						// Each shop's entry in mSelectYouHuiJuan is an index into that shop's
						// coupon list; -1 means no pick and sends an empty "yhid".
						if (adapter!=null && adapter.mSelectYouHuiJuan.length > 0) {
							if (adapter.mSelectYouHuiJuan[j] != -1) {
								idString = bean.getCouponBeans().get(adapter.mSelectYouHuiJuan[j]).getId();
							}
						}
						object2.put("yhid", idString);
						array.put(object2);
					}
					object.put("data", array);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// The "ddbuy" payload is a one-element JSON array: the object holds "jinbi" and a
				// "data" array of {sid, yhid} per shop.
				String ddbuy = "["+object.toString()+"]";
				
				map.put("ddbuy", ddbuy);
				
				GetStrAsyncTask task = new GetStrAsyncTask();
				// The branch follows mPayWay. Alipay and WeChat use different endpoints and
				// different result handlers. The third way only shows a toast.
				if (mPayWay ==PAY_ALIPAY) {
					task.executeOnExecutor(Executors.newCachedThreadPool(),"https://market.example/api/?action=order&control=pay_zfb",map);
					task.setOnCompleteListener(new PayAlipayResult());
				}else if (mPayWay == PAY_WEIXIN) {
					task.executeOnExecutor(Executors.newCachedThreadPool(),"https://market.example/api/?action=order&control=pay_wx",map);
					task.setOnCompleteListener(new PayWeiXinResult());
				}else if (mPayWay == PAY_YINLIAN) {
					toast("此支付服务暂未开通");
					btnConfirm.setEnabled(true);
				}
			}
		}
	}
	
	 /**
	  * Asks for a coin amount from 0 to the given balance, inclusive, and reports it through
	  * OnInputCompleteListener.
	  */
	 static class CoinDialog extends AlertDialog
	 {
		 OnInputCompleteListener onInputCompleteListener;
	  
	   protected CoinDialog(final Context context, final int coin)
	   {
	      //使用白色主题，忽略系统主题
	      super(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	      final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	      LinearLayout input = (LinearLayout) LinearLayout.inflate(context, R.layout.dialog_input_coin, null);
	      setView(input);
	      ((TextView) input.findViewById(R.id.id_input_hint)).setText("请输入金币数量(范围0～" + coin + ")");
	      input.findViewById(R.id.id_dialog_back).setOnClickListener(new View.OnClickListener()
	      {
	             @Override
	          public void onClick(View v)
	          {
	                 //隐藏软键盘
	              inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	              CoinDialog.this.dismiss();
	             }
	         });
	      final EditText et_num = (EditText) input.findViewById(R.id.id_dialog_edit);
	      input.findViewById(R.id.id_dialog_btn_ok).setOnClickListener(new View.OnClickListener()
	      {
	             @Override
	          public void onClick(View v)
	          {
	                 // Input that is empty or not a number is caught and left as 0. That value is
	                 // in range, so it counts as choosing no coins.
	                 int num = 0;
	                 try
	              {
	                     num = Integer.valueOf(et_num.getText().toString());
	                 }
	              catch (Exception e)
	              {
	                     e.printStackTrace();
	                 }
	                 // Out-of-range input keeps the dialog open with a toast and does not call the
	                 // listener.
	                 if(num < 0 || num > coin)
	              { //不符合条件，不调用返回接口
						Util.showToastCenter(context, "亲，菜币不够哦~!");
	                     return;
	                 }
	                 if(CoinDialog.this.onInputCompleteListener != null)
	                 { //符合条件，调用接口
	                     CoinDialog.this.onInputCompleteListener.onInputComplete(num);
	                 }
	                 //隐藏软键盘
	              inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	              CoinDialog.this.dismiss();
	             }
	         });
	      //弹出对话框后，延时50ms弹出键盘
	      final Handler h = new Handler();
	      // Waits 50 ms after building the dialog before toggling the soft keyboard, so the
	      // keyboard opens along with the dialog.
	      h.postDelayed(new Runnable()
	      {
	          public void run()
	          {
	                 //软键盘显示/隐藏切换
	              inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	             }
	         }, 50);
	     }
	     public void setOnInputCompleteListener(OnInputCompleteListener onInputCompleteListener)
	     {
	      this.onInputCompleteListener = onInputCompleteListener;
	     }
	  
	     interface OnInputCompleteListener
	     {
	      void onInputComplete(int coin);
	     }
	 }

	/**
	 * Records the pay way chosen in SelectPayWayDialog and shows its icon; any other value leaves
	 * mPayWay unchanged.
	 */
	@Override
	public void OnSelect(int way) {
		switch (way) {
		case PAY_ALIPAY:
			mPayWay=PAY_ALIPAY;
			mIv_pay_way.setImageResource(R.drawable.zhifubao_zhifu_logo_small);
			break;
		case PAY_YINLIAN:
			mPayWay = PAY_YINLIAN;
			mIv_pay_way.setImageResource(R.drawable.yinglian_zhifu_logo_small);
			break;

		case PAY_WEIXIN:
			mPayWay = PAY_WEIXIN;
			mIv_pay_way.setImageResource(R.drawable.weixin_zhifu_logo_small);
			break;
		default:
			
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mSelectPayWayDialog!=null) {
			mSelectPayWayDialog.dismiss();
		}
		// shutdownNow interrupts a running Alipay call. Setting the field to null makes a late
		// PayAlipayResult skip starting a new one.
		mExecutorService.shutdownNow();
		mExecutorService = null;
		// Matches the registerReceiver in onCreate, so the receiver does not outlive the activity.
		if (mReciver!=null) {
			unregisterReceiver(mReciver);
		}
		super.onDestroy();
	}
	
	/**
	 * 支付宝支付结果
	 *
	 */
	class PayAlipayResult implements OnCompleteListener{

		/**
		 * Passes the signed order string from "query" to PayRunnable. If checkIsOk rejects the
		 * response, the button is re-enabled so the user can retry.
		 */
		@Override
		public void complete(String result) {
			if (checkIsOk(result)) {
				try {
					JSONObject object = new JSONObject(result);
					String payinfo = Util.getJsonStr(object, "query");
					Log.e("PaymentLog", "payinfo----"+payinfo);
					if (mExecutorService != null) {
						mExecutorService.execute(new PayRunnable(payinfo));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				btnConfirm.setEnabled(true);
			}
		}
		
	}
	
	/**
	 * 微信支付结果
	 *
	 */
	class PayWeiXinResult implements OnCompleteListener{
		

		/**
		 * Builds a PayReq from the server's prepay fields and hands it to the WeChat app. The
		 * final outcome arrives later through MyBroadCastReciver or onNewIntent.
		 */
		@Override
		public void complete(String result) {
			if (checkIsOk(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					WXOrderInfoBean orderInfoBean = new WXOrderInfoBean();
					orderInfoBean.setAppid(Util.getJsonStr(jsonObject, "appid"));
					orderInfoBean.setNoncestr(Util.getJsonStr(jsonObject, "noncestr"));
					orderInfoBean.setPartnerid(Util.getJsonStr(jsonObject, "partnerid"));
					orderInfoBean.setPrepayid(Util.getJsonStr(jsonObject, "prepayid"));
					orderInfoBean.setTimestamp(Util.getJsonStr(jsonObject, "timestamp"));
					orderInfoBean.setSign(Util.getJsonStr(jsonObject, "sign"));
					
					PayReq request = new PayReq();
					request.appId = "YOUR_WECHAT_APP_ID";
					request.partnerId = "YOUR_WECHAT_PARTNER_ID";
					request.prepayId = orderInfoBean.getPrepayid();
					request.packageValue = "Sign=WXPay";
					request.nonceStr= orderInfoBean.getNoncestr();
					request.timeStamp= orderInfoBean.getTimestamp();
					request.sign= orderInfoBean.getSign();
					mWXApi.registerApp("YOUR_WECHAT_APP_ID");
					// True only means the request was handed over. Payment success still depends
					// on the later "isok" broadcast.
					boolean isOk = mWXApi.sendReq(request);
					if (isOk) {
						setResult(RESULT_OK);
					} else {
						toast("微信支付请求失败");
						btnConfirm.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				btnConfirm.setEnabled(true);
			}
		}
		
	}

	/**
	 * Recomputes the total after a coupon or coin change. Example: shop amounts 30 and -5 become
	 * 30 and 0; adding postage 6 gives 36; with bilv 100 and 200 coins, 2 is subtracted, giving
	 * 34.00.
	 */
	@Override
	public void onSelectYouHuiJuan() {
		totalPrice = 0;
		for (int i = 0; i < mShangJiaProductBeans.size(); i++) {
			double tempprice = mShangJiaProductBeans.get(i).getDiscount_paytotal();
			// A coupon larger than a shop's amount can make it negative. Clamping keeps one shop
			// from lowering another shop's price.
			if (tempprice < 0) {
				tempprice = 0;
			}
			totalPrice +=tempprice;
		}
		totalPrice += postage;
		
		// mUseCoin is an int and mBilv a double, so this is floating-point division, not integer
		// division.
		if (mBilv!=0) {
			totalPrice -=(mUseCoin/mBilv);
		}
		
		// Coins cannot push the total below zero; payOrder then rejects the zero amount.
		if (totalPrice<0.0f) {
			totalPrice=0.0f;
		}
		
		tvTotalPrice.setText("￥"+mFormat.format(totalPrice));
		
	}
	
	/**
	 * 广播接收者
	 *
	 */
	class MyBroadCastReciver extends BroadcastReceiver{

		/**
		 * On "isok" true, returns RESULT_OK and closes. Otherwise the button is re-enabled so the
		 * user can pay again.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent!=null) {
				boolean isOk = intent.getBooleanExtra("isok", false);
				if (isOk) {
					PaymentActivity.this.setResult(RESULT_OK);
					finish();
				}else {
					btnConfirm.setEnabled(true);
				}
			}
		}
		
	}
	
	/**
	 * Runs on mExecutorService because PayTask.pay blocks until the Alipay flow returns. The raw
	 * result is posted to dataHandler so the UI is updated on the main thread.
	 */
	class PayRunnable implements Runnable{

		private String payInfo="";
		
		public PayRunnable(String info) {
			payInfo = info;
		}
		@Override
		public void run() {
			PayTask task = new PayTask(PaymentActivity.this);
			String result = task.pay(payInfo);
			Message msg = new Message();
			msg.what = MSG_PAY_RESULT;
			msg.obj = result;
			dataHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Turns the Alipay result status into a dialog. "9000" and "8000" both set RESULT_OK, with
	 * success and pending texts. Any other status shows failure and re-enables the button. It
	 * returns true so the message is treated as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PAY_RESULT:
			Log.e("PaymentLog", "支付结果---"+(String)msg.obj);
			PayResult payResult = new PayResult((String) msg.obj);
			
			payResult.getResult();

			String resultStatus = payResult.getResultStatus();
			
			if (TextUtils.equals(resultStatus, "9000")) {
				
				showPayResult("支付成功!", 1,true);
				setResult(RESULT_OK);
				
			} else {
				
				if (TextUtils.equals(resultStatus, "8000")) {
					setResult(RESULT_OK);
					showPayResult("支付结果确认中!", 3,true);
					
				} else {
					
					showPayResult("支付失败!", 2,false);
					btnConfirm.setEnabled(true);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	
	
	/**
	 * Types 1 and 3 show a positive dialog and set RESULT_OK; any other type shows a negative one.
	 */
	private void showPayResult(String content,int type , boolean isActivityCancel){
		if (type==1||type==3) {
			setResult(RESULT_OK);
			mPayResultDialog.setReuslt(content, true);
		}else {
			mPayResultDialog.setReuslt(content, false);
		}
		
		mPayResultDialog.show();
	}
	
	/**
	 * 银联支付结果
	 *
	 */
	class PayYinLianResult implements OnCompleteListener{


		/**
		 * Empty: no request ever installs this listener.
		 */
		@Override
		public void complete(String result) {
			
		}
		
	}
	
	/**
	 * Another way the "isok" flag can arrive. Only true is acted on, by returning RESULT_OK and
	 * closing; false leaves the page as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent!=null) {
			boolean isOk = intent.getBooleanExtra("isok", false);
			if (isOk) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onNewIntent(intent);
	}
}
