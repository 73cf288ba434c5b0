/*
 * Shows the signed-in user's coupons in a pull-to-refresh list, fetched from the server twelve at
 * a time with the token saved in preferences. onCreate builds the list and triggers a pull-down
 * refresh. The ReFresh listener then resets or advances currentPage and calls addData, which
 * starts a GetStrAsyncTask that reports back to complete. On the first successful page, complete
 * works out the last page index from the total count. It then fills myCouponBeans through setDatas
 * and creates or refreshes the adapter. Tapping a coupon opens a screen chosen by the coupon's
 * goods_type.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.MyCouponAdapter;
import com.midanor.caishichang.data.MyCouponBean;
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

//我的优惠券
public class MyCouponActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener,
		AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	List<MyCouponBean> myCouponBeans = new ArrayList<MyCouponBean>();
	private ListView listView;
	MyCouponAdapter mAdapter;
	/**
	 * Total coupon count reported by the server; zero means it has not been read yet, so complete
	 * reads it on the next successful reply.
	 */
	int num = 0;
	/**
	 * Zero-based index of the last page, derived from num in complete.
	 */
	int totalPage;
	SharedPreferences pre;
	/**
	 * Zero-based page sent as the page parameter; complete replaces the list on page 0 and appends
	 * on later pages.
	 */
	int currentPage = 0;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		pre = getSharedPreferences("zscsc", MODE_PRIVATE);
		setTitle("我的优惠券");
		initView();
		// Shows the refresh header and, through the refresh listener, starts the first load of
		// page 0.
		mPullToRefreshListView.doPullRefreshing(true, 0);
	}

	/**
	 * Sends a request for currentPage; the reply arrives asynchronously in complete. The page size
	 * of 12 must match the divisor used for totalPage in complete. With no saved token an empty
	 * token is sent.
	 */
	private void addData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", pre.getString("pref_token", ""));
		params.put("page", currentPage + "");
		params.put("num", "12");
		params.put("isby", "0");
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=youhui&control=listmy",
				params);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.youhui_list);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		// Later pages load by scrolling to the end of the list, not by pulling up; this leads to
		// onPullUpToRefresh.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);
		listView = mPullToRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(this);
		// 设置属性
		setAttr();
	}

	private void setAttr() {
		listView.setBackgroundColor(Color.parseColor("#eeeeee"));
		listView.setSelector(R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
		listView.setDivider(new ColorDrawable(Color.parseColor("#eeeeee")));
		listView.setDividerHeight(Util.dp2px(this, 10));
		listView.setPadding(0, Util.dp2px(this, 10), 0, Util.dp2px(this, 10));
		listView.setClipToPadding(false);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
	}

	/**
	 * Appends one bean per element of the list array without clearing; complete clears first for
	 * page 0. A missing list array throws JSONException, which complete catches.
	 */
	private void setDatas(JSONObject obj) throws JSONException {
		JSONArray arry = obj.getJSONArray("list");
		for (int i = 0; i < arry.length(); i++) {
			MyCouponBean bean = new MyCouponBean();
			JSONObject objf = arry.getJSONObject(i);
			bean.setAddtime(Util.getJsonStr(objf, "addtime"));
			bean.setHyid(Util.getJsonDouble(objf, "yhid"));
			bean.setId(Util.getJsonStr(objf, "id"));
			bean.setName(Util.getJsonStr(objf, "name"));
			bean.setNum(Util.getJsonStr(objf, "num"));
			bean.setPhoto(Util.getJsonStr(objf, "photo"));
			bean.setSummary(Util.getJsonStr(objf, "summary"));
			bean.setUid(Util.getJsonStr(objf, "uid"));
			bean.setUser(Util.getJsonStr(objf, "sid"));
			bean.setYxtime(Util.getJsonStr(objf, "yxtime"));
			bean.setCouponType(Util.getJsonStr(objf, "color"));
			bean.setGoods_type(Util.getJsonStr(objf, "goods_type"));
			myCouponBeans.add(bean);
		}
	}

	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting num makes complete reread the total count, so totalPage follows any change
			// on the server.
			currentPage = 0;
			num = 0;
			addData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// complete treats any currentPage above zero as an append to the existing list.
			currentPage += 1;
			addData();
		}

	}

	@Override
	public void complete(String result) {
		// Both refresh indicators stop before any checks, so the header also stops on an empty or
		// failed reply.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "获取信息失败！");
		} else {
			// Every occurrence of the text null becomes an empty string literal before parsing, so
			// JSON null values are read as empty strings.
			String s = result.replace("null", "\"\"");
			try {
				JSONObject obj = new JSONObject(s);
				String code = obj.getString("returns");
				// 0:失败 1:成功
				if ("0".equals(code)) {
					Util.showToast(this, obj.getString("message"));
				} else if ("1".equals(code)) {
					if (num == 0) {
						num = obj.getInt("num");
						// Gives the zero-based last page: num 25 gives 2 - 0 = 2 (pages 0 to 2),
						// num 24 gives 2 - 1 = 1, and num 0 gives -1, which is clamped to 0.
						totalPage = (num / 12) - ((num % 12 == 0) ? 1 : 0);
						if (totalPage < 0) {
							totalPage = 0;
						}
					}
					if (currentPage == 0) {
						myCouponBeans.clear();
					}
					setDatas(obj);
					// Once the last page index is reached, scroll loading is switched off.
					if (currentPage >= totalPage) {
						mPullToRefreshListView.setHasMoreData(false);
					}
					// The adapter is created once with myCouponBeans; that list is only cleared
					// and appended to, so later replies just need notifyDataSetChanged.
					if (mAdapter == null) {
						mAdapter = new MyCouponAdapter(this, myCouponBeans, R.layout.my_coupon_item);
						listView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// goods_type picks the target screen. The bean's user value, read from the sid field, is
		// passed as the id.
		MyCouponBean bean = (MyCouponBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if ("5".equals(bean.getGoods_type())) {
			//档口
			intent.setClass(MyCouponActivity.this, DangKouShopActivity.class);
			intent.putExtra("id", bean.getUser());
			intent.putExtra("name", "");
			startActivity(intent);
		} else if ("2".equals(bean.getGoods_type())) {
			//食堂
			intent.setClass(MyCouponActivity.this, CanteenDetailActivity.class);
			intent.putExtra("SHOPID", bean.getUser());
			startActivity(intent);
		} else if ("4".equals(bean.getGoods_type())) {
			//厂地
			intent.setClass(MyCouponActivity.this, ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getUser());
			bundle.putString("control", "chandi");
			bundle.putString("from", "candi");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}else if("3".equals(bean.getGoods_type())){
			//厂地用户
		}else if("1".equals(bean.getGoods_type())){
			//商家
			intent.setClass(MyCouponActivity.this, ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getUser());
			bundle.putString("control", "shop");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}
	}

	/**
	 * Labels the refresh header with the current time, formatted as month-day hour:minute.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
