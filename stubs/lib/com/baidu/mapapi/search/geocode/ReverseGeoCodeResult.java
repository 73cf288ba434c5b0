// Stand-in for the Baidu search SDK: the address found for coordinates (none when error is set).
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	/**
	 * Baidu's AddressComponent also carries street name and number; this stub keeps only province,
	 * city and district.
	 */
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

	ReverseGeoCodeResult(BDLocation place) {
		super(ERRORNO.NO_ERROR);
		mAddress = place.getAddrStr();
		mAddressDetail = new AddressComponent();
		mAddressDetail.province = place.getProvince();
		mAddressDetail.city = place.getCity();
		mAddressDetail.district = place.getDistrict();
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
