package com.midanor.caishichang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.midanor.caishichang.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class InitCategroyAsyncTaskTest {

	private static String sync(Context context, String time) {
		final String[] result = new String[1];
		InitCategroyAsyncTask task = new InitCategroyAsyncTask(context);
		task.setOnCompleteListener(new InitCategroyAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String reply) {
				result[0] = reply;
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", time);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "http://shop.example/api/?action=home&control=info", map);
		StandIn.waitFor(() -> result[0] != null);
		return result[0];
	}

	private static int categoryTabRows(Context context) {
		DataBaseControl db = DataBaseControl.getInstance(context);
		// The shared instance is opened and closed around this one query; StandIn.server() clears
		// it between tests.
		db.open();
		Cursor cursor = db.select("category", new String[] { "id", "name" }, "tid=?", new String[] { "108" });
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void categoriesAreStoredAndAStoredTimeKeepsThem() {
		StandIn.server();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("1", sync(context, "1"));
		int rows = categoryTabRows(context);
		assertTrue(rows > 0);
		// "1" is also the default here, so any other value shows the first sync saved a time.
		String time = context.getSharedPreferences("zscsc", Context.MODE_PRIVATE).getString("lastupdatetime", "1");
		assertTrue(!"1".equals(time));

		assertEquals("1", sync(context, time));
		assertEquals(rows, categoryTabRows(context));
	}
}
