/*
 * Shows a two-pane category browser: a left list of top-level menu entries read from the local
 * category table with tid 108, and a pull-to-refresh right list of the selected entry's child
 * categories, each carrying its own children. After onCreateView builds the views,
 * onActivityCreated calls initClassData, which fills the menu, takes the first entry's id as
 * classId and starts a pull-down refresh. ReFresh then runs MyDbAsyncTask, whose onPostExecute
 * refills mShiChangClassBeans and calls complete to end the refresh and update the adapter. Each
 * menu click repeats that path for the new classId. Alongside, getAdvert fetches a banner for
 * classId over the network, and AdvertData writes it into mAdvertBean, the same object the
 * banner's click listener was given.
 */
package com.midanor.caishichang.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.adapter.CategoryListAdapter;
import com.midanor.caishichang.adapter.ClassItemAdapter;
import com.midanor.caishichang.adapter.GoodsBrowseCategoryAdapter;
import com.midanor.caishichang.dao.model.ClassItemBean;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.data.ClassGoodsBean;
import com.midanor.caishichang.data.ShiChangClassBean;
import com.midanor.caishichang.utils.AdvertClickListener;
import com.midanor.caishichang.utils.DataBaseControl;
import com.midanor.caishichang.utils.DisplayImgOptionFactory;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own completion listener: in this code complete(String) is reached from
 * MyDbAsyncTask.onPostExecute, while advert responses go to the separate AdvertData listener.
 */
public class MainTabFragment3 extends Fragment implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {


	GoodsBrowseCategoryAdapter browseAdapter;
	CategoryListAdapter mCategoryListAdapter;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView shopListView;
	private ListView classListView;
	private ImageView mAdvert_image;

	int num = 0; // 总长度
	int currentPage = 0; // 当前页
	int totalPage; // 总页数

	/**
	 * Left-pane rows; classAdapter is built over this same list, and ClassOnItemCLick indexes it
	 * by the clicked position.
	 */
	private List<ClassItemBean> menuDatas = new ArrayList<ClassItemBean>(); // 菜单列表
	
	private ClassOnItemCLick classOnItemCLick = new ClassOnItemCLick();
	private ClassItemAdapter classAdapter;

	/**
	 * Static, so the selected index is shared by every instance of this fragment; it is written
	 * only on a menu click.
	 */
	public static int mPosition;
	/**
	 * Keeps its initial value only while the menu is empty; initClassData and menu clicks replace
	 * it. It is both the tid for MyDbAsyncTask and the action_type for the advert request.
	 */
	private String classId = "1005"; // 一级菜单id
	/**
	 * One instance for the fragment's life: AdvertClickListener receives it in onCreateView and
	 * AdvertData later overwrites its fields in place, so clicks see the latest advert without
	 * re-registering.
	 */
	private AdvertBean mAdvertBean = new AdvertBean();
	
	/**
	 * Backing list of mCategoryListAdapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter always reads the current rows.
	 */
	List<ShiChangClassBean> mShiChangClassBeans = new ArrayList<ShiChangClassBean>();
	
	private SimpleDateFormat mDateFormat  = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.main_tab_3, container, false);

		view.findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.tv_title)).setText("分类");

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_shop);

		mPullToRefreshListView.setOnRefreshListener(new ReFresh());
		// Only pull-down refresh is on; with pull-up and scroll loading off, gestures do not reach
		// ReFresh.onPullUpToRefresh.
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setScrollLoadEnabled(false);

		shopListView = mPullToRefreshListView.getRefreshableView();
		setAttr(shopListView);
		// mCategoryListAdapter is null on the first creation and is set later in complete(); on a
		// recreated view it already holds the loaded rows.
		shopListView.setAdapter(mCategoryListAdapter);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Every row opens the same detail screen with control=list; the clicked position
				// is not passed on.
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("control", "list");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		classListView = (ListView) view.findViewById(R.id.classListView);
		
		mAdvert_image = (ImageView) view.findViewById(R.id.id_advert_image);
		mAdvert_image.setOnClickListener(new AdvertClickListener(getActivity(), mAdvertBean));

		// Runs before the view is returned, so the new height is in place for the first layout
		// pass.
		changeImageHeight(mAdvert_image);
		
		return view;
	}
	
	private void changeImageHeight(View view) {
		DisplayMetrics dis = getActivity().getResources().getDisplayMetrics();
		int w = dis.widthPixels;
		int h = (w * 2) / 3;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		float density = dis.density;
		// Height is two-thirds of the screen width minus 20dp, scaled by 14/40; e.g. width 1080 px
		// at density 3 gives h = 720, then (720 - 60) * 14 / 40 = 231 px.
		params.height = (int) ((h - 20 * density) * 14 / 40);
	}


	private void setAttr(ListView listView) {
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		listView.setPadding(Util.dp2px(getActivity(), 10), 0,
				Util.dp2px(getActivity(), 10), 0);
		// The divider uses the background colour, so its 20dp height reads as blank space between
		// rows.
		listView.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
		listView.setDividerHeight(Util.dp2px(getActivity(), 20));
	}
	
	private void initClassData() {
		// Cleared first so a repeat call from updateData does not append duplicate rows.
		menuDatas.clear();
		DataBaseControl dbControl = DataBaseControl.getInstance(getActivity());
		dbControl.open();
		Cursor cursor = dbControl.select("category", new String[]{"id", "name"}, "tid=?", new String[]{"108"});
		if(cursor != null) {
			while(cursor.moveToNext()){
				ClassItemBean classItemBean = new ClassItemBean();
				classItemBean.setId(cursor.getString(0));
				classItemBean.setContent(cursor.getString(1));
				menuDatas.add(classItemBean);
			}
			cursor.close();
		}
		dbControl.close();
		
		// A new adapter and listener are set on every call, over the same menuDatas list.
		classAdapter = new ClassItemAdapter(getActivity(), menuDatas);
		classListView.setAdapter(classAdapter);
		classListView.setOnItemClickListener(classOnItemCLick);
		
		// No rows with tid 108 yet (before the first category sync): nothing to load, and
		// updateData() tries again when the tab is shown next.
		if (menuDatas.isEmpty()) {
			return;
		}
		// The first entry becomes the selection; doPullRefreshing then starts the pull-down
		// refresh that ReFresh turns into a MyDbAsyncTask load.
		classId = menuDatas.get(0).getId();
		mPullToRefreshListView.doPullRefreshing(true, 0);
		
		//设置广告位内容
		getAdvert(classId);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initClassData needs classListView and mPullToRefreshListView, which onCreateView has set
		// by the time this callback runs.
		initClassData();
	}

	// 根据分类，加载商品
	private void getJsonByPid(final int page, String sId) {

		MyDbAsyncTask task = new MyDbAsyncTask();
		// Loads run one after another on the serial executor, so the last load asked for is the
		// last one shown.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sId);
		
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 设置最后的更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label instead of a formatted epoch time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	@Override
	public void complete(String str) {
		// 刷新数据
		mPullToRefreshListView.onPullDownRefreshComplete();
		// Both end calls are made, whichever direction started the refresh.
		mPullToRefreshListView.onPullUpRefreshComplete();

		setLastUpdateTime();

		
		// The category adapter is made on the first load only; later loads reuse it and just
		// notify, and onCreateView gives it to a recreated list view.
		if (mCategoryListAdapter == null) {
			mCategoryListAdapter = new CategoryListAdapter(getActivity(),
					mShiChangClassBeans, R.layout.listview_categroy_item);
			shopListView.setAdapter(mCategoryListAdapter);
			mCategoryListAdapter.notifyDataSetChanged();
		} else {
			mCategoryListAdapter.notifyDataSetChanged();
		}
	}

	
	private void getAdvert(String classId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("action_type", classId);

		GetStrAsyncTask getCheck = new GetStrAsyncTask();
		getCheck.setOnCompleteListener(new AdvertData());
		getCheck.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=guanggao&control=list", params);
	}
	class AdvertData implements GetStrAsyncTask.OnCompleteListener {

		@Override
		public void complete(String str) {

			// An empty response only shows a toast; the banner and mAdvertBean keep their previous
			// values.
			if (TextUtils.isEmpty(str)) {
				Util.showToast(getActivity(),
						"获取广告失败!");
			} else {
				
				//处理null
				str = str.replace("null", "\"\"");
				
				try {
					// By now every literal null in the reply has become an empty string, e.g.
					// {"photo":null} becomes {"photo":""}.
					JSONObject obj = new JSONObject(str);
					String returns = obj.getString("returns");
					// returns 0 shows the server's message, 1 carries the advert list, and any
					// other value is ignored.
					if ("0".equals(returns)) {
						String msg = Util.getJsonStr(obj, "message");
						Util.showToast(getActivity(), msg);
					} else if ("1".equals(returns)) {
						JSONArray array = obj.getJSONArray("list");
						// Each entry overwrites the same bean, so with several entries only the
						// last one is kept.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String action_key = Util.getJsonStr(object,
									"action_key");
							mAdvertBean.setAdvKey(action_key);
							String imgUrl = Util.getJsonStr(object, "photo");
							mAdvertBean.setImgUrl(imgUrl);
							String url = Util.getJsonStr(object, "action_val");
							mAdvertBean.setAdvUrl(url);

						}
						
						//放置图片
						if (array.length() > 0) {
							// The stored photo path is relative, so the site's base address is
							// prefixed before loading.
							ImageLoader.getInstance().displayImage(
									"http://market.example/"
											+ mAdvertBean.getImgUrl(),
											mAdvert_image,
									DisplayImgOptionFactory
											.getCustomImgOptions640());
						} else {
							// With an empty list the bean is blanked and the default banner shown,
							// so the bean no longer carries the previous class's advert.
							mAdvertBean.setAdvKey("");
							mAdvertBean.setAdvUrl("");
							mAdvertBean.setImgUrl("");
							mAdvert_image.setImageResource(R.drawable.defalut_640x245);
						}
					}
					

				} catch (JSONException e) {
					// Malformed JSON is only logged; the banner is left as it was.
					e.printStackTrace();
				}
			}

		
		}
		
	}

	/**
	 * 下拉刷新上拉加载响应类
	 */
	class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//下拉刷新
			currentPage = 0;
			// A pull-down restarts from the first page with the counters reset.
			num = 0; // 总长度
			getJsonByPid(currentPage, classId);
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// 上拉加载更多
			currentPage++;
			// Advances the page counter before loading; the load itself reads rows for classId
			// only.
			getJsonByPid(currentPage, classId);
		}
	}

	
	class MyDbAsyncTask extends AsyncTask<String, Void, List<ShiChangClassBean>> {
		@Override
		protected List<ShiChangClassBean> doInBackground(String... params) {
			
			// The rows are read into a new list here; the adapter's list is replaced on the UI
			// thread in onPostExecute.
			List<ShiChangClassBean> beans = new ArrayList<ShiChangClassBean>();
			
			DataBaseControl dbControl = DataBaseControl.getInstance(getActivity());
			dbControl.open();
			// Second-level rows are those whose tid equals the selected classId.
			Cursor cursor = dbControl.select("category", new String[]{"id", "name"}, "tid=?", new String[]{params[0]});
			if(cursor != null) {
				while(cursor.moveToNext()){
					ShiChangClassBean shiChangClassBean = new ShiChangClassBean();
					shiChangClassBean.setId(cursor.getString(0));
					shiChangClassBean.setName(cursor.getString(1));
					// For each second-level row, a nested query fetches its children (tid equal to
					// that row's id) together with the by2 column, stored as the hot flag.
					Cursor cursor2 = dbControl.select("category", new String[]{"id", "name", "by2"}, "tid=?", new String[]{shiChangClassBean.getId()});
					List<ClassGoodsBean> list = new ArrayList<ClassGoodsBean>();
					while(cursor2.moveToNext()) {
						ClassGoodsBean bean = new ClassGoodsBean();
						bean.setCategoryId(cursor2.getString(0));
						bean.setSubClassName(cursor2.getString(1));
						bean.setIsHot(cursor2.getString(2));
						list.add(bean);
					}
					shiChangClassBean.setList(list);
					cursor2.close();
					beans.add(shiChangClassBean);
				}
				cursor.close();
			}
			// The database is closed only after both cursors have been read and closed.
			dbControl.close();
			
			return beans;
		}
	
		@Override
		protected void onPostExecute(List<ShiChangClassBean> result) {
			// Runs on the UI thread, the same thread the adapter reads this list from.
			mShiChangClassBeans.clear();
			mShiChangClassBeans.addAll(result);
			// complete is given an empty string; here it only ends the refresh and updates the
			// adapter.
			complete("");
		}
	}
	

	
	class ClassOnItemCLick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			mPosition = position;
			classAdapter.setlPosition(mPosition);
			classAdapter.notifyDataSetChanged();

			// menuDatas and classAdapter share one list, so the position maps directly to the
			// clicked entry's id.
			classId = menuDatas.get(mPosition).getId();
			// Clearing empties the old class's rows; the adapter sees this at the next notify in
			// complete.
			mShiChangClassBeans.clear();
			currentPage = 0;
			
			
			getAdvert(classId);
			// Starts the same pull-down path as initClassData, loading the new class's rows.
			mPullToRefreshListView.doPullRefreshing(true, 0);
		}
	}
	
	public void updateData() {
		// menuDatas is never null here; the menu is reloaded only while it is still empty, so a
		// filled menu is kept as is.
		if (menuDatas != null && menuDatas.size() > 0) {

		} else {
			initClassData();
		}
	}
	
}
