/*
 * Merchant management screen that pages through orders from listshop, 12 at a time. A pull-down
 * refresh requests page 0 and onPullUpToRefresh requests the next page, both through addData.
 * complete handles every reply. On success ("returns" equal to "1") it reads the total count once
 * to derive the last page index. For page 0 it clears the list and fills the summary counters,
 * then appends the page's items and creates or refreshes the adapter. It stops further loading at
 * the last page, and on any failure it steps currentPage back.
 */
package com.midanor.caishichang;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.BusinessManagerAdapter;
import com.midanor.caishichang.model.BusinessManagerItemBean;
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

public class BusinessManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, GetStrAsyncTask.OnCompleteListener {

	private TextView mOrder_num;
	private TextView mTransaction_amount;
	private TextView mPage_browse;
	private PullToRefreshListView mRefreshView;
	private ListView mBusiness_manage_list;
	private BusinessManagerAdapter adapter;
	private List<BusinessManagerItemBean> mDatas = new ArrayList<BusinessManagerItemBean>();
	DisplayMetrics dis;
	SharedPreferences pre;
	/**
	 * num is the server's total order count and is read only while it is 0; currentPage and
	 * totalPage are zero-based page indexes.
	 */
	int num = 0, currentPage=0, totalPage;
	/**
	 * Formats the last-update label, e.g. "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dis = getResources().getDisplayMetrics();
		// Token is read from the "zscsc" preferences file opened here.
		pre = getSharedPreferences("zscsc", MODE_PRIVATE);
		setContentView(R.layout.activity_business_manage);
		setTitle("商家管理");
		initView();
		addData(0);
	}

	/**
	 * 加载数据
	 * @param page
	 */
	private void addData(int page){
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("page", page + "");
		// Page size 12 must agree with the divisor used for totalPage in complete.
		map.put("num", "12");
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=order&control=listshop", map);
	}
	
	private void initView() {
		mOrder_num = (TextView) findViewById(R.id.order_num);
		mTransaction_amount = (TextView) findViewById(R.id.transaction_amount);
		mPage_browse = (TextView) findViewById(R.id.page_browse);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshview);
		
		mBusiness_manage_list = mRefreshView.getRefreshableView();
		mRefreshView.setOnRefreshListener(this);
		mBusiness_manage_list.setOnItemClickListener(this);
		// Pull-down refresh is on, pull-up is off, and loading on scroll is on.
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setPullRefreshEnabled(true);
		mRefreshView.setScrollLoadEnabled(true);
		mBusiness_manage_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mBusiness_manage_list.setDivider(new ColorDrawable(0xcccccccc));
		mBusiness_manage_list.setDividerHeight(1);
		// Ten density-independent pixels of side padding, e.g. 20 px at density 2.0; the cast
		// truncates fractions.
		mBusiness_manage_list.setPadding((int) (dis.density * 10), 0, (int) (dis.density * 10), 0);
		mBusiness_manage_list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		mBusiness_manage_list.setClipToPadding(false);
		mBusiness_manage_list.setCacheColorHint(Color.TRANSPARENT);
		mBusiness_manage_list.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Returning to page 0 makes complete clear the list and reload the summary counters; num
		// is not reset, so totalPage keeps its first value.
		currentPage = 0;
		addData(currentPage);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage++;
		addData(currentPage);
	}

	@Override
	public void complete(String result) {
		// Both completion calls are made because the reply does not say whether a pull-down or a
		// pull-up started it.
		mRefreshView.onPullDownRefreshComplete();
		mRefreshView.onPullUpRefreshComplete();
		setLastUpdateTime();
		boolean loaded = false;
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "获取数据失败!");
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				if ("0".equals(code)) {// 获取数据失败
					Util.showToast(this, Util.getJsonStr(obj, "message"));
				} else if ("1".equals(code)) {// 获取数据成功
					JSONObject object = obj.getJSONObject("array");
					if (num == 0) {
						num = object.getInt("num");
						// Last page index is num/12, minus one when num divides evenly: 25 gives 2
						// (pages 0 to 2), 24 gives 1, and 0 gives -1, which the clamp turns into
						// 0.
						totalPage = num/12-(num%12==0?1:0);
						if(totalPage<0)
							totalPage=0;
					}

					// Only page 0 replaces the list; later pages append to what is already there.
					if (currentPage == 0) {
						mDatas.clear();
						// The first shopcan element holds the order count, click count and
						// turnover; the amount gets a ￥ prefix.
						JSONObject oo = obj.getJSONArray("shopcan").getJSONObject(0);
						mOrder_num.setText(Util.getJsonStr(oo, "ddnum"));
						mPage_browse.setText(Util.getJsonStr(oo, "click"));
						mTransaction_amount.setText("￥"+Util.getJsonStr(oo, "jiagenum"));
					}
					
					JSONArray array = object.getJSONArray("list");
					for (int j = 0; j < array.length(); j++) {
						BusinessManagerItemBean bean = new BusinessManagerItemBean();
						JSONObject o = array.getJSONObject(j);
						bean.setOrderNumber(Util.getJsonStr(o, "ddno"));
						bean.setGoodName(Util.getJsonStr(o, "shopname"));
						bean.setDate(Util.getJsonStr(o, "ddtime"));
						bean.setId(Util.getJsonStr(o, "id"));
						bean.setPrice(Util.getJsonStr(o, "alltotal"));
						mDatas.add(bean);
					}
					
					// Reaching the last page index tells the view there is nothing more to load.
					if (currentPage==totalPage) {
						mRefreshView.setHasMoreData(false);
					}
					
					// The adapter is built once over mDatas, so later pages only need
					// notifyDataSetChanged because the same list object is mutated.
					if(adapter==null) {
						adapter = new BusinessManagerAdapter(this, mDatas, R.layout.business_manage_list_item);
						mBusiness_manage_list.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					loaded = true;
				}
			} catch (JSONException e) {
				// A JSON error, e.g. a missing "returns" or "array" key, is only logged; loaded
				// stays false, so the page rollback below still applies.
				Log.e("Zhang", "获取通知错误");
				e.printStackTrace();
			}
		}
		// 上拉加载失败时页码退回，下次上拉仍取这一页
		if (!loaded && currentPage > 0) {
			// A failed load of page 3 sets currentPage back to 2, so the next onPullUpToRefresh
			// asks for page 3 again.
			currentPage--;
		}
	}

	/**
	 * 设置最后时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label; setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
}
