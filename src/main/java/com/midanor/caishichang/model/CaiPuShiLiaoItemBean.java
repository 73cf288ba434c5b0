/*
 * Holds one recipe or diet-therapy entry: id, title and photo are readable, while tid can only be
 * set.
 */
package com.midanor.caishichang.model;

/**
 * 菜谱食疗条目
 */
public class CaiPuShiLiaoItemBean {

	private String id;
	private String tid;
	private String title;
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
