/*
 * Holds one saved goods item for a favourites or history list: its own id, a pid, the goods type,
 * and title, image, price and sold count as strings. A hide flag can be set but is not readable
 * through this class.
 */
package com.midanor.caishichang.data;

/**
 * 收藏（或浏览记录）中的商品
 */
public class ShouChanItemBean {

	private String id;
	/**
	 * Kept separate from id; the class never derives one from the other.
	 */
	private String pid;
	/**
	 * 商品类型
	 */
	private String type;
	private String goodsTitle;
	private String goodsImgUrl;
	private String goodsPrice;
	private String sold_num;
	/**
	 * Starts false; only setHide changes it.
	 */
	private boolean hide;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public void setGoodsTitle(String goodsTitle) {
		this.goodsTitle = goodsTitle;
	}

	public String getGoodsImgUrl() {
		return goodsImgUrl;
	}

	public void setGoodsImgUrl(String goodsImgUrl) {
		this.goodsImgUrl = goodsImgUrl;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getSold_num() {
		return sold_num;
	}

	public void setSold_num(String sold_num) {
		this.sold_num = sold_num;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

}
