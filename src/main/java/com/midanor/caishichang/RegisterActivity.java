/*
 * Runs the registration form. The send-code button checks the phone number, requests an SMS code
 * in the background and starts a 120-second countdown on the button, driven by handler. The
 * register button copies every field into the mStr values with getValue and checks them with
 * allPass; only if all checks pass does it post them in a background task, whose response comes
 * back to complete. mTotalTime is shared by getCode and the handler, and onDestroy removes the
 * pending tick so the countdown stops with the screen.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	EditText mNickName;
	EditText mPhoneNumber;
	EditText mPassword;
	EditText mCode;
	EditText mTuiJianRen;
	Button mSendCode;
	Button mRegister;
	CheckBox mAgree;
	TextView mTv_xieyi;
	String mStrNickName = "";
	String mStrPhoneNumber = "";
	String mStrPassword = "";
	String mStrCode = "";
	String mStrTuiJianRen = "";
	boolean mIsAgree = true;
	/**
	 * Seconds left in the resend countdown; it is reset to 120 each time it reaches 0.
	 */
	int mTotalTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle("注册");
		initView();
		addListener();
	}

	private void addListener() {
		mSendCode.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mTv_xieyi.setOnClickListener(this);
	}

	private void initView() {
		mNickName = (EditText) findViewById(R.id.id_nickname);
		mPhoneNumber = (EditText) findViewById(R.id.id_phone_number);
		mPassword = (EditText) findViewById(R.id.id_password);
		mCode = (EditText) findViewById(R.id.id_code);
		mTuiJianRen = (EditText) findViewById(R.id.id_tuijianren);
		mSendCode = (Button) findViewById(R.id.id_send_code);
		mRegister = (Button) findViewById(R.id.id_btn_register);
		mAgree = (CheckBox) findViewById(R.id.id_agree);
		mTv_xieyi = (TextView) findViewById(R.id.id_tv_xieyi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_send_code:
			// 点击验证码时的处理
			mStrPhoneNumber = mPhoneNumber.getText().toString();
			if (TextUtils.isEmpty(mStrPhoneNumber)) {
				toast("手机号不能为空");
			} else {
				// Requires exactly 11 digits. For example, a 10-digit number shows a centred error
				// and returns before any request or countdown starts.
				if (!mStrPhoneNumber.matches("^\\d{11}$")) {
					Util.showToastCenter(this, "手机号有误!");
					return;
				}
				getCode(mStrPhoneNumber);
			}
			break;
		case R.id.id_tv_xieyi:
			Intent intent = new Intent(this, ShowWebContentActivity.class);
			intent.putExtra("id", "15");
			startActivity(intent);
			break;
		case R.id.id_btn_register:
			// 点击注册时的处理
			getValue();
			if (allPass()) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("name", mStrNickName);
				map.put("tel", mStrPhoneNumber);
				map.put("password", mStrPassword);
				map.put("code", mStrCode);
				// allPass has already rejected an unchecked box, so the first value is the one
				// sent. The referrer is added only when one was entered.
				map.put("protocol", mIsAgree ? "6" : "0");
				if (!TextUtils.isEmpty(mStrTuiJianRen)) {
					map.put("tjuser", mStrTuiJianRen);
				}
				ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				pd.setMessage("正在注册...");
				GetStrAsyncTask task = new GetStrAsyncTask(pd);
				task.setOnCompleteListener(this);
				task.executeOnExecutor(Executors.newCachedThreadPool(),
						"https://market.example/api/?action=user&control=add", map);
			}
			break;
		}
	}

	private void getValue() {
		mStrNickName = mNickName.getText().toString();
		mStrPhoneNumber = mPhoneNumber.getText().toString();
		mStrPassword = mPassword.getText().toString();
		mStrCode = mCode.getText().toString();
		mStrTuiJianRen = mTuiJianRen.getText().toString();
		mIsAgree = mAgree.isChecked();
	}

	private boolean allPass() {
		boolean result = false;
		// Checks run in a fixed order and only the first failure is shown, so an empty field is
		// reported before a format error. The nickname is trimmed only for this check and is sent
		// untrimmed. The referrer may be empty; otherwise it needs 11 digits, like the phone. For
		// example, phone 13800138000 with password 12345 passes the phone checks and then fails on
		// length, since 5 < 6.
		if (TextUtils.isEmpty(mStrNickName.trim())) {
			Util.showToastCenter(this, "昵称不能为空!");
		} else if (TextUtils.isEmpty(mStrPhoneNumber)) {
			Util.showToastCenter(this, "手机号不能为空!");
		} else if (TextUtils.isEmpty(mStrPassword)) {
			Util.showToastCenter(this, "密码不能为空!");
		} else if (TextUtils.isEmpty(mStrCode)) {
			Util.showToastCenter(this, "验证码不能为空!");
		} else if (!mIsAgree) {
			Util.showToastCenter(this, "同意协议才可注册!");
		} else if (!mStrPhoneNumber.matches("^\\d{11}$")) {
			Util.showToastCenter(this, "用户手机号有误!");
		} else if (!TextUtils.isEmpty(mStrTuiJianRen)
				&& !mStrTuiJianRen.matches("^\\d{11}$")) {
			Util.showToastCenter(this, "推荐人手机号有误!");
		} else if (mStrPassword != null && mStrPassword.length() < 6) {
			Util.showToastCenter(this, "密码不能少于6位!");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void complete(String result) {
		// On code "1" a success toast appears and the screen closes; on "0" the server's message
		// is shown. An empty result shows a failure toast, and a parse error only prints the stack
		// trace.
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "注册失败!");
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				if ("0".equals(code)) {
					Util.showToast(this, obj.getString("message"));
				} else if ("1".equals(code)) {
					Util.showToast(this, "注册成功!");
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getCode(String tel) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tel", tel);
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
			@Override
			public void complete(String result) {
				// A toast appears only when checkIsOk accepts the result.
				if (checkIsOk(result)) {
					toast("验证码已发送,请耐心等待短信");
				}
			}
		});
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=user&control=code", map);
		// The countdown starts at once, before the response arrives: the button shows 120秒, is
		// disabled, and the first tick is queued one second later.
		mSendCode.setText(mTotalTime + "秒");
		handler.sendEmptyMessageDelayed(1, 1000);
		mSendCode.setEnabled(false);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick subtracts one and queues the next. Starting from 120, ticks 1 to 119 show
			// 119 down to 1. Tick 120 reaches 0, restores 120, shows 重新发送 and re-enables the
			// button.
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
		// Without this, the self-rescheduling tick would keep running after the screen is gone and
		// keep updating the button for up to two minutes.
		handler.removeMessages(1);
		super.onDestroy();
	}
}
