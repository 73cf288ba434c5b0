/*
 * Shared base for the app's screens. onCreate plays the enter animation, removes the window title,
 * opens the "zscsc" preferences and registers the activity in CloseAllActivities. finish
 * unregisters it and plays the exit animation, and onResume/onPause forward to JPush. Subclasses
 * call super.onCreate before setContentView, because requestWindowFeature must run before any
 * content is set. The title and right-text helpers and checkIsOk give subclasses common header and
 * response handling.
 */
package com.midanor.caishichang.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.midanor.caishichang.R;
import com.midanor.caishichang.utils.CloseAllActivities;
import com.midanor.caishichang.utils.Util;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of all activities
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Private preferences file that screens read location and city values from, for example
	 * CaiTaoCanActivity's request parameters.
	 */
	public SharedPreferences pref;
	public SwipeBackLayout swipeBackLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_ani_enter, R.anim.activity_ani_exist_left);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = getSharedPreferences("zscsc", MODE_PRIVATE);
			
		//将当前的Activity加入list
		CloseAllActivities.add(this);
		
	}
	
	public void onBack(View v) {
		onBackPressed();
	}

	public SharedPreferences getPref() {
		return pref;
	}


	/**
	 * Overloads Activity.setTitle for String arguments and writes to the layout's tv_title view;
	 * it does nothing before setContentView or when the layout lacks that view.
	 */
	public void setTitle(String text) {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		if (tv != null)
			tv.setText(text);
	}

	/**
	 * Does nothing when the current layout has no btn_right_tv view.
	 */
	public void setRightText(String text) {
		TextView tv = (TextView) findViewById(R.id.btn_right_tv);
		if (tv != null) {
			tv.setText(text);
		}
	}

	@Override
	public void finish() {
		
		//将当前的Activity从list中移除
		CloseAllActivities.remove(this);
		
		super.finish();
		overridePendingTransition(R.anim.activity_ani_enter_left, R.anim.activity_ani_exist);
	}
	
	/**
	 * 数据是否获取成功
	 * @param str
	 * @return  b 成功 失败
	 */
	protected boolean checkIsOk(String str){
		// Returns false with a toast in two cases: an empty or unparseable body ("获取数据失败"), or
		// "returns" equal to "0", which toasts the server's "message". Any other body, including
		// one without "returns", counts as success.
		boolean b = true;
		JSONObject json = null;
		try {
			 // An empty string fails to parse, so json stays null and the check below reports
			 // failure.
			 json = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null || TextUtils.isEmpty(str) ) {
			toast("获取数据失败");
			b = false;
		} else if("0".equals(Util.getJsonStr(json, "returns"))){
			toast(Util.getJsonStr(json, "message"));
			b = false;
		}
		return b;
	}
	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override  
    protected void onResume() { 
        // JPush is told the activity resumed before the framework's resume work runs; onPause does
        // the same before pausing.
        JPushInterface.onResume(this);
        super.onResume();  
    }  
    @Override  
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();  
    } 

}
