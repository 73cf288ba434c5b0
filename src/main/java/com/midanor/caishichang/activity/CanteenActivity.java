/*
 * Shows a paged, pull-to-refresh list of food shops loaded from the server, filtered by a type id
 * and a sort order taken from the launching intent or from two tabs. onCreate reads the extras and
 * calls initView, which wires up the list and asks getJsonByIdAndPage for the first page. That
 * method sends the location, filter and page to GetStrAsyncTask, which reports back through
 * complete; complete parses the JSON, fills mDatas and refreshes the adapter. Tabs and pull-down
 * reset currentPage and num before requesting, so complete replaces the list rather than appending
 * to it.
 */
package com.midanor.caishichang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.CanteenShopAdapter;
import com.midanor.caishichang.data.CanteenShopBean;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 *餐饮页面
 */
public class CanteenActivity extends BaseActivity implements
		GetStrAsyncTask.OnCompleteListener , View.OnClickListener{

	private PullToRefreshListView mPullToRefreshListView;
	List<CanteenShopBean> mDatas = new ArrayList<CanteenShopBean>();
	ListView listView;
	CanteenShopAdapter adapter;
	/**
	 * Zero means the total is not yet known; complete then reads it from the response and derives
	 * totalPage.
	 */
	int num;// 服务端总数量
	/**
	 * Zero-based, so page 0 is the first page, and a page-0 response replaces the list.
	 */
	int currentPage = 0;// 请求列表的页次
	int totalPage;// 服务端总页数

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	boolean mIsShowDialog = true;
	TextView canteenNear,canteenHot;//附近，热门
	String pid = "";//类型
	String sort = "";//排序
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canteen);
		setTitle("美食订餐");
		Intent intent = getIntent();
		String canteenType = intent.getStringExtra("canteenType");
		pid = intent.getStringExtra("pid");
		// "hot" gives sort 1 and "near" gives sort 2, the same codes the tabs use; any other value
		// leaves sort empty, so no sort parameter is sent.
		if (!TextUtils.isEmpty(canteenType)) {
			if (canteenType.equals("hot")) {
				sort = "1";
			} else if (canteenType.equals("near")) {
				sort = "2";
			}
		}

		initView();
		setTabColor(canteenType);
	}

	private void initView() {
		canteenNear = (TextView) findViewById(R.id.canteen_near);
		canteenHot = (TextView) findViewById(R.id.canteen_hot);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_product_list);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		mPullToRefreshListView.setPullLoadEnabled(false); // 是否可以上拉刷新
		mPullToRefreshListView.setPullRefreshEnabled(true); // 是否可以下拉刷新
		mPullToRefreshListView.setScrollLoadEnabled(true); // 是否滚动到底自动加载可用
		listView = mPullToRefreshListView.getRefreshableView();
		setAttr(listView);
		listView.setEmptyView(findViewById(R.id.id_list_empty));

		canteenNear.setOnClickListener(this);
		canteenHot.setOnClickListener(this);

		// The request starts before the adapter is attached; complete also creates the adapter if
		// it is still null.
		getJsonByIdAndPage(pid,sort);

		adapter = new CanteenShopAdapter(CanteenActivity.this, mDatas, R.layout.canteen_shop_item);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CanteenActivity.this,
						CanteenDetailActivity.class);
				
				intent.putExtra("SHOPID", mDatas.get(position).getId());
				startActivity(intent);
			}
		});

	}
	
	private void setAttr(ListView listView) {

		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
		listView.setDividerHeight(0);

	}
	/**
	 * 根据id和页码获取数据
	 * 
	 * @param id
	 *            类型
	 * @param sort
	 *            排序
	 */
	private void getJsonByIdAndPage(String id, String sort) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		map.put("city", pref.getString("pref_current_city", ""));
		map.put("area", pref.getString("pref_current_region", ""));
		
		// The type and sort keys are added only when non-empty, so an empty filter means no filter
		// rather than an empty value.
		if (!TextUtils.isEmpty(pid)){
			map.put("pid", id);
		}
		
		if (!TextUtils.isEmpty(sort)) {
			map.put("sort", sort);
		}
		map.put("page", currentPage + "");
		// The page size of 12 must match the divisor used for totalPage in complete.
		map.put("num", "12");
		ProgressDialog dialog = new ProgressDialog(CanteenActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask myAsyncTask;
		if (mIsShowDialog) {
			myAsyncTask = new GetStrAsyncTask(dialog);
		} else {
			myAsyncTask = new GetStrAsyncTask();
		}
		// The flag is set back to true after each request, so only the one request started by a
		// pull gives up the dialog; tab clicks still show it.
		mIsShowDialog = true;
		myAsyncTask.setOnCompleteListener(this);
		myAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=product&control=dingcan", map);
	}

	@Override
	public void complete(String result) {
		// Both refresh indicators are stopped before parsing, so they also stop when the response
		// is not valid JSON.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();

		try {
			JSONObject jsonObject = new JSONObject(result); // 转化成json
			String returnCode = jsonObject.getString("returns");

			// Code "0" shows the server's message and "1" loads data; any other code is ignored,
			// and a missing key throws JSONException, which is caught below.
			if ("0".equals(returnCode)) {
				String message = Util.getJsonStr(jsonObject, "message");
				Util.showToast(CanteenActivity.this, message);
			} else if ("1".equals(returnCode)) {
				if (num == 0) {
					num = Util.getJsonInt(jsonObject, "num");
					// totalPage is the last zero-based page index. For example, num 25 gives 2 - 0
					// = 2 (pages 0 to 2), num 24 gives 2 - 1 = 1, and num 0 gives -1, which is
					// clamped to 0.
					totalPage = num / 12 - (num % 12 == 0 ? 1 : 0);
					if (totalPage < 0) {
						totalPage = 0;
					}
				}

				// Pages after the first are appended to the existing items.
				if (currentPage == 0) {
					mDatas.clear();
				}
				JSONArray mJsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < mJsonArray.length(); i++) {

					JSONObject jo = mJsonArray.getJSONObject(i);
					String rate = jo.getString("xing");
					String CanteenTypeName = jo.getString("name");
					String CanteenImage = jo.getString("touxiang");
					String juli = jo.getString("juli");
					String id = jo.getString("id");
					// The server sends a relative image path, so the site root is prepended to it.
					CanteenShopBean shop = new CanteenShopBean("http://market.example/"+ CanteenImage,
							CanteenTypeName, rate, juli);
					shop.setId(id);
					mDatas.add(shop);
				}

				// Once the last page has loaded, this turns off loading more items on scrolling to
				// the bottom.
				if (currentPage >= totalPage) {
					mPullToRefreshListView.setHasMoreData(false);
				}

				if (adapter == null) {
					adapter = new CanteenShopAdapter(CanteenActivity.this,
							mDatas, R.layout.canteen_shop_item);
					listView.setAdapter(adapter);

				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e("ChanDiActivity", "获取数据错误");
			e.printStackTrace();
		}

	}
	
	private void setTabColor(String canteenType) {
		if ("near".equals(canteenType)) {
			canteenNear.setTextColor(Color.parseColor("#ed7a2a"));
			canteenHot.setTextColor(Color.parseColor("#000000"));
		} else if ("hot".equals(canteenType)) {
			canteenNear.setTextColor(Color.parseColor("#000000"));
			canteenHot.setTextColor(Color.parseColor("#ed7a2a"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.canteen_near:
			// Resetting the page and the total makes complete treat the response as a fresh first
			// page with a new page count.
			currentPage = 0;// 每次执行的操作都要初始化
			num = 0;// 每次执行的操作都要初始化
			setTabColor("near");
			sort = "2";
			getJsonByIdAndPage(pid,"2");
			break;
		case R.id.canteen_hot:
			currentPage = 0;// 每次执行的操作都要初始化
			num = 0;// 每次执行的操作都要初始化
			setTabColor("hot");
			sort = "1";
			getJsonByIdAndPage(pid,"1");
			break;

		default:
			break;
		}

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPage = 0;// 每次执行的操作都要初始化
			num = 0;// 每次执行的操作都要初始化
			// Pulling shows only the list's own refresh indicator, so the dialog is skipped for
			// this request.
			mIsShowDialog = false;
			getJsonByIdAndPage(pid,sort);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request, and complete appends that page's items
			// because currentPage is no longer 0.
			currentPage++;
			mIsShowDialog = false;
			getJsonByIdAndPage(pid,sort);
		}
	}
}
