/*
 * Shows the usage-instructions screen from its layout under a fixed title, with no logic of its
 * own.
 */
package com.midanor.caishichang;

import android.os.Bundle;

import com.midanor.caishichang.activity.BaseActivity;

public class DirectionsForUseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directions_for_use);
        setTitle("使用说明");
    }

}
