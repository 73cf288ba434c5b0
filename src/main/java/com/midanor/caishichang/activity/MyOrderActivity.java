/*
 * Lists the user's orders under five status tabs in a pull-to-refresh list, twelve orders per
 * page. onCreate and tab clicks set mPosition, restyle the tabs with resetOrderTab and trigger a
 * refresh. The refresh callbacks set currentPage and call getJsonByPositionAndPage, whose
 * completion listener parses the reply into mDatas through setDatas and then creates or updates
 * the adapter. changeOrderState asks for confirmation, and MyListener then posts the new status
 * and reloads the list. Tapping an order opens payment or order detail for a result, and a
 * RESULT_OK return reloads the list.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.OrderDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.MyOrderGoodsAdapter;
import com.midanor.caishichang.data.MyOrderGoodsBean;
import com.midanor.caishichang.model.GoodItemBean;
import com.midanor.caishichang.utils.DialogUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	public static final int PRAISE = 5;
	private LinearLayout order_state_01;
	private LinearLayout order_state_02;
	private LinearLayout order_state_03;
	private LinearLayout order_state_04;
	private LinearLayout order_state_05;
	List<MyOrderGoodsBean> mDatas;
	int num = 0; // 总数据个数
	/**
	 * Zero-based index of the last page, derived from num in setDatas.
	 */
	int totalPage = 0;// 总页数
	/**
	 * Page 0 replaces mDatas; later pages append to it.
	 */
	int currentPage = 0;// 当前页数
	private MyOrderGoodsAdapter adapter;
	private ListView myOrderListView;
	/**
	 * Selected tab index, 0 to 4. It indexes the arrays in resetOrderTab and picks the filter in
	 * getJsonByPositionAndPage.
	 */
	private int mPosition = 0;
	private PullToRefreshListView mPullToRefreshListView;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setTitle("我的订单");
		mDatas = new ArrayList<MyOrderGoodsBean>();
		initView();
		addListener();
		currentPage = 0;
		// The caller may preselect a tab. The value must be 0 to 4, or resetOrderTab throws
		// ArrayIndexOutOfBoundsException.
		mPosition = getIntent().getIntExtra("position", 0);
		resetOrderTab(mPosition);
		mPullToRefreshListView.doPullRefreshing(true, 0);
	}

	private void initView() {
		order_state_01 = (LinearLayout) findViewById(R.id.order_state_01);
		order_state_02 = (LinearLayout) findViewById(R.id.order_state_02);
		order_state_03 = (LinearLayout) findViewById(R.id.order_state_03);
		order_state_04 = (LinearLayout) findViewById(R.id.order_state_04);
		order_state_05 = (LinearLayout) findViewById(R.id.order_state_05);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_my_order_goods);
		// Further pages load by scrolling to the end, which calls onPullUpToRefresh.
		mPullToRefreshListView.setScrollLoadEnabled(true);
		mPullToRefreshListView.setOnRefreshListener(this);
		myOrderListView = mPullToRefreshListView.getRefreshableView();
		myOrderListView.setDivider(null);
	}

	private void addListener() {
		order_state_01.setOnClickListener(this);
		order_state_02.setOnClickListener(this);
		order_state_03.setOnClickListener(this);
		order_state_04.setOnClickListener(this);
		order_state_05.setOnClickListener(this);

		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyOrderGoodsBean bean = (MyOrderGoodsBean) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// Orders in state "0" go to PaymentActivity without the bean. All other states go
				// to OrderDetailActivity with the state and the bean.
				if ("0".equals(bean.getMyOrderState())) {
					//待付款
					intent.setClass(MyOrderActivity.this, PaymentActivity.class);
				}else{
					intent.setClass(MyOrderActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderState",mDatas.get(position).getMyOrderState());
					intent.putExtra("bean", bean);
				}
				intent.putExtra("orderId", mDatas.get(position).getOrderId());
				intent.putExtra("shopId", mDatas.get(position).getShopId());
				// onActivityResult reloads the list on RESULT_OK without checking this request
				// code of 55.
				startActivityForResult(intent,55);
			}
		});
	}

	/**
	 * Resets every tab title colour and hides every indicator, then highlights only the selected
	 * tab; position must be 0 to 4.
	 */
	private void resetOrderTab(int position) {
		((TextView) findViewById(R.id.order_state_01_t)).setTextColor(Color.parseColor("#111111"));
		((TextView) findViewById(R.id.order_state_02_t)).setTextColor(Color.parseColor("#111111"));
		((TextView) findViewById(R.id.order_state_03_t)).setTextColor(Color.parseColor("#111111"));
		((TextView) findViewById(R.id.order_state_04_t)).setTextColor(Color.parseColor("#111111"));
		((TextView) findViewById(R.id.order_state_05_t)).setTextColor(Color.parseColor("#111111"));

		findViewById(R.id.order_state_01_b).setVisibility(View.INVISIBLE);
		findViewById(R.id.order_state_02_b).setVisibility(View.INVISIBLE);
		findViewById(R.id.order_state_03_b).setVisibility(View.INVISIBLE);
		findViewById(R.id.order_state_04_b).setVisibility(View.INVISIBLE);
		findViewById(R.id.order_state_05_b).setVisibility(View.INVISIBLE);

		// Entries in this array and stateBottom are in the same order as the tab indices set in
		// onClick.
		int[] stateIds = { R.id.order_state_01_t, R.id.order_state_02_t, R.id.order_state_03_t, R.id.order_state_04_t,
				R.id.order_state_05_t };
		((TextView) findViewById(stateIds[position])).setTextColor(Color.parseColor("#FF4C6A"));

		int[] stateBottom = { R.id.order_state_01_b, R.id.order_state_02_b, R.id.order_state_03_b,
				R.id.order_state_04_b, R.id.order_state_05_b, };
		findViewById(stateBottom[position]).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_state_01:
			mPosition = 0;
			break;
		case R.id.order_state_02:
			mPosition = 1;
			break;
		case R.id.order_state_03:
			mPosition = 2;
			break;
		case R.id.order_state_04:
			mPosition = 3;
			break;
		case R.id.order_state_05:
			mPosition = 4;
			break;
		default:
			break;
		}
		// Switching tabs restarts at page 0 and clears num, so the new tab's total count is read
		// and totalPage is recomputed.
		resetOrderTab(mPosition);
		currentPage = 0;
		num = 0;
		mPullToRefreshListView.doPullRefreshing(true, 0);
	}

	/**
	 * Builds the list request for one tab and page. It also stores position into mPosition, so the
	 * completion listener and setDatas work with that tab.
	 */
	private void getJsonByPositionAndPage(int position, int page) {
		SharedPreferences pre = getSharedPreferences("zscsc", MODE_PRIVATE);
		String token = pre.getString("pref_token", "");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("page", page + "");
		map.put("num", "12");
		mPosition = position;
		// Tab 0 sends no filter. Tab 1 adds haveprice=0, tabs 2 and 3 add outproduct 1 and 2, and
		// tab 4 adds ispj=0.
		switch (position) {
		case 0:
			break;
		case 1:
			map.put("haveprice", "0");
			break;
		case 2:
			map.put("outproduct", "1");
			break;
		case 3:
			map.put("outproduct", "2");
			break;
		case 4:
			map.put("ispj", "0");
			break;
		default:
			break;
		}
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=order&control=listmy",
				map);

		// The listener stops both refresh indicators and parses the reply into mDatas. The adapter
		// receives the tab index only when it is first created; after that it is only notified of
		// data changes.
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

			@Override
			public void complete(String result) {
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				setLastUpdateTime();
				setDatas(mPosition, result);
				if (adapter == null) {
					adapter = new MyOrderGoodsAdapter(MyOrderActivity.this, mDatas, R.layout.my_order_goods_item,
							mPosition);
					myOrderListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads the orders from the array object of a successful reply. Nothing is thrown to the
	 * caller: an empty or unparseable reply is only logged, and mDatas keeps its contents.
	 */
	private void setDatas(int mPosition, String result) {
		try {
			JSONObject resultJo = new JSONObject(result);
			String returnCode = resultJo.getString("returns");
			if ("1".equals(returnCode)) {
				JSONObject arrJo = resultJo.getJSONObject("array");
				if (num == 0) {
					num = arrJo.getInt("num");
					// Gives the zero-based last page: num 30 gives 2 - 0 = 2 (pages 0 to 2), num
					// 36 gives 3 - 1 = 2, and num 0 gives -1, which is clamped to 0.
					totalPage = (num / 12) - ((num % 12 == 0) ? 1 : 0);
					if (totalPage < 0) {
						totalPage = 0;
					}
				}
				if (currentPage == 0) {
					mDatas.clear();
				}
				JSONArray list = arrJo.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					MyOrderGoodsBean bean = new MyOrderGoodsBean();
					bean.setOrderId(Util.getJsonStr(jo, "id"));
					bean.setDdno(Util.getJsonStr(jo, "ddno"));
					bean.setMyOrderState(Util.getJsonStr(jo, "ddzhuangtai"));
					bean.setTotalPrice(Util.getJsonStr(jo, "paytotal"));
					bean.setExpress_id(Util.getJsonStr(jo, "express_id"));
					// The express value is stored as a one-element list holding the raw string.
					String express_list = Util.getJsonStr(jo, "express_list");
					ArrayList<String> wuliu_list = new ArrayList<>();
					wuliu_list.add(express_list);
					bean.setExpress_list(wuliu_list);
					List<GoodItemBean> goodItemBeans = new ArrayList<>();
					// Each element of the shangjia array becomes one GoodItemBean in this order's
					// goods list.
					JSONArray spku = jo.getJSONArray("shangjia");
					for (int j = 0; j < spku.length(); j++) {
						JSONObject jo2 = spku.getJSONObject(j);
						GoodItemBean itemBean = new GoodItemBean();
						// This local count string hides the total-count field num inside the loop.
						String num = Util.getJsonStr(jo2, "num");
						String photo =Util.getJsonStr(jo2, "photo");
						String price_yh = Util.getJsonStr(jo2, "paytotal");
						String name = Util.getJsonStr(jo2, "name");
						String shuxing = Util.getJsonStr(jo2, "zhuangtai");
						itemBean.setParm(shuxing);
						// Integer.valueOf throws on an empty or non-numeric count. The catch below
						// then skips this order and the rest of the page, but orders already added
						// stay in mDatas.
						itemBean.setNum(Integer.valueOf(num));
						itemBean.setPhoto(photo);
						// An empty price becomes "0" so that Float.valueOf does not throw.
						price_yh = TextUtils.isEmpty(price_yh)?"0":price_yh;
						itemBean.setPrice(Float.valueOf(price_yh));
						itemBean.setTitle(name);
						itemBean.setShopId(Util.getJsonStr(jo2, "sid"));
						itemBean.setExpress_id(Util.getJsonStr(jo2, "express_id"));
						String express_list2 = Util.getJsonStr(jo2, "express_tuihuo_list");
						ArrayList<String> wuliu_list2 = new ArrayList<>();
						wuliu_list2.add(express_list2);
						itemBean.setExpress_list(wuliu_list2);
						goodItemBeans.add(itemBean);
					}
					bean.setmGoodsList(goodItemBeans);
					mDatas.add(bean);
				}
				Log.e("devlog", currentPage + "---" + totalPage);
				// Once the last page index is reached, scroll loading is switched off.
				if (currentPage >= totalPage) {
					mPullToRefreshListView.setHasMoreData(false);
				}

			} else if ("0".equals(returnCode)) {
				// A failure reply shows the server's message as a toast and leaves mDatas
				// unchanged.
				toast(Util.getJsonStr(resultJo, "message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing num makes setDatas reread the total count for the current tab.
		currentPage = 0;
		num = 0;
		getJsonByPositionAndPage(mPosition, currentPage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage += 1;
		getJsonByPositionAndPage(mPosition, currentPage);
	}

	/**
	 * Codes 1 to 4 each show a two-button confirmation dialog carrying the order id, the code and
	 * sid. Any other code does nothing.
	 */
	public void changeOrderState(String orderId, int state, String sid) {
		switch (state) {
		case 1: // 删除订单
			DialogUtil.createSercondDialog(this, "提醒", "确认删除订单吗?", new MyListener(orderId, state, sid));
			break;
		case 2: // 确认收货
			DialogUtil.createSercondDialog(this, "提醒", "确认收货吗?", new MyListener(orderId, state, sid));
			break;
		case 3: // 申请退货
			DialogUtil.createSercondDialog(this, "提醒", "确认申请退货吗?", new MyListener(orderId, state, sid));
			break;
		case 4: // 申请换货
			DialogUtil.createSercondDialog(this, "提醒", "确认申请换货吗?", new MyListener(orderId, state, sid));
			break;
		default:
			break;
		}
	}

	/**
	 * Carries the order id, status code and sid into the confirmation callback.
	 */
	class MyListener implements DialogUtil.DialogClickListener {
		String orderId;
		int state;
		String sid;

		public MyListener(String orderId, int state, String sid) {
			this.orderId = orderId;
			this.state = state;
			this.sid = sid;
		}

		@Override
		public void onClickOk() {
			Map<String, String> map = new HashMap<String, String>();
			SharedPreferences pre = getSharedPreferences("zscsc", MODE_PRIVATE);
			String token = pre.getString("pref_token", "");
			map.put("token", token);
			map.put("id", orderId);
			map.put("status", state + "");
			if(!"-1".equals(sid)){
				map.put("sid", sid);
			}
			GetStrAsyncTask task = new GetStrAsyncTask();
			task.executeOnExecutor(Executors.newCachedThreadPool(),
					"https://shop.example/api/?action=order&control=zhuangtai", map);
			task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

				@Override
				public void complete(String result) {
					// A success tip appears only when checkIsOk accepts the reply. The list is
					// reloaded in either case.
					if (checkIsOk(result)) {
						switch (state) {
						case 1:
							DialogUtil.createTipDialog(MyOrderActivity.this, "提示", "删除订单成功");
							break;
						case 2:
							DialogUtil.createTipDialog(MyOrderActivity.this, "提示", "确认收货成功");
							break;
						case 3:
							DialogUtil.createTipDialog(MyOrderActivity.this, "提示", "退货申请成功");
							break;
						case 4:
							DialogUtil.createTipDialog(MyOrderActivity.this, "提示", "换货申请成功");
							break;
						default:
							break;
						}
					}
					mPullToRefreshListView.doPullRefreshing(true, 0);
				}
			});
		}

		@Override
		public void onClickCancel() {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of RESULT_OK from any started activity reloads the list from page 0.
		if(resultCode==RESULT_OK){
			mPullToRefreshListView.doPullRefreshing(true, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
