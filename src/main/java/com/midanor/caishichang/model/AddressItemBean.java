/*
 * Holds one delivery address: province, city and area ids, the detailed address, contact name and
 * phone, two double coordinates and a default flag, each with a getter and a setter.
 */
package com.midanor.caishichang.model;

/**
 * 收货地址
 */
public class AddressItemBean {

	private String id;
	private String provinceId;
	private String cityId;
	private String areaId;
	/**
	 * 详细地址
	 */
	private String xyaddress;
	private String name;
	private String tel;
	/**
	 * 经纬度
	 */
	private double longlatx;
	/**
	 * Paired with longlatx; both stay 0.0 until set.
	 */
	private double longlaty;
	/**
	 * 是否默认地址
	 */
	private boolean isDefault;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getXyaddress() {
		return xyaddress;
	}

	public void setXyaddress(String xyaddress) {
		this.xyaddress = xyaddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getLonglatx() {
		return longlatx;
	}

	public void setLonglatx(double longlatx) {
		this.longlatx = longlatx;
	}

	public double getLonglaty() {
		return longlaty;
	}

	public void setLonglaty(double longlaty) {
		this.longlaty = longlaty;
	}

	/**
	 * False until setDefault(true) is called.
	 */
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

}
