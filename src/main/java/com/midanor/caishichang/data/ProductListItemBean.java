/*
 * Holds a product list entry's image, name, description, current and original price, minimum order
 * amount and sold count, all as strings. The class exposes getters only, with no setter or
 * constructor for them.
 */
package com.midanor.caishichang.data;

/**
 * 商品列表条目
 */
public class ProductListItemBean {

	private String imgUrl;
	private String name;
	private String desc;
	private String price;
	/**
	 * 原价
	 */
	private String prePrice;
	/**
	 * 起送金额
	 */
	private String outSend;
	/**
	 * 已售数量
	 */
	private String sold;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public String getPrePrice() {
		return prePrice;
	}

	public String getOutSend() {
		return outSend;
	}

	public String getSold() {
		return sold;
	}

}
