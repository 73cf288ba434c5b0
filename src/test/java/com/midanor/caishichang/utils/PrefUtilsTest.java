/*
 * Feeds a sample login reply to PrefUtils.saveUserInfo under Robolectric, then reads back the
 * private "zscsc" preferences to check that each field is stored as a string under its PREF_ key.
 */
package com.midanor.caishichang.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

	@Test
	public void loginReplyIsSavedUnderTheKeysTheScreensRead() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// id and daifukuan are ints in the reply, so the asserts for "17" and "1" check that
		// numbers are saved as strings.
		JSONObject reply = new JSONObject().put("id", 17).put("token", "tk-17").put("name", "小李")
				.put("tel", "13800138000").put("jinbi", "30").put("dengji", "2").put("daifukuan", 1)
				.put("shenfenphoto", "upload/id.jpg");
		PrefUtils.saveUserInfo(context, reply);

		SharedPreferences pref = context.getSharedPreferences("zscsc", Context.MODE_PRIVATE);
		assertEquals("17", pref.getString(PrefUtils.PREF_ID, null));
		assertEquals("tk-17", pref.getString(PrefUtils.PREF_TOKEN, null));
		assertEquals("小李", pref.getString(PrefUtils.PREF_USER_NAME, null));
		assertEquals("30", pref.getString(PrefUtils.PREF_JINGBI, null));
		assertEquals("2", pref.getString(PrefUtils.PREF_USER_GRADE, null));
		assertEquals("1", pref.getString(PrefUtils.PREF_DAIFUKUAN_NUM, null));
		assertEquals("upload/id.jpg", pref.getString(PrefUtils.PREF_SHENFENZHEN_PHOTO, null));
		// The reply has no company field, so an empty string, not null, is expected under that
		// key.
		assertEquals("", pref.getString(PrefUtils.PREF_COMPANY, null));
	}
}
