/*
 * Holds one coupon the user owns. The discount amount and spend threshold are doubles, while type,
 * summary, name, photo, owning shop, validity, goods type and the add time, count and uid are kept
 * as strings. Callers compare or format those strings themselves.
 */
package com.midanor.caishichang.data;

/**
 * 我的优惠券
 */
public class MyCouponBean {

	private String id;
	/**
	 * 优惠券类型
	 */
	private String couponType;
	/**
	 * 优惠额度
	 */
	private double hyid;
	/**
	 * 满减金额
	 */
	private double pricem;
	/**
	 * 说明
	 */
	private String summary;
	private String addtime;
	private String name;
	private String num;
	private String photo;
	private String uid;
	/**
	 * 所属商家
	 */
	private String user;
	/**
	 * 有效期
	 */
	private String yxtime;
	private String goods_type;

	/**
	 * Leaves every string null and both amounts at 0.0.
	 */
	public MyCouponBean() {
		super();
	}

	/**
	 * Fills only the summary and type; hyid and pricem stay 0.0 and the other strings stay null.
	 */
	public MyCouponBean(String summary, String couponType) {
		super();
		this.summary = summary;
		this.couponType = couponType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public double getHyid() {
		return hyid;
	}

	public void setHyid(double hyid) {
		this.hyid = hyid;
	}

	public double getPricem() {
		return pricem;
	}

	public void setPricem(double pricem) {
		this.pricem = pricem;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * addtime, num and uid have setters here but no getters, so they can only be written through
	 * this class.
	 */
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getYxtime() {
		return yxtime;
	}

	public void setYxtime(String yxtime) {
		this.yxtime = yxtime;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

}
