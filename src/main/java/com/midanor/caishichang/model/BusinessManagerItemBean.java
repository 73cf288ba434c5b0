/*
 * Holds one merchant order row: id, order number, goods name, date and price, all as strings. id
 * can be set but has no getter here.
 */
package com.midanor.caishichang.model;

/**
 * 商家订单条目
 */
public class BusinessManagerItemBean {

	private String id;
	private String orderNumber;
	private String goodName;
	private String date;
	/**
	 * Text as received, so totals across rows need parsing.
	 */
	private String price;

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
