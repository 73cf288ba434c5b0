/*
 * Holds the WeChat Pay identifiers as string constants; AppRegister reads APP_ID when it registers
 * the app with WeChat.
 */
package com.midanor.caishichang.pay.weixinpay;

public class Constants {

	/**
	 * 公众平台商户模块生成的ID,用于生成android的wxapi,和所有接口都相关的ID
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";

	/**
	 * 微信支付商户号，受理模式下给出
	 */
	public static final String MCH_ID = "YOUR_MCH_ID";
	/**
	 * 公众账号支付或企业号支付下用于统一下单API签名的APIKEY，请到商户后台设置
	 */
	public static final String API_KEY = "YOUR_API_KEY";

}
