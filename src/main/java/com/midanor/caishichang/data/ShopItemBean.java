/*
 * Holds one shop list entry: ids and a type, plus a logo, a title and three description lines. The
 * three description lines have getters but no setters, so only the five-argument constructor can
 * fill them. id can be set but not read back.
 */
package com.midanor.caishichang.data;

/**
 * 店铺列表条目
 */
public class ShopItemBean {

	private String id;
	private String shopId;
	private String type;
	private String shopLogoUrl;
	private String shopTitle;
	private String shopDesc1;
	private String shopDesc2;
	private String shopDesc3;

	/**
	 * Leaves every field null, and the description lines then stay null for good.
	 */
	public ShopItemBean() {
		super();
	}

	/**
	 * Fills logo, title and the three description lines; id, shopId and type stay null until their
	 * setters run.
	 */
	public ShopItemBean(String shopLogoUrl, String shopTitle, String shopDesc1,
			String shopDesc2, String shopDesc3) {
		super();
		this.shopLogoUrl = shopLogoUrl;
		this.shopTitle = shopTitle;
		this.shopDesc1 = shopDesc1;
		this.shopDesc2 = shopDesc2;
		this.shopDesc3 = shopDesc3;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getShopLogoUrl() {
		return shopLogoUrl;
	}

	public void setShopLogoUrl(String shopLogoUrl) {
		this.shopLogoUrl = shopLogoUrl;
	}

	public String getShopTitle() {
		return shopTitle;
	}

	public void setShopTitle(String shopTitle) {
		this.shopTitle = shopTitle;
	}

	public String getShopDesc1() {
		return shopDesc1;
	}

	public String getShopDesc2() {
		return shopDesc2;
	}

	public String getShopDesc3() {
		return shopDesc3;
	}

}
