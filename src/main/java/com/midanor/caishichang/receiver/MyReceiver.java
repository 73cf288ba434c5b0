/*
 * Handles JPush broadcasts by action. Custom messages are reposted as local notifications. Opened
 * notifications are parsed for a goods_type and val pair and routed to a screen. Other actions are
 * only logged. If the app process is already running, doAction starts the matching activity
 * directly through the saved mContext; otherwise MainActivity is started with the pair as extras.
 * send posts a plain system notification that opens MainActivity.
 */
package com.midanor.caishichang.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.CanteenDetailActivity;
import com.midanor.caishichang.activity.DangKouShopActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.ShopDetailActivity;
import com.midanor.caishichang.utils.AppTools;
import com.midanor.caishichang.utils.Util;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	/**
	 * Set at the start of each onReceive, because doAction takes no context parameter and needs
	 * one to start activities.
	 */
	Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		
		Log.d(TAG, "onReceive - " + intent.getAction());

		// Registration id broadcasts are matched here so they are not logged as unhandled, but
		// nothing is done with them.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
			String title =bundle.getString(JPushInterface.EXTRA_TITLE);
			if(TextUtils.isEmpty(title)){	
			}
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// The local notification shows the message body under the app name and uses the
			// current time as its broadcast time.
			JPushLocalNotification ln = new JPushLocalNotification();
			ln.setBuilderId(0);
			ln.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
			ln.setBroadcastTime(System.currentTimeMillis());
			// Every local notification built here gets this same fixed id.
			ln.setNotificationId(R.id.local_button);
			ln.setTitle(context.getString(R.string.app_name));
			JPushInterface.addLocalNotification(context.getApplicationContext(), ln);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			// 在这里可以做些统计，或者做些其他工作
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			// A missing or malformed payload makes the JSONObject parse below throw, and the catch
			// at the end logs it.
			String jsondata = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.e("tester", jsondata+"");
			Log.i("Tester",printBundle(bundle));
			try {
				JSONObject dataJson = new JSONObject(jsondata);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				String goods_type = Util.getJsonStr(dataJson, "goods_type");        // 类型
				String val = Util.getJsonStr(dataJson, "val");        // 值

				// Both fields must be non-empty; otherwise tapping the notification does nothing
				// beyond logging.
				if (!TextUtils.isEmpty(goods_type) && !TextUtils.isEmpty(val)) {
					// A running process gets the jump directly; otherwise MainActivity is launched
					// carrying goods_type and val as extras.
					if (AppTools.isAppRunning(context, context.getPackageName())) { // 打开进程位置

						doAction(goods_type, val);
					} else {
						Intent startMyActivity = new Intent(context, MainActivity.class);
						// NEW_TASK is required because the receiver's context is not an activity.
						startMyActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startMyActivity.putExtra("goods_type", goods_type);
						startMyActivity.putExtra("val", val);
						context.startActivity(startMyActivity);
					}
				}

			}catch (Exception e){
				e.printStackTrace();
				Log.e("Tester","出错了");
			}

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	/**
	 * 跳转
	 * @param type
	 * @param id
	 */
	private void doAction(String type,String id){
		// Maps the code to a screen: "5" starts DangKouShopActivity, "2" starts
		// CanteenDetailActivity, "4" and "1" start ShopDetailActivity with control chandi or shop,
		// and "3" or any other code starts nothing. Each started intent carries ispush=true.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ispush", true);
		if("5".equals(type)){//档口
			intent.setClass(mContext, DangKouShopActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", "");
			mContext.startActivity(intent);
		}else if("2".equals(type)){//食堂2
			intent.setClass(mContext, CanteenDetailActivity.class);
			intent.putExtra("SHOPID", id);
			mContext.startActivity(intent);
		}else if("4".equals(type)){//食材4
			intent.setClass(mContext, ShopDetailActivity.class);
			// The arguments go in a nested Bundle under SHOP_DATA rather than as flat extras.
			Bundle bd = new Bundle();
			bd.putString("id", id);
			bd.putString("control", "chandi");
			bd.putString("from", "candi");
			intent.putExtra("SHOP_DATA", bd);
			mContext.startActivity(intent);
		}else if("3".equals(type)){
			// 类型3不做跳转
		}else if("1".equals(type)){//档口
			intent.setClass(mContext, ShopDetailActivity.class);
			Bundle bd = new Bundle();
			bd.putString("id", id);
			bd.putString("control", "shop");
			intent.putExtra("SHOP_DATA", bd);
			mContext.startActivity(intent);
		}
		
	}
	
	/**
	 * Reuses notification id 1, so each call replaces the notification posted by the previous
	 * call.
	 */
	public void send(String title,String content,Context context) { 
		//1.获得通知管理服务
		NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		//2.新建一个Notification对象
		Notification n=new Notification(R.drawable.ic_launcher,"通知",System.currentTimeMillis()); 
		//3.创建一个intent
		Intent i=new Intent(context,MainActivity.class); 
		//4.创建一个PendingIntent
		PendingIntent pi=PendingIntent.getActivity(context,0,i,0); 
		//5.对Notification对象进行设置
		n.setLatestEventInfo(context, title, 
				content,pi); 
		//6.发出通知
		nm.notify(1, n);   
	} 
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Notification id is read as an int and connection change as a boolean, because getString
		// returns null for values of those types. Every other key is read as a string, e.g. key
		// "k" with value "v" adds "\nkey:k, value:v".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
}
