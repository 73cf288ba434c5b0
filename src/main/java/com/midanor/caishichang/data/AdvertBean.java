/*
 * Holds one advert's image URL, a value string and a key, with constructors that set the key to
 * "0" when none is given.
 */
package com.midanor.caishichang.data;

/**
 * 广告位实体
 */
public class AdvertBean {
	private String imgUrl;
	private String advValue;
	private String advKey;
	
	public AdvertBean() {
		super();
	}
	/**
	 * Delegates to the three-argument constructor, so advKey becomes "0"; the advUrl argument is
	 * stored in advValue.
	 */
	public AdvertBean(String imgUrl, String advUrl) {
		this(imgUrl, advUrl, "0");
	}
	public AdvertBean(String imgUrl, String advUrl, String advKey) {
		super();
		this.imgUrl = imgUrl;
		this.advValue = advUrl;
		this.advKey = advKey;
	}
	public AdvertBean(String imgUrl) {
		super();
		this.imgUrl = imgUrl;
		
		//如果没有赋值，默认为0
		this.advKey = "0";
	}
	public void setAdvKey(String advKey) {
		this.advKey = advKey;
	}
	public String getAdvKey() {
		return advKey;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * getAdvUrl and setAdvUrl read and write advValue; the class has no field named advUrl.
	 */
	public String getAdvUrl() {
		return advValue;
	}
	public void setAdvUrl(String advUrl) {
		this.advValue = advUrl;
	}
	
	
	
}
