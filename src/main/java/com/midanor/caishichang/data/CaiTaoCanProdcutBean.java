/*
 * Serializable product line for a set-meal order, so it can be put in an Intent or Bundle.
 * getTotalPrice derives the line total from price and num each time it is called.
 */
package com.midanor.caishichang.data;

import java.io.Serializable;

/**
 * 套餐下单的商品
 */
public class CaiTaoCanProdcutBean implements Serializable {

	/**
	 * A fixed version id keeps streams that share this field layout readable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * 店铺ID
	 */
	private String sid;
	private String name;
	private String photo;
	private double price;
	/**
	 * 重量
	 */
	private double zhongliang;
	private int num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setZhongliang(double zhongliang) {
		this.zhongliang = zhongliang;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * 单价乘以数量
	 */
	public double getTotalPrice() {
		// Computed on each call, so it follows later setNum or setPrice calls; e.g. price 2.5 and
		// num 4 give 10.0, and num 0 gives 0.
		return price * num;
	}

}
