// Stand-in for the Baidu location SDK (a device): after start() or requestLocation() it reports one
// BDLocation, on the main looper, to every registered listener. The fix comes from the system property
// "baidu.location" = "<lat>,<lng>,<province>,<city>,<district>,<address>"; without it the fix fails
// (no city, coordinates 4.9E-324), as on a device with no position.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/**
	 * Kept but unused: one fix per start or request, where Baidu repeats every scanSpan ms when it
	 * is 1000 or more.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			postFix();
		}
	}

	public void stop() {
		mStarted = false;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation currentFix() {
		List<BDLocation> fix = Places.read("baidu.location");
		return fix.isEmpty() ? new BDLocation() : fix.get(0);
	}
}
