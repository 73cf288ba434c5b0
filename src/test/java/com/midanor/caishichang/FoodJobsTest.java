/*
 * Robolectric tests that drive the food-ordering screens end to end against the MarketServer
 * returned by StandIn.server(): market stalls, restaurants, set meals, recipes, and a restaurant
 * page used while logged out. Each test walks from screen to screen. A click records a started
 * intent, next() takes that intent, checks its target class and builds the following activity from
 * it. Lists are read and clicked through row views that each adapter builds fresh, so no layout
 * pass is needed. Accounts, addresses and orders are created with direct StandIn.post calls, and
 * orders() reads the user's orders back as JSON text.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.CaiTaoCanActivity;
import com.midanor.caishichang.activity.CanteenActivity;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.DangKouListActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.FoodActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MenuToCommitActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.activity.TaoCanListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import marketserver.MarketServer;
import ptsTool.ptsWebView;

@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest {
	/**
	 * Prefix for direct API calls. Callers append the action and any further pairs, so API +
	 * "order&control=listmy" ends in ?action=order&control=listmy.
	 */
	private static final String API = "http://market.example/api/?action=";

	/**
	 * Goes from the market tab to a stall list and a stall's shop, toggles the favourite, dials
	 * the shop, ticks two products into a menu, removes one and orders the rest.
	 */
	@Test
	public void marketStallsProductsFavouriteAndMenuOrder() throws Exception {
		MarketServer server = StandIn.server();
		JSONObject user = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900000071", "stallbuyer", "secret71");
		MainActivity main = StandIn.mainActivity();
		// The wait needs both the RecyclerView and at least one bound child, because tap aims at a
		// child's on-screen bounds.
		main.findViewById(R.id.tab_2).performClick();
		StandIn.waitFor(() -> main.findViewById(R.id.rvList) != null
				&& ((RecyclerView) main.findViewById(R.id.rvList)).getChildCount() > 0);
		RecyclerView grid = (RecyclerView) main.findViewById(R.id.rvList);
		// RecyclerView has no performItemClick, so a real down/up touch is sent to the first cell.
		tap(grid, grid.getChildAt(0));

		DangKouListActivity stalls = next(main, DangKouListActivity.class);
		ListView stallList = (ListView) stalls.findViewById(R.id.lv_dangkou);
		StandIn.waitFor(() -> stallList.getCount() > 0);
		assertEquals("叶菜档", title(stalls));
		row(stallList, 0);

		DangKouShopActivity shop = next(stalls, DangKouShopActivity.class);
		ListView goods = (ListView) shop.findViewById(R.id.lv_dangkou_product);
		StandIn.waitFor(() -> goods.getCount() > 1);
		assertEquals("老王叶菜档", text(shop, R.id.dangkou_name));
		View favour = shop.findViewById(R.id.product_favor_btn);
		// The first click adds the favourite and the second removes it. The second click is made
		// only after the first toast has appeared.
		favour.performClick();
		StandIn.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		favour.performClick();
		StandIn.waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.lastCallOverTls("product", "dangkou") && server.lastCallOverTls("other", "shoucang"));
		// The dial handler is called directly with a null view. The intent it starts carries the
		// shop's tel: URI as its data.
		shop.onDailToShop(null);
		assertEquals("tel:0757-80023331", shadowOf(shop).getNextStartedActivity().getDataString());

		View add = shop.findViewById(R.id.canteen_add_to_menu);
		// With nothing ticked, the add button only shows a toast and starts no screen.
		add.performClick();
		assertEquals("请选择你要买的商品", ShadowToast.getTextOfLatestToast());
		View first = goods.getAdapter().getView(0, null, goods);
		first.findViewById(R.id.dangkou_product_cb).performClick();
		goods.getAdapter().getView(1, first, goods); // the ticked row's view comes back for the other product
		// The label still reads 1 after the recycled view was bound to product 1, so the tick is
		// kept per product, not per view.
		assertEquals("加入菜单(1)", ((TextView) add).getText().toString());
		// tick builds a fresh row for product 1, so this box is clicked apart from the recycled
		// view.
		tick(goods, 1, R.id.dangkou_product_cb);
		assertEquals("加入菜单(2)", ((TextView) add).getText().toString());
		add.performClick();

		MenuToCommitActivity menu = next(shop, MenuToCommitActivity.class);
		assertEquals("(2)", text(menu, R.id.menu_count));
		assertEquals("总计: ￥13.0", text(menu, R.id.menu_total_price));
		// both dishes' delete tapped before the first slide-out ends: the second dish stays
		ListView dishes = (ListView) menu.findViewById(R.id.food_menu_list);
		dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.product_item_remove).performClick();
		dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.product_item_remove).performClick();
		// idleFor lets the one-second slide-outs run. The total falls from 13.0 to 8.0, so only
		// the first dish, priced 5.0, was removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("总计: ￥8.0", text(menu, R.id.menu_total_price));
		orderMenu(menu, user);
		assertTrue(server.lastCallOverTls("order", "addcai"));
		// orders returns the JSON text of every order of this user, so contains only checks that
		// the stall's name appears somewhere in it.
		assertTrue(orders(user).contains("老王叶菜档"));
	}

	/**
	 * Opens the restaurant storefront and checks its hot and near lists. It then opens one
	 * category's first restaurant, claims a coupon twice on one screen and once on a second copy,
	 * favourites the restaurant, ticks a dish and orders it.
	 */
	@Test
	public void restaurantsByCategoryHotNearMenuCouponsAndFavourite() throws Exception {
		MarketServer server = StandIn.server();
		JSONObject user = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900000072", "diner", "secret72");
		// The location is written to the "zscsc" preferences before MainActivity starts, so the
		// near list measures from it. The first near restaurant then shows 0.0km.
		RuntimeEnvironment.getApplication().getSharedPreferences("zscsc", 0).edit().putString("latitude", "23.061")
				.putString("longitude", "113.151").commit();
		MainActivity main = StandIn.mainActivity();
		// storefront is called only after MainActivity has stored a non-empty "lastupdatetime".
		StandIn.waitFor(() -> !main.getSharedPreferences("zscsc", 0).getString("lastupdatetime", "").isEmpty());
		FoodActivity food = storefront(main, "{name:'美食订餐',typeID:1}", FoodActivity.class);
		ListView kinds = (ListView) food.findViewById(R.id.food_list);
		assertEquals(3, kinds.getCount());
		food.findViewById(R.id.canteen_hot).performClick();
		CanteenActivity hot = next(food, CanteenActivity.class);
		ListView hotList = ((PullToRefreshListView) hot.findViewById(R.id.lv_product_list)).getRefreshableView();
		// The hot and near lists each hold 12 rows here, and the category list below holds 4.
		StandIn.waitFor(() -> hotList.getCount() == 12);
		assertEquals("早茶记", name(hotList, 0, R.id.canteen_name));
		food.findViewById(R.id.canteen_near).performClick();
		ListView nearList = ((PullToRefreshListView) next(food, CanteenActivity.class).findViewById(R.id.lv_product_list))
				.getRefreshableView();
		StandIn.waitFor(() -> nearList.getCount() == 12);
		assertEquals("粤香快餐", name(nearList, 0, R.id.canteen_name));
		assertEquals("距离：0.0km", name(nearList, 0, R.id.canteen_distance));
		row(kinds, 0);
		CanteenActivity kind = next(food, CanteenActivity.class);
		ListView kindList = ((PullToRefreshListView) kind.findViewById(R.id.lv_product_list)).getRefreshableView();
		StandIn.waitFor(() -> kindList.getCount() == 4);
		row(kindList, 0);

		CanteenDetailActivity canteen = next(kind, CanteenDetailActivity.class);
		// A second detail screen is built from the same intent before any claim, so its coupon
		// still reads unclaimed. Tapping it sends a claim whose refusal toast comes from the
		// server reply. The first screen refuses a repeat tap at once with its own toast.
		CanteenDetailActivity stale = Robolectric.buildActivity(CanteenDetailActivity.class,
				canteen.getIntent()).setup().get();
		ListView dishes = (ListView) canteen.findViewById(R.id.canteen_detail_list);
		// Both screens must show more than one dish before the coupons are read, so both have
		// finished loading.
		StandIn.waitFor(() -> dishes.getCount() > 1 && ((ListView) stale.findViewById(R.id.canteen_detail_list)).getCount() > 1);
		assertEquals("粤香快餐", text(canteen, R.id.id_shop_name));
		assertTrue(server.lastCallOverTls("product", "dingcan"));
		ViewGroup coupons = (ViewGroup) canteen.findViewById(R.id.coupon_container);
		TextView coupon = (TextView) coupons.getChildAt(0);
		assertEquals("代金券3元\n—领取—", coupon.getText().toString());
		coupon.performClick();
		StandIn.waitFor(() -> "领取成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("代金券3元\n—已领取—", coupon.getText().toString());
		coupon.performClick();
		assertEquals("不能重复领取", ShadowToast.getTextOfLatestToast());
		((ViewGroup) stale.findViewById(R.id.coupon_container)).getChildAt(0).performClick();
		StandIn.waitFor(() -> "您已经领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

		canteen.findViewById(R.id.product_favor_btn).performClick();
		StandIn.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// llRight shows the shop's address and phone in one text view.
		canteen.findViewById(R.id.llRight).performClick();
		assertEquals("佛山市禅城区季华路93号  (0757-80034441)", text(canteen, R.id.shop_detail_address_and_tel));
		View dish = dishes.getAdapter().getView(1, null, dishes);
		// The dish is ticked through its row's click area rather than through the box itself.
		dish.findViewById(R.id.click_checkbox_area).performClick();
		// the ticked row's view comes back for the other dish, then for this one
		CheckBox box = (CheckBox) dishes.getAdapter().getView(0, dish, dishes).findViewById(R.id.food_menu_cb);
		// Bound to dish 0, the box reads unticked. Bound back to dish 1, it reads ticked again, so
		// the adapter restores each dish's state on every bind.
		assertFalse(box.isChecked());
		dishes.getAdapter().getView(1, dish, dishes);
		assertTrue(box.isChecked());
		canteen.findViewById(R.id.canteen_add_to_menu).performClick();
		MenuToCommitActivity menu = next(canteen, MenuToCommitActivity.class);
		// The menu holds only the one ticked dish, so the total is that dish's price.
		assertEquals("总计: ￥15.0", text(menu, R.id.menu_total_price));
		orderMenu(menu, user);
		assertTrue(orders(user).contains("粤香快餐"));
	}

	/**
	 * Filters and sorts the set-meal lists, pages through the full list once with a failed load,
	 * then opens a meal and adds it to the cart. It changes the quantity twice and submits an
	 * order once an address is picked.
	 */
	@Test
	public void setMealsWithFiltersDetailAndOrder() throws Exception {
		MarketServer server = StandIn.server();
		JSONObject user = StandIn.loggedIn(RuntimeEnvironment.getApplication(), "13900000073", "mealbuyer", "secret73");
		RuntimeEnvironment.getApplication().getSharedPreferences("zscsc", 0).edit().putString("latitude", "23.04")
				.putString("longitude", "113.13").commit();
		MainActivity main = StandIn.mainActivity();
		CaiTaoCanActivity meals = storefront(main, "{name:'菜套餐',typeID:2}", CaiTaoCanActivity.class);
		ListView fruit = (ListView) meals.findViewById(R.id.lv_month_food);
		ListView meat = (ListView) meals.findViewById(R.id.lv_week_food);
		StandIn.waitFor(() -> fruit.getCount() == 3 && meat.getCount() == 3);
		assertEquals("一周家常肉菜套餐", name(meat, 0, R.id.taocan_name));
		meals.findViewById(R.id.id_pcu_select).performClick();
		// popupList reads the latest popup, so each filter button must be clicked first. Row 1 of
		// the pcu popup filters the fruit list, row 0 of the sort popup reorders it, and the
		// distance button reorders it without a popup.
		row(popupList(), 1);
		StandIn.waitFor(() -> "一周当季鲜果套餐".equals(name(fruit, 0, R.id.taocan_name)));
		assertEquals("1001", name(fruit, 2, R.id.taocan_pcu));
		meals.findViewById(R.id.id_sort_select).performClick();
		row(popupList(), 0);
		StandIn.waitFor(() -> "一周混合鲜果套餐".equals(name(fruit, 0, R.id.taocan_name)));
		meals.findViewById(R.id.id_distance_select).performClick();
		StandIn.waitFor(() -> "一周热带水果套餐".equals(name(fruit, 0, R.id.taocan_name)));
		assertEquals("距离:0.6km", name(fruit, 0, R.id.taocan_distance));

		meals.findViewById(R.id.month_more).performClick();
		TaoCanListActivity all = next(meals, TaoCanListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.lv_product_list);
		ListView list = pull.getRefreshableView();
		StandIn.waitFor(() -> list.getCount() == 12);
		// Selecting row 11 of 12 makes the last row visible. An idle scroll state then asks the
		// pull list for its next page.
		list.setSelection(11);
		StandIn.waitFor(() -> list.getLastVisiblePosition() == 11);
		// While offline, the load-more fails with a network toast. finally runs useAsProxy even if
		// that wait throws.
		StandIn.offline();
		try {
			pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			StandIn.waitFor(() -> "获取数据失败,请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.useAsProxy();
		}
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The failed page left the count at 12. The retry adds one row, giving 13.
		StandIn.waitFor(() -> list.getCount() == 13);
		all.findViewById(R.id.id_sort_select).performClick();
		row(popupList(), 0);
		StandIn.waitFor(() -> "一周混合鲜果套餐".equals(name(list, 0, R.id.taocan_name)));
		// A new sort starts the list again from its first page: 12 rows, not 13.
		assertEquals(12, list.getAdapter().getCount());
		row(list, 0);

		CaiTaoCanDetailActivity detail = next(all, CaiTaoCanDetailActivity.class);
		StandIn.waitFor(() -> "一周混合鲜果套餐".equals(text(detail, R.id.tv_taocan_name)));
		assertEquals("四季果园店", text(detail, R.id.goods_detail_shop_name));
		assertEquals("5.0", text(detail, R.id.p_spping));
		assertEquals(7, ((ListView) detail.findViewById(R.id.listview)).getCount());
		detail.findViewById(R.id.btn_right_tv).performClick();
		assertEquals("一周混合鲜果套餐", OnekeyShare.getLastShared().get("title"));
		detail.findViewById(R.id.id_add_to_cart).performClick();
		// Quantity trace: 1, then 2 and 3 from the two adds, then back to 2 after the reduce.
		detail.findViewById(R.id.f_num_add).performClick();
		detail.findViewById(R.id.f_num_add).performClick();
		detail.findViewById(R.id.f_num_reduce).performClick();
		assertEquals("2", text(detail, R.id.f_num_tv));
		detail.findViewById(R.id.f_add2cart).performClick();
		// peekNextStartedActivity waits without taking the intent, so next can still take it.
		StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertTrue(server.lastCallOverTls("product", "taocan_cart"));

		CaiTaoCanOrderDetailActivity order = next(detail, CaiTaoCanOrderDetailActivity.class);
		// 308.00 for 2 is 154.00 each. One more unit gives 3 × 154 = 462.00, and the stored order
		// shows num 3.
		assertEquals("￥308.00", text(order, R.id.totalprice));
		order.findViewById(R.id.product_add).performClick();
		assertEquals("￥462.00", text(order, R.id.totalprice));
		order.findViewById(R.id.btn_commit).performClick();
		// Submitting with no address only shows a toast.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.order_user_info).performClick();
		pickAddress(order, user);
		StandIn.waitFor(() -> "季华路1号".equals(text(order, R.id.user_address)));
		order.findViewById(R.id.btn_commit).performClick();
		StandIn.waitFor(order::isFinishing);
		assertTrue(orders(user).contains("\"num\":\"3\""));
	}

	/**
	 * Switches recipe categories, including two quick switches, opens a recipe list and a recipe
	 * page, and opens a sub-category screen built directly.
	 */
	@Test
	public void recipeCategoriesRecipesAndRecipePage() {
		StandIn.server();
		MainActivity main = StandIn.mainActivity();
		StandIn.waitFor(() -> !main.getSharedPreferences("zscsc", 0).getString("lastupdatetime", "").isEmpty());
		CaiPuShiLiaoNewActivity recipes = storefront(main, "{name:'菜谱食疗',caipu:1}", CaiPuShiLiaoNewActivity.class);
		ListView kinds = (ListView) recipes.findViewById(R.id.listview_category);
		GridView grid = (GridView) recipes.findViewById(R.id.id_gridview);
		StandIn.waitFor(() -> kinds.getCount() == 2 && grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		row(kinds, 1);
		row(grid, 0); // the grid still shows the first category while the second loads
		// The started screen's title is the first category's first recipe, so the grid had not yet
		// changed.
		assertEquals("川湘菜", shadowOf(recipes).getNextStartedActivity().getStringExtra("title"));
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 2 && "补气养血".equals(name(grid, 0, R.id.tv_caipu_title)));
		row(kinds, 1);
		row(kinds, 0); // two quick taps: the last category's recipes show, once
		StandIn.waitFor(() -> "川湘菜".equals(name(grid, 0, R.id.tv_caipu_title)));
		// Only 2 cells, so the two loads did not add up in the grid.
		assertEquals(2, grid.getAdapter().getCount());
		row(grid, 0);

		ShowShiLiaoActivity list = next(recipes, ShowShiLiaoActivity.class);
		assertEquals("川湘菜", title(list));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.id_showcate_list)).getRefreshableView();
		StandIn.waitFor(() -> rows.getCount() == 12);
		assertEquals("回锅肉", name(rows, 0, R.id.id_title));
		row(rows, 0);
		ShowWebContentActivity page = next(list, ShowWebContentActivity.class);
		StandIn.waitFor(() -> "回锅肉".equals(title(page)));
		// The recipe body is read from the data last passed to loadDataWithBaseURL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.id_web_content)).getLastLoadDataWithBaseURL().data.contains("做法"));

		// BuYanActivity is reached only from CaiPuShiLiaoActivity, which nothing in the app starts.
		BuYanActivity sub = Robolectric.buildActivity(BuYanActivity.class,
				new Intent().putExtra("id", "844").putExtra("title", "食疗养生")).setup().get();
		ListView subs = (ListView) sub.findViewById(R.id.id_category_list);
		StandIn.waitFor(() -> subs.getCount() == 2);
		row(subs, 1);
		// Row 1 of the sub-categories starts a screen whose id extra is "8442".
		assertEquals("8442", shadowOf(sub).getNextStartedActivity().getStringExtra("id"));
	}

	/**
	 * Returns the lv_selector list inside the application's latest popup window. It has content
	 * only after a button has opened that popup.
	 */
	private static ListView popupList() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_selector);
	}

	/**
	 * Creates an address for the user with a direct post, then answers the picker the screen has
	 * just started for a result. RESULT_OK carries the new address id.
	 */
	private static void pickAddress(Activity screen, JSONObject user) throws Exception {
		String dzid = StandIn.post("http://shop.example/api/?action=dizhi&control=add", "token", user.getString("token"),
				"name", "张三", "tel", "13900000099", "address", "季华路1号").getString("id");
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The pending request must target AddressManagerActivity. Callers click the address field
		// just before calling this method.
		assertEquals(AddressManagerActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", dzid));
	}

	/**
	 * Uses a restaurant page while logged out. Adding with no dish ticked and favouriting are
	 * refused, and a coupon tap asks for a login whose result reloads the page.
	 */
	@Test
	public void canteenRefusalsAndLoginFromACouponTap() throws Exception {
		StandIn.server();
		CanteenDetailActivity canteen = Robolectric.buildActivity(CanteenDetailActivity.class,
				new Intent().putExtra("SHOPID", "31")).setup().get();
		ListView dishes = (ListView) canteen.findViewById(R.id.canteen_detail_list);
		StandIn.waitFor(() -> dishes.getAdapter().getCount() == 2);
		canteen.findViewById(R.id.canteen_add_to_menu).performClick();
		assertEquals("请选择你要点的菜", ShadowToast.getTextOfLatestToast());
		ToggleButton favour = (ToggleButton) canteen.findViewById(R.id.product_favor_btn);
		favour.performClick();
		// Logged out, the favourite toggle stays unchecked and LoginActivity is started with a
		// plain start, not for a result.
		assertFalse(favour.isChecked());
		assertEquals(LoginActivity.class.getName(), shadowOf(canteen).getNextStartedActivity().getComponent().getClassName());

		// A dish is ticked first, so the label would show a count if the tick survived the reload.
		tick(dishes, 0, R.id.click_checkbox_area);
		ViewGroup coupons = (ViewGroup) canteen.findViewById(R.id.coupon_container);
		coupons.getChildAt(0).performClick();
		Intent login = shadowOf(canteen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		JSONObject user = StandIn.loggedIn(canteen, "13900000074", "late", "secret74");
		// The favourite is added by a direct post while the login screen is open. The reloaded
		// page therefore shows the toggle checked.
		StandIn.post(API + "other&control=shoucang&type=3&action_type=1", "id", "31", "token", user.getString("token"));
		// After RESULT_OK the page reloads. The dish and coupon counts stay at 2, and the label
		// returns to plain "加入菜单", so the earlier tick is dropped.
		shadowOf(canteen).receiveResult(login, Activity.RESULT_OK, new Intent());
		StandIn.waitFor(favour::isChecked);
		assertEquals(2, dishes.getAdapter().getCount());
		assertEquals(2, coupons.getChildCount());
		assertEquals("加入菜单", text(canteen, R.id.canteen_add_to_menu));
	}

	/** Chooses delivery (the first order type), is refused without an address, picks one, submits. */
	private static void orderMenu(MenuToCommitActivity menu, JSONObject user) throws Exception {
		// The first toast on opening asks for a delivery address. Delivery, the first order type,
		// is selected by default.
		StandIn.waitFor(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("送货上门", ((Spinner) menu.findViewById(R.id.menu_spinner)).getSelectedItem());
		// The commit handler is called directly with a null view. Without an address it only shows
		// a toast.
		menu.onMenuCommit(null);
		assertEquals("请选择配送地址", ShadowToast.getTextOfLatestToast());
		menu.findViewById(R.id.tv_address).performClick();
		pickAddress(menu, user);
		StandIn.waitFor(() -> "季华路1号".equals(text(menu, R.id.tv_address)));
		menu.onMenuCommit(null);
		StandIn.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MyOrderActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Posts listmy with the user's token and returns the reply as text, so callers check it with
	 * contains.
	 */
	private static String orders(JSONObject user) throws Exception {
		return StandIn.post(API + "order&control=listmy", "token", user.getString("token")).toString();
	}

	/**
	 * Opens a storefront screen the way the home web page would. The data string is the object
	 * literal that page would send, for example a name and a typeID.
	 */
	private static <T extends Activity> T storefront(MainActivity main, String data, Class<T> cls) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("funName", "productList");
		message.put("data", data);
		((ptsWebView) main.findViewById(R.id.webview)).delega.ptsWebViewAction(message);
		return next(main, cls);
	}

	/**
	 * Takes the next started intent, checks it targets cls and builds that activity from the same
	 * intent. If nothing was started, the intent is null and the getComponent call throws.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Clicks a row through a fresh view from the adapter, together with the adapter's item id, so
	 * the list needs no laid-out children.
	 */
	private static void row(AbsListView list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	/**
	 * Clicks the view with id box in a freshly built row at position.
	 */
	private static void tick(ListView list, int position, int box) {
		list.getAdapter().getView(position, null, list).findViewById(box).performClick();
	}

	/**
	 * Reads the text of view id in a freshly built row.
	 */
	private static String name(AbsListView list, int position, int id) {
		return ((TextView) ((ListAdapter) list.getAdapter()).getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return text(activity, R.id.tv_title);
	}

	/**
	 * Sends a down at t and an up 50 ms later at the child's centre. A child at left 0 and width
	 * 200 gives x = 100.
	 */
	private static void tap(RecyclerView view, View child) {
		long t = SystemClock.uptimeMillis();
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
