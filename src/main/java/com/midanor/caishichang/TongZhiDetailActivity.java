/*
 * Shows the notice detail screen by inflating its layout and then writing the header title, which
 * must come after setContentView so the title view exists.
 */
package com.midanor.caishichang;

import android.os.Bundle;

import com.midanor.caishichang.activity.BaseActivity;

public  class TongZhiDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_zhi_detail);
        setTitle("通知详情");
    }
}
