/*
 * Canteen shop whose logo, name, rating and distance are fixed display strings from the
 * constructor; only id can change, through setId.
 */
package com.midanor.caishichang.data;

/**
 * 食堂店铺
 */
public class CanteenShopBean {

	private String id;
	private String logoUrl;
	private String name;
	/**
	 * 评分
	 */
	private String rate;
	/**
	 * 距离
	 */
	private String distance;

	/**
	 * id is not a constructor argument and stays null until setId is called.
	 */
	public CanteenShopBean(String logoUrl, String name, String rate, String distance) {
		super();
		this.logoUrl = logoUrl;
		this.name = name;
		this.rate = rate;
		this.distance = distance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public String getRate() {
		return rate;
	}

	public String getDistance() {
		return distance;
	}

}
