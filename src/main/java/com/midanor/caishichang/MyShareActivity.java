/*
 * Shows the user's share count from local preferences and loads a server-provided HTML page
 * (content id 14) into a WebView. The response's name replaces the screen title.
 */
package com.midanor.caishichang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShareActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener{

	TextView mShareNum;
	WebView mWebView;
	/**
	 * Its own handle on the "zscsc" preferences, separate from the inherited pref field.
	 */
	SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share);
		setTitle("我的分享");
		pre = getSharedPreferences("zscsc", MODE_PRIVATE);
		initView();
		addData();
	}

	private void initView() {
		mShareNum = (TextView)findViewById(R.id.share_num);
		mWebView = (WebView)findViewById(R.id.webview);
	}
	
	private void addData() {
		String num = pre.getString("share_num", "0");
		// A stored empty string also falls back to "0".
		if (TextUtils.isEmpty(num)) {
			num = "0";
		}
		mShareNum.setText(num);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", pre.getString("pref_token", ""));
		// The id selects which content page the server returns; the token comes from the same
		// preferences file.
		map.put("id", "14");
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
                // Code "0" shows the server's message; any other code besides "1" is ignored
                // without feedback.
                if("0".equals(code)) {
                    Util.showToast(this, obj.getString("message"));
                } else if ("1".equals(code)) {
					setTitle(obj.getString("name"));
					// The HTML string is rendered with an empty base URL, so the page itself must
					// supply any absolute links it needs.
					mWebView.loadDataWithBaseURL("", obj.getString("content"), "text/html",
						"utf-8", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
