/*
 * Collects feedback text and a phone number or email, validates them, and posts them with the
 * stored login token to the feedback endpoint. onClick first reads the fields into mStrContent and
 * mStrPhoneOrEmail, then AllPass checks them. complete closes the screen after a successful reply.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class SugesstionActivity extends BaseActivity implements View.OnClickListener,GetStrAsyncTask.OnCompleteListener {


	private Button mCommit;

	private EditText mContent;
	private EditText mPhoneOrEmail;
	/**
	 * Snapshots of the two input fields, refreshed by getValue on every submit tap.
	 */
	String mStrContent = "";
	String mStrPhoneOrEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sugesstion);
		setTitle("意见反馈");
		initView();
	}

	private void initView() {
		mContent = (EditText) findViewById(R.id.id_content);
		mPhoneOrEmail = (EditText) findViewById(R.id.id_phone_or_email);
		mCommit = (Button) findViewById(R.id.id_commit);
		mCommit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_commit:
				getValue();
				if (AllPass()){
					// Reads the token from the zscsc preferences file. An absent token is sent as
					// an empty string rather than left out.
					SharedPreferences mPref = getSharedPreferences("zscsc", Context.MODE_PRIVATE);
					Map<String,String> params = new HashMap<>();
					params.put("token",mPref.getString("pref_token",""));
					params.put("message",mStrContent);
					params.put("tel",mStrPhoneOrEmail);
					ProgressDialog mDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					mDialog.setMessage("正在提交...");
					GetStrAsyncTask task = new GetStrAsyncTask(mDialog);
					task.setOnCompleteListener(this);
					task.executeOnExecutor(Executors.newCachedThreadPool(),"https://api.market.example/api/?action=user&control=fankui",params);
				}
				break;
		}
	}

	private boolean AllPass() {
		boolean ok = false;
			if(TextUtils.isEmpty(mStrContent)){
				Util.showToast(this,"内容不能为空");
			}else if (TextUtils.isEmpty(mStrPhoneOrEmail)){
				Util.showToast(this,"联系方式不能为空");
			}else if (mStrPhoneOrEmail.matches("^\\d{11}$") || mStrPhoneOrEmail.matches("^\\w+@\\w+\\.(\\w{2,3}|\\w{2,3}\\.\\w{2,3})$")){
				ok = true ;
			}else {
				Util.showToast(this,"输入格式不对");
			}
		return ok ;
	}

	private void getValue() {
		mStrContent = mContent.getText().toString() ;
		mStrPhoneOrEmail = mPhoneOrEmail.getText().toString() ;
	}

	@Override
	public void complete(String result) {
		if (TextUtils.isEmpty(result) ){
			Util.showToast(this,"反馈失败!");
		}else { result = result.replace("null","\"\"");
			try {
				JSONObject jsonobj = new JSONObject(result);
				String status = jsonobj.getString("returns");
				if ("0".equals(status)){
					Util.showToast(this,jsonobj.getString("message"));
				}else if ("1".equals(status)){
					Util.showToast(this,"感谢您的反馈!");
					// On success the screen finishes; on status 0 it stays open so the user can
					// try again.
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
