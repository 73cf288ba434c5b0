package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midanor.caishichang.activity.AreaSelectActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.utils.DataBaseControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	@After
	public void noPosition() {
		System.clearProperty("baidu.location");
	}

	private static SharedPreferences zscsc() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
	}

	/** The location stand-in reports a fix (or a failed one) to the app, as at process start. */
	private static void locate() {
		((MyApplication) RuntimeEnvironment.getApplication()).mLocationClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int topCategories(Context context) {
		DataBaseControl db = DataBaseControl.getInstance(context);
		db.open();
		Cursor cursor = db.select("category", new String[] { "id" }, "tid=?", new String[] { "108" });
		int rows = cursor.getCount();
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void j2CategoriesSyncAtStartAndAStoredTimeKeepsThem() {
		MarketServer server = StandIn.server();
		final MainActivity main = StandIn.mainActivity();
		StandIn.waitFor(() -> main.mTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("1", server.lastRequest("home", "info").get("time"));
		int rows = topCategories(main);
		assertTrue(rows > 0);
		String time = zscsc().getString("lastupdatetime", "1");
		assertTrue(!"1".equals(time));

		final MainActivity again = StandIn.mainActivity();
		StandIn.waitFor(() -> again.mTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(rows, topCategories(again));
	}

	@Test
	public void j3WithoutAPositionTheCityIsFoshan() {
		StandIn.server();
		locate();
		MainActivity main = StandIn.mainActivity();
		assertEquals("佛山市", zscsc().getString("pref_current_city", ""));
		assertEquals("23.035093", zscsc().getString("latitude", ""));
		assertEquals("113.134024", zscsc().getString("longitude", ""));
		assertEquals("佛山市", ((TextView) main.findViewById(R.id.id_location_city)).getText().toString());
	}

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
		assertEquals("23.129", zscsc().getString("latitude", ""));
		TextView label = (TextView) main.findViewById(R.id.id_location_city);
		assertEquals("广州市", label.getText().toString());

		main.findViewById(R.id.id_area).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("当前城市：广州市", ((TextView) popup.getContentView().findViewById(R.id.tv_cur_city)).getText().toString());
		popup.getContentView().findViewById(R.id.ll_change_area).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, pick).setup().get();
		ListView cities = (ListView) area.findViewById(R.id.id_city_list);
		int shenzhen = 0;
		while (!"深圳市".equals(cities.getItemAtPosition(shenzhen))) {
			shenzhen++;
		}
		shadowOf(cities).performItemClick(shenzhen);
		assertTrue(area.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("深圳市", label.getText().toString());
		assertEquals("深圳市", zscsc().getString("pref_current_city", ""));

		main.findViewById(R.id.tab_2).performClick();
		StandIn.waitFor(() -> server.lastRequest("product", "shichang") != null);
		assertEquals("深圳市", server.lastRequest("product", "shichang").get("city"));
	}
}
