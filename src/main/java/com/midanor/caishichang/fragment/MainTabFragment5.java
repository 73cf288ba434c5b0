/*
 * Shows the shopping cart as an expandable list grouped by shop, rebuilt on every onResume from
 * the local cart rows of the stored user id when a token exists; otherwise it shows an empty view
 * and loads one advert. initData groups the database rows into shop groups and per-shop product
 * lists, sends a shop and product id string with the token to the server, and overwrites product
 * prices from the reply. The adapter reports check, quantity and delete changes through
 * onDataSetChanged, after which addUpPrice recomputes the checked total and the select-all box.
 * The checkout click copies only the checked items of each shop into the order confirmation
 * screen. cartShopBeans and childLists are index-aligned lists owned by the fragment and shared
 * with the adapter.
 */
package com.midanor.caishichang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.CaiTaoCanDetailActivity;
import com.midanor.caishichang.ConfirmOrderActivity;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.adapter.ExpandableListViewAdapter;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.dao.model.CartListItemBean;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.CartShopBean;
import com.midanor.caishichang.utils.AdvertClickListener;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class MainTabFragment5 extends BaseFragment implements ExpandableListViewAdapter.OnDataSetChanged,View.OnClickListener{
	//购物车列表
	private ExpandableListView expandableListView;
	// 购物车适配器
	private ExpandableListViewAdapter cartAdapter;
	//店铺列表
	private List<CartShopBean> cartShopBeans;
	//各店铺下的商品列表
	private List<List<CartProductBean>> childLists;
	//结算、合计
	private TextView tvJieSuan, tvTotalPrice;
	//全选
	private CheckBox mCheckBox;
	//多个商品总价
	private float mTotalPrice;
	//购物车 空
	private LinearLayout cartEmptyView;
	//购物车下商品列表
	private LinearLayout cartNotEmptyView;
	private MainActivity mainActivity;
	//购物车 空状态  去逛逛
	private TextView goShopping;
	//删除广告
	private ImageView mIv_btn_delete;
	
    /**
     * Filled from the advert reply in onResume and handed to AdvertClickListener, so a click opens
     * whatever the last advert response described.
     */
    private AdvertBean mAdvertBean=new AdvertBean() ;
	public FrameLayout mFrameLayout;
	private ImageView ivAdvert;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_tab_5, container, false);
		((ImageView) view.findViewById(R.id.btn_left)).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.btn_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText("购物车");
		expandableListView =  (ExpandableListView) view.findViewById(R.id.id_el_shop_filter);

		// Returning true consumes group clicks, so groups cannot be collapsed; initData expands
		// every group after setting the adapter.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
		}});
		
		
		// Created once per view and only cleared and refilled afterwards, because the adapter
		// keeps references to these same list instances.
		cartShopBeans = new ArrayList<CartShopBean>();
		childLists = new ArrayList<List<CartProductBean>>();
	
		mCheckBox = (CheckBox) view.findViewById(R.id.id_checkall);
		mCheckBox.setOnClickListener(this);
		tvTotalPrice = (TextView) view.findViewById(R.id.id_totalprice);
		
		cartEmptyView = (LinearLayout) view.findViewById(R.id.id_cart_empty);
		cartNotEmptyView = (LinearLayout) view.findViewById(R.id.id_have_goods);
		goShopping = (TextView) view.findViewById(R.id.goshopping);
		goShopping.setOnClickListener(this);
		mainActivity = (MainActivity) getActivity();
		
		//广告
		ivAdvert = (ImageView) view.findViewById(R.id.id_cart_advert);
		
		
		ivAdvert.setOnClickListener(this);
		
		//结算
		tvJieSuan = (TextView) view.findViewById(R.id.tv_jieshuan);
		tvJieSuan.setOnClickListener(this);
		//删除广告
		mIv_btn_delete = (ImageView) view.findViewById(R.id.id_btn_delete);
		mIv_btn_delete.setOnClickListener(this);
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Without this check, the get below would throw IndexOutOfBoundsException for the
				// row one past the shop's last product.
				if (childPosition == childLists.get(groupPosition).size()) {
					return true; // 页脚行没有商品
				}
				// The type is recomputed from getFrom on every click and stored on the bean;
				// equals is called on the literal, so a null or unknown from value simply yields
				// "1".
				CartProductBean bean = childLists.get(groupPosition).get(childPosition);
				//根据商品来源确定类型
				if("meishi".equals(bean.getFrom())){
					bean.setType("2");
				}else if("candi".equals(bean.getFrom())){
					bean.setType("4");
				}else if("taocan".equals(bean.getFrom())){
					bean.setType("3");
				}else if("dangkou".equals(bean.getFrom())){
					bean.setType("5");
				}else{
					bean.setType("1");
				}
				// Types 1, 2, 4 and 5 open ProductDetailActivity with an int id and control
				// "list", differing only in the from extra (type 2 also sets isHide); type 3 opens
				// the set-meal screen instead. Because the type is always one of 1 to 5, exactly
				// one branch starts an activity.
				Intent intent = new Intent();
				if("1".equals(bean.getType())){
					//商品详情页面
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", bean.getPid());
					b.putString("control", "list");
					intent.putExtras(b);
					startActivity(intent);
				}else if("2".equals(bean.getType())){
					//美食详情页面
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", bean.getPid());
					b.putString("control", "list");
					b.putString("from", "meishi");
					b.putBoolean("isHide", true);
					intent.putExtras(b);
					startActivity(intent);
				}else if("3".equals(bean.getType())){
					//套餐详情
					intent.setClass(getActivity(), CaiTaoCanDetailActivity.class);
					// Here the id is passed as a String, unlike the int id used by the other
					// branches.
					intent.putExtra("id", bean.getPid()+"");
					intent.putExtra("title", "套餐详情页面");
					intent.putExtra("order", true);
					startActivity(intent);
				}else if("4".equals(bean.getType())){
					//产地
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", bean.getPid());
					b.putString("control", "list");
					b.putString("from", "candi");
					intent.putExtras(b);
					startActivity(intent);
				}else if("5".equals(bean.getType())){
					//档口
					intent.setClass(getActivity(), ProductDetailActivity.class);
					Bundle b = new Bundle();
					b.putInt("id", bean.getPid());
					b.putString("control", "list");
					b.putString("from", "dangkou");
					intent.putExtras(b);
					startActivity(intent);
				}
				
				return true;
			}
		});
		return view;
	}
	/**
	 * 从数据库查询购物车信息并加载到列表
	 */
	private void initData() {
		CartDbManager cartDbManager = new CartDbManager(getActivity());
		// Rows are read for the stored user id, and the database is closed before any further
		// work.
		String userId = mPreferences.getString("id", "");
		List<CartListItemBean> cartDbBeans = cartDbManager.query(userId);
		cartDbManager.closeDB();
		System.out.println(cartDbBeans.toString());
		final List<CartShopBean> shopBeans = new ArrayList<CartShopBean>();
		final List<List<CartProductBean>> productLists = new ArrayList<List<CartProductBean>>();
		// A shop group starts whenever a row's uid differs from the previous row's, so rows are
		// expected to arrive grouped by uid in query order.
		int preUid = 0;
		//首先初始化店铺列表
		for(int i=0,count=cartDbBeans.size();i<count;i++){
			CartListItemBean dbBean = cartDbBeans.get(i);
			int curUid = dbBean.getUid();
			if(curUid != preUid){
				preUid = curUid;
				CartShopBean shopBean = new CartShopBean();
				shopBean.setShopName(dbBean.getShop());
				shopBean.setShopId(curUid+"");
				shopBeans.add(shopBean);
			}
		}
		//循环将商品的数量，id等取出
		StringBuilder sb = new StringBuilder();
		// The second pass collects each shop's products by matching uid across all rows and builds
		// the message string. For example, shop 3 with pids 10 and 11 plus shop 7 with pid 20
		// gives "|3,10:11|7,20|".
		for(int i = 0,count = shopBeans.size(); i < count; i++){
			List<CartProductBean> productBeans = new ArrayList<CartProductBean>();
			int shopId = Integer.valueOf(shopBeans.get(i).getShopId());
			sb.append("|" + shopId);
			boolean isFirstOfShop = true;
			for(int j = 0,count2 = cartDbBeans.size(); j < count2; j++){
				if(cartDbBeans.get(j).getUid() == shopId){
					CartListItemBean dbBean = cartDbBeans.get(j);
					CartProductBean bean = new CartProductBean();
					// The row holds a relative image path; the image host is prefixed here.
					bean.setPhoto("http://shop.example/" +dbBean.getImg());
					bean.setNum(dbBean.getNum());
					bean.setTitle(dbBean.getName());
					bean.setYoudi_price(dbBean.getPostage());
					bean.setPid(dbBean.getPid());
					bean.setUid(dbBean.getUid());
					bean.setParam(dbBean.getParm()+"");
					bean.setParamName(dbBean.getParmname());
					bean.setDate(dbBean.getDate());
					// The local price is narrowed to float and shown first; the server reply may
					// later replace it.
					bean.setPrice((float) dbBean.getPrice());
					bean.setFrom(dbBean.getFrom());
					productBeans.add(bean);
					sb.append(isFirstOfShop?",":":");
					
					sb.append(dbBean.getPid());
					isFirstOfShop = false;
				}
			}
			productLists.add(productBeans);
		}
		sb.append("|");
		System.out.println(sb.toString());
		Map<String,String> map = new HashMap<String, String>();
		SharedPreferences sp = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
		map.put("token", sp.getString("pref_token", ""));
		map.put("message",sb.toString());
		GetStrAsyncTask task = new GetStrAsyncTask();
		// The request is sent only with a non-empty token; onResume already requires a token
		// before calling initData.
		if(!TextUtils.isEmpty(map.get("token"))){
			task.executeOnExecutor(Executors.newCachedThreadPool(),"https://shop.example/api/?action=order&control=gouwu",map);
		}
		//根据购物车信息从网络查询商品列表的信息
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String returnCode = jsonObject.getString("returns");
					if("0".equals(returnCode)){
						Toast.makeText(getActivity(), Util.getJsonStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
					}else if("1".equals(returnCode)){
						JSONObject list = jsonObject.getJSONObject("list");
						// The bound is the number of keys in the reply, while shops are looked up
						// by position in shopBeans.
						for(int i=0;i<list.length();i++) {
							JSONArray ja=list.getJSONArray(shopBeans.get(i).getShopId()+"");
							for (int j=0;j<ja.length();j++) {
								JSONObject jo=ja.getJSONObject(j);
								String price=Util.getJsonStr(jo, "price");
								productLists.get(i).get(j).setPrice(Float.valueOf(price));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				cartAdapter.notifyDataSetChanged();
			}
		});
		// addInfo copies the same bean objects into the shared lists, so later price updates on
		// productLists beans reach the adapter through notifyDataSetChanged.
		for (int i = 0; i < shopBeans.size(); i++) {
			addInfo(shopBeans.get(i), productLists.get(i));
		}

		// A new adapter is built on every load and registers this fragment for change callbacks.
		cartAdapter = new ExpandableListViewAdapter(getActivity(), cartShopBeans,
				childLists,false);
		cartAdapter.setOnDataSetChanged(this);
		expandableListView.setAdapter(cartAdapter);
		for (int i = 0; i < cartShopBeans.size(); i++) {
			expandableListView.expandGroup(i);
		}
	}

	/**
	 * 添加购物车信息
	 */
	private void addInfo(CartShopBean group, List<CartProductBean> productBeans) {
		// Group and product list are appended together, keeping cartShopBeans and childLists
		// index-aligned; the new list holds the same bean references.
		cartShopBeans.add(group);
		List<CartProductBean> childItem = new ArrayList<CartProductBean>();
		for (int i = 0; i < productBeans.size(); i++) {
			childItem.add(productBeans.get(i));
		}
		childLists.add(childItem);
	}
	
	@Override
	public void onResume() {
		// The lists are cleared in place and the total and select-all box are reset before
		// reloading, so stale checks never survive a reload.
		cartShopBeans.clear();
		childLists.clear();
		
		mCheckBox.setChecked(false);
		mTotalPrice = 0;
		tvTotalPrice.setText("合计：￥" + mFormat.format(mTotalPrice));
		CartDbManager cartDbManager = new CartDbManager(getActivity());
		String token = mPreferences.getString("pref_token", "");
		String userId = mPreferences.getString("id", "");
		// The cart is shown only when the user has at least one cart row and a token; otherwise
		// the empty view and an advert appear.
		if (cartDbManager.getCartItemCount(userId)!=0&&!TextUtils.isEmpty(token)) {
			cartEmptyView.setVisibility(View.INVISIBLE);
			cartNotEmptyView.setVisibility(View.VISIBLE);
			
			initData();
		} else {
			cartEmptyView.setVisibility(View.VISIBLE);
			cartNotEmptyView.setVisibility(View.INVISIBLE);
			//加载广告
		    Map<String, String> map = new HashMap<String, String>();
			// For a "1" reply, only the first list element is used: its photo is loaded into
			// ivAdvert and the click listener is replaced. Exceptions are swallowed, leaving the
			// advert blank.
			GetStrAsyncTask task=new GetStrAsyncTask();
			task.executeOnExecutor(Executors.newCachedThreadPool(), 
					"https://shop.example/api/?action=guanggao&control=list&action_type=4", map);
			task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

				@Override
				public void complete(String result) {
					try {
						JSONObject jsonObject=new JSONObject(result);
						String returns=jsonObject.getString("returns");
						if ("0".equals(returns)) {
							Toast.makeText(getActivity(), Util.getJsonStr(jsonObject, "message"), Toast.LENGTH_SHORT).show();
						}else if ("1".equals(returns)) {
							JSONArray list = jsonObject.getJSONArray("list");
							JSONObject jo = list.getJSONObject(0);
							String photo = Util.getJsonStr(jo, "photo");
							ImageLoader.getInstance().displayImage("http://shop.example/" +photo,ivAdvert);
							
							
							
							mAdvertBean.setAdvKey(Util.getJsonStr(jo, "action_key"));
							mAdvertBean.setAdvUrl(Util.getJsonStr(jo, "action_val"));
							mAdvertBean.setImgUrl(Util.getJsonStr(jo, "photo"));
                        	
							ivAdvert.setOnClickListener(new AdvertClickListener(getActivity(), mAdvertBean));
						}
					} catch (Exception e) {
					}
				}
			});
		
		}
		// This manager served only the count check; initData opens its own.
		cartDbManager.closeDB();
		super.onResume();
	}

	
	@Override
	public void onDataSetChanged(int changedType) {
		// Change codes from the adapter: 0 means a check changed, 1 means a quantity changed, and
		// 2 means an item was deleted; other codes only refresh the badge.
		switch (changedType) {
			//设置是否选中
			case 0:
				addUpPrice();
				break;
			//数量增加或减少
			case 1:
				cartAdapter.notifyDataSetChanged();
				addUpPrice();
				break;
			//商品被删减
			case 2:
				// Reloads everything from the database, which clears all checks, so the following
				// addUpPrice sees freshly loaded beans.
				onResume(); // 重新加载数据
				addUpPrice();
				break;
		}
		
		// The tab badge is refreshed from the database count after every change.
		CartDbManager cartDbManager = new CartDbManager(getActivity());
		String userId = mPreferences.getString("id", "");
		mainActivity.setTipNum(cartDbManager.getCartItemCount(userId));
		cartDbManager.closeDB();
	}
	
	/**
	 * 计算各项费用
	 */
	public void addUpPrice() {
		// Sums price times num over checked products only; any unchecked product clears the
		// select-all state. With no products, tempCheckAll stays true and the box is checked.
		// Example: 2.5×3 + 1.99 gives 9.49.
		float totalPrice = 0;
		boolean tempCheckAll = true;
		for (int i = 0; i < childLists.size(); i++) {
			List<CartProductBean> chidGroup = childLists.get(i);
			for (int j = 0; j < chidGroup.size(); j++) {
				CartProductBean bean = chidGroup.get(j);
				if (bean.isChecked()) { // 计算选中的商品的总价格
					totalPrice += bean.getPrice() * bean.getNum();
				}else{
					tempCheckAll = false;
				}
			}
		}
		
		
		// Keeps mIsCheckAll equal to the real state, so the next toggle inverts what the user
		// sees.
		mIsCheckAll = tempCheckAll;
		mCheckBox.setChecked(tempCheckAll);
		
		// Math.round returns an int here. For example, 9.486 becomes 948.6, rounds to 949, and
		// divided by 100F gives 9.49.
		totalPrice = Math.round(totalPrice*100)/100F;	//四舍五入
		mTotalPrice = totalPrice;
		tvTotalPrice.setText("合计：￥" + mFormat.format(mTotalPrice));
	}
	/**
	 * Always prints two decimals and at least one integer digit; 0 prints as "0.00".
	 */
	DecimalFormat mFormat = new DecimalFormat("#0.00");	//保留两位小数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_delete:
			// Hides the advert and its close button for this view only; it returns when the view
			// is created again.
			ivAdvert.setVisibility(View.INVISIBLE);
			mIv_btn_delete.setVisibility(View.INVISIBLE);
			break;
		case R.id.goshopping:
			//点击去购物
			mainActivity.setTabSelection(1);
			break;
		//全选，不全选
		case R.id.id_checkall:
			toggleSelectAll();
			break;
			//结算
		case R.id.tv_jieshuan:
			// Checkout requires a token; without one, the login screen opens and nothing else
			// happens.
			String token=mPreferences.getString("pref_token", "");
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
				// Only shops with at least one checked product are kept, in list order; the shop
				// at index i is taken from cartShopBeans because the two lists are aligned.
				List<CartShopBean> shops = new ArrayList<CartShopBean>();
				List<List<CartProductBean>> childs = new ArrayList<List<CartProductBean>>();
				
				for (int i = 0; i < childLists.size(); i++) {
					List<CartProductBean> child = childLists.get(i);
					List<CartProductBean> newChild = new ArrayList<CartProductBean>();
					for (int j = 0; j < child.size(); j++) {
						CartProductBean bean = child.get(j);
						if (bean.isChecked()) {
							newChild.add(bean);
						}
					}
					if(newChild.size()!=0){
						shops.add(cartShopBeans.get(i));
						childs.add(newChild);
					}
				}
				
				if (childs.size() <= 0) {
					toast("请选择要结算的商品!");
				}else{
					Intent intent = new Intent();
					intent.setClass(getActivity(), ConfirmOrderActivity.class);
					Bundle bundle = new Bundle();
					// ArrayList implements Serializable, which makes the casts valid. The bundle
					// is nested under the "bundle" extra, and the total is whatever the last
					// addUpPrice computed.
					bundle.putSerializable("shops", (Serializable)shops);
					bundle.putSerializable("childs", (Serializable)childs);
					bundle.putFloat("totalPrice", mTotalPrice);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			break;

		}
		
	}

	/**
	 * 全选, 不选
	 */
	boolean mIsCheckAll = false;
	/**
	 * Flips the stored flag rather than reading the checkbox, applies it to every product, then
	 * refreshes; addUpPrice writes the box state back.
	 */
	private void toggleSelectAll() {
		mIsCheckAll = !mIsCheckAll;
		for (int i = 0; i < childLists.size(); i++) {
			List<CartProductBean> chidGroup = childLists.get(i);
			for (int j = 0; j < chidGroup.size(); j++) {
				chidGroup.get(j).setChecked(mIsCheckAll);
			}
		}
		
		cartAdapter.notifyDataSetChanged();
		addUpPrice();
	}

}
