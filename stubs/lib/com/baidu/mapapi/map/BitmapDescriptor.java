// Stand-in for the Baidu map SDK: an image for the map (here the resource id it comes from).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
