// Stand-in for ShareSDK's OnekeyShare (sharing): show() records what would be shared; a test reads it
// with getLastShared(). No share sheet is drawn: no platform client app is on this machine.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {
	private static Map<String, String> sLastShared;

	private final HashMap<String, String> mParams = new HashMap<String, String>();
	private boolean mSSODisabled;

	/**
	 * Only recorded in this stub; OnekeyShare then authorizes through a web page, not the client
	 * app.
	 */
	public void disableSSOWhenAuthorize() {
		mSSODisabled = true;
	}

	public void setTitle(String title) {
		mParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		mParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		mParams.put("text", text);
	}

	public void setImagePath(String imagePath) {
		mParams.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		mParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		mParams.put("url", url);
	}

	public void setSite(String site) {
		mParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		mParams.put("siteUrl", siteUrl);
	}

	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			sLastShared = Collections.unmodifiableMap(new HashMap<String, String>(mParams));
		}
	}

	/** For tests: the fields of the last share shown (keys title, titleUrl, text, imagePath, imageUrl,
	 * url, site, siteUrl), or null if nothing was shared yet. */
	public static synchronized Map<String, String> getLastShared() {
		return sLastShared;
	}
}
