/*
 * Lists two groups of meal packages, one per ListView, each loaded from the same endpoint with a
 * different "pid". Changing the portion-size, sort or distance tab sends both requests again with
 * new parameters. Each reply builds a fresh bean list and adapter for its ListView. Tapping a row
 * opens the detail screen with the bean's id, and the "more" links open TaoCanListActivity for one
 * pid. The static popup positions are shared across instances, so onCreate resets them.
 */
package com.midanor.caishichang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.SelectedAdapter;
import com.midanor.caishichang.adapter.TaoCanAdapter;
import com.midanor.caishichang.data.TaoCanBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.GetStrAsyncTask.OnCompleteListener;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.widget.SelectPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜套餐：水果套餐与肉菜套餐列表
 */
public class CaiTaoCanActivity extends BaseActivity implements OnClickListener {

	private ListView monthListView, weekListView;

	private List<TaoCanBean> monthDatas, weekDatas;

	private TaoCanAdapter monthAdapter, weekAdapter;
	
	private LinearLayout monthMore, weekMore;
	
	/**
	 * 选择的PCU
	 */
	private String mPcuNum = "";
	
	/**
	 * 选择的排序
	 */
	private int mSortNum = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_taocan);
		setTitle("菜套餐");
		// The positions are static and keep values from an earlier instance of this screen, so
		// they are reset here to start with nothing highlighted.
		mPcuPosition = -1;
		mSortPosition = -1;
		mPcuNum = "";
		mSortNum = 4;
		initView();
	}

	private void initView() {
		monthListView = (ListView) findViewById(R.id.lv_month_food);
		weekListView = (ListView) findViewById(R.id.lv_week_food);

		monthMore = (LinearLayout) findViewById(R.id.month_more);
		weekMore = (LinearLayout) findViewById(R.id.week_more);
		monthMore.setOnClickListener(this);
		weekMore.setOnClickListener(this);
		// Pid "912" fills weekListView and "911" fills monthListView; the two requests run
		// independently and may complete in either order.
		getJsonById("912", mPcuNum, mSortNum);
		getJsonById("911", mPcuNum, mSortNum);

		monthListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CaiTaoCanActivity.this, CaiTaoCanDetailActivity.class);
				intent.putExtra("id", ((TaoCanBean) parent.getItemAtPosition(position)).getId());
				intent.putExtra("title", "水果套餐详情页面");
				startActivity(intent);
			}
		});
		weekListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CaiTaoCanActivity.this, CaiTaoCanDetailActivity.class);
				intent.putExtra("id", ((TaoCanBean) parent.getItemAtPosition(position)).getId());
				intent.putExtra("title", "肉菜套餐详情页面");
				startActivity(intent);
			}
		});
		mSelectSort = (LinearLayout) findViewById(R.id.id_sort_select);
		mSelectPcu = (LinearLayout) findViewById(R.id.id_pcu_select);
		mSelectDistance = (LinearLayout) findViewById(R.id.id_distance_select);
		mContainer = (FrameLayout) findViewById(R.id.id_frame_container);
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

	/**
	 * Each call creates its own progress dialog and thread pool and posts a form built from the
	 * saved location and city. It always asks for 3 items. The reply replaces the matching list's
	 * data and adapter; any other id is ignored.
	 */
	private void getJsonById(final String id, String taocan, int sort) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", id);
		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		map.put("city", pref.getString("pref_current_city", ""));
		map.put("area", pref.getString("pref_current_region", ""));
		map.put("num", "3");
		if(!TextUtils.isEmpty(taocan)) map.put("taocan", taocan); //菜的种类数
		// A sort of 0 sends no "sort" field, which is what the portion-size filter uses; an empty
		// taocan likewise sends no "taocan" field.
		if(sort != 0) map.put("sort", String.valueOf(sort));      //0：最新、1:人气最高、2:价格最低、3：价格最高
		ProgressDialog mDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mDialog.setMessage("正在加载数据...");
		GetStrAsyncTask mTask = new GetStrAsyncTask(mDialog);
		mTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=product&control=taocan", map);
		mTask.setOnCompleteListener(new OnCompleteListener() {
			@Override
			public void complete(String result) {
				
				if (id.equals("911")) {
					monthDatas = new ArrayList<TaoCanBean>();
					setDatas(monthDatas, result);
					monthAdapter = new TaoCanAdapter(CaiTaoCanActivity.this, monthDatas, R.layout.taocan_item);
					monthListView.setAdapter(monthAdapter);
				} else if (id.equals("912")) {
					weekDatas = new ArrayList<TaoCanBean>();
					setDatas(weekDatas, result);
					weekAdapter = new TaoCanAdapter(CaiTaoCanActivity.this, weekDatas, R.layout.taocan_item);
					weekListView.setAdapter(weekAdapter);
				}
			}
		});
	}
	
	
	/**
	 * 选择状态复原
	 */
	private void resetTab(TextView textView,ImageView imageView,String text) {
		// Greys all three tab labels and both arrows, then highlights only the chosen tab. The
		// distance tab has no arrow and passes null for the image and text.
		tvDistance.setTextColor(Color.parseColor("#999999"));
		tvSort.setTextColor(Color.parseColor("#999999"));
		tvPcu.setTextColor(Color.parseColor("#999999"));
		ivSort.setImageDrawable(getResources().getDrawable(R.drawable.drop_icon_off));
		ivPcu.setImageDrawable(getResources().getDrawable(R.drawable.drop_icon_off));
		textView.setTextColor(Color.parseColor("#ed7a2a"));
		if (imageView != null)
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.drop_icon_on));
		if (!TextUtils.isEmpty(text))
		textView.setText(text);
	}

	/**
	 * 解析JSON
	 * 
	 * @param mDatas
	 * @param result
	 */
	protected void setDatas(List<TaoCanBean> mDatas, String result) {
		// A "returns" of "0" only shows a toast, "1" appends one bean per list entry, and any
		// other code leaves mDatas empty. A parse error stops the loop, so the beans added before
		// it remain.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(this, "没有数据！");
			} else if ("1".equals(returnCode)) {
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
					// Builds the image URL by joining the host with the relative photo path; both
					// prices get a "￥" prefix and the distance gets "距离:".
					bean.setImgUrl("http://market.example/" + photo);
					bean.setTitle(name);
					bean.setPriceOff("￥" + price_yh);
					bean.setPriceOld("￥" + price);
					bean.setPcu(taocan);
					bean.setDistance("距离:" + juli);
					bean.setId(id);
					mDatas.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.month_more:
			intent.setClass(this, TaoCanListActivity.class);
			intent.putExtra("pid", "911");
			intent.putExtra("name", "一周水果套餐");
			startActivity(intent);
			break;
		case R.id.week_more:
			intent.setClass(this, TaoCanListActivity.class);
			intent.putExtra("pid", "912");
			intent.putExtra("name", "一周肉菜套餐");
			startActivity(intent);
			break;
		case R.id.id_sort_select:
			setSortSelect();
			break;
		case R.id.id_pcu_select:
			setPcuSelect();
			break;
		case R.id.id_distance_select:
			/********************************距离排序*/
			mSortNum = 5;
			getJsonById("912", "", mSortNum);
			getJsonById("911", "", mSortNum);
			resetTab(tvDistance,null,null);
			break;
		default:
			break;
		}
	}

	/**
	 * pcu
	 */
	private LinearLayout mSelectPcu;
	private String[] mPcus = new String[] { "1-2人餐", "3-4人餐", "5-6人餐", "7-8人餐" };
	/**
	 * Index into mPcus; -1 means no item is highlighted in the popup.
	 */
	private static int mPcuPosition = -1;
	private ImageView ivPcu;
	private SelectedAdapter mPcuAdapter;

	/**
	 * 排序
	 */
	private LinearLayout mSelectSort;
	private String[] mSorts = new String[] { "价格降序", "价格升序", "点击量" };
	/**
	 * Aligned with mSorts by index: "价格降序" maps to 3, "价格升序" to 2 and "点击量" to 1, using the codes
	 * listed in getJsonById.
	 */
	private int[] mSortNums = new int[]{ 3, 2, 1 };
	private static int mSortPosition = -1;
	private ImageView ivSort;
	private SelectedAdapter mSortAdapter;

	/**
	 * 距离
	 */
	private LinearLayout mSelectDistance;

	private View anchorLine;

	private FrameLayout mContainer;

	private SelectPopupWindow popupWindow;

	private TextView tvSort;

	private TextView tvPcu;

	private TextView tvDistance;

	private void setPcuSelect() {
		mPcuAdapter = new SelectedAdapter(this, mPcus);
		mPcuAdapter.setlPosition(mPcuPosition);
		Display d = getWindowManager().getDefaultDisplay();
		// The popup is a third of the screen wide and opens shifted one width to the right, under
		// the middle tab; the sort popup opens at offset 0.
		int popWidth = d.getWidth() / 3;
		popupWindow = new SelectPopupWindow(this, null, mContainer, R.layout.selected_listview, popWidth, LayoutParams.WRAP_CONTENT);
		popupWindow.showMenu(anchorLine, popWidth, 0);
		ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.lv_selector);
		listView.setAdapter(mPcuAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPcuPosition = position;
				mPcuAdapter.setlPosition(mPcuPosition);
				mPcuAdapter.notifyDataSetChanged();
				
				/********************************确定选择的菜的种类*/
				mPcuNum = String.valueOf(position + 1000);
				getJsonById("912", mPcuNum, 0);
				getJsonById("911", mPcuNum, 0);
				
				popupWindow.dismiss();
				resetTab(tvPcu,ivPcu,mPcus[mPcuPosition]);
			}
		});
	}

	private void setSortSelect() {
		mSortAdapter = new SelectedAdapter(this, mSorts);
		mSortAdapter.setlPosition(mSortPosition);
		Display d = getWindowManager().getDefaultDisplay();
		int popWidth = d.getWidth() / 3;
		popupWindow = new SelectPopupWindow(this, null, mContainer, R.layout.selected_listview, popWidth, LayoutParams.WRAP_CONTENT);
		popupWindow.showMenu(anchorLine, 0, 0);
		ListView listView = (ListView) popupWindow.getContentView().findViewById(R.id.lv_selector);
		listView.setAdapter(mSortAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSortPosition = position;
				mSortAdapter.setlPosition(mSortPosition);
				mSortAdapter.notifyDataSetChanged();
				/********************************确定选择排序*/
				mSortNum = mSortNums[position];
				getJsonById("912", "", mSortNum);
				getJsonById("911", "", mSortNum);
				popupWindow.dismiss();
				resetTab(tvSort,ivSort,mSorts[mSortPosition]);
			}
		});
	}

}
