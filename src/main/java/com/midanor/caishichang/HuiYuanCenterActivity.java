/*
 * Puts two pages in one container and switches by showing one fragment and hiding the other, so
 * each page keeps its views and input while hidden. onCreate either finds both fragments again by
 * tag or adds new ones, then always opens on the person-info page. The two buttons call showPage,
 * which also recolors the tab labels. The back key first closes the person-info fragment's
 * overlay, read through that fragment's public fields, and only otherwise leaves the activity.
 */
package com.midanor.caishichang;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.fragment.PersonInfoFragment;
import com.midanor.caishichang.fragment.ShanJiaInfoFragment;

/**
 * 会员中心: 个人信息 / 商家申请 两个页面
 */
public class HuiYuanCenterActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnPersonInfo, mBtnShanJiaInfo;
	private PersonInfoFragment mPersonInfoFragment;
	private ShanJiaInfoFragment mShanJiaInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hui_yuan_center);
		setTitle("会员中心");
		mBtnPersonInfo = (Button) findViewById(R.id.id_btn_person_info);
		mBtnShanJiaInfo = (Button) findViewById(R.id.id_btn_shanjia_info);
		mBtnPersonInfo.setOnClickListener(this);
		mBtnShanJiaInfo.setOnClickListener(this);

		// On a fresh start the tags are not found and both fragments are created; after a rebuild
		// the fragment manager already holds the instances added earlier.
		FragmentManager fm = getSupportFragmentManager();
		// 重建时FragmentManager已恢复两个页面,按tag取回
		mPersonInfoFragment = (PersonInfoFragment) fm.findFragmentByTag("person");
		mShanJiaInfoFragment = (ShanJiaInfoFragment) fm.findFragmentByTag("shanjia");
		// Both fragments are always added in one transaction, so the person fragment's presence
		// stands for both.
		if (mPersonInfoFragment == null) {
			mPersonInfoFragment = new PersonInfoFragment();
			mShanJiaInfoFragment = new ShanJiaInfoFragment();
			fm.beginTransaction().add(R.id.id_fragment_container, mPersonInfoFragment, "person")
					.add(R.id.id_fragment_container, mShanJiaInfoFragment, "shanjia").commit();
		}
		// Runs on every creation, a rebuild included, so the visible page resets to person info
		// and the button colors match it.
		showPage(true);
	}

	/**
	 * 切换页面
	 * @param person true 个人信息, false 商家申请
	 */
	private void showPage(boolean person) {
		if (person) {
			// show and hide keep both fragments attached, unlike replace, so switching loses no
			// page state.
			getSupportFragmentManager().beginTransaction().show(mPersonInfoFragment).hide(mShanJiaInfoFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(mShanJiaInfoFragment).hide(mPersonInfoFragment).commit();
		}
		// Green marks the selected tab and dark grey the other; the two calls always take opposite
		// colors.
		mBtnPersonInfo.setTextColor(Color.parseColor(person ? "#009640" : "#333333"));
		mBtnShanJiaInfo.setTextColor(Color.parseColor(person ? "#333333" : "#009640"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_person_info:
			showPage(true);
			break;
		case R.id.id_btn_shanjia_info:
			showPage(false);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 生日选择控件显示时,返回键先关闭它
		if (mPersonInfoFragment.isShow) {
			// Clearing isShow makes the next back press fall through to the normal close.
			mPersonInfoFragment.mFrameLayout.setVisibility(View.INVISIBLE);
			mPersonInfoFragment.isShow = false;
		} else {
			super.onBackPressed();
		}
	}
}
