/*
 * Carries the six string fields of a WeChat Pay order response: appid, noncestr, partnerid,
 * prepayid, timestamp and sign. appid and partnerid can be set but have no getter here.
 */
package com.midanor.caishichang.data;

/**
 * 微信支付下单返回的信息
 */
public class WXOrderInfoBean {

	private String appid;
	private String noncestr;
	private String partnerid;
	private String prepayid;
	private String timestamp;
	private String sign;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Kept as a string, so the value passes through exactly as received with no numeric
	 * conversion.
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
