/*
 * Checks BrowseHistoryManager on the Robolectric application context. Products 1 to 52 are added,
 * then product 5 again, later. query must return 50 rows with product 5 first and 52 second, and
 * deleteAll must leave no rows.
 */
package com.midanor.caishichang.dao;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.midanor.caishichang.dao.model.BrowseHistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseHistoryManagerTest {

	private static BrowseHistoryModel viewed(int pid, long time) {
		BrowseHistoryModel m = new BrowseHistoryModel();
		m.setPid(pid);
		m.setTitle("商品" + pid);
		m.setPrice("3.00");
		m.setTime(String.valueOf(time));
		return m;
	}

	@Test
	public void newestFirstEachProductOnceAtMostFifty() {
		BrowseHistoryManager history = new BrowseHistoryManager(RuntimeEnvironment.getApplication());
		// Each time is the base plus pid, so pid 52 is newest of the first run; the re-add of pid
		// 5 at base + 100 is newer than all of them.
		long t = 1700000000000L;
		for (int pid = 1; pid <= 52; pid++) {
			history.add(viewed(pid, t + pid));
		}
		history.add(viewed(5, t + 100));

		List<BrowseHistoryModel> list = history.query();
		assertEquals(50, list.size());
		assertEquals(5, list.get(0).getPid());
		assertEquals(52, list.get(1).getPid());

		history.deleteAll();
		assertEquals(0, history.getRowCount());
		history.closeDB();
	}
}
