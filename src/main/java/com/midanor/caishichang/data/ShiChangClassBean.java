/*
 * Holds a first-level market category with its id, name and delivery note, plus its list of
 * ClassGoodsBean children.
 */
package com.midanor.caishichang.data;

import java.util.List;

/**
 * 市场的一级分类，带子分类列表
 */
public class ShiChangClassBean {

	private String id;
	private String name;
	/**
	 * 配送说明
	 */
	private String peisong;
	private List<ClassGoodsBean> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeisong() {
		return peisong;
	}

	public void setPeisong(String peisong) {
		this.peisong = peisong;
	}

	/**
	 * Null until setList is called.
	 */
	public List<ClassGoodsBean> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getList.
	 */
	public void setList(List<ClassGoodsBean> list) {
		this.list = list;
	}

}
