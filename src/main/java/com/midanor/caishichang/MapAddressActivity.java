/*
 * Collects a delivery address (region, detail line, name and phone) and returns it to the caller
 * as a result Intent. The region, city, district and coordinates come back from
 * AddressLocateActivity. A change_address overlay is inflated into the window's content view; the
 * select label toggles it, any touch on it hides it, and close records whether it is treated as
 * hidden. Submitting checks the fields in order and stops at the first failure with a toast.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.midanor.caishichang.utils.Util;

public class MapAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for AddressLocateActivity; onActivityResult does not check it.
	 */
	private static final int GET_LatLng = 1;
	private Button mBtn_ok;
	EditText mXianXi;
	TextView mSelect, addrUSerLocation;
	EditText addrUserName, addrUserTel;

	Button mCommit;
	/**
	 * Boxed and null until a location result arrives, so the result Intent can carry null
	 * coordinates.
	 */
	Double mLatitude, mLongitude;

	String mProvince = "";
	String mCity = "";
	String mDistrict = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_address);
		setTitle(getIntent().getStringExtra("title"));
		initView();
	}

	// 初始化控件
	private void initView() {
		mSelect = (TextView) findViewById(R.id.id_tv_select);
		mSelect.setOnClickListener(this);
		mXianXi = (EditText) findViewById(R.id.id_xianxi_address);
		addrUserName = (EditText) findViewById(R.id.addr_user_name);
		addrUserTel = (EditText) findViewById(R.id.addr_user_tel);
		addrUSerLocation = (TextView) findViewById(R.id.addr_user_location);
		addrUSerLocation.setOnClickListener(this);
		mCommit = (Button) findViewById(R.id.id_btn_ok);
		mCommit.setOnClickListener(this);
		// 选择省市区的浮层
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		ViewGroup viewGroup = (ViewGroup) decorView.findViewById(android.R.id.content);
		// Inflated without attaching and then added as the last child of the content view, so it
		// draws above the activity layout.
		mFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.change_address, viewGroup, false);
		mFrameLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFrameLayout.setVisibility(View.INVISIBLE);
				// Resets close so the next tap on the select label shows the overlay again.
				close = true;
				return true;
			}
		});

		viewGroup.addView(mFrameLayout);
	}

	public FrameLayout mFrameLayout;
	/**
	 * true means the overlay is treated as hidden; toggleWheel and the overlay's touch listener
	 * keep it in step with visibility.
	 */
	private boolean close = true;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.id_tv_select:
			toggleWheel();
			break;
		case R.id.id_btn_ok:
			String detail = mXianXi.getText().toString();
			String name = addrUserName.getText().toString().trim();
			String tel = addrUserTel.getText().toString().trim();
			// Checks in this order: region, detail, name, phone present, then phone format.
			if (TextUtils.isEmpty(mSelect.getText().toString())) {
				Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(detail)) {
				Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(tel)) {
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!tel.matches("^\\d{11}$")) {
				Util.showToastCenter(this, "手机号有误!");
				return;
			}
			// The full address joins the region label text and the detail line without a
			// separator.
			intent.putExtra("address", mSelect.getText().toString() + detail);
			intent.putExtra("detail", detail);
			intent.putExtra("name", name);
			intent.putExtra("tel", tel);
			intent.putExtra("ProvinceDatasId", mProvince);
			intent.putExtra("CurrentCityNameId", mCity);
			intent.putExtra("CurrentDistrictNameId", mDistrict);
			intent.putExtra("x", mLongitude);
			intent.putExtra("y", mLatitude);

			MapAddressActivity.this.setResult(RESULT_OK, intent);
			MapAddressActivity.this.finish();
			break;
		case R.id.addr_user_location:
			intent.setClass(this, AddressLocateActivity.class);
			startActivityForResult(intent, GET_LatLng);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is applied. Missing string extras become null and missing coordinates 0,
		// and the label shows the three region parts joined directly.
		if (resultCode == RESULT_OK) {
			mProvince = data.getStringExtra("province");
			mCity = data.getStringExtra("city");
			mDistrict = data.getStringExtra("district");
			mLatitude = data.getDoubleExtra("y", 0);
			mLongitude = data.getDoubleExtra("x", 0);
			mSelect.setText(mProvince + mCity + mDistrict);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Flips the overlay between visible and invisible, keeping close in step.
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

}
