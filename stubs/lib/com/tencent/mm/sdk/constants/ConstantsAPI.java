// Stand-in for the WeChat SDK: the command type of a payment request / response.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
