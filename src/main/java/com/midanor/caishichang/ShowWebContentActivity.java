/*
 * Shows one item's HTML detail. It reads the item id and an optional endpoint query from the
 * Intent and posts them with the saved login token. On a successful reply it sets the screen title
 * and loads the returned HTML into the WebView.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowWebContentActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener {
    WebView mWebView;
    private String id;
    String uri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_content);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        uri = intent.getStringExtra("uri");
        // Without a uri extra the generic content endpoint is used; the list screens pass their
        // own query string instead.
        if (TextUtils.isEmpty(uri)){
            uri = "?action=pweb&control=content" ;
        }
        mWebView = (WebView) findViewById(R.id.id_web_content);
         getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // pref is inherited from BaseActivity. The token is sent only when one is stored, so
        // logged-out users still make the request, just without it.
        String token = pref.getString("pref_token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        ProgressDialog mDialog = new ProgressDialog(this,
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mDialog.setMessage("正在加载数据...");
        // The progress dialog is handed to the task rather than shown here.
        GetStrAsyncTask task = new GetStrAsyncTask(mDialog);
        task.setOnCompleteListener(this);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.market.example/api/"+uri, params);
    }

    @Override
    public void complete(String result) {
        if (TextUtils.isEmpty(result)) {
            Util.showToast(this, "获取失败!");
        } else {
            try {
                JSONObject jsonobj = new JSONObject(result);
                String status = jsonobj.getString("returns");
                if ("0".equals(status)) {
                    Util.showToast(this, jsonobj.getString("message"));
                } else if ("1".equals(status)) {//获取成功
                    setTitle(jsonobj.getString("name"));//设置标题
                    // The content field is rendered as UTF-8 HTML with an empty base URL.
                    mWebView.loadDataWithBaseURL("", jsonobj.getString("content"), "text/html", "utf-8", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
