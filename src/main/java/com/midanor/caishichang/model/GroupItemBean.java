/*
 * Groups cart products under one shop's uid and name. Fields are set once by the constructor and
 * only read afterwards.
 */
package com.midanor.caishichang.model;

import com.midanor.caishichang.data.CartProductBean;

import java.util.List;

/**
 * 按店铺分组的购买商品
 */
public class GroupItemBean {

	private String uid;
	private String name;
	private List<CartProductBean> buyItemBeans;

	/**
	 * Keeps the given list itself, not a copy, so changes made to it elsewhere show through
	 * getBuyItemBeans.
	 */
	public GroupItemBean(String uid, String name, List<CartProductBean> buyItemBeans) {
		this.uid = uid;
		this.name = name;
		this.buyItemBeans = buyItemBeans;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public List<CartProductBean> getBuyItemBeans() {
		return buyItemBeans;
	}

}
