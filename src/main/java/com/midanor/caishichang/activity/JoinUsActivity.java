/*
 * Collects a franchise application, checks it and posts it to the server, reporting the reply to
 * the user. Clicking the join button reads the fields with getValues, checks them with isValid,
 * and sends them with the stored token through GetStrAsyncTask. The task reports back to complete,
 * which re-enables the button on errors or clears the form and closes the screen on success. With
 * no token saved, LoginActivity is opened instead and nothing is sent.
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
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加盟合作
 */
public class JoinUsActivity extends BaseActivity implements View.OnClickListener,GetStrAsyncTask.OnCompleteListener{
    private EditText etCompany;
    private EditText etUserName;
    private EditText etPhone;
    private EditText etDigest;

    private Button btnJoinUs;
    CheckBox mAgree;
    private String strCompany;
    private String strUserName;
    private String strPhone;
    private String strDigest;
    /**
     * Overwritten from the checkbox by getValues before each validation, so its starting value of
     * true never decides a submission.
     */
    boolean mIsAgree=true;
    TextView mTv_xieyi,mXuzhi;

    Button mCallButton;
    /**
     * Read from the shared preferences on start; if no "service_phone" is stored, it stays empty
     * and the call button shows only its label.
     */
    String mServicePhone="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_us);
        setTitle("加盟合作申请");
        initView();
    }

    private void initView(){
        etCompany= (EditText) findViewById(R.id.id_et_company);
        etUserName= (EditText) findViewById(R.id.id_et_username);
        etPhone= (EditText) findViewById(R.id.id_et_phone);
        etDigest= (EditText) findViewById(R.id.id_et_digest);

        btnJoinUs= (Button) findViewById(R.id.id_btn_join_us);
        btnJoinUs.setOnClickListener(this);

        mAgree= (CheckBox) findViewById(R.id.id_agree);

        mTv_xieyi= (TextView) findViewById(R.id.id_tv_xieyi);
        mTv_xieyi.setOnClickListener(this);

        mXuzhi= (TextView) findViewById(R.id.id_tv_xuzhi);
        mXuzhi.setOnClickListener(this);

        mCallButton= (Button) findViewById(R.id.id_btn_call_us);
        mServicePhone=pref.getString("service_phone","");
        mCallButton.setText("加盟合作热线："+mServicePhone);
        mCallButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_tv_xuzhi:
                Intent intentXuZhi=new Intent(this,ShowWebContentActivity.class);
                // The two text links open ShowWebContentActivity with fixed content ids, "22" here
                // and "24" below.
                intentXuZhi.putExtra("id","22");
                startActivity(intentXuZhi);
                break;
            case R.id.id_tv_xieyi:
                Intent intent=new Intent(this,ShowWebContentActivity.class);
                intent.putExtra("id","24");
                startActivity(intent);
                break;
            case R.id.id_btn_call_us:
                AppUtil.callPhone(this,mServicePhone);
                break;
            case R.id.id_btn_join_us:
                // Fields are read into the string members first, because isValid and the request
                // map use those copies, not the views.
                getValues();
                if (isValid()) {
                    //提交加盟申请
                    Map<String,String> map=new HashMap<>();
                    map.put("gongsi",strCompany);
                    map.put("contact",strUserName);
                    map.put("tel",strPhone);
                    map.put("digest",strDigest);
                    // Besides the four form values, the request always carries the fixed "pid" "1"
                    // and "protocol" "6" pairs.
                    map.put("pid","1");
                    map.put("protocol","6");
                    String token=pref.getString("pref_token","");
                    // The token is checked only after validation passes, so a user who is not
                    // logged in still sees input errors first.
                    if (TextUtils.isEmpty(token)) {
                        Intent loginIntent=new Intent(this, LoginActivity.class);
                        startActivity(loginIntent);
                    }else{
                        map.put("token",token);
                        ProgressDialog progressDialog=new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        progressDialog.setMessage("正在提交...");
                        // The progress dialog is handed to the task rather than shown here;
                        // complete is registered as the result callback before execution.
                        GetStrAsyncTask getStrAsyncTask=new GetStrAsyncTask(progressDialog);
                        getStrAsyncTask.setOnCompleteListener(this);
                        getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(),
                                "https://market.example/api/?action=xiangmu&control=add",map);
                        // The button stays disabled while the request runs, so repeated taps
                        // cannot send the same application twice; complete re-enables it.
                        btnJoinUs.setEnabled(false);
                    }
                }
                break;
        }
    }
    //将EditView中的数据取出
    private void getValues() {
        // Each value is trimmed, so input made only of spaces counts as empty in isValid.
        strCompany=etCompany.getText().toString().trim();
        strUserName=etUserName.getText().toString().trim();
        strPhone=etPhone.getText().toString().trim();
        strDigest=etDigest.getText().toString().trim();
        mIsAgree=mAgree.isChecked();
    }

    //验证输入内容的有效性
    private boolean isValid() {
        // Checks run in order and only the first failure shows a toast; the company name is never
        // checked and may be empty.
        boolean flag=false;
        if (TextUtils.isEmpty(strUserName)) {
            Util.showToastCenter(this,"姓名不能为空！");
        } else if (TextUtils.isEmpty(strPhone)){
            Util.showToastCenter(this,"手机号不能为空！");
        }
        else if (!strPhone.matches("^\\d{11}$")) {
            Util.showToastCenter(this,"用户手机号有误!");
        } else if (TextUtils.isEmpty(strDigest)) {
            Util.showToastCenter(this,"合作意向不能为空！");
        } else if (!mIsAgree) {
            Util.showToastCenter(this,"同意协议才可加盟!");
        }else
            flag=true;
        return flag;
    }

    @Override
    public void complete(String result) {
        // An empty result is handled like a failed request: show an error and allow another try.
        if(TextUtils.isEmpty(result)) {
            Util.showToast(this,"提交错误！");
            btnJoinUs.setEnabled(true);
            return;
        } 
        try {
            JSONObject jsonObject=new JSONObject(result);
            // getString throws JSONException if the "returns" key is missing, which falls through
            // to the catch below.
            String returnCode=jsonObject.getString("returns");
            // A "0" code shows the server's "message" text and lets the user edit and resubmit.
            if ("0".equals(returnCode)) {
                Util.showToast(this,Util.getJsonStr(jsonObject,"message"));
                btnJoinUs.setEnabled(true);
            }else if ("1".equals(returnCode)) {
                Util.showLongToast(this,"提交成功，我们的工作人员会尽快与您取得联系!");
                etCompany.setText("");
                etUserName.setText("");
                etPhone.setText("");
                etDigest.setText("");
                // The 2000 ms delay keeps the success toast visible before the screen closes; the
                // post is made through etCompany, but any view would work.
                etCompany.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);
            }
        } catch (JSONException e) {
            Util.showToast(this,"提交错误！");
            btnJoinUs.setEnabled(true);
        }
    }
}
