/*
 * Holds one product line of an order as plain strings: id, image, title, price, count, spec,
 * danwei and goods type. Each has a getter and a setter.
 */
package com.midanor.caishichang.data;

/**
 * 订单中的商品
 */
public class OrderProductBean {

	private String id;
	private String imgUrl;
	private String title;
	/**
	 * Price and count are stored as text, so any subtotal must parse them, and non-numeric text
	 * would fail at that point rather than here.
	 */
	private String price;
	private String num;
	/**
	 * 商品参数
	 */
	private String property;
	private String danwei;
	/**
	 * 商品类型
	 */
	private String goods_type;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

}
