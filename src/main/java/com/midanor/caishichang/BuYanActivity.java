/*
 * Lists the subcategories of the category whose id arrives in the Intent. A background task reads
 * rows of the local "category" table whose tid equals that id into mDatas, and onPostExecute shows
 * their names on the main thread. Tapping a row opens ShowShiLiaoActivity with that row's name and
 * id. Clicks index mDatas directly, so its order must match the adapter's.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.dao.model.BuYangItemBean;
import com.midanor.caishichang.utils.DataBaseControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 细类列表
 */
public class BuYanActivity extends BaseActivity {

	private ListView mListView;
	String id;
	List<BuYangItemBean> mDatas = new ArrayList<BuYangItemBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bu_yan);

		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		id = intent.getStringExtra("id");

		mListView = (ListView) findViewById(R.id.id_category_list);
		addListener();
		addData();
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Intent intent = new Intent();
				intent.setClass(BuYanActivity.this, ShowShiLiaoActivity.class);
				intent.putExtra("title", mDatas.get(position).getContent());
				intent.putExtra("id", mDatas.get(position).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void addData() {
		// null is passed as the whole params varargs array; doInBackground does not use it.
		new MyDbAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(), null);
	}

	/**
	 * 耗时操作
	 */
	class MyDbAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			DataBaseControl dbControl = DataBaseControl.getInstance(BuYanActivity.this);
			dbControl.open();
			// Columns are requested as id then name, which is why getString(0) is the id and
			// getString(1) the name below.
			Cursor cursor = dbControl.select("category", new String[] { "id", "name" }, "tid=?",
					new String[] { id });
			// A null cursor leaves mDatas empty, so onPostExecute installs an adapter over an
			// empty array.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BuYangItemBean itemBean = new BuYangItemBean();
					itemBean.setId(cursor.getString(0));
					itemBean.setContent(cursor.getString(1));
					mDatas.add(itemBean);
				}
				cursor.close();
			}
			dbControl.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Names are copied in mDatas order, so a clicked list position picks the matching bean
			// in onItemClick.
			String[] content = new String[mDatas.size()];
			for (int i = 0, num = mDatas.size(); i < num; i++) {
				content[i] = mDatas.get(i).getContent();
			}
			mListView.setAdapter(new ArrayAdapter<String>(BuYanActivity.this, R.layout.my_textview, content));
		}

	}

}
