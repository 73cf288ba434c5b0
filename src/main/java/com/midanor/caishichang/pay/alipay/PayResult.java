/*
 * Parses the raw string returned by an Alipay payment call into its resultStatus and result parts;
 * memo is not kept. Both values come from getValue, which reads the text between "key={" and the
 * closing brace.
 */
package com.midanor.caishichang.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 PayTask.pay 返回的原始结果：
 * resultStatus={状态码};memo={说明};result={结果串}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	/**
	 * A null or empty input leaves both fields null.
	 */
	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取出 key={...} 中花括号里的内容，没有该项时返回 null
	 */
	private static String getValue(String rawResult, String key) {
		// Finds the key either at the very start or right after a semicolon. Requiring the
		// semicolon ties a match to an entry boundary rather than to any text that merely ends in
		// the key.
		String prefix = key + "={";
		int start;
		if (rawResult.startsWith(prefix)) {
			start = prefix.length();
		} else {
			int index = rawResult.indexOf(";" + prefix);
			if (index < 0) {
				return null;
			}
			// Skips the semicolon and the prefix, so start points at the first character inside
			// the braces.
			start = index + 1 + prefix.length();
		}
		// With "resultStatus={9000};memo={};result={abc}", the resultStatus prefix has 14
		// characters and "};" is found at 18, so substring(14, 18) gives "9000". A value that
		// itself contains "};" is cut there.
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			// The last entry has no "};" after it, so a trailing "}" is dropped; for
			// "result={abc}" this gives "abc". Without the brace, the rest of the string is taken.
			end = rawResult.endsWith("}") ? rawResult.length() - 1 : rawResult.length();
		}
		return rawResult.substring(start, end);
	}

	/**
	 * 状态码，如 "9000" 支付成功，"8000" 结果确认中
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

}
