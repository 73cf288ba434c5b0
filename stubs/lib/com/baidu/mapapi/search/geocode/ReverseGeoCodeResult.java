// Stand-in for the Baidu search SDK: the address found for coordinates (none when error is set).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private String mAddress;
	private AddressComponent mAddressDetail;

	public ReverseGeoCodeResult(ERRORNO error) {
		super(error);
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
