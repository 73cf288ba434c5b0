/*
 * Performs blocking HTTP GET and form-encoded POST requests through HttpURLConnection and returns
 * the response body decoded as UTF-8. Both public methods go through request, where a null body
 * means GET and any non-null body, even an empty one, switches to POST. Every failure, including a
 * non-200 status or an encoding error, becomes an empty string, so callers cannot tell an error
 * from an empty reply.
 */
package com.midanor.caishichang.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 网络请求，失败时返回""
 */
public class GetDataFromHttp {
	private static final int TIMEOUT = 15000;

	public static String doGet(String url) {
		return request(url, null);
	}

	/**
	 * 以表单方式提交参数
	 */
	public static String doPost(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			// Pairs are joined as name=value with '&' between them, and a null value is sent as an
			// empty string, so [a=1, b=null] becomes a=1&b=.
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return "";
		}
		return request(url, body.toString());
	}

	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 is treated as failure, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				data.write(buffer, 0, length);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Disconnecting in finally runs on every path, including the early empty returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
