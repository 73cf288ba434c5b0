/*
 * Fetches a server-provided HTML page (content id 18) for the user's discounts and shows it in a
 * WebView. The response's name replaces the screen title. Two buttons are also looked up from the
 * layout here.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyYouhuiActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener{

	WebView mWebView;
	Button mSend_qr;
	Button mGet_youhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_youhui);
		setTitle("我的优惠");
		mWebView = (WebView)findViewById(R.id.webview);
		mSend_qr = (Button)findViewById(R.id.send_qr);
		mGet_youhui = (Button)findViewById(R.id.get_youhui);
		addData();
	}
	
	private void addData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "18");
		// The token is read through the inherited pref field; an empty string is sent when none is
		// saved.
		map.put("token", pref.getString("pref_token", ""));
    	GetStrAsyncTask task = new GetStrAsyncTask();
    	task.setOnCompleteListener(this);
    	task.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://market.example/api/?action=pweb&control=content", map);
	}

	@Override
	public void complete(String str) {
		if (TextUtils.isEmpty(str)) {
            Util.showToast(this, "获取失败!");
        } else {
            try {
                JSONObject obj = new JSONObject(str);
                String code = obj.getString("returns");
                // Code "0" shows the server's message, "1" renders the page, and any other code
                // leaves the screen unchanged.
                if("0".equals(code)) {
                    Util.showToast(this, obj.getString("message"));
                } else if ("1".equals(code)) {
					setTitle(obj.getString("name"));
					// The HTML is loaded with an empty base URL as text/html in UTF-8.
					mWebView.loadDataWithBaseURL("", obj.getString("content"), "text/html","utf-8", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
