/*
 * Coin-management screen. It shows the stored coin balance and offers three pages (usage method,
 * history, sign-in) in a ViewPager, with a row of tab labels and a triangle indicator under the
 * selected one. Tapping a label moves the pager, and the pager's page-change callback moves the
 * indicator, so both routes stay in step. It also requests advert list type "3" from the server;
 * if the reply holds any adverts, the first one is overlaid as a closable banner at the bottom of
 * the screen.
 */
package com.midanor.caishichang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.fragment.TistroySignFragment;
import com.midanor.caishichang.fragment.UseMethodFragment;
import com.midanor.caishichang.fragment.UseTistroyFragment;
import com.midanor.caishichang.utils.AdvertClickListener;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinsManagerActivity extends BaseActivity implements
		GetStrAsyncTask.OnCompleteListener {

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ImageView mOne_triangle_indicator;
	private ImageView mTwo_triangle_indicator;
	private ImageView mThree_triangle_indicator;
	private TextView mTv_use_method, mTv_usesign_method,
			mTv_usehistroy_method, mCoin_num;
	/**
	 * Preferences file "zscsc", read once in onCreate for the balance.
	 */
	SharedPreferences pre;
	/**
	 * Adverts parsed from the server reply; only the first entry is displayed.
	 */
	private List<AdvertBean> advertBeans = new ArrayList<AdvertBean>();

	List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pre=getSharedPreferences("zscsc", MODE_PRIVATE);
		setContentView(R.layout.activity_gold_coins_manager);
		setTitle("菜币管理");
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mOne_triangle_indicator = (ImageView) findViewById(R.id.id_one_triangle_indicator);
		mTwo_triangle_indicator = (ImageView) findViewById(R.id.id_two_triangle_indicator);
		mThree_triangle_indicator = (ImageView) findViewById(R.id.id_three_triangle_indicator);
		mTv_use_method = (TextView) findViewById(R.id.id_tv_use_method);
		mTv_usesign_method = (TextView) findViewById(R.id.id_tv_usesign_method);
		mTv_usehistroy_method = (TextView) findViewById(R.id.id_tv_usehistroy_method);
		mCoin_num = (TextView) findViewById(R.id.coin_num);
		// The balance is stored as a string under "Jinbi"; if it was never saved, the label shows
		// "0枚".
		mCoin_num.setText(pre.getString("Jinbi", "0") + "枚");

		// 添加监听器
		MyOnclickListener listener = new MyOnclickListener();
		mTv_use_method.setOnClickListener(listener);
		mTv_usesign_method.setOnClickListener(listener);
		mTv_usehistroy_method.setOnClickListener(listener);
		addFragment();

		addAdvertData(0.7f);
	}

	private void addAdvertData(float random) {

		Random rand = new Random();
		rand.nextFloat(); // 产生0-1的随机数

		Map<String, String> map = new HashMap<String, String>();
		map.put("action_type", "3");
		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		// The reply arrives in complete on this activity.
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=guanggao&control=list",map);
	}

	/**
	 * The banner currently attached to the content view; the delete button detaches it.
	 */
	public FrameLayout mFrameLayout;

	private void addBottomAdvert(List<AdvertBean> bottomAdverts) {
		final ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// The banner is inflated with the content view as parent, so layout params resolve, but
		// with attachToRoot false; it is attached explicitly by addView below. This places it on
		// top of the screen's own layout.
		mFrameLayout = (FrameLayout) LayoutInflater.from(this).inflate(
				R.layout.bottom_advert, viewGroup, false);
		ImageView image = (ImageView) mFrameLayout.findViewById(R.id.image);
		String photo = bottomAdverts.get(0).getImgUrl();
		Log.i("advert", "http://market.example/" + photo);
		// The advert's relative "photo" path is appended to the site root to form the image URL.
		ImageLoader.getInstance().displayImage("http://market.example/" + photo, image);
		viewGroup.addView(mFrameLayout);
		ImageView imageView = (ImageView) mFrameLayout
				.findViewById(R.id.id_btn_delete);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// removeViewInLayout does not itself trigger a new layout pass, so requestLayout
				// follows to make the content view re-measure without the banner.
				viewGroup.removeViewInLayout(mFrameLayout);
				viewGroup.requestLayout();

			}
		});
		// Tapping the image is handled by AdvertClickListener with the same first advert that
		// supplied the image.
		image.setOnClickListener(new AdvertClickListener(this, bottomAdverts
				.get(0)));
	}

	private void addFragment() {
		mFragments.add(new UseMethodFragment());
		mFragments.add(new UseTistroyFragment());
		mFragments.add(new TistroySignFragment());

		// Returns the same fragment instances that were created above, one per position (0 usage,
		// 1 history, 2 sign-in), matching the tab order used by MyOnclickListener.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};

		// With three pages, a limit of two keeps both other pages alive from any position, so none
		// of the fragments is torn down when the user switches tabs.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPx) {

			}

			private void reset() {
				mOne_triangle_indicator.setVisibility(View.INVISIBLE);
				mTwo_triangle_indicator.setVisibility(View.INVISIBLE);
				mThree_triangle_indicator.setVisibility(View.INVISIBLE);

			}

			// Hides all three indicators and then shows the one for the new position. This also
			// runs when a tab label calls setCurrentItem, so swiping and tapping update the
			// indicator the same way.
			@Override
			public void onPageSelected(int position) {
				reset();
				switch (position) {
				case 0:
					mOne_triangle_indicator.setVisibility(View.VISIBLE);
					break;
				case 1:
					mTwo_triangle_indicator.setVisibility(View.VISIBLE);
					break;
				case 2:
					mThree_triangle_indicator.setVisibility(View.VISIBLE);
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Maps each tab label to its pager page; the second argument to setCurrentItem animates the
	 * move.
	 */
	final class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_tv_use_method:
				mViewPager.setCurrentItem(0, true);// 第二个参数，是否有切换效果
				break;
			case R.id.id_tv_usesign_method:
				mViewPager.setCurrentItem(1, true);// 第二个参数，是否有切换效果
				break;
			case R.id.id_tv_usehistroy_method:
				mViewPager.setCurrentItem(2, true);// 第二个参数，是否有切换效果
				break;
			}

		}
	}

	@Override
	public void complete(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String returnCode = jsonObject.getString("returns");
			// "0" means the server refused the request; "1" carries the advert array under "list".
			if ("0".equals(returnCode)) {
				Toast.makeText(this, "网络错误!", Toast.LENGTH_SHORT).show();
			} else if ("1".equals(returnCode)) {

				JSONArray list = jsonObject.getJSONArray("list");
				// Each entry becomes an AdvertBean built from its "photo", "action_val" and
				// "action_key" fields, read through Util.getJsonStr.
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					String imgUrl = Util.getJsonStr(jo, "photo");
					String advUrl = Util.getJsonStr(jo, "action_val");
					String advKey = Util.getJsonStr(jo, "action_key");
					AdvertBean bean = new AdvertBean(imgUrl, advUrl, advKey);
					advertBeans.add(bean);
				}
				// An empty list adds no banner.
				if (advertBeans.size() > 0) {
					addBottomAdvert(advertBeans);
				}

			}
		} catch (Exception e) {
			// 解析失败时不显示广告
		}
	}
}
