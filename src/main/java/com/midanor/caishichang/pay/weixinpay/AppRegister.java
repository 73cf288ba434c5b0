/*
 * Whenever any broadcast reaches this receiver, it builds a WeChat API handle and registers the
 * app id from Constants, so later WeChat calls can reach the app.
 */
package com.midanor.caishichang.pay.weixinpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 注册微信
 * 
 */
public class AppRegister extends BroadcastReceiver {

	/**
	 * The intent's action is never checked, so every delivered broadcast repeats the registration.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		IWXAPI csapi = WXAPIFactory.createWXAPI(context, null);
		// 替换为自己的appId
		csapi.registerApp(Constants.APP_ID);
	}
}
