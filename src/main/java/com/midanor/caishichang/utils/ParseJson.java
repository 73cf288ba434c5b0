/*
 * Null-tolerant helpers for org.json. The builders return null for empty text. The getters return
 * null, "", false or 0 when a key is missing or has the wrong type, printing the stack trace
 * instead of throwing.
 */
package com.midanor.caishichang.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json
 *
 */
public class ParseJson {

	/**
	 * Empty or null content gives null rather than an exception; malformed non-empty text still
	 * throws JSONException.
	 */
	public static JSONObject createJsonFromContent(String content) throws JSONException{
		JSONObject obj = null;
		if(!TextUtils.isEmpty(content))
			obj = new JSONObject(content);
		return obj;
	}
	public static JSONArray createJsonArrayFromContent(String content) throws JSONException{
		JSONArray array = null;
		if(!TextUtils.isEmpty(content))
			array = new JSONArray(content);
		return array;
	}
	
	public static JSONArray getJSONArrayFromJSONObject(JSONObject obj,String tag){
		JSONArray array=null;
		if(obj!=null){
			try {
				array=obj.getJSONArray(tag);
			} catch (JSONException e) {
				array=null;
				e.printStackTrace();
			}
		}
		return array;
	}
	
	/**
	 * obj must be non-null here and in the two getters below, because has() guards only the key.
	 */
	public static String getStringFromJsonObject(JSONObject obj,String tag){
		String s="";
		if(obj.has(tag)){
			try {
				s=obj.getString(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	public static boolean getBooleanFromJsonObject(JSONObject obj,String tag){
		boolean s=false;
		if(obj.has(tag)){
			try {
				s=obj.getBoolean(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	/**
	 * A value such as "12" still parses to 12 through org.json coercion, while "abc" leaves 0.
	 */
	public static int getintFromJsonObject(JSONObject obj,String tag){
		int s=0;
		if(obj.has(tag)){
			try {
				s=obj.getInt(tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	public static JSONObject getJSONObjectFromObj(JSONObject obj,String tag){
		JSONObject obj2=null;
		if(obj != null){
			try {
				obj2=obj.getJSONObject(tag);
			} catch (JSONException e) {
				obj2=null;
				e.printStackTrace();
			}
		}
		return obj2;
	}
}
