/*
 * Loads a piece of web content into a WebView. onCreate binds the views and calls addData, which
 * skips the request with a toast when there is no network. Otherwise it posts a fixed id and the
 * stored token in a background task, and complete receives the response text.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeShareActivity extends BaseActivity implements
		GetStrAsyncTask.OnCompleteListener {
    Button mButton;
    WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_share);
		setTitle("二维码分享");
		mButton = (Button)findViewById(R.id.share_to_friend);
		mWebView = (WebView)findViewById(R.id.webview);
		addData();
	}
	private void addData() {
		if (!AppUtil.checkNetWork(this)) {
			toast("请检查网络连接");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "19");
		// The token is read from the preferences under pref_token.
		map.put("token", pref.getString("pref_token", ""));
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=pweb&control=content", map);
	}

	@Override
	public void complete(String result) {
		// An empty result shows a failure toast. Code "0" shows the server's message; code "1"
		// sets the title from "name" and renders "content" as HTML. Any other code, or JSON that
		// fails to parse, leaves the screen unchanged.
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "获取失败!");
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				if ("0".equals(code)) {
					Util.showToast(this, obj.getString("message"));
				} else if ("1".equals(code)) {
					setTitle(obj.getString("name"));
					mWebView.loadDataWithBaseURL("", obj.getString("content"), "text/html", "utf-8", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
