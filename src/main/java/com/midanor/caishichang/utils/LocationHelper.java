/*
 * Wraps a Baidu LocationClient for a one-shot fix. The constructor asks for bd09ll coordinates
 * with full address data and registers this object as the listener, and start begins locating. The
 * first result stops the client and is then handed to the callback set through
 * setmLocationCallback, if one is set.
 */
package com.midanor.caishichang.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 单次定位，结果交给回调
 */
public class LocationHelper implements BDLocationListener {
	private LocationClient mClient;
	private LocationCallback mLocationCallback;

	public interface LocationCallback {
		void onReceiveLocation(BDLocation location);
	}

	public LocationHelper(Context context) {
		mClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mClient.setLocOption(option);
		mClient.registerLocationListener(this);
	}

	public void setmLocationCallback(LocationCallback callback) {
		mLocationCallback = callback;
	}

	public void start() {
		mClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stopping before the callback means no further fixes arrive until start is called again.
		mClient.stop();
		if (mLocationCallback != null) {
			mLocationCallback.onReceiveLocation(location);
		}
	}
}
