// Stand-in for the Baidu map SDK: a named place on the map that the user tapped.
package com.baidu.mapapi.map;

public class MapPoi {
	private final String mName;

	public MapPoi(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
