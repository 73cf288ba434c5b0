// Stand-in for ShareSDK 2.x (sign-in and sharing): hands out one Platform per known platform name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final String[] NAMES = { "QQ", "Wechat", "SinaWeibo" };
	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/**
	 * Does nothing in this stub; ShareSDK loads its platform configuration here.
	 */
	public static void initSDK(Context context) {
	}

	/** The platform of that name ("QQ", "Wechat", "SinaWeibo"), or null for an unknown name. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			for (String known : NAMES) {
				if (known.equals(name)) {
					platform = new Platform(name);
					sPlatforms.put(name, platform);
				}
			}
		}
		return platform;
	}
}
