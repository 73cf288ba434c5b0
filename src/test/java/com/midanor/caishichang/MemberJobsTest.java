/*
 * Robolectric tests for the member ("me") tab and the screens it opens: entry points while logged
 * out and logged in, counts, logout, daily sign-in and coins, coupons, favourites, browse history,
 * messages and sharing, and refusals after the server forgets a login. meTab builds MainActivity
 * and shows the tab. view looks up the tab's fragment by tag, so it works only after meTab. Server
 * state is set up with direct StandIn.post calls, and the tab is refreshed by pausing and resuming
 * the controller.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lee.pullrefresh.ui.PullToRefreshGridView;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyCouponActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.activity.QianDaoActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.dao.BrowseHistoryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {
	/**
	 * Prefix for direct API calls. Callers append the action and any further query pairs.
	 */
	private static final String API = "http://market.example/api/?action=";

	/** MainActivity with the me tab shown; returns its controller. */
	private static ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The looper is idled after setup and again after the click, so the "tab4" fragment is
		// attached before view() looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		main.get().findViewById(R.id.tab_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static View view(ActivityController<MainActivity> main, int id) {
		// Before the tab_4 click there is no fragment tagged "tab4", and the lookup returns null.
		Fragment me = main.get().getSupportFragmentManager().findFragmentByTag("tab4");
		return me.getView().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Clicks the view and checks the screen it starts; returns the intent. */
	private static Intent opened(Activity from, View entry, Class<? extends Activity> screen) {
		entry.performClick();
		// The started intent is taken from the queue, so each call checks only the screen its own
		// click started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Clicks the view, checks the screen it starts and builds that screen with that intent. */
	private static <T extends Activity> T open(Activity from, View entry, Class<T> screen) {
		T opened = Robolectric.buildActivity(screen, opened(from, entry, screen)).setup().get();
		// The idle runs work the new screen posted during setup before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/** Places an order of one product of shop 11 at a new address; returns the order's id. */
	private static String order(String token) throws Exception {
		String dzid = StandIn.post(API + "dizhi&control=add", "token", token, "name", "张三", "tel", "13800000001",
				"address", "一号路").getString("id");
		// ddbuy holds one entry for the new address, shop sid 11 and product 101 with quantity 1.
		return StandIn.post(API + "order&control=add", "token", token, "ddbuy", "[{\"dzid\":\"" + dzid
				+ "\",\"list\":[{\"sid\":\"11\",\"bz\":\"\",\"data\":[{\"id\":\"101\",\"num\":\"1\",\"canshu\":\"\"}]}]}]")
				.getString("id");
	}

	private static ListView list(Fragment page, int id) {
		return ((PullToRefreshListView) page.getView().findViewById(id)).getRefreshableView();
	}

	/**
	 * Builds a fresh row view for index, so no layout is needed.
	 */
	private static View row(ListView list, int index) {
		return list.getAdapter().getView(index, null, list);
	}

	private static String webText(Activity screen, int id) {
		WebView page = (WebView) screen.findViewById(id);
		// Waits until the page has received HTML through loadDataWithBaseURL, then returns that
		// HTML.
		StandIn.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void j29MeTabShowsCountsOpensEveryEntryAndLogsOut() throws Exception {
		MarketServer server = StandIn.server();
		ActivityController<MainActivity> main = meTab();
		MainActivity act = main.get();
		// Logged out, the user container shows and the head stays invisible. The coupon entry then
		// leads to LoginActivity.
		assertEquals(View.VISIBLE, view(main, R.id.user_container).getVisibility());
		assertEquals(View.INVISIBLE, view(main, R.id.id_head_container).getVisibility());
		open(act, view(main, R.id.id_ll_coupon), LoginActivity.class);
		open(act, view(main, R.id.id_user_register), RegisterActivity.class);

		// After login, the test signs in, claims coupon 1 and places one order by direct posts.
		// pause and resume then refresh the tab.
		JSONObject user = StandIn.loggedIn(act, "13800000001", "meuser", "secret1");
		String token = user.getString("token");
		StandIn.post(API + "qiandao&control=add", "token", token);
		StandIn.post(API + "youhui&control=addmy", "token", token, "id", "1");
		order(token);
		main.pause().resume();
		// 10 coins come from the one sign-in.
		StandIn.waitFor(() -> "10".equals(text(view(main, R.id.id_coin))));
		assertTrue(server.lastCallOverTls("user", "user_home"));
		assertEquals(View.VISIBLE, view(main, R.id.id_head_container).getVisibility());
		// One claimed coupon, plus one unpaid and no to-ship order from the single order placed.
		assertEquals("1", text(view(main, R.id.id_youhuijuan)));
		assertEquals("1", text(view(main, R.id.id_daifukuan)));
		assertEquals("0", text(view(main, R.id.id_daifahuo)));
		assertEquals("普通会员", text(view(main, R.id.id_grade)));
		assertTrue(((ImageView) view(main, R.id.id_user_head_image)).getDrawable() != null);

		open(act, view(main, R.id.id_huiyuan_center), HuiYuanCenterActivity.class);
		open(act, view(main, R.id.id_more), MoreActivity.class);
		open(act, view(main, R.id.id_last_browse), LastBrowseActivity.class);
		open(act, view(main, R.id.id_gold_coins_manager), GoldCoinsManagerActivity.class);
		open(act, view(main, R.id.id_myshare), MyShareActivity.class);
		open(act, view(main, R.id.id_mycollection), MyCollectionActivity.class);
		open(act, view(main, R.id.id_directions_for_use), ShowWebContentActivity.class);
		open(act, view(main, R.id.id_my_youhui), MyYouhuiActivity.class);
		open(act, view(main, R.id.id_qr_code_share), QrCodeShareActivity.class);
		open(act, view(main, R.id.id_service_center), ServiceCenterActivity.class);
		open(act, view(main, R.id.id_my_order), MyOrderActivity.class);
		MyOrderActivity unpaid = open(act, view(main, R.id.linear_daifukuan), MyOrderActivity.class);
		// The unpaid entry opens the order list with position 1.
		assertEquals(1, unpaid.getIntent().getIntExtra("position", 0));
		// The same coupon entry that led to login now opens MyCouponActivity.
		open(act, view(main, R.id.id_ll_coupon), MyCouponActivity.class);
		open(act, view(main, R.id.id_entrance_do_sign), QianDaoActivity.class);
		open(act, view(main, R.id.id_business_manager), BusinessManageActivity.class);
		open(act, view(main, R.id.id_xinxi), MyMessageActivity.class);

		view(main, R.id.id_login_out).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming logout starts LoginActivity with is_exit set.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_exit", false));
		SharedPreferences pref = act.getSharedPreferences("zscsc", 0);
		// The token is cleared, but the phone number is kept.
		assertEquals("", pref.getString("pref_token", ""));
		assertEquals("13800000001", pref.getString("tel", ""));
		main.pause().resume();
		assertEquals(View.VISIBLE, view(main, R.id.user_container).getVisibility());
	}

	@Test
	public void j30SignInOnceADayAndTheCoinManager() throws Exception {
		MarketServer server = StandIn.server();
		// Robolectric's media player knows no clip until told: the sign-in sound is an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000002", "signer", "secret2")
				.getString("token");
		ActivityController<MainActivity> main = meTab();
		MainActivity act = main.get();
		// Two sign-in screens are opened before signing. The second still shows its button, so its
		// tap reaches the server and gets the already-signed toast.
		QianDaoActivity sign = open(act, view(main, R.id.id_entrance_do_sign), QianDaoActivity.class);
		QianDaoActivity again = open(act, view(main, R.id.id_entrance_do_sign), QianDaoActivity.class);
		View button = sign.findViewById(R.id.id_entrance_do_sign);
		StandIn.waitFor(() -> ((ListView) sign.findViewById(R.id.advert_list)).getCount() == 2);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		StandIn.waitFor(() -> "你领了10菜币".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.id_entrance_signed).getVisibility());
		again.findViewById(R.id.id_entrance_do_sign).performClick();
		StandIn.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		main.pause().resume();
		StandIn.waitFor(() -> "10".equals(text(view(main, R.id.id_coin))));

		String id = order(token);
		// Pays for the order with 4 coins, then marks it paid on the server. The balance goes from
		// 10 to 6.
		StandIn.post(API + "order&control=pay_zfb", "token", token, "id", id, "ddbuy", "[{\"jinbi\":\"4\",\"data\":[]}]");
		assertTrue(server.notifyPaid(id));
		main.pause().resume();
		StandIn.waitFor(() -> "6".equals(text(view(main, R.id.id_coin))));
		GoldCoinsManagerActivity coins = open(act, view(main, R.id.id_gold_coins_manager), GoldCoinsManagerActivity.class);
		assertEquals("6枚", text(coins.findViewById(R.id.coin_num)));
		// Page 1 lists coins used and page 2 lists coins from sign-ins.
		List<Fragment> pages = coins.getSupportFragmentManager().getFragments();
		assertTrue(webText(coins, R.id.webview).contains("100菜币可抵扣1元"));
		StandIn.waitFor(() -> coins.findViewById(R.id.id_btn_delete) != null);
		// The order's ddno is read so the used-coin row's text can be compared in full.
		String ddno = StandIn.post(API + "order&control=listmy", "token", token, "id", id).getString("ddno");
		ListView used = list(pages.get(1), R.id.refresh_list);
		ListView signed = list(pages.get(2), R.id.refresh_list);
		StandIn.waitFor(() -> used.getCount() == 1 && signed.getCount() == 1);
		assertEquals("-4", text(row(used, 0).findViewById(R.id.id_title)));
		assertEquals("在No." + ddno + "订单中使用", text(row(used, 0).findViewById(R.id.id_content)));
		assertEquals("+10", text(row(signed, 0).findViewById(R.id.id_title)));
		assertEquals("签到成功", text(row(signed, 0).findViewById(R.id.id_content)));
		coins.findViewById(R.id.id_tv_usehistroy_method).performClick();
		// This link switches the pager to page 2.
		assertEquals(2, ((ViewPager) coins.findViewById(R.id.id_viewpager)).getCurrentItem());
	}

	@Test
	public void j31CouponsClaimedOnShopPagesListedAndOpenTheirShop() throws Exception {
		StandIn.server();
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000003", "saver", "secret3")
				.getString("token");
		// Coupons 1 and 5 are claimed before the tab is built, so its count reads 2.
		StandIn.post(API + "youhui&control=addmy", "token", token, "id", "1");
		StandIn.post(API + "youhui&control=addmy", "token", token, "id", "5");
		ActivityController<MainActivity> main = meTab();
		StandIn.waitFor(() -> "2".equals(text(view(main, R.id.id_youhuijuan))));
		MyCouponActivity coupons = open(main.get(), view(main, R.id.id_ll_coupon), MyCouponActivity.class);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.youhui_list)).getRefreshableView();
		StandIn.waitFor(() -> list.getCount() == 2);
		assertEquals("粤香快餐", text(row(list, 0).findViewById(R.id.my_coupon_shop_name)));
		assertEquals("5.0", text(row(list, 1).findViewById(R.id.my_coupon_off_info)));
		// Coupon 1 belongs to restaurant 31 and opens CanteenDetailActivity with SHOPID. Coupon 5
		// belongs to shop 11 and opens ShopDetailActivity with a SHOP_DATA bundle.
		list.performItemClick(row(list, 0), 0, 0);
		Intent canteen = shadowOf(coupons).getNextStartedActivity();
		assertEquals(CanteenDetailActivity.class.getName(), canteen.getComponent().getClassName());
		assertEquals("31", canteen.getStringExtra("SHOPID"));
		list.performItemClick(row(list, 1), 1, 1);
		Intent shop = shadowOf(coupons).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("11", shop.getBundleExtra("SHOP_DATA").getString("id"));
		// The shop screen is built to check that it sets up from that intent.
		Robolectric.buildActivity(ShopDetailActivity.class, shop).setup();

		MyYouhuiActivity mine = open(main.get(), view(main, R.id.id_my_youhui), MyYouhuiActivity.class);
		assertTrue(webText(mine, R.id.webview).contains("在店铺页面领取优惠券"));
	}

	@Test
	public void j32FavouritesListedAndRemovedOnTheirPage() throws Exception {
		StandIn.server();
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000004", "fan", "secret4")
				.getString("token");
		// Favourites type 1 for product 101 and type 6 for shop 11, added before the tab opens.
		StandIn.post(API + "other&control=shoucang&type=1&action_type=1", "token", token, "id", "101");
		StandIn.post(API + "other&control=shoucang&type=6&action_type=1", "token", token, "id", "11");
		ActivityController<MainActivity> main = meTab();
		ActivityController<MyCollectionActivity> favs = Robolectric.buildActivity(MyCollectionActivity.class,
				opened(main.get(), view(main, R.id.id_mycollection), MyCollectionActivity.class)).setup();
		List<Fragment> tabs = favs.get().getSupportFragmentManager().getFragments();
		GridView goods = ((PullToRefreshGridView) tabs.get(0).getView().findViewById(R.id.refreshgridview)).getRefreshableView();
		ListView shops = list(tabs.get(1), R.id.refreshview);
		StandIn.waitFor(() -> goods.getCount() == 1 && shops.getCount() == 1);
		assertEquals("本地菠菜", text(goods.getAdapter().getView(0, null, goods).findViewById(R.id.title)));
		assertEquals("鲜丰蔬菜店", text(row(shops, 0).findViewById(R.id.shop_title)));

		// Row 0 starts the product screen with int extra id 101. Its toggle loads as checked, and
		// a tap removes the favourite.
		goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
		Intent next = shadowOf(favs.get()).getNextStartedActivity();
		assertEquals(101, next.getIntExtra("id", 0));
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, next).setup().get();
		ToggleButton favour = (ToggleButton) product.findViewById(R.id.product_favor_btn);
		StandIn.waitFor(favour::isChecked);
		favour.performClick();
		StandIn.waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

		shops.performItemClick(row(shops, 0), 0, 0);
		next = shadowOf(favs.get()).getNextStartedActivity();
		assertEquals("shop", next.getBundleExtra("SHOP_DATA").getString("control"));
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, next).setup().get();
		ToggleButton shopFavour = (ToggleButton) shop.findViewById(R.id.product_favor_btn);
		StandIn.waitFor(shopFavour::isChecked);
		// The toast is reset because the last toast already has the text being waited for.
		ShadowToast.reset();
		shopFavour.performClick();
		StandIn.waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// pause and resume reload both favourite tabs, which are now empty.
		favs.pause().resume();
		StandIn.waitFor(() -> goods.getCount() == 0 && shops.getCount() == 0);
	}

	@Test
	public void j33BrowseHistoryNewestFirstAndClear() throws Exception {
		StandIn.server();
		Context app = RuntimeEnvironment.getApplication();
		StandIn.loggedIn(app, "13800000005", "browser", "secret5");
		for (int id : new int[] { 101, 102 }) {
			Intent view = new Intent(app, ProductDetailActivity.class).putExtra("id", id).putExtra("control", "list");
			Robolectric.buildActivity(ProductDetailActivity.class, view).setup();
			// Each wait polls a fresh history manager and closes its database each time.
			StandIn.waitFor(() -> {
				BrowseHistoryManager history = new BrowseHistoryManager(app);
				int rows = history.getRowCount();
				history.closeDB();
				// The expected row count is id - 100: 1 after product 101 and 2 after product 102,
				// so each view is recorded before the next one.
				return rows == id - 100;
			});
			Thread.sleep(1100); // the history orders views by the second they happened
		}
		ActivityController<MainActivity> main = meTab();
		LastBrowseActivity last = open(main.get(), view(main, R.id.id_last_browse), LastBrowseActivity.class);
		GridView grid = (GridView) last.findViewById(R.id.gv_last_browse);
		assertEquals(2, grid.getCount());
		// Newest first: product 102 is at cell 0 and product 101 at cell 1.
		assertEquals("有机菠菜", text(grid.getAdapter().getView(0, null, grid).findViewById(R.id.title)));
		assertEquals("本地菠菜", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.title)));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals(101, shadowOf(last).getNextStartedActivity().getIntExtra("id", 0));
		// The clear button empties the grid, and a screen opened afterwards is still empty.
		last.findViewById(R.id.btn_right_tv).performClick();
		assertEquals(0, grid.getCount());
		last = open(main.get(), view(main, R.id.id_last_browse), LastBrowseActivity.class);
		assertEquals(0, ((GridView) last.findViewById(R.id.gv_last_browse)).getCount());
	}

	@Test
	public void j34MessagesSharePagesAndSharingFromTheHomeTab() throws Exception {
		MarketServer server = StandIn.server();
		String tel = "13800000006";
		String token = StandIn.loggedIn(RuntimeEnvironment.getApplication(), tel, "sharer", "secret6").getString("token");
		order(token);
		StandIn.post(API + "user&control=code", "tel", "13800000007");
		// A friend registers with tjuser set to the sharer's phone and the SMS code the server
		// recorded. This raises the sharer's share_num to 1.
		StandIn.post(API + "user&control=add", "name", "friend", "tel", "13800000007", "password", "secret7",
				"code", server.lastSmsCode("13800000007"), "protocol", "6", "tjuser", tel);
		ActivityController<MainActivity> main = meTab();
		MainActivity act = main.get();
		MyMessageActivity messages = open(act, view(main, R.id.id_xinxi), MyMessageActivity.class);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.id_tongzhi_list)).getRefreshableView();
		// Two messages, newest first: the order notice, then the welcome message.
		StandIn.waitFor(() -> list.getCount() == 2);
		assertEquals("订单已提交", text(row(list, 0).findViewById(R.id.id_tv_title)));
		assertEquals("欢迎加入菜市场", text(row(list, 1).findViewById(R.id.id_tv_title)));
		list.performItemClick(row(list, 1), 1, 1);
		ShowWebContentActivity message = Robolectric.buildActivity(ShowWebContentActivity.class,
				shadowOf(messages).getNextStartedActivity()).setup().get();
		assertTrue(webText(message, R.id.id_web_content).contains("sharer，欢迎您注册成为菜市场会员"));

		StandIn.waitFor(() -> act.getSharedPreferences("zscsc", 0).getString("share_num", "").equals("1"));
		MyShareActivity share = open(act, view(main, R.id.id_myshare), MyShareActivity.class);
		assertEquals("1", text(share.findViewById(R.id.share_num)));
		assertTrue(webText(share, R.id.webview).contains("好友注册时填写您的手机号"));
		QrCodeShareActivity qr = open(act, view(main, R.id.id_qr_code_share), QrCodeShareActivity.class);
		assertTrue(webText(qr, R.id.webview).contains("扫描二维码下载菜市场APP"));

		act.findViewById(R.id.tab_1).performClick();
		View home = act.getSupportFragmentManager().findFragmentByTag("tab1").getView();
		// Each poll clicks more and share again until a share with the app title has been
		// recorded.
		StandIn.waitFor(() -> {
			home.findViewById(R.id.more_button).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_share).performClick();
			return OnekeyShare.getLastShared() != null && "菜市场APP".equals(OnekeyShare.getLastShared().get("title"));
		});
		assertEquals("新鲜食材送到家，快来一起买菜吧！ http://market.example/m/down.html", OnekeyShare.getLastShared().get("text"));
		assertEquals("http://market.example/m/down.html", OnekeyShare.getLastShared().get("url"));
	}

	@Test
	public void anExpiredLoginShowsTheServersRefusalOnEveryMemberList() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13800000008", "stale", "secret8");
		// Resetting the server after login leaves the app holding a token that member calls then
		// refuse with "请先登录".
		server.reset();
		ActivityController<MainActivity> main = meTab();
		MainActivity act = main.get();
		QianDaoActivity sign = open(act, view(main, R.id.id_entrance_do_sign), QianDaoActivity.class);
		sign.findViewById(R.id.id_entrance_do_sign).performClick();
		StandIn.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.id_entrance_do_sign).getVisibility());
		Class<?>[] lists = { MyCouponActivity.class, MyMessageActivity.class, MyCollectionActivity.class };
		int[] entries = { R.id.id_ll_coupon, R.id.id_xinxi, R.id.id_mycollection };
		for (int i = 0; i < lists.length; i++) {
			// Each screen's refusal must be a new toast, so the previous one is cleared first.
			ShadowToast.reset();
			// asSubclass turns Class<?> into the Class<? extends Activity> that open needs.
			open(act, view(main, entries[i]), lists[i].asSubclass(Activity.class));
			StandIn.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
