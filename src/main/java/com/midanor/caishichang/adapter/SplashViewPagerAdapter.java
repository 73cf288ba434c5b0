/*
 * Hands a prebuilt list of fragments to a ViewPager, one fragment per page, through
 * FragmentPagerAdapter.
 */
package com.midanor.caishichang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页的页面适配器，每页一个Fragment
 */
public class SplashViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public SplashViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the given instance; FragmentPagerAdapter asks only when it holds no fragment for
		// that position yet.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return mFragments == null ? 0 : mFragments.size();
	}
}
