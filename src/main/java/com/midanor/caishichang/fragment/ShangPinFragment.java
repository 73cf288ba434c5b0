/*
 * Shows the user's favourited goods in a two-column grid, loaded 12 items per page from the
 * shoucangList endpoint. Every resume asks the refresh view for a pull-down refresh.
 * onPullDownToRefresh resets the paging state to page 0, onPullUpToRefresh advances currentPage,
 * and both call getJsonData, whose async task reports back through complete. complete parses the
 * reply into mDatas, replacing the list on page 0 and appending otherwise, and stops further
 * loading once the last page index arrives. A tap on a cell opens a detail screen chosen by the
 * item's type code.
 */
package com.midanor.caishichang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.adapter.GoodsShouChanAdapter;
import com.midanor.caishichang.data.ShouChanItemBean;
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
import org.json.JSONObject;

public class ShangPinFragment extends BaseFragment implements
		GetStrAsyncTask.OnCompleteListener,
		PullToRefreshBase.OnRefreshListener<GridView> {

	/**
	 * Backing list for the grid. It is cleared only when a page 0 reply arrives, so later pages
	 * accumulate here.
	 */
	private List<ShouChanItemBean> mDatas = new ArrayList<ShouChanItemBean>();
	private GoodsShouChanAdapter goodsShouCanAdapter;
	private PullToRefreshGridView mRefreshGridView;
	private GridView                mShouChan_list;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shangpin, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		mRefreshGridView = (PullToRefreshGridView) getView().findViewById(
				R.id.refreshgridview);
		mRefreshGridView.setOnRefreshListener(this);
		mRefreshGridView.setPullLoadEnabled(false);
		mRefreshGridView.setPullRefreshEnabled(true);
		mRefreshGridView.setScrollLoadEnabled(true);

		// setAtrr looks up the empty view through getView(), so it needs the layout from
		// onCreateView to exist already, as it does here.
		mShouChan_list = mRefreshGridView.getRefreshableView();
		setAtrr(mShouChan_list);
		mShouChan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShouChanItemBean bean = (ShouChanItemBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// Types 1, 2, 4 and 5 pass pid as an int parsed with Integer.valueOf, so pid must
				// be a decimal integer string for them. Type 3 passes it unparsed to the set-meal
				// screen, and any other type does nothing.
				if ("1".equals(bean.getType())) {
					
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.valueOf(bean.getPid()));
					bundle.putString("control", "list");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("2".equals(bean.getType())) {
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.valueOf(bean.getPid()));
					bundle.putString("control", "list");
					// Type 2 differs from type 1 only by this from tag and the isHide flag.
					bundle.putString("from", "meishi");
					bundle.putBoolean("isHide", true);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("3".equals(bean.getType())) {
					intent.setClass(getActivity(),CaiTaoCanDetailActivity.class);
					intent.putExtra("id", bean.getPid());
					intent.putExtra("title", "套餐详情页面");
					intent.putExtra("order", true);
					startActivity(intent);
				} else if ("4".equals(bean.getType())) {
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.valueOf(bean.getPid()));
					bundle.putString("control", "list");
					bundle.putString("from", "candi");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if ("5".equals(bean.getType())) {
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", Integer.valueOf(bean.getPid()));
					bundle.putString("control", "list");
					bundle.putString("from", "dangkou");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// This runs on every resume, not just the first, so the grid is asked to refresh each time
		// the fragment comes back.
		mRefreshGridView.doPullRefreshing(true, 0);
		super.onResume();
	}
	
	/**
	 * Paging state. totalPage is the zero-based index of the last page, num is the server's total
	 * item count (0 means not yet read), and currentPage is the page last requested.
	 */
	int totalPage;

	int num = 0;
	
	int currentPage = 0;
	
	private void getJsonData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", mPreferences.getString("pref_token", ""));
		// The page size is 12, and the totalPage formula in complete assumes this same value.
		params.put("num", "12");
		params.put("page", String.valueOf(currentPage));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		// A new cached thread pool is created for each request, and the reply is delivered to
		// complete on this fragment.
		task.executeOnExecutor(Executors.newCachedThreadPool(),"https://market.example/api/?action=other&control=shoucangList&type=product",params);
	}

	private void setAtrr(GridView gridView) {
		DisplayMetrics dis = getResources().getDisplayMetrics();

		// The spacing is 10dp converted to pixels, so a density of 2.0 gives 20px.
		gridView.setVerticalSpacing((int) (10 * dis.density));
		gridView.setHorizontalSpacing((int) (10 * dis.density));
		gridView.setNumColumns(2);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除默认选项的背景色
		gridView.setCacheColorHint(Color.TRANSPARENT);// 去除默认选项的背景色
		// The grid shows this view while its adapter has no items.
		gridView.setEmptyView(getView().findViewById(R.id.id_empty));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		 currentPage = 0;
		 // Resetting num makes complete read the total count again from the next reply.
		 num = 0;
		 getJsonData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// currentPage now names the page being requested, which complete compares with totalPage.
		currentPage ++ ;
	    getJsonData();
	}

	@Override
	public void complete(String result) {
		// Both indicators are ended and the label is updated before parsing, so they finish even
		// when the reply is an error or is not valid JSON.
		mRefreshGridView.onPullDownRefreshComplete();
	    mRefreshGridView.onPullUpRefreshComplete();
	    setLastUpdateTime();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			// A returns value of "0" shows the server message and "1" carries data. Any other code
			// changes nothing.
			if ("0".equals(returnCode)) {
				Util.showToast(getActivity(), Util.getJsonStr(jsonObject, "message"));
			} else if("1".equals(returnCode)){
				if(num == 0){
					num = jsonObject.getInt("num");
					// Worked example: num 25 gives 2 - 0 = 2 (pages 0 to 2), num 24 gives 2 - 1 =
					// 1 (pages 0 and 1), and num 0 gives -1, which is clamped to 0 below.
					totalPage = num / 12 - (num % 12 == 0 ? 1 : 0);
					if(totalPage < 0) totalPage = 0;
				}
				
				// Page 0 replaces the list so that a pull-down refresh doesn't duplicate items.
				if(currentPage == 0){
					mDatas.clear();
				}
				
				JSONArray list = jsonObject.getJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject jo = list.getJSONObject(i);		
					ShouChanItemBean mBean = new ShouChanItemBean();
					mBean.setType(Util.getJsonStr(jo, "goods_type"));
					mBean.setPid(Util.getJsonStr(jo, "pid"));
					mBean.setId(Util.getJsonStr(jo, "id"));
					mBean.setGoodsTitle(Util.getJsonStr(jo, "name"));
					mBean.setGoodsImgUrl(Util.getJsonStr(jo, "photo"));
					mBean.setGoodsPrice(Util.getJsonStr(jo, "price_yh"));
					mBean.setSold_num(Util.getJsonStr(jo, "xiaoliang"));
					
					mDatas.add(mBean);
				}
				
				// When the last page index is reached, the refresh view is told there is no more
				// data to load.
				if(currentPage == totalPage){
					mRefreshGridView.setHasMoreData(false);
				}
				
				// The adapter is built over mDatas on the first successful reply. Later replies
				// only change mDatas and notify it.
				if (goodsShouCanAdapter == null) {
					goodsShouCanAdapter = new GoodsShouChanAdapter(getActivity(),mDatas, R.layout.item_last_browse);
					mShouChan_list.setAdapter(goodsShouCanAdapter);
				} else {
					goodsShouCanAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// A missing returns, num or list key, or any other JSON error, lands here and is only
			// logged. Items already cleared or added before the failure stay that way, but the
			// adapter is not notified.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The pattern for the last-updated label is month-day followed by 24-hour time.
	 */
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	
	private void setLastUpdateTime(){
		String text=formatDateTime(System.currentTimeMillis());
		mRefreshGridView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time){
		// A zero time yields an empty label instead of a formatted epoch.
		if(0==time){
			return"";
		}
		return mDateFormat.format(new Date(time));
	}
}
