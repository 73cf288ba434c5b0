/*
 * Enables JavaScript and exposes a bridge object named ptsWebView, whose postMessage parses a JSON
 * object into a string map and hands it to the public delega on the main thread. A WebViewClient
 * reports each finished page with true and each load error with false, along with the URL, to the
 * optional ComepleteListener.
 */
package ptsTool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 首页用的WebView：页面通过JS对象ptsWebView.postMessage(json)调用原生功能，
 * json的键值交给delega；页面加载完成或失败通过ComepleteListener通知。
 */
public class ptsWebView extends WebView {

	/**
	 * Read when a message is delivered on the main thread, so whichever delegate is set at that
	 * moment receives it.
	 */
	public ptsWebViewDelegate delega;
	private ComepleteListener mCompleteListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ptsWebViewDelegate {
		void ptsWebViewAction(Map<String, String> map);
	}

	public interface ComepleteListener {
		void complete(boolean ok, String url);
	}

	public ptsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// Only methods annotated @JavascriptInterface can be called from page scripts, so
		// postMessage is the single entry point.
		addJavascriptInterface(new JsBridge(), "ptsWebView");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mCompleteListener != null) {
					mCompleteListener.complete(true, url);
				}
			}

			// 只在主页面加载出错时回调
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (mCompleteListener != null) {
					mCompleteListener.complete(false, failingUrl);
				}
			}
		});
	}

	public void setOnCompleteListener(ComepleteListener listener) {
		mCompleteListener = listener;
	}

	private class JsBridge {

		// JS线程调用，转到主线程交给delega
		@JavascriptInterface
		public void postMessage(String json) {
			final Map<String, String> map = new HashMap<String, String>();
			try {
				JSONObject obj = new JSONObject(json);
				Iterator<String> keys = obj.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// optString turns numbers, nested objects and arrays into text, so every value
					// arrives as a String; {"n":1} gives n mapped to "1".
					map.put(key, obj.optString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is logged and dropped, and the delegate hears nothing.
				return;
			}
			// Each message builds its own map on the bridge thread, which is then only read on the
			// main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (delega != null) {
						delega.ptsWebViewAction(map);
					}
				}
			});
		}
	}
}
