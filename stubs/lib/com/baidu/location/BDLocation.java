// Stand-in for the Baidu location SDK: one location fix (a failed fix has no city and the coordinates
// 4.9E-324, as Baidu reports them).
package com.baidu.location;

public class BDLocation {
	private double mLatitude = Double.MIN_VALUE;
	private double mLongitude = Double.MIN_VALUE;
	/**
	 * Always 0 in this stub; Baidu reports the fix's accuracy radius.
	 */
	private float mRadius;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mAddrStr;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, String province, String city, String district, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
