/*
 * Shows four list pages in a swipeable ViewPager, with a row of four tab labels and triangle
 * indicators above it, a search box, and a publish button in the title bar. onCreate binds the
 * views first and then builds the fragments and adapter, because addFragment uses the pager and
 * indicator views that initView looks up. Tapping a label moves the pager, and the page-change
 * listener then records mCurrentPage and recolours the tabs. A search submit or a tap on the clear
 * icon sends the key only to the fragment at mCurrentPage, then hides the keyboard through
 * closeInput.
 */
package com.midanor.caishichang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.fragment.BaseFragment;
import com.midanor.caishichang.fragment.ProvideFragment;
import com.midanor.caishichang.fragment.QuiGouFragment;
import com.midanor.caishichang.fragment.SelfFragment;
import com.midanor.caishichang.fragment.TongZhiFragment;
import com.midanor.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class PublicInformationActivity extends BaseActivity implements View.OnClickListener
{
	
	private ImageView mOne_triangle_indicator;
	private ImageView mTwo_triangle_indicator;
	private ImageView mThree_triangle_indicator;
	private ImageView mFour_triangle_indicator;
	private TextView mTv_TongZhi,mTv_QuiGou,mTv_GouYin,mTv_Self;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * List order is pager order: indexes 0 to 3 match the tongzhi, gongyin, qiugou and self tabs,
	 * and the search handlers index this list with mCurrentPage.
	 */
	List<BaseFragment> mFragments=new ArrayList<BaseFragment>();
	private LinearLayout mFabu;
	ClearEditText mEditSearch;
	/**
	 * Index of the visible page, written only by onPageSelected. It starts at 0, the pager's first
	 * page, so a search made before any swipe goes to the first fragment.
	 */
	int mCurrentPage=0;
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_information);
        setTitle("公告信息");
        setRightText("发布");
        initView();
        addFragment();
    }
	
	private void initView()
	{
		mFabu = (LinearLayout) findViewById(R.id.btn_right);
		mFabu.setOnClickListener(this);
		mViewPager= (ViewPager) findViewById(R.id.id_viewpager);

		mOne_triangle_indicator= (ImageView) findViewById(R.id.id_one_triangle_indicator);
		mTwo_triangle_indicator= (ImageView) findViewById(R.id.id_two_triangle_indicator);
		mThree_triangle_indicator= (ImageView) findViewById(R.id.id_three_triangle_indicator);
		mFour_triangle_indicator= (ImageView) findViewById(R.id.id_four_triangle_indicator);

		mTv_TongZhi= (TextView) findViewById(R.id.id_tv_tongzhi);
		mTv_QuiGou= (TextView) findViewById(R.id.id_tv_qiugou);
		mTv_GouYin= (TextView) findViewById(R.id.id_tv_gongyin);
		mTv_Self= (TextView) findViewById(R.id.id_tv_self);
		
		MyOnclickListener ml = new MyOnclickListener();
		mTv_TongZhi.setOnClickListener(ml);
		mTv_QuiGou.setOnClickListener(ml);
		mTv_GouYin.setOnClickListener(ml);
		mTv_Self.setOnClickListener(ml);
		
		mEditSearch= (ClearEditText) findViewById(R.id.et_key_search);
		mEditSearch.setOnEditorActionListener(new  TextView.OnEditorActionListener() {

             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          	   boolean flag=false;
                 // Only the keyboard's search action is handled. Returning true consumes it, while
                 // any other action returns false and keeps its default behaviour.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
              	   mFragments.get(mCurrentPage).updataForKey(v.getText().toString());
             	   closeInput();
             	   flag= true;
                 }
                 return flag;
             }
         });
		mEditSearch.setIconClickLisener(new ClearEditText.ClearIconClick() {
			
			@Override
			public void iconClick()
			{
				// Sends an empty key to the current page's fragment, the same call a search makes,
				// then hides the keyboard.
				mFragments.get(mCurrentPage).updataForKey("");
         	   closeInput();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		// Only the title bar's right button is handled here; it opens TeShuDinGouActivity with a
		// "type" extra of 2.
		switch (v.getId())
		{
		case R.id.btn_right:
			//发布
			intent.setClass(this, TeShuDinGouActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			
			break;
		}
	}
	
	/**
	 * Maps each tab label to its page: tongzhi 0, gongyin 1, qiugou 2, self 3. It only starts a
	 * smooth scroll; the tab colours change afterwards in onPageSelected.
	 */
	final class MyOnclickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View img)
		{
			switch (img.getId()) {
			case R.id.id_tv_tongzhi:
				mViewPager.setCurrentItem(0, true);
				break;
			case R.id.id_tv_gongyin:
				mViewPager.setCurrentItem(1, true);
				break;
			case R.id.id_tv_qiugou:
				mViewPager.setCurrentItem(2, true);
				break;
			case R.id.id_tv_self:
				mViewPager.setCurrentItem(3, true);
				break;
			}
			
		}
		
	}
	
	private void addFragment() {
		mFragments.add(new TongZhiFragment());
		mFragments.add(new ProvideFragment());
		mFragments.add(new QuiGouFragment());
		mFragments.add(new SelfFragment());
		mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}
			
			@Override
			public int getCount() {
				return mFragments.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
		// With four pages, a limit of 3 keeps every other page alive, so no page is torn down when
		// switching tabs.
		mViewPager.setOffscreenPageLimit(3);
		
		//设置监听事件
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				
				// Stored before the recolouring so later searches target this page. reset turns
				// all four labels grey (#666666) and hides every triangle, then the case for the
				// new position shows its triangle and colours its label #ff8900. For example,
				// selecting position 2 lights the qiugou label and the third triangle.
				mCurrentPage=position;
				reset(); //重置图片
				switch (position) {
				case 0:
					mOne_triangle_indicator.setVisibility(View.VISIBLE);
					mTv_TongZhi.setTextColor(Color.parseColor("#ff8900"));
					break;
				case 1:
					mTwo_triangle_indicator.setVisibility(View.VISIBLE);
					mTv_GouYin.setTextColor(Color.parseColor("#ff8900"));
					break;
				case 2:
					mThree_triangle_indicator.setVisibility(View.VISIBLE);
					mTv_QuiGou.setTextColor(Color.parseColor("#ff8900"));
					break;
				case 3:
					mFour_triangle_indicator.setVisibility(View.VISIBLE);
					mTv_Self.setTextColor(Color.parseColor("#ff8900"));
					break;
				}
			}

			//切换之前先重置原来的图片
			private void reset() {
				mTv_GouYin.setTextColor(Color.parseColor("#666666"));
				mTv_QuiGou.setTextColor(Color.parseColor("#666666"));
				mTv_TongZhi.setTextColor(Color.parseColor("#666666"));
				mTv_Self.setTextColor(Color.parseColor("#666666"));
				mOne_triangle_indicator.setVisibility(View.INVISIBLE);
				mTwo_triangle_indicator.setVisibility(View.INVISIBLE);
				mThree_triangle_indicator.setVisibility(View.INVISIBLE);
				mFour_triangle_indicator.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	//关闭键盘
	public void closeInput()
	{
		   // Hides the soft keyboard using the window token of whichever view has focus. If
		   // nothing has focus, or that view has no token, it does nothing.
		   InputMethodManager inputger = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		   View currentFocus = this.getCurrentFocus();
		   if(currentFocus!=null){
		   IBinder windowToken = currentFocus.getWindowToken();
		   if(windowToken!=null){
		       inputger.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		   }
		}
	}
	
	
}
