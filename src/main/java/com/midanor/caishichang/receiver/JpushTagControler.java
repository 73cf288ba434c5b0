/*
 * Keeps one shared city tag and user tag and sends them to JPush as an alias and a tag set.
 * Callers set the tags first and then call registerTags; clear resets both fields and sends an
 * empty alias with an empty tag set.
 */
package com.midanor.caishichang.receiver;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

public class JpushTagControler {
	private static JpushTagControler mControler = null;
	private String cityTag = "";
	private String uidTag = "";
	
	private   JpushTagControler(){
	}	
	
	/**
	 * The instance is created on the first call and reused by every later call.
	 */
	public static JpushTagControler getInstance(){
		if(mControler == null){
			mControler = new JpushTagControler();
		}
		return mControler;
	}
	
	public void registerTags(Context context){
		Set<String> tagSet = new HashSet<String>();
		
		if(!TextUtils.isEmpty(cityTag)){
			tagSet.add(cityTag);
		}
		if(!TextUtils.isEmpty(uidTag)){
			tagSet.add(uidTag);
		}
		// The city tag also serves as the alias; empty tags are left out, so with both empty an
		// empty set is sent.
		JPushInterface.setAliasAndTags(context, cityTag, tagSet);
	}
	
	public void clear(Context context){
		cityTag = "";
		uidTag = "";
		
		Set<String> tagSet = new HashSet<String>();
		JPushInterface.setAliasAndTags(context, cityTag, tagSet);
	}
	
	public String getCityTag() {
		return cityTag;
	}

	public void setCityTag(String cityid) {
		this.cityTag = cityid;
	}

	public String getUidTag() {
		return uidTag;
	}

	public void setUidTag(String uid) {
		// The stored tag gets a prefix, e.g. uid 42 becomes "uid_42", and a null uid becomes
		// "uid_null".
		this.uidTag = "uid_" + uid;
	}
}
