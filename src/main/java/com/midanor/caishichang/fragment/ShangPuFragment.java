/*
 * Lists the user's favourited shops, 12 per page, from the shoucangList endpoint with type
 * designcompany in a pull-to-refresh list. onActivityCreated builds the views and the adapter and
 * then requests page 0 directly, and onResume also starts a pull-down refresh. complete clears
 * mDatas for page 0, appends later pages, and stops loading at the last page index. A tap opens a
 * shop screen chosen by the item's type code.
 */
package com.midanor.caishichang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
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
import org.json.JSONObject;

public class ShangPuFragment extends BaseFragment implements GetStrAsyncTask.OnCompleteListener,PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemClickListener{

	
	ListView listView;
	
	/**
	 * The zero-based index of the last page, derived from num in complete.
	 */
	int totalPage;
	
	/**
	 * The total favourite count from the server. 0 means it will be read from the next successful
	 * reply.
	 */
	int num;
	
	List<ShopItemBean> mDatas = new ArrayList<ShopItemBean>();
	
	ShopItemAdapter adapter;
	private PullToRefreshListView mRefreshView;
	int currentPage = 0;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shangpu, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// initView must run before getData, because complete uses mRefreshView and listView once
		// the request finishes.
		initView();
		getData();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(currentPage));
		params.put("num", "12");
		// The token comes from stored preferences and is empty when none is saved.
		params.put("token", mPreferences.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),"https://market.example/api/?action=other&control=shoucangList&type=designcompany",params);
	}

	private void initView() {
		mRefreshView = (PullToRefreshListView) getView().findViewById(R.id.refreshview);
		listView = mRefreshView.getRefreshableView();
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(false);
		mRefreshView.setPullRefreshEnabled(true);
		mRefreshView.setScrollLoadEnabled(true);
		listView.setSelector( new ColorDrawable(Color.TRANSPARENT) );
		listView.setDivider(new ColorDrawable(0xFFF2F2F2));
		listView.setDividerHeight(2);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(this);
		listView.setOverScrollMode( View.OVER_SCROLL_NEVER );
		// The adapter is created here over mDatas before any reply arrives, so complete normally
		// takes the notify branch.
		adapter = new ShopItemAdapter(getActivity(), mDatas, R.layout.shop_item);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		mRefreshView.doPullRefreshing(true, 0);
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 0;
		// Resetting num makes complete read the count again, and the page 0 reply then clears the
		// old list.
		num = 0;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage ++ ;
		getData();
	}

	@Override
	public void complete(String result) {
		// The indicators are ended and the label is updated before parsing, so they finish even on
		// an error reply or bad JSON.
		mRefreshView.onPullDownRefreshComplete();
		mRefreshView.onPullUpRefreshComplete();
		setLastUpdateTime();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(getActivity(), Util.getJsonStr(jsonObject, "message"));
			}else if ("1".equals(returnCode)) {
				if(num == 0){
					num = jsonObject.getInt("num");
					// Worked example: num 13 gives 1 - 0 = 1 (pages 0 and 1), num 12 gives 1 - 1 =
					// 0, and num 0 gives -1, which is clamped to 0 below.
					totalPage = num / 12 - (num % 12 == 0 ? 1 : 0);
					if(totalPage < 0) totalPage = 0;
				}
				
				if(currentPage == 0){
					mDatas.clear();
				}
				
				JSONArray list = jsonObject.getJSONArray("list");
				for(int i=0;i<list.length();i++){
					JSONObject jo = list.getJSONObject(i);		
					ShopItemBean mBean = new ShopItemBean();
					// The shop type comes from the type key and drives onItemClick. pid is kept as
					// a string and used as the shop id.
					mBean.setType(Util.getJsonStr(jo, "type"));
					mBean.setShopId(Util.getJsonStr(jo, "pid"));
					mBean.setId(Util.getJsonStr(jo, "id"));
					mBean.setShopTitle(Util.getJsonStr(jo, "name"));
					// The photo value is joined to the market host to form the logo URL.
					mBean.setShopLogoUrl("http://market.example/" + Util.getJsonStr(jo, "photo"));
					
					mDatas.add(mBean);
				}
				
				// Reaching the last page index tells the refresh view there is nothing more to
				// load.
				if(currentPage == totalPage){
					mRefreshView.setHasMoreData(false);
				}
				
				if (adapter == null) {
					adapter = new ShopItemAdapter(getActivity(),mDatas, R.layout.shop_item);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// Parsing errors are only logged. Items added before the failure stay in mDatas, but
			// the adapter is not notified.
			e.printStackTrace();
		}
	}
	private SimpleDateFormat mDateFormat=new SimpleDateFormat("MM-dd HH:mm");
	
	private void setLastUpdateTime(){
		String text=formatDateTime(System.currentTimeMillis());
		mRefreshView.setLastUpdatedLabel(text);
	}
	private String formatDateTime(long time){
		// A zero time gives an empty label instead of a formatted epoch.
		if(0==time){
			return"";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Every branch passes the shop id as a string. Types 4 and 6 wrap it in a Bundle under
		// SHOP_DATA with different control values, and unknown types do nothing.
		ShopItemBean bean = (ShopItemBean) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		if("2".equals(bean.getType())){//档口
			intent.setClass(getActivity(), DangKouShopActivity.class);
			intent.putExtra("id", bean.getShopId());
			intent.putExtra("name", "");
			startActivity(intent);
		}else if("3".equals(bean.getType())){//食堂
			intent.setClass(getActivity(), CanteenDetailActivity.class);
			intent.putExtra("SHOPID", bean.getShopId());
			startActivity(intent);
		}else if("4".equals(bean.getType())){
			intent.setClass(getActivity(), ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getShopId());
			bundle.putString("control", "chandi");
			bundle.putString("from", "candi");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}else if("5".equals(bean.getType())){
			// type 5 opens no detail page
		}else if("6".equals(bean.getType())){
			intent.setClass(getActivity(), ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getShopId());
			bundle.putString("control", "shop");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}
	}
}
