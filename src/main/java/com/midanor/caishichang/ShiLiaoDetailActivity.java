/*
 * Shows the recipe therapy detail layout with a fixed title and a right-side "分享" button whose
 * clicks are routed to this activity's onClick.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.midanor.caishichang.activity.BaseActivity;

public class ShiLiaoDetailActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout btnShare;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shi_liao_detail);
		setTitle("菜谱食疗详情");
		setRightText("分享");
		initView();
	}

	private void initView() {
		// The right-hand title button is looked up by the same btn_right id whose text was set
		// above.
		btnShare = (LinearLayout)findViewById(R.id.btn_right);
		btnShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
	}

}
