/*
 * Shows an address form with a province/city/district wheel picker drawn as an overlay on top of
 * the screen. A background task reads the region database: provinces are rows with parent "0",
 * then each province's cities, then each city's districts. These are held in name-keyed maps, and
 * the wheels are filled once loading finishes. Turning a wheel refills the wheels below it.
 * Confirm writes the chosen names into the selection label and looks up their database ids. The OK
 * button validates the form and returns the text fields and the three ids as a RESULT_OK result;
 * the "company" extra hides the name and phone rows and skips checking them.
 */
package com.midanor.caishichang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.utils.CityDBAdapter;
import com.midanor.caishichang.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener {

	private Button mBtn_ok;
	private EditText mXianxi_address;
	private TextView mSelect;
	private EditText addrUserName;
	private EditText addrUserTel;
	public FrameLayout mFrameLayout;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;
	private TextView mTopTitle;

	/**
	 * Province names in cursor order. Each index matches a position on the province wheel.
	 */
	protected String[] mProvinceDatas;

	/**
	 * Province name mapped to its city names. updateCities looks provinces up here by name.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * City name mapped to its district names. A city with no districts gets a one-element array
	 * holding "".
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * These region ids stay -1 until confirm resolves them. They are returned as extras whatever
	 * their state.
	 */
	int mProvinceDatasId = -1;
	int mCurrentCityNameId = -1;
	// 当前省的名字
	protected String mCurrentProviceName;
	// 当前城市的名字
	protected String mCurrentCityName;
	// 当前区的名字
	protected String mCurrentDistrictName = "";
	// 当前区的id
	int mCurrentDistrictNameId = -1;

	protected String mCurrentZipCode = "";

	/**
	 * True means the overlay is treated as hidden. toggleWheel, the overlay touch handler and
	 * onBackPressed all keep it in step with the overlay's visibility.
	 */
	private boolean close = true;
	CityDBAdapter cityDBAdapter;
	boolean isCompany = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_address);
		mBtn_ok = (Button) findViewById(R.id.id_btn_ok);
		mBtn_ok.setOnClickListener(this);
		mXianxi_address = (EditText) findViewById(R.id.id_xianxi_address);
		addrUserName = (EditText) findViewById(R.id.addr_user_name);
		addrUserTel = (EditText) findViewById(R.id.addr_user_tel);

		// The overlay is added to the window's content root after the form, so when visible it
		// sits over the form. Any touch on it hides it.
		ViewGroup v = (ViewGroup) this.getWindow().getDecorView()
				.findViewById(android.R.id.content);

		mFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.change_address, v, false);
		// 点击浮层任意位置即关闭选择器
		mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFrameLayout.setVisibility(View.INVISIBLE);
				close = true;
				return true;
			}
		});

		v.addView(mFrameLayout);

		mSelect = (TextView) findViewById(R.id.id_tv_select);
		mSelect.setOnClickListener(this);
		
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title))
			setTitle("修改地址");
		else
			setTitle(title);
		
		isCompany = getIntent().getBooleanExtra("company", false);
		if(isCompany){
			findViewById(R.id.linear_phone).setVisibility(View.GONE);
			findViewById(R.id.linear_name).setVisibility(View.GONE);
			findViewById(R.id.linear01).setVisibility(View.GONE);
			findViewById(R.id.linear02).setVisibility(View.GONE);
		}
		// 初始化控件
		setUpViews();
		setUpListener();

		// Database reading runs off the main thread, so the wheels have no adapters until
		// onPostExecute calls setUpData.
		new GetDbAsyncTask()
				.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void setUpViews() {
		mViewProvince = (WheelView) mFrameLayout
				.findViewById(R.id.id_province);
		mViewCity = (WheelView) mFrameLayout.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) mFrameLayout
				.findViewById(R.id.id_district);
		mBtnConfirm = (Button) mFrameLayout.findViewById(R.id.btn_confirm);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(this);

	}

	/**
	 * This must run after initAdressDatas has filled mProvinceDatas. The province wheel starts in
	 * the middle, for example index 17 of 34. updateCities already calls updateAreas, so the
	 * second call rebuilds the districts again.
	 */
	private void setUpData() {
		ArrayWheelAdapter adpater = new ArrayWheelAdapter<String>(this,
				mProvinceDatas);
		mViewProvince.setViewAdapter(adpater);
		mViewProvince.setCurrentItem(mProvinceDatas.length / 2);
		mViewProvince.setVisibleItems(6);
		mViewCity.setVisibleItems(6);
		mViewDistrict.setVisibleItems(6);

		updateCities();
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			// newValue is the district wheel's new index into the current city's district list.
			// With no list the name becomes "".
			if (mDistrictDatasMap.get(mCurrentCityName) != null)
				mCurrentDistrictName = mDistrictDatasMap
						.get(mCurrentCityName)[newValue];
			else
				mCurrentDistrictName = "";
		}
	}

	/**
	 * The city name is read from the current province's list at the city wheel's position. The
	 * district wheel then resets to its middle item, for example index 2 of 5. A missing list
	 * becomes a single "" so the wheel still has one item.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			areas = new String[] { "" };
		}
		ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(this, areas);
		mViewDistrict.setViewAdapter(adapter);
		mViewDistrict.setCurrentItem(areas.length / 2);
		mCurrentDistrictName = areas[areas.length / 2];

	}

	/**
	 * The province name comes from the wheel position. A province with no cities gets a single ""
	 * entry, and the city wheel resets to its middle item before the districts are rebuilt.
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(this, cities);
		mViewCity.setViewAdapter(adapter);
		mViewCity.setCurrentItem(cities.length / 2);
		updateAreas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_select:
			toggleWheel();
			break;
		case R.id.id_btn_ok:
			Intent i = new Intent();
			String address = mXianxi_address.getText().toString();
			String name = addrUserName.getText().toString().trim();
			String tel = addrUserTel.getText().toString().trim();
			// The selection label stays empty until the picker's confirm button has been pressed
			// at least once.
			if(TextUtils.isEmpty(mSelect.getText().toString())){
				Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!isCompany){
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(tel)){
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The phone number must be exactly 11 digits with nothing else.
				if(!tel.matches("^\\d{11}$")){
					Util.showToastCenter(this, "手机号有误!");
					return;
				}
			}
			// "address" is the selection label, already space-separated, joined directly to the
			// detail text. "detail" and "xianxi_address" both carry the detail text alone.
			i.putExtra("address",
					mSelect.getText().toString() + address);
			i.putExtra("detail", address);
			i.putExtra("xianxi_address", address);
			i.putExtra("name", name);
			i.putExtra("tel", tel);
			i.putExtra("ProvinceDatasId", mProvinceDatasId);
			i.putExtra("CurrentCityNameId", mCurrentCityNameId);
			i.putExtra("CurrentDistrictNameId", mCurrentDistrictNameId);
			this.setResult(Activity.RESULT_OK, i);
			finish();
			break;
		case R.id.btn_confirm:
			// The label drops empty trailing parts. For example, province A, city B and district C
			// give "A B C"; if the district is "" the label is "A B", and if the city is also
			// empty it is "A".
			if (!TextUtils.isEmpty(mCurrentCityName)
					&& !TextUtils.isEmpty(mCurrentDistrictName)) {
				mSelect.setText(mCurrentProviceName + " " + mCurrentCityName
						+ " " + mCurrentDistrictName);
			} else if (!TextUtils.isEmpty(mCurrentCityName)) {
				mSelect.setText(mCurrentProviceName + " " + mCurrentCityName);
			} else {
				mSelect.setText(mCurrentProviceName);
			}
			getAddressId();
			toggleWheel();
			break;
		default:
			break;
		}
	}

	/**
	 * Each id is looked up by name under its parent: provinces under 0, cities under the province
	 * id, districts under the city id. So each lookup depends on the one before it, and a skipped
	 * lookup keeps its earlier value.
	 */
	private void getAddressId() {
		if (!TextUtils.isEmpty(mCurrentProviceName)) {
			mProvinceDatasId = cityDBAdapter.getIdUseStr(mCurrentProviceName, 0);
		}
		if (!TextUtils.isEmpty(mCurrentCityName)) {
			mCurrentCityNameId = cityDBAdapter.getIdUseStr(mCurrentCityName, mProvinceDatasId);
		}
		if (!TextUtils.isEmpty(mCurrentDistrictName)) {
			mCurrentDistrictNameId = cityDBAdapter
					.getIdUseStr(mCurrentDistrictName, mCurrentCityNameId);
		}
		Log.i("ChangeAddress", mProvinceDatasId + " " + mCurrentCityNameId + " "
				+ mCurrentDistrictNameId);
	}

	private void toggleWheel() {
		if (close) {
			mFrameLayout.setVisibility(View.VISIBLE);
			close = false;
		} else {
			mFrameLayout.setVisibility(View.INVISIBLE);
			close = true;
		}
	}

	/**
	 * Runs on the background thread. Rows with parent "0" are provinces, column 0 holds the row id
	 * and column 2 the name. Each province queries its cities, and each city queries its
	 * districts.
	 */
	protected void initAdressDatas() {
		// 初始化省
		Cursor cursor = cityDBAdapter.select("0");

		if (cursor != null) {
			mProvinceDatas = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				mProvinceDatas[i] = cursor.getString(2);
				// 初始化城市
				getCityOfShen(cursor.getInt(0), cursor.getString(2));
			}
			cursor.close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker; only a second press leaves the screen.
		if (!close) {
			mFrameLayout.setVisibility(View.INVISIBLE);
			close = true;
		} else
			super.onBackPressed();
	}

	private void getCityOfShen(int id, String shen) {
		Cursor cursor = cityDBAdapter.select(id + "");
		if (cursor != null) {
			String[] citys;
			// An empty result still yields one "" entry so the wheel has an item. The loop below
			// then writes nothing.
			if (cursor.getCount() == 0) {
				citys = new String[] { "" };
			} else {
				citys = new String[cursor.getCount()];
			}
			for (int i = 0; cursor.moveToNext(); i++) {
				citys[i] = cursor.getString(2);
				getAreaOfCity(cursor.getInt(0), cursor.getString(2));
			}
			mCitisDatasMap.put(shen, citys);
			cursor.close();
		}
	}

	private void getAreaOfCity(int id, String city) {
		Cursor cursor = cityDBAdapter.select(id + "");
		if (cursor != null) {
			String[] areas;
			if (cursor.getCount() == 0) {
				areas = new String[] { "" };
			} else {
				areas = new String[cursor.getCount()];
			}
			for (int i = 0; cursor.moveToNext(); i++) {
				areas[i] = cursor.getString(2);
			}
			mDistrictDatasMap.put(city, areas);
			cursor.close();
		}
	}

	/**
	 * A dialog is shown and dismissed only when one is passed to the constructor. onCreate uses
	 * the no-argument constructor, so no dialog appears.
	 */
	public class GetDbAsyncTask extends AsyncTask<Void, Void, Void> {
		private AlertDialog dialog = null;

		public GetDbAsyncTask() {
		}

		public GetDbAsyncTask(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The adapter is created and opened here, before initAdressDatas runs, because every
			// select call in that loading chain uses it.
			cityDBAdapter = new CityDBAdapter(ChangeAddressActivity.this,
					"pts_lscy.db", "china_city");
			cityDBAdapter.open();
			initAdressDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setUpData();
			// Called after the province adapter is set so the wheel redraws with the loaded data.
			mViewProvince.requestLayout();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
