/*
 * Shows a paged, pull-to-refresh list of shops from the server. The list can be narrowed by a
 * typed keyword and by a pid returned from FiltrateActivity. A search, a filter result, a tap on
 * the clear icon or a pull-down each reset currentPage and num to 0 and call getJsonByIdAndPage,
 * while loading further pages increments currentPage. complete() parses each reply, works out
 * totalPage once per reset, replaces mDatas on page 0 and appends on later pages. An mPid of -1
 * together with an empty mKeyWord means no filter, and onBackPressed clears both before it lets
 * the screen close.
 */
package com.midanor.caishichang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.FiltrateActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.ShopItemAdapter;
import com.midanor.caishichang.data.ShopItemBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.sortlistview.ClearEditText;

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

public class ChanDiActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Bound to mDatas in initView; complete only notifies it, and creates it itself if it is still
	 * null.
	 */
	ShopItemAdapter adapter;

	ClearEditText etSearch;
	TextView mRightTv;

	ListView listView;
	/**
	 * 店铺列表
	 */
	List<ShopItemBean> mDatas = new ArrayList<ShopItemBean>();

	private PullToRefreshListView mRefreshView;// 下拉刷新控件

	/**
	 * Zero-based page index sent as "page"; 0 makes complete clear the list, and a parse failure
	 * steps it back by one.
	 */
	int currentPage = 0;
	/**
	 * Total item count reported by the server; 0 means the next reply's "num" must be read again
	 * and totalPage recomputed.
	 */
	int num;
	/**
	 * Zero-based index of the last page, compared with currentPage to stop loading.
	 */
	int totalPage;


	/**
	 * -1 means no pid filter, and most requests then omit the pid parameter.
	 */
	long mPid = -1;
	/**
	 * Kept so that pull-down and pull-up requests repeat the current search.
	 */
	String mKeyWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chandi);
		setTitle("产地直供");
		setRightText("筛选");
		initView();
		setListener();
	}

	private void initView() {

	    etSearch = (ClearEditText) findViewById(R.id.et_search);
		mRightTv = (TextView) findViewById(R.id.btn_right_tv);

		mRefreshView = (PullToRefreshListView) findViewById(R.id.refreshview);
		listView = mRefreshView.getRefreshableView();

		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setPullRefreshEnabled(true);
		mRefreshView.setScrollLoadEnabled(true);

		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(0xFFF2F2F2));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		// Starts the first load; the reply comes back asynchronously to complete, which also
		// creates the adapter if it is still missing.
		mRefreshView.doPullRefreshing(true, 0);

		adapter = new ShopItemAdapter(this, mDatas, R.layout.shop_item);
		listView.setAdapter(adapter);
	}

	private void setListener() {
		mRightTv.setOnClickListener(this);
		etSearch.setIconClickLisener(new ClearEditText.ClearIconClick() {
			@Override
			public void iconClick() {
				// Clearing the field drops the keyword and restarts from page 0, keeping any pid
				// filter.
				mKeyWord = "";
				num = 0;
				currentPage = 0;
				getJsonByIdAndPage(currentPage, "", (mPid == -1 ? ""
						: mPid + ""));
				closeInput();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					num = 0;
					currentPage = 0;
					// Stored so that later page loads reuse the same keyword.
					mKeyWord = v.getText().toString();
					getJsonByIdAndPage(currentPage, etSearch.getText()
							.toString(), (mPid == -1 ? "" : mPid + ""));
					closeInput();
					handled = true;
				}
				return handled;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ChanDiActivity.this,
						ShopDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("id", mDatas.get(position).getShopId());
				mBundle.putString("control", "chandi");
				mBundle.putString("from", "candi");
				// The shop id and two source tags travel inside a nested Bundle under "SHOP_DATA".
				intent.putExtra("SHOP_DATA", mBundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the query from the page, a fixed page size, and the keyword and pid only when they
	 * are non-empty, then runs GetStrAsyncTask on a new cached thread pool; the reply arrives in
	 * complete().
	 */
	private void getJsonByIdAndPage(int page, String key, String pid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		// Page size 12 must match the divisor used for totalPage in complete.
		map.put("num", 12 + "");
		if (!TextUtils.isEmpty(key))
			map.put("keyword", key);
		if (!TextUtils.isEmpty(pid))
			map.put("pid", pid);
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(
				Executors.newCachedThreadPool(),
				"https://shop-server.example/api/?action=product&control=chandi", map);
	}

	@Override
	public void complete(String result) {
		// Both refresh indicators are ended and the time label updated before parsing, so they
		// reset even when the reply fails.
		mRefreshView.onPullDownRefreshComplete();
		mRefreshView.onPullUpRefreshComplete();
		setLastUpdateTime();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			// A code of "0" only shows a toast; the current list is left as it is.
			if ("0".equals(returnCode)) {
				Util.showToast(this, "没有数据！");
			} else if ("1".equals(returnCode)) {
				if (num == 0) {
					num = jsonObject.getInt("num");
					// Gives the last page index; for example num=25 gives 2-0=2 (pages 0 to 2),
					// num=24 gives 2-1=1, and num=0 gives -1, which is clamped to 0.
					totalPage = (num / 12) - (num % 12 == 0 ? 1 : 0);
					if (totalPage < 0)
						totalPage = 0;
				}

				// Page 0 replaces the list; later pages append to it.
				if (currentPage == 0) {
					mDatas.clear();
				}
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					String id = jo.getString("id");
					String name = jo.getString("name");
					String touxiang = jo.getString("touxiang");
					String dianji = Util.getJsonStr(jo, "click");

					// The image path from the reply is joined to the server's base address.
					ShopItemBean shop = new ShopItemBean("http://shop-server.example/"
							+ touxiang, name, dianji, "", "");

					shop.setShopId(id);

					mDatas.add(shop);
				}
				// Reaching the last computed page tells the view there is nothing more to load.
				if (currentPage == totalPage) {
					mRefreshView.setHasMoreData(false);
				}
				if (adapter == null) {
					adapter = new ShopItemAdapter(this, mDatas, R.layout.shop_item);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			Log.e("ChanDiActivity", "获取数据错误");
			e.printStackTrace();
			// Stepping back lets the next load request the failed page again.
			if (currentPage > 0) {
				currentPage--;
			}
			Util.showToast(this, "获取数据失败!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right_tv:
			etSearch.setText("");
			Intent intent = new Intent(this, FiltrateActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == 1) {
			// Defaults to 0 when no pid extra is returned, and is then always sent, unlike the -1
			// checks elsewhere.
			mPid = data.getLongExtra("pid", 0);
			mKeyWord = "";
			currentPage = 0;
			num = 0;
			getJsonByIdAndPage(currentPage, "", mPid + "");
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 0;
		// Resetting num forces totalPage to be recomputed from the fresh reply.
		num = 0;
		getJsonByIdAndPage(currentPage, mKeyWord, (mPid == -1 ? "" : mPid
				+ ""));
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the next page; complete reverts this increment if the reply cannot be parsed.
		currentPage++;
		getJsonByIdAndPage(currentPage, mKeyWord, (mPid == -1 ? "" : mPid
				+ ""));
	}

	/**
	 * 更新刷新日期
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshView.setLastUpdatedLabel(text);
	}

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Returns an empty string for 0, otherwise a month-day hour:minute label.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Hides the soft keyboard through the focused view's window token and does nothing if no view
	 * has focus or the token is null.
	 */
	public void closeInput() {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if (v != null) {
			IBinder bindr = v.getWindowToken();
			if (bindr != null) {
				imm.hideSoftInputFromWindow(bindr,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen only when no filter or keyword is active and no refresh is
		// running; otherwise it clears both and reloads the unfiltered list.
		if (mPid == -1 && TextUtils.isEmpty(mKeyWord) && !mRefreshView.isPullRefreshing()) {
			super.onBackPressed();
		} else {
			mPid = -1;
			mKeyWord = "";
			mRefreshView.doPullRefreshing(true, 0);
		}
	}
}
