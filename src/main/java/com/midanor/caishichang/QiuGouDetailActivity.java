/*
 * Shows the purchase-request detail screen, setting only its layout and title.
 */
package com.midanor.caishichang;

import android.os.Bundle;

import com.midanor.caishichang.activity.BaseActivity;

public class QiuGouDetailActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiu_gou_detail);
		setTitle("求购详情");
	}
}
