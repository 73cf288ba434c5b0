/*
 * Shows a grid of the rows in the "category" table whose tid is "842", and opens BuYanActivity
 * with the tapped row's id and title. onCreate sets up the click listener before it starts the
 * load. MyDbAsyncTask reads the rows into mDatas on a worker thread. Its onPostExecute then builds
 * the adapter from that list on the UI thread, so the grid stays empty until the query has
 * finished.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.CaiPuShiLiaoAdapter;
import com.midanor.caishichang.model.CaiPuShiLiaoItemBean;
import com.midanor.caishichang.utils.DataBaseControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CaiPuShiLiaoActivity extends BaseActivity {
	private GridView mGridView;
	CaiPuShiLiaoAdapter mCaiPuAdapter;
	/**
	 * Filled only by doInBackground and then handed to the adapter, so a grid position is also an
	 * index into this list.
	 */
	List<CaiPuShiLiaoItemBean> mDatas = new ArrayList<CaiPuShiLiaoItemBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_pu_shi_liao);
		setTitle("菜谱食疗");
		mGridView = (GridView) findViewById(R.id.id_gridview);
		// A transparent selector means no highlight is drawn behind a tapped cell.
		mGridView.setSelector(android.R.color.transparent);
		addListener();
		addData();
	}

	private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CaiPuShiLiaoActivity.this, BuYanActivity.class);
				intent.putExtra("id", mDatas.get(position).getId());
				intent.putExtra("title", mDatas.get(position).getTitle());
				startActivity(intent);
			}

		});
	}

	private void addData() {
		// Each load creates a new cached thread pool, and null is passed as the params array.
		new MyDbAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(),
				null);
	}

	class MyDbAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseControl instance = DataBaseControl
					.getInstance(CaiPuShiLiaoActivity.this);
			instance.open();
			// The columns are read by index: 0 is id, 1 is tid, 2 is name (kept as the title) and
			// 3 is by1 (kept as the photo).
			Cursor cursor = instance
					.select("category", new String[] { "id", "tid",
							"name", "by1" }, "tid=?", new String[] { "842" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CaiPuShiLiaoItemBean bean = new CaiPuShiLiaoItemBean();
					bean.setId(cursor.getString(0));
					bean.setTid(cursor.getString(1));
					bean.setTitle(cursor.getString(2));
					bean.setPhoto(cursor.getString(3));
					mDatas.add(bean);
				}
				cursor.close();
			}
			// The database is closed only after the cursor has been read and closed.
			instance.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is created once every row has been added, so the grid shows the full
			// list at once.
			mCaiPuAdapter = new CaiPuShiLiaoAdapter(CaiPuShiLiaoActivity.this, mDatas);
			mGridView.setAdapter(mCaiPuAdapter);
		}

	}
}
