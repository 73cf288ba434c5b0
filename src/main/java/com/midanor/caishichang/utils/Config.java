/*
 * Fixed server addresses: AppUtil.showShare prefixes IMG_HOST to image paths and HOST to relative
 * links.
 */
package com.midanor.caishichang.utils;

public class Config {

	public static final String IMG_HOST = "http://market.example/";
	// 接口地址
	public static final String HOST = "https://market.example/api/";

	public static final String LIFE_HOST = "http://market.example/m/index.php/news/shenghuo.html";

	public static final String MAIN_HOST = "http://market.example/m/";
}
