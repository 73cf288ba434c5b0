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
