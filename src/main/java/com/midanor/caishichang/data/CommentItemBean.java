/*
 * Holds one comment's id, commenter name, photo, three separate scores and message text, all as
 * strings.
 */
package com.midanor.caishichang.data;

public class CommentItemBean {
	//评论ID
	private String id;
	//昵称
	private String name;
	//头像
	private String photo;
	//商品评分
	private String spping;
	//服务评分
	private String fhping;
	//物流评分
	private String wlping;
	//评论内容
	private String message;
	
	/**
	 * The only constructor, so every field must be supplied at creation and the class cannot be
	 * built through a no-argument constructor. The three score arguments are positional Strings
	 * with no range checks, so swapping their order still compiles but stores each score in the
	 * wrong field.
	 */
	public CommentItemBean(String id, String name, String photo, String spping,
			String fhping, String wlping, String message) {
		super();
		this.id = id;
		this.name = name;
		this.photo = photo;
		this.spping = spping;
		this.fhping = fhping;
		this.wlping = wlping;
		this.message = message;
	}
	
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
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getSpping() {
		return spping;
	}
	public void setSpping(String spping) {
		this.spping = spping;
	}
	public String getFhping() {
		return fhping;
	}
	public void setFhping(String fhping) {
		this.fhping = fhping;
	}
	public String getWlping() {
		return wlping;
	}
	public void setWlping(String wlping) {
		this.wlping = wlping;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
