/*
 * One row of the cart table as a mutable holder. Most fields are public and also have getters and
 * setters, so either route can change them. The price is a double and quantity and postage are
 * ints. No total is computed here.
 */
package com.midanor.caishichang.dao.model;

/**
 * 购物车表的一条记录
 */
public class CartListItemBean {

	/**
	 * Has no accessor, so it is reachable only as a public field.
	 */
	public int _id;
	public int pid;
	public int uid;
	public int parm;
	public String parmname;
	public String date;
	public int num;
	public int postage;
	public String img;
	public String name;
	public String shop;
	/**
	 * A double, whereas CartProductBean uses a float price, so copying between them can round the
	 * value.
	 */
	public double price;
	public String from;
	/**
	 * The only private field, and separate from the int uid.
	 */
	private String userId;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getParm() {
		return parm;
	}

	public void setParm(int parm) {
		this.parm = parm;
	}

	public String getParmname() {
		return parmname;
	}

	public void setParmname(String parmname) {
		this.parmname = parmname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getPostage() {
		return postage;
	}

	public void setPostage(int postage) {
		this.postage = postage;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
