/*
 * Pairs a uid with a list of CartListItemBean entries and prints both in toString.
 */
package com.midanor.caishichang.dao.model;

import java.util.List;

public class GoodsCategoryBean {

	String uid;
	List<CartListItemBean> product_lists;
	
	
	@Override
	public String toString() {
		return "GoodsCategoryBean [uid=" + uid + ", product_lists="+ product_lists + "]";
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The good_lists getter and setter read and write the product_lists field, so the accessor
	 * name and the field name differ.
	 */
	public List<CartListItemBean> getGood_lists() {
		return product_lists;
	}

	public void setGood_lists(List<CartListItemBean> good_lists) {
		this.product_lists = good_lists;
	}

}
