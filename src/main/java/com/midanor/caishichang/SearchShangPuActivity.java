/*
 * Searches shops by the intent's "keyword" extra with the same 12-per-page paging as the product
 * search. The activity itself listens for refreshes: a pull-down resets currentPage and num, and
 * scrolling to the end asks for the next page. complete parses each reply into ShopItemBean rows
 * held in mDatas. Tapping a row opens a shop screen chosen by its goods_type.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.adapter.ShopItemAdapter;
import com.midanor.caishichang.data.ShopItemBean;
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

public class SearchShangPuActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener,PullToRefreshBase.OnRefreshListener<ListView> ,AdapterView.OnItemClickListener{

	String mKeyWord;
	ShopItemAdapter adapter;
	ListView listView;
	private PullToRefreshListView mRefreshView;
	
	List<ShopItemBean> mDatas = new ArrayList<>();
	/**
	 * Total shop count from the server; 0 makes the next successful reply read it and recompute
	 * totalPage.
	 */
	int num;
	int totalPage;
	int currentPage = 0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shang_pu);
		mKeyWord = getIntent().getStringExtra("keyword");
		setTitle(mKeyWord);
		initView();
	}

	private void initView() {
		mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshview);
		listView = mRefreshView.getRefreshableView();
		listView.setOnItemClickListener(this);
		// The activity is its own refresh listener, so the pull-down and scroll-load callbacks
		// below drive getData.
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setPullRefreshEnabled(true);
		mRefreshView.setScrollLoadEnabled(true);
		// A transparent selector gives no press highlight, and the two-pixel light grey divider
		// separates rows.
		listView.setSelector(new ColorDrawable(0x00000000));
		listView.setDivider(new ColorDrawable(0xFFF2F2F2));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The first request is made here through the pull-down path, which starts at page 0.
		mRefreshView.doPullRefreshing(true, 0);
	}
	
	
	public void getData(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("page", currentPage+"");
		map.put("num", "12");
		if(!TextUtils.isEmpty(mKeyWord)){
			// Unlike the product search, the keyword is sent untrimmed.
			map.put("keyword", mKeyWord);
		}

		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=product&control=search_shop",map);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 0;
		// Resetting num forces complete to read the total count again.
		num = 0;
		getData();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage ++;
		getData();
	}
	@Override
	public void complete(String result) {
		// Indicators are stopped first so they end whatever the reply holds.
		mRefreshView.onPullDownRefreshComplete();
		mRefreshView.onPullUpRefreshComplete();
		setLastUpdateTime();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(this,"没有数据！");
			} else if ("1".equals(returnCode)) {
				if (num == 0) {
					num = jsonObject.getInt("num");
					// zero-based index of the last page, 12 items per page
					totalPage  = num/12 - (num%12 == 0 ? 1:0);
					if(totalPage <0){
						totalPage = 0;
					}
				}
				if (currentPage == 0) {
					// Page 0 replaces the list; other pages append to it.
					mDatas.clear();
				}
				JSONArray list = jsonObject.getJSONArray("list");
				for(int i =0;i<list.length();i++){
					JSONObject jo = list.getJSONObject(i);
					// getString throws when "id", "name" or "touxiang" is missing, which stops
					// parsing at that row and skips the adapter update; "click" is read through
					// Util.getJsonStr instead.
					String id = jo.getString("id");
					String name = jo.getString("name");
					String touxiang = jo.getString("touxiang");
					String dianji = Util.getJsonStr(jo,"click");
					// The avatar path is joined to the site host; the last two constructor
					// arguments are empty strings.
					ShopItemBean shop  = new ShopItemBean("http://market.example/"+touxiang, name, dianji,"","");
					shop.setShopId(id);
					shop.setType(Util.getJsonStr(jo,"goods_type"));
					mDatas.add(shop);
				}
				// The last page turns off further scroll loading.
				if (currentPage == totalPage) {
					mRefreshView.setHasMoreData(false);
				}
				if (adapter == null) {
					adapter = new ShopItemAdapter(this, mDatas, R.layout.shop_item);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged; rows already added stay in mDatas, but the adapter
			// is not notified.
			Log.e("ChanDiActivity", "获取数据错误");
			e.printStackTrace();
		}
	
		
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Type 5 opens DangKouShopActivity with the shop id and an empty name. Type 2 opens
		// CanteenDetailActivity with "SHOPID". Types 4 and 1 open ShopDetailActivity with a Bundle
		// nested under "SHOP_DATA"; its control is "chandi" or "shop". Type 3 and any other value
		// start no screen.
		ShopItemBean bean = (ShopItemBean)parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if ("5".equals(bean.getType())) {
			intent.setClass(SearchShangPuActivity.this,DangKouShopActivity.class);
			intent.putExtra("id", bean.getShopId());
			intent.putExtra("name", "");
			startActivity(intent);
		} else if ("2".equals(bean.getType())) {
			intent.setClass(SearchShangPuActivity.this,CanteenDetailActivity.class);
			intent.putExtra("SHOPID", bean.getShopId());
			startActivity(intent);
		} else if ("4".equals(bean.getType())) {
			intent.setClass(SearchShangPuActivity.this,ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getShopId());
			bundle.putString("control", "chandi");
			bundle.putString("from", "candi");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		} else if ("3".equals(bean.getType())) {
			
		} else if ("1".equals(bean.getType())) {
			intent.setClass(SearchShangPuActivity.this,ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getShopId());
			bundle.putString("control", "shop");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}
	}
	
	
}
