/*
 * Shows the detail page of one set-meal package and lets the user order it from a right-side
 * drawer. onCreate reads the package id from the intent, binds the page views and the drawer
 * fragment's views, then requests the package JSON. complete() fills the header, seller ratings,
 * day list, drawer and the shared mBean. The drawer's confirm button sends a second request; only
 * when that reply passes checkIsOk does it copy the chosen count into mBean and open the order
 * detail screen.
 */
package com.midanor.caishichang;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.adapter.TaoCanListViewAdapter;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.data.CaiTaoCanProdcutBean;
import com.midanor.caishichang.data.PerDaoCanBean;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.DateTimePickDialogUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for page and drawer buttons, and as the completion listener
 * for the main detail request only.
 */
public class CaiTaoCanDetailActivity extends BaseActivity implements
		View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

	/**
	 * 屏幕右侧布局
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * 分享
	 */
	private ImageView mShare;

	/**
	 * 套餐名称
	 */
	TextView mTaoCanName;
	/**
	 * 套餐小标题
	 */
	TextView mTaoCanSmallName;
	/**
	 * 套餐总价格
	 */
	TextView mTaoCanTotalPrice;
	/**
	 * 商家信息
	 */
	LinearLayout mProduct_detail_to_shop;
	/**
	 * 商家图标
	 */
	ImageView mGoods_detail_shop_logo;
	/**
	 * 商家名称
	 */
	TextView mGoods_detail_shop_name;
	/**
	 * 商品评价
	 */
	TextView mP_spping;
	/**
	 * 服务评价
	 */
	TextView mP_fhping;
	/**
	 * 物流评价
	 */
	TextView mP_wlping;
	/**
	 * 电话
	 */
	LinearLayout mlinear_call;
	/**
	 * 电话号码
	 */
	TextView mPhone;
	/**
	 * 套餐日期listview
	 */
	ListView mListView;
	/**
	 * 日期listview里面的adapter
	 */
	TaoCanListViewAdapter mAdapter;
	/**
	 * Its height is overwritten with the list view's measured height on every global layout pass
	 * (see setLineHeight).
	 */
	View mLinear;
	/**
	 * 看图文
	 */
	TextView mTv_kan_detail;
	/**
	 * 配送时间
	 */
	TextView mSendTime;

	/**
	 * 备注
	 */
	TextView mBeiZu;

	/**
	 * 购物车
	 */
	FrameLayout mProduct_detail_to_cart;
	/**
	 * 购物车数字提示
	 */
	TextView mCart_num_tip;
	/**
	 * 底部的价格
	 */
	TextView mProduct_detail_price_onbottom;
	/**
	 * 底部加入购物车按钮
	 */
	Button mAdd_to_cart;

	/**
	 * 套餐信息
	 */
	List<PerDaoCanBean> mDaoCanBeans = new ArrayList<PerDaoCanBean>();

	/**
	 * Package id from the intent extra "id"; sent as "id" in both the detail request and the cart
	 * check.
	 */
	String mStrId = "";

	/**
	 * Stays empty until the detail load succeeds, so tapping call before then only shows the
	 * no-number toast.
	 */
	String mStrPhone = "";

	/**
	 * 套餐图文详情
	 */
	String mStrContent = "";

	/**
	 * 加入购物车侧栏
	 */
	private FragmentManager fragmentManager;
	/**
	 * Taken as index 0 of the support fragment list in initFragment; its view supplies every
	 * drawer widget below.
	 */
	private Fragment fAddtoCart;
	ImageView iv_add_image;
	TextView tv_add_title, tv_add_price_yh, tv_information;

	/**
	 * 联系商家
	 */
	LinearLayout mContant_business;
	/**
	 * 商家电话
	 */
	TextView mf_business_contant;

	/**
	 * 减少套餐分量
	 */
	ImageView iv_num_reduce;
	/**
	 * 增加套餐分量
	 */
	ImageView iv_num_add;

	/**
	 * 显示数量
	 */
	TextView tv_num_count;

	/**
	 * 添加至购物车
	 */
	TextView tv_add2cart;

	/**
	 * 加/减
	 */
	private int mCount = 1;

	boolean mIsOrder;
	TextView self_contant;
	TextView btn_date;
	String mStrDate;

	/**
	 * Filled from the response field "uid"; the shown code only stores it.
	 */
	String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cai_tao_can_detail);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		mStrId = getIntent().getStringExtra("id");
		mIsOrder = getIntent().getBooleanExtra("order", false);
		initView();
		initFragment();
		setLineHeight(mListView);
		// Must run after initView and initFragment, because complete() writes into views bound by
		// both.
		getData();
		initEvent();
	}

	private void initEvent() {
		mProduct_detail_to_shop.setOnClickListener(this);
		mlinear_call.setOnClickListener(this);
		mTv_kan_detail.setOnClickListener(this);
		mProduct_detail_to_cart.setOnClickListener(this);
		mAdd_to_cart.setOnClickListener(this);
	}

	/**
	 * The listener is never removed, so every layout pass copies the list view's current measured
	 * height into mLinear's params; no requestLayout is made, so the new height applies on the
	 * next pass.
	 */
	private void setLineHeight(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int height = view.getMeasuredHeight();
				mLinear.getLayoutParams().height = height;
			}
		});
	}

	private void getData() {
		getJsonById(mStrId);
	}

	private void initView() {
		mShare = (ImageView) findViewById(R.id.btn_right_iv);
		mShare.setImageResource(R.drawable.share_icon);
		TextView tvShare = (TextView) findViewById(R.id.btn_right_tv);
		tvShare.setText("分享");
		tvShare.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mTaoCanName = (TextView) findViewById(R.id.tv_taocan_name);
		mTaoCanSmallName = (TextView) findViewById(R.id.tv_taocan_small_title);
		mTaoCanTotalPrice = (TextView) findViewById(R.id.tv_taocan_totalprice);
		mProduct_detail_to_shop = (LinearLayout) findViewById(R.id.product_detail_to_shop);
		mGoods_detail_shop_logo = (ImageView) findViewById(R.id.goods_detail_shop_logo);
		mGoods_detail_shop_name = (TextView) findViewById(R.id.goods_detail_shop_name);
		mP_spping = (TextView) findViewById(R.id.p_spping);
		mP_fhping = (TextView) findViewById(R.id.p_fhping);
		mP_wlping = (TextView) findViewById(R.id.p_wlping);
		mlinear_call = (LinearLayout) findViewById(R.id.linear_call);
		mPhone = (TextView) findViewById(R.id.phone);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setFocusableInTouchMode(false);
		mLinear = findViewById(R.id.linear);
		mTv_kan_detail = (TextView) findViewById(R.id.tv_kan_detail);
		mSendTime = (TextView) findViewById(R.id.tv_sendtime);
		mBeiZu = (TextView) findViewById(R.id.tv_beizu);
		mProduct_detail_to_cart = (FrameLayout) findViewById(R.id.product_detail_to_cart);
		mCart_num_tip = (TextView) findViewById(R.id.cart_num_tip);
		mProduct_detail_price_onbottom = (TextView) findViewById(R.id.product_detail_price_onbottom);
		mAdd_to_cart = (Button) findViewById(R.id.id_add_to_cart);

		// Badge shows the cart row count for the stored user id ("" when not logged in); the
		// database is closed as soon as the count is read.
		CartDbManager mCartDB = new CartDbManager(CaiTaoCanDetailActivity.this);
		String userId = pref.getString("id", "");
		mCart_num_tip.setText(mCartDB.getCartItemCount(userId) + "");
		mCartDB.closeDB();

	}

	@Override
	public void onClick(View v) {
		// Built once but only used by the detail and cart cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.linear_call:
			callPhone(mStrPhone);
			break;
		case R.id.tv_kan_detail:
			intent.setClass(this, ShowHtmlActivity.class);
			intent.putExtra("title", "图文详情");
			intent.putExtra("content", mStrContent);
			startActivity(intent);
			break;
		case R.id.product_detail_to_cart:
			intent.setClass(this, MainActivity.class);
			// Asks MainActivity to show fragment number 5, then finishes so this page leaves the
			// back stack.
			intent.putExtra("fragmentNumber", 5);
			startActivity(intent);
			finish();
			break;
		case R.id.id_add_to_cart:
			// Only opens the drawer; the actual order path is f_add2cart, which calls isCanBuy.
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.btn_right_iv:
		case R.id.btn_right_tv:
			// These share fields stay empty strings until complete() has parsed a successful
			// reply.
			AppUtil.showShare(this, mShareImage, mShareTitle, mShareContent,
					mShareUrl);
			break;
		case R.id.f_num_reduce:
			// Count floors at 1 with no upper bound: at 1, reduce keeps 1; add from 1 gives 2.
			if (mCount > 1) {
				mCount--;
			}
			tv_num_count.setText(mCount + "");
			break;
		case R.id.f_num_add:
			mCount++;
			tv_num_count.setText(mCount + "");
			break;
		case R.id.f_add2cart:
			isCanBuy();
			break;

		case R.id.f_button_date:
			// 时间选择器
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					CaiTaoCanDetailActivity.this, "");
			// The picker is given btn_date, which initFragment seeded with the current time.
			dateTimePicKDialog.dateTimePicKDialog(btn_date);
			break;
		case R.id.contant_business:
			// Dials the number shown in the drawer, which complete() sets from the same "tel"
			// field as mStrPhone.
			String telString = mf_business_contant.getText().toString();

			callPhone(telString);

			break;
		default:
			break;
		}

	}

	/**
	 * Requires a stored token, unlike the detail load; without one it opens the login screen and
	 * sends nothing. mBean is only populated by complete(), so if the detail load failed the order
	 * screen receives a bean with default values.
	 */
	private void isCanBuy() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", mStrId);
		String token = pref.getString("pref_token", "");
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
			GetStrAsyncTask task = new GetStrAsyncTask();
			task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {

				@Override
				public void complete(String result) {
					boolean isOk = checkIsOk(result);
					if (isOk) {
						mDrawerLayout.closeDrawer(Gravity.RIGHT);
						Intent intent = new Intent(CaiTaoCanDetailActivity.this,
								CaiTaoCanOrderDetailActivity.class);
						// The count is written into the bean only at this point, so presses of add
						// or reduce after this are not carried.
						mBean.setNum(mCount);
						intent.putExtra("bean", mBean);
						startActivity(intent);
					}
				}
			});
			// Each request creates its own cached thread pool rather than sharing one.
			task.executeOnExecutor(Executors.newCachedThreadPool(),
					"https://market.example/api/?action=product&control=taocan_cart", map);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		// Precondition: by this point in onCreate the layout has attached the drawer fragment as
		// the first fragment and created its view; otherwise get(0) or getView() fails.
		fAddtoCart = fragmentManager.getFragments().get(0);
		View f = fAddtoCart.getView();

		iv_add_image = (ImageView) f.findViewById(R.id.f_img);
		tv_add_title = (TextView) f.findViewById(R.id.f_title);// 商品名称
		tv_add_price_yh = (TextView) f.findViewById(R.id.f_price_yh);// 商品价格
		tv_information = (TextView) f.findViewById(R.id.information);// 份量
		self_contant = (TextView) f.findViewById(R.id.f_my_contant);
		mContant_business = (LinearLayout) f
				.findViewById(R.id.contant_business);
		mContant_business.setOnClickListener(this);
		mf_business_contant = (TextView) f
				.findViewById(R.id.f_business_contant);
		iv_num_reduce = (ImageView) f.findViewById(R.id.f_num_reduce);// 减少
		iv_num_add = (ImageView) f.findViewById(R.id.f_num_add);// 增加

		tv_num_count = (TextView) f.findViewById(R.id.f_num_tv);// 数量
		tv_num_count.setText(mCount + "");

		iv_num_add.setOnClickListener(this);
		iv_num_reduce.setOnClickListener(this);
		tv_add2cart = (TextView) f.findViewById(R.id.f_add2cart);// 添加至购物车
		tv_add2cart.setOnClickListener(this);
		btn_date = (TextView) f.findViewById(R.id.f_button_date);
		// Seeds the date field with the current time, as year-month-day hour:minute in 24-hour
		// form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		btn_date.setText(sdf.format(new Date()));
		btn_date.setOnClickListener(this);

	}

	/**
	 * 打电话
	 */
	public void callPhone(String mobile) {
		// Both callers pass non-null text (mStrPhone starts as "" and TextView text is never
		// null), so trim() is reached safely; a blank or spaces-only number shows a toast instead
		// of dialing.
		if (TextUtils.isEmpty(mobile.trim())) {
			Util.showToast(CaiTaoCanDetailActivity.this, "卖家没有提供手机号!");
		} else {
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_DIAL);
			intent2.setData(Uri.parse("tel:" + mobile));
			startActivity(intent2);
		}
	}

	/**
	 * Token is optional here; latitude goes in "longlaty" and longitude in "longlatx", with empty
	 * strings when the preferences are unset. The progress dialog is handed to the task.
	 */
	private void getJsonById(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		String token = pref.getString("pref_token", "");
		if (!TextUtils.isEmpty(token)) {
			map.put("token", token);
		}
		map.put("longlaty", pref.getString("latitude", ""));
		map.put("longlatx", pref.getString("longitude", ""));
		map.put("city", pref.getString("pref_current_city", ""));
		ProgressDialog dialog = new ProgressDialog(CaiTaoCanDetailActivity.this,
				ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在加载数据...");
		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(this);
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=product&control=taocan", map);
	}

	@Override
	public void complete(String result) {
		// checkIsOk gates everything; a JSONException stops processing partway, e.g. if "taocan"
		// is missing, the name, price and ratings are already shown but phone, content, drawer,
		// mBean and share fields stay unset.
		boolean isOk = checkIsOk(result);
		try {
			if (isOk) {
				JSONObject json = new JSONObject(result);
				String name = Util.getJsonStr(json, "name");
				uid = Util.getJsonStr(json, "uid");
				mTaoCanName.setText(name);
				String canshu = Util.getJsonStr(json, "canshu");
				mTaoCanSmallName.setText(canshu);
				mTaoCanTotalPrice.setText("￥" + Util.getJsonStr(json, "price"));
				mProduct_detail_price_onbottom.setText("￥"
						+ Util.getJsonStr(json, "price"));

				ImageLoader.getInstance().displayImage(
						"http://market.example/"
								+ Util.getJsonStr(json, "touxiang"),
						mGoods_detail_shop_logo);
				mGoods_detail_shop_name.setText(Util.getJsonStr(json, "uidname"));
				String spping = Util.getJsonStr(json, "spping");
				mP_spping.setText(spping);
				String fhping = Util.getJsonStr(json, "fhping");
				mP_fhping.setText(fhping);
				String wlping = Util.getJsonStr(json, "wlping");
				mP_wlping.setText(wlping);
				// Ratings are compared as strings, not numbers: "4" and "3.5" sort after "3" and
				// turn red, "3" and "2.5" stay green, and "10" sorts before "3" because '1' < '3',
				// so it stays green.
				if (spping.compareTo("3") > 0) {
					mP_spping.setTextColor(0xFFFD3E41);
				} else {
					mP_spping.setTextColor(0xFF83CC20);
				}
				if (fhping.compareTo("3") > 0) {
					mP_fhping.setTextColor(0xFFFD3E41);
				} else {
					mP_fhping.setTextColor(0xFF83CC20);
				}
				if (wlping.compareTo("3") > 0) {
					mP_wlping.setTextColor(0xFFFD3E41);
				} else {
					mP_wlping.setTextColor(0xFF83CC20);
				}

				JSONArray taocanArray = json.getJSONArray("taocan");
				for (int i = 0; i < taocanArray.length(); i++) {
					JSONObject taocanJson = taocanArray.getJSONObject(i);
					PerDaoCanBean bean = new PerDaoCanBean();
					bean.setWeek(Util.getJsonStr(taocanJson, "week_id"));
					bean.setPhoto(Util.getJsonStr(taocanJson, "photo"));
					bean.setTitle(Util.getJsonStr(taocanJson, "name"));
					bean.setPrice(Util.getJsonStr(taocanJson, "price"));
					// The list is appended to and never cleared, which is fine only because one
					// load runs per onCreate.
					mDaoCanBeans.add(bean);
				}
				mListView.setAdapter(new TaoCanListViewAdapter(this,
						mDaoCanBeans, R.layout.listview_taocan_item));

				mStrPhone = Util.getJsonStr(json, "tel");
				mPhone.setText(mStrPhone);
				mStrContent=Util.getJsonStr(json, "content");
				mSendTime.setText("配送时间: "
						+ Util.getJsonStr(json, "peisong_time"));
				String photoString = Util.getJsonStr(json, "photo");
				ImageLoader.getInstance()
						.displayImage("http://market.example/" + photoString,
								iv_add_image);
				tv_add_title.setText(name);
				tv_add_price_yh.setText("￥" + Util.getJsonStr(json, "price"));
				tv_information.setText(canshu);
				mf_business_contant.setText(Util.getJsonStr(json, "tel"));
				// mBean gets price and weight as doubles via getJsonDouble, while the text views
				// show the raw price string.
				mBean.setPhoto(photoString);
				mBean.setName(name);
				mBean.setPrice(Util.getJsonDouble(json, "price"));
				mBean.setId(Util.getJsonStr(json, "id"));
				mBean.setSid(Util.getJsonStr(json, "uid"));
				mBean.setZhongliang(Util.getJsonDouble(json, "zhongliang"));

				// The share image is the relative photo path, without the host prefix used for
				// ImageLoader above.
				mShareImage = Util.getJsonStr(json, "photo");
				mShareTitle = name;
				mShareContent = canshu;
				mShareUrl = Util.getJsonStr(json, "url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only by complete(); sharing before the load succeeds sends empty values.
	 */
	String mShareTitle = "";
	String mShareContent = "";
	String mShareImage = "";
	String mShareUrl = "";

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a second press leaves the page.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shared between complete(), which fills product fields, and isCanBuy, which adds the count
	 * and passes it as the "bean" extra.
	 */
	CaiTaoCanProdcutBean mBean = new CaiTaoCanProdcutBean();

}
