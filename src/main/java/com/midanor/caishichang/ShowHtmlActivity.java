/*
 * Shows HTML passed in the intent's "content" extra inside a WebView, with the screen title taken
 * from the "title" extra.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.midanor.caishichang.activity.BaseActivity;

public class ShowHtmlActivity extends BaseActivity {
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_html);
		setTitle(getIntent().getStringExtra("title"));
		mWebView = (WebView)findViewById(R.id.webview);
		// With a null base URL, relative links and resources in the content have no site to
		// resolve against; the HTML is rendered as UTF-8.
		mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
		Log.e("zhang", "content---" + getIntent().getStringExtra("content"));
	}
}
