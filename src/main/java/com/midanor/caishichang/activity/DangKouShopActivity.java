/*
 * Shows one entry given by the "id" extra, with a header image, name, contact line, favourite
 * toggle and a checkable product list. onCreate leads to initView and getJsonById, and complete
 * then fills the header and rebuilds mDatas, the adapter and paramMap. The adapter reports check
 * changes to OnCheckChange, which recounts the selection and relabels the add button. addToMenu
 * needs at least one selected item and a stored token before it passes the products, parameters,
 * id and phone to MenuToCommitActivity. The favourite toggle sends an add or remove request and
 * flips itself back when the reply is rejected.
 */
package com.midanor.caishichang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.DangKouProductAdapter;
import com.midanor.caishichang.data.DangKouProductBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangKouShopActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener,DangKouProductAdapter.CheckChange,AdapterView.OnItemClickListener{

	ListView listView;
	
	DangKouProductAdapter adapter;
	
	Button mAddToCaiDan;
	
	/**
	 * Null until the first successful reply; OnCheckChange guards against this.
	 */
	List<DangKouProductBean> mDatas;
	
	/**
	 * Maps parameter ids to names from the reply's "canshulist".
	 */
	HashMap<String, String> paramMap;
	
	/**
	 * Recounted from scratch by OnCheckChange each time a check changes.
	 */
	int mSelectCount = 0;
	
	private String id;
	
	/**
	 * Empty until a reply arrives, so dialling before then opens the dialer with no number.
	 */
	private String mShopPhone = "";
	
	private ImageView dangkouImg; 
	private TextView dangkouName;
	private TextView dangkouHost;

	DisplayMetrics mDis;
	
	private ToggleButton mFavorButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDis = getResources().getDisplayMetrics();
		
		setContentView(R.layout.activity_dang_kou_shop);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		String name = intent.getStringExtra("name");
		
		setTitle(name);
		
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_dangkou_product);
		listView .setOnItemClickListener(this);
		
		mAddToCaiDan = (Button) findViewById(R.id.canteen_add_to_menu);
		getJsonById(id);
		listView.setFocusableInTouchMode(false);
		
		dangkouImg = (ImageView) findViewById(R.id.dangkou_img);
		// Sets the header height to 25/64 of the screen width; for example, 1080 px wide gives
		// 27000/64, which is 421 after integer division.
		dangkouImg.getLayoutParams().height = mDis.widthPixels * 25 / 64;
		dangkouName = (TextView) findViewById(R.id.dangkou_name);
		dangkouHost = (TextView) findViewById(R.id.dangkou_host);
		mFavorButton = (ToggleButton) findViewById(R.id.product_favor_btn);
	}
	
	/**
	 * Sends the id, a count of 300 and the stored token, which is empty when the user is not
	 * logged in.
	 */
	private void getJsonById(String id){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("num", "300");
		map.put("token", pref.getString("pref_token", ""));
		ProgressDialog dialog = new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop-server.example/api/?action=product&control=dangkou", map);
	}
	
	/**
	 * Accepts a View so it can act as a click handler; with no selection it only shows a toast.
	 */
	public void addToMenu(View view){
		if(mSelectCount<=0) {
			toast("请选择你要买的商品");
			return;
		}
		
		String token = pref.getString("pref_token", "");
		// Without a stored token the user is sent to log in and nothing is passed on.
		if(TextUtils.isEmpty(token)){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, MenuToCommitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "dangkou");
			// mDatas is an ArrayList here, so the cast holds; the whole list is sent, selected and
			// unselected items alike.
			bundle.putSerializable("mDatas", (Serializable) mDatas);
			bundle.putSerializable("paramMap", paramMap);
			bundle.putString("shopId", id);
			bundle.putString("phone", mShopPhone);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}
	
	public void onDailToShop(View view){
		// Opens the dialer with the number filled in rather than placing the call.
		startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mShopPhone)));
	}
	
	@Override
	public void complete(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(this,  Util.getJsonStr(jsonObject, "message"));
			} else if ("1".equals(returnCode)) {
				// Here "list" is a single object holding the header fields, not an array.
				JSONObject list = jsonObject.getJSONObject("list");
				Util.getJsonStr(list, "id");
				String name = Util.getJsonStr(list, "name");
				setTitle(name);
				String Cname = Util.getJsonStr(list, "Cname");
				
				String photo_string = Util.getJsonStr(list, "photo_string");
				String tel = Util.getJsonStr(list, "tel");
				mShopPhone = tel;
				String shoucang = Util.getJsonStr(list, "shoucang");
				// Any value other than "0" or "1" leaves the toggle unchanged.
				if("0".equals(shoucang)){
					mFavorButton.setChecked(false);
				}else if("1".equals(shoucang)){
					mFavorButton.setChecked(true);
				}
				
				ImageLoader.getInstance().displayImage("http://shop-server.example/"+photo_string, dangkouImg);
				dangkouName.setText(name);
				dangkouHost.setText(Cname + " ("+tel+")");
				
				JSONObject shoplist = jsonObject.getJSONObject("shoplist");
				Util.getJsonStr(shoplist, "num");
				
				JSONArray listArray = shoplist.getJSONArray("list");
				// Each reply builds a new list, and the adapter is recreated on it below.
				mDatas = new ArrayList<DangKouProductBean>();
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject obj = listArray.getJSONObject(i);
					
					String pid = Util.getJsonStr(obj, "id");
					String pname = Util.getJsonStr(obj, "name");
					String photo = Util.getJsonStr(obj, "photo");
					String price = Util.getJsonStr(obj, "price");
					String price_yh = Util.getJsonStr(obj, "price_yh");
					String jingzhong = Util.getJsonStr(obj, "jingzhong");
					String isby = Util.getJsonStr(obj, "isby");
				
					DangKouProductBean bean = new DangKouProductBean();
					bean.setImgUrl("http://shop-server.example/" + photo);
					bean.setTitle(pname);
					bean.setPriceOff(price_yh);
					bean.setPriceOld(price);
					bean.setPostage(isby);
					bean.setWeight(jingzhong);
					bean.setDanwei(Util.getJsonStr(obj, "danwei"));
					bean.setId(pid);
					mDatas.add(bean);
				}
				adapter = new DangKouProductAdapter(this,mDatas, R.layout.dangkou_product_item);
				// Registers this activity so that check changes reach OnCheckChange.
				adapter.setOnCheckChange(this);
				listView.setAdapter(adapter);
				

				JSONObject canshulist = jsonObject.getJSONObject("canshulist");
				
				JSONArray paramArray = canshulist.getJSONArray("list");
				paramMap = new HashMap<String, String>();
				for (int i = 0; i < paramArray.length(); i++) {
					JSONObject jo = paramArray.getJSONObject(i);
					
					// If two entries share an id, the later name wins.
					paramMap.put(Util.getJsonStr(jo, "id"), Util.getJsonStr(jo, "name"));
				}
			}
		} catch (JSONException e) {
			// A parse error is only printed; fields filled in before the error stay as they are.
			e.printStackTrace();
		}
	}

	@Override
	public void OnCheckChange() {
		mSelectCount = 0;
		for (int i = 0; mDatas!=null && i < mDatas.size(); i++) {
			if(mDatas.get(i).isSelected())
				mSelectCount++;
		}
		if(mSelectCount>0)
			mAddToCaiDan.setText("加入菜单(" + mSelectCount + ")");
		else 
			mAddToCaiDan.setText("加入菜单");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DangKouProductBean bean = (DangKouProductBean) parent.getItemAtPosition(position);  
		Intent intent = new Intent(this,ProductDetailActivity.class);
		Bundle data = new Bundle();
		// The id must be numeric, because Integer.valueOf throws NumberFormatException otherwise.
		data.putInt("id", Integer.valueOf(bean.getId()));
		data.putString("control", "list");
		data.putString("from", "dangkou");
		data.putString("type", "meishi");
		intent.putExtras(data);
		startActivity(intent);
	}
	
	/**
	 * By the time this runs, the toggle already shows its new state, and that state decides
	 * whether to add or remove the favourite.
	 */
	public void onFavorToggleClicked(View view){
		String token = pref.getString("pref_token", "");
		boolean on = ((ToggleButton) view).isChecked();
		if(TextUtils.isEmpty(token)){
        	Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			// Puts the toggle back to its state before the click, because nothing was sent.
			mFavorButton.setChecked(on?false:true);
        }else{
        	Map<String, String> map = new HashMap<String, String>();
    		map.put("id", String.valueOf(id));
    		map.put("token", pref.getString("pref_token", ""));
    		GetStrAsyncTask task = new GetStrAsyncTask();
        	if (on) {
        		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
        			
        			@Override
        			public void complete(String result) {
        				// If checkIsOk rejects the reply, the toggle is flipped back so it matches
        				// the server.
        				if(checkIsOk(result)){
        					Toast.makeText(DangKouShopActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
        				} else {
        					mFavorButton.setChecked(false);
        				}
        			}
        		});
    			task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop-server.example/api/?action=other&control=shoucang&type=2&action_type=1",map);
			} else {
				task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
					
					@Override
					public void complete(String result) {
						if(checkIsOk(result)){
							Toast.makeText(DangKouShopActivity.this, "取消收藏成功！", Toast.LENGTH_LONG).show();
						} else {
        					// A rejected removal turns the toggle back on.
        					mFavorButton.setChecked(true);
						}
					}
				});
				task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop-server.example/api/?action=other&control=shoucang&type=2&action_type=0",map);
			}
        }
	}
}
