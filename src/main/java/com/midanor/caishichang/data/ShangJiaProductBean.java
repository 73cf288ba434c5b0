/*
 * Groups one merchant's part of an order: sid, zhuangtai, message, yhid, item and coupon counts,
 * the merchant's coupons and products, shop type, name and photo, and two double totals, one
 * before discount and one after. The fields are package-private, so classes in the same package
 * can read and write them without going through the setters.
 */
package com.midanor.caishichang.data;

import java.util.List;

/**
 * 商家产品对象
 * 
 */
public class ShangJiaProductBean {
	
	String sid;
	String zhuangtai;
	String message;
	String yhid;
	int num;
	/**
	 * Kept separately from couponBeans, so nothing here keeps this count equal to the list's size.
	 */
	int youhuijuannum;
	List<MyCouponBean> couponBeans;
	List<OrderProductBean> products;
	/**
	 * Starts as an empty string, as do name and photo, while sid, zhuangtai, message and yhid
	 * start null.
	 */
	String shop_type="";
	/**
	 * 未优惠前的总价格
	 */
	double paytotal=0.00;
	
	/**
	 * 优惠之后的总价格
	 */
	double discount_paytotal=0.00;
	
	String name="";
	
	String photo="";
	
	/**
	 * Leaves both lists null, so callers must set them before iterating; the counts and totals
	 * start at zero.
	 */
	public ShangJiaProductBean() {
		
	}
	
	
	public double getPaytotal() {
		return paytotal;
	}
	/**
	 * The totals are doubles, so binary rounding applies (0.1 + 0.2 gives 0.30000000000000004),
	 * and amounts need rounding when formatted for display.
	 */
	public void setPaytotal(double paytotal) {
		this.paytotal = paytotal;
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

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}



	public int getYouhuijuannum() {
		return youhuijuannum;
	}



	public void setYouhuijuannum(int youhuijuannum) {
		this.youhuijuannum = youhuijuannum;
	}



	public List<MyCouponBean> getCouponBeans() {
		return couponBeans;
	}

	public void setCouponBeans(List<MyCouponBean> couponBeans) {
		this.couponBeans = couponBeans;
	}



	public List<OrderProductBean> getProducts() {
		return products;
	}



	public void setProducts(List<OrderProductBean> products) {
		this.products = products;
	}




	public double getDiscount_paytotal() {
		return discount_paytotal;
	}




	public void setDiscount_paytotal(double discount_paytotal) {
		this.discount_paytotal = discount_paytotal;
	}




	public String getMessage() {
		return message;
	}




	public void setMessage(String message) {
		this.message = message;
	}




	public String getSid() {
		return sid;
	}




	public void setSid(String sid) {
		this.sid = sid;
	}




	public String getZhuangtai() {
		return zhuangtai;
	}




	public void setZhuangtai(String zhuangtai) {
		this.zhuangtai = zhuangtai;
	}




	public String getYhid() {
		return yhid;
	}




	public void setYhid(String yhid) {
		this.yhid = yhid;
	}




	public String getShop_type() {
		return shop_type;
	}




	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}
	
	
}
