/*
 * Opens CityDBAdapter over table china_city of pts_lscy.db and walks its region tree. Parent id
 * "0" lists provinces, and getIdUseStr maps a name to its id, or -1 if unknown. selectById joins
 * ids back into one name, and getRegionByCity lists a city's districts but is empty for a
 * province.
 */
package com.midanor.caishichang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDBAdapterTest {

	@Test
	public void copiesTheCityDatabaseAndWalksProvinceCityDistrict() {
		CityDBAdapter adapter = new CityDBAdapter(RuntimeEnvironment.getApplication(), "pts_lscy.db", "china_city");
		adapter.open();
		Cursor provinces = adapter.select("0");
		assertTrue(provinces.getCount() > 1);
		provinces.close();

		int province = adapter.getIdUseStr("广东省");
		int city = adapter.getIdUseStr("佛山市");
		int district = adapter.getIdUseStr("顺德区");
		// Ids go in as district, province, city; the joined name reads province, city, district.
		assertEquals("广东省佛山市顺德区", adapter.selectById("" + district, "" + province, "" + city));
		assertEquals(-1, adapter.getIdUseStr("火星市"));

		List<String> regions = adapter.getRegionByCity("佛山市");
		assertTrue(regions.contains("顺德区"));
		assertTrue(adapter.getRegionByCity("广东省").isEmpty());
		assertTrue(adapter.getAllCity().contains("佛山市"));
		adapter.close();
	}
}
