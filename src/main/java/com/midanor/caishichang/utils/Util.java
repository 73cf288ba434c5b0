/*
 * Static helpers used across screens. They cover lenient JSON readers that turn missing or bad
 * values into "" or 0, short, long and centred toasts, dp-to-pixel conversion, and
 * JPEG-plus-Base64 encoding of bitmaps. They also resolve a picked image Uri to a file path
 * through the content resolver.
 */
package com.midanor.caishichang.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 通用工具：JSON取值、Toast、尺寸换算、图片编码
 */
public class Util {

	/**
	 * 取JSON中的字符串，缺少或出错时返回""
	 */
	public static String getJsonStr(JSONObject object, String key) {
		// A JSON null also yields "" here; optString alone would return the text "null" for it.
		if (object == null || object.isNull(key)) {
			return "";
		}
		return object.optString(key, "");
	}

	public static int getJsonInt(JSONObject object, String key) {
		// The value goes through the double parse and is truncated toward zero, so "3.9" gives 3,
		// "-3.9" gives -3 and a missing key gives 0.
		return (int) getJsonDouble(object, key);
	}

	public static double getJsonDouble(JSONObject object, String key) {
		try {
			// Values are parsed from their string form, so both numbers and numeric text work; ""
			// or non-numeric text throws and yields 0.
			return Double.parseDouble(getJsonStr(object, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToastCenter(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 图片压缩为JPEG后Base64编码，用于上传
	 */
	public static String sendBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// 90 is the JPEG quality, and NO_WRAP keeps the Base64 text on one line with no line
		// breaks.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 由相册返回的Uri得到文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Media document ids have the form type:number, and the part after the colon is the
			// row id looked up in the external images table.
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { docId.split(":")[1] });
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// Download document ids are parsed as a plain long, and a non-numeric id throws
				// NumberFormatException.
				return getDataColumn(context, ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		// Document Uris from other authorities, and Uris with non-content schemes such as file,
		// fall back to the Uri's own path.
		return uri.getPath();
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		// Only the first row's _data column is read; a null cursor or an empty result gives null,
		// and the cursor is always closed.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
