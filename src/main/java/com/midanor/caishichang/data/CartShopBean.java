/*
 * Serializable shop header for the cart that keeps id, name and type as strings.
 */
package com.midanor.caishichang.data;

import java.io.Serializable;

/**
 * 购物车中的店铺
 */
public class CartShopBean implements Serializable {

	/**
	 * A fixed version id keeps streams that share this field layout readable.
	 */
	private static final long serialVersionUID = 1L;

	private String shopId;
	private String shopName;
	private String shopType;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopType() {
		return shopType;
	}

}
