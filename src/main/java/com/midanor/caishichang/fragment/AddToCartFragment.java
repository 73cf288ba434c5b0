/*
 * Inflates the add-to-cart panel, choosing the set-meal layout when the fragment sits in the
 * taocan_add_to_cart_fragment slot and the general layout otherwise.
 */
package com.midanor.caishichang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midanor.caishichang.R;

/**
 * 详情页右侧抽屉里的加入购物车面板，由所在页面取其视图填充
 */
public class AddToCartFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// getId is the id the fragment was declared or added under, so one class can serve both
		// drawer slots with different layouts.
		int layout = getId() == R.id.taocan_add_to_cart_fragment ? R.layout.fragment_taocan_add_to_cart
				: R.layout.fragment_add_to_cart;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(layout, container, false);
	}
}
