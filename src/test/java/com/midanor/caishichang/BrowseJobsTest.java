/*
 * Robolectric tests that drive the app's browsing screens from start-up: category sync, city and
 * district choice, the home storefront page and its menu, the market and category tabs, search,
 * paged and sorted product lists, and the product and shop pages with cart, favourite, coupon and
 * order steps. Each test gets a server from StandIn.server(), builds MainActivity or another
 * screen, and acts through clicks, popup windows, the web view's JS bridge or hand-made touch
 * events. It then checks started intents, the "zscsc" preferences, local databases and the
 * requests the server recorded. Helpers build on each other: next checks the next started intent,
 * open builds the screen it targets, and page sends a storefront message. Much of the app's work
 * runs on background tasks, so checks wait with StandIn.waitFor or idle the main looper before
 * they read views.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.AreaSelectActivity;
import com.midanor.caishichang.activity.ChanDiActivity;
import com.midanor.caishichang.activity.DangKouListActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.JoinUsActivity;
import com.midanor.caishichang.activity.LifeActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.activity.OpenShopActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.activity.ProductListActivity;
import com.midanor.caishichang.activity.QianDaoActivity;
import com.midanor.caishichang.activity.SearchActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.activity.TuiJianActivity;
import com.midanor.caishichang.dao.BrowseHistoryManager;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.dao.model.CartListItemBean;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.GoodsBrowseBean;
import com.midanor.caishichang.utils.DataBaseControl;
import com.midanor.caishichang.view.AdvertScrollView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import marketserver.MarketServer;
import ptsTool.ptsWebView;

/**
 * Robolectric gives each test a new application, so preferences and databases written in one test
 * start empty in the next; state is shared only between activities built inside the same test.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Runs after every test to remove the location properties, because later tests expect a failed
	 * fix and the default city unless they set the properties themselves.
	 */
	@After
	public void noPosition() {
		System.clearProperty("baidu.location");
		System.clearProperty("baidu.places");
	}

	/**
	 * The app's own preferences file, read here for city, region, coordinates, token and user id;
	 * tests also write to it directly, for example a token that changes what the more menu opens.
	 */
	private static SharedPreferences zscsc() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
	}

	/** The location stand-in reports a fix (or a failed one) to the app, as at process start. */
	private static void locate() {
		((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient.requestLocation();
		// Runs the main-looper work that requestLocation posted, so the fix or failure is stored
		// before the next step reads preferences or starts an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts category rows with tid "108" as evidence that the start-up sync wrote categories; the
	 * cursor is closed before the DataBaseControl singleton is closed.
	 */
	private static int topCategories(Context context) {
		DataBaseControl db = DataBaseControl.getInstance(context);
		db.open();
		Cursor cursor = db.select("category", new String[] { "id" }, "tid=?", new String[] { "108" });
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * The first start sends time "1" and stores a new lastupdatetime; a second start in the same
	 * test sends that stored time and leaves the row count unchanged.
	 */
	@Test
	public void j2CategoriesSyncAtStartAndAStoredTimeKeepsThem() {
		MarketServer server = StandIn.server();
		final MainActivity main = StandIn.mainActivity();
		// mTask is the start-up sync; FINISHED means its request was sent and its rows written, so
		// the request and database checks below are not early.
		StandIn.waitFor(() -> main.mTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("1", server.lastRequest("home", "info").get("time"));
		int rows = topCategories(main);
		assertTrue(rows > 0);
		// The default "1" equals the time the first request sent, so any other value proves the
		// sync stored a fresh time.
		String time = zscsc().getString("lastupdatetime", "1");
		assertTrue(!"1".equals(time));

		// Built in the same test, this activity shares the preferences and database with the first
		// one, so it starts with the stored time.
		final MainActivity again = StandIn.mainActivity();
		StandIn.waitFor(() -> again.mTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(time, server.lastRequest("home", "info").get("time"));
		assertEquals(rows, topCategories(again));
	}

	/**
	 * No location property is set, so the fix fails and the app falls back to a fixed city and
	 * coordinates; a later fix in another city only shows up as a prompt at the next start.
	 */
	@Test
	public void j3WithoutAPositionTheCityIsFoshanAndALaterFixOffersItsCity() {
		StandIn.server();
		locate();
		MainActivity main = StandIn.mainActivity();
		assertEquals("佛山市", zscsc().getString("pref_current_city", ""));
		assertEquals("23.035093", zscsc().getString("latitude", ""));
		assertEquals("113.134024", zscsc().getString("longitude", ""));
		assertEquals("佛山市", ((TextView) main.findViewById(R.id.id_location_city)).getText().toString());
		// Comma-separated fields: latitude, longitude, province, city, district, address.
		System.setProperty("baidu.location", "23.129000,113.264000,广东省,广州市,天河区,天河路1号");
		locate();
		// The switch prompt appears when a new MainActivity starts, not when the fix arrives.
		StandIn.mainActivity();
		assertEquals("您当前选择的城市为佛山市，是否切换至广州市？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * The stored city differs from the located one, so start-up asks to switch; accepting stores
	 * the new city and coordinates, and a city picked later reaches the market tab's request.
	 */
	@Test
	public void j3ALocatedCityIsOfferedAndAChosenCityReachesTheMarketTab() {
		MarketServer server = StandIn.server();
		zscsc().edit().putString("pref_current_city", "佛山市").putString("latitude", "23.035093")
				.putString("longitude", "113.134024").commit();
		System.setProperty("baidu.location", "23.129000,113.264000,广东省,广州市,天河区,天河路1号");
		locate();
		MainActivity main = StandIn.mainActivity();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前选择的城市为佛山市，是否切换至广州市？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广州市", zscsc().getString("pref_current_city", ""));
		// The fix's "23.129000" is stored as "23.129", while district picks below keep the
		// six-digit string they came with.
		assertEquals("23.129", zscsc().getString("latitude", ""));
		TextView label = (TextView) main.findViewById(R.id.id_location_city);
		assertEquals("广州市", label.getText().toString());

		main.findViewById(R.id.id_area).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's current-city line already reflects the switch accepted in the dialog.
		assertEquals("当前城市：广州市", ((TextView) popup.getContentView().findViewById(R.id.tv_cur_city)).getText().toString());
		chooseCity(main, "深圳市");
		assertEquals("深圳市", label.getText().toString());
		assertEquals("深圳市", zscsc().getString("pref_current_city", ""));

		main.findViewById(R.id.tab_2).performClick();
		// The market tab loads on a background task, so the test waits until the server has
		// recorded the product/shichang request before reading its city field.
		StandIn.waitFor(() -> server.lastRequest("product", "shichang") != null);
		assertEquals("深圳市", server.lastRequest("product", "shichang").get("city"));
	}

	/** The user picks row {@code row} of the home tab's district popup (row 0 is 全城). */
	private static void pickDistrict(MainActivity main, int row) {
		// tab_1 is clicked first so the home tab's id_area opens the district popup even when
		// another tab is showing.
		main.findViewById(R.id.tab_1).performClick();
		main.findViewById(R.id.id_area).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf((GridView) popup.findViewById(R.id.id_area_gridview)).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two places are listed, separated by ";". Row 2 stores its district and coordinates and sends
	 * them to the market tab. Row 3 has no matching place and is refused with a toast. Row 0
	 * returns to the whole city.
	 */
	@Test
	public void j3APickedDistrictIsPlacedAndReachesTheMarketTabAndTheWholeCityResetsIt() {
		MarketServer server = StandIn.server();
		System.setProperty("baidu.places", "23.021000,113.121000,广东省,佛山市,禅城区,佛山市禅城区祖庙路1号;"
				+ "23.045000,113.152000,广东省,佛山市,南海区,佛山市南海区桂城路2号");
		locate();
		MainActivity main = StandIn.mainActivity();
		TextView label = (TextView) main.findViewById(R.id.id_location_city);
		pickDistrict(main, 2);
		assertEquals("南海区", label.getText().toString());
		assertEquals("南海区", zscsc().getString("pref_current_region", ""));
		assertEquals("23.045000", zscsc().getString("latitude", ""));
		assertEquals("113.152000", zscsc().getString("longitude", ""));
		main.findViewById(R.id.tab_2).performClick();
		StandIn.waitFor(() -> server.lastRequest("product", "shichang") != null);
		assertEquals("南海区", server.lastRequest("product", "shichang").get("area"));
		// The market request's longlaty field is compared with the stored latitude string
		// "23.045000".
		assertEquals("23.045000", server.lastRequest("product", "shichang").get("longlaty"));

		pickDistrict(main, 3);
		// The refused pick leaves the label, and the district already chosen, as they were.
		toast("抱歉,未获取到经纬度,无法切换城市");
		assertEquals("南海区", label.getText().toString());

		pickDistrict(main, 0);
		assertEquals("佛山市", label.getText().toString());
		assertEquals("佛山市", zscsc().getString("pref_current_region", ""));
		// "23.021000" is the latitude of the first listed place, not the city's fallback
		// coordinates.
		assertEquals("23.021000", zscsc().getString("latitude", ""));
	}

	/** The user opens the home tab's district popup and picks a city in AreaSelectActivity. */
	private static void chooseCity(MainActivity main, String city) {
		main.findViewById(R.id.tab_1).performClick();
		main.findViewById(R.id.id_area).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_change_area).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, pick).setup().get();
		ListView cities = (ListView) area.findViewById(R.id.id_city_list);
		int row = 0;
		// The city must be in the list; rows are scanned from 0 until one equals the given name.
		while (!city.equals(cities.getItemAtPosition(row))) {
			row++;
		}
		shadowOf(cities).performItemClick(row);
		assertTrue(area.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
	}

	/** What the storefront page does through its JS object: a message to the app. */
	private static void page(ptsWebView web, String json) throws Exception {
		// The object registered under "ptsWebView" is the app's bridge; its postMessage is looked
		// up and called by reflection, as the page's script would call it.
		Object bridge = shadowOf(web).getJavascriptInterface("ptsWebView");
		Method post = bridge.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		post.invoke(bridge, json);
		// Runs the main-thread work the message causes, such as starting an activity, before the
		// caller checks next().
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Pops the next started intent; the caller expects one, since a null here fails on
		// getComponent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sends DOWN then UP, 50 ms apart, at the view's centre through its parent, so the parent's
	 * touch handling sees a tap; performClick would skip it. A child at left 0 and width 200 is
	 * tapped at x = 100.
	 */
	private static void tap(View view) {
		ViewGroup parent = (ViewGroup) view.getParent();
		float x = view.getLeft() + view.getWidth() / 2f;
		float y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Each storefront message opens the screen its funName and data select; then the banner's
	 * first page opens shop 11; then the more menu sends a user with no token to login and, once a
	 * token is stored, to the join and open-shop screens.
	 */
	@Test
	public void j12HomeTabStorefrontActionsBannerAndMoreMenu() throws Exception {
		StandIn.server();
		MainActivity main = StandIn.mainActivity();
		ptsWebView web = (ptsWebView) main.findViewById(R.id.webview);
		assertEquals("http://market.example/m/", shadowOf(web).getLastLoadedUrl());
		page(web, "{\"funName\":\"gonggao\"}");
		next(main, PublicInformationActivity.class);
		page(web, "{\"funName\":\"Life\"}");
		next(main, LifeActivity.class);
		page(web, "{\"funName\":\"qiandao\"}");
		next(main, QianDaoActivity.class);
		// data is a JSON string inside the message, so its quotes are escaped twice.
		page(web, "{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"新鲜蔬菜\\\",\\\"pid\\\":201}\"}");
		Bundle data = next(main, ProductListActivity.class).getBundleExtra("data");
		assertEquals(201, data.getInt("pid"));
		assertEquals("新鲜蔬菜", data.getString("name"));
		page(web, "{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"打折商品\\\",\\\"tuijian\\\":0}\"}");
		// The message carries tuijian 0 but the intent carries 3, so the value sent on is chosen
		// from the name, not copied.
		assertEquals(3, next(main, TuiJianActivity.class).getBundleExtra("data").getInt("tuijian"));
		page(web, "{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"产地直供\\\",\\\"typeID\\\":3}\"}");
		next(main, ChanDiActivity.class);

		AdvertScrollView banner = (AdvertScrollView) main.findViewById(R.id.adBanner);
		final ViewPager pager = (ViewPager) banner.getChildAt(0);
		// The banner's adapter and pages appear only after its data loads.
		StandIn.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(4, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals("11", next(main, ShopDetailActivity.class).getBundleExtra("SHOP_DATA").getString("id"));

		main.findViewById(R.id.more_button).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.btn_open).performClick();
		next(main, LoginActivity.class);
		// The share button is clicked again on each check, until the last shared text matches.
		StandIn.waitFor(() -> {
			menu.findViewById(R.id.btn_share).performClick();
			return "新鲜食材送到家，快来一起买菜吧！ http://market.example/m/down.html".equals(OnekeyShare.getLastShared().get("text"));
		});
		// After the token is stored, the same menu buttons lead to JoinUsActivity and
		// OpenShopActivity instead of LoginActivity.
		zscsc().edit().putString("pref_token", "t").commit();
		main.findViewById(R.id.more_button).performClick();
		main.findViewById(R.id.more_button).performClick();
		menu.findViewById(R.id.btn_join).performClick();
		next(main, JoinUsActivity.class);
		menu.findViewById(R.id.btn_open).performClick();
		next(main, OpenShopActivity.class);
	}

	/**
	 * The market tab shows a stall grid, a banner to a stall shop and a list of three markets.
	 * Picking market 1 swaps in its address and two stalls, the second with pid 1202. A new city
	 * reloads the tab with that city's single market.
	 */
	@Test
	public void j13MarketTabCategoriesGridAndBanner() {
		StandIn.server();
		final MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvList);
		StandIn.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		final View banner = main.findViewById(R.id.iv_head_advert);
		// The banner's target arrives with later data, so it is clicked again on each check until
		// an activity has been started.
		StandIn.waitFor(() -> {
			banner.performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		assertEquals("21", next(main, DangKouShopActivity.class).getStringExtra("id"));
		ListView markets = (ListView) main.findViewById(R.id.classListView);
		assertEquals(3, markets.getAdapter().getCount());
		shadowOf(markets).performItemClick(1);
		TextView address = (TextView) main.findViewById(R.id.address);
		// Waiting for two children with the second at adapter position 1 ensures the new market's
		// stalls, not the old ones, are laid out before the tap.
		StandIn.waitFor(() -> grid.getChildCount() == 2 && grid.getChildAdapterPosition(grid.getChildAt(1)) == 1);
		assertEquals("肉类区当天宰杀，冷链配送", address.getText().toString());
		assertEquals("肉类区", ((TextView) markets.getAdapter().getView(1, null, markets).findViewById(R.id.tv_class_name)).getText());
		tap(grid.getChildAt(1));
		Intent stalls = next(main, DangKouListActivity.class);
		assertEquals("1202", stalls.getStringExtra("pid"));

		// a city change reloads the tab with that city's markets, showing its first market's stalls
		shadowOf(markets).performItemClick(2);
		chooseCity(main, "杭州市");
		main.findViewById(R.id.tab_2).performClick();
		StandIn.waitFor(() -> address.getText().toString().startsWith("湖鲜区") && grid.getChildCount() == 2);
		assertEquals(1, markets.getAdapter().getCount());
		tap(grid.getChildAt(0));
		assertEquals("河虾档", next(main, DangKouListActivity.class).getStringExtra("title"));
	}

	/**
	 * A first start with no connection leaves the category tab empty. A connected start fills it.
	 * Picking a top category loads second-level rows whose grids hold third-level buttons, and a
	 * button opens a product list named after its own text.
	 */
	@Test
	public void j14CategoryTabThreeLevelsOpenAProductList() {
		MarketServer server = StandIn.server();
		StandIn.offline(); // a first start without a connection: no categories yet
		final MainActivity offline = StandIn.mainActivity();
		StandIn.waitFor(() -> offline.mTask.getStatus() == AsyncTask.Status.FINISHED);
		offline.findViewById(R.id.tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) offline.findViewById(R.id.classListView)).getCount());
		// Undoes StandIn.offline() so requests reach the server again before the next activity
		// starts.
		server.useAsProxy();
		final MainActivity main = StandIn.mainActivity();
		StandIn.waitFor(() -> main.mTask.getStatus() == AsyncTask.Status.FINISHED);
		main.findViewById(R.id.tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView top = (ListView) main.findViewById(R.id.classListView);
		assertEquals("新鲜蔬菜", ((TextView) top.getAdapter().getView(0, null, top).findViewById(R.id.tv_class_name)).getText());
		shadowOf(top).performItemClick(1);
		final ListView rows = ((PullToRefreshListView) main.findViewById(R.id.lv_shop)).getRefreshableView();
		StandIn.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		// getView builds a row straight from the adapter, so the check does not depend on the list
		// having been laid out.
		View row = rows.getAdapter().getView(0, null, rows);
		GridView third = (GridView) row.findViewById(R.id.gridview);
		View button = third.getAdapter().getView(0, null, third).findViewById(R.id.tv_subclass);
		button.performClick();
		Bundle data = next(main, ProductListActivity.class).getBundleExtra("data");
		assertEquals(((TextView) button).getText().toString(), data.getString("name"));
	}

	/** The user scrolls to the end of the list and stops: the list asks for the next page. */
	private static void scrollToEnd(PullToRefreshListView list, int rowsThen) {
		// Selecting the last row and then reporting an idle scroll state makes the list ask for
		// the next page. The wait ends when the count equals rowsThen; when rowsThen is the
		// current count, it ends at once.
		final ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.waitFor(() -> rows.getCount() == rowsThen);
	}

	/** The user scrolls to the end while the network is down: the app says so and keeps its rows. */
	private static void scrollToEndOffline(MarketServer server, PullToRefreshListView list) {
		// The finally block restores the connection even when the toast check fails, so later
		// steps and pages still reach the server.
		StandIn.offline();
		try {
			scrollToEnd(list, list.getRefreshableView().getCount());
			toast("获取数据失败!");
		} finally {
			server.useAsProxy();
		}
	}

	/**
	 * Checks that the next started intent targets the screen, then builds and starts that screen
	 * from it.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
	}

	private static String title(ListView rows, int position) {
		// Rows must hold GoodsBrowseBean items; any other item fails the cast.
		return ((GoodsBrowseBean) rows.getItemAtPosition(position)).getGoodsTitle();
	}

	/**
	 * The hot words open a paged goods search whose first result opens a set-menu page. Switched
	 * to shops, the search for a keyword lists five shops. An empty keyword still opens the shop
	 * results, which report no data by toast.
	 */
	@Test
	public void j15SearchHotWordsGoodsAndShopsWithPaging() {
		StandIn.server();
		MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.id_search).performClick();
		SearchActivity search = open(main, SearchActivity.class);
		final ViewGroup words = (ViewGroup) search.findViewById(R.id.id_flowlayout);
		// The flow layout is filled only after the hot words load; 7 words are expected, and the
		// fifth is the one tapped.
		StandIn.waitFor(() -> words.getChildCount() == 7);
		TextView word = (TextView) words.getChildAt(4);
		assertEquals("套餐", word.getText().toString());
		word.performClick();
		SearchShangPinActivity goods = open(search, SearchShangPinActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) goods.findViewById(R.id.lv_product_list);
		final ListView rows = list.getRefreshableView();
		StandIn.waitFor(() -> rows.getCount() == 12);
		// Pages hold 12 rows: 12 → 24, then a last page of 2 gives 26.
		scrollToEnd(list, 24);
		scrollToEnd(list, 26);
		shadowOf(rows).performItemClick(0);
		assertEquals("501", next(goods, CaiTaoCanDetailActivity.class).getStringExtra("id"));

		// The search_type popup switches the mode, so the next search opens SearchShangPuActivity
		// instead of the goods screen.
		search.findViewById(R.id.search_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.type_shangpu).performClick();
		EditText keyword = (EditText) search.findViewById(R.id.id_search_et);
		keyword.setText("菜");
		search.findViewById(R.id.id_search_btn).performClick();
		SearchShangPuActivity shops = open(search, SearchShangPuActivity.class);
		final ListView shopRows = ((PullToRefreshListView) shops.findViewById(R.id.refreshview)).getRefreshableView();
		StandIn.waitFor(() -> shopRows.getCount() == 5);
		shadowOf(shopRows).performItemClick(0);
		assertEquals("11", next(shops, ShopDetailActivity.class).getBundleExtra("SHOP_DATA").getString("id"));

		keyword.setText("");
		search.findViewById(R.id.id_search_btn).performClick();
		open(search, SearchShangPuActivity.class);
		StandIn.waitFor(() -> "没有数据！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean nearestFirst(ListView rows) {
		// Strips "km" from each row's distance and checks the values never fall. last starts at 0,
		// so a negative distance fails, and an empty list passes. "0.8km", "1.2km", "1.2km"
		// passes, "2km", "1km" fails, and text that is not a number throws.
		double last = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			double km = Double.parseDouble(((GoodsBrowseBean) rows.getItemAtPosition(i)).getDistance().replace("km", ""));
			if (km < last) {
				return false;
			}
			last = km;
		}
		return true;
	}

	/**
	 * The category list loads 12 rows; an offline page request keeps them. The next request adds a
	 * second page of 10, giving 22. Each sort button reloads the list, and a row opens the detail
	 * page for that row's id.
	 */
	@Test
	public void j16ProductListByCategorySortedAndPaged() throws Exception {
		MarketServer server = StandIn.server();
		locate();
		MainActivity main = StandIn.mainActivity();
		page((ptsWebView) main.findViewById(R.id.webview),
				"{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"新鲜蔬菜\\\",\\\"pid\\\":201}\"}");
		ProductListActivity products = open(main, ProductListActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) products.findViewById(R.id.lv_product_list);
		final ListView rows = list.getRefreshableView();
		StandIn.waitFor(() -> rows.getCount() == 12);
		scrollToEndOffline(server, list);
		scrollToEnd(list, 22);
		products.findViewById(R.id.sort_by_sales).performClick();
		// A sort starts again from the first page, so the count drops back from 22 to 12.
		StandIn.waitFor(() -> rows.getCount() == 12 && "红心萝卜".equals(title(rows, 0)));
		assertEquals("樱桃萝卜", title(rows, 1));
		products.findViewById(R.id.sort_by_price).performClick();
		StandIn.waitFor(() -> "本地菠菜".equals(title(rows, 0)));
		assertEquals("有机菠菜", title(rows, 1));
		products.findViewById(R.id.sort_by_distance).performClick();
		// Distance order is checked two ways: the request carried sort "2" and the shown distances
		// never fall.
		StandIn.waitFor(() -> "2".equals(server.lastRequest("product", "list").get("sort")) && nearestFirst(rows));
		shadowOf(rows).performItemClick(0);
		assertEquals(((GoodsBrowseBean) rows.getItemAtPosition(0)).getId(),
				next(products, ProductDetailActivity.class).getIntExtra("id", 0));
	}

	/**
	 * Each of the three names opens TuiJianActivity with its own list; the expected sizes are 13,
	 * 7 and 10 rows.
	 */
	@Test
	public void j19RecommendedSpecialsFeaturedAndDiscounted() throws Exception {
		MarketServer server = StandIn.server();
		locate();
		MainActivity main = StandIn.mainActivity();
		String[] names = { "今日特价", "精品推荐", "打折商品" };
		int[] counts = { 13, 7, 10 };
		for (int t = 0; t < 3; t++) {
			page((ptsWebView) main.findViewById(R.id.webview), "{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\""
					+ names[t] + "\\\",\\\"tuijian\\\":0}\"}");
			TuiJianActivity tuijian = open(main, TuiJianActivity.class);
			PullToRefreshListView list = (PullToRefreshListView) tuijian.findViewById(R.id.id_lv_tuijian);
			final ListView rows = list.getRefreshableView();
			StandIn.waitFor(() -> rows.getCount() > 0);
			// 7 and 10 rows fit on one 12-row page, so only the 13-row list needs a failed offline
			// request and then a second page of 1.
			if (counts[t] > 12) {
				scrollToEndOffline(server, list);
				scrollToEnd(list, counts[t]);
			}
			assertEquals(counts[t], rows.getCount());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Waits until the latest toast's text equals the given one; a toast shown earlier with the
		// same text also passes.
		StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int listed(String url, String token) throws Exception {
		// Reads the first page of 12 from the server list at url for that token and returns its
		// length, so at most 12 are counted.
		return StandIn.post(url, "token", token, "page", "0", "num", "12").getJSONArray("list").length();
	}

	/**
	 * A signed-in user opens product 101. The page loads details, comments and pictures and
	 * records the view. Favourite adds and removes the product on the server. The cart merges
	 * same-option adds and keeps different options apart. Share and buy-now carry the product's
	 * data, and the cart button shows the cart tab.
	 */
	@Test
	public void j17ProductPageFavouriteCartHistoryShareAndBuy() throws Exception {
		StandIn.server();
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000017", "buyer17", "secret17")
				.getString("token");
		MainActivity main = StandIn.mainActivity();
		page((ptsWebView) main.findViewById(R.id.webview),
				"{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"新鲜蔬菜\\\",\\\"pid\\\":201}\"}");
		ProductListActivity products = open(main, ProductListActivity.class);
		final ListView rows = ((PullToRefreshListView) products.findViewById(R.id.lv_product_list)).getRefreshableView();
		StandIn.waitFor(() -> rows.getCount() == 12);
		shadowOf(rows).performItemClick(0);
		final ProductDetailActivity product = open(products, ProductDetailActivity.class);
		StandIn.waitFor(() -> "本地菠菜".equals(text(product, R.id.goods_detail_name)));
		assertEquals("¥3.0/斤", text(product, R.id.goods_detail_price));
		assertEquals("¥4.00", text(product, R.id.goods_detail_pre_price));
		assertEquals("评价(2)", text(product, R.id.tvCenter));
		assertEquals(2, ((ListView) product.findViewById(R.id.p_comments_list)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) ((ViewGroup) product.findViewById(R.id.adBanner)).getChildAt(0)).getAdapter().getCount());
		// The product just opened is the first entry of the local browse history.
		BrowseHistoryManager history = new BrowseHistoryManager(product);
		assertEquals(101, history.query().get(0).getPid());
		history.closeDB();

		String favourites = "https://market.example/api/?action=other&control=shoucangList&type=product";
		product.findViewById(R.id.product_favor_btn).performClick();
		toast("收藏成功！");
		// listed asks the server itself, so the favourite is checked where it is stored, not in
		// the toggle's state.
		assertEquals(1, listed(favourites, token));
		product.findViewById(R.id.product_favor_btn).performClick();
		toast("取消收藏成功！");
		assertEquals(0, listed(favourites, token));

		GridView params = (GridView) product.findViewById(R.id.f_gridview);
		assertEquals(2, params.getAdapter().getCount());
		// The same option added twice becomes one cart row with num 2, and the badge shows 2.
		for (int i = 0; i < 2; i++) {
			product.findViewById(R.id.id_add_to_cart).performClick();
			product.findViewById(R.id.f_add2cart).performClick();
			toast("加入购物车成功");
		}
		assertEquals("2", text(product, R.id.cart_num_tip));
		CartDbManager cart = new CartDbManager(product);
		// Cart rows are stored per user id taken from the preferences.
		List<CartListItemBean> items = cart.query(zscsc().getString("id", ""));
		cart.closeDB();
		assertEquals(1, items.size());
		assertEquals("整棵", items.get(0).parmname);
		assertEquals(1, items.get(0).parm);
		assertEquals(2, items.get(0).num);
		// Picking option row 1 makes the next add a second cart row with parm 2 and price 3.5;
		// index 0 stays the first option.
		shadowOf(params).performItemClick(1);
		product.findViewById(R.id.id_add_to_cart).performClick();
		product.findViewById(R.id.f_add2cart).performClick();
		cart = new CartDbManager(product);
		CartListItemBean cut = cart.query(zscsc().getString("id", "")).get(1);
		cart.closeDB();
		assertEquals("切好", cut.parmname);
		assertEquals(2, cut.parm);
		assertEquals(3.5, cut.price, 0.001);

		product.findViewById(R.id.btn_right_iv).performClick();
		assertEquals("本地菠菜，产地直采，当日新鲜。 http://market.example/m/product/101.html", OnekeyShare.getLastShared().get("text"));

		product.findViewById(R.id.id_buy_now).performClick();
		product.findViewById(R.id.f_add2cart).performClick();
		// Moves the main looper clock on by one second so delayed work runs before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Bundle order = next(product, ConfirmOrderActivity.class).getBundleExtra("bundle");
		// With option 2 selected and one unit, buy-now totals 3.5 and the order's first child
		// carries param "2".
		assertEquals(3.5f, order.getFloat("totalPrice"), 0.001f);
		assertEquals("2", ((List<List<CartProductBean>>) order.getSerializable("childs")).get(0).get(0).getParam());
		product.findViewById(R.id.product_detail_to_cart).performClick();
		// The cart button starts MainActivity; follow delivers that intent the way its launch mode
		// decides.
		MainActivity shown = follow(main, next(product, MainActivity.class));
		// The fragment tagged "tab5" being visible shows the cart tab was brought to front.
		Fragment cartTab = shown.getSupportFragmentManager().findFragmentByTag("tab5");
		assertTrue(cartTab != null && cartTab.isVisible());
	}

	/** Delivers the intent as Android does: to the running MainActivity when the manifest makes it single-task. */
	private static MainActivity follow(MainActivity running, Intent intent) throws Exception {
		// The launch mode comes from the manifest through the package manager. A non-single-task
		// target gets a new activity. A single-task target gets onNewIntent on the running
		// instance, followed by idling so the switch takes effect.
		if (running.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
			return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		}
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(running, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return running;
	}

	/**
	 * The banner opens shop 11, which pages its goods from 13 to 15, hands out a coupon once per
	 * account and can be saved as a favourite. The producer list pages, searches by keyword,
	 * clears the search, applies a filter and keeps it across a pull refresh, and opens a
	 * producer's shop.
	 */
	@Test
	public void j18ShopPageProductsCouponsFavouriteAndProducerShops() throws Exception {
		MarketServer server = StandIn.server();
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000018", "buyer18", "secret18")
				.getString("token");
		final MainActivity main = StandIn.mainActivity();
		final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.adBanner)).getChildAt(0);
		StandIn.waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent toShop = next(main, ShopDetailActivity.class);
		final ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, toShop).setup().get();
		// A second page for the same shop is built before the claim, so its coupon still offers a
		// claim and the server's refusal is what shows the repeat.
		final ShopDetailActivity sameShop = Robolectric.buildActivity(ShopDetailActivity.class, toShop).setup().get();
		final ListView goods = (ListView) shop.findViewById(R.id.shop_detail_listview);
		StandIn.waitFor(() -> goods.getAdapter() != null && goods.getCount() == 13);
		assertEquals("鲜丰蔬菜店", text(shop, R.id.id_shop_name));
		assertTrue(text(shop, R.id.shop_detail_address_and_tel).startsWith("佛山市禅城区季华路33号"));
		// Calls the page's bottom handler directly to load the next page, 13 → 15.
		shop.onBottomReached();
		StandIn.waitFor(() -> goods.getCount() == 15);

		ViewGroup coupons = (ViewGroup) shop.findViewById(R.id.coupon_container);
		final TextView coupon = (TextView) coupons.getChildAt(0);
		// The coupon's second line changes from the claim text to the claimed text once the claim
		// succeeds.
		assertEquals("代金券5元\n—领取—", coupon.getText().toString());
		coupon.performClick();
		toast("领取成功!");
		assertEquals("代金券5元\n—已领取—", coupon.getText().toString());
		assertEquals(1, listed("http://shop.example/api/?action=youhui&control=listmy", token));
		final ViewGroup sameCoupons = (ViewGroup) sameShop.findViewById(R.id.coupon_container);
		StandIn.waitFor(() -> sameCoupons.getChildCount() > 0);
		sameCoupons.getChildAt(0).performClick();
		toast("您已经领取过该优惠券");

		shop.findViewById(R.id.product_favor_btn).performClick();
		toast("收藏成功！");
		assertEquals(1, listed("https://market.example/api/?action=other&control=shoucangList&type=designcompany", token));

		page((ptsWebView) main.findViewById(R.id.webview),
				"{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"产地直供\\\",\\\"typeID\\\":3}\"}");
		ChanDiActivity producers = open(main, ChanDiActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) producers.findViewById(R.id.refreshview);
		final ListView farms = list.getRefreshableView();
		StandIn.waitFor(() -> farms.getCount() == 12);
		scrollToEndOffline(server, list);
		scrollToEnd(list, 13);
		EditText search = (EditText) producers.findViewById(R.id.et_search);
		search.setText("荔枝");
		// x is one pixel inside the right padding, where an end drawable sits. The touch resets
		// the search, and the list goes back to its 12 unfiltered rows.
		float x = search.getWidth() - search.getPaddingRight() - 1;
		long t = SystemClock.uptimeMillis();
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
		StandIn.waitFor(() -> farms.getCount() == 12);
		search.setText("荔枝");
		// The search action runs the keyword search, leaving one matching producer.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> farms.getCount() == 1);
		producers.findViewById(R.id.btn_right_tv).performClick();
		// The filter screen is started for a result; as in chooseCity, its result is handed back
		// by hand, and small category row 1 narrows the list to 2.
		Intent filter = shadowOf(producers).getNextStartedActivityForResult().intent;
		FiltrateActivity filtrate = Robolectric.buildActivity(FiltrateActivity.class, filter).setup().get();
		final ListView small = (ListView) filtrate.findViewById(R.id.list_small_category);
		StandIn.waitFor(() -> small.getAdapter() != null);
		shadowOf(small).performItemClick(1);
		shadowOf(producers).receiveResult(filter, shadowOf(filtrate).getResultCode(), shadowOf(filtrate).getResultIntent());
		StandIn.waitFor(() -> farms.getCount() == 2);
		// Pull refresh reloads with the filter still applied, so the list keeps 2 rows.
		list.doPullRefreshing(true, 0);
		shadowOf(Looper.getMainLooper()).idle();
		StandIn.waitFor(() -> !list.isPullRefreshing());
		assertEquals(2, farms.getCount());
		shadowOf(farms).performItemClick(0);
		Bundle farm = next(producers, ShopDetailActivity.class).getBundleExtra("SHOP_DATA");
		assertEquals("52", farm.getString("id"));
		// The shop intent names both the producer id and "chandi", so the shop page can tell a
		// producer from a market shop.
		assertEquals("chandi", farm.getString("control"));
	}

	/**
	 * A coupon tap with no account opens login for a result. After signing in, the returned
	 * RESULT_OK reloads the shop page once: the first page and two coupons, not doubled.
	 */
	@Test
	public void shopPageLoginFromACouponTapShowsTheFirstPageOnce() throws Exception {
		StandIn.server();
		MainActivity main = StandIn.mainActivity();
		final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.adBanner)).getChildAt(0);
		StandIn.waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, next(main, ShopDetailActivity.class)).setup().get();
		final ListView goods = (ListView) shop.findViewById(R.id.shop_detail_listview);
		StandIn.waitFor(() -> goods.getAdapter() != null && goods.getCount() == 13);
		shop.onBottomReached();
		StandIn.waitFor(() -> goods.getCount() == 15);
		ViewGroup coupons = (ViewGroup) shop.findViewById(R.id.coupon_container);
		coupons.getChildAt(0).performClick();
		Intent login = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000019", "buyer19", "secret19");
		shadowOf(shop).receiveResult(login, Activity.RESULT_OK, null);
		// 13 rows rather than 15 or more shows the reload replaced the two pages already shown
		// instead of appending to them.
		StandIn.waitFor(() -> goods.getCount() == 13);
		assertEquals(2, coupons.getChildCount());
	}

	/**
	 * With no connection the product never loads. Adding to the cart shows a network error,
	 * buy-now starts nothing even a second later, and the user's cart stays empty.
	 */
	@Test
	public void productPageThatDidNotLoadPutsNothingInTheCartOrAnOrder() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000018", "buyer18", "secret18");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("id", 101);
		intent.putExtra("control", "list");
		StandIn.offline(); // no connection: the product never loads
		try {
			ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
			product.findViewById(R.id.id_add_to_cart).performClick();
			product.findViewById(R.id.f_add2cart).performClick();
			// Read without waiting, so the error toast must already be showing right after the
			// click.
			assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
			product.findViewById(R.id.id_buy_now).performClick();
			product.findViewById(R.id.f_add2cart).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(product).getNextStartedActivity());
			CartDbManager cart = new CartDbManager(product);
			assertEquals(0, cart.getCartItemCount(zscsc().getString("id", "")));
			cart.closeDB();
		} finally {
			// Restores the connection even when a check above fails.
			server.useAsProxy();
		}
	}

	/**
	 * Without an account, the favourite, add-to-cart and buy-now actions each open login instead
	 * of acting.
	 */
	@Test
	public void productPageWithoutAnAccountSendsFavouriteCartAndBuyToLogin() {
		MarketServer server = StandIn.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("id", 101);
		intent.putExtra("control", "list");
		final ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		StandIn.waitFor(() -> "本地菠菜".equals(text(product, R.id.goods_detail_name)));
		ToggleButton favourite = (ToggleButton) product.findViewById(R.id.product_favor_btn);
		favourite.performClick();
		next(product, LoginActivity.class);
		// The toggle ends unchecked, so the tap changed nothing on the page.
		assertTrue(!favourite.isChecked());
		product.findViewById(R.id.id_add_to_cart).performClick();
		product.findViewById(R.id.f_add2cart).performClick();
		next(product, LoginActivity.class);
		product.findViewById(R.id.id_buy_now).performClick();
		product.findViewById(R.id.f_add2cart).performClick();
		next(product, LoginActivity.class);
		// No other/shoucang request was recorded, so the favourite never reached the server.
		assertEquals(null, server.lastRequest("other", "shoucang"));
		CartDbManager cart = new CartDbManager(product);
		assertEquals(0, cart.getCartItemCount(""));
		cart.closeDB();
	}
}
