// Stand-in for ShareSDK 2.x: the WeChat platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
