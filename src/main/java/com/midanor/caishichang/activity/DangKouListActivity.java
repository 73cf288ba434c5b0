/*
 * Loads, once on creation, the list of entries for the "pid" extra while a progress dialog is
 * handed to the task. Each reply item is appended to mDatas and the shared adapter is notified.
 * Tapping an entry opens DangKouShopActivity with that entry's id and name.
 */
package com.midanor.caishichang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.DangKouAdapter;
import com.midanor.caishichang.data.DangKouBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangKouListActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener{

    ListView listView;
    
    /**
     * Created in initView before the request starts and shared with the adapter, so complete only
     * has to notify it.
     */
    List<DangKouBean> mDatas;
    
    DangKouAdapter adapter;
    
    String pid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dang_kou_list);
		
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		String title = intent.getStringExtra("title");
		
		setTitle(title);
		
		initView();
	}

	private void initView() {
		listView=(ListView)findViewById(R.id.lv_dangkou);
		mDatas=new ArrayList<DangKouBean>();
		// The request starts before the adapter is created just below; complete is what notifies
		// it.
		getJsonById(pid);
		adapter = new DangKouAdapter(this, mDatas, R.layout.dangkou_item);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DangKouListActivity.this, DangKouShopActivity.class);
				intent.putExtra("id", mDatas.get(position).getId());
				intent.putExtra("name", mDatas.get(position).getName());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends only the pid and gives the loading dialog to the task.
	 */
	private void getJsonById(String pid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		ProgressDialog dialog = new ProgressDialog(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://shop-server.example/api/?action=product&control=dangkou", map);
	}
	
	@Override
	public void complete(String result) {
		// A null or empty reply is treated as a network failure.
		if (TextUtils.isEmpty(result)) {
			toast("获取数据失败,请检查网络连接");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String returnCode = jsonObject.getString("returns");
				if ("0".equals(returnCode)) {
					// A code of "0" shows the server's own message.
					Util.showToast(this, Util.getJsonStr(jsonObject, "message"));
				} else if ("1".equals(returnCode)) {
					JSONArray list = jsonObject.getJSONArray("list");
					// Items are appended and never cleared, since the list is loaded only once.
					for (int i = 0; i < list.length(); i++) {
						JSONObject jo = list.getJSONObject(i);
						String id = Util.getJsonStr(jo, "id");
						String name = Util.getJsonStr(jo, "name");
						String touxiang = Util.getJsonStr(jo, "touxiang");
						String shichang = Util.getJsonStr(jo, "shichang");
						
						DangKouBean bean = new DangKouBean(id, "http://shop-server.example/" + touxiang, name, shichang);
						mDatas.add(bean);
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
			}
		}
	}
}
