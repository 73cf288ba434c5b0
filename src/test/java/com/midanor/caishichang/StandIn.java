package com.midanor.caishichang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.midanor.caishichang.activity.CaiTaoCanActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.TaoCanListActivity;
import com.midanor.caishichang.fragment.MainTabFragment1;
import com.midanor.caishichang.fragment.MainTabFragment2;
import com.midanor.caishichang.fragment.MainTabFragment3;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.utils.DataBaseControl;
import com.midanor.caishichang.utils.GetDataFromHttp;
import com.midanor.caishichang.utils.PrefUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import marketserver.MarketServer;

/**
 * Test support: the server stand-in, reached through the JVM's proxy settings, and a bounded wait
 * that lets the app's background tasks post their results to the main looper.
 */
public final class StandIn {
	private static MarketServer server;

	private StandIn() {
	}

	/**
	 * The running stand-in, back at its seed data and the JVM's proxy settings pointing at it. The
	 * app's own static state outlives a test in Robolectric (one process for all tests), so it is set
	 * back to its start values here too.
	 */
	public static synchronized MarketServer server() {
		// Started once per JVM and reused by later tests. Port 0 lets the system pick a free port.
		if (server == null) {
			server = MarketServer.start(0);
		}
		// Runs on every call, because offline() leaves https.proxyPort at 1 until the proxy is set
		// again.
		server.useAsProxy();
		server.reset();
		// These statics keep their values across tests in the one Robolectric process. Without
		// this, a test would start with tab positions, filters or a location left by an earlier
		// test.
		MyApplication.mLocation = null;
		MainTabFragment1.isChange = false;
		MainTabFragment2.mPosition = 0;
		MainTabFragment3.mPosition = 0;
		FiltrateActivity.leftPosition = 0;
		// These fields are written by reflection; the ones above are assigned directly.
		setStatic(DataBaseControl.class, "instance", null);
		setStatic(CaiTaoCanActivity.class, "mPcuPosition", -1);
		setStatic(CaiTaoCanActivity.class, "mSortPosition", -1);
		setStatic(TaoCanListActivity.class, "mPcuPosition", 0);
		setStatic(TaoCanListActivity.class, "mSortPosition", 0);
		return server;
	}

	/**
	 * Writes a static field whatever its access. A name that is not declared on owner fails the
	 * test as an AssertionError.
	 */
	private static void setStatic(Class<?> owner, String name, Object value) {
		try {
			java.lang.reflect.Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Posts a form to the stand-in from the test's own thread; returns the JSON reply. */
	public static JSONObject post(String url, String... fieldsAndValues) throws Exception {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		// Arguments are read as name/value pairs, so post(url, "tel", "13800138000") sends one
		// field. An odd count throws on the last name.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			fields.add(new BasicNameValuePair(fieldsAndValues[i], fieldsAndValues[i + 1]));
		}
		return new JSONObject(GetDataFromHttp.doPost(url, fields));
	}

	/**
	 * Setup for jobs that need an account: registers one at the stand-in with the SMS code it
	 * issued, logs in and saves the reply with PrefUtils, as LoginActivity does.
	 */
	public static JSONObject loggedIn(Context context, String tel, String name, String password) throws Exception {
		String api = "http://market.example/api/?action=user&control=";
		post(api + "code", "tel", tel);
		post(api + "add", "name", name, "tel", tel, "password", password, "code", server.lastSmsCode(tel),
				"protocol", "6");
		JSONObject user = post(api + "login", "name", tel, "password", password);
		PrefUtils.saveUserInfo(context, user);
		return user;
	}

	/** MainActivity as LauncherActivity starts it, with its first tab shown. */
	public static MainActivity mainActivity() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs what setup posted to the main looper, so the first tab is in place on return.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Takes the app's network down: its https calls go to a port where nothing listens, until server() or useAsProxy(). */
	public static void offline() {
		System.setProperty("https.proxyPort", "1");
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline. The condition is checked before each round, and the 20 ms sleep
		// gives the background threads time between rounds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
