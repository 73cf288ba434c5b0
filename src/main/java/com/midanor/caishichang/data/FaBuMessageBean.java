/*
 * Holds one published message as plain strings: id, title, content, time, is_by and a review
 * status. Each has a getter and a setter, and nothing is parsed or checked, so time and status
 * keep whatever text the caller set and must be compared as strings.
 */
package com.midanor.caishichang.data;

/**
 * 发布的信息
 */
public class FaBuMessageBean {

	private String id;
	private String title;
	private String content;
	private String time;
	private String is_by;
	/**
	 * 审核状态
	 */
	private String status;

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

	public String getIs_by() {
		return is_by;
	}

	public void setIs_by(String is_by) {
		this.is_by = is_by;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
