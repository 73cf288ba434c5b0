// Stand-in for ShareSDK 2.x: the account a Platform holds after an authorization.
package cn.sharesdk.framework;

public class PlatformDb {
	private String mUserId;

	public String getUserId() {
		return mUserId;
	}

	void setUserId(String userId) {
		mUserId = userId;
	}
}
