/*
 * Robolectric tests that drive the market screens against the MarketServer returned by
 * StandIn.server(): the notice board, special orders, the merchant dashboard, the open-shop and
 * join-us forms, refused inputs, and push handling. Each test logs an account in and then moves
 * from screen to screen. It reads the intent a shadowed activity started, checks its target class
 * with next(), and builds that activity from it. Network results arrive asynchronously, so
 * assertions on lists and toasts are wrapped in StandIn.waitFor conditions. The helpers text() and
 * pull() read rows and lists out of adapters and fragments without scrolling.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.JoinUsActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.activity.OpenShopActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
	/**
	 * Base URL for direct server calls; callers append an action name followed by "&control=...".
	 */
	private static final String API = "http://market.example/api/?action=";

	@Test
	public void j35NoticeBoardPagesSearchesOpensPublishesAndWithdraws() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003501", "board", "pass3501");
		MainActivity main = StandIn.mainActivity();
		PublicInformationActivity board = Robolectric.buildActivity(PublicInformationActivity.class,
				storefront(main, "{\"funName\":\"gonggao\"}", PublicInformationActivity.class)).setup().get();
		// Tab 0 of the board keeps its list inside the fragment's own view, so the lookup has to
		// go through pull() and not through the activity.
		PullToRefreshListView pull = pull(board.mFragments.get(0), R.id.id_tongzhi_list);
		ListView notices = pull.getRefreshableView();
		StandIn.waitFor(() -> notices.getCount() == 12);
		assertEquals("市场春节营业通知", text(notices, 0, R.id.id_tv_title));
		// Selecting the last of the 12 rows and then reporting an idle scroll state is what makes
		// the list ask for its next page, which adds one row.
		notices.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		pull.onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		StandIn.waitFor(() -> notices.getCount() == 13);

		EditText search = (EditText) board.findViewById(R.id.et_key_search);
		search.setText("冷链");
		// Triggering the keyboard's search action runs the query, and the list is replaced by the
		// single matching notice.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> notices.getCount() == 1);
		notices.performItemClick(null, 0, 0);
		ShowWebContentActivity page = Robolectric.buildActivity(ShowWebContentActivity.class,
				next(board, ShowWebContentActivity.class)).setup().get();
		StandIn.waitFor(() -> "冷链配送上线通知".equals(title(page)));

		// btn_right opens the publish form, and id_tv_self switches to the account's own posts,
		// which is fragment index 3.
		board.findViewById(R.id.btn_right).performClick();
		publish(next(board, TeShuDinGouActivity.class), "收购冬笋", "长期收购冬笋，价格面议");
		board.findViewById(R.id.id_tv_self).performClick();
		PullToRefreshListView minePull = pull(board.mFragments.get(3), R.id.id_tongzhi_list);
		ListView mine = minePull.getRefreshableView();
		// Forces a refresh so that the post published a moment ago is fetched, through
		// list_user_gg.
		minePull.doPullRefreshing(true, 0);
		StandIn.waitFor(() -> mine.getCount() == 1);
		assertTrue(server.lastCallOverTls("product", "list_user_gg"));
		assertEquals("收购冬笋", text(mine, 0, R.id.title));
		assertEquals("未审核", text(mine, 0, R.id.check));
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.remove).performClick();
		StandIn.waitFor(() -> "撤销成功!".equals(ShadowToast.getTextOfLatestToast()));
		StandIn.waitFor(() -> mine.getAdapter().getView(0, null, mine).findViewById(R.id.remove).getVisibility() == View.GONE);
	}

	@Test
	public void aNextPageThatFailedIsAskedForAgainOnEveryBoardTab() throws Exception {
		MarketServer server = StandIn.server();
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003504", "poster", "pass3504")
				.getString("token");
		// Thirteen posts by this account, added straight through the API before any board screen
		// opens.
		for (int i = 0; i < 13; i++) {
			StandIn.post(API + "product&control=add_gg", "token", token, "name", "求购" + i, "content", "面议");
		}
		MainActivity main = StandIn.mainActivity();
		PublicInformationActivity board = Robolectric.buildActivity(PublicInformationActivity.class,
				storefront(main, "{\"funName\":\"gonggao\"}", PublicInformationActivity.class)).setup().get();
		for (int tab = 0; tab < 4; tab++) {
			PullToRefreshListView pull = pull(board.mFragments.get(tab), R.id.id_tongzhi_list);
			ListView rows = pull.getRefreshableView();
			StandIn.waitFor(() -> rows.getCount() == 12);
			ShadowToast.reset();
			StandIn.offline(); // the connection drops
			rows.setSelection(11);
			shadowOf(Looper.getMainLooper()).idle();
			pull.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StandIn.waitFor(() -> "获取数据失败!".equals(ShadowToast.getTextOfLatestToast()));
			server.useAsProxy();
			// The second idle event comes after the connection is back; the count reaching 13
			// shows the page was requested again.
			pull.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StandIn.waitFor(() -> rows.getCount() == 13);
		}
	}

	@Test
	public void j35SpecialOrdersPublishAndRevoke() throws Exception {
		StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003502", "buyer", "pass3502");
		MainActivity main = StandIn.mainActivity();
		// The data field is itself a JSON string, so its quotes are escaped twice: once for the
		// outer JSON and once for Java.
		Intent start = storefront(main,
				"{\"funName\":\"productList\",\"data\":\"{\\\"name\\\":\\\"特殊订购\\\",\\\"teshu\\\":1}\"}",
				TeShuDinGouNewActivity.class);
		TeShuDinGouNewActivity orders = Robolectric.buildActivity(TeShuDinGouNewActivity.class, start).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.refreshview)).getRefreshableView();
		StandIn.waitFor(() -> list.getCount() == 12);

		orders.findViewById(R.id.fabu).performClick();
		Intent form = next(orders, TeShuDinGouActivity.class);
		Activity done = publish(form, "订购端午粽子100个", "端午前送到");
		// Hands the form's result code back to the orders screen as an activity result; the new
		// order is then expected at row 0.
		shadowOf(orders).receiveResult(form, shadowOf(done).getResultCode(), null);
		StandIn.waitFor(() -> "订购端午粽子100个".equals(text(list, 0, R.id.title)));

		// button22 narrows the list to a single row, whose remove button withdraws that order.
		orders.findViewById(R.id.button22).performClick();
		StandIn.waitFor(() -> list.getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove).performClick();
		StandIn.waitFor(() -> "撤销成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.remove).getVisibility());
		// After the withdrawal the server reports 13, the same count
		// refusedFormsShowTheirToastAndPostNothing asserts when nothing is published.
		assertEquals(13, StandIn.post("http://market.example/api/?action=product&control=listdg", "pid", "1").getInt("num"));
	}

	@Test
	public void j36MerchantDashboardShowsTheShopsOrders() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MarketServer server = StandIn.server();
		String token = StandIn.loggedIn(app, "13900003601", "owner", "pass3601").getString("token");
		// Turns the logged-in phone into the owner of shop 11, the same sid the order below buys
		// from.
		server.makeMerchant("13900003601", 11);
		String dzid = StandIn.post(API + "dizhi&control=add", "token", token, "name", "张三", "tel", "13900003601",
				"address", "菜市场路1号").getString("id");
		// One address-bound order of two units of item 101; the dashboard's "合计: ￥6.00" is
		// therefore the server's total for quantity 2.
		String ddno = StandIn.post(API + "order&control=add", "token", token, "ddbuy",
				"[{\"dzid\":\"" + dzid + "\",\"list\":[{\"sid\":\"11\",\"data\":[{\"id\":\"101\",\"num\":2}]}]}]").getString("ddno");
		MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.tab_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The merchant entry lives on tab 4, so that tab is clicked and the looper idled before
		// the button exists.
		main.findViewById(R.id.id_business_manager).performClick();
		BusinessManageActivity shop = Robolectric.buildActivity(BusinessManageActivity.class,
				next(main, BusinessManageActivity.class)).setup().get();
		ListView list = ((PullToRefreshListView) shop.findViewById(R.id.refreshview)).getRefreshableView();
		StandIn.waitFor(() -> list.getCount() == 1);
		assertEquals("1", ((TextView) shop.findViewById(R.id.order_num)).getText().toString());
		assertEquals("77", ((TextView) shop.findViewById(R.id.page_browse)).getText().toString());
		assertEquals("￥0.00", ((TextView) shop.findViewById(R.id.transaction_amount)).getText().toString());
		assertEquals("订单号: " + ddno, text(list, 0, R.id.order_number));
		assertEquals("合计: ￥6.00", text(list, 0, R.id.price));
		assertTrue(server.lastCallOverTls("order", "listshop"));
	}

	@Test
	public void j36OpenShopAndJoinUsApplicationsFromTheMoreMenu() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003602", "partner", "pass3602");
		MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// entries and screens are parallel arrays: menu button k opens screen k.
		int[] entries = { R.id.btn_open, R.id.btn_join };
		Class<?>[] screens = { OpenShopActivity.class, JoinUsActivity.class };
		for (int k = 0; k < 2; k++) {
			main.findViewById(R.id.more_button).performClick();
			// The more menu is a popup window, so its buttons are found in the latest popup's
			// content view and not in the activity.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entries[k])
					.performClick();
			Activity form = Robolectric.buildActivity(screens[k].asSubclass(Activity.class), next(main, screens[k])).setup().get();
			apply(form, "鲜丰公司", "李四", "13900003602");
			StandIn.waitFor(() -> ((EditText) form.findViewById(R.id.id_et_company)).getText().length() == 0);
			assertEquals("提交成功，我们的工作人员会尽快与您取得联系!", ShadowToast.getTextOfLatestToast());
			assertTrue(server.lastCallOverTls("xiangmu", "add"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(form.isFinishing());
		}
	}

	@Test
	public void j4PushOpensTheNamedPlaceAndTagsFollowTheCity() throws Exception {
		StandIn.server();
		Context app = RuntimeEnvironment.getApplication();
		// The stored city is 佛山市 while the located position given below is in 广州市, so tags can be
		// seen to move from one city to the other.
		app.getSharedPreferences("zscsc", Context.MODE_PRIVATE).edit().putString("pref_current_city", "佛山市")
				.putString("latitude", "23.035093").putString("longitude", "113.134024").commit();
		System.setProperty("baidu.location", "23.129,113.264,广东省,广州市,天河区,天河路1号");
		try {
			((MyApplication) app).mLocationClient.requestLocation();
			shadowOf(Looper.getMainLooper()).idle();
			// Right after locating, the push tags still follow the stored city; only after the
			// dialog shown by MainActivity is accepted do they switch to the located city.
			assertEquals(Collections.singleton("佛山市"), JPushInterface.getLastTags());
			StandIn.mainActivity();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Collections.singleton("广州市"), JPushInterface.getLastTags());
		} finally {
			// Cleared in finally so that the fixed location does not leak into later tests.
			System.clearProperty("baidu.location");
		}
		// With an empty process list, each opened push is expected to start MainActivity first,
		// which then opens the named screen.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<>());
		// Each row holds goods_type, val, and the extra key: for example, {"5","21","id"} must
		// open DangKouShopActivity with extra id = 21. When the intent carries a SHOP_DATA bundle,
		// the key is instead compared with the bundle's control, and val with its id.
		String[][] pushes = { { "5", "21", "id" }, { "2", "31", "SHOPID" }, { "4", "51", "chandi" }, { "1", "11", "shop" } };
		Class<?>[] screens = { DangKouShopActivity.class, CanteenDetailActivity.class, ShopDetailActivity.class,
				ShopDetailActivity.class };
		for (int k = 0; k < pushes.length; k++) {
			JPushInterface.deliverNotificationOpened(app, "推荐",
					"{\"goods_type\":\"" + pushes[k][0] + "\",\"val\":\"" + pushes[k][1] + "\"}");
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf((Application) app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
			MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent open = next(main, screens[k]);
			Bundle shop = open.getBundleExtra("SHOP_DATA");
			assertEquals(pushes[k][1], shop == null ? open.getStringExtra(pushes[k][2]) : shop.getString("id"));
			assertTrue(shop == null || pushes[k][2].equals(shop.getString("control")));
		}

		// A custom message with an empty title must still be shown as a notification titled 菜市场.
		JPushInterface.deliverMessage(app, "今日菠菜特价", "", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("菜市场", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今日菠菜特价", shown.extras.getString(Notification.EXTRA_TEXT));
	}

	/**
	 * Fills all four fields, ticks the agreement, and submits in a single step; callers pass one
	 * bad value, or change a field afterwards, to provoke each refusal.
	 */
	private static void apply(Activity form, String company, String name, String tel) {
		((EditText) form.findViewById(R.id.id_et_company)).setText(company);
		((EditText) form.findViewById(R.id.id_et_username)).setText(name);
		((EditText) form.findViewById(R.id.id_et_phone)).setText(tel);
		((EditText) form.findViewById(R.id.id_et_digest)).setText("合作开店");
		((CheckBox) form.findViewById(R.id.id_agree)).setChecked(true);
		form.findViewById(R.id.id_btn_join_us).performClick();
	}

	@Test
	public void refusedFormsShowTheirToastAndPostNothing() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003503", "poster", "pass3503");
		TeShuDinGouActivity form = Robolectric.buildActivity(TeShuDinGouActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		// Each case leaves one field empty; the toast is already shown when performClick returns,
		// so no wait is needed.
		String[][] cases = { { "", "端午前送到", "标题不能为空" }, { "订购粽子", "", "内容不能为空" } };
		for (String[] c : cases) {
			((EditText) form.findViewById(R.id.id_fabu_name)).setText(c[0]);
			((EditText) form.findViewById(R.id.id_fabu_content)).setText(c[1]);
			form.findViewById(R.id.id_fabu_commit).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The unchanged count confirms that neither refused form reached the server.
		assertEquals(13, StandIn.post(API + "product&control=listdg", "pid", "1").getInt("num"));

		Activity shop = Robolectric.buildActivity(OpenShopActivity.class).setup().get();
		// The phone number has ten digits, one short, which the form rejects before sending.
		apply(shop, "鲜丰公司", "李四", "1390000360");
		assertEquals("用户手机号有误!", ShadowToast.getTextOfLatestToast());
		((EditText) shop.findViewById(R.id.id_et_phone)).setText("13900003503");
		((CheckBox) shop.findViewById(R.id.id_agree)).setChecked(false);
		shop.findViewById(R.id.id_btn_join_us).performClick();
		assertEquals("同意协议才可申请!", ShadowToast.getTextOfLatestToast());
		// After each refusal the submit button must remain enabled so that the user can correct
		// the input and try again.
		assertTrue(shop.findViewById(R.id.id_btn_join_us).isEnabled());
		apply(shop, "", "李四", "13900003503");
		StandIn.waitFor(() -> "请填写完整的申请信息".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shop.findViewById(R.id.id_btn_join_us).isEnabled());
		// Restoring the proxy in finally keeps the server reachable even if the wait fails.
		StandIn.offline();
		try {
			apply(shop, "鲜丰公司", "李四", "13900003503");
			StandIn.waitFor(() -> "提交错误！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.useAsProxy();
		}
		assertTrue(shop.findViewById(R.id.id_btn_join_us).isEnabled());
	}

	@Test
	public void dashboardOfAnAccountWithoutAShopShowsTheServersRefusal() throws Exception {
		StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900003603", "customer", "pass3603");
		BusinessManageActivity shop = Robolectric.buildActivity(BusinessManageActivity.class).setup().get();
		// An account without a shop gets the server's refusal as a toast and an empty order list.
		StandIn.waitFor(() -> "您还不是商家".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((PullToRefreshListView) shop.findViewById(R.id.refreshview)).getRefreshableView().getCount());
	}

	/** The storefront page posts a message to the app through its JS bridge; returns what that starts. */
	private static Intent storefront(MainActivity main, String message, Class<?> screen) throws Exception {
		// The storefront web view is on tab 1; idling lets the tab switch finish before the bridge
		// is looked up.
		main.findViewById(R.id.tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the object registered under "ptsWebView" and calls postMessage by reflection,
		// because its class is not visible to the test; setAccessible covers a non-public class.
		Object bridge = shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getJavascriptInterface("ptsWebView");
		Method post = bridge.getClass().getMethod("postMessage", String.class);
		post.setAccessible(true);
		post.invoke(bridge, message);
		shadowOf(Looper.getMainLooper()).idle();
		return next(main, screen);
	}

	private static Intent next(Activity from, Class<?> screen) {
		// Throws a NullPointerException if nothing was started, and fails the assertion if a
		// different screen was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Fills the publish form and sends it; returns the form once it has closed. */
	private static Activity publish(Intent intent, String title, String content) {
		TeShuDinGouActivity form = Robolectric.buildActivity(TeShuDinGouActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.id_fabu_name)).setText(title);
		((EditText) form.findViewById(R.id.id_fabu_content)).setText(content);
		form.findViewById(R.id.id_fabu_commit).performClick();
		// The form closes only after the server accepts the post, so isFinishing marks success;
		// the toast is checked afterwards.
		StandIn.waitFor(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		return form;
	}

	private static PullToRefreshListView pull(Fragment fragment, int id) {
		// Needs a fragment whose view has already been created; before that, getView returns null.
		return (PullToRefreshListView) fragment.getView().findViewById(id);
	}

	private static String text(ListView list, int position, int id) {
		// Returns null for a row that has not loaded yet, so waitFor conditions written as
		// "x".equals(text(...)) simply keep waiting instead of throwing.
		if (list.getCount() <= position) {
			return null;
		}
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
	}
}
