// Stand-in for the Baidu map SDK: initialising it needs nothing on this machine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
