/*
 * Reuses AreaToSelectAdapter's string list and highlight unchanged.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

/**
 * 商品参数（规格）的网格，选中的参数高亮
 */
public class ParamAdapter extends AreaToSelectAdapter {

	public ParamAdapter(Context context, String[] mDatas) {
		super(context, mDatas);
	}
}
