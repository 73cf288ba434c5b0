/*
 * Shows an order confirmation screen built from shop groups, their product lists and a total price
 * passed in the launching intent's "bundle" extra, then submits the order. The delivery address id
 * comes from preferences at start and later from the address picker's result; each time it is set,
 * a request fetches the name, phone and address for the list header. On commit, the shops, the
 * adapter's per-shop messages and every product are packed into JSON and posted with the login
 * token. On a "1" reply the bought items are removed from the local cart database and the order
 * list screen opens.
 */
package com.midanor.caishichang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.adapter.ExpandableListViewAdapter;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.CartShopBean;
import com.midanor.caishichang.data.ExpressBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
	private ExpandableListView expandableListView;
	private Button btnCommit;// 提交按钮
	private ExpandableListViewAdapter cartAdapter;
	private TextView tvTotalPrice;// 总价

	/**
	 * cartShopBeans and childLists are parallel lists: entry i of childLists holds the products of
	 * shop i, and the loops in onClick and commitOrder rely on that index pairing.
	 */
	private List<CartShopBean> cartShopBeans;
	private List<List<CartProductBean>> childLists;
	private ExpressBean[] expressBeans;
	/**
	 * Total as computed by the caller; it is only displayed here, never recomputed from the
	 * products.
	 */
	private float mTotalPrice;
	/**
	 * "#0.00" keeps at least one integer digit and exactly two decimals, so 5.5f shows as 5.50 and
	 * 0.3f as 0.30.
	 */
	DecimalFormat mFormat = new DecimalFormat("#0.00");
	private TextView mUserAddress, mUserName, mUserTel;
	/**
	 * An empty value means no address is chosen, and onClick then refuses to build the order.
	 */
	private String addressId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		setTitle("提交订单");
		// The caller must put "shops", "childs" and "totalPrice" into a Bundle stored under the
		// "bundle" extra.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		List<CartShopBean> shops = (List<CartShopBean>) bundle
				.getSerializable("shops");
		List<List<CartProductBean>> childs = (List<List<CartProductBean>>) bundle
				.getSerializable("childs");
		mTotalPrice = bundle.getFloat("totalPrice");
		cartShopBeans = shops;
		childLists = childs;
		initView();
	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.id_el_order);
		cartAdapter = new ExpandableListViewAdapter(this, cartShopBeans,
				childLists, true);
		// The header carries the address section and is added before setAdapter.
		LinearLayout header = (LinearLayout) LinearLayout.inflate(this,
				R.layout.header_confirm_order, null);
		expandableListView.addHeaderView(header);
		expandableListView.setAdapter(cartAdapter);
		// 展开全部
		for (int i = 0; i < cartShopBeans.size(); i++) {
			expandableListView.expandGroup(i);
		}
		// 点击不收缩
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the group click, so groups stay expanded.
						return true;
					}
				});
		expandableListView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				// Returning false lets the list still scroll and handle the touch after the
				// keyboard is hidden.
				return false;
			}
		});
		// 总价
		tvTotalPrice = (TextView) findViewById(R.id.totalprice);
		tvTotalPrice.setText("￥" + mFormat.format(mTotalPrice));

		// 用户地址
		LinearLayout headerView = (LinearLayout) header
				.findViewById(R.id.order_user_info);
		headerView.setOnClickListener(this);
		mUserName = (TextView) header.findViewById(R.id.user_name);
		mUserTel = (TextView) header.findViewById(R.id.user_tel);
		mUserAddress = (TextView) header.findViewById(R.id.user_address);
		// The "dzid" preference seeds the address; with the empty default, addressId stays empty
		// and the lookup still runs.
		addressId = pref.getString("dzid", "");
		getAddressById(addressId);

		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(this);
	}

	// 加载地址
	private void getAddressById(String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", addressId);
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		// Each lookup creates its own cached thread pool for the task.
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=dizhi&control=list", map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// A "0" reply shows the server message, and a "1" reply fills the header from
					// the "list" object; any other value or a parse failure leaves the header
					// unchanged.
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						Util.showToast(ConfirmOrderActivity.this,
								Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						JSONObject listObj = obj.getJSONObject("list");
						mUserName.setText(Util.getJsonStr(listObj, "name"));
						mUserTel.setText(Util.getJsonStr(listObj, "tel"));
						mUserAddress
								.setText(Util.getJsonStr(listObj, "address"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if (TextUtils.isEmpty(addressId)) {
				Toast.makeText(this, "请选择配送地址", Toast.LENGTH_SHORT).show();
			} else {
				// messages is indexed with the same shop index i used for cartShopBeans.
				String[] messages = cartAdapter.getMessages();
				JSONObject object = new JSONObject();
				try {
					// 添加基本属性
					object.put("dzid", addressId);
					JSONArray array = new JSONArray();
					for (int i = 0; i < cartShopBeans.size(); i++) {
						JSONObject obj = new JSONObject();
						obj.put("sid", cartShopBeans.get(i).getShopId());
						obj.put("bz", messages[i]);
						JSONArray productArray = new JSONArray();
						for (int j = 0; j < childLists.get(i).size(); j++) {
							JSONObject productObj = new JSONObject();
							CartProductBean bean = childLists.get(i).get(j);
							productObj.put("id", bean.getPid());
							productObj.put("price", bean.getPrice());
							productObj.put("num", bean.getNum());
							productObj.put("canshu", bean.getParamName());
							productArray.put(productObj);
						}
						obj.put("data", productArray);
						array.put(obj);
					}
					object.put("list", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The payload is wrapped in brackets so it is sent as a one-element array, e.g.
				// [{"dzid":"7","list":[{"sid":..,"bz":..,"data":[{"id":..,"price":..,"num":..,"canshu":..}]}]}].
				String ddbuy = "[" + object.toString() + "]";
				commitOrder(ddbuy);
			}
			break;
		case R.id.order_user_info:
			Intent intent = new Intent();
			intent.setClass(this, AddressManagerActivity.class);
			intent.putExtra("title", "选择收货地址");
			// Request code 1 is the one matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	// 提交订单
	private void commitOrder(String ddbuy) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ddbuy", ddbuy);
		String token = pref.getString("pref_token", "");
		// Without a stored token nothing is sent, and the user is asked to log in instead.
		if (!token.isEmpty()) {
			map.put("token", token);
			GetStrAsyncTask task = new GetStrAsyncTask();
			task.executeOnExecutor(Executors.newCachedThreadPool(),
					"https://market.example/api/?action=order&control=add", map);
			task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
				@Override
				public void complete(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("returns");
						if ("0".equals(code)) {
							Util.showToast(ConfirmOrderActivity.this,
									Util.getJsonStr(obj, "message"));
						} else if ("1".equals(code)) {
							// On success each submitted product is deleted for the current user by
							// id plus param name. It is also deleted by id plus date when its date
							// is non-empty.
							CartDbManager dbManager = new CartDbManager(
									ConfirmOrderActivity.this);
							for (int i = 0; i < cartShopBeans.size(); i++) {
								for (int j = 0; j < childLists.get(i).size(); j++) {
									CartProductBean bean = childLists.get(i)
											.get(j);
									String userId = pref
											.getString("id", "");
									dbManager.deleteByIdAndParm(
											bean.getPid(),
											bean.getParamName(),userId);
									if(!TextUtils.isEmpty(bean.getDate())){
										dbManager.deleteByIdAndDate(bean.getPid(), bean.getDate(), userId);
									}
									System.out.println("--删除数据库");
								}
							}
							// The database is closed only after all deletions finish and before
							// leaving the screen.
							dbManager.closeDB();
							Toast.makeText(ConfirmOrderActivity.this,
									"订单提交成功", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(
									ConfirmOrderActivity.this,MyOrderActivity.class);
							startActivity(intent);
							// Finishing removes this screen, so going back from the order list
							// does not return to the submitted order.
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			toast("请先登录");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 1 changes the address. The picker must return the
		// chosen id in the "id" extra, and the header is then reloaded from the server.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				addressId = data.getStringExtra("id");
				getAddressById(addressId);
			}
		}
	}
}
