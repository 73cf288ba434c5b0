/*
 * Immutable stall entry: the id, image URL, name and owning market in from are set once by the
 * constructor and have only getters.
 */
package com.midanor.caishichang.data;

/**
 * 档口
 */
public class DangKouBean {

	private String id;
	private String imgUrl;
	private String name;
	/**
	 * 所属市场
	 */
	private String from;

	public DangKouBean(String id, String imgUrl, String name, String from) {
		super();
		this.id = id;
		this.imgUrl = imgUrl;
		this.name = name;
		this.from = from;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getFrom() {
		return from;
	}

}
