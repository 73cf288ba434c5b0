/*
 * Shows the user's saved delivery addresses from the server and returns the tapped one to the
 * caller. Rows also offer a swipe menu to set an address as default or delete it, and a button
 * opens a screen to add a new one. Every request goes through `GetStrAsyncTask` with the token
 * from the "zscsc" preferences. Each response is JSON whose "returns" is "0" for an error with a
 * "message" or "1" for success. `mDatas` is the list behind the adapter, and each successful
 * server change is mirrored into it. Adding works in three steps: `onActivityResult` builds the
 * new entry in the `bean` field, `sendToService` posts it, and `MyCompleteListener` appends it
 * with the server's id.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.AddressManagerAdapter;
import com.midanor.caishichang.model.AddressItemBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list-load listener, the click listener and the swipe-menu listener at once. Add,
 * delete and set-default responses get their own listeners.
 */
public class AddressManagerActivity extends BaseActivity implements View.OnClickListener,GetStrAsyncTask.OnCompleteListener,SwipeMenuListView.OnMenuItemClickListener
{
	private LinearLayout mAdd_address;
	private SwipeMenuListView mListView;
    SharedPreferences pre;
    List<AddressItemBean> mDatas = new ArrayList<>();//地址用户列表集合
    /**
     * Read once in `onCreate` from the "dzid" key. Empty means no default is known locally, which
     * the row-click handler checks.
     */
    private String addressId = "";//当前选中的地址
    /**
     * Formats coordinates to six decimals before they are sent. For example, 121.5 becomes
     * "121.500000".
     */
    DecimalFormat mFormat = new DecimalFormat("#0.000000");
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        pre = getSharedPreferences("zscsc", MODE_PRIVATE);
        addressId = pref.getString("dzid", "");
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        initView();
        // Runs after `initView`, so `mListView` exists when `complete` sets the adapter.
        addDate();
    }

    private void addDate()
    {
    	// Only the token is sent. Each request in this class starts on a new cached thread pool.
    	Map<String, String> map = new HashMap<>();
    	map.put("token", pre.getString("pref_token", ""));
    	GetStrAsyncTask task = new GetStrAsyncTask();
    	task.setOnCompleteListener(this);
    	task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=dizhi&control=list", map);
	}

	/**
	 * Created by whichever comes first, the list load or the first successful add. It is null
	 * until then.
	 */
	AddressManagerAdapter adapter;
    private void initView()
    {
        mAdd_address = (LinearLayout) findViewById(R.id.id_add_address);
        mAdd_address.setOnClickListener(this);
        mListView = (SwipeMenuListView) findViewById(R.id.listView);

        // Each row gets two items: index 0 sets the default and index 1 deletes. `onMenuItemClick`
        // switches on that order.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            @Override
            public void create(SwipeMenu menu)
            {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(
                        0xC9, 0xC9, 0xCE)));
                // Both items are 75dp wide, converted to pixels for the current screen.
                openItem.setWidth(Util.dp2px(getApplicationContext(), 75));
                openItem.setTitle("设为\n默认");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(Util.dp2px(getApplicationContext(), 75));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        
        // set creator
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(this);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
        	{
        		// The row position is used as an index straight into `mDatas`, the list the
        		// adapter shows.
        		AddressItemBean bean = mDatas.get(arg2);
        		// With no default stored locally, the tapped address is also sent to the
        		// set-default endpoint. That task has no listener, so its reply is not read and
        		// "dzid" is not updated.
        		if(TextUtils.isEmpty(addressId))
        		{
        			//没有默认地址
        			Map<String, String> map = new HashMap<>();
        			map.put("token", pre.getString("pref_token", ""));
        			map.put("id", bean.getId());
        			GetStrAsyncTask task = new GetStrAsyncTask();
        			task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=dizhi&control=dizhi",map);
        		}
        		// Returns the id, the detail address and the province, city and area ids, then
        		// closes the screen.
        		Intent intent = new Intent();
        		intent.putExtra("id", bean.getId());
        		intent.putExtra("xianxi_address", bean.getXyaddress());
        		intent.putExtra("ProvinceDatasId", bean.getProvinceId());
        		intent.putExtra("CurrentCityNameId", bean.getCityId());
        		intent.putExtra("CurrentDistrictNameId", bean.getAreaId());
        		setResult(RESULT_OK,intent);
        		AddressManagerActivity.this.finish();
        	}
		});
    }

    @Override
    public void complete(String result)
    {
    	if(TextUtils.isEmpty(result))
    	{
    		Toast.makeText(this, "获取数据失败!", Toast.LENGTH_SHORT).show();
    	}else
    	{
    		try
			{
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				// A "0" shows the server's message, and any other code than "0" or "1" is ignored.
				// A JSON parse error is only printed.
				if("0".equals(code))
				{
					Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
				}else if("1".equals(code))
				{
					// Appends to `mDatas`. This listener serves only the load started in
					// `onCreate`.
					JSONArray array = obj.getJSONArray("list");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject jObj = array.getJSONObject(i);
						AddressItemBean bean = new AddressItemBean();
						bean.setId(Util.getJsonStr(jObj, "id"));
						bean.setAreaId(Util.getJsonStr(jObj, "area"));
						bean.setProvinceId(Util.getJsonStr(jObj, "province"));
						bean.setCityId(Util.getJsonStr(jObj, "city"));
						bean.setXyaddress(Util.getJsonStr(jObj, "address"));
						// Only "1" marks the address as default. Any other value, or a missing
						// one, gives false.
						bean.setDefault(("1".equals(Util.getJsonStr(jObj, "is_dz"))));
						bean.setName(Util.getJsonStr(jObj, "name"));
						bean.setTel(Util.getJsonStr(jObj, "tel"));
						bean.setLonglatx(Util.getJsonDouble(jObj, "longlatx"));
						bean.setLonglaty(Util.getJsonDouble(jObj, "longlaty"));
						mDatas.add(bean);
					}
					// A fresh adapter is created here even if an add already made one. Both wrap
					// the same `mDatas`.
					adapter = new AddressManagerAdapter(this, mDatas,R.layout.address_item);
					mListView.setAdapter(adapter);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
    	}
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.id_add_address:
            Intent intent = new Intent(this, NewChangeAddressActivity.class);
            intent.putExtra("title", "新增地址");
            // Request code 1 is the one `onActivityResult` checks.
            startActivityForResult(intent,1); 
            break;
        }
    }
    
	AddressItemBean bean;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 1){
			//添加地址
			String detail =  data.getStringExtra("detail");
			String name =  data.getStringExtra("name");
			String tel =  data.getStringExtra("tel");
			String ProvinceDatasId =  data.getStringExtra("ProvinceDatasId");
			String CurrentCityNameId =  data.getStringExtra("CurrentCityNameId");
			String CurrentDistrictNameId =  data.getStringExtra("CurrentDistrictNameId");
			// Coordinates default to 0 when the extras are missing.
			double longlatx =  data.getDoubleExtra("x", 0);
			double longlaty =  data.getDoubleExtra("y", 0);
			// Kept in a field because `MyCompleteListener` reads it once the add request returns.
			// A second add started before that reply would replace it.
			bean = new AddressItemBean();
			bean.setAreaId(CurrentDistrictNameId);
			bean.setProvinceId(ProvinceDatasId);
			bean.setCityId(CurrentCityNameId);
			bean.setLonglatx(longlatx);
			bean.setLonglaty(longlaty);
			bean.setXyaddress(detail);
			bean.setName(name);
			bean.setTel(tel);
			// A newly added address starts as non-default.
			bean.setDefault(false);
			
			sendToService();
		}
	}
	
	private void sendToService() {
		Map<String, String> map = new HashMap<>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("province", bean.getProvinceId());
		map.put("city", bean.getCityId());
		map.put("area", bean.getAreaId());
		map.put("address", bean.getXyaddress());
		map.put("name", bean.getName());
		map.put("tel", bean.getTel());
		// Coordinates are sent as six-decimal strings, not as raw doubles.
		map.put("longlatx", mFormat.format(bean.getLonglatx()));
		map.put("longlaty", mFormat.format(bean.getLonglaty()));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(new MyCompleteListener());
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=dizhi&control=add", map);
	}


	class MyCompleteListener implements GetStrAsyncTask.OnCompleteListener{
		@Override
		public void complete(String result) {
			if(TextUtils.isEmpty(result)){
				Toast.makeText(AddressManagerActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("returns");
					if("0".equals(code)){
						Toast.makeText(AddressManagerActivity.this, Util.getJsonStr(obj, "message"), Toast.LENGTH_SHORT).show();
					}else if("1".equals(code)){
						// The server-assigned id is attached before the entry joins the list, so
						// later delete or set-default calls can use it.
						String id = Util.getJsonStr(obj, "id");
						bean.setId(id);
						mDatas.add(bean);
						// the list may not have loaded yet, so the adapter can still be missing
						if (adapter == null) {
							adapter = new AddressManagerAdapter(AddressManagerActivity.this, mDatas, R.layout.address_item);
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter may hold a database helper, which is closed here if the adapter was ever
		// created.
		if(adapter != null && adapter.cityDBAdapter != null){
			adapter.cityDBAdapter.close();
		}
	}
	
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The id and position are captured when the menu is tapped and used later by the async
		// callbacks.
		String id = mDatas.get(position).getId();
		switch (index) {
		case 0:// 设为默认
			updateDefaultAddressById(id,position);
			break;
		case 1:// 删除
			deleteAddress(id,position);
			break;
		}
		return false;
	}

	private void deleteAddress(String id, final int position) 
	{
		Map<String, String> map = new HashMap<>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("id", id);
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=dizhi&control=delete",map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() 
		{
			@Override
			public void complete(String result)
			{
				if(TextUtils.isEmpty(result))
				{
					Util.showToast(AddressManagerActivity.this, "删除失败");
				}else
				{
					try
					{
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("returns");
						if("0".equals(code))
						{
							Util.showToast(AddressManagerActivity.this, Util.getJsonStr(obj, "message"));
						}else if("1".equals(code))
						{
							// Removes the row at the position captured when the menu was tapped.
							// The adapter exists because the row was on screen.
							mDatas.remove(position);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void updateDefaultAddressById(String id,final int position) {
		Map<String, String> map = new HashMap<>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("id", id);
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop.example/api/?action=dizhi&control=dizhi",map);
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				if(TextUtils.isEmpty(result)){
					Util.showToast(AddressManagerActivity.this, "设置失败");
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("returns");
						if("0".equals(code)){
							Util.showToast(AddressManagerActivity.this, Util.getJsonStr(obj, "message"));
						}else if("1".equals(code)){
							// Persists the new default under "dzid". The `addressId` field still
							// holds the value read in `onCreate`.
							pre.edit().putString("dzid", id).commit();//缓存选中的id
							// All flags are cleared before the chosen one is set, so exactly one
							// local entry ends up marked as default.
							for (AddressItemBean bean : mDatas) {
								bean.setDefault(false);
							}
							mDatas.get(position).setDefault(true);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
    
}
