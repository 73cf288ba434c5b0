/*
 * Displays one of three fixed drawables in a single image view, chosen by the "pos" argument once
 * the activity is created, and clears the image when the view is destroyed.
 */
package com.midanor.caishichang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midanor.caishichang.R;

public class SplashImgFragment extends Fragment {

	private ImageView mIv_img;
	private int [] mDr_imgs = new int []{
			R.drawable.ad_01,
			R.drawable.ad_02,
			R.drawable.ad_03
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragmentSpalshImg = inflater.inflate(R.layout.fragment_splash_img, null);
		mIv_img = (ImageView) fragmentSpalshImg.findViewById(R.id.iv_1);
		return fragmentSpalshImg;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	public void initView(){
		// Arguments must be set with pos between 0 and 2, because it indexes mDr_imgs directly.
		int pos = getArguments().getInt("pos");
		mIv_img.setImageResource(mDr_imgs[pos]);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the image drops the view's reference to the drawable after the view is torn
		// down.
		mIv_img.setImageBitmap(null);
	}
	
}
