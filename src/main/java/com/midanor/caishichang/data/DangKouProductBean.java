/*
 * Serializable stall product that can be passed between screens. Prices, postage and weight are
 * all kept as strings. An isSelected flag starts false and changes only through setSelected.
 */
package com.midanor.caishichang.data;

import java.io.Serializable;

/**
 * 档口的商品
 */
public class DangKouProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String imgUrl;
	private String title;
	/**
	 * 优惠价格
	 */
	private String priceOff;
	/**
	 * 原价
	 */
	private String priceOld;
	/**
	 * 是否包邮
	 */
	private String postage;
	/**
	 * 重量
	 */
	private String weight;
	private String danwei;
	/**
	 * Not transient, so the selection is serialized with the product when the bean is passed on.
	 */
	private boolean isSelected = false;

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

	public String getPriceOff() {
		return priceOff;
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

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
