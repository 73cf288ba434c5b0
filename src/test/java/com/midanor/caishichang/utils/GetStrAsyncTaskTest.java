package com.midanor.caishichang.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.midanor.caishichang.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import marketserver.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class GetStrAsyncTaskTest {

	private static String post(String url, Map<String, String> fields) {
		// A one-element array lets the anonymous listener write the reply, since captured locals
		// must be effectively final.
		final String[] result = new String[1];
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String reply) {
				result[0] = reply;
			}
		});
		// A separate pool keeps the request off the test thread, which meanwhile idles the main
		// looper.
		task.executeOnExecutor(Executors.newCachedThreadPool(), url, fields);
		StandIn.waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void formPostReachesTheServerOverHttpAndHttps() throws Exception {
		MarketServer server = StandIn.server();
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", "13800138000");
		JSONObject reply = new JSONObject(post("http://market.example/api/?action=user&control=code", map));
		assertEquals("1", Util.getJsonStr(reply, "returns"));
		assertNotNull(server.lastSmsCode("13800138000"));

		map.clear();
		map.put("id", "14");
		reply = new JSONObject(post("https://market.example/api/?action=pweb&control=content", map));
		assertEquals("1", Util.getJsonStr(reply, "returns"));
	}

	@Test
	public void unreachableServerGivesEmptyText() {
		// Nothing listens on port 1 of loopback, so the assertion expects doPost to return ""
		// instead of throwing.
		assertEquals("", GetDataFromHttp.doPost("http://127.0.0.1:1/api/?action=user&control=code",
				new ArrayList<org.apache.http.NameValuePair>()));
	}
}
