// Stand-in for ShareSDK 2.x: the Sina Weibo platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
