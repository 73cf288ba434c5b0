/*
 * Holds one shop or goods line of an order: title, a parm status or spec, float price, int count,
 * photo, shop id, stock, a youdi_price, the chosen delivery id and the list of delivery options.
 * It is Serializable, so a whole instance can be written out with Java serialization, and every
 * field type is itself serializable.
 */
package com.midanor.caishichang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单中的一个商家（或商品）条目
 */
public class GoodItemBean implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * 状态或参数
	 */
	private String parm;
	private float price;
	private int num;
	private String photo;
	private String shopId;
	/**
	 * Settable only; no getter here.
	 */
	private int kucun_num;
	private float youdi_price;
	private String express_id;
	/**
	 * Declared as ArrayList, a concrete Serializable type, so the list serializes with the bean;
	 * it is stored by reference in setExpress_list.
	 */
	private ArrayList<String> express_list;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParm() {
		return parm;
	}

	public void setParm(String parm) {
		this.parm = parm;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setKucun_num(int kucun_num) {
		this.kucun_num = kucun_num;
	}

	public void setYoudi_price(float youdi_price) {
		this.youdi_price = youdi_price;
	}

	public String getExpress_id() {
		return express_id;
	}

	public void setExpress_id(String express_id) {
		this.express_id = express_id;
	}

	public ArrayList<String> getExpress_list() {
		return express_list;
	}

	public void setExpress_list(ArrayList<String> express_list) {
		this.express_list = express_list;
	}

}
