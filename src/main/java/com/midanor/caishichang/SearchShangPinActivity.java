/*
 * Searches products by the intent's "keyword" extra and shows the results as a paged list of 12
 * items per page. A pull-down, or the one triggered at startup, resets paging and requests page 0.
 * Scrolling to the end requests the next page. Every response arrives in complete, which updates
 * the shared fields currentPage, num, totalPage and mDatas and refreshes one adapter bound to
 * mDatas. Tapping an item opens a detail screen chosen by the item's goods_type.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.adapter.GoodsBrowseAdapter;
import com.midanor.caishichang.data.GoodsBrowseBean;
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

public class SearchShangPinActivity extends BaseActivity implements
		GetStrAsyncTask.OnCompleteListener,AdapterView.OnItemClickListener{
	
	private ListView productListView;
	private PullToRefreshListView mPullToRefreshListView;
	List<GoodsBrowseBean> mDatas = new ArrayList<GoodsBrowseBean>();
	GoodsBrowseAdapter browseAdapter ;
	/**
	 * Total result count reported by the server; 0 means it has not been read yet, so the next
	 * successful response reads it and recomputes totalPage.
	 */
	int num = 0;
	int totalPage;
	/**
	 * Zero-based page index sent as "page"; 0 also tells complete to replace the list rather than
	 * append to it.
	 */
	int currentPage = 0;
	String mKeyWord = "";
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shang_pin);
		mKeyWord = getIntent().getStringExtra("keyword");
		setTitle(mKeyWord);
		initView();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_product_list);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		// Pull-down refresh is on, pull-up is off, and scroll loading is on, so reaching the
		// bottom of the list is what calls onPullUpToRefresh.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		productListView = mPullToRefreshListView.getRefreshableView();
		productListView.setOnItemClickListener(this);
		setAttr(productListView);
		// Starts the first load by running the pull-down path, so the first request goes through
		// onPullDownToRefresh.
		mPullToRefreshListView.doPullRefreshing(true, 0);
	}
	
	private void setAttr(ListView listView) {
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		listView.setSelector(R.color.transparent);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(new ColorDrawable(Color.parseColor("#dfdede")));
		listView.setDividerHeight(1);
	}
	
	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPage = 0;
			// Clearing num makes complete re-read the total count, so totalPage follows the fresh
			// search.
			num = 0;
			getJsonByKey();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The incremented page is what getJsonByKey sends next.
			currentPage ++ ;
			getJsonByKey();
		}

	}

	private void getJsonByKey() {
		Map<String,String> map = new HashMap<String,String>();
		// A null or empty keyword leaves "keyword" out of the request; otherwise it is sent
		// trimmed.
		if (!TextUtils.isEmpty(mKeyWord)) {
			map.put("keyword", mKeyWord.trim());
		}
		map.put("page", currentPage+"");
		map.put("num", "12");
		// Latitude goes under "longlaty" and longitude under "longlatx"; each is an empty string
		// when nothing is stored in pref.
		map.put("longlaty",pref.getString("latitude",""));
		map.put("longlatx", pref.getString("longitude",""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		// Each request runs on a new cached thread pool, and the reply comes back through complete
		// via the listener set above.
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=product&control=search_shangpin", map);
	}

	@Override
	public void complete(String result) {
		// Both refresh indicators are stopped before parsing, so the spinner ends even when the
		// reply is "0", an unknown code, or not valid JSON.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			// A "0" code only shows a toast and leaves the current list as it was; codes other
			// than "0" and "1" change nothing.
			if ("0".equals(returnCode)) {
				Util.showToast(this,"没有数据！");
			} else if ("1".equals(returnCode)) {
				if (num == 0) {
					num = jsonObject.getInt("num");
					// zero-based index of the last page, 12 items per page
					totalPage  = num/12 - (num%12 == 0 ? 1:0);
					// Worked values: num=25 gives 2-0=2 (pages 0..2); num=24 gives 2-1=1 (pages
					// 0..1); num=0 gives -1, which is raised to 0 here.
					if(totalPage <0){
						totalPage = 0;
					}
				}
				if (currentPage == 0) {
					// Page 0 replaces the whole list; later pages are appended after the existing
					// items.
					mDatas.clear();
				}
				JSONArray list = jsonObject.getJSONArray("list");
				for(int i =0;i<list.length();i++){
					JSONObject jo = list.getJSONObject(i);
					// The server gives a relative photo path, which is joined to the site host to
					// make the image URL.
					String goodsImgUrl  = "http://market.example/" + Util.getJsonStr(jo, "photo");
					String goodsTitle = Util.getJsonStr(jo, "name");
					String goodsPrice = Util.getJsonStr(jo, "price_yh");
					String goodsPrePrice = Util.getJsonStr(jo, "price");
					String postage = Util.getJsonStr(jo, "isby");
					String juli = Util.getJsonStr(jo , "juli");
					String isHot = Util.getJsonStr(jo, "is_hot");
					// getInt throws JSONException when "id" is missing or not numeric; that ends
					// the loop and skips the adapter update below.
					int id = jo.getInt("id");
					String zekou = Util.getJsonStr(jo, "zekou");
					GoodsBrowseBean bean = new GoodsBrowseBean(goodsImgUrl, goodsTitle, goodsPrice, goodsPrePrice, postage, juli, zekou);
					bean.setIsHot(isHot);
					bean.setId(id);
					bean.setDanwei(Util.getJsonStr(jo, "danwei"));
					bean.setXiaonian(Util.getJsonInt(jo,"xiaoliang"));
					bean.setGoods_type(Util.getJsonStr(jo,"goods_type"));
					mDatas.add(bean);
				}
				// When the page just shown is the last one, scroll loading is switched off.
				if (currentPage == totalPage) {
					mPullToRefreshListView.setHasMoreData(false);
				}
				// The adapter is built on the first successful reply and keeps a reference to
				// mDatas, so later changes only need notifyDataSetChanged.
				if (browseAdapter == null) {
					browseAdapter = new GoodsBrowseAdapter(SearchShangPinActivity.this, mDatas, R.layout.listview_floor_item);
					productListView.setAdapter(browseAdapter);
				}else{
					browseAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
		}
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label; otherwise the label is month-day and hour:minute.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Types 1, 2, 4 and 5 open ProductDetailActivity with an int "id" and control "list", and
		// differ in their "from" extra. Type 2 also sets "isHide". Type 3 opens
		// CaiTaoCanDetailActivity with the id as a string. Any other type starts nothing.
		GoodsBrowseBean bean = (GoodsBrowseBean)parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if ("1".equals(bean.getGoods_type())) {
			intent.setClass(SearchShangPinActivity.this,ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", bean.getId());
			bundle.putString("control", "list");
			intent.putExtras(bundle);
			startActivity(intent);
		}else if ("2".equals(bean.getGoods_type())) {
			intent.setClass(SearchShangPinActivity.this,ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", bean.getId());
			bundle.putString("control", "list");
			bundle.putString("from", "meishi");
			bundle.putBoolean("isHide", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if ("3".equals(bean.getGoods_type())) {//套餐
			intent.setClass(SearchShangPinActivity.this,CaiTaoCanDetailActivity.class);
			intent.putExtra("id", String.valueOf(bean.getId()));
			intent.putExtra("title", "套餐详情页面");
			intent.putExtra("order", true);
			startActivity(intent);
		}else if ("4".equals(bean.getGoods_type())) {
			intent.setClass(SearchShangPinActivity.this,ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", bean.getId());
			bundle.putString("control", "list");
			bundle.putString("from", "candi");
			intent.putExtras(bundle);
			startActivity(intent);
		}else if ("5".equals(bean.getGoods_type())) {//档口
			intent.setClass(SearchShangPinActivity.this,ProductDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", bean.getId());
			bundle.putString("control", "list");
			bundle.putString("from", "dangkou");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
