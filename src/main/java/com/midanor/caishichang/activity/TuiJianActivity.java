/*
 * Shows a paged list of recommended products for the "tuijian" code passed in the intent's "data"
 * bundle, loading pages from the server in the background. onCreate starts a pull-down refresh.
 * The ReFresh listener then sets currentPage and calls getJsonByIdAndPage, and complete() parses
 * the reply into GoodsBrowseBean rows kept in mDatas. A pull-down sets num and currentPage to 0,
 * so the next reply recomputes totalPage and replaces the list; each later page is appended.
 */
package com.midanor.caishichang.activity;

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
import com.midanor.caishichang.R;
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

public class TuiJianActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener {
	ListView listView;
	GoodsBrowseAdapter adapter = null;
	List<GoodsBrowseBean> mDatas = new ArrayList<GoodsBrowseBean>();
	int num = 0;
	int currentPage = 0;
	int totalPage;
	/**
	 * Read once in onCreate and sent with every request as "tuijian".
	 */
	int tuijian;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tui_jian);
		Bundle data = getIntent().getBundleExtra("data");
		// Callers must supply a "data" bundle holding "tuijian" and "name".
		tuijian = data.getInt("tuijian");
		setTitle(data.getString("name"));
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_lv_tuijian);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		mPullToRefreshListView.setScrollLoadEnabled(true);

		listView = mPullToRefreshListView.getRefreshableView();
		setAttr(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						ProductDetailActivity.class);
				Bundle data = new Bundle();
				// Indexes mDatas directly with the clicked position and passes the int id with
				// control "list".
				data.putInt("id", mDatas.get(position).getId());
				data.putString("control", "list");
				intent.putExtras(data);
				startActivity(intent);

			}
		});
		// The first page is loaded only through this refresh; nothing else in onCreate starts a
		// request.
		mPullToRefreshListView.doPullRefreshing(true, 0L);
	}

	/**
	 * Sends only the code, the page and the stored coordinates; complete() assumes 12 items per
	 * page when it works out totalPage.
	 */
	private void getJsonByIdAndPage(int pid, String page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tuijian", String.valueOf(tuijian));
		map.put("page", page);
		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://shop.example/api/?action=product&control=list_tuijian", map);
	}

	@Override
	public void complete(String result) {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		try {
			// An empty or null result throws a JSONException here; the catch gives the failed page
			// back and says so.
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			// Return code "0" shows a fixed no-data toast and keeps the current rows.
			if ("0".equals(returnCode)) {
				Util.showToast(this, "没有数据！");
			} else if ("1".equals(returnCode)) {
				if (num == 0) {
					num = Util.getJsonInt(jsonObject, "num");
					// Last zero-based page index: num 13 gives 1 - 0 = 1 (pages 0 and 1), and num
					// 0 gives -1, which is clamped to 0.
					totalPage = (num) / 12 - (num % 12 == 0 ? 1 : 0);
					if (totalPage < 0) {
						totalPage = 0;
					}
				}
				// Page 0 replaces the list; later pages are appended.
				if (currentPage == 0) {
					mDatas.clear();
				}
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					String goodsImgUrl = "http://shop.example/"
							+ Util.getJsonStr(jo, "photo");
					String goodsTitle = Util.getJsonStr(jo, "name");
					String goodsPrice = Util.getJsonStr(jo, "price_yh");
					String goodsPrePrice = Util.getJsonStr(jo, "price");
					String postage = Util.getJsonStr(jo, "isby");
					int id = Util.getJsonInt(jo, "id");
					String[] mLngLat;
					// A missing location falls back to "0,0", so the split gives two parts in that
					// case.
					if (TextUtils.isEmpty(Util.getJsonStr(jo, "location"))) {
						mLngLat = "0,0".split(",");
					} else {
						mLngLat = Util.getJsonStr(jo, "location").split(",");
					}
					MyApplication.getDistance(Double.valueOf(mLngLat[0]),
							Double.valueOf(mLngLat[1]));
					String post = Util.getJsonStr(jo, "zekou");
					GoodsBrowseBean bean = new GoodsBrowseBean(goodsImgUrl,
							goodsTitle, goodsPrice, goodsPrePrice, postage,
							Util.getJsonStr(jo, "juli"), post);
					bean.setId(id);
					bean.setDanwei(Util.getJsonStr(jo, "danwei"));
					bean.setXiaonian(Util.getJsonInt(jo, "xiaoliang"));

					mDatas.add(bean);
				}
				// Stops scroll loading once the last page index has arrived.
				if (currentPage >= totalPage) {
					// 还有更多没
					mPullToRefreshListView.setHasMoreData(false);
				}
				if (adapter == null) {
					adapter = new GoodsBrowseAdapter(this, mDatas,
							R.layout.last_browse_item);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e("TuijianActivity", "获取数据错误");
			e.printStackTrace();
			if (currentPage > 0) {
				currentPage--;
			}
			Util.showToast(this, "获取数据失败!");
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

	private void setAttr(ListView listView) {
		listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		listView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(new ColorDrawable(Color.parseColor("#dfdede")));// 设置分割线
		// Plain 1, so the divider is one pixel and does not scale with screen density.
		listView.setDividerHeight(1);// 设置分割线高度
	}

	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resets the page and the total so that complete() clears the list and recomputes
			// totalPage.
			currentPage = 0;
			num = 0;
			getJsonByIdAndPage(tuijian, currentPage + "");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances the page before requesting it. A failed page is given back in complete(), so
			// the next pull-up asks for it again.
			currentPage++;
			getJsonByIdAndPage(tuijian, currentPage + "");
		}
	}
}
