/*
 * Logs a user in by phone or nickname plus password, or through QQ, WeChat or Weibo authorization
 * with ShareSDK. Both paths hand a parameter map and a URL to GetStrAsyncTask, whose JSON reply
 * arrives in complete(). Authorization callbacks do not send requests themselves; they post a
 * message to mHandler, which either runs the third-party login request or shows an error toast. A
 * "returns" value of "2" means a new third-party user and opens PerfectInfoActivity with the way,
 * name and key saved from the last authorization. With the is_exit extra set, a second back press
 * within two seconds closes every activity and the process.
 */
package com.midanor.caishichang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.CloseAllActivities;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.PrefUtils;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.utils.load_alert;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener,
		PlatformActionListener {
	private EditText mPhoneNumber;
	private EditText mPassword;
	private Button mLogin;
	private TextView mForgetPassword;

	LinearLayout btnRegister;
	public load_alert load;

	String mStrPhoneNumber = "";
	String mStrPassword = "";

	private ImageView mLogin_qq;
	private ImageView mLogin_weixin;
	private ImageView mLogin_weibo;
	private boolean mIs_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle("用户登录");
		setRightText("注册");
		// 是否退出应用
		mIs_exit = getIntent().getBooleanExtra("is_exit", false);
		initView();
	}

	private void initView() {
		btnRegister = (LinearLayout) findViewById(R.id.btn_right);
		btnRegister.setOnClickListener(this);
		mForgetPassword = (TextView) findViewById(R.id.id_forget_password);
		mForgetPassword.setOnClickListener(this);
		mLogin = (Button) findViewById(R.id.id_login);
		mLogin.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.id_photo_number);
		// Prefills the account field from the "tel" value in pref, empty if none is stored.
		mPhoneNumber.setText(pref.getString("tel", ""));
		mPassword = (EditText) findViewById(R.id.id_password);
		mLogin_qq = (ImageView) findViewById(R.id.id_qq);
		mLogin_qq.setOnClickListener(this);
		mLogin_weixin = (ImageView) findViewById(R.id.id_weixin);
		mLogin_weixin.setOnClickListener(this);
		mLogin_weibo = (ImageView) findViewById(R.id.id_weibo);
		mLogin_weibo.setOnClickListener(this);
	}

	/**
	 * Dispatches on arg1: 2 expects a String in obj and toasts it, and 3 expects a parameter map
	 * and posts it to the third-party login endpoint. Other values are ignored.
	 */
	public Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 2:
				Util.showToast(LoginActivity.this, msg.obj.toString());
				break;
			case 3:
				ProgressDialog progress = new ProgressDialog(LoginActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				progress.setMessage("授权成功，正在登陆。。。");
				GetStrAsyncTask task = new GetStrAsyncTask(progress);
				task.setOnCompleteListener(LoginActivity.this);

				// The cast only holds for messages built by onComplete, which puts a Map<String,
				// String> in obj; each request gets its own new cached thread pool.
				task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=user&control=loginother", (Map<String, String>) msg.obj);

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.id_forget_password:
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.id_login:
			// 检测所有输入项是否都有效
			getValue();
			if (AllPass()) {
				// 用HashMap装参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", mStrPhoneNumber);
				map.put("password", mStrPassword);

				ProgressDialog progress = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				progress.setMessage("正在登录...");
				GetStrAsyncTask task = new GetStrAsyncTask(progress);
				task.setOnCompleteListener(this);

				task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=user&control=login", map);
			}
			break;
		case R.id.id_qq:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.id_weixin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.id_weibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		case R.id.btn_right:
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 授权
	private void authorize(Platform plat) {
		// Removing a stored account forces a fresh authorization each time. showUser then reports
		// through onComplete, onError or onCancel.
		if (plat.isValid()) {
			plat.removeAccount();
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	/** 检测所有输入项是否都有效 */
	private boolean AllPass() {
		// Checks the account first, so if both fields are empty only the account toast shows.
		// Input is not trimmed, so spaces alone pass.
		boolean result = false;
		// 检测账号
		if (TextUtils.isEmpty(mStrPhoneNumber)) {
			Util.showToastCenter(this, "手机号或昵称不能为空!");
		}
		// 检测密码
		else if (TextUtils.isEmpty(mStrPassword)) {
			Util.showToastCenter(this, "密码不能为空!");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 读取输入的账号和密码
	 * */
	private void getValue() {
		mStrPhoneNumber = mPhoneNumber.getText().toString();
		mStrPassword = mPassword.getText().toString();
	}

	@Override
	public void complete(String result) {
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "登录失败!");
		} else {
			// Every literal null in the reply becomes an empty JSON string, so such fields read
			// back as "" through getString.
			result = result.replace("null", "\"\"");

			Log.e("result", result);

			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String returns = obj.getString("returns");
				// "1" saves the user info and returns RESULT_OK to the caller, and "0" shows the
				// server's message. Any other value is ignored.
				if ("1".equals(returns)) {
					Util.showToast(this, "登录成功!");
					PrefUtils.saveUserInfo(this, obj);
					setResult(RESULT_OK);
					finish();
				} else if ("0".equals(returns)) {
					Util.showToast(this, obj.getString("message"));
				} else if ("2".equals(returns)) {// 新用户第三方登录，需要完善资料
					// mWay, mNickName and mUserId come from the latest onComplete, so this case
					// only carries real values after a third-party authorization.
					finish();
					Intent intent = new Intent();
					intent.setClass(this, PerfectInfoActivity.class);
					intent.putExtra("way", mWay);
					intent.putExtra("name", mNickName);
					intent.putExtra("open_id", mUserId);
					startActivity(intent);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Util.showToast(this, "取消授权!");
	}

	/**
	 * Filled by onComplete and read by complete() when the server answers "2".
	 */
	String mWay = "";
	String mNickName = "";
	String mUserId = "";

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Maps ShareSDK platform names to the server's way codes; any other name leaves way2
		// empty.
		String way = platform.getName();
		String way2 = "";
		if (way.equals("QQ")) {
			way2 = "qq";
		} else if (way.equals("SinaWeibo")) {
			way2 = "weibo";
		} else if (way.equals("Wechat")) {
			way2 = "weixin";
		}

		String username = platform.getDb().getUserId();
		Log.e("dev", "unionid==" + res.get("unionid"));
		// For user id "abc" via QQ the key is md5(md5("abccscqq")); it is also sent as open_id to
		// PerfectInfoActivity.
		String key = AppUtil.md5(AppUtil.md5(username + "csc" + way2));
		System.out.println("username " + username);

		Map<String, String> map = new HashMap<String, String>();
		map.put("way", way2);
		map.put("username", username);
		map.put("key", key);
		mWay = way2;
		mNickName = username;
		mUserId = key;
		// arg1 3 routes the map to the request branch of mHandler.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = map;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// arg1 2 makes mHandler show this text as a toast.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = "找不到应用或应用版本过低，授权失败!";
		mHandler.sendMessage(msg);
	}

	/**
	 * Time of the last back press that showed the exit prompt; 0 means none yet.
	 */
	long system_time = 0;

	@Override
	public void onBackPressed() {
		if (!mIs_exit)
			super.onBackPressed();
		else {
			// Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the prompt
			// again and restart the window.
			if (System.currentTimeMillis() - system_time > 2000) {
				Util.showToast(LoginActivity.this, "再按一次退出!");
				system_time = System.currentTimeMillis();
			} else {
				// 关闭所有Activity
				CloseAllActivities.close();
				finish();
				System.exit(0);
			}
		}
	}
}
