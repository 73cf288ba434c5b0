/*
 * Holds one delivery option as an int id, a name and a float price; both constructors are
 * provided, and only the name has a getter.
 */
package com.midanor.caishichang.data;

/**
 * 配送方式
 */
public class ExpressBean {

	private int id;
	private String name;
	private float price;

	public ExpressBean() {
		super();
	}

	public ExpressBean(int id, String name, float price) {
		super();
		this.id = id;
		this.name = name;
		this.price = price;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(float price) {
		this.price = price;
	}

}
