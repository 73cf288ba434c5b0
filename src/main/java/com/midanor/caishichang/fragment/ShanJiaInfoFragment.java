/*
 * Runs the merchant application screen, which shows either an intro page with an apply button or a
 * form page, chosen by the stored "shenhe" review flag. setData fills the form from
 * SharedPreferences. The user edits fields through a one-line input dialog or through child
 * activities that return results. On submit, getAllValue gathers the fields, isAllPass checks them
 * and commitToService posts them. When the form opens and after a successful post, getState asks
 * the server for the review status, and its reply sets isCanClick and mShop_state, which then
 * decide what onClick does. On approval, getShanJiaUrl fetches the link that the commit button
 * opens.
 */
package com.midanor.caishichang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midanor.caishichang.AddShenFenZhenActivity;
import com.midanor.caishichang.ChangeAddressActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.CityDBAdapter;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.MyTextUtils;
import com.midanor.caishichang.utils.PrefUtils;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商贾信息详情
 */
public class ShanJiaInfoFragment extends BaseFragment implements
        OnClickListener {

    private LinearLayout mPage_one, mChange_address;
    private ScrollView mPage_two;
    private TextView mApply_for_shanjia,mPhone;
    private TextView mCompanyName, mKaHao, mFaRen, mTv_address, mQQ;
    private TextView mShenFenZhen, mAdd_lisence; // 身份证, 营业执照
    SharedPreferences pre;
    private Button mCommit, mCall_phone;
    private RadioGroup mSendGroup; // 配送
    /**
     * Set by onClick just before showDialog opens the shared input dialog. DialogClick reads it to
     * choose the target TextView: 0 company, 1 card number, 2 legal representative, 3 QQ, 4 phone.
     * The starting -1 matches no case, so confirming would change nothing.
     */
    int state = -1; // 正在编辑的字段


    // 配送方式: 1 商家配送, 2 物流配送
    int mWay = 2;

    // 保存用户填写的信息
    String mProvinceDatasId = "-1";// 所选的省(直辖市)的id
    /**
     * The three region ids are filled by getAdress from preferences or by onActivityResult from
     * the address screen, and commitToService sends them as they stand.
     */
    String mCurrentCityNameId = "-1";// 所选的市的id
    String mCurrentDistrictNameId = "-1";// 所选的县(区)的id
    /**
     * Street-level detail text, kept apart from the region names that getAdress looks up. Only
     * this part is sent as "address".
     */
    String mXianXi_adress = "";
    /**
     * Snapshots of the form TextViews, copied by getAllValue just before isAllPass checks them.
     * commitToService sends the phone and QQ snapshots but reads company, card and representative
     * directly from the views.
     */
    String mCnameString = "";
    String mKaHaoString = "";
    String mCompanyString = "";
    String mTelString = "";
    String mQQ_numberString = "";
    /**
     * True while the form may be edited. getState sets it false only for states "1" and "2", and
     * that diverts onClick to the download link or the in-review toast.
     */
    boolean isCanClick = true;
    /**
     * Last "is_shop" value from the server, empty until getState's reply arrives. It is also
     * written back to the "shenhe" preference.
     */
    String mShop_state = "";


    CheckBox mAgree; // 同意协议
    /**
     * Overwritten from the checkbox in getAllValue before every check, so the initial true never
     * reaches isAllPass.
     */
    boolean mIsAgree = true;
    TextView mTv_xieyi, mXuzhi; // 协议,须知

    // 自定义弹出框
    private Dialog dialog;
    /**
     * Holds the parameters of the latest submit and is rebuilt on every commitToService call.
     */
    Map<String, String> map;
    // 下载地址
    String mUrl = "";


    /**
     * Created with the fragment on the UI thread, so the delayed keyboard toggle posted in
     * showDialog runs on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, since the fragment framework attaches the
        // returned view itself. View lookups wait until onActivityCreated, when getView() is
        // available.
        return inflater.inflate(R.layout.shanjia_info_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preferences must be loaded before initView, because initView reads the service phone,
        // the review flag and the saved form values from them.
        pre = getActivity()
                .getSharedPreferences("zscsc", Context.MODE_PRIVATE);
        // initView must come first: addListener attaches handlers to views that initView looks up.
        initView();
        addListener();
    }


    /**
     * 获取链接
     */
    private void getShanJiaUrl() {
        Map<String, String> map = new HashMap<>();
        map.put("token", pre.getString("pref_token", ""));
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
            @Override
            public void complete(String result) {

                // On a good reply the download link is stored in mUrl, which the commit button
                // opens while the state is "1". On a bad reply or a JSON error, mUrl keeps its
                // previous value, which starts out empty.
                if (checkIsOk(result)) {

                    try {
                        JSONObject object = new JSONObject(result);
                        mUrl = Util.getJsonStr(object, "businesses_download");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        // Runs the request off the UI thread on a freshly created cached pool. The listener above
        // handles the reply.
        task.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://shop-api.example/api/?action=other&control=zaishop", map);

    }

    /**
     * Looks up the views of both pages, picks the visible page from the stored review flag, and
     * wires the phone, agreement and notice links.
     */
    private void initView() {
        mPage_one = (LinearLayout) getView().findViewById(R.id.id_page_one);
        mPage_two = (ScrollView) getView().findViewById(R.id.id_pager_two);
        mApply_for_shanjia = (TextView) getView().findViewById(
                R.id.id_apply_for_shanjia);

        // page two
        mCompanyName = (TextView) getView().findViewById(R.id.id_company_name);
        mKaHao = (TextView) getView().findViewById(R.id.id_kahao); // 账务卡号
        mFaRen = (TextView) getView().findViewById(R.id.id_fa_ren_dai_biao); // 法人代表
        mChange_address = (LinearLayout) getView().findViewById(
                R.id.id_chang_address); // 地址
        mShenFenZhen = (TextView) getView().findViewById(R.id.id_shenfenzhen); // 身份证
        mAdd_lisence = (TextView) getView().findViewById(R.id.id_add_lisence); // 营业执照
        mTv_address = (TextView) getView().findViewById(R.id.id_tv_address);
        mCommit = (Button) getView().findViewById(R.id.id_commit); // 提交
        mQQ = (TextView) getView().findViewById(R.id.id_qq);
        mQQ.setOnClickListener(this);
        mPhone = (TextView) getView().findViewById(R.id.id_phone);
        mPhone.setOnClickListener(this);
        // Read once and captured by the click listener, so a service number saved later is only
        // picked up when the view is rebuilt.
        final String strPhone = pre.getString("service_phone", "");
        mCall_phone = (Button) getView().findViewById(R.id.id_call_phone);
        mCall_phone.setText("服务号码:" + strPhone);
        mCall_phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callPhone(strPhone);
            }
        });

        // 双选
        mSendGroup = (RadioGroup) getView().findViewById(
                R.id.sex_radio_group);

        // Any value other than "0", including a status that getState stored earlier, opens the
        // form directly, pre-filled, and starts a fresh status query.
        String is_shop = pre.getString("shenhe", "0");
        if ("0".equals(is_shop)) { // 0,初次;1,成功通过; 2,正在审核;3,失败
            mPage_one.setVisibility(View.VISIBLE);
            mPage_two.setVisibility(View.INVISIBLE);
        } else {
            mPage_one.setVisibility(View.INVISIBLE);
            mPage_two.setVisibility(View.VISIBLE);

            // 填充已保存的信息
            setData();
            // 查询 商家状态
            getState();

        }

        // 同意协议
        mAgree = (CheckBox) getView().findViewById(R.id.id_agree);
        mTv_xieyi = (TextView) getView().findViewById(R.id.id_tv_xieyi);
        mTv_xieyi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(),
                        ShowWebContentActivity.class);
                // The agreement link opens the web content screen with the "id" extra set to "23".
                // The notice link below does the same with "25".
                intent.putExtra("id", "23");
                startActivity(intent);
            }
        });
        mXuzhi = (TextView) getView().findViewById(R.id.id_tv_xuzhi);
        mXuzhi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(getActivity(), ShowWebContentActivity.class);
                intent2.putExtra("id", "25");
                startActivity(intent2);
            }
        });
    }

    /**
     * Copies saved values into the form. It relies on the two radio buttons being the first two
     * children of the group: any "peisong" value other than "1" selects the second button and sets
     * mWay to 2.
     */
    private void setData() {
        mCompanyName.setText(pre.getString("company", ""));
        mKaHao.setText(pre.getString("Kahao", ""));
        mFaRen.setText(pre.getString("Cname", ""));
        // 用户填写的详细地址
        String address = getAdress();
        mTv_address.setText(address);
        mPhone.setText(pre.getString("shanjia_phone", ""));
        mQQ.setText(pre.getString("qq", ""));
        String sendString = pre.getString("peisong", "2");
        if ("1".equals(sendString)) {
            mWay = 1;// 商家配送
            ((RadioButton) mSendGroup.getChildAt(0)).setChecked(true);
        } else {
            mWay = 2;// 物流配送
            ((RadioButton) mSendGroup.getChildAt(1)).setChecked(true);
        }

        mShenFenZhen.setText("身份证:" + pre.getString("shenfenzhen_number", ""));
        mAdd_lisence
                .setText("营业执照:" + pre.getString("yingyezhizhao_number", ""));
    }

    /**
     * Loads the three region ids from preferences into the fields, so a later submit sends them
     * even if the address screen is never reopened. Names are looked up in the city database only
     * when the province id is non-empty and not "-1", and the detail text is appended to them. For
     * example, province "-1" returns "" and leaves mXianXi_adress as it was.
     */
    private String getAdress() {
        String adress = "";
        CityDBAdapter cityAdapter = new CityDBAdapter(getActivity(),
                "pts_lscy.db", "china_city");
        cityAdapter.open();
        mProvinceDatasId = pre.getString("province", "-1");
        mCurrentCityNameId = pre.getString("city", "-1");
        mCurrentDistrictNameId = pre.getString("area", "-1");
        if (!TextUtils.isEmpty(mProvinceDatasId)
                && !mProvinceDatasId.equals("-1")) {
            mXianXi_adress = pre.getString("address", "");
            adress = cityAdapter.selectById(mProvinceDatasId,
                    mCurrentCityNameId, mCurrentDistrictNameId) + mXianXi_adress;
        }
        return adress;
    }

    /**
     * Routes the form views and the apply button to onClick. The QQ and phone views got this
     * listener in initView instead.
     */
    private void addListener() {
        mApply_for_shanjia.setOnClickListener(this);
        mChange_address.setOnClickListener(this);
        mShenFenZhen.setOnClickListener(this);
        mAdd_lisence.setOnClickListener(this);
        mCompanyName.setOnClickListener(this);
        mKaHao.setOnClickListener(this);
        mFaRen.setOnClickListener(this);

        mCommit.setOnClickListener(this);

        // 两个选项同时只有一个可用
        mSendGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {

                        // Keeps mWay in step with the checked radio button. Any other id leaves
                        // mWay unchanged.
                        switch (checkedId) {

                            case R.id.radio01:
                                mWay = 1;// 商家配送
                                break;
                            case R.id.radio02:
                                mWay = 2;// 物流配送
                                break;
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // isCanClick is false only after getState saw "1" or "2", so one of the two branches below
        // applies. In state "1" only the commit button reacts; in state "2" every routed view
        // shows the toast.
        if(!isCanClick){

            if("1".equals(mShop_state)){
                // 成功，去下载
                if (v.getId() == R.id.id_commit) {
                    // mUrl can still be empty if getShanJiaUrl's reply has not come back yet.
                    AppUtil.callBrose(getActivity(),mUrl);
                }
            }else if("2".equals(mShop_state)){
                // 正在审核中
                toast("申请中,不可修改");
            }

        }else {
            // 可以继续修改信息
            intent = new Intent();

            // Text fields first set state and then open the shared dialog, so DialogClick knows
            // which view receives the input.
            switch (v.getId()) {
                case R.id.id_apply_for_shanjia:// 商家申请
                    mPage_one.setVisibility(View.INVISIBLE);
                    mPage_two.setVisibility(View.VISIBLE);
                    break;

                case R.id.id_qq:
                    state = 3;
                    showDialog(R.layout.change_contant_dialog, "请输入QQ号");
                    break;
                case R.id.id_company_name:
                    state = 0;
                    showDialog(R.layout.change_contant_dialog, "请输入注册公司名称");
                    break;
                case R.id.id_fa_ren_dai_biao:
                    state = 2;
                    showDialog(R.layout.change_contant_dialog, "请输入法人代表");
                    break;
                case R.id.id_phone:
                    state = 4;
                    showDialog(R.layout.change_contant_dialog, "请输入联系电话");
                    break;

                case R.id.id_kahao:
                    state = 1;
                    showDialog(R.layout.change_contant_dialog, "请输入账务卡号");
                    break;

                // 身份证
                case R.id.id_shenfenzhen:
                    intent.setClass(getActivity(),
                            AddShenFenZhenActivity.class);
                    intent.putExtra("type", "0");
                    // Request codes 30 and 31 let onActivityResult tell apart the two uses of the
                    // same activity. The "type" extra, "0" or "1", tells that activity which
                    // document it collects.
                    startActivityForResult(intent, 30);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            android.R.anim.fade_out);
                    break;
                case R.id.id_add_lisence:
                    intent.setClass(getActivity(),
                            AddShenFenZhenActivity.class);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 31);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            android.R.anim.fade_out);
                    break;

                case R.id.id_chang_address:
                    intent.setClass(getActivity(),
                            ChangeAddressActivity.class);
                    intent.putExtra("title", "选择地址");
                    intent.putExtra("company", true);
                    // Request code 1 marks the address result that onActivityResult unpacks into
                    // the region ids and detail text.
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            android.R.anim.fade_out);
                    break;
                case R.id.id_commit: // 提交
                    // getAllValue must run first so that isAllPass checks the current view text
                    // rather than stale snapshots.
                    getAllValue();
                    if (isAllPass()) {
                        commitToService();
                        // Disabled to block a second submit while the first is pending.
                        // ChangeUserInfo re-enables it only when the server answers "0"; otherwise
                        // getState later decides its state.
                        mCommit.setEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem. For example, with
     * both the representative and the QQ empty, only the representative message appears. Address
     * and document numbers are not checked here.
     */
    private boolean isAllPass() {
        boolean result = false;
        if (MyTextUtils.isEmpty(mCnameString)) {
            Util.showToast(getActivity(), "法人代表不能为空!");
        } else if (MyTextUtils.isEmpty(mKaHaoString)) {
            Util.showToast(getActivity(), "银行卡号不能为空!");
        } else if (MyTextUtils.isEmpty(mCompanyString)) {
            Util.showToast(getActivity(), "公司名称不能为空!");
        } else if (MyTextUtils.isEmpty(mTelString)) {
            Util.showToast(getActivity(), "联系电话不能为空!");
        } else if (MyTextUtils.isEmpty(mQQ_numberString)) {
            Util.showToast(getActivity(), "QQ号不能为空!");
        } else if (!mIsAgree) {
            Util.showToastCenter(getActivity(), "同意协议才可申请!");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 获取所有的用户输入
     */
    private void getAllValue() {
        mCompanyString = mCompanyName.getText().toString();
        mKaHaoString = mKaHao.getText().toString();
        mCnameString = mFaRen.getText().toString();
        mTelString = mPhone.getText().toString();
        mQQ_numberString = mQQ.getText().toString();

        // The checkbox is read at submit time, so the agreement state has no listener of its own.
        mIsAgree = mAgree.isChecked();
    }

    /**
     * 提交到服务器
     */
    private void commitToService() {
        // Builds the request from the token, the field values, mWay and the region ids. A region
        // id never chosen goes out as "-1".
        map = new HashMap<String, String>();
        map.put("token", pre.getString("pref_token", ""));
        // 用户输入的信息
        map.put("company", mCompanyName.getText().toString());
        map.put("kahao", mKaHao.getText().toString());
        map.put("Cname", mFaRen.getText().toString());
        map.put("peisong", mWay + ""); // 配送方式
        map.put("qq_number", mQQ_numberString);
        map.put("tel", mTelString); // 电话

        map.put("address", mXianXi_adress); // 地址
        map.put("province", mProvinceDatasId + "");
        map.put("city", mCurrentCityNameId + "");
        map.put("area", mCurrentDistrictNameId + "");
        map.put("protocol", "6");

        // This progress dialog is passed to the task together with the request; the fragment does
        // not show or dismiss it itself.
        ProgressDialog dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage("正在提交...");

        GetStrAsyncTask task = new GetStrAsyncTask(dialog);
        task.setOnCompleteListener(new ChangeUserInfo());
        task.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://shop-api.example/api/?action=user&control=addshop", map);
    }

    /**
     * Handles the submit reply. An empty result counts as failure. "returns" of "0" shows the
     * server message and re-enables the commit button. "1" saves the reply into preferences and
     * re-queries the status, which relabels the button. Any other code, or a JSON error, leaves
     * the button disabled.
     */
    class ChangeUserInfo implements GetStrAsyncTask.OnCompleteListener {

        @Override
        public void complete(String result) {
            if (TextUtils.isEmpty(result)) {
                Util.showToast(getActivity(), "提交数据失败!");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("returns");

                    if ("0".equals(code)) { // 有错误或信息
                        Util.showToast(getActivity(), obj.getString("message"));
                        mCommit.setEnabled(true);
                    } else if ("1".equals(code)) {
                        Util.showToast(getActivity(), "提交成功!");
                        // 更新信息...
                        PrefUtils.saveBuisnessInfo(getActivity(), obj);
                        // 重新获取状态
                        getState();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so backing out of a child screen leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                String text = data.getStringExtra("address");
                mTv_address.setText(text);
                mXianXi_adress = data.getStringExtra("detail");
                // The ids arrive as ints and are stored as strings. For example, 12 becomes "12",
                // and a missing extra gives "-1", the same marker that getAdress treats as no
                // province.
                mProvinceDatasId = data.getIntExtra("ProvinceDatasId", -1) + "";
                mCurrentCityNameId = data.getIntExtra("CurrentCityNameId", -1)
                        + "";
                mCurrentDistrictNameId = data.getIntExtra(
                        "CurrentDistrictNameId", -1) + "";
            } else if (requestCode == 30) {
                String number = data.getStringExtra("number");
                mShenFenZhen.setText("身份证:" + number);
            } else if (requestCode == 31) {
                String number = data.getStringExtra("number");
                mAdd_lisence.setText("营业执照:" + number);
            }
        }

    }

    /**
     * Builds a new dialog on every call and stores it in the shared field that DialogClick reads.
     * Touches outside do not close it, so input is applied only through the OK button, and the
     * back button discards it.
     */
    public void showDialog(int layoutId, String hint) {
        dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DialogClick click = new DialogClick(hint);
        dialog.findViewById(R.id.id_dialog_back).setOnClickListener(click);
        dialog.findViewById(R.id.id_dialog_btn_ok).setOnClickListener(click);
        EditText et = (EditText) dialog.findViewById(R.id.id_dialog_edit);
        et.setHint(hint);
        et.setInputType(InputType.TYPE_CLASS_TEXT);

        // Toggles the soft keyboard after 100 ms so the dialog has time to appear first.
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);

    }

    /**
     * Handles the dialog's back and OK buttons. It keeps the hint it was built with, while the
     * target field comes from the fragment's state.
     */
    class DialogClick implements OnClickListener {
        private String hint;

        public DialogClick(String hint) {
            this.hint = hint;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_dialog_back: // 返回
                    dialog.dismiss();
                    break;
                case R.id.id_dialog_btn_ok:// 确定
                    EditText et = (EditText) dialog.findViewById(R.id.id_dialog_edit);
                    // The typed text is copied as is, with no trimming or format check. Emptiness
                    // is checked only later, in isAllPass.
                    switch (state) {

                        case 0: // 注册公司名称

                            mCompanyName.setText(et.getText().toString());
                            break;

                        case 1: // 卡号
                            mKaHao.setText(et.getText().toString());
                            break;

                        case 2: // 法人代表
                            mFaRen.setText(et.getText().toString());
                            break;
                        case 3: // QQ号
                            mQQ.setText(et.getText().toString());
                            break;

                        case 4: // 电话号码
                            mPhone.setText(et.getText().toString());
                            break;
                    }
                    // The dialog is dismissed after OK as well as after back, so each edit needs a
                    // new showDialog call.
                    dialog.dismiss();
                    break;
            }
        }

    }

    /**
     * 获取商贾状态
     */
    private void getState() {
        // Queries the review status with the login token. A good reply sets mShop_state, the
        // commit button, isCanClick and the enabled state of the delivery buttons and checkbox,
        // and it stores the status under "shenhe".
        Map<String, String> map = new HashMap<>();
        map.put("token", pre.getString("pref_token", ""));
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
            @Override
            public void complete(String result) {
                boolean isOk = checkIsOk(result);

                try {
                    if (isOk) { // 设置是否可以点击

                        JSONObject object = new JSONObject(result);
                        mShop_state = Util.getJsonStr(object, "is_shop");

                        if ("0".equals(mShop_state)) {
                            // State "0" keeps the current button text and unlocks everything.
                            // State "3" also unlocks the form but relabels the button for a
                            // resubmit.
                            mCommit.setEnabled(true);
                            isCanClick = true;
                            mSendGroup.getChildAt(0).setEnabled(isCanClick);
                            mSendGroup.getChildAt(1).setEnabled(isCanClick);
                            mAgree.setEnabled(isCanClick);

                        } else if ("1".equals(mShop_state)) { // 申请通过
                            mCommit.setText("通过申请(点击下载商家版APP)");
                            mCommit.setEnabled(true);
                            isCanClick = false;
                            mSendGroup.getChildAt(0).setEnabled(isCanClick);
                            mSendGroup.getChildAt(1).setEnabled(isCanClick);
                            mAgree.setEnabled(isCanClick);
                            // Only the approved state fetches the download link, which onClick
                            // then opens from the commit button.
                            getShanJiaUrl();

                        } else if ("2".equals(mShop_state)) { // 正在申请
                            mCommit.setText("申请中");
                            mCommit.setEnabled(false);
                            isCanClick = false;
                            mSendGroup.getChildAt(0).setEnabled(isCanClick);
                            mSendGroup.getChildAt(1).setEnabled(isCanClick);
                            mAgree.setEnabled(isCanClick);
                        } else if ("3".equals(mShop_state)) {
                            // 申请失败
                            mCommit.setText("已被拒绝,重新提交");
                            mCommit.setEnabled(true);
                            isCanClick = true;
                            mSendGroup.getChildAt(0).setEnabled(isCanClick);
                            mSendGroup.getChildAt(1).setEnabled(isCanClick);
                            mAgree.setEnabled(isCanClick);
                        }

                        // 保存
                        pre.edit().putString("shenhe", mShop_state).commit();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });

        // Same pattern as getShanJiaUrl: a fresh cached pool runs the request, and the listener
        // above runs when it completes.
        task.executeOnExecutor(Executors.newCachedThreadPool(),
                "https://shop-api.example/api/?action=user&control=shop_shenqing", map);
    }

    /**
     * 一键拨号
     */
    public void callPhone(String mobile) {
        // The trim is used only for the emptiness check, and the untrimmed number is dialed.
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
        if (!TextUtils.isEmpty(mobile.trim())) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + mobile));
            startActivity(i);
        } else {
            toast("手机号码为空!");
        }

    }

}
