/*
 * Collects a shop-opening application (company, contact name, phone, intention text and an
 * agreement checkbox), checks it and posts it with the saved login token through GetStrAsyncTask.
 * onClick drives the flow: getValues copies the trimmed field text and the checkbox state into
 * fields, isValid checks those copies, then the request runs in the background and complete
 * handles the reply. The submit button is disabled once a request starts. It is enabled again when
 * the reply is empty, cannot be parsed or has returns code 0. On code 1 the form is cleared and
 * the screen closes two seconds later.
 */
package com.midanor.caishichang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 开店申请activity
 */
public class OpenShopActivity extends BaseActivity implements View.OnClickListener,GetStrAsyncTask.OnCompleteListener{
	private EditText etCompany;
	private EditText etUserName;
	private EditText etPhone;
	private EditText etDigest;
	private Button btnJoinUs;
	CheckBox mAgree;
	TextView mTv_xieyi;
	TextView mXuzhi;
	/**
	 * getValues overwrites this from the checkbox before every check, so its starting value never
	 * decides validation.
	 */
	boolean mIsAgree = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_shop);
		setTitle("开店申请");
		initView();
	}
	private void initView(){
		etCompany = (EditText) findViewById(R.id.id_et_company);
		etUserName = (EditText) findViewById(R.id.id_et_username);
		etPhone = (EditText) findViewById(R.id.id_et_phone);
		etDigest = (EditText) findViewById(R.id.id_et_digest);
		btnJoinUs = (Button) findViewById(R.id.id_btn_join_us);
		btnJoinUs.setOnClickListener(this);
		mAgree = (CheckBox) findViewById(R.id.id_agree);
		mTv_xieyi = (TextView) findViewById(R.id.id_tv_xieyi);
	   mTv_xieyi.setOnClickListener(this);
	   
	   mXuzhi = (TextView) findViewById(R.id.id_tv_xuzhi);
	   mXuzhi.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Both text links open ShowWebContentActivity and differ only in the "id" extra they pass.
		case R.id.id_tv_xuzhi:
			Intent xuzhi = new Intent(OpenShopActivity.this,ShowWebContentActivity.class);
			xuzhi.putExtra("id", "25");
			startActivity(xuzhi);
			break;
		case R.id.id_tv_xieyi:
			Intent intent = new Intent(OpenShopActivity.this,ShowWebContentActivity.class);
			intent.putExtra("id", "23");
			startActivity(intent);
			break;
		case R.id.id_btn_join_us:
			// This must run before isValid, which reads only the cached string fields and
			// mIsAgree, never the views themselves.
			getValues();
			if(isValid()){
				Map<String, String> params = new HashMap<String, String>();
				params.put("gongsi", strCompany);
				params.put("contact", strUserName);
				params.put("tel", strPhone);
				params.put("digest", strDigest);
				params.put("pid","2");
				params.put("protocol","6");
				String token = pref.getString("pref_token", "");
				// Without a saved token the user is sent to LoginActivity instead. The break
				// leaves the switch before the request, so the button stays enabled and the typed
				// input is kept.
				if(TextUtils.isEmpty(token)){
	 			    Intent logIntent = new Intent(this,LoginActivity.class);
	 			    startActivity(logIntent);
	 			    break;
	 			}else{
	 				params.put("token", token);
	 			}

				ProgressDialog pd = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				pd.setMessage("正在提交...");
				GetStrAsyncTask task = new GetStrAsyncTask(pd);
				task.setOnCompleteListener(this);
				task.executeOnExecutor(Executors.newCachedThreadPool(), 
						"https://shop.example/api/?action=xiangmu&control=add",params);
				// Disabling after the task starts blocks a second tap from sending a duplicate
				// application while the first is pending.
				btnJoinUs.setEnabled(false);
			}
			break;
		}
	}
	private void getValues(){
		strCompany = etCompany.getText().toString().trim();
		strUserName = etUserName.getText().toString().trim();
		strPhone = etPhone.getText().toString().trim();
		strDigest = etDigest.getText().toString().trim();
		mIsAgree = mAgree.isChecked();
	}
	/**
	 * getValues fills these from trimmed input; strCompany is sent as typed, while the other three
	 * go through isValid.
	 */
	private String strCompany;
	private String strUserName;
	private String strPhone;
	private String strDigest;
	
	/**
	 * Checks run in a fixed order and stop at the first failure with one centered toast. For
	 * example, a phone of "1381234567" (10 digits) passes the empty check but fails the 11-digit
	 * pattern.
	 */
	private boolean isValid(){
		if(TextUtils.isEmpty(strUserName)){
			Util.showToastCenter(this, "姓名不能为空！");
			return false;
		}
		if(TextUtils.isEmpty(strPhone)){
			Util.showToastCenter(this, "手机号不能为空！");
			return false;
		}
		if(!strPhone.matches("^\\d{11}$")){ 
			Util.showToastCenter(this, "用户手机号有误!");
			return false; 
		} 
		if(TextUtils.isEmpty(strDigest)){
			Util.showToastCenter(this, "合作意向不能为空！");
			return false;
		}
		if(!mIsAgree){
			Util.showToastCenter(this, "同意协议才可申请!");
			return false;
		}
		return true;
	}
	@Override
	public void complete(String result) {
		if(TextUtils.isEmpty(result)){
			Util.showToast(this, "提交错误！");
			btnJoinUs.setEnabled(true);
			return;
		} 
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// getString throws JSONException when "returns" is missing, so such a reply falls into
			// the catch and re-enables the button.
			String returnCode = jsonObject.getString("returns");
			if("0".equals(returnCode)){
				Util.showToast(this, Util.getJsonStr(jsonObject, "message"));
				btnJoinUs.setEnabled(true);
			}else if("1".equals(returnCode)){
				Util.showLongToast(this, "提交成功，我们的工作人员会尽快与您取得联系!");
				etCompany.setText("");
				etUserName.setText("");
				etPhone.setText("");
				etDigest.setText("");
				// Posting on a view delays finish by 2000 ms, so the long success toast is seen
				// before the screen closes.
				etCompany.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 2000);
				
			}
		} catch (JSONException e) {
			Util.showToast(this, "提交错误！");
			btnJoinUs.setEnabled(true);
		}
	}
}
