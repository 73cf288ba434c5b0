/*
 * Holds one day's dish of a set meal as four strings: the weekday, photo, title and price, each
 * with a getter and a setter.
 */
package com.midanor.caishichang.data;

/**
 * 套餐中每天的菜品
 */
public class PerDaoCanBean {

	/**
	 * 星期，"1"到"7"
	 */
	private String week;
	private String photo;
	private String title;
	/**
	 * Kept as text, so sums across the week need parsing.
	 */
	private String price;

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
