/*
 * Holds one set meal: id, image, title, the two prices, a description (pcu) and a distance, all
 * strings.
 */
package com.midanor.caishichang.data;

/**
 * 套餐
 */
public class TaoCanBean {

	private String id;
	private String imgUrl;
	private String title;
	/**
	 * Settable only; this class offers no getter for it.
	 */
	private String priceOff;
	private String priceOld;
	/**
	 * 套餐说明
	 */
	private String pcu;
	/**
	 * Text as received, not a number, so sorting by distance needs parsing.
	 */
	private String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPriceOff(String priceOff) {
		this.priceOff = priceOff;
	}

	public String getPriceOld() {
		return priceOld;
	}

	public void setPriceOld(String priceOld) {
		this.priceOld = priceOld;
	}

	public String getPcu() {
		return pcu;
	}

	public void setPcu(String pcu) {
		this.pcu = pcu;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

}
