// Stand-in for the WeChat SDK (billing): makes the IWXAPI. Payments are answered unpaid (errCode -2,
// cancelled) unless a test called setAnswerPaid(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static volatile boolean sAnswerPaid;

	/** Keeps the context only: it may be an activity that is not attached yet. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}

	/** For tests: true makes WeChat pay the next payments (errCode 0), false cancels them. */
	public static void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	static boolean answersPaid() {
		return sAnswerPaid;
	}
}
