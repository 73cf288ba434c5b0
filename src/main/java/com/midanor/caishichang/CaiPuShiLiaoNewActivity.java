/*
 * Browses recipes in two panes: a list of categories (the "category" rows with tid "842") and a
 * grid of the rows whose tid equals the chosen category's id. MyDbAsyncTask fills menuDatas and
 * sets the list adapter, then asks for the first category's items. Tapping a category updates
 * mPosition and starts MyDbAsyncTaskOfTwo, which reads the child rows on a worker thread and puts
 * them in the grid only if that category is still the one chosen. Tapping a grid cell opens
 * ShowShiLiaoActivity with the item's title and id. mPosition ties each finished load to the
 * current selection.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.CaiPuShiLiaoAdapter;
import com.midanor.caishichang.adapter.ClassItemAdapter;
import com.midanor.caishichang.dao.model.ClassItemBean;
import com.midanor.caishichang.model.CaiPuShiLiaoItemBean;
import com.midanor.caishichang.utils.DataBaseControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CaiPuShiLiaoNewActivity extends BaseActivity {
	ListView mListView;
	CaiPuShiLiaoAdapter mCaiPuAdapter;
	private GridView mGridView;
	/**
	 * The categories are loaded once, and a list position is an index into this list.
	 */
	private List<ClassItemBean> menuDatas = new ArrayList<ClassItemBean>();
	List<CaiPuShiLiaoItemBean> mDatas = new ArrayList<CaiPuShiLiaoItemBean>();

	/**
	 * Index into menuDatas of the chosen category; it starts at 0 to match the first category,
	 * which is loaded without a tap.
	 */
	private int mPosition = 0;

	private ClassItemAdapter classAdapter;

	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_pu_shi_liao_new);
		setTitle("菜谱食疗");
		initView();
		addListener();
		getData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview_category);
		mGridView = (GridView) findViewById(R.id.id_gridview);
	}

	/***
	 * 
	 * <br>
	 * <b>功能：</b>获取本地分类信息<br>
	 */
	private void getData() {
		// The list has no rows until MyDbAsyncTask sets classAdapter, so this listener never runs
		// while classAdapter is still null.
		mListView.setOnItemClickListener(new ClassOnItemCLick());
		new MyDbAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(),
				null);
	}

	private void getJsonByPage(String classId) {

		// The category id goes in as the task's only parameter, and each call creates a new thread
		// pool.
		new MyDbAsyncTaskOfTwo().executeOnExecutor(
				Executors.newCachedThreadPool(), new String[] { classId });
	}

	/***
	 * 
	 * <br>
	 * <b>功能：</b>根据菜名读取菜谱<br>
	 */
	private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CaiPuShiLiaoNewActivity.this,
						ShowShiLiaoActivity.class);
				// position indexes mDatas, which holds the items the grid shows until a category's
				// load has finished.
				intent.putExtra("title", mDatas.get(position).getTitle());
				intent.putExtra("id", mDatas.get(position).getId());
				startActivity(intent);
			}

		});
	}

	class ClassOnItemCLick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			// Passes the chosen index to the list adapter and asks it to redraw the list.
			classAdapter.setlPosition(mPosition);
			classAdapter.notifyDataSetChanged();
			// The grid's items are the rows whose tid equals this id.
			String classId = menuDatas.get(mPosition).getId();
			// The old items stay in mDatas until MyDbAsyncTaskOfTwo replaces them with the new ones.
			// currentPage is reset here but no query reads it.
			currentPage = 0;
			getJsonByPage(classId);
		}

	}

	class MyDbAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseControl instance = DataBaseControl
					.getInstance(CaiPuShiLiaoNewActivity.this);
			instance.open();
			Cursor cursor = instance
					.select("category", new String[] { "id", "tid",
							"name", "by1" }, "tid=?", new String[] { "842" });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Only id and name are kept for a category, and the name is stored as its
					// content.
					ClassItemBean bean = new ClassItemBean();
					bean.setId(cursor.getString(0));
					bean.setContent(cursor.getString(2));
					menuDatas.add(bean);
				}
				cursor.close();
			}
			instance.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			classAdapter = new ClassItemAdapter(CaiPuShiLiaoNewActivity.this,
					menuDatas);
			mListView.setAdapter(classAdapter);
			if (menuDatas != null && menuDatas.size() > 0) {
				// Loads the first category to match mPosition 0; with no categories the grid never
				// gets an adapter.
				getJsonByPage(menuDatas.get(0).getId());
			}
		}

	}

	class MyDbAsyncTaskOfTwo extends AsyncTask<String, Void, List<CaiPuShiLiaoItemBean>> {
		private String classId;

		@Override
		protected List<CaiPuShiLiaoItemBean> doInBackground(String... params) {
			// Kept so onPostExecute can check that this result is still wanted.
			classId = params[0];
			List<CaiPuShiLiaoItemBean> beans = new ArrayList<CaiPuShiLiaoItemBean>();
			DataBaseControl instance = DataBaseControl
					.getInstance(CaiPuShiLiaoNewActivity.this);
			instance.open();
			Cursor cursor = instance.select("category", new String[] { "id",
					"tid", "name", "by1" }, "tid=?", new String[] { params[0] });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CaiPuShiLiaoItemBean bean = new CaiPuShiLiaoItemBean();
					bean.setId(cursor.getString(0));
					bean.setTid(cursor.getString(1));
					bean.setTitle(cursor.getString(2));
					bean.setPhoto(cursor.getString(3));
					// Rows are read into a new list here; the grid's list is replaced on the UI
					// thread in onPostExecute.
					beans.add(bean);
				}
				cursor.close();
			}
			instance.close();
			return beans;
		}

		@Override
		protected void onPostExecute(List<CaiPuShiLiaoItemBean> result) {
			// A category tapped after this one was asked for has made this result stale.
			if (!classId.equals(menuDatas.get(mPosition).getId())) {
				return;
			}
			// Example: tap A, then tap B before A's load returns. A's classId no longer matches
			// menuDatas.get(mPosition), so A's result is dropped and only B's fills the grid. The
			// same list is refilled, so grid clicks index the list the new adapter holds.
			mDatas.clear();
			mDatas.addAll(result);
			// A new adapter is set on each load instead of notifying the old one.
			mCaiPuAdapter = new CaiPuShiLiaoAdapter(
					CaiPuShiLiaoNewActivity.this, mDatas);
			mGridView.setAdapter(mCaiPuAdapter);
		}

	}
}
