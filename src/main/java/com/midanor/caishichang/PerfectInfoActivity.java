/*
 * Links an external login to a phone number. onCreate takes the login way, user name and open_id
 * from the intent. The user first requests an SMS code, which disables the send button and starts
 * a 120-second countdown driven by the handler. The bind button then validates the inputs and
 * posts them together with the intent values. complete saves the returned user info and closes the
 * screen when the server reports success.
 */
package com.midanor.caishichang;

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

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.PrefUtils;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	EditText mNickName, mPhoneNumber, mCode;
	Button mSendCode, mBind;
	String mStrNickName = "", mStrPhoneNumber = "", mStrCode = "";
	String mWay = "";
	String mUserName = "";
	String mUserId = "";
	/**
	 * Seconds left before another code may be requested; set back to 120 when the countdown
	 * reaches zero.
	 */
	int mTotalTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mWay = intent.getStringExtra("way");
		mUserName = intent.getStringExtra("name");
		// The open_id extra is sent later as the "keymd5" parameter.
		mUserId = intent.getStringExtra("open_id");
		setContentView(R.layout.activity_perfect_info);
		setTitle("绑定账号");
		initView();
		addListener();
	}

	private void addListener() {
		mSendCode.setOnClickListener(this);
		mBind.setOnClickListener(this);
	}

	private void initView() {
		mNickName = (EditText) findViewById(R.id.id_nickname);
		mPhoneNumber = (EditText) findViewById(R.id.id_phone_number);
		mCode = (EditText) findViewById(R.id.id_code);
		mSendCode = (Button) findViewById(R.id.id_send_code);
		mBind = (Button) findViewById(R.id.id_btn_bind);

	}

	@Override
	public void complete(String result) {
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "登录失败!");
		} else {
			// Every "null" token in the reply text becomes an empty string literal before parsing.
			result = result.replace("null", "\"\"");
			Log.e("result", result);
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				String code = obj.getString("returns");
				// "0" shows the server's message, "1" saves the user and closes the screen, and
				// any other code does nothing.
				if ("0".equals(code)) {
					Util.showToast(this, obj.getString("message"));
				} else if ("1".equals(code)) {
					Util.showToast(this, "登录成功!");
					PrefUtils.saveUserInfo(this, obj);
					finish();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_send_code:
			mStrPhoneNumber = mPhoneNumber.getText().toString();
			if (TextUtils.isEmpty(mStrPhoneNumber)) {
				toast("手机号不能为空");
				return;
			}
			// Accepts exactly 11 digits, e.g. "12345678901"; a 10-digit number or one with a "+"
			// prefix is rejected.
			if (!mStrPhoneNumber.matches("^\\d{11}$")) {
				Util.showToastCenter(this, "手机号有误!");
				return;
			}
			getCode(mStrPhoneNumber);
			break;
		case R.id.id_btn_bind:
			getValue();
			// getValue must run first so that allPass checks the current field text rather than
			// stale values.
			if (allPass()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", mStrNickName);
				map.put("tel", mStrPhoneNumber);
				map.put("way", mWay);
				map.put("username", mUserName);
				map.put("keymd5", mUserId);
				map.put("code", mStrCode);
				ProgressDialog progressDialog = new ProgressDialog(PerfectInfoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				progressDialog.setMessage("正在绑定...");
				GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask(progressDialog);
				getStrAsyncTask.setOnCompleteListener(this);
				getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=user&control=addother", map);
			}
			break;

		default:
			break;
		}

	}

	private void getValue() {
		mStrNickName = mNickName.getText().toString();
		mStrPhoneNumber = mPhoneNumber.getText().toString();
		mStrCode = mCode.getText().toString();
	}

	private boolean allPass() {
		// Only the nickname is trimmed, so a nickname of spaces fails, while phone and code are
		// checked as typed.
		if (TextUtils.isEmpty(mStrNickName.trim())) {
			Util.showToastCenter(this, "昵称不能为空!");
			return false;
		}
		if (TextUtils.isEmpty(mStrPhoneNumber)) {
			Util.showToastCenter(this, "手机号不能为空!");
			return false;
		}
		if (TextUtils.isEmpty(mStrCode)) {
			Util.showToastCenter(this, "验证码不能为空!");
			return false;
		}
		if (!mStrPhoneNumber.matches("^\\d{11}$")) {
			Util.showToastCenter(this, "用户手机号有误!");
			return false;
		}
		return true;
	}


	private void getCode(String phoneNumber) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", phoneNumber);
		GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask();
		getStrAsyncTask.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

			@Override
			public void complete(String result) {
				if (checkIsOk(result)) {
					toast("验证码已发送,请耐心等待短信");
				}
			}
		});
		getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.shop.example/api/?action=user&control=code", map);
		// The countdown starts as soon as the request is sent, whatever the server later replies.
		mSendCode.setText(mTotalTime + "秒");
		handler.sendEmptyMessageDelayed(1, 1000);
		mSendCode.setEnabled(false);
	}
	// Counts down the resend button once per second
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Starting from 120, each tick lowers the count and reschedules itself; after 120
			// ticks the count reaches 0, resets and re-enables the button.
			mTotalTime--;
			if (mTotalTime <= 0) {
				mTotalTime = 120;
				mSendCode.setText("重新发送");
				mSendCode.setEnabled(true);
			} else {
				mSendCode.setText(mTotalTime + "秒");
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		};
	};
	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler stops updating the button after the activity is
		// destroyed.
		handler.removeMessages(1);
		super.onDestroy();
	}

}
