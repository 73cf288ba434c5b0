/*
 * Shows the user's saved items as two swipeable tabs, goods and shops, each backed by its own
 * fragment. A ViewPager holds the pages, and a SlidingTabLayout tab strip is linked to it.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.fragment.ShangPinFragment;
import com.midanor.caishichang.fragment.ShangPuFragment;
import com.midanor.caishichang.widget.SlidingTabLayout;

import java.util.ArrayList;

public class MyCollectionActivity extends BaseActivity {

	ViewPager mViewPager;
	MyAdapte mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		setTitle("我的收藏");
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tab);
		mAdapter = new MyAdapte(getSupportFragmentManager());
		// The pager gets its adapter before it is handed to the tab strip, so the strip is
		// attached to a pager that already has pages.
		mViewPager.setAdapter(mAdapter);
		slidingTabLayout.setCustomTabView(R.layout.custom_tab, 0);
		slidingTabLayout.setSelectedIndicatorColors(0xFF009640);
		slidingTabLayout.setBackgroundColor(0xFFF2F2F2);
		slidingTabLayout.setViewPager(mViewPager);
	}

	/**
	 * Serves a fixed list of two fragments; titles and fragments must stay in the same order
	 * because both are indexed by position.
	 */
	class MyAdapte extends FragmentPagerAdapter {

		String[] titles = new String[] { "商品", "商铺" };

		public MyAdapte(FragmentManager fm) {
			super(fm);
			// The fragments field initializer runs before this constructor body even though it is
			// declared below, so the list already exists here.
			fragments.add(new ShangPinFragment());
			fragments.add(new ShangPuFragment());
		}

		public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same instances created in the constructor, not new ones.
			return fragments.get(position);
		}
	}
}
