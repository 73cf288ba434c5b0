/*
 * Shows a start image for three seconds, then chooses between a guide pager and going straight to
 * MainActivity. On first install, or when the installed version code differs from the one saved in
 * pref under "version", it shows one guide page and one indicator dot per entry in mDr_splash.
 * Otherwise it moves on at once. All delayed steps are posted on the splash ImageView. Reaching
 * the last guide page starts MainActivity after one second, and this activity finishes 400 ms
 * after that.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.adapter.SplashViewPagerAdapter;
import com.midanor.caishichang.fragment.SplashImgFragment;
import com.midanor.caishichang.utils.AppTools;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseActivity implements ViewPager.OnPageChangeListener, Handler.Callback {
	private ViewPager mViewPager; // 引导页
	private List<Fragment> mList_fragment; // Fragment列表
	private SplashViewPagerAdapter mViewPagerAdapter;// 界面适配器
	private LinearLayout mLL_pointers; // 引导提示点位
	private ImageView mIv_splash; // 闪屏页
	private RelativeLayout mRL_pagers; // 闪屏页整体容器

	/**
	 * The length of this array sets how many guide pages and dots are built, and its last index is
	 * the page that triggers leaving.
	 */
	private int[] mDr_splash = { R.drawable.ad_01, R.drawable.ad_02, R.drawable.ad_03 }; // 闪屏页图片资源

	/**
	 * Starts at 0 to match the first dot, which showLayout draws as selected.
	 */
	private int mCur_pos = 0; // 当前Pager位置
	private Bitmap mBp_splash;
	private TextView mTv_exit;
	private TextView mTv_time;
	private Handler dataHandler;
	private long startTime = 0;
	private int mTime = 4; // 闪屏页时间

	private static final int MSG_TIME_COUNTDOWN = 0x01;
	private static final int MSG_ADVERT = 0x02;
	private static final int MSG_VERSION = 0x03;
	private static final int MSG_SHOW_LAYOUT = 0x04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// The handler uses this activity as its callback, and onDestroy clears its queue.
		dataHandler = new Handler(this);
		mRL_pagers = (RelativeLayout) findViewById(R.id.rl_pager);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLL_pointers = (LinearLayout) findViewById(R.id.ll_pointer);
		mIv_splash = (ImageView) findViewById(R.id.load_image);
		mViewPager.setOnPageChangeListener(this);
		startLaunch();
	}

	private void startLaunch() {
		// Hidden while the start image shows; only showLayout makes it visible again, and only for
		// a new version.
		mRL_pagers.setVisibility(View.INVISIBLE);
		mBp_splash = BitmapFactory.decodeResource(getResources(), R.drawable.start);// 开始界面
		mIv_splash.setImageBitmap(mBp_splash);
		mIv_splash.postDelayed(new Runnable() {
			@Override
			public void run() {
				showLayout();
			}
		}, 3000);
	}

	/**
	 * Builds pages and dots in the same loop, so dot i belongs to page i, which onPageSelected
	 * relies on.
	 */
	private void showLayout() {
		if (isNewest()) {
			mRL_pagers.setVisibility(View.VISIBLE);
			mList_fragment = new ArrayList<Fragment>();
			for (int i = 0; i < mDr_splash.length; i++) {
				SplashImgFragment imgFragment = new SplashImgFragment();

				// 传递参数
				Bundle bundle = new Bundle();
				bundle.putInt("pos", i);
				imgFragment.setArguments(bundle);

				mList_fragment.add(imgFragment);

				// Dots are 20x20 px with a 15 px gap after each but the last, so with three images
				// dots 0 and 1 get 15 and dot 2 gets 0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				ImageView iv_pointer = new ImageView(this);
				if (i != mDr_splash.length - 1) {
					params.rightMargin = 15;
				} else {
					params.rightMargin = 0;
				}
				iv_pointer.setLayoutParams(params);
				iv_pointer.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (i == 0) {
					iv_pointer.setImageResource(R.drawable.shape_splash_pointer_select);
				} else {
					iv_pointer.setImageResource(R.drawable.shape_splash_pointer_unselect);
				}
				mLL_pointers.addView(iv_pointer);
			}
			mViewPagerAdapter = new SplashViewPagerAdapter(getSupportFragmentManager(), mList_fragment);
			mViewPager.setAdapter(mViewPagerAdapter);
		} else {
			// A zero delay still goes through postDelayed, so the move to MainActivity runs on a
			// later pass of the message loop.
			finishActivityDelay(0);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 这里传过来的postion就是你当前滑动的viewpager的位置
	@Override
	public void onPageSelected(int position) {

		// Moving from page 0 to 1 unselects dot 0, selects dot 1 and records 1.
		if (position != mCur_pos) {
			((ImageView) mLL_pointers.getChildAt(mCur_pos)).setImageResource(R.drawable.shape_splash_pointer_unselect);
			((ImageView) mLL_pointers.getChildAt(position)).setImageResource(R.drawable.shape_splash_pointer_select);
			mCur_pos = position;

			// 最后一页的时候，多停留一秒钟
			if (position == mDr_splash.length - 1) {
				finishActivityDelay(1000);
			}
		}
	}

	/**
	 * Both showLayout and onPageSelected leave through here; delay is in milliseconds.
	 */
	public void finishActivityDelay(long delay) {
		mIv_splash.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextToActivity();
			}
		}, delay);
	}

	public void nextToActivity() {
		Intent intent = null;
		intent = new Intent(LauncherActivity.this, MainActivity.class);
		startActivity(intent);
		// MainActivity is started first and this screen is closed 400 ms later.
		mIv_splash.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 400);
	}

	/**
	 * 判断是不是最新版本
	 */
	private boolean isNewest() {
		// If the stored value is empty, or for example "5" while the current code is 6, it writes
		// "6" and returns true. A later launch still on 6 returns false.
		boolean result = false;

		String curVersionCode = String.valueOf(AppTools.getAppVersionCode(LauncherActivity.this));
		String versonCode = pref.getString("version", "");

		if (TextUtils.isEmpty(versonCode)) {
			// commit writes synchronously, so the version is saved before the guide pages appear.
			pref.edit().putString("version", curVersionCode).commit();
			result = true;
		} else {
			if (!curVersionCode.equals(versonCode)) {
				pref.edit().putString("version", curVersionCode).commit();
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		// Detaches the decoded start bitmap and drops any pending handler messages before the view
		// is torn down.
		mIv_splash.setImageBitmap(null);
		dataHandler.removeCallbacksAndMessages(null);
		if (mViewPagerAdapter != null) {
			mViewPager.setAdapter(null);
		}
		super.onDestroy();
	}
}
