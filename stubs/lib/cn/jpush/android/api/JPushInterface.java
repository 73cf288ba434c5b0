// Stand-in for the JPush SDK (a push service): records init, alias and tags; shows local notifications
// through the NotificationManager; a pushed message reaches the app as the broadcast JPush sends
// (deliverNotificationOpened / deliverMessage, called by a test in place of the push server).
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String CHANNEL_ID = "jpush_local";

	private static boolean sDebugMode;
	private static boolean sInitialized;
	private static String sAlias;
	private static Set<String> sTags;
	private static int sNextNotificationId = 1;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
		// Only sets a flag here; real JPush init starts its push service and registers the device
		// with the server.
		sInitialized = true;
	}

	/**
	 * Does nothing here, nor does onPause below; real JPush uses both for its usage statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		// Kept in memory only; real JPush sends alias and tags to its server asynchronously.
		sAlias = alias;
		sTags = tags == null ? null : Collections.unmodifiableSet(new HashSet<String>(tags));
	}

	/**
	 * Ignores the builder id, which real JPush uses to pick the notification's style.
	 */
	public static void addLocalNotification(final Context context, final JPushLocalNotification notification) {
		long delay = notification.getBroadcastTime() - System.currentTimeMillis();
		Runnable show = new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= 26) {
					nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush",
							NotificationManager.IMPORTANCE_DEFAULT));
					builder = new Notification.Builder(context, CHANNEL_ID);
				} else {
					builder = new Notification.Builder(context);
				}
				int icon = context.getApplicationInfo().icon;
				builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
						.setContentTitle(notification.getTitle())
						.setContentText(notification.getContent())
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true);
				nm.notify((int) notification.getNotificationId(), builder.build());
			}
		};
		if (delay > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(show, delay);
		} else {
			show.run();
		}
	}

	// ---- for tests: what the app registered, and a push arriving from the server ----

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static String getLastAlias() {
		return sAlias;
	}

	public static Set<String> getLastTags() {
		return sTags;
	}

	/** The user opened a pushed notification: JPush's broadcast to the app. */
	public static void deliverNotificationOpened(Context context, String title, String extrasJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		intent.putExtra(EXTRA_NOTIFICATION_ID, sNextNotificationId++);
		context.sendBroadcast(intent);
	}

	/** A custom message arrived: JPush's broadcast to the app. */
	public static void deliverMessage(Context context, String message, String title, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
