// Stand-in for ShareSDK 2.x (sign-in): authorizing needs the platform's client app, and there is none
// on this machine, so showUser fails (onError) unless a test gave the platform an identity with
// giveIdentity(name, userId); then it completes with that user. Callbacks are posted on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private static final HashMap<String, String> sIdentities = new HashMap<String, String>();

	private final String mName;
	private final PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private boolean mSSODisabled;

	Platform(String name) {
		mName = name;
	}

	/** For tests: the user signed in to this platform's client app (null signs out). */
	public static synchronized void giveIdentity(String platformName, String userId) {
		if (userId == null) {
			sIdentities.remove(platformName);
		} else {
			sIdentities.put(platformName, userId);
		}
	}

	private static synchronized String identityOf(String platformName) {
		return sIdentities.get(platformName);
	}

	public String getName() {
		return mName;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public boolean isValid() {
		return mDb.getUserId() != null;
	}

	public void removeAccount() {
		mDb.setUserId(null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void SSOSetting(boolean disabled) {
		mSSODisabled = disabled;
	}

	/**
	 * The SSO setting and account are ignored: with no identity this fails, where ShareSDK would
	 * fall back to web authorization.
	 */
	public void showUser(String account) {
		final PlatformActionListener listener = mListener;
		final String userId = identityOf(mName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR,
								new Throwable("No " + mName + " client app on this device: authorization failed"));
					}
					return;
				}
				mDb.setUserId(userId);
				if (listener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("unionid", userId);
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}
