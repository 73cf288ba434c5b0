/*
 * Plain record of one coin entry: time, amount and order number, all kept as strings.
 */
package com.midanor.caishichang.data;

/**
 * 金币记录
 */
public class CoinBean {

	private String time;
	/**
	 * The amount is a string; parse it before doing arithmetic.
	 */
	private String num;
	private String ddno;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDdno() {
		return ddno;
	}

	public void setDdno(String ddno) {
		this.ddno = ddno;
	}

}
