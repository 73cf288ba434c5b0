/*
 * Shows and edits the user's profile (nickname, birthday, contact phone, password, region
 * address), starting from values stored in the "zscsc" SharedPreferences. Birthday is picked with
 * three wheels in an overlay frame placed over the activity's content view. Address and phone come
 * back from other activities through onActivityResult. Profile changes go to the server in a map
 * that is kept in a field, so that on success ChangeUserInfo can write those same values back into
 * the preferences. onActivityCreated must call setUpViews before setUpListener and setUpData,
 * because both use the wheel fields that setUpViews fills.
 */
package com.midanor.caishichang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.midanor.caishichang.BindContantActivity;
import com.midanor.caishichang.ChangeAddressActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.utils.CityDBAdapter;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 * 
 */
public class PersonInfoFragment extends Fragment implements OnClickListener,OnWheelChangedListener,GetStrAsyncTask.OnCompleteListener{

	/**
	 * mNickEdit, mTextContant, mTextPassword, mTextAdress and mTextBirthday are looked up in
	 * onActivityCreated only after the wheels are set up, so they are null until then.
	 */
	private TextView mTextPassword,mTextBirthday,mTextContant,mNickEdit,mTextAdress;
	private Button mCommit;
	/**
	 * Holds the dialog last opened by showDialog; DialogClick and the password result handler
	 * complete() both dismiss it through this field.
	 */
	private Dialog dialog;
	/**
	 * Overlay holding the three birthday wheels; it is added to the activity's content view, not
	 * to this fragment's layout.
	 */
	public FrameLayout mFrameLayout;
	
	/**
	 * 是否显示日期控件
	 */
	public boolean isShow = false;
	/**
	 * Request code for BindContantActivity; address selection uses request code 1, and
	 * onActivityResult tells the two apart by these values.
	 */
	private static final int BIND_CONTANT = 5; 
	SharedPreferences pre;
	/**
	 * Set anew by each commitToService call and read later by savaUserInfo, so the saved values
	 * are exactly the ones that were sent.
	 */
	Map<String, String> map;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.person_info_fragment, container,false);
	}
	
	/**
	 * Builds the overlay and wires all views; the steps that touch getView() need the layout
	 * inflated by onCreateView.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
		pre = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
		
		// Inflating with the content view as parent but attachToRoot false gives the overlay
		// matching layout params without adding it yet.
		mFrameLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.change_birthday, viewGroup,false); 
		// Returning true consumes every touch on the overlay, so any tap hides it and does not
		// reach the views underneath.
		mFrameLayout.setOnTouchListener(new View.OnTouchListener() {//触摸时隐藏日期控件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFrameLayout.setVisibility(View.INVISIBLE);
				isShow = false;
				return true;
			}
		});
		// The overlay is added on the first global layout pass; the listener removes itself first,
		// so the overlay is added only once.
		viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	//布局监听
			@Override
			public void onGlobalLayout() {
				viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				viewGroup.addView(mFrameLayout);
			}
		});
		
	    setUpViews();
	    setUpListener();
	  	setUpData();
		// The null check on mTextBirthday in onChanged covers wheel changes that happen before
		// this lookup.
		mNickEdit = (TextView) getView().findViewById(R.id.id_nickname);
		
		mTextContant = (TextView) getView().findViewById(R.id.id_change_contant);
		mTextContant.setOnClickListener(this);
		mTextPassword = (TextView) getView().findViewById(R.id.id_change_password);
		mTextPassword.setOnClickListener(this);
		mTextBirthday = (TextView) getView().findViewById(R.id.id_change_birthday);
		
		mTextAdress = (TextView) getView().findViewById(R.id.id_change_address);
		mTextAdress.setOnClickListener(this);
		
		mCommit = (Button) getView().findViewById(R.id.id_commit);
		mCommit.setOnClickListener(this);
		setData();
	}
	
	/**
	 * 设置显示的数据
	 */
	private void setData() {
		// A stored birthday of five or more characters counts as final: mIsBack is set and no
		// click listener is attached, so the wheels cannot be opened again; a shorter or empty
		// value keeps the birthday clickable.
		String nickname = pre.getString("pref_user_name", "");
		mNickEdit.setText(nickname);
		
		String srtime = pre.getString("srtime", "");
		mTextBirthday.setText(srtime);
		if(!TextUtils.isEmpty(srtime)){	//如果已经设置了生日,那么就不能进行修改了
			if(srtime.length() >= 5){
				mIsBack = true;
			}else{
				mTextBirthday.setOnClickListener(this);
			}
		}else{
			mTextBirthday.setOnClickListener(this);
		}
		
		String tel = pre.getString("tel", "");
		mTextContant.setText(tel);
	
		// Keeps the stored street detail so commitToService resends it even if the user never
		// opens the address screen.
		mXianXi_adress = pre.getString("address_us", "");
		
		String adress = getAdress();
		mTextAdress.setText(adress);
	}
	
	private String getAdress(){
		// Turns the stored province, city and area ids into a region name via the city database;
		// the result is empty unless a province id other than "-1" was saved, and the street
		// detail is appended to the region name.
		CityDBAdapter mCityDBAdapter = new CityDBAdapter(getActivity(), "pts_lscy.db", "china_city");
		mCityDBAdapter.open();
		String p1 = pre.getString("province_us", "-1");
		String p2 = pre.getString("city_us", "-1");
		String p3 = pre.getString("area_us", "-1");
		String add = "";
		if(!TextUtils.isEmpty(p1) && !p1.equals("-1")){
			Log.e("PersonInfoFragment", p1+"----"+p2+"----"+p3);
			String address = mCityDBAdapter.selectById(p1, p2, p3);
			add = address+pre.getString("address_us", "");
		}
		return add;
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both activity launches; the cases that only open dialogs or the
		// overlay leave it unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.id_change_contant:
			intent.setClass(getActivity(), BindContantActivity.class);
			startActivityForResult(intent, BIND_CONTANT);
			break;
		case R.id.id_change_password :
			showDialog(R.layout.change_password_dialog, true);
			break;
		case R.id.id_change_birthday:	//点击 更改生日
			addDateView();
			break;
		case R.id.id_commit	:	//提交整个个人信息
			String srtime = mTextBirthday.getText().toString();
			// The warning dialog appears only when a birthday is newly entered (five or more
			// characters and not already locked); otherwise the profile is sent at once.
			if(!TextUtils.isEmpty(srtime) && srtime.length() >= 5 && !mIsBack){	//假如生日之前没设置,设置了生日,提示提交后将不能在进行修改
				showTipDialog();
			}else{
				commitToService();
			}
			break;
		case R.id.id_change_address:	//点击更换地址
			intent.setClass(getActivity(), ChangeAddressActivity.class);
			intent.putExtra("title", "选择地址");
			intent.putExtra("company", true);
			// Request code 1 is matched by the address case in onActivityResult.
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 是否已经设置了生日
	 */
	private boolean mIsBack = false;
	public void showTipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("提交后,生日不能进行修改!").setTitle("注意");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Only the confirm button submits; cancelling leaves the entered birthday shown
				// but unsent.
				commitToService();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	} 
	/**
	 * 提交personinfo数据到服务器
	 */
	private void commitToService() {
		map = new HashMap<String, String>();
		map.put("token", pre.getString("pref_token", ""));
		map.put("srtime", mTextBirthday.getText().toString());
		if(!TextUtils.isEmpty(mXianXi_adress)){
			map.put("address_us", mXianXi_adress);
		}else{
			map.put("address_us", "");
		}
		// A province id of -1 means no address was picked in this session, so the ids already
		// stored in preferences are resent unchanged.
		if(mProvinceDatasId != -1){
			map.put("province_us", mProvinceDatasId+"");
			map.put("city_us", String.valueOf(mCurrentCityNameId));
			map.put("area_us", String.valueOf(mCurrentDistrictNameId));
		}else{
			String p1 = pre.getString("province_us", "-1");
			String p2 = pre.getString("city_us", "-1");
			String p3 = pre.getString("area_us", "-1");
			map.put("province_us", p1);
			map.put("city_us", p2);
			map.put("area_us", p3);
		}
		ProgressDialog pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
	    pd.setMessage("正在提交...");
	    GetStrAsyncTask task = new GetStrAsyncTask(pd);
		task.setOnCompleteListener(new ChangeUserInfo());
		// Each submit runs on its own new cached thread pool, and the result arrives in
		// ChangeUserInfo.complete.
		task.executeOnExecutor(Executors.newCachedThreadPool(),
					"https://api-host.example/api/?action=user&control=addzl", map);
	}

	
	private void addDateView() {
		mFrameLayout.setVisibility(View.VISIBLE);
		// isShow mirrors the overlay's visibility; the touch listener created in onActivityCreated
		// resets it.
		isShow = true;
		mFrameLayout.requestFocus();
	}

	Handler handler = new Handler();
	/**
	 * The password flag is passed to DialogClick and decides whether OK sends a password change or
	 * copies text into the contact field.
	 */
	public void showDialog(int layoutId,boolean password){
		dialog = new Dialog(getActivity(),R.style.dialog);
	
		dialog.setContentView(layoutId);
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		

		DialogClick dialogclick = new DialogClick(password);
		dialog.findViewById(R.id.id_dialog_back).setOnClickListener(dialogclick);
		dialog.findViewById(R.id.id_dialog_btn_ok).setOnClickListener(dialogclick);
	
	// After 100 ms the soft keyboard is toggled, giving the dialog's input fields time to be shown
	// first.
	handler.postDelayed(new Runnable() {
		public void run() {
			InputMethodManager inputManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}, 100);
	
	}
	
	class DialogClick implements OnClickListener{
		private boolean mIsPassword;
		
		public DialogClick(boolean ispassword) {
			mIsPassword = ispassword;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_dialog_back:
				dialog.dismiss();
				break;
			case R.id.id_dialog_btn_ok:
				// The password dialog stays open after OK; complete() closes it only when the
				// server reports success.
				if(mIsPassword){
					EditText edit_old = (EditText) dialog.findViewById(R.id.id_old_password_edit);
					EditText edit_new = (EditText) dialog.findViewById(R.id.id_new_password_edit);
					String new_password = edit_new.getText().toString();
					String old_password = edit_old.getText().toString();
					
					Map<String,String> map = new HashMap<String, String>();
					map.put("token", pre.getString("pref_token", ""));
					// The new password goes under "news_password" and the old one under
					// "password".
					map.put("news_password", new_password);
					map.put("password", old_password);
					ProgressDialog pd = new ProgressDialog(getActivity(),ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					pd.setMessage("正在修改密码...");
					
					GetStrAsyncTask task =  new GetStrAsyncTask(pd);
					// The fragment itself handles this result, so its complete() method treats
					// every response as a password change.
					task.setOnCompleteListener(PersonInfoFragment.this);
					task.executeOnExecutor(Executors.newCachedThreadPool(),"https://api-host.example/api/?action=user&control=mima",map);
				}else{
					EditText et = (EditText) dialog.findViewById(R.id.id_dialog_edit);
					mTextContant.setText(et.getText().toString());
					dialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	}
	
	
	/** ----start wheelView **/
	 
	private WheelView mViewYear;
	private WheelView mViewMonth;
	private WheelView mViewDay;

	private String[] years;
	private String[] months;
	private String[] days;
	
	private String mYear;
	private String mMonth;
	private String mDay;
	/**
	 * 初始化。
	 */
	private void setUpViews() {
		mViewYear = (WheelView) mFrameLayout.findViewById(R.id.id_year);
		mViewYear.setWheelBackground(R.drawable.white_bg);
		mViewMonth = (WheelView) mFrameLayout.findViewById(R.id.id_month);
		mViewDay = (WheelView) mFrameLayout.findViewById(R.id.id_day);
	}
	
	/**
	 * 给WheelView组件填充数据。
	 */
	private void setUpData() {
		// Year entries run from "1960年" up to the current year; the wheel starts at index length -
		// 30, which is 29 years before the current year.
		years = generateYear(1960);
		mYear = years[0];
		ArrayWheelAdapter adpater = new ArrayWheelAdapter<String>(getActivity(), years);
		adpater.setItemResource(R.layout.item_textview);
		mViewYear.setViewAdapter(adpater);
		// mYear is set to years[0] above, while the wheel shows a different entry; only mDay stays
		// null here, so the birthday text is not filled in until the day wheel itself changes.
		mViewYear.setCurrentItem(years.length - 30);
		
		mViewYear.setVisibleItems(7);
		mViewMonth.setVisibleItems(7);
		mViewDay.setVisibleItems(7);
		// 月
		addMonths();

		// 日（根据当前年、月来确定）
		updateDays(mYear.substring(0, 4),mMonth.substring(0, 2));
	}
	
	private void addMonths() {
		months = generateMonth();
		// months[0] is "01月"; the wheel starts at index 6, "07月".
		mMonth = months[0];
		if (months == null) {
			months = new String[] { "" };
		}

		ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(getActivity(), months);

		adapter.setItemResource(R.layout.item_textview);
		mViewMonth.setViewAdapter(adapter);
		mViewMonth.setCurrentItem(6);
	}
	/**
	 * 当月份改变时更新天数数据。
	 * 
	 * @param year
	 * @param month
	 */
	private void updateDays(String year, String month) {
		// updateDays receives the first four characters of the year and the first two of the
		// month, e.g. "1960" and "02", and generateDay joins them into "196002".
		days = generateDay(year, month);
		if (days == null) {
			days = new String[] { "" };
		}

		ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(getActivity(), days);

		adapter.setItemResource(R.layout.item_textview);

		mViewDay.setViewAdapter(adapter);
		// Index 14 selects "15日"; each month produces at least 28 entries, so the index is always
		// in range.
		mViewDay.setCurrentItem(14);
	}
	
	/**
	 * 设置控件的监听器。
	 */
	private void setUpListener() {
		// Listeners are added before setUpData sets the wheels' initial items.
		mViewYear.addChangingListener(this);
		mViewMonth.addChangingListener(this);
		mViewDay.addChangingListener(this);
	}
	
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewYear) {
			// Changing year or month rebuilds the day list, since the number of days depends on
			// both (February has 28 or 29).
			mYear = years[newValue];
			if(!TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth)){
				updateDays(mYear.substring(0, 4), mMonth.substring(0, 2));
			}
		} else if (wheel == mViewMonth) {
			mMonth = months[newValue];
			if(!TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth)){
			updateDays(mYear.substring(0, 4), mMonth.substring(0, 2));
			}
		} else {
			mDay = days[newValue];
		}
		if(mTextBirthday != null){
			if(!TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth) && !TextUtils.isEmpty(mDay)){
				// Entries end in a CJK suffix, so the first 4, 2 and 2 characters give digits
				// only, e.g. "1975年", "07月", "15日" become "1975-07-15".
				mTextBirthday.setText(mYear.substring(0,4)+"-"+mMonth.substring(0, 2)+"-"+mDay.substring(0, 2));	//文本显示生日
			}
		}
	}
	
	/**
	 * 生成从开始年份到今年的年份。
	 * 
	 * @param start
	 *            开始的年
	 * @return 年份列表
	 */
	private String[] generateYear(int start) {
		// 获取今天的日期
		Calendar calendar = Calendar.getInstance();
		// The array length is year - start + 1, so both ends are included; a start later than the
		// current year would give a negative length.
		int year = calendar.get(Calendar.YEAR);

		String[] years = new String[year - start + 1];

		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(start + i)+"年";
		}

		return years;
	}
	
	/**
	 * 生成一年中的月份。
	 * 
	 * @return months 一年中的月份
	 */
	private String[] generateMonth() {
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			// Indexes 0–8 (months 1–9) get a leading zero so every entry has two digits before
			// "月"; this is what substring(0, 2) in onChanged relies on.
			if(i > 8){
				months[i] = (i + 1)+"月";
			}else{
				months[i] = "0"+(i + 1)+"月";
			}
			
		}

		return months;
	}
	
	/**
	 * 根据当前的月份生成天数。
	 * 
	 * @return days 一个月内天数
	 */
	private String[] generateDay(String year, String month) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMM");
		Date dd;
		try {
			// Parsing "yyyyMM" gives the first day of that month; getActualMaximum then returns
			// that month's day count, e.g. "196002" gives 29 because 1960 is a leap year.
			dd = sdf0.parse(year + month);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure null is returned, and updateDays replaces it with a single empty
			// entry.
			return null;
		}
		c.setTime(dd);
		int cc = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[cc];
		for (int i = 0; i < days.length; i++) {
			// Same two-digit padding as the months, e.g. "01日" through "09日", then "10日".
			if(i > 8){
				days[i] = (i + 1)+"日";
			}else{
				days[i] = "0"+(i + 1)+"日";
			}
			
		}
		return days;
	}
	/** ----end wheelView **/

	int mProvinceDatasId = -1,mCurrentCityNameId = -1,mCurrentDistrictNameId= -1;
	/**
	 * -1 for the three ids means no address has been picked in this session; mXianXi_adress holds
	 * the street detail that is sent as "address_us".
	 */
	String mXianXi_adress = "";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled address or phone screen, leave every
		// field unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:	//点击更改地址
				String add = data.getStringExtra("address");
				
				mTextAdress.setText(add);
				mXianXi_adress = data.getStringExtra("xianxi_address");
				mProvinceDatasId = data.getIntExtra("ProvinceDatasId", -1);
				mCurrentCityNameId = data.getIntExtra("CurrentCityNameId", -1);
				mCurrentDistrictNameId = data.getIntExtra("CurrentDistrictNameId", -1);
				// The region text is rebuilt from the returned ids, replacing the "address" extra
				// set just above; it is empty when no province id came back.
				String adress = getAdressTemp();
				mTextAdress.setText(adress);
				break;
			case BIND_CONTANT:	//绑定手机号码
				// The phone number is read back from preferences instead of from the result
				// Intent.
				mTextContant.setText(pre.getString("tel", ""));
				break;
			default:
				break;
			}
		}
	}
	
	private String getAdressTemp(){
		// Like getAdress, but built from the ids and street detail just returned by the address
		// screen, not from stored preferences.
		CityDBAdapter mCityDBAdapter = new CityDBAdapter(getActivity(), "pts_lscy.db", "china_city");
		mCityDBAdapter.open();
		String p1 = mProvinceDatasId == -1 ? "-1" :  String.valueOf(mProvinceDatasId);
		String p2 = mCurrentCityNameId == -1 ? "-1" :  String.valueOf(mCurrentCityNameId);
		String p3 = mCurrentDistrictNameId == -1 ? "-1" :  String.valueOf(mCurrentDistrictNameId);
		String add = "";
		if(!TextUtils.isEmpty(p1) && !p1.equals("-1")){
			String address = mCityDBAdapter.selectById(p1, p2, p3);
			add = address+mXianXi_adress;
		}
		return add;
		
	}
	@Override
	public void complete(String data) {
		// Handles only the password-change request; an empty response counts as failure.
		if(TextUtils.isEmpty(data)){
			Util.showToast(getActivity(), "修改密码失败!");
		}else{
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				String returns = obj.getString("returns");
				// "0" shows the server's message and "1" means success; any other value, or JSON
				// without "returns", produces no toast.
				if("0".equals(returns)){	//失败了
					Util.showToast(getActivity(), obj.getString("message"));
				}else if("1".equals(returns)){	//成功了
					Util.showToast(getActivity(), "修改密码成功!");
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	class ChangeUserInfo implements GetStrAsyncTask.OnCompleteListener{

		@Override
		public void complete(String data) {
			// Result of commitToService; an empty response is reported with a centred toast.
			if(!TextUtils.isEmpty(data)){
				JSONObject obj;
				try {
					obj = new JSONObject(data);
					String result = obj.getString("returns");
					if("0".equals(result)){	//提交失败,返回信息message
						Util.showToast(getActivity(), obj.getString("message"));
					}else if("1".equals(result)){
						Util.showToast(getActivity(), "提交成功!");
						//如果成功了,那么将生日文本的点击事件设置null
						String birth = mTextBirthday.getText().toString();
						// After a successful submit, a birthday of five or more characters is
						// locked by removing the click listener; otherwise the birthday stays
						// editable.
						if(!TextUtils.isEmpty(birth) && birth.length() >= 5){
							mIsBack = true;
							mTextBirthday.setOnClickListener(null);
						}else{
							mTextBirthday.setOnClickListener(PersonInfoFragment.this);
						}
						savaUserInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Util.showToastCenter(getActivity(), "提交数据失败!");
			}
		}
		
		private void savaUserInfo(){
			// Saves the submitted values so that setData and getAdress show them next time;
			// commit() writes synchronously.
			pre.edit().putString("srtime",map.get("srtime"))
			.putString("address_us", map.get("address_us"))
			.putString("city_us", map.get("city_us"))
			.putString("province_us", map.get("province_us"))
			.putString("area_us", map.get("area_us")).commit();
		}
		
	}
	
}
