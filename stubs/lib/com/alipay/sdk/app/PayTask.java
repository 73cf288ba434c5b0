// Stand-in for the Alipay SDK (billing): pay() plays the Alipay app. By default the user cancels
// (resultStatus 6001, unpaid). Only after a test's setAnswerPaid(true) does it pay: it tells the shop's
// server, as Alipay does, by POSTing out_trade_no and trade_status=TRADE_SUCCESS to the notify_url the
// signed order string carries, and returns resultStatus 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
	private static volatile boolean sAnswerPaid;

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** For tests: true makes Alipay pay the next orders, false cancels them. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	/** Runs the payment for the signed order string (blocking: call it off the main thread). */
	public String pay(String orderInfo) {
		if (!sAnswerPaid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		Map<String, String> order = parseOrder(orderInfo);
		String notifyUrl = order.get("notify_url");
		String tradeNo = order.get("out_trade_no");
		if (notifyUrl == null || notifyUrl.length() == 0 || tradeNo == null) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		if (!notify(notifyUrl, tradeNo)) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/** key="value" pairs joined by &amp;; a value may itself hold &amp;, so the quotes decide. */
	private static Map<String, String> parseOrder(String orderInfo) {
		Map<String, String> fields = new HashMap<String, String>();
		if (orderInfo == null) {
			return fields;
		}
		Matcher m = Pattern.compile("(?:^|&)([^=&\"]+)=\"([^\"]*)\"").matcher(orderInfo);
		while (m.find()) {
			fields.put(m.group(1), m.group(2));
		}
		return fields;
	}

	private static boolean notify(String notifyUrl, String tradeNo) {
		HttpURLConnection conn = null;
		try {
			// Only these two fields, unsigned, in this stub; Alipay's own notice carries more
			// fields and a signature.
			byte[] body = ("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS")
					.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
