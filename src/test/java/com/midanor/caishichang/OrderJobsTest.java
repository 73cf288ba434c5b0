package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J24-J28: cart, confirm order, payment, my orders and addresses, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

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
		b.putString("control", "list");
		intent.putExtras(b);
		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		StandIn.waitFor(() -> text(page, R.id.f_title).length() > 0);
		page.findViewById(R.id.id_add_to_cart).performClick();
		for (int i = 1; i < count; i++) {
			page.findViewById(R.id.f_num_add).performClick();
		}
		page.findViewById(R.id.f_add2cart).performClick();
		idle();
	}

	/** The view of one row of the cart's list, laid out. */
	private static View row(ExpandableListView list, int group, int child) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static MainActivity cartTab() {
		MainActivity main = StandIn.mainActivity();
		main.findViewById(R.id.tab_5).performClick();
		idle();
		return main;
	}

	@Test
	public void cartTabGroupsItemsByShopSelectsChangesQuantitiesDeletesAndChecksOut() throws Exception {
		StandIn.server();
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
		list.performItemClick(footer, list.getPositionForView(footer), 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// one more of the first item, then delete the second
		row(list, 0, -1).findViewById(R.id.id_edit).performClick();
		row(list, 0, 0).findViewById(R.id.btn_add).performClick();
		assertEquals("合计：￥38.00", text(main, R.id.id_totalprice));
		row(list, 0, 1).findViewById(R.id.id_delete).performClick();
		idle();
		assertEquals("4", text(main, R.id.cart_num_tip));
		assertEquals("合计：￥34.00", text(main, R.id.id_totalprice));
		main.findViewById(R.id.tv_jieshuan).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, ((java.util.List<?>) next.getBundleExtra("bundle").getSerializable("childs")).size());

		// logged out: the empty view, its advert opens a shop; checkout asks for login
		app().getSharedPreferences("zscsc", 0).edit().clear().commit();
		main = cartTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_cart_empty).getVisibility());
		MainActivity shown = main;
		StandIn.waitFor(() -> {
			shown.findViewById(R.id.id_cart_advert).performClick();
			Intent ad = shadowOf(shown).getNextStartedActivity();
			return ad != null && ad.getComponent().getClassName().endsWith("ShopDetailActivity");
		});
		main.findViewById(R.id.tv_jieshuan).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
