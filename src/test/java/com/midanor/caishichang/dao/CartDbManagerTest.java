/*
 * Exercises CartDbManager on the Robolectric application context with two users. u1 adds product
 * 11 at 500克 with count 2, calls updateNum with 3, and adds 11 at 1000克 with count 1; u2 adds
 * product 12 with count 4. u1 must see two rows and a count of 6, which is 2 + 3 on the 500克 row
 * plus 1 on the 1000克 row. Deleting the 500克 row leaves u1 at 1 and u2 untouched at 4.
 */
package com.midanor.caishichang.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.midanor.caishichang.dao.model.CartListItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CartDbManagerTest {

	/**
	 * uid 7, parm 1 and price 2.5 are fixed, so rows differ only in pid, parmname, count and
	 * userId.
	 */
	private static CartListItemBean item(int pid, String parmname, int num, String userId) {
		CartListItemBean bean = new CartListItemBean();
		bean.pid = pid;
		bean.uid = 7;
		bean.parm = 1;
		bean.parmname = parmname;
		bean.date = "";
		bean.num = num;
		bean.img = "img/" + pid + ".jpg";
		bean.name = "青菜" + pid;
		bean.shop = "新鲜蔬菜店";
		bean.setPrice(2.5);
		bean.setFrom("list");
		bean.setUserId(userId);
		return bean;
	}

	@Test
	public void sameItemMergesCountsStayPerUserAndDeleteRemovesOneParameter() {
		CartDbManager cart = new CartDbManager(RuntimeEnvironment.getApplication());
		cart.add(item(11, "500克", 2, "u1"));
		cart.updateNum(item(11, "500克", 3, "u1"));
		cart.add(item(11, "1000克", 1, "u1"));
		cart.add(item(12, "500克", 4, "u2"));

		List<CartListItemBean> mine = cart.query("u1");
		assertEquals(2, mine.size());
		assertEquals(6, cart.getCartItemCount("u1"));
		assertEquals(4, cart.getCartItemCount("u2"));
		assertEquals(2.5, mine.get(0).getPrice(), 0.001);
		assertTrue(cart.isProductInCartItemExist(11, 7, "500克", "u1"));
		// The same product, uid and parameter is not found under u2, so the lookup is keyed by
		// user as well.
		assertFalse(cart.isProductInCartItemExist(11, 7, "500克", "u2"));

		cart.deleteByIdAndParm(11, "500克", "u1");
		assertEquals(1, cart.getCartItemCount("u1"));
		assertEquals(4, cart.getCartItemCount("u2"));
		cart.closeDB();
	}
}
