/*
 * Changes the phone number bound to the account. The stored number from preferences is shown and
 * is the one an SMS code is requested for. Requesting a code starts a 120-second countdown on a
 * Handler, which keeps the send button disabled. Commit reads the new number, code and password,
 * validates them and posts to bangdingphone. On success it saves the new number under "tel", sets
 * RESULT_OK and finishes two seconds later. onDestroy drops any countdown message still pending.
 */
package com.midanor.caishichang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BindContantActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	TextView mOldContant;
	EditText mNewContant, mCode, mPassword;
	Button mSendCode, mCommit;
	/**
	 * Seconds left on the resend countdown; set back to 120 each time it runs out.
	 */
	int mTotalTime = 120;
	String mStrNewContant, mStrCode, mStrPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_contant);
		setTitle("绑定手机号码");
		initView();
	}

	private void initView() {
		mOldContant = (TextView) findViewById(R.id.tv_old_contant);
		mOldContant.setText(pref.getString("tel", ""));

		mNewContant = (EditText) findViewById(R.id.ev_new_contant);
		mCode = (EditText) findViewById(R.id.ev_code);
		mSendCode = (Button) findViewById(R.id.btn_send);
		mSendCode.setOnClickListener(this);
		mPassword = (EditText) findViewById(R.id.ev_password);
		mCommit = (Button) findViewById(R.id.id_commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			String oldContant = mOldContant.getText().toString();
			if (TextUtils.isEmpty(oldContant)) {
				toast("手机号不能为空");
				break;
			}
			// Requires exactly eleven digits, so a ten-digit value such as "1380013800" is
			// rejected and no code is requested.
			if (!oldContant.matches("^\\d{11}$")) {
				Util.showToastCenter(this, "手机号有误!");
				break;
			}
			getCode(oldContant);
			break;
		case R.id.id_commit:
			getValue();
			if (allPass()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", pref.getString("pref_token", ""));
				map.put("tel", mStrNewContant);
				map.put("password", mStrPassword);
				map.put("code", mStrCode);
				ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage("正在修改绑定手机号...");
				GetStrAsyncTask task = new GetStrAsyncTask(dialog);
				task.setOnCompleteListener(this);
				task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=user&control=bangdingphone", map);
			}
			break;
		}
	}

	/**
	 * Checks run in order (empty number, empty code, number format, empty password), and the first
	 * failure shows a centered toast and stops.
	 */
	private boolean allPass() {
		if (TextUtils.isEmpty(mStrNewContant)) {
			Util.showToastCenter(this, "手机号不能为空!");
			return false;
		}

		if (TextUtils.isEmpty(mStrCode)) {
			Util.showToastCenter(this, "验证码不能为空!");
			return false;
		}

		if (!mStrNewContant.matches("^\\d{11}$")) {
			Util.showToastCenter(this, "用户手机号有误!");
			return false;
		}

		if (TextUtils.isEmpty(mStrPassword)) {
			Util.showToastCenter(this, "密码不能为空!");
			return false;
		}

		return true;
	}

	private void getValue() {
		// Values are trimmed, so input made only of spaces counts as empty in allPass.
		mStrCode = mCode.getText().toString().trim();
		mStrNewContant = mNewContant.getText().toString().trim();
		mStrPassword = mPassword.getText().toString().trim();
	}

	/**
	 * Each message lowers the count by one and reposts itself one second later. From 120, the
	 * label reads "119秒" after one second, and after 120 messages the count hits 0, is reset to
	 * 120 and the button reads "重新发送" again.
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
		};
	};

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
		// The countdown starts right after the request is queued, whatever the server answers; the
		// callback only adds a toast when checkIsOk accepts the result.
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=user&control=code", map);

		mSendCode.setText(mTotalTime + "秒");
		handler.sendEmptyMessageDelayed(1, 1000);
		// Stays disabled until handleMessage counts down to 0.
		mSendCode.setEnabled(false);
	}

	@Override
	public void complete(String result) {
		if (checkIsOk(result)) {
			toast("修改绑定手机号码成功");
			// commit writes synchronously, so initView shows the new number as the old one the
			// next time this screen opens.
			pref.edit().putString("tel", mStrNewContant).commit();
			setResult(Activity.RESULT_OK);
			mCode.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Removing message 1 stops the self-reposting countdown from touching views after
		// destruction.
		handler.removeMessages(1);
		super.onDestroy();
	}

}
