/*
 * Category menu entry with a string id and display text; ClassItemAdapter shows the text.
 */
package com.midanor.caishichang.dao.model;

/**
 * 分类菜单条目
 */
public class ClassItemBean {

	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
