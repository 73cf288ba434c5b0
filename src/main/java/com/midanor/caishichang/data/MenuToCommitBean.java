/*
 * Holds one line of an order being submitted: id, image URL, title, two price strings and an int
 * count of that item.
 */
package com.midanor.caishichang.data;

/**
 * 支付提交的菜单
 * 
 */
public class MenuToCommitBean
{
	private String id;
	private String imgUrl;
	private String title;
	private String priceOff;
	private String priceOld;
	//该类型商品的数目
	private int number;

	public MenuToCommitBean()
	{
		super();
	}

	/**
	 * Leaves id null and number 0, so the count must be set through setNumber; the price strings
	 * are stored unparsed.
	 */
	public MenuToCommitBean(String imgUrl, String title, String priceOff, String priceOld) {
		super();
		this.imgUrl = imgUrl;
		this.title = title;
		this.priceOff = priceOff;
		this.priceOld = priceOld;
	}
	

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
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

	public int getNumber()
	{
		return number;
	}

	/**
	 * Accepts any int without checks, including 0 or negatives.
	 */
	public void setNumber(int number)
	{
		this.number = number;
	}

}
