/*
 * Shows the service center's phone, QQ, email, introduction and rules. They are fetched once in
 * onCreate with id "1" and the stored token while a loading dialog is handed to the task. complete
 * fills the five string fields and copies them into the text views. The icon taps read those same
 * fields: the phone icon opens the dialer, and the QQ and email icons copy to the clipboard.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.ParseJson;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener,View.OnClickListener {

	private TextView mPhone;
	private TextView mQQ;
	private TextView mEmail;
	private TextView mJianJie;
	private TextView mGuiZe;
	
	/**
	 * These hold the last loaded values and start empty, so a tap before the reply arrives reaches
	 * the empty-value branches.
	 */
	String mStrPhone = "";
	String mStrQQ = "";
	String mStrEmail = "";
	String mStrJianJie ="";
	String mStrGuiZe ="";
	ImageView mIv_phone,mIv_qq,mIv_email;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_center);
		setTitle("服务中心");
		initView();
		initEvent();
		
		getData();
	}

	private void initEvent() {
		mIv_email.setOnClickListener(this);
		mIv_phone.setOnClickListener(this);
		mIv_qq.setOnClickListener(this);
	}

	private void getData() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", "1");
		// The token is read from pref and is an empty string when none is stored.
		map.put("token", pref.getString("pref_token", ""));
		ProgressDialog loading = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		loading.setMessage("数据加载中...");
		GetStrAsyncTask task = new GetStrAsyncTask(loading);
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=pweb&control=server",map);
	}

	private void initView() {
		mPhone = (TextView)findViewById(R.id.tv_phone);
		mQQ = (TextView)findViewById(R.id.tv_qq);
		mEmail =(TextView)findViewById(R.id.tv_email);
		mJianJie = (TextView)findViewById(R.id.tv_jianjie);
		mGuiZe = (TextView)findViewById(R.id.tv_guize);
		mIv_phone = (ImageView)findViewById(R.id.iv_phone);
		mIv_qq = (ImageView)findViewById(R.id.iv_qq);
		mIv_email = (ImageView)findViewById(R.id.iv_email);
	}

	@Override
	public void complete(String result) {
		// Views change only when checkIsOk accepts the reply; if it then fails to parse as JSON,
		// the method returns with the old values shown.
		if (checkIsOk(result)) {
			JSONObject object;
			try {
				object = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Email is read through ParseJson, while the other four fields use Util.getJsonStr.
			mStrEmail = ParseJson.getStringFromJsonObject(object, "email");
			mStrGuiZe = Util.getJsonStr(object, "content_pt");
			mStrPhone = Util.getJsonStr(object, "tel");
			mStrJianJie = Util.getJsonStr(object, "content");
			mStrQQ = Util.getJsonStr(object, "qq_number");
			setValueForView();
		}
	}

	private void setValueForView() {
		mPhone.setText(mStrPhone);
		mQQ.setText(mStrQQ);
		mEmail.setText(mStrEmail);
		mJianJie.setText(mStrJianJie);
		mGuiZe.setText(mStrGuiZe);
	}
	
	public void callPhone(String mobile){
		// A number made only of spaces counts as empty; ACTION_DIAL opens the dialer with the
		// number filled in but places no call.
		if(!TextUtils.isEmpty(mobile.trim())){
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_DIAL);
			intent2.setData(Uri.parse("tel:"+mobile));
			startActivity(intent2);
		}else{
			toast("手机号码为空!");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_phone:
			callPhone(mStrPhone);
			break;
		case R.id.iv_qq:
			copyToSystem(mStrQQ);
			break;
		case R.id.iv_email:
			copyToSystem(mStrEmail);
			break;
		default:
			break;
		}
	}
	
	public void copyToSystem(String str){
		if (TextUtils.isEmpty(str)) {
			toast("复制内容不能为空");
		}else {
			ClipboardManager cbm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);   
			// The copied text is also used as the clip's label.
			ClipData clipData = ClipData.newPlainText(str, str);
			cbm.setPrimaryClip(clipData);
			toast("已将内容复制到系统剪贴板");
		}
		
	}
	
	
}
