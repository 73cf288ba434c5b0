/*
 * Plain record of one browsed product. Ids are ints, while display values such as price and sold
 * count are strings kept as given. It has only getters and setters, with no logic.
 */
package com.midanor.caishichang.dao.model;

/**
 * 浏览历史记录
 */
public class BrowseHistoryModel {

	private int pid;
	private int uid;
	private String control;
	private String img;
	private String title;
	private String sold;
	/**
	 * A string, so any arithmetic needs the caller to parse it first.
	 */
	private String price;
	private String time;
	/**
	 * An int rather than a boolean; which values mean hidden is decided by callers.
	 */
	private int isHide;
	private String from;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getControl() {
		return control;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSold() {
		return sold;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsHide() {
		return isHide;
	}

	public void setIsHide(int isHide) {
		this.isHide = isHide;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
