// Stand-in for the WeChat SDK: WeChat's answer to a request (errCode 0 ok, -2 cancelled by the user).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
