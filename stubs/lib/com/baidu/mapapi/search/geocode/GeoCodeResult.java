// Stand-in for the Baidu search SDK: the coordinates found for an address (none when error is set).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng mLocation;

	public GeoCodeResult(ERRORNO error) {
		super(error);
	}

	GeoCodeResult(LatLng location) {
		super(ERRORNO.NO_ERROR);
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
