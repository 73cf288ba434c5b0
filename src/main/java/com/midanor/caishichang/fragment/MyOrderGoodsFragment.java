/*
 * Shows the user's orders filtered by a position index from 0 to 4 given at construction.
 * onActivityCreated reads the position from the arguments, and getJsonById posts the token plus
 * that position's filter fields. When the reply arrives, its raw text is kept in mResult, and
 * setDatas parses it into order beans with their goods for a new MyOrderGoodsAdapter. Tapping a
 * row opens the order detail screen with the order id and the bean.
 */
package com.midanor.caishichang.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midanor.caishichang.OrderDetailActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.MyOrderGoodsAdapter;
import com.midanor.caishichang.data.MyOrderGoodsBean;
import com.midanor.caishichang.model.GoodItemBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述 ： 商品订单显示Fragment
 */
public class MyOrderGoodsFragment extends Fragment{
	private ListView myOrderListView;
	List<MyOrderGoodsBean> myOrderGoodsBeans = new ArrayList<>();
	/**
	 * Defaults to 0, which sends only the token, when no arguments exist.
	 */
	private int mPosition=0;
	private String mResult = ""; 

	/**
	 * The system re-creates fragments through the no-argument constructor and restores their
	 * arguments, so the position still arrives via getArguments.
	 */
	public MyOrderGoodsFragment() {
		super();
	}

	/**
	 * The position is stored in the arguments so it survives re-creation; the field is overwritten
	 * again in onActivityCreated.
	 */
	public MyOrderGoodsFragment(int position) {
		mPosition = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order_goods,container, false);
		myOrderListView = (ListView) view.findViewById(R.id.lv_my_order_goods);
		
		setListener();

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mPosition = getArguments().getInt("position");
		}
		// The request starts here, once the activity exists, because getJsonById needs getActivity
		// for preferences and the dialog.
		getJsonById(mPosition);
	}

	private void setUpAdapter(int mPosition) {
		myOrderListView.setAdapter(new MyOrderGoodsAdapter(getActivity(),setDatas(mPosition), R.layout.my_order_goods_item,mPosition));
	}

	/**
	 * A "0" reply only logs. A "1" reply reads array.list, and each order's spku entries become
	 * GoodItemBean items whose numbers are parsed from strings. Any exception stops parsing and
	 * returns the orders completed so far, possibly none.
	 */
	private List<MyOrderGoodsBean> setDatas(int mPosition) {
		List<MyOrderGoodsBean> beans= new ArrayList<MyOrderGoodsBean>();
		try {
			JSONObject resultJo=new JSONObject(mResult);
			String returnCode = resultJo.getString("returns");
			if("0".equals(returnCode)){
				Log.e("MyOrderGoodsFragment","请求失败");
			}else if("1".equals(returnCode)){
				JSONArray list = resultJo.getJSONObject("array").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					MyOrderGoodsBean bean = new MyOrderGoodsBean();
					bean.setOrderId(jo.getString("id"));
					bean.setMyOrderShopName(jo.getString("shopname"));
					bean.setMyOrderState("订单状态");
					bean.setNum(Util.getJsonInt(jo, "shopnum"));
					bean.setTotalPrice(jo.getString("alltotal"));
					
					List<GoodItemBean> goodItemBeans = new ArrayList<GoodItemBean>();
					JSONArray spku = jo.getJSONArray("spku");
					for (int j = 0; j < spku.length(); j++) {
						JSONObject jo2 = spku.getJSONObject(j);
						GoodItemBean itemBean = new GoodItemBean();
						itemBean.setKucun_num(Integer.valueOf(jo2.getString("xiaoliang")));
						itemBean.setNum(Integer.valueOf(jo2.getString("num")));
						itemBean.setPhoto(jo2.getString("photo"));
						itemBean.setPrice(Float.valueOf(jo2.getString("price_yh")));
						itemBean.setTitle(jo2.getString("name"));
						// An empty isby string is replaced by "0", giving a value of 0.0.
						itemBean.setYoudi_price(Float.valueOf(TextUtils.isEmpty(jo2.getString("isby"))?"0":jo2.getString("isby")));
						goodItemBeans.add(itemBean);
					}
					bean.setmGoodsList(goodItemBeans);
					beans.add(bean);
					System.out.println("----------");
				}
			}
		} catch (Exception e) {
		}
		return beans;
	}

	private void setListener() {
		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
				MyOrderGoodsBean bean = (MyOrderGoodsBean) parent.getItemAtPosition(position);
				intent.putExtra("orderId", bean.getOrderId());
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
	}
	

	/**
	 * 按订单状态请求数据
	 * 0代表全部 1代表待付款 2代表待发货 3代表待收货 4代表待评价
	 */
	private void getJsonById(int position){
		// Each position adds its own filter fields, whose values are sent exactly as written;
		// position 0 and any unknown position send only the token.
		mPosition=position;
		String token=getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE).getString("pref_token", "");
		Map<String, String> map = new HashMap<String, String>();  
		map.put("token", token);
		switch (position) {
		case 0:
			//全部订单
			break;
			case 1:
				//待付款
				map.put("hveprice", "155");
				break;
			case 2:
				//待发货
				map.put("hveprice", "130");
				map.put("outproduct", "155");
				break;
			case 3:
				//待收货
				map.put("outproduct", "130");
				map.put("checked", "155");
				break;
			case 4:
				//待评价
				map.put("outproduct", "130");
				map.put("checked", "130");
				map.put("ispj", "0");
				break;
			default:
				break;
		}
		// The dialog is configured here and given to GetStrAsyncTask.
		ProgressDialog dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.executeOnExecutor(Executors.newCachedThreadPool(),"https://shop.example/api/?action=order&control=listmy",map);
		
		// Every reply overwrites mResult and installs a new adapter built from it.
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				mResult=result;
				setUpAdapter(mPosition);
			}
		});
	}
}
