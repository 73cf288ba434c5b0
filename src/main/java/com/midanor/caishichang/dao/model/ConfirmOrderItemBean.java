/*
 * Holds one shop's part of an order confirmation: its cart products, delivery options and coupons
 * as selectable StrAndBool entries, a count, a total and the chosen delivery fee. It only stores
 * values. Nothing here keeps num, totalPrice or postmoney in step with goodsList or the selected
 * options, so callers must set them.
 */
package com.midanor.caishichang.dao.model;

import com.midanor.caishichang.data.CartProductBean;

import java.util.List;

/**
 * 确认订单中一个店铺的条目
 */
public class ConfirmOrderItemBean {

	private List<CartProductBean> goodsList;
	private String name;
	/**
	 * 配送方式
	 */
	private StrAndBool[] postStyle;
	/**
	 * 优惠券
	 */
	private List<StrAndBool> youHuiList;
	/**
	 * Set separately, not derived from goodsList.
	 */
	private int num;
	/**
	 * Amounts are floats, so summed prices can show float rounding.
	 */
	private float totalPrice;
	/**
	 * 选中的配送费用
	 */
	private float postmoney;

	public List<CartProductBean> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<CartProductBean> goodsList) {
		this.goodsList = goodsList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StrAndBool[] getPostStyle() {
		return postStyle;
	}

	public void setPostStyle(StrAndBool[] postStyle) {
		this.postStyle = postStyle;
	}

	public List<StrAndBool> getYouHuiList() {
		return youHuiList;
	}

	public void setYouHuiList(List<StrAndBool> youHuiList) {
		this.youHuiList = youHuiList;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public float getPostmoney() {
		return postmoney;
	}

	public void setPostmoney(float postmoney) {
		this.postmoney = postmoney;
	}

	/**
	 * 一个可选项：名称、id、金额和是否选中
	 */
	public static class StrAndBool {
		/**
		 * Public mutable fields; nothing here ensures that only one entry in an array or list has
		 * isSelect set.
		 */
		public String content;
		public String id;
		public float price;
		public boolean isSelect;
	}

}
