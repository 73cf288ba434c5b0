/*
 * Mirrors one row of the category table. DataBaseControl.insertBatch writes all nine string fields
 * into matching MyDataBaseHelper columns, and each has a getter and a setter.
 */
package com.midanor.caishichang.model;

/**
 * 分类表的一行
 */
public class CategoryItemBean {

	private String id;
	private String tid;
	private String name;
	private String ename;
	/**
	 * Stored as text, so ordering by it in SQL compares strings unless the column type says
	 * otherwise.
	 */
	private String sort;
	private String addtime;
	private String by1;
	private String by2;
	/**
	 * Written to MyDataBaseHelper.COLUMN_CONTENT by insertBatch.
	 */
	private String concent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getBy1() {
		return by1;
	}

	public void setBy1(String by1) {
		this.by1 = by1;
	}

	public String getBy2() {
		return by2;
	}

	public void setBy2(String by2) {
		this.by2 = by2;
	}

	public String getConcent() {
		return concent;
	}

	public void setConcent(String concent) {
		this.concent = concent;
	}

}
