/*
 * Because trim only strips characters up to U+0020, a full-width space does not count as empty.
 */
package com.midanor.caishichang.utils;

public class MyTextUtils {

	/**
	 * null、空串或只有空白字符都算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
