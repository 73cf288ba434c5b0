/*
 * Serializable cart item, so it can move between screens intact. It carries the product, shop,
 * chosen parameter, quantity and price together, plus an isChecked selection flag that starts
 * false. getTotalPrice computes the line amount as a float from price and num.
 */
package com.midanor.caishichang.data;

import java.io.Serializable;

/**
 * 购物车中的一件商品
 */
public class CartProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pid;
	/**
	 * 店铺ID
	 */
	private int uid;
	/**
	 * 开订时间
	 */
	private String date;
	private String param;
	private String paramName;
	private int num;
	/**
	 * 邮费
	 */
	private int youdi_price;
	/**
	 * A float: prices such as 0.1 cannot be stored exactly, so totals may show small rounding.
	 */
	private float price;
	private String photo;
	private String title;
	/**
	 * 来源
	 */
	private String from;
	private String type;
	private int kucun_num;
	/**
	 * Starts false, so a new item is unchecked until setChecked is called.
	 */
	private boolean isChecked = false;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setYoudi_price(int youdi_price) {
		this.youdi_price = youdi_price;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getKucun_num() {
		return kucun_num;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * 单价乘以数量
	 */
	public float getTotalPrice() {
		// Recomputed on every call; e.g. price 3.5 and num 2 give 7.0, and num 0 gives 0.
		return price * num;
	}

}
