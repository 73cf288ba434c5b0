/*
 * Screen titled for a business licence that only inflates its layout and sets that title.
 */
package com.midanor.caishichang;

import android.os.Bundle;

import com.midanor.caishichang.activity.BaseActivity;

public class AddLisenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lisence);
		
		setTitle("营业执照");
	}
}
