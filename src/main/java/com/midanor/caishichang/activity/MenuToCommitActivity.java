/*
 * Turns the items marked selected on the previous screen into an order list, shows their count and
 * total, and submits the order to the server. onCreate copies the selected stall or canteen
 * products into MenuToCommitBean rows, each starting at quantity 1. initView then builds the list
 * and a spinner of order options from the passed map. The adapter calls itemLeft whenever a row
 * changes, which recomputes the totals. Submitting maps the chosen spinner label back to its key
 * and posts the rows as a one-element JSON array. The address id comes from preferences or from
 * the address picker, and getAddressById resolves it to display text.
 */
package com.midanor.caishichang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.caishichang.AddressManagerActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.MenuToCommitAdapter;
import com.midanor.caishichang.data.CanteenMenuBean;
import com.midanor.caishichang.data.DangKouProductBean;
import com.midanor.caishichang.data.MenuToCommitBean;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuToCommitActivity extends BaseActivity implements MenuToCommitAdapter.OnItemChange,
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Spinner options keyed by the value that onMenuCommit sends as "dincan"; turning a label back
	 * into its key assumes the values are distinct.
	 */
	HashMap<String, String> map;
	ListView listView;
	MenuToCommitAdapter adapter;
	/**
	 * Order rows; itemLeft replaces this with the list the adapter passes back.
	 */
	List<MenuToCommitBean> mDatas;
	private TextView menuCount;
	private TextView menuToTalPrice;
	private Spinner menuSpinner;
	String shopId;
	String mTotalPrice;
	private TextView tvAddress;
	/**
	 * Address id sent with the order; an empty string means no address is chosen.
	 */
	private String addrId = "";
	String mShopPhone;
	TextView mTvShopPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_menu);
		setTitle("菜单");
		Bundle bundle = getIntent().getBundleExtra("bundle");
		List<DangKouProductBean> mProductDatas;
		mShopPhone = bundle.getString("phone");
		// Only items whose isSelected is true are copied, and each starts at quantity 1 whatever
		// was chosen before.
		if (bundle.getString("type").equals("dangkou")) {
			mProductDatas = (List<DangKouProductBean>) bundle.getSerializable("mDatas");
			mDatas = new ArrayList<MenuToCommitBean>();
			for (int i = 0; i < mProductDatas.size(); i++) {
				DangKouProductBean productBean = mProductDatas.get(i);
				if (productBean.isSelected()) {
					MenuToCommitBean menuBean = new MenuToCommitBean();
					menuBean.setImgUrl(productBean.getImgUrl());
					menuBean.setTitle(productBean.getTitle());
					menuBean.setPriceOff(productBean.getPriceOff());
					menuBean.setPriceOld(productBean.getPriceOld());
					menuBean.setNumber(1);
					menuBean.setId(productBean.getId());
					mDatas.add(menuBean);
				}

			}
		}

		// Same conversion for canteen items, which take their title from getName instead of
		// getTitle.
		if (bundle.getString("type").equals("canteen")) {
			List<CanteenMenuBean> mProductDatas2 = (List<CanteenMenuBean>) bundle.getSerializable("mDatas");
			mDatas = new ArrayList<MenuToCommitBean>();
			for (int i = 0; i < mProductDatas2.size(); i++) {
				CanteenMenuBean productBean = mProductDatas2.get(i);
				if (productBean.isSelected()) {
					MenuToCommitBean menuBean = new MenuToCommitBean();
					menuBean.setImgUrl(productBean.getImgUrl());
					menuBean.setTitle(productBean.getName());
					menuBean.setPriceOff(productBean.getPriceOff());
					menuBean.setPriceOld(productBean.getPriceOld());
					menuBean.setNumber(1);
					menuBean.setId(productBean.getId());
					mDatas.add(menuBean);
				}

			}
		}

		// This map must be set before initView, because its entries fill the spinner.
		HashMap<String, String> paramMap = (HashMap<String, String>) bundle.getSerializable("paramMap");
		shopId = bundle.getString("shopId");
		map = paramMap;
		addrId = pref.getString("dzid", "-1");
		initView();
		// Re-reads the id with an empty default, so a missing preference leaves addrId empty and
		// the address check in onMenuCommit applies.
		addrId = pref.getString("dzid", "");
		// Loads the text for the stored address, even when the id is empty.
		getAddressById(addrId);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.food_menu_list);
		adapter = new MenuToCommitAdapter(this, mDatas, R.layout.menu_to_commit_item);
		listView.setAdapter(adapter);
		adapter.setOnItemChange(this);
		menuCount = (TextView) findViewById(R.id.menu_count);
		menuToTalPrice = (TextView) findViewById(R.id.menu_total_price);
		menuSpinner = (Spinner) findViewById(R.id.menu_spinner);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setOnClickListener(this);
		List<String> datas = new ArrayList<String>();
		// The reversed comparator sorts spinner entries by key in descending string order, e.g.
		// keys "1" and "2" put the "2" label at position 0, which onItemSelected treats as the
		// address case.
		Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return rhs.compareTo(lhs);
			}
		});
		treeMap.putAll(map);
		Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();

			datas.add(entry.getValue());
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
		// 设置下拉列表的风格
		spinnerAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);

		// 将adapter 添加到spinner中
		menuSpinner.setAdapter(spinnerAdapter);
		// Selection changes go to onItemSelected, which shows or hides the address field.
		menuSpinner.setOnItemSelectedListener(this);
		mTvShopPhone = (TextView) findViewById(R.id.tv_shopphone);
		mTvShopPhone.setText(mShopPhone);
		mTvShopPhone.setOnClickListener(this);
		// Fills the count and total from the starting quantities before any row changes.
		itemLeft(mDatas);
	}

	/**
	 * Called by the adapter after a row changes, and once from initView. Sums priceOff times
	 * number over all rows, e.g. rows at 12.5 x 2 and 3 x 1 give a count of 3 and a total of 28.0.
	 */
	@Override
	public void itemLeft(List<MenuToCommitBean> mDatas) {
		this.mDatas = mDatas;
		int ncount = 0;
		float nprice = 0;
		for (int i = 0; i < mDatas.size(); i++) {
			MenuToCommitBean bean = mDatas.get(i);
			nprice += Float.valueOf(bean.getPriceOff()) * bean.getNumber();
			ncount += bean.getNumber();
		}
		menuCount.setText("(" + ncount + ")");
		// The total uses default float-to-string formatting, so a whole amount shows as 28.0 and
		// no rounding to cents is applied.
		menuToTalPrice.setText("总计: ￥" + nprice);
		mTotalPrice = String.valueOf(nprice);
	}

	/**
	 * Finds the spinner label's key by scanning every entry, so the last match wins if labels
	 * repeat, and post_key stays empty if none matches.
	 */
	public void onMenuCommit(View view) {
		String value = menuSpinner.getSelectedItem().toString();
		String post_key = "";
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				System.out.println(entry.getKey());
				post_key = entry.getKey();
			}
		}
		// Only the "915" option requires an address; other options submit even with an empty
		// addrId.
		if ("915".equals(post_key) && TextUtils.isEmpty(addrId)) {
			toast("请选择配送地址");
			return;
		}
		// Builds {"sid", "dincan", "dzid", "data": [{"id", "price", "num"}, ...]}, where price is
		// the discounted price per row.
		JSONObject object = new JSONObject();
		try {
			object.put("sid", shopId);
			object.put("dincan", post_key);
			object.put("dzid", addrId);
			JSONArray array = new JSONArray();
			for (int i = 0; i < mDatas.size(); i++) {
				JSONObject obj = new JSONObject();
				MenuToCommitBean bean = mDatas.get(i);
				obj.put("id", bean.getId());
				obj.put("price", bean.getPriceOff());
				obj.put("num", bean.getNumber());
				array.put(obj);
			}
			object.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The order is wrapped in brackets so the server gets a JSON array with a single order.
		String ddbuy = "[" + object.toString() + "]";
		commitMenu(ddbuy);
	}

	/**
	 * Posts the user's token and the order string; the progress dialog is passed to
	 * GetStrAsyncTask along with the request.
	 */
	private void commitMenu(String ddbuy) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pref.getString("pref_token", ""));
		map.put("ddbuy", ddbuy);
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在提交订单...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=order&control=addcai", map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

			@Override
			public void complete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					// A "returns" of "0" shows the server's message and stays on the page. "1"
					// opens the order list and closes this screen. Other codes do nothing. A parse
					// failure or missing field shows the network toast.
					if ("0".equals(code)) {
						Toast.makeText(MenuToCommitActivity.this, Util.getJsonStr(obj, "message"), Toast.LENGTH_SHORT).show();
					} else if ("1".equals(code)) {
						Toast.makeText(MenuToCommitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MenuToCommitActivity.this, MyOrderActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MenuToCommitActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * spinner 下拉列表选择监听
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 shows the address field and position 1 hides it; INVISIBLE keeps its space in
		// the layout, and other positions leave it unchanged.
		if (position == 0) {
			tvAddress.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			tvAddress.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			Intent intent = new Intent();
			intent.setClass(this, AddressManagerActivity.class);
			intent.putExtra("title", "选择收货地址");
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_shopphone:
			AppUtil.callPhone(this, mShopPhone);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for request 1 are used; the picker must return the chosen id
		// under "id".
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				addrId = data.getStringExtra("id");
				getAddressById(addrId);
				break;
			}
		}
	}

	/**
	 * Looks up one address by id using the user's token. On "1" the field shows list.address, and
	 * on "0" the server message is shown. Other failures are only logged, so the field keeps its
	 * previous text.
	 */
	private void getAddressById(String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", addressId);
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=dizhi&control=list", map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						Util.showToast(MenuToCommitActivity.this, Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						obj = obj.getJSONObject("list");
						tvAddress.setText(Util.getJsonStr(obj, "address"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
