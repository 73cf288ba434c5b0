/*
 * Shows a paged, sortable product list filtered by a category pid and/or a keyword taken from the
 * launching intent's "data" bundle. Every load goes through getJsonById, which posts the page,
 * sort order, stored coordinates and filters; complete parses the reply, fills mDatas and
 * refreshes the single adapter. Pull-down and the sort buttons set currentPage to 0, and scroll
 * loading increments it. A currentPage of 0 is what makes complete drop the old rows. num and
 * totalPage come from the server's item count, which is read only while num is 0, and stop scroll
 * loading on the last page.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.GoodsBrowseAdapter;
import com.midanor.caishichang.data.GoodsBrowseBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.widget.SelectPopupWindow;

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

/*
 * 商品列表activity
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener,GetStrAsyncTask.OnCompleteListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView productListView;
	TextView mTv_price;
	TextView mTv_distance;
	TextView mTv_sales;
	private LinearLayout sortByPrice;
	private LinearLayout sortByDistance;
	private LinearLayout sortBySales;
	SelectPopupWindow popupWindow;
	/**
	 * Kept across refreshes and paging, so later pages and pull-down refreshes reuse the last
	 * chosen order.
	 */
	private int sort = -1;  //-1不排序,1按销量,2按距离,3按价格
	String mKeyWord = "";
	GoodsBrowseAdapter browseAdapter;
	private int pid;
	List<GoodsBrowseBean> mDatas = new ArrayList<GoodsBrowseBean>();
	
	/**
	 * Total item count from the server; 0 means it has not been read yet, so complete reads "num"
	 * again.
	 */
	int num = 0;
	int totalPage;
	 /**
	  * Pages are zero-based: 0 is the first page and totalPage is the last.
	  */
	 int currentPage = 0;
	 private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private FrameLayout mContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		// pid, name and keyword come from this bundle. An absent keyword reads as null, which
		// getJsonById treats like an empty one and leaves out.
		Bundle bundle = getIntent().getBundleExtra("data");
		pid = bundle.getInt("pid");
		String name = bundle.getString("name");
		mKeyWord = bundle.getString("keyword");
		
		setTitle(name);
		initView();
	}
	/**
	 * Optional filters are left out rather than sent empty: pid 0, a blank keyword and sort -1 add
	 * no parameter. Coordinates fall back to "" when none were stored.
	 */
	private void getJsonById(int pid,int page,int sort){
		Map<String, String> params = new HashMap<String, String>();
		if(pid != 0){
			params.put("pid", pid+"");
		}
		if(!TextUtils.isEmpty(mKeyWord))
			params.put("keyword", mKeyWord.trim());
		params.put("page", String.valueOf(page));
		if(sort != -1)
		  params.put("sort", String.valueOf(sort));
		// The latitude preference goes into "longlaty" and the longitude preference into
		// "longlatx".
		params.put("longlaty", pref.getString("latitude", ""));
		params.put("longlatx", pref.getString("longitude", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://shop.example/api/?action=product&control=list",params);
	}
	private void initView(){
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_product_list);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		// The pull-up gesture is off; only pull-down refresh and scroll-triggered loading are
		// enabled.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		
		mTv_price = (TextView) findViewById(R.id.tv_sort_by_price);
		mTv_distance = (TextView) findViewById(R.id.tv_sort_by_distance);
		mTv_sales = (TextView) findViewById(R.id.tv_sort_by_sales);
		productListView = mPullToRefreshListView.getRefreshableView();
		setAttr(productListView);
		mContainer = (FrameLayout)findViewById(R.id.id_frame_container);
		mContainer.getForeground().setAlpha( 0);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ProductListActivity.this,ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes mDatas directly, which holds because no header views are added
				// to this list.
				bundle.putInt("id", mDatas.get(position).getId());
				bundle.putString("control", "list");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});	
		// The first load is started by triggering a pull-down refresh, which ends in getJsonById
		// for page 0.
		mPullToRefreshListView.doPullRefreshing(true, 0);
		sortByPrice = (LinearLayout) findViewById(R.id.sort_by_price);
		sortByPrice.setOnClickListener(this);
		sortByDistance = (LinearLayout) findViewById(R.id.sort_by_distance);
		sortBySales = (LinearLayout) findViewById(R.id.sort_by_sales);
		sortByDistance.setOnClickListener(this);
		sortBySales.setOnClickListener(this);
	}
	private void setAttr(ListView listview) { 
		  listview.setBackgroundColor(Color.parseColor("#f2f2f2")); 
		  listview.setSelector(R.color.transparent); 
		  listview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格
		  listview.setDivider(new ColorDrawable(Color.parseColor("#dfdede")));
		  listview.setDividerHeight(1);
	}
	@Override
	public void onClick(View v) {
		// All three labels turn grey before the tapped one is highlighted, so only one sort label
		// is orange at a time.
		reset();
		switch (v.getId()) {
		case R.id.sort_by_price:
			mTv_price.setTextColor(Color.parseColor("#ed7a2a"));
			sort = 3;
			// Going back to page 0 makes complete replace the list. num is not reset here, so the
			// earlier totalPage is kept.
			currentPage = 0;
		    getJsonById(pid, currentPage, sort);
			break;
		case R.id.sort_by_distance:
			mTv_distance.setTextColor(Color.parseColor("#ed7a2a"));
			sort = 2;
			currentPage = 0;
			getJsonById(pid, currentPage, sort);
			break;
		case R.id.sort_by_sales:
			mTv_sales.setTextColor(Color.parseColor("#ed7a2a"));
			sort = 1;
			currentPage = 0;
			getJsonById(pid, currentPage, sort);
			break;
		}
	}
	private void reset(){
		mTv_price.setTextColor(Color.parseColor("#999999"));
		mTv_distance.setTextColor(Color.parseColor("#999999"));
		mTv_sales.setTextColor(Color.parseColor("#999999"));
	}
	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 0;
			// Clearing num makes complete read the total count again and recompute totalPage.
			num = 0;
			getJsonById(pid, currentPage, sort);
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request; if the reply fails to parse, complete steps it back
			// so the same page is asked for again.
			currentPage++;
			getJsonById(pid, currentPage, sort);
		}
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date.
		if (0 == time)
			return "";
		return mDateFormat.format(new Date(time));
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void complete(String result) {
		// Both completion calls run, so whichever refresh indicator is showing is stopped.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(this, Util.getJsonStr(jsonObject, "message"));

			} else if ("1".equals(returnCode)) {
				if(num == 0){
				     num = jsonObject.getInt("num");
				     // Assumes 12 items per page. For num = 25: 25/12 = 2 and 25%12 = 1, so
				     // totalPage = 2 (pages 0–2). For num = 24: 2 − 1 = 1. For num = 0 the result
				     // is −1, which is clamped to 0.
				     totalPage = (num/12) - ((num%12)==0?1:0);
		              if(totalPage < 0)
		            	  totalPage = 0;
			 }
				// Page 0 replaces the current rows, and any later page appends to them.
				if(currentPage == 0){
					mDatas.clear();
				}
				JSONArray mListJson = jsonObject.getJSONArray("list");
				

				for (int i = 0; i < mListJson.length(); i++) {
					JSONObject jo = mListJson.getJSONObject(i);
                    // "photo" holds a relative path, which is prefixed with the site root to build
                    // the image URL.
                    String goodsImgUrl = "http://shop.example/"+ Util.getJsonStr(jo, "photo");
                    String goodsTitle = Util.getJsonStr(jo, "name");
					String goodsPrice = Util.getJsonStr(jo, "price_yh");
					String goodsPrePrice = Util.getJsonStr(jo,"price");
					String postage= Util.getJsonStr(jo, "isby");
					String juli = Util.getJsonStr(jo, "juli");
					String isHot = Util.getJsonStr(jo, "is_hot");
					int id = jo.getInt("id");
					String post = Util.getJsonStr(jo, "zekou");
					GoodsBrowseBean bean = new GoodsBrowseBean(goodsImgUrl, goodsTitle, goodsPrice, goodsPrePrice, postage,juli,post);
					bean.setIsHot(isHot);
					bean.setId(id);
					bean.setDanwei(Util.getJsonStr(jo, "danwei"));
					bean.setXiaonian(Util.getJsonInt(jo, "xiaoliang"));
					mDatas.add(bean);
				}
				// Reaching the last page turns off further scroll loading.
				if(currentPage == totalPage)
				   mPullToRefreshListView.setHasMoreData(false);
				// The adapter is created once around the same mDatas list, so later loads only
				// need to notify it of the change.
				if(browseAdapter == null){
				      browseAdapter = new GoodsBrowseAdapter(this, mDatas,R.layout.listview_floor_item);
					  productListView.setAdapter(browseAdapter);
				}else{
					browseAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			// Undoes the increment from onPullUpToRefresh so the failed page can be loaded again;
			// page 0 is never made negative.
			if (currentPage > 0) {
				currentPage--;
			}
			Util.showToast(this, "获取数据失败!");
		}
	}
}
