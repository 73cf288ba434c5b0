/*
 * Holds one article entry: id, title, content and photo are readable, while addtime can only be
 * set.
 */
package com.midanor.caishichang.model;

/**
 * 食疗文章条目
 */
public class ShowCategoryItemBean {

	private String id;
	private String title;
	private String content;
	private String addtime;
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

}
