/*
 * Exposes a goods subcategory entry's id, name and hot flag; the class declares no setter or
 * constructor that fills them.
 */
package com.midanor.caishichang.data;

/**
 * 商品子分类条目
 */
public class GoodsItemBean {

	private String id;
	private String name;
	private boolean isHot;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isHot() {
		return isHot;
	}

}
