/*
 * Holds one menu item's id, image URL, name, description, two prices, delivery flag, sold count
 * and danwei as strings, plus a selection flag. Implementing Serializable lets an instance be
 * written out whole, selection flag included.
 */
package com.midanor.caishichang.data;

import java.io.Serializable;

public class CanteenMenuBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
	 * as long as field changes stay compatible; changing it makes old streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 5239048447977631345L;
	private String id;
	private String imgUrl;
	private String name;
	private String desc;
	/**
	 * 优惠价格
	 */
	private String priceOff;
	/**
	 * 原价
	 */
	private String priceOld;
	/**
	 * 是否送货
	 */
	private String outSend;
	/**
	 * 已售数量
	 */
	private String haveSold;
	
	private String danwei;
	
	/**
	 * Starts false and is not transient, so a serialized item keeps its selected state.
	 */
	private boolean isSelected = false;

	public CanteenMenuBean()
	{
		super();
	}

	/**
	 * Leaves id, outSend and danwei null and isSelected false, so callers set those through
	 * setters; the prices and sold count are stored as given, with no parsing or checks.
	 */
	public CanteenMenuBean(String imgUrl, String name, String desc,
			String priceOff, String priceOld, String haveSold) {
		super();
		this.imgUrl = imgUrl;
		this.name = name;
		this.desc = desc;
		this.priceOff = priceOff;
		this.priceOld = priceOld;
		this.haveSold = haveSold;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}

	public String getPriceOff()
	{
		return priceOff;
	}

	public void setPriceOff(String priceOff)
	{
		this.priceOff = priceOff;
	}

	public String getPriceOld()
	{
		return priceOld;
	}

	public void setPriceOld(String priceOld)
	{
		this.priceOld = priceOld;
	}

	public String getOutSend()
	{
		return outSend;
	}

	public void setOutSend(String outSend)
	{
		this.outSend = outSend;
	}

	public String getHaveSold()
	{
		return haveSold;
	}

	public void setHaveSold(String haveSold)
	{
		this.haveSold = haveSold;
	}

	public String getDanwei() {
		return danwei;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}
	
}
