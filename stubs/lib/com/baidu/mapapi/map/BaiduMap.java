// Stand-in for the Baidu map SDK (a renderer): the map behind a MapView. It keeps what the app gives
// it (location layer, location data, centre and zoom, click listener); nothing is drawn. A test plays
// the user's tap by calling getOnMapClickListener().onMapClick(new LatLng(...)).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private MyLocationConfiguration mLocationConfiguration;
	private boolean mMyLocationEnabled;
	private MyLocationData mMyLocationData;
	private LatLng mCenter;
	private float mZoom;
	private OnMapClickListener mOnMapClickListener;

	BaiduMap() {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mLocationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	/**
	 * Takes effect at once in this stub; Baidu animates to the new centre and zoom.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		mCenter = update.target;
		mZoom = update.zoom;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	/** For tests: the listener the app set, to play a tap on the map. */
	public OnMapClickListener getOnMapClickListener() {
		return mOnMapClickListener;
	}
}
