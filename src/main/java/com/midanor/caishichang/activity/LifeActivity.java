/*
 * Shows the life channel as a web page. A WebView with JavaScript enabled loads Config.LIFE_HOST
 * when the screen is created.
 */
package com.midanor.caishichang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.midanor.caishichang.R;
import com.midanor.caishichang.utils.Config;

/**
 * 生活频道网页
 */
public class LifeActivity extends BaseActivity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_life);
		setTitle("生活");
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());
		// Loaded once in onCreate; nothing here reloads it later.
		mWebView.loadUrl(Config.LIFE_HOST);
	}
}
