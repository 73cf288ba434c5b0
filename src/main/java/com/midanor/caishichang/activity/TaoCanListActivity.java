/*
 * Shows a paged list of set meals for the category id passed in as "pid", fetched from the server
 * twelve at a time and filtered either by a sort code or by a people-count code. The filter tabs,
 * their popups and the pull-to-refresh listener all call getJsonById, which reads currentPage and
 * starts a background request. complete() receives the reply, rebuilds or extends mDatas and
 * refreshes the adapter. Every new filter or pull-down sets currentPage and num to 0 first, so the
 * next reply recomputes totalPage and clears the list before adding rows.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.SelectedAdapter;
import com.midanor.caishichang.adapter.TaoCanAdapter;
import com.midanor.caishichang.data.TaoCanBean;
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
import org.json.JSONObject;

public class TaoCanListActivity extends BaseActivity implements
		GetStrAsyncTask.OnCompleteListener, View.OnClickListener {
	private TaoCanAdapter mAdapter;
	private String pid;
	/**
	 * Labels for the people-count popup; the chosen index also becomes the request code, position
	 * + 1000.
	 */
	private String[] mPcus = { "1-2人餐", "3-4人餐", "5-6人餐", "7-8人餐" };
	private String[] mSorts = { "价格降序", "价格升序", "点击量" };
	/**
	 * Sort codes matched by index to mSorts, so picking the first label sends 3.
	 */
	private int[] mSortNums = { 3, 2, 1 };
	private SelectedAdapter mPcuAdapter;
	private SelectedAdapter mSortAdapter;
	private SelectPopupWindow popupWindow;
	private ListView listView;
	/**
	 * Static, so the highlighted popup rows are shared by every instance of this activity;
	 * onCreate puts both back to 0.
	 */
	private static int mPcuPosition;
	private static int mSortPosition;
	private LinearLayout mSelectPcu;
	private LinearLayout mSelectSort;
	private LinearLayout mSelectDistance;
	private FrameLayout mContainer;
	private View anchorLine;
	private TextView tvDistance, tvSort, tvPcu;
	private ImageView ivPcu, ivSort;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Empty means getJsonById leaves out the "taocan" parameter.
	 */
	private String mPcuNum = "";
	/**
	 * A value of 0 leaves out the "sort" parameter; onCreate starts it at 4.
	 */
	private int mSortNum = 0;
	/**
	 * 0 means the list is driven by mSortNum, 1 by mPcuNum; ReFresh uses it to repeat whichever
	 * filter is current.
	 */
	int mType = 0;
	/**
	 * Total item count reported by the server; 0 marks that the next reply must recompute
	 * totalPage.
	 */
	int num;
	/**
	 * Zero-based page sent with the next request; totalPage holds the last zero-based page index.
	 */
	int currentPage = 0;
	int totalPage;

	private List<TaoCanBean> mDatas = new ArrayList<>();
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taocan_list);
		Intent intent = this.getIntent();
		pid = intent.getStringExtra("pid");
		setTitle(intent.getStringExtra("name"));
		mPcuPosition = 0;
		mSortPosition = 0;
		mPcuNum = "";
		// The first request therefore sends sort 4 and no "taocan" value, with mType 0.
		mSortNum = 4;

		initView();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_product_list);
		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// Later pages come from scroll loading rather than a manual pull-up; both that and
		// pull-down end in ReFresh.
		mPullToRefreshListView.setScrollLoadEnabled(true);
		listView = mPullToRefreshListView.getRefreshableView();
		setAttr(listView);
		listView.setEmptyView(findViewById(R.id.id_list_empty));
		// Runs before the tab views below are looked up, which works because getJsonById touches
		// only the network and preferences.
		getJsonById(pid, mPcuNum, mSortNum);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TaoCanListActivity.this,
						CaiTaoCanDetailActivity.class);
				// Reads the item through the adapter view, so the position is resolved by the list
				// rather than by indexing mDatas.
				TaoCanBean bean = (TaoCanBean) parent
						.getItemAtPosition(position);
				intent.putExtra("id", bean.getId());
				// A pid equal to "912" gets the first detail title, any other pid the second.
				if ("912".equals(pid)) {
					intent.putExtra("title", "肉菜套餐详情页面");
				} else {
					intent.putExtra("title", "水果套餐详情页面");
				}
				startActivity(intent);
			}
		});
		mSelectSort = (LinearLayout) findViewById(R.id.id_sort_select);
		mSelectPcu = (LinearLayout) findViewById(R.id.id_pcu_select);
		mSelectDistance = (LinearLayout) findViewById(R.id.id_distance_select);
		mContainer = (FrameLayout) findViewById(R.id.id_frame_container);
		// The container's foreground starts fully transparent; the container is then handed to
		// each SelectPopupWindow.
		mContainer.getForeground().setAlpha(0);
		anchorLine = findViewById(R.id.anchor_line);

		mSelectSort.setOnClickListener(this);
		mSelectPcu.setOnClickListener(this);
		mSelectDistance.setOnClickListener(this);
		tvSort = (TextView) findViewById(R.id.id_sort_text);
		tvPcu = (TextView) findViewById(R.id.id_pcu_text);
		tvDistance = (TextView) findViewById(R.id.id_distance_text);

		ivPcu = (ImageView) findViewById(R.id.iv_pcu);
		ivSort = (ImageView) findViewById(R.id.iv_sort);
	}

	private void setAttr(ListView listView) {
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(R.color.transparent);
		listView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));// 设置分割线
		listView.setDividerHeight(Util.dp2px(this, 1.0F));// 设置分割线高度
	}

	/**
	 * The page comes from currentPage, not from a parameter, so callers must set currentPage
	 * before calling. The page size of 12 must match the 12 that complete() uses to work out
	 * totalPage. Location, city and area come from shared preferences and are sent as "" when
	 * unset.
	 */
	private void getJsonById(String id, String taocan, int sort) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", id);
		map.put("page", currentPage + "");
		map.put("num", "12");
		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		map.put("city", pref.getString("pref_current_city", ""));
		map.put("area", pref.getString("pref_current_region", ""));
		if (!TextUtils.isEmpty(taocan)) {
			map.put("taocan", taocan);
		}
		if (sort != 0) {
			map.put("sort", String.valueOf(sort));
		}
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://shop.example/api/?action=product&control=taocan", map);
		task.setOnCompleteListener(this);
	}

	@Override
	public void complete(String result) {
		// Both refresh indicators are closed and the update time is stamped before the reply is
		// checked, so a failed request also ends the spinner.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		setLastUpdateTime();
		if (TextUtils.isEmpty(result)) {
			// An empty reply gives the page back, so the next scroll load asks for the same page
			// again.
			if (currentPage > 0) {
				currentPage--;
			}
			toast("获取数据失败,请检查网络连接");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String returnCode = jsonObject.getString("returns");
				// Return code "0" only shows the server's message and leaves the list as it is;
				// codes other than "0" and "1" do nothing.
				if ("0".equals(returnCode)) {
					Util.showToast(this, Util.getJsonStr(jsonObject, "message"));
				} else if ("1".equals(returnCode)) {
					if (num == 0) {
						num = Util.getJsonInt(jsonObject, "num");
						// Yields the last zero-based page index: num 25 gives 2 - 0 = 2 (pages 0
						// to 2), num 24 gives 2 - 1 = 1, and num 0 gives -1, which is clamped to
						// 0.
						totalPage = (num) / 12 - (num % 12 == 0 ? 1 : 0);
						if (totalPage < 0) {
							totalPage = 0;
						}
					}
					// Page 0 replaces the list; any later page is appended to it.
					if (currentPage == 0) {
						mDatas.clear();
					}
					JSONArray list = jsonObject.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject obj = list.getJSONObject(i);
						String id = Util.getJsonStr(obj, "id");
						String name = Util.getJsonStr(obj, "name");
						String photo = Util.getJsonStr(obj, "photo");
						String price = Util.getJsonStr(obj, "price");
						String price_yh = Util.getJsonStr(obj, "price_yh");
						String taocan = Util.getJsonStr(obj, "taocan");
						String juli = Util.getJsonStr(obj, "juli");

						TaoCanBean bean = new TaoCanBean();
						bean.setImgUrl("http://shop.example/" + photo);
						bean.setTitle(name);
						bean.setPriceOff("￥" + price_yh);
						bean.setPriceOld("￥" + price);
						bean.setPcu(taocan);
						bean.setDistance("距离:" + juli);
						bean.setId(id);

						mDatas.add(bean);
					}
					// For example, with num 25 this stops further loading once page 2 has arrived.
					if (currentPage >= totalPage) {
						// 还有更多没
						mPullToRefreshListView.setHasMoreData(false);
					}
					// The adapter is made on the first successful reply; later replies only notify
					// it after mDatas has changed.
					if (mAdapter == null) {
						mAdapter = new TaoCanAdapter(this, mDatas,
								R.layout.taocan_item);
						listView.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (currentPage > 0) {
					currentPage--;
				}
				toast("获取数据失败");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_sort_select:
			setSortSelect();
			break;
		case R.id.id_pcu_select:
			setPcuSelect();
			break;
		// The distance tab opens no popup: it sends sort code 7 with no "taocan" value and sets
		// mType 0, so a pull-down repeats it.
		case R.id.id_distance_select:
			mSortNum = 7;
			mType = 0;
			currentPage = num = 0;
			getJsonById(pid, "", mSortNum);
			resetTab(tvDistance, null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Greys all three tab labels and turns both arrow icons off, then highlights only the chosen
	 * tab. Pass null for iv when the tab has no arrow, and null or "" for text to keep the current
	 * label.
	 */
	private void resetTab(TextView tv, ImageView iv, String text) {
		tvDistance.setTextColor(Color.parseColor("#999999"));
		tvSort.setTextColor(Color.parseColor("#999999"));
		tvPcu.setTextColor(Color.parseColor("#999999"));
		ivSort.setImageDrawable(getResources().getDrawable(
				R.drawable.drop_icon_off));
		ivPcu.setImageDrawable(getResources().getDrawable(
				R.drawable.drop_icon_off));
		tv.setTextColor(Color.parseColor("#ed7a2a"));
		if (iv != null) {
			iv.setImageDrawable(getResources().getDrawable(
					R.drawable.drop_icon_on));
		}
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text);
		}
	}

	/**
	 * A new adapter and popup are built on every open. The popup is a third of the screen width,
	 * for example 360 px on a 1080 px display.
	 */
	private void setPcuSelect() {
		mPcuAdapter = new SelectedAdapter(this, mPcus);
		mPcuAdapter.setlPosition(mPcuPosition);
		Display display = this.getWindowManager().getDefaultDisplay();
		final int popWidth = display.getWidth() / 3;
		popupWindow = new SelectPopupWindow(this, null, mContainer,
				R.layout.selected_listview, popWidth,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.showMenu(anchorLine, popWidth, 0);
		ListView listView = (ListView) popupWindow.getContentView()
				.findViewById(R.id.lv_selector);
		listView.setAdapter(mPcuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPcuPosition = position;
				mPcuAdapter.setlPosition(mPcuPosition);
				mPcuAdapter.notifyDataSetChanged();
				// For example, the third row gives "1002"; sort 0 is passed so no "sort" parameter
				// goes out, and mType 1 makes a refresh repeat this filter.
				mPcuNum = String.valueOf(position + 1000);
				mType = 1;
				currentPage = num = 0;
				getJsonById(pid, mPcuNum, 0);
				popupWindow.dismiss();
				resetTab(tvPcu, ivPcu, mPcus[mPcuPosition]);
			}
		});
	}

	private void setSortSelect() {
		mSortAdapter = new SelectedAdapter(this, mSorts);
		mSortAdapter.setlPosition(mSortPosition);
		Display display = this.getWindowManager().getDefaultDisplay();
		final int popWidth = display.getWidth() / 3;
		popupWindow = new SelectPopupWindow(this, null, mContainer,
				R.layout.selected_listview, popWidth,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow
		.showMenu(anchorLine, 0, 0);
		ListView listView = (ListView) popupWindow.getContentView()
				.findViewById(R.id.lv_selector);
		listView.setAdapter(mSortAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSortPosition = position;
				mSortAdapter.setlPosition(mSortPosition);
				mSortAdapter.notifyDataSetChanged();
				mType = 0;
				// Clears the people-count filter by sending "" and switching mType to 0.
				mSortNum = mSortNums[position];
				currentPage = num = 0;
				getJsonById(pid, "", mSortNum);
				popupWindow.dismiss();
				resetTab(tvSort, ivSort, mSorts[mSortPosition]);
			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Only a zero time gives ""; the caller always passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPage = 0;
			num = 0;
			// Pull-down starts again from page 0 with whichever filter mType names.
			if (mType == 0) {
				getJsonById(pid, "", mSortNum);
			} else {
				getJsonById(pid, mPcuNum, 0);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Advances the page before requesting it. complete() rolls a failed request back, so
			// the next pull-up asks for that page again.
			currentPage++;
			if (mType == 0) {
				getJsonById(pid, "", mSortNum);
			} else {
				getJsonById(pid, mPcuNum, 0);
			}

		}
	}
}
