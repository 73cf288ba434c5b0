/*
 * Shows the order confirmation screen for one set-meal product and submits it as an order. The
 * product bean arrives in the intent extra "bean" and fills the product row. The address id stored
 * under "dzid" is fetched from the server to fill the recipient header. The plus and minus buttons
 * change the bean's quantity in place and redraw the total. Tapping the header opens address
 * selection with request code 1, and the chosen id replaces the current one. Commit needs a
 * non-empty address id, then posts the bean and address as JSON; a "1" reply opens the order list
 * and closes this screen.
 */
package com.midanor.caishichang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.data.CaiTaoCanProdcutBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaiTaoCanOrderDetailActivity extends BaseActivity implements View.OnClickListener{
	TextView mTotalprice;
	Button mCommint;
	private TextView mUserName;
	private TextView mUserTel;
	private TextView mUserAddress;
	/**
	 * Id of the delivery address sent as "dzid" at commit. It starts from the stored preference
	 * and is replaced by the id returned from address selection. allPass blocks the commit while
	 * it is empty.
	 */
	private String addressId = "";
	
	ImageView mProduct_image;
	TextView mProduct_name;
	TextView mProduct_price;
	ImageView mProduct_reduce;
	TextView mProduct_num;
	ImageView mProduct_add;
	
	/**
	 * Replaced in onCreate by the intent extra, so this initial instance is discarded. The
	 * quantity buttons change this same object, and commitOrder reads its current id, price and
	 * quantity.
	 */
	CaiTaoCanProdcutBean mBean = new CaiTaoCanProdcutBean();
	/**
	 * Always two decimals with at least one integer digit, for example 12.5 becomes "12.50" and
	 * 0.3 becomes "0.30".
	 */
	DecimalFormat df = new DecimalFormat("#0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_tao_can_order_detail);
		setTitle("提交订单");
		mBean = (CaiTaoCanProdcutBean) getIntent().getSerializableExtra("bean");
		initView();
	}
	
	private void initView(){
		LinearLayout headerView = (LinearLayout) findViewById(R.id.order_user_info);
		headerView.setOnClickListener(this);
		
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserTel = (TextView) findViewById(R.id.user_tel);
		mUserAddress = (TextView) findViewById(R.id.user_address);
		addressId = pref.getString("dzid", "");
		getAddressById(addressId);
		
		mProduct_image = (ImageView) findViewById(R.id.product_image);
		mProduct_name = (TextView) findViewById(R.id.product_name);
		mProduct_price = (TextView) findViewById(R.id.product_price);
		mProduct_reduce = (ImageView) findViewById(R.id.product_reduce);
		mProduct_reduce.setOnClickListener(this);
		mProduct_num = (TextView) findViewById(R.id.product_num);
		mProduct_add = (ImageView) findViewById(R.id.product_add);
		mProduct_add.setOnClickListener(this);
		mTotalprice = (TextView) findViewById(R.id.totalprice);
		mCommint = (Button) findViewById(R.id.btn_commit);
		mCommint.setOnClickListener(this);
		
		// Without a "bean" extra the product row keeps its layout defaults.
		if(mBean != null){
			ImageLoader.getInstance().displayImage("http://shop.example/" + mBean.getPhoto(), mProduct_image);
			mProduct_name.setText(mBean.getName());
			mProduct_price.setText("￥" + mBean.getPrice());
			mProduct_num.setText(mBean.getNum() + "");
			mTotalprice.setText("￥" + df.format(mBean.getTotalPrice()));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if(allPass()){
				commitOrder();
			}
			break;
		case R.id.product_reduce:
			// Quantity never drops below 1. At 1 the labels are still redrawn but the value stays
			// 1.
			if(mBean.getNum() > 1){
				mBean.setNum(mBean.getNum() - 1);
			}
			mProduct_num.setText(mBean.getNum() + "");
			mTotalprice.setText("￥" + df.format(mBean.getTotalPrice()));
			break;
		case R.id.product_add:
			mBean.setNum(mBean.getNum() + 1);
			mProduct_num.setText(mBean.getNum() + "");
			mTotalprice.setText("￥" + df.format(mBean.getTotalPrice()));
			break;
		case R.id.order_user_info:
			Intent intent = new Intent();
			intent.setClass(this, AddressManagerActivity.class);
			intent.putExtra("title", "选择收货地址");
			// Request code 1 is the only code onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * The address id is the only field checked; quantity and product are not checked here.
	 */
	private boolean allPass() {
		boolean flag = true;
		if(TextUtils.isEmpty(addressId)){
			toast("地址不能为空");
			flag = false;
		}
		return flag;
	}
	
	private void commitOrder() {
		Map<String, String> map = new HashMap<String, String>();
		JSONObject object = new JSONObject();
		try {
			object.put("sid", mBean.getSid());
			object.put("dzid", addressId);
			JSONArray array = new JSONArray();
			JSONObject obj = new JSONObject();
			obj.put("id", mBean.getId());
			obj.put("price", mBean.getPrice());
			obj.put("num", mBean.getNum());
			array.put(obj);
			object.put("data", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The order is wrapped in a one-element array, giving the shape
		// [{"sid":…,"dzid":…,"data":[{"id":…,"price":…,"num":…}]}].
		String ddbuy = "[" + object.toString() + "]";
		map.put("token", pref.getString("pref_token", ""));
		map.put("ddbuy", ddbuy);
		
		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在生成订单...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://shop.example/api/?action=order&control=add_taocan", map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					// Only "returns" values "0" (show the server message) and "1" (go to the order
					// list and finish) are handled. Other codes do nothing, and parse errors are
					// only printed.
					if ("0".equals(code)) {
						Util.showToast(CaiTaoCanOrderDetailActivity.this, Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						Intent intent = new Intent();
						intent.setClass(CaiTaoCanOrderDetailActivity.this, MyOrderActivity.class);
						startActivity(intent);
						CaiTaoCanOrderDetailActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The parameter shadows the field, so the id passed in is the one looked up. onActivityResult
	 * passes the newly picked id.
	 */
	private void getAddressById(final String addressId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", addressId);
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://shop.example/api/?action=dizhi&control=list", map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						Util.showToast(CaiTaoCanOrderDetailActivity.this, Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						// A successful reply carries the address under "list" with the keys name,
						// tel and address.
						JSONObject list = obj.getJSONObject("list");
						mUserName.setText(Util.getJsonStr(list, "name"));
						mUserTel.setText(Util.getJsonStr(list, "tel"));
						mUserAddress.setText(Util.getJsonStr(list, "address"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the result code and the request code must match. The returned "id" extra becomes
		// the address used by the next commit, and the header is refetched for it.
		if(resultCode == Activity.RESULT_OK && requestCode == 1){
			addressId = data.getStringExtra("id");
			getAddressById(addressId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
