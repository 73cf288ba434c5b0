/*
 * Wraps a lazily created progress dialog; isShow tracks the last show or hide call.
 */
package com.midanor.caishichang.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class load_alert {
	private ProgressDialog progressDialog = null;
	public Boolean isShow = false;
	Context context = null;

	public load_alert(Context context) {
		this.context = context;
	}

	public void show(String str) {
		isShow = true;
		// Title and message are set only on first creation, so a later show with different text
		// reuses the first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage(str == null ? "正在加载。。。" : str);
		}
		progressDialog.show();
	}

	public void hide() {
		isShow = false;
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}
}
