// Stand-in for the WeChat SDK (billing): sendReq(PayReq) plays WeChat's part. A paid answer first tells
// the shop's server (POST prepayid to the notify_wx URL; errCode -1 if it cannot be reached); then, as
// WeChat does, the answer comes back by starting "<package>.wxapi.WXPayEntryActivity" with the answer
// in its extras, which handleIntent turns back into a PayResp for the handler.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class WXApiImpl implements IWXAPI {
	static final String NOTIFY_URL = "http://market.example/api/?action=order&control=notify_wx";
	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";

	private final Context mContext;
	private String mAppId;

	WXApiImpl(Context context, String appId) {
		mContext = context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		final PayReq payReq = (PayReq) req;
		final boolean paid = WXAPIFactory.answersPaid();
		final Context context = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int errCode = -2;
				if (paid) {
					// paid only once the shop's server has been told; otherwise a failed payment
					errCode = notifyServer(payReq.prepayId) ? 0 : -1;
				}
				final Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(KEY_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
				intent.putExtra(KEY_ERR_CODE, errCode);
				intent.putExtra(KEY_PREPAY_ID, payReq.prepayId);
				main.post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(intent);
					}
				});
			}
		}, "wxpay").start();
		return true;
	}

	private static boolean notifyServer(String prepayId) {
		HttpURLConnection conn = null;
		try {
			byte[] body = ("prepayid=" + URLEncoder.encode(prepayId == null ? "" : prepayId, "UTF-8"))
					.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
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

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null) {
			return false;
		}
		Bundle extras = intent.getExtras();
		if (extras == null || extras.getInt(KEY_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = extras.getInt(KEY_ERR_CODE);
		resp.prepayId = extras.getString(KEY_PREPAY_ID);
		handler.onResp(resp);
		return true;
	}
}
