/*
 * Robolectric tests that drive the shopping flow through the app's own screens. Products go into
 * the cart from each product page, the cart tab selects, edits and checks them out to the
 * confirm-order screen, and orders are then paid, tracked, returned and rated from My orders. Each
 * test gets a server from StandIn.server(), logs in a new account with StandIn.loggedIn, and seeds
 * or reads back server data with StandIn.post under that account's token. Screens are chained by
 * taking the intent the previous activity started and building the next activity from it, with
 * results handed back through receiveResult. The main looper and the "zscsc" preferences, which
 * hold the token, are shared by all helpers.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.activity.PaymentActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.wxapi.WXPayEntryActivity;
import java.util.Collections;
import java.util.List;
import kankan.wheel.widget.WheelView;
import marketserver.MarketServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J24-J28: cart, confirm order, payment, my orders and addresses, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs every task queued on the main looper, so that UI updates posted by clicks or answers
	 * are applied before anything is asserted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Adds a product to the cart through its product page's drawer, as a user does. */
	private static void addToCart(int productId, int count) {
		Intent intent = new Intent(app(), ProductDetailActivity.class);
		Bundle b = new Bundle();
		b.putInt("id", productId);
		// The "list" control value is passed as the product page's entry mode; the cart drawer
		// used below is reached from this mode.
		b.putString("control", "list");
		intent.putExtras(b);
		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// The page loads its product asynchronously, so the drawer is opened only once the title
		// has text; clicking earlier would add an unloaded product.
		StandIn.waitFor(() -> text(page, R.id.f_title).length() > 0);
		page.findViewById(R.id.id_add_to_cart).performClick();
		// The drawer's count starts at 1, so count - 1 presses of the plus button give the wanted
		// number, for example 2 presses for a count of 3; a count of 0 or 1 adds exactly one.
		for (int i = 1; i < count; i++) {
			page.findViewById(R.id.f_num_add).performClick();
		}
		page.findViewById(R.id.f_add2cart).performClick();
		// Lets the add-to-cart answer reach the UI before the next product page is built.
		idle();
	}

	/** The view of one row of the cart's list, laid out. */
	private static View row(ExpandableListView list, int group, int child) {
		idle();
		// Measuring and laying out a tall exact box makes the list create every row, so rows far
		// down a shop's group still exist as child views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// A negative child asks for the group's header row; otherwise the packed child position is
		// used. The flat position is then turned into a child index by subtracting the first
		// visible position, which stays 0 with this layout.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static MainActivity cartTab() {
		// Tab 5 is the cart tab; idle lets its fragment finish loading the cart before the caller
		// reads it.
		MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.tab_5).performClick();
		idle();
		return main;
	}

	@Test
	public void cartTabGroupsItemsByShopSelectsChangesQuantitiesDeletesAndChecksOut() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(app(), "13800000001", "cartuser", "secret1");
		addToCart(101, 2);
		addToCart(103, 1);
		addToCart(115, 1);
		MainActivity main = cartTab();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.id_el_shop_filter);
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_have_goods).getVisibility());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("鲜丰蔬菜店", ((TextView) row(list, 0, -1).findViewById(R.id.id_dianpu_name)).getText().toString());
		assertEquals("4", text(main, R.id.cart_num_tip));

		// tick one item, then select all
		((CheckBox) row(list, 0, 0).findViewById(R.id.id_checkbox)).performClick();
		assertEquals("合计：￥6.00", text(main, R.id.id_totalprice));
		main.findViewById(R.id.id_checkall).performClick();
		idle();
		assertTrue(((CheckBox) main.findViewById(R.id.id_checkall)).isChecked());
		assertEquals("合计：￥35.00", text(main, R.id.id_totalprice));

		// the footer row of a shop is tapped
		View footer = row(list, 0, 2);
		// Group 0 holds two items, so child 2 is the shop's footer; tapping it must start no
		// activity.
		list.performItemClick(footer, list.getPositionForView(footer), 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// one more of the first item, then delete the second
		row(list, 0, -1).findViewById(R.id.id_edit).performClick();
		View first = row(list, 0, 0);
		((EditText) first.findViewById(R.id.id_edit_num)).setText(""); // the field emptied counts as the saved 2
		// With the field emptied the saved 2 is used, so plus gives 3 and the total goes from
		// 35.00 to 38.00.
		first.findViewById(R.id.btn_add).performClick();
		assertEquals("合计：￥38.00", text(main, R.id.id_totalprice));
		first = row(list, 0, 0);
		((EditText) first.findViewById(R.id.id_edit_num)).setText("0");
		// Reducing from a typed 0 is refused with a toast and leaves the total at 38.00.
		first.findViewById(R.id.btn_reduce).performClick();
		assertEquals("不能再少啦", ShadowToast.getTextOfLatestToast());
		assertEquals("合计：￥38.00", text(main, R.id.id_totalprice));
		// Deleting product 103 (4.00) gives 34.00, and the badge stays 4 because the first item is
		// now 3 plus one of product 115.
		row(list, 0, 1).findViewById(R.id.id_delete).performClick();
		idle();
		assertEquals("4", text(main, R.id.cart_num_tip));
		assertEquals("合计：￥34.00", text(main, R.id.id_totalprice));
		main.findViewById(R.id.tv_jieshuan).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		// After the deletion the checkout carries the two remaining items, 101 and 115, under the
		// "childs" key of the "bundle" extra.
		assertEquals(2, ((List<?>) next.getBundleExtra("bundle").getSerializable("childs")).size());
		assertTrue(server.lastCallOverTls("order", "gouwu"));

		// logged out: the empty view, its advert opens a shop; checkout asks for login
		app().getSharedPreferences("zscsc", 0).edit().clear().commit();
		main = cartTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_cart_empty).getVisibility());
		MainActivity shown = main;
		// The advert is clicked again on each check because it only opens a shop once its data has
		// loaded; the loop ends when a ShopDetailActivity intent appears.
		StandIn.waitFor(() -> {
			shown.findViewById(R.id.id_cart_advert).performClick();
			Intent ad = shadowOf(shown).getNextStartedActivity();
			return ad != null && ad.getComponent().getClassName().endsWith("ShopDetailActivity");
		});
		main.findViewById(R.id.tv_jieshuan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static final String API = "http://market.example/api/?action=";

	/**
	 * The login token saved by StandIn.loggedIn; an empty string when logged out.
	 */
	private static String token() {
		return app().getSharedPreferences("zscsc", 0).getString("pref_token", "");
	}

	/** An address of the user's at the stand-in; returns its id. */
	private static String address() throws Exception {
		// Region fields are sent empty and the location as 0,0; the name and phone given here are
		// what the confirm and payment screens are later checked to show.
		return StandIn.post(API + "dizhi&control=add", "token", token(), "province", "", "city", "", "area", "",
				"address", "幸福路1号", "name", "张三", "tel", "13900000000", "longlatx", "0", "longlaty", "0").getString("id");
	}

	/** An order placed at the stand-in: shop id, product id, count, ...; returns the order id. */
	private static String order(String dzid, int... shopProductNum) throws Exception {
		// Arguments come in triples of shop id, product id and count; order(dz, 12, 115, 1, 13,
		// 119, 2) makes two shop entries, and a length that is not a multiple of three throws out
		// of the array. Price is sent as 0, so totals are priced by the server.
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < shopProductNum.length; i += 3) {
			list.append(i == 0 ? "" : ",").append("{\"sid\":\"").append(shopProductNum[i]).append("\",\"bz\":\"\",\"data\":[{\"id\":")
					.append(shopProductNum[i + 1]).append(",\"price\":0,\"num\":").append(shopProductNum[i + 2]).append(",\"canshu\":\"\"}]}");
		}
		// All shop entries are wrapped in one order under the given address id, and the new
		// order's id is read from the answer.
		return StandIn.post(API + "order&control=add", "token", token(), "ddbuy",
				"[{\"dzid\":\"" + dzid + "\",\"list\":[" + list + "]}]").getString("id");
	}

	/**
	 * The listmy action with an id returns that one order, whose "ddzhuangtai" and per-shop
	 * "shangjia" entries the tests read.
	 */
	private static JSONObject detail(String orderId) throws Exception {
		return StandIn.post(API + "order&control=listmy", "token", token(), "id", orderId);
	}

	/** The started activity of that class, waiting for it. */
	private static Intent started(Activity from, Class<?> cls) {
		// A one-slot array lets the lambda keep the intent it polled, since a started intent is
		// taken off the queue when read and could not be read a second time.
		Intent[] next = new Intent[1];
		StandIn.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** A view of the confirm-order screen's header, the first row of its list. */
	private static View header(ConfirmOrderActivity confirm, int id) {
		ExpandableListView list = (ExpandableListView) confirm.findViewById(R.id.id_el_order);
		// Laying out the list first makes sure the header row, child 0, exists before it is
		// searched.
		row(list, 0, -1);
		return list.getChildAt(0).findViewById(id);
	}

	/** The cart's checkout of two of product 101. */
	private static ConfirmOrderActivity confirmOrder() {
		addToCart(101, 2);
		MainActivity main = cartTab();
		// Select-all is needed because checkout only takes ticked items; with a fresh user this is
		// just the 2 × 3.00 of product 101.
		main.findViewById(R.id.id_checkall).performClick();
		main.findViewById(R.id.tv_jieshuan).performClick();
		return Robolectric.buildActivity(ConfirmOrderActivity.class, started(main, ConfirmOrderActivity.class)).setup().get();
	}

	@Test
	public void confirmOrderTakesThePickedAddressAndANoteAndTheOrderShowsUnpaid() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(app(), "13800000002", "orderuser", "secret1");
		address();
		ConfirmOrderActivity confirm = confirmOrder();
		assertEquals("￥6.00", text(confirm, R.id.totalprice));
		// Submitting with no address picked shows a toast and goes nowhere.
		confirm.findViewById(R.id.btn_commit).performClick();
		assertEquals("请选择配送地址", ShadowToast.getTextOfLatestToast());

		header(confirm, R.id.order_user_info).performClick();
		Intent pick = started(confirm, AddressManagerActivity.class);
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, pick).setup().get();
		ListView addresses = (ListView) manager.findViewById(R.id.listView);
		StandIn.waitFor(() -> addresses.getAdapter() != null && addresses.getCount() == 1);
		// Tapping the only address in pick mode sets the manager's result, which is then handed to
		// the confirm screen as if the manager had finished.
		addresses.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
		StandIn.waitFor(() -> ((TextView) header(confirm, R.id.user_name)).getText().toString().equals("张三"));
		assertEquals("幸福路1号", ((TextView) header(confirm, R.id.user_address)).getText().toString());

		// the per-shop confirm screen, which nothing opens: the shops' groups load, the picked address shows, submit posts
		Bundle cart = confirm.getIntent().getBundleExtra("bundle");
		Bundle groups = new Bundle();
		// The per-shop screen takes the cart's "shops" list as is and its items under "mDatas"
		// instead of "childs".
		groups.putSerializable("shops", cart.getSerializable("shops"));
		groups.putSerializable("mDatas", cart.getSerializable("childs"));
		ConfirmOrderActivity2 perShop = Robolectric.buildActivity(ConfirmOrderActivity2.class,
				new Intent().putExtra("bundle", groups)).setup().get();
		RecyclerView shops = (RecyclerView) perShop.findViewById(R.id.rvList);
		StandIn.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 1);
		perShop.findViewById(R.id.id_address).performClick();
		// The manager's earlier result intent is reused as this screen's answer, so the same
		// address appears without a second pick.
		shadowOf(perShop).receiveResult(started(perShop, AddressManagerActivity.class), Activity.RESULT_OK,
				shadowOf(manager).getResultIntent());
		assertTrue(perShop.findViewById(R.id.id_address).isShown());
		assertEquals("幸福路1号", text(perShop, R.id.id_address));
		perShop.findViewById(R.id.btn_commit).performClick();
		// Submitting here opens My orders and posts an order over TLS, so the test below finds two
		// orders; it reads only the newest one.
		started(perShop, MyOrderActivity.class);
		StandIn.waitFor(() -> server.lastCallOverTls("order", "add"));

		ExpandableListView list = (ExpandableListView) confirm.findViewById(R.id.id_el_order);
		((EditText) row(list, 0, 1).findViewById(R.id.et_msg)).setText("多放点葱");
		confirm.findViewById(R.id.btn_commit).performClick();
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, started(confirm, MyOrderActivity.class))
				.setup().get();
		StandIn.waitFor(() -> orderRow(orders, 0) != null);
		View first = orderRow(orders, 0);
		assertEquals("合计:￥6.00", ((TextView) first.findViewById(R.id.my_order_goods_total_cost)).getText().toString());
		assertEquals("等待付款", ((TextView) first.findViewById(R.id.my_order_btn02)).getText().toString());
		assertTrue(server.lastCallOverTls("order", "add"));
		// With "haveprice" 0 the order list is read, and its first entry is taken as the order
		// just placed.
		JSONObject placed = StandIn.post(API + "order&control=listmy", "token", token(), "haveprice", "0")
				.getJSONObject("array").getJSONArray("list").getJSONObject(0);
		assertEquals("多放点葱", detail(placed.getString("id")).getJSONArray("shangjia").getJSONObject(0).getString("bz"));
	}

	/** Row i of My orders, once the list has loaded. */
	private static View orderRow(MyOrderActivity orders, int i) {
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.lv_my_order_goods))
				.getRefreshableView();
		// Returns null until the adapter exists and has row i, so it can be polled with
		// StandIn.waitFor.
		if (list.getAdapter() == null || list.getCount() <= i) {
			return null;
		}
		// Builds a fresh row from the adapter rather than reading a laid-out child, so rows off
		// screen can be inspected too.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView orderList(MyOrderActivity orders) {
		return ((PullToRefreshListView) orders.findViewById(R.id.lv_my_order_goods)).getRefreshableView();
	}

	/** My orders from the me tab's entry of that id. */
	private static MyOrderActivity myOrders(int entry) {
		MainActivity main = StandIn.mainActivity();
		// Tab 4 is the me tab; entry is the id of one of its order links, such as the unpaid one
		// or all orders.
		main.findViewById(R.id.tab_4).performClick();
		idle();
		main.findViewById(entry).performClick();
		return Robolectric.buildActivity(MyOrderActivity.class, started(main, MyOrderActivity.class)).setup().get();
	}

	/** Picks coupon {@code which} of the shop row {@code shop} of the payment screen. */
	private static void coupon(PaymentActivity pay, int shop, int which) {
		ListView shops = (ListView) pay.findViewById(R.id.order_detail_listview);
		// The shop row is built through the adapter and its coupon selector is clicked there; the
		// list dialog it opens is then answered by item index, whose last item means no coupon.
		shops.getAdapter().getView(shop, null, shops).findViewById(R.id.id_select_youhuijuan).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		idle();
	}

	private static void payWay(PaymentActivity pay, int id) {
		pay.findViewById(R.id.select_pay_way).performClick();
		// The pay-way dialog holds one button per way, looked up by its id.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The payment screen of the first unpaid order, opened from the me tab's "unpaid" entry. */
	private static PaymentActivity payment() {
		// The unpaid link lists only unpaid orders, so row 0 is the order the test just placed.
		MyOrderActivity orders = myOrders(R.id.linear_daifukuan);
		StandIn.waitFor(() -> orderRow(orders, 0) != null);
		orderList(orders).performItemClick(null, 0, 0);
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, started(orders, PaymentActivity.class))
				.setup().get();
		// The user's name appearing shows that the order's detail has loaded.
		StandIn.waitFor(() -> text(pay, R.id.tv_user_name).equals("张三"));
		return pay;
	}

	@Test
	public void paymentRefusesAZeroTotalAndAMissingLogin() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(app(), "13800000006", "zerouser", "secret1");
		StandIn.post(API + "youhui&control=addmy", "token", token(), "id", "1");
		// One of product 101 in shop 11 costs 3.00; cash coupon 1 takes 5 off, and the total stops
		// at 0.00 rather than going negative.
		order(address(), 11, 101, 1);
		PaymentActivity pay = payment();
		coupon(pay, 0, 0); // cash 5 off 3.00
		assertEquals("￥0.00", text(pay, R.id.tv_total_price));
		pay.findViewById(R.id.btn_confirm).performClick();
		assertEquals("支付金额不能为0", ShadowToast.getTextOfLatestToast());
		coupon(pay, 0, 1); // none
		// StandIn.offline makes the pay requests fail; the button must be enabled again after each
		// way's failure. server.useAsProxy in finally restores the network even when an assertion
		// fails.
		StandIn.offline(); // no network: the pay button comes back for both ways
		try {
			pay.findViewById(R.id.btn_confirm).performClick();
			StandIn.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());
			payWay(pay, R.id.select_pay_way_weixin);
			pay.findViewById(R.id.btn_confirm).performClick();
			StandIn.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());
		} finally {
			server.useAsProxy();
		}
		// leaving the screen while the Alipay order is being asked for
		ActivityController<PaymentActivity> left = Robolectric.buildActivity(PaymentActivity.class, pay.getIntent()).setup();
		StandIn.waitFor(() -> text(left.get(), R.id.tv_user_name).equals("张三"));
		left.get().findViewById(R.id.btn_confirm).performClick();
		left.destroy();
		// Waits up to 500 × 20 ms = 10 s for the late answer to be posted to the main looper, then
		// idle runs it against the destroyed screen, which must not throw.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		idle();
		// With the token removed, paying is refused with a login toast and the button stays
		// enabled.
		app().getSharedPreferences("zscsc", 0).edit().remove("pref_token").commit();
		pay.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.findViewById(R.id.btn_confirm).isEnabled());
	}

	@Test
	public void payingFromMyOrdersAppliesCouponsAndCoinsAndOnlyAPaidAnswerPaysTheOrder() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(app(), "13800000003", "payuser", "secret1");
		// Coupons 1, 2 and 3 are claimed and a sign-in gives 10 coins, which the screen shows.
		for (String id : new String[] { "1", "2", "3" }) {
			StandIn.post(API + "youhui&control=addmy", "token", token(), "id", id);
		}
		StandIn.post(API + "qiandao&control=add", "token", token());
		// Ten of product 101 in shop 11 (30.00) and one of 115 in shop 12 (25.00); the screen
		// shows 60.00 before discounts.
		String orderId = order(address(), 11, 101, 10, 12, 115, 1);
		PaymentActivity pay = payment();
		assertEquals("13900000000", text(pay, R.id.tv_user_tel));
		assertEquals("10", text(pay, R.id.tv_gold_coin));
		assertEquals("￥60.00", text(pay, R.id.tv_total_price));
		// Each pick replaces that shop's coupon: 60 - 8 = 52.00, then 60 - 5 = 55.00, then shop
		// 12's 10% off 25 gives 55 - 2.50 = 52.50, and dropping shop 11's coupon leaves 60 - 2.50
		// = 57.50.
		coupon(pay, 0, 0); // 8 off from 30
		assertEquals("￥52.00", text(pay, R.id.tv_total_price));
		coupon(pay, 0, 1); // cash 5
		assertEquals("￥55.00", text(pay, R.id.tv_total_price));
		coupon(pay, 1, 0); // 10% off
		assertEquals("￥52.50", text(pay, R.id.tv_total_price));
		coupon(pay, 0, 2); // none
		assertEquals("￥57.50", text(pay, R.id.tv_total_price));
		pay.findViewById(R.id.tv_coin).performClick();
		Dialog coins = ShadowDialog.getLatestDialog();
		((TextView) coins.findViewById(R.id.id_dialog_edit)).setText("10");
		coins.findViewById(R.id.id_dialog_btn_ok).performClick();
		// Ten coins take 0.10 off, so 57.50 becomes 57.40.
		assertEquals("￥57.40", text(pay, R.id.tv_total_price));

		payWay(pay, R.id.select_pay_way_weixin);
		pay.findViewById(R.id.btn_confirm).performClick();
		// The button is disabled while a payment runs; building WXPayEntryActivity from the
		// started intent ends the WeChat step and enables it again.
		assertFalse(pay.findViewById(R.id.btn_confirm).isEnabled());
		Intent wx = started(pay, WXPayEntryActivity.class);
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		StandIn.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());

		payWay(pay, R.id.select_pay_way_alipay);
		pay.findViewById(R.id.btn_confirm).performClick();
		StandIn.waitFor(() -> pay.findViewById(R.id.btn_confirm).isEnabled());
		// The Alipay answer defaults to not paid, so the result dialog shows failure and the order
		// stays in state "0".
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("支付失败!", ((TextView) result.findViewById(R.id.pay_result_text)).getText().toString());
		assertTrue(server.lastCallOverTls("order", "pay_wx") && server.lastCallOverTls("order", "pay_zfb"));
		assertEquals("0", detail(orderId).getString("ddzhuangtai"));

		// Alipay is made to answer paid only for this attempt; finally resets it so later tests
		// get the unpaid answer again.
		PayTask.setAnswerPaid(true);
		try {
			pay.findViewById(R.id.btn_confirm).performClick();
			StandIn.waitFor(() -> "支付成功!".equals(((TextView) result.findViewById(R.id.pay_result_text)).getText().toString()));
		} finally {
			PayTask.setAnswerPaid(false);
		}
		// Only the paid answer moves the order to state "1", with the discounted 57.40 stored as
		// its paid total.
		assertEquals("1", detail(orderId).getString("ddzhuangtai"));
		assertEquals("57.40", detail(orderId).getString("paytotal"));
	}

	/** Clicks a view and then the OK button of the confirmation dialog it opens. */
	private static void confirmed(View button) {
		button.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens a tab once the list's earlier refresh (as after an action on a row) has ended. */
	private static void tab(MyOrderActivity orders, int tab, int count) {
		PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.lv_my_order_goods);
		idle();
		// Waiting for the earlier refresh to end first keeps that refresh from overwriting the
		// tab's list; waiting again after the click makes the count belong to the clicked tab.
		StandIn.waitFor(() -> !list.isPullRefreshing());
		orders.findViewById(tab).performClick();
		idle();
		StandIn.waitFor(() -> !list.isPullRefreshing());
		assertEquals(count, orderList(orders).getCount());
	}

	/** Shop row {@code shop} inside the order row {@code i} of My orders. */
	private static View shopRow(MyOrderActivity orders, int i, int shop) {
		// Each order row holds its own list of shop rows, built here through the inner adapter.
		ListView inner = (ListView) orderRow(orders, i).findViewById(R.id.listview);
		return inner.getAdapter().getView(shop, null, inner);
	}

	@Test
	public void myOrdersByStateDeleteReceiveReturnExchangeDetailLogisticsAndRating() throws Exception {
		MarketServer server = StandIn.server();
		StandIn.loggedIn(app(), "13800000004", "myorders", "secret1");
		String dz = address();
		// The first order stays unpaid; orders a and b are paid by Alipay and then marked paid and
		// shipped on the server.
		order(dz, 11, 101, 1);
		String a = order(dz, 11, 102, 1);
		String b = order(dz, 12, 115, 1, 13, 119, 2);
		for (String id : new String[] { a, b }) {
			StandIn.post(API + "order&control=pay_zfb", "token", token(), "id", id, "ddbuy", "[{\"jinbi\":0,\"data\":[]}]");
			assertTrue(server.notifyPaid(id) && server.shipOrder(id));
		}
		MyOrderActivity orders = myOrders(R.id.id_my_order);
		StandIn.waitFor(() -> orderList(orders).getAdapter() != null && orderList(orders).getCount() == 3);
		// With three orders in all, tab 03 holds none and tab 02 holds the one unpaid order, which
		// is then deleted.
		tab(orders, R.id.order_state_03, 0);
		tab(orders, R.id.order_state_02, 1);
		confirmed(orderRow(orders, 0).findViewById(R.id.my_order_btn01)); // delete the unpaid one
		StandIn.waitFor(() -> orderList(orders).getCount() == 0);
		// Tab 04 holds the two shipped orders; receipt of row 1 is confirmed, which leaves order b
		// as the one row.
		tab(orders, R.id.order_state_04, 2);
		View second = orderRow(orders, 1);
		assertEquals("确认收货", ((TextView) second.findViewById(R.id.my_order_btn02)).getText().toString());
		confirmed(second.findViewById(R.id.my_order_btn02));
		StandIn.waitFor(() -> orderList(orders).getCount() == 1);

		// the shipped order's detail, its logistics, and receipt confirmed there
		orderList(orders).performItemClick(null, 0, 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				started(orders, OrderDetailActivity.class)).setup().get();
		StandIn.waitFor(() -> text(detail, R.id.tv_user_name).equals("张三"));
		assertTrue(server.lastCallOverTls("order", "listmy"));
		assertEquals("13900000000", text(detail, R.id.tv_user_tel));
		// Order b has two shops, so the detail lists two rows; postage 5 + 8 gives the 13.0 and
		// the paid total 68.0.
		assertEquals(2, ((ListView) detail.findViewById(R.id.order_detail_listview)).getCount());
		assertEquals("实付款: ￥68.0", text(detail, R.id.tv_realpay)); // 25 + 2 x 15 + postage 5 + 8
		assertEquals("￥13.0", text(detail, R.id.tv_postprice));
		// The Alipay logo shows because the order was paid through pay_zfb.
		assertEquals(R.drawable.zhifubao_zhifu_logo_small,
				shadowOf(((android.widget.ImageView) detail.findViewById(R.id.iv_payway)).getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.btn01).performClick();
		Activity wuliu = Robolectric.buildActivity(WuLiuActivity.class, started(detail, WuLiuActivity.class)).setup().get();
		assertTrue(text(wuliu, R.id.tv_order_number).contains("SF"));
		confirmed(detail.findViewById(R.id.btn02));
		// Confirming receipt from the detail screen puts order b in state "4" on the server.
		StandIn.waitFor(() -> "4".equals(uncheckedState(b)));
		assertTrue(server.lastCallOverTls("order", "zhuangtai"));

		// return one shop of the received order, exchange the other
		tab(orders, R.id.order_state_01, 2);
		// Shop 0 of order b asks for a return; once the server has it, that row's first button
		// turns into a logistics link.
		confirmed(shopRow(orders, 0, 0).findViewById(R.id.my_order_btn02));
		StandIn.waitFor(() -> shopState(b, 0).equals("申请退货"));
		StandIn.waitFor(() -> ((TextView) shopRow(orders, 0, 0).findViewById(R.id.my_order_btn01)).getText().toString().equals("查看物流"));
		ListView shops = (ListView) orderRow(orders, 0).findViewById(R.id.listview);
		// Row 1 is built from row 0's view as convertView, so the assertions prove a reused view
		// is reset to the exchange and second buttons of a received shop.
		View received = shops.getAdapter().getView(1, shops.getAdapter().getView(0, null, shops), shops); // a recycled row
		assertEquals("申请换货", ((TextView) received.findViewById(R.id.my_order_btn01)).getText().toString());
		assertEquals(View.VISIBLE, received.findViewById(R.id.my_order_btn02).getVisibility());
		confirmed(received.findViewById(R.id.my_order_btn01));
		StandIn.waitFor(() -> shopState(b, 1).equals("申请换货"));

		// rate the completed order: it leaves "to review"
		assertTrue(server.completeOrder(a));
		tab(orders, R.id.order_state_05, 2);
		View rate = shopRow(orders, 1, 0).findViewById(R.id.my_order_btn01);
		assertEquals("评价", ((TextView) rate).getText().toString());
		rate.performClick();
		AppraiseActivity appraise = Robolectric.buildActivity(AppraiseActivity.class, started(orders, AppraiseActivity.class))
				.setup().get();
		// A rating with no text is refused with a toast before anything is sent.
		appraise.findViewById(R.id.btn_commit).performClick();
		assertEquals("请写下你的评论吧", ShadowToast.getTextOfLatestToast());
		((RatingBar) appraise.findViewById(R.id.ratingBar1)).setRating(4);
		appraise.findViewById(R.id.id_radiobutton02).performClick();
		((TextView) appraise.findViewById(R.id.ev_content)).setText("新鲜");
		appraise.findViewById(R.id.btn_commit).performClick();
		StandIn.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the rating, tab 01 still holds both orders while tab 05 drops to one.
		tab(orders, R.id.order_state_01, 2);
		tab(orders, R.id.order_state_05, 1);
	}

	/**
	 * Turns the checked exceptions of detail into assertion failures so it can be called inside a
	 * StandIn.waitFor lambda.
	 */
	private static String uncheckedState(String orderId) {
		try {
			return detail(orderId).getString("ddzhuangtai");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String shopState(String orderId, int shop) {
		try {
			// A shop's own state within the order, which is where return and exchange requests
			// show.
			return detail(orderId).getJSONArray("shangjia").getJSONObject(shop).getString("zhuangtai");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Row {@code i} of the address list with its swipe menu; taps menu button {@code button}. */
	private static void swipeMenu(ListView list, int i, int button) {
		// Child 1 of the row is the swipe menu; button 0 sets the default and button 1 deletes, as
		// the test uses them.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(button).performClick();
	}

	@Test
	public void addressesAddedWithTheRegionWheelAndMapSetDefaultDeletedAndPickedForAnOrder() throws Exception {
		StandIn.server();
		StandIn.loggedIn(app(), "13800000005", "addruser", "secret1");
		// One saved address makes the manager open with a single row before a second is added.
		address();
		ConfirmOrderActivity confirm = confirmOrder();
		header(confirm, R.id.order_user_info).performClick();
		Intent pick = started(confirm, AddressManagerActivity.class);
		AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class, pick).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.listView);
		StandIn.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);

		manager.findViewById(R.id.id_add_address).performClick();
		Intent add = started(manager, NewChangeAddressActivity.class);
		NewChangeAddressActivity form = Robolectric.buildActivity(NewChangeAddressActivity.class, add).setup().get();
		// The form checks the region first, then the phone number (seven digits are refused), then
		// the map location, so each toast appears only after the earlier fields are filled.
		form.findViewById(R.id.id_btn_ok).performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.id_tv_select).performClick();
		WheelView city = (WheelView) form.mFrameLayout.findViewById(R.id.id_city);
		// The city wheel settles on item 1 once its data loads; choosing item 0 gives the region
		// text asserted below.
		StandIn.waitFor(() -> city.getCurrentItem() == 1);
		city.setCurrentItem(0);
		form.findViewById(R.id.btn_confirm).performClick();
		assertEquals("湖南省 长沙市 岳麓区", text(form, R.id.id_tv_select));
		((TextView) form.findViewById(R.id.id_xianxi_address)).setText("人民路1号");
		((TextView) form.findViewById(R.id.addr_user_name)).setText("李四");
		((TextView) form.findViewById(R.id.addr_user_tel)).setText("1390000");
		form.findViewById(R.id.id_btn_ok).performClick();
		assertEquals("手机号有误!", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.addr_user_tel)).setText("13911112222");
		form.findViewById(R.id.id_btn_ok).performClick();
		assertEquals("地图定位不能为空", ShadowToast.getTextOfLatestToast());

		// locate on the map
		form.findViewById(R.id.addr_user_location).performClick();
		Intent locate = started(form, AddressLocateActivity.class);
		// The property is set only while the locate screen is built and located, and cleared in
		// finally so no other test sees it.
		System.setProperty("baidu.location", "31.230000,121.470000,上海市,上海市,黄浦区,上海市黄浦区人民路1号");
		AddressLocateActivity map;
		try {
			map = Robolectric.buildActivity(AddressLocateActivity.class, locate).setup().get();
			map.findViewById(R.id.iv_3).performClick();
			idle();
		} finally {
			System.clearProperty("baidu.location");
		}
		// Two places are offered to the search; only the one matching the typed key is listed.
		System.setProperty("baidu.places", "31.241000,121.485000,上海市,上海市,静安区,上海市静安区南京西路100号;"
				+ "31.221000,121.541000,上海市,上海市,浦东新区,上海市浦东新区世纪大道200号");
		try {
			((TextView) map.findViewById(R.id.searchkey)).setText("世纪大道");
			idle();
			ListView found = (ListView) map.findViewById(R.id.address);
			assertEquals(1, found.getCount());
			assertEquals("上海市浦东新区世纪大道200号", ((TextView) found.getAdapter().getView(0, null, found)).getText().toString());
			SuggestionResult.SuggestionInfo wholeCity = new SuggestionResult.SuggestionInfo();
			// A suggestion with a key but no point cannot be located, so picking it gives the
			// no-result toast.
			wholeCity.key = "上海市"; // a city's suggestion carries no point
			map.onGetSuggestionResult(new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(wholeCity)));
			found.performItemClick(null, 0, 0);
			assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
			BaiduMap.OnMapClickListener tap = ((MapView) map.findViewById(R.id.bmap)).getMap().getOnMapClickListener();
			tap.onMapClick(new LatLng(31.221, 121.541));
			idle();
			// The tapped POI at 31.24, 121.48 becomes the picked point; its longitude is saved
			// below as 121.480000, and its district is 静安区.
			tap.onMapPoiClick(new MapPoi("静安寺", new LatLng(31.24, 121.48))); // a named place: its point and region
			idle();
		} finally {
			System.clearProperty("baidu.places");
		}
		map.findViewById(R.id.determine_location).performClick();
		// Confirming the dialog sets the locate screen's result, which both forms below receive.
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_location_ok).performClick();
		assertEquals("静安区", shadowOf(map).getResultIntent().getStringExtra("district"));
		// the map address form, which nothing opens, takes its region from the locate screen
		MapAddressActivity mapForm = Robolectric.buildActivity(MapAddressActivity.class).setup().get();
		mapForm.findViewById(R.id.addr_user_location).performClick();
		Intent mapLocate = started(mapForm, AddressLocateActivity.class);
		shadowOf(mapForm).receiveResult(mapLocate, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		// The map form joins province, city and district with no spaces, here 上海市 + 上海市 + 静安区.
		assertEquals("上海市上海市静安区", text(mapForm, R.id.id_tv_select));
		shadowOf(form).receiveResult(locate, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("上海市静安区南京西路100号", text(form, R.id.addr_user_location));
		form.findViewById(R.id.id_btn_ok).performClick();
		// The form's result makes the manager reload, after which the list shows both addresses.
		shadowOf(manager).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		StandIn.waitFor(() -> list.getCount() == 2);
		JSONObject saved = StandIn.post(API + "dizhi&control=list", "token", token()).getJSONArray("list").getJSONObject(1);
		assertEquals("121.480000", saved.getString("longlatx"));
		assertEquals("1013", saved.getString("area"));

		// the new one becomes the default, the first is deleted, and the new one is picked
		swipeMenu(list, 1, 0);
		// Setting the default is done once the list is reloaded and its id is stored under "dzid"
		// in the preferences.
		StandIn.waitFor(() -> list.getCount() == 2 && app().getSharedPreferences("zscsc", 0).getString("dzid", "").length() > 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.is_default).getVisibility());
		swipeMenu(list, 0, 1);
		StandIn.waitFor(() -> list.getCount() == 1);
		// The one address left is the new one, so picking it fills the confirm header with its
		// name and phone.
		list.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
		StandIn.waitFor(() -> ((TextView) header(confirm, R.id.user_name)).getText().toString().equals("李四"));
		assertEquals("13911112222", ((TextView) header(confirm, R.id.user_tel)).getText().toString());
	}
}
