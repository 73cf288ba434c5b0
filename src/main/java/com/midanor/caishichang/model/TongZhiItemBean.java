/*
 * Holds one notice or message as four strings, id, title, content and time, each with a getter and
 * a setter.
 */
package com.midanor.caishichang.model;

/**
 * 通知、消息条目
 */
public class TongZhiItemBean {

	private String id;
	private String title;
	private String content;
	private String time;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
