/*
 * Receives WeChat payment results. onCreate passes its launching intent to the WeChat API, which
 * calls back onResp. onResp broadcasts whether the payment succeeded to this app's own package and
 * then finishes the activity.
 */
package com.midanor.caishichang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.pay.weixinpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果, 以广播通知支付页面(PaymentActivity)
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 为支付成功
		Intent intent = new Intent("com.caishichang.pts.weixinpay");
		// isok is true only for errCode 0; every other code sends false.
		intent.putExtra("isok", resp.errCode == 0);
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
