/*
 * Hosts five tab screens in one container and switches between them by hiding every existing
 * fragment and showing the chosen one in a single transaction. Each fragment is created the first
 * time its tab is picked and tagged "tab1" to "tab5", so it can be found again after the activity
 * is recreated. On creation it starts a background city-database setup and a category download,
 * whose request time depends on whether a local database file opens. It then offers to switch when
 * the located city differs from the saved one. Push extras "goods_type" and "val" are routed to
 * detail screens after a delay. onResume refreshes the cart badge, and the back key returns to tab
 * 1 or exits on a second press.
 */
package com.midanor.caishichang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.midanor.caishichang.R;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.fragment.MainTabFragment1;
import com.midanor.caishichang.fragment.MainTabFragment2;
import com.midanor.caishichang.fragment.MainTabFragment3;
import com.midanor.caishichang.fragment.MainTabFragment4;
import com.midanor.caishichang.fragment.MainTabFragment5;
import com.midanor.caishichang.receiver.JpushTagControler;
import com.midanor.caishichang.utils.CityDBAdapter;
import com.midanor.caishichang.utils.CloseAllActivities;
import com.midanor.caishichang.utils.InitCategroyAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 
 * 名称叫main，但不是首页，首页是mainfragment1；这里是承载各个标签页的主界面
 *
 */
public class MainActivity extends BaseActivity implements InitCategroyAsyncTask.OnCompleteListener{
	private FragmentManager fragmentManager;
	/**
	 * Each tab fragment stays null until its tab is first selected or it is restored by tag in
	 * onCreate. hideFragments and setTabSelection use that null check to tell whether a fragment
	 * has already been added.
	 */
	private MainTabFragment1 tabFragment1;
	private MainTabFragment2 tabFragment2;
	private MainTabFragment3 tabFragment3;
	private MainTabFragment4 tabFragment4;
	private MainTabFragment5 tabFragment5;

	private LinearLayout tab_1;
	private LinearLayout tab_2;
	private LinearLayout tab_3;
	private LinearLayout tab_4;
	private LinearLayout tab_5;

	/**
	 * Last position passed to setTabSelection. It starts at 1 to match the selection onCreate
	 * makes, but it is stored even when the value is outside 1 to 5.
	 */
	public int mPositon = 1;
	private TabItemClickListener tabItemClickListener = new TabItemClickListener();

	TextView mCart_num_tip;

	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first press always shows the toast.
	 */
	private long system_time;
	SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		// After recreation the fragment manager has already re-added the fragments, so they are
		// looked up by tag here. Left null, setTabSelection would add a second copy on top of the
		// restored one.
		if (savedInstanceState != null) {

			tabFragment1 = (MainTabFragment1) fragmentManager
					.findFragmentByTag("tab1");
			tabFragment2 = (MainTabFragment2) fragmentManager
					.findFragmentByTag("tab2");
			tabFragment3 = (MainTabFragment3) fragmentManager
					.findFragmentByTag("tab3");
			tabFragment4 = (MainTabFragment4) fragmentManager
					.findFragmentByTag("tab4");
			tabFragment5 = (MainTabFragment5) fragmentManager
					.findFragmentByTag("tab5");

		}
		pre = this.getSharedPreferences("zscsc", MODE_PRIVATE);

		initDataBase();
		setContentView(R.layout.activity_main);

		initView();
		// Tab 1 is selected on every create; on restore this also hides whichever other restored
		// tab was visible.
		setTabSelection(1);

		// 判断当前定位城市与已选城市是否一致，不一致时提示切换
		try {
			BDLocation mLocation = MyApplication.getLocation();
			final String locCity = mLocation.getCity();
			final String prefCity = pref.getString("pref_current_city", "");

			// The prompt appears only when a city was located and differs from the saved one. An
			// empty located city never prompts, even when no city has been saved yet.
			if (prefCity.equals(locCity) || TextUtils.isEmpty(locCity)) {
				// 城市名称相同的情况下，或者获取不到城市信息（定位失败等）
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(this,
								android.R.style.Theme_DeviceDefault_Light_Dialog));

				// 标题
				builder.setTitle("提示");
				// 内容
				builder.setMessage("您当前选择的城市为" + prefCity + "，是否切换至" + locCity
						+ "？");

				// 确定按钮
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Accepting stores the located city as both city and region and
								// resets the region position to 0. The location is then read again
								// so the saved coordinates come from the latest fix, stored as
								// strings.
								pref.edit()
										.putString("pref_current_city", locCity)
										.putString("pref_current_region",
												locCity)
										.putInt("pref_current_region_pos", 0)
										.commit();
								BDLocation mLocation = MyApplication
										.getLocation();
								if (mLocation != null) {
									SharedPreferences pref = getSharedPreferences(
											"zscsc", Context.MODE_PRIVATE);
									double latitude = mLocation.getLatitude();
									double longitude = mLocation
											.getLongitude();
									pref.edit()
											.putString("latitude",
													latitude + "")
											.putString("longitude",
													longitude + "").commit();
								}
								// The city tag is set first and then registered, so the push
								// service receives the new city.
								JpushTagControler.getInstance().setCityTag(
										locCity);
								// 同时更新推送标签
								JpushTagControler.getInstance()
										.registerTags(MainActivity.this);

								// tabFragment1 is not null here because setTabSelection(1) ran
								// earlier in onCreate.
								tabFragment1.updateRegionUI();
								dialog.cancel();

							}
						});

				// 取消按钮
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

				AlertDialog dialog = builder.create();

				dialog.show();// 显示dialog

			}

		} catch (Exception e) {
		}

		// 远程消息推送跳转
		String type = getIntent().getStringExtra("goods_type");
		final String val = getIntent().getStringExtra("val");
		// Both extras must be non-empty. The 2000 ms post on tab_1 runs doAction after the layout
		// and first tab have been set up.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(val)) {
			tab_1.postDelayed(new Runnable() {

				@Override
				public void run() {
					doAction(type, val);
				}
			}, 2000);
		}
	}

	public void initDataBase() {
		// The adapter is built on its own thread and then discarded, so only the work done in its
		// constructor has any effect.
		new InitializeDB().start();
		getCategoryFromService();
	}

	class InitializeDB extends Thread {
		public void run() {
			super.run();
			new CityDBAdapter(MainActivity.this, "pts_lscy.db", "china_city");
		}
	}

	private void initView() {
		mCart_num_tip = (TextView) findViewById(R.id.cart_num_tip);
		tab_1 = (LinearLayout) findViewById(R.id.tab_1);
		tab_2 = (LinearLayout) findViewById(R.id.tab_2);
		tab_3 = (LinearLayout) findViewById(R.id.tab_3);
		tab_4 = (LinearLayout) findViewById(R.id.tab_4);
		tab_5 = (LinearLayout) findViewById(R.id.tab_5);
		tab_1.setOnClickListener(tabItemClickListener);
		tab_2.setOnClickListener(tabItemClickListener);
		tab_3.setOnClickListener(tabItemClickListener);
		tab_4.setOnClickListener(tabItemClickListener);
		tab_5.setOnClickListener(tabItemClickListener);

	}

	/**
	 * Maps each tab view id to a tab number. For tabs 2 and 3 it first asks the fragment to
	 * refresh, but only once that fragment has been added.
	 */
	class TabItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tab_1:
				setTabSelection(1);
				break;
			case R.id.tab_2:
				if (tabFragment2 != null) {
					if (tabFragment2.isAdded()) {
						// Tab 2 receives MainTabFragment1.isChange, a static flag shared with the
						// first tab. The flag is cleared after use, so later clicks pass false
						// until something sets it again.
						tabFragment2
								.updateData(MainTabFragment1.isChange);
						// 首页转市场以后 重置
						MainTabFragment1.isChange = false;
					}
				}

				setTabSelection(2);
				break;
			case R.id.tab_3:
				if (tabFragment3 != null) {
					if (tabFragment3.isAdded()) {
						tabFragment3.updateData();
					}
				}

				setTabSelection(3);
				break;
			case R.id.tab_4:
				setTabSelection(4);
				break;
			case R.id.tab_5:
				setTabSelection(5);
				break;

			}

		}
	}

	/**
	 * All five icons and labels are first painted inactive, then the one for position is made
	 * active; a position outside 1 to 5 leaves all of them inactive.
	 */
	protected void resetTabColor(int position) {
		((ImageView) findViewById(R.id.tab_img_1))
				.setImageResource(R.drawable.home_01);
		((ImageView) findViewById(R.id.tab_img_2))
				.setImageResource(R.drawable.class_01);
		((ImageView) findViewById(R.id.tab_img_3))
				.setImageResource(R.drawable.fenlei01);
		((ImageView) findViewById(R.id.tab_img_4))
				.setImageResource(R.drawable.member_01);
		((ImageView) findViewById(R.id.tab_img_5))
				.setImageResource(R.drawable.cart_01);

		((TextView) findViewById(R.id.tab_tv_1)).setTextColor(getResources()
				.getColor(R.color.colorGray));
		((TextView) findViewById(R.id.tab_tv_2)).setTextColor(getResources()
				.getColor(R.color.colorGray));
		((TextView) findViewById(R.id.tab_tv_3)).setTextColor(getResources()
				.getColor(R.color.colorGray));
		((TextView) findViewById(R.id.tab_tv_4)).setTextColor(getResources()
				.getColor(R.color.colorGray));
		((TextView) findViewById(R.id.tab_tv_5)).setTextColor(getResources()
				.getColor(R.color.colorGray));

		switch (position) {
		case 1:
			((ImageView) findViewById(R.id.tab_img_1))
					.setImageResource(R.drawable.home_02);
			((TextView) findViewById(R.id.tab_tv_1))
					.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		case 2:
			((ImageView) findViewById(R.id.tab_img_2))
					.setImageResource(R.drawable.class_02);
			((TextView) findViewById(R.id.tab_tv_2))
					.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		case 3:
			((ImageView) findViewById(R.id.tab_img_3))
					.setImageResource(R.drawable.fenlei02);
			((TextView) findViewById(R.id.tab_tv_3))
					.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		case 4:
			((ImageView) findViewById(R.id.tab_img_4))
					.setImageResource(R.drawable.member_02);
			((TextView) findViewById(R.id.tab_tv_4))
					.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		case 5:
			((ImageView) findViewById(R.id.tab_img_5))
					.setImageResource(R.drawable.cart_02);
			((TextView) findViewById(R.id.tab_tv_5))
					.setTextColor(getResources().getColor(R.color.colorPrimary));
			break;
		}
	}

	public void setTabSelection(int position) {
		mPositon = position;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Every existing fragment is hidden before the chosen one is shown. For a position outside
		// 1 to 5 nothing is shown and the content area goes blank.
		hideFragments(transaction);
		switch (position) {
		case 1:
			resetTabColor(1);
			if (tabFragment1 == null) {
				tabFragment1 = new MainTabFragment1();
				// The tag must match the lookup in onCreate, or the fragment cannot be recovered
				// after recreation.
				transaction.add(R.id.content, tabFragment1, "tab1");
			}
			transaction.show(tabFragment1);

			break;
		case 2:
			resetTabColor(2);
			if (tabFragment2 == null) {
				tabFragment2 = new MainTabFragment2();
				transaction.add(R.id.content, tabFragment2, "tab2");
			}
			transaction.show(tabFragment2);

			break;
		case 3:
			resetTabColor(3);
			if (tabFragment3 == null) {
				tabFragment3 = new MainTabFragment3();
				transaction.add(R.id.content, tabFragment3, "tab3");
			}
			transaction.show(tabFragment3);

			break;
		case 4:
			resetTabColor(4);
			if (tabFragment4 == null) {
				tabFragment4 = new MainTabFragment4();
				transaction.add(R.id.content, tabFragment4, "tab4");
			}
			transaction.show(tabFragment4);

			break;
		case 5:
			resetTabColor(5);
			if (tabFragment5 == null) {
				tabFragment5 = new MainTabFragment5();
				transaction.add(R.id.content, tabFragment5, "tab5");
			}
			transaction.show(tabFragment5);

			break;
		}
		// commit only schedules the transaction, so a fragment created just now may not report
		// isAdded() until the transaction runs.
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (tabFragment1 != null) {
			transaction.hide(tabFragment1);
		}
		if (tabFragment2 != null) {
			transaction.hide(tabFragment2);
		}
		if (tabFragment3 != null) {
			transaction.hide(tabFragment3);
		}
		if (tabFragment4 != null) {
			transaction.hide(tabFragment4);
		}
		if (tabFragment5 != null) {
			transaction.hide(tabFragment5);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cart database manager is opened and closed on every resume. The count is for the user
		// id stored under "id", which is an empty string when none is stored.
		CartDbManager cartDbManager = new CartDbManager(MainActivity.this);
		String userId = pref.getString("id", "");
		int cartItemCount = cartDbManager.getCartItemCount(userId);
		setTipNum(cartItemCount);
		cartDbManager.closeDB();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a value of 5 changes tabs; the default of 1 or any other value leaves the current
		// tab as it is.
		int fragmentNumber = intent.getIntExtra("fragmentNumber", 1);
		if (fragmentNumber == 5) {
			setTabSelection(5);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public InitCategroyAsyncTask mTask;

	private void getCategoryFromService() {
		String url = "https://shop.example/api/?action=home&control=info";
		Map<String, String> map = new HashMap<String, String>();
		// If the local database opens, the request sends the saved "lastupdatetime" value, which
		// falls back to "1" when none was saved. If it does not open, "1" is sent directly.
		if (checkDataBase()) {
			String datetime = pre.getString("lastupdatetime", "1");
			map.put("time", datetime);
		} else {
			map.put("time", "1");
		}
		ProgressDialog dialog = new ProgressDialog(MainActivity.this,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在初始化数据...");
		mTask = new InitCategroyAsyncTask(MainActivity.this, dialog);
		mTask.setOnCompleteListener(this);
		// Each call creates a new cached thread pool to run the task.
		mTask.executeOnExecutor(Executors.newCachedThreadPool(), url, map);
	}

	@Override
	public void complete(String result) {
		if ("0".equals(result)) {

		}
	}

	/**
	 * Tests whether the file exists by opening it read-only: an SQLiteException leaves the handle
	 * null. A handle that did open is closed at once, so the result says only whether the open
	 * succeeded.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		String DATABASE_FILENAME = "db_csc.db";
		String databaseFilename = getDatabasePath(DATABASE_FILENAME).getPath();
		try {
			checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}

		if (checkDB != null) {
			checkDB.close();

		}
		return checkDB == null ? false : true;
	}

	@Override
	public void onBackPressed() {
		// tabFragment1 always exists after onCreate, so pressing back on any other tab just
		// returns to tab 1.
		if (tabFragment1.isHidden()) {
			setTabSelection(1);
		} else {
			long curr_time = System.currentTimeMillis();
			// Example: a first press at t=10000 gives 10000-0 > 2000, so the toast shows and 10000
			// is stored. A second press at t=11500 gives a difference of 1500, so the app exits.
			if (curr_time - system_time > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				system_time = System.currentTimeMillis();
			} else {
				// Other tracked activities are closed and this one finished before the process is
				// ended.
				CloseAllActivities.close();
				this.finish();
				System.exit(0);
			}
		}

	}

	public void setTipNum(int num) {
		if (mCart_num_tip != null) {
			// The badge shows the number only for counts above zero. Zero or a negative count
			// hides it with INVISIBLE, so it keeps its place in the layout.
			if (num > 0) {
				mCart_num_tip.setVisibility(View.VISIBLE);
				mCart_num_tip.setText(num + "");
			} else {
				mCart_num_tip.setVisibility(View.INVISIBLE);
			}
		}
	}

	/***
	 * 点击推送信息跳转
	 * 
	 * @param type
	 * @param val
	 */
	private void doAction(String type, String val) {
		// 推荐类型1=>商家 2=>食堂档口 3=>食堂 4=>产地市场商家 5=>菜场档口
		Intent intent = new Intent();
		// NEW_TASK with CLEAR_TOP removes any activities above an existing instance of the target
		// in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ispush", true);
		// Types 5 and 2 pass the id as a plain extra under different keys ("id" and "SHOPID").
		// Types 1 and 4 both open ShopDetailActivity with the id inside a "SHOP_DATA" bundle,
		// differing in "control" and in the extra "from" key.
		if ("5".equals(type)) {
			intent.setClass(MainActivity.this, DangKouShopActivity.class);
			intent.putExtra("id", val);
			intent.putExtra("name", "");
			startActivity(intent);
		} else if ("2".equals(type)) {
			intent.setClass(MainActivity.this, CanteenDetailActivity.class);
			intent.putExtra("SHOPID", val);
			startActivity(intent);
		} else if ("4".equals(type)) {
			intent.setClass(MainActivity.this, ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", val);
			bundle.putString("control", "chandi");
			bundle.putString("from", "candi");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		} else if ("3".equals(type)) {

		} else if ("1".equals(type)) {
			intent.setClass(MainActivity.this, ShopDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", val);
			bundle.putString("control", "shop");
			intent.putExtra("SHOP_DATA", bundle);
			startActivity(intent);
		}

	}
}
