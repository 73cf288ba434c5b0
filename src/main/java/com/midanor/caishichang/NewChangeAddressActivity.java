/*
 * Builds an Android screen for entering a delivery address. It has a province, city and district
 * wheel picker, a detail field, name and phone fields, and a map location picked on another
 * screen. A background task reads the whole region tree from a local city database into maps keyed
 * by parent name, and only then fills the wheels. Confirming a region looks up its database ids.
 * Pressing OK validates the fields and returns everything to the caller as result extras. The
 * close flag, shared by the overlay's touch listener, toggleWheel and onBackPressed, records
 * whether the picker overlay is hidden.
 */
package com.midanor.caishichang;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class NewChangeAddressActivity extends BaseActivity implements
		OnClickListener, OnWheelChangedListener {

	private Button mBtn_ok;
	private EditText mXianxi_address;
	private EditText addrUserName;
	private EditText addrUserTel;
	TextView addrUSerLocation;

	protected String mCurrentCityName;
	protected String mCurrentProviceName;
	Double mLatitude;
	Double mLongitude;
	/**
	 * Request code for AddressLocateActivity; onActivityResult checks only the result code, since
	 * this is the only request this screen starts.
	 */
	private static final int GET_LatLng = 1;

	public FrameLayout mFrameLayout;
	private TextView mTopTitle;

	private TextView mSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_change_address);
		mBtn_ok = (Button) findViewById(R.id.id_btn_ok);
		mBtn_ok.setOnClickListener(this);
		mXianxi_address = (EditText) findViewById(R.id.id_xianxi_address);
		addrUserName = (EditText) findViewById(R.id.addr_user_name);
		addrUserTel = (EditText) findViewById(R.id.addr_user_tel);
		addrUSerLocation = (TextView)findViewById(R.id.addr_user_location);
		addrUSerLocation.setOnClickListener(this);
		// The picker overlay is inflated against the content view for its layout params, then
		// added last so that it draws above the form.
		ViewGroup view = (ViewGroup) getWindow().getDecorView().findViewById(
				android.R.id.content);
		mFrameLayout = (FrameLayout) LayoutInflater
				.from(NewChangeAddressActivity.this).inflate(
						R.layout.change_address, view, false);
		// Touches that reach the overlay's own background hide it, so tapping outside the wheels
		// dismisses the picker.
		mFrameLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFrameLayout.setVisibility(View.INVISIBLE);
				close = true;
				return true;
			}
		});
		view.addView(mFrameLayout);
		mSelect = (TextView) findViewById(R.id.id_tv_select);
		mSelect.setOnClickListener(this);

		String sTitle = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(sTitle)) {
			setTitle("修改地址");
		} else {
			setTitle(sTitle);
		}
		// When "company" is set, the name, phone and two other rows are hidden, and onClick skips
		// the name, phone and location checks.
		isCompany = getIntent().getBooleanExtra("company", false);
		if (isCompany) {
			findViewById(R.id.linear_phone).setVisibility(View.GONE);
			findViewById(R.id.linear_name).setVisibility(View.GONE);
			findViewById(R.id.linear01).setVisibility(View.GONE);
			findViewById(R.id.linear02).setVisibility(View.GONE);
		}
		setUpViews();
		setUpListener();
		// Wheel data is loaded off the UI thread; setUpData runs only in onPostExecute, after the
		// province, city and district maps exist.
		new GetDbAsyncTask().executeOnExecutor(
				Executors.newCachedThreadPool());
	}

	private void setUpViews() {
		mViewProvince = (WheelView) mFrameLayout.findViewById(R.id.id_province);
		mViewCity = (WheelView) mFrameLayout.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) mFrameLayout.findViewById(R.id.id_district);
		mBtnConfirm = (Button) mFrameLayout.findViewById(R.id.btn_confirm);
	}

	private void setUpListener() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	private void setUpData() {
		ArrayWheelAdapter<String> adpater = new ArrayWheelAdapter<String>(
				NewChangeAddressActivity.this, mProvinceDatas);
		mViewProvince.setViewAdapter(adpater);
		// Each wheel starts at its middle entry; for example, 34 provinces start at index 17, and
		// a one-element blank list starts at 0.
		mViewProvince.setCurrentItem(mProvinceDatas.length / 2);
		// 设置每个地区显示的位数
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
			if (mDistrictDatasMap.get(mCurrentCityName) != null) {
				mCurrentDistrictName = mDistrictDatasMap
						.get(mCurrentCityName)[newValue];
			} else {
				mCurrentDistrictName = "";
			}
		}
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {
		// The city wheel index is resolved against the current province's city array. updateCities
		// must therefore have set mCurrentProviceName first.
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district entry gets a single blank row, so the wheel is never empty and
		// mCurrentDistrictName becomes "".
		if (areas == null) {
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				areas);
		mViewDistrict.setViewAdapter(adapter);
		mViewDistrict.setCurrentItem(areas.length / 2);
		// Selection state is set here rather than waiting for onChanged, so a confirm without
		// touching the district wheel still sees the middle entry.
		mCurrentDistrictName = areas[areas.length / 2];

	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities);
		mViewCity.setViewAdapter(adapter);
		mViewCity.setCurrentItem(cities.length / 2);
		// Rebuilding the city list invalidates the district list, so the districts are recomputed
		// for the new middle city.
		updateAreas();

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.id_tv_select:
			toggleWheel();
			break;
		case R.id.id_btn_ok:
			String sXianxi_address = mXianxi_address.getText().toString();
			String sName = addrUserName.getText().toString().trim();
			String sTel = addrUserTel.getText().toString().trim();
			// An empty region text means the picker was never confirmed, so the region ids would
			// still be -1.
			if (TextUtils.isEmpty(mSelect.getText().toString())) {
				Toast.makeText(NewChangeAddressActivity.this,
						"请选择省市区", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(sXianxi_address)) {
				Toast.makeText(NewChangeAddressActivity.this,
						"详细地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isCompany) {
				if (TextUtils.isEmpty(sName)) {
					Toast.makeText(NewChangeAddressActivity.this,
							"姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(sTel)) {
					Toast.makeText(NewChangeAddressActivity.this,
							"电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Requires exactly 11 digits and nothing else; "1234567890" (10 digits) fails, as
				// does any number with spaces or a plus sign.
				if(!sTel.matches("^\\d{11}$")){
					Util.showToastCenter(this,"手机号有误!");
					return;
				}
				if(TextUtils.isEmpty(addrUSerLocation.getText().toString().trim())){
					Util.showToastCenter(this, "地图定位不能为空");
					return;
				}
			}
			// The region text and the detail are joined with no separator; for example, "P C D"
			// plus "Road 5" gives "P C DRoad 5".
			intent.putExtra("address", mSelect.getText().toString()
					+ sXianxi_address);
			intent.putExtra("detail", sXianxi_address);
			intent.putExtra("name", sName);
			intent.putExtra("tel", sTel);
			// Ids travel as strings; a part never looked up sends "-1".
			intent.putExtra("ProvinceDatasId", mProvinceDatasId + "");
			intent.putExtra("CurrentCityNameId", mCurrentCityNameId + "");
			intent.putExtra("CurrentDistrictNameId", mCurrentDistrictNameId
					+ "");
			// Longitude goes in "x" and latitude in "y", matching the keys read back in
			// onActivityResult.
			intent.putExtra("x", mLongitude);
			intent.putExtra("y", mLatitude);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.addr_user_location:
			intent.setClass(this, AddressLocateActivity.class);
			startActivityForResult(intent, GET_LatLng);
			break;
		case R.id.btn_confirm:
			// The label drops blank trailing parts. It shows "P C D" normally, "P C" when there is
			// no district, and just "P" when the city is blank.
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

	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	protected String[] mProvinceDatas;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Button mBtnConfirm;

	CityDBAdapter cityDBAdapter;

	int mProvinceDatasId = -1;
	int mCurrentCityNameId = -1;
	protected String mCurrentDistrictName = "";
	int mCurrentDistrictNameId = -1;

	protected String mCurrentZipCode = "";

	private boolean close = true;

	boolean isCompany = false;

	/**
	 * 所有选中的Ids
	 */
	private void getAddressId() {
		// Each lookup is scoped by its parent's id: provinces use 0, cities use the province id,
		// and districts use the city id. This lets a name that repeats under different parents
		// resolve to the right row. A blank name skips its lookup and keeps the earlier id.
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

		Log.i("AddressDebug", mProvinceDatasId + " " + mCurrentCityNameId + " "
				+ mCurrentDistrictNameId);

	}

	/**
	 * Flips the overlay between visible and invisible, keeping close equal to "overlay hidden".
	 */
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
	 * Region names returned by the location screen; onActivityResult stores them separately from
	 * the wheel selection.
	 */
	String mProvince = "";
	String mCity = "";
	String mDistrict = "";

	/**
	 * 从数据库读取省市区数据
	 */

	protected void initAdressDatas() {
		// select is given "0" for the top level and a row's id for its children. Column 0 of each
		// row is read as that id and column 2 as the display name.
		int i = 0;
		Cursor cursor = cityDBAdapter.select("0");
		if (cursor != null) {
			mProvinceDatas = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				mProvinceDatas[i++] = cursor.getString(2);
				// Each province triggers a query for its cities, and each city triggers a query
				// for its districts, so loading does one query per province and per city.
				getCityOfShen(cursor.getInt(0), cursor.getString(2));
			}
			cursor.close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker and leaves the screen only when the picker is already
		// hidden.
		if (!close) {
			mFrameLayout.setVisibility(View.INVISIBLE);
			close = true;
		} else {
			super.onBackPressed();
		}
	}

	private void getCityOfShen(int id, String shen) {
		int i = 0;
		Cursor cursor = cityDBAdapter.select(id + "");
		if (cursor != null) {
			String[] citys = null;
			// With no child rows, the array holds one blank entry, matching the fallback used in
			// updateCities and updateAreas.
			if (cursor.getCount() == 0) {
				citys = new String[] { "" };
			} else {
				citys = new String[cursor.getCount()];
			}
			while (cursor.moveToNext()) {
				citys[i++] = cursor.getString(2);
				getAreaOfCity(cursor.getInt(0), cursor.getString(2));
			}
			// Keyed by the province's display name, which updateCities later uses for lookup; two
			// provinces with the same name would share one entry.
			mCitisDatasMap.put(shen, citys);
			cursor.close();
		}
	}

	private void getAreaOfCity(int id, String city) {
		int i = 0;
		Cursor cursor = cityDBAdapter.select(id + "");
		if (cursor != null) {
			String[] areas = null;
			if (cursor.getCount() == 0) {
				areas = new String[] { "" };
			} else {
				areas = new String[cursor.getCount()];
			}
			while (cursor.moveToNext()) {
				areas[i++] = cursor.getString(2);
			}
			// Keyed by the city's display name, which updateAreas and onChanged use for lookup.
			mDistrictDatasMap.put(city, areas);
			cursor.close();
		}
	}

	public class GetDbAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown for the length of the load only when passed to the one-argument constructor;
		 * onCreate uses the no-argument form, so no dialog appears there.
		 */
		private AlertDialog dialog = null;

		public GetDbAsyncTask(AlertDialog dialog) {
			this.dialog = dialog;
		}

		public GetDbAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The adapter is created and opened on the worker thread, and getAddressId uses it
			// later on the UI thread.
			cityDBAdapter = new CityDBAdapter(NewChangeAddressActivity.this,
					"pts_lscy.db", "china_city");
			cityDBAdapter.open();
			initAdressDatas();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the wheels can be given adapters here.
			setUpData();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			mProvince = data.getStringExtra("province");
			mCity = data.getStringExtra("city");
			mDistrict = data.getStringExtra("district");
			String mAddress = data.getStringExtra("address");
			// A missing coordinate becomes 0; the phone checks only require the location text to
			// be non-blank.
			mLatitude = data.getDoubleExtra("y", 0);
			mLongitude = data.getDoubleExtra("x", 0);
			addrUSerLocation.setText(mAddress);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
