/*
 * Answers two questions about installed apps: whether a process with a given name is running, and
 * this app's own version code.
 */
package com.midanor.caishichang.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用信息相关
 */
public class AppTools {

	/**
	 * 应用进程是否在运行
	 */
	public static boolean isAppRunning(Context context, String packageName) {
		// Compares process names, not package names, so a package running only under another
		// process name is reported false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as not running.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns 0 when the package info can't be found.
			return 0;
		}
	}
}
