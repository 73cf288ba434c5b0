/*
 * Keeps a static list of activities, registered with add and dropped with remove, so close() can
 * finish all of them and closeExceptMain() all but MainActivity.
 */
package com.midanor.caishichang.utils;

import android.app.Activity;

import com.midanor.caishichang.activity.MainActivity;

import java.util.LinkedList;

public class CloseAllActivities {

	private static LinkedList<Activity> activities = new LinkedList<Activity>();

	public static Activity curActivity;

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void close() {
		// Polling empties the list as it goes; activities already finishing are just dropped.
		while (activities.size() != 0) {
			Activity activity = activities.poll();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void closeExceptMain() {
		Activity mainActivity = null;
		while (activities.size() != 0) {
			Activity activity = activities.poll();
			// Only the last MainActivity polled is put back; any earlier ones are dropped without
			// being finished.
			if (activity instanceof MainActivity) {
				mainActivity = activity;
				continue;
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		if (mainActivity != null) {
			activities.add(mainActivity);
		}
	}

}
