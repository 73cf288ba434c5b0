/*
 * Password-reset screen. The user first requests an SMS code for an eleven-digit phone number,
 * then submits the phone, new password and code to the server. Sending a code posts the number and
 * starts a 120-second countdown on the send button; delayed messages to handler drive the
 * countdown, and the button stays disabled until it runs out. Submitting copies the three fields
 * with getValue, checks them in AllPass and posts them with a progress dialog. complete then reads
 * the reply's "returns" flag and closes the screen on success.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener, GetStrAsyncTask.OnCompleteListener {
	EditText mPhoneNumber;
	EditText mNewPassword;
	EditText mCode;
	Button mCommit;
	Button mSendCode;
	/**
	 * Cached field text that is validated and sent, rather than the EditTexts themselves; the
	 * commit path refreshes it through getValue, and the send-code branch refreshes only the phone
	 * number.
	 */
	String mStrPhoneNumber = "";
	String mStrPassword = "";
	String mStrCode = "";
	/**
	 * Seconds left before a new code may be requested. It is 120 while idle, handler lowers it by
	 * one per tick, and it is reset to 120 when it reaches zero.
	 */
	int mTotalTime = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setTitle("忘记密码");
		initView();
	}

	private void initView() {
		mPhoneNumber = (EditText) findViewById(R.id.id_phone_number);
		mNewPassword = (EditText) findViewById(R.id.id_new_password);
		mCode = (EditText) findViewById(R.id.id_code);
		mSendCode = (Button) findViewById(R.id.id_send_code);
		mSendCode.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.id_commit);
		mCommit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_commit:// 提交
			// Must run before AllPass, because the checks read the cached strings and not the
			// views.
			getValue();
			if (AllPass()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", mStrPhoneNumber);
				map.put("password", mStrPassword);
				map.put("code", mStrCode);
				ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage("正在提交...");
				GetStrAsyncTask task = new GetStrAsyncTask(dialog);
				task.setOnCompleteListener(this);
				// The server reply is delivered to this activity's complete method.
				task.executeOnExecutor(Executors.newCachedThreadPool(),
						"https://market.example/api/?action=user&control=xgmm",map);

			}
			break;
		case R.id.id_send_code:// 发送验证码
			mStrPhoneNumber = mPhoneNumber.getText().toString();
			if (TextUtils.isEmpty(mStrPhoneNumber)) {
				toast("手机号不能为空");
				return;
			}
			// Requires exactly eleven digits and nothing else, so "1381234567" (ten digits) or
			// "138-1234-5678" is rejected before any request is sent.
			if (!mStrPhoneNumber.matches("^\\d{11}$")) {
				Util.showToastCenter(this, "手机号有误!");
				return;
			}
			getCode(mStrPhoneNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, so only one toast appears. Emptiness
	 * is tested before format, so an empty phone reports "不能为空" and not "有误".
	 */
	private boolean AllPass() {

		if (TextUtils.isEmpty(mStrPhoneNumber)) {
			Util.showToastCenter(this, "手机号不能为空!");
			return false;
		}
		if (TextUtils.isEmpty(mStrPassword)) {
			Util.showToastCenter(this, "密码不能为空!");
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

	private void getValue() {
		mStrPhoneNumber = mPhoneNumber.getText().toString();
		mStrPassword = mNewPassword.getText().toString();
		mStrCode = mCode.getText().toString();
		
	}

	@Override
	public void complete(String result) {
		if (TextUtils.isEmpty(result)) {
			Util.showToast(this, "修改密码失败!");
		} else {
			try {
				JSONObject obj = new JSONObject(result);
				String code = obj.getString("returns");
				// On failure the server's own "message" text is shown to the user.
				if ("0".equals(code)) {// 失败
					Util.showToast(this, obj.getString("message"));
				} else if ("1".equals(code)) {// 成功
					Util.showToast(this, "修改密码成功!");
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
				if (checkIsOk(result)) {
					toast("验证码已发送,请耐心等待短信");
				}
			}
		});
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=user&control=code",map);

		// Shows the full count at once and schedules the first tick one second later; the button
		// is disabled so the countdown cannot be started twice.
		mSendCode.setText(mTotalTime + "秒");
		handler.sendEmptyMessageDelayed(1, 1000);
		mSendCode.setEnabled(false);
	}
	/**
	 * Each message is one countdown tick. It re-posts itself every 1000 ms until the count hits
	 * zero, so 120 ticks after a send the button reads "重新发送" and is enabled again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mTotalTime--;
			if (mTotalTime <= 0) {
				mTotalTime = 120;
				mSendCode.setText("重新发送");
				mSendCode.setEnabled(true);
			} else {

				mSendCode.setText(mTotalTime + "秒");
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the pending tick, which ends the self-repeating chain so no further updates reach
		// the button after the activity is gone.
		handler.removeMessages(1);
		super.onDestroy();
	}
}
