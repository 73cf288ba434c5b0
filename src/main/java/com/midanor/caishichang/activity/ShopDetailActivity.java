/*
 * Shows one shop's page (header images, name, address and phone, an HTML description, a coupon row
 * and a paged goods list), all filled from one JSON reply. onCreate reads id, control and from out
 * of the SHOP_DATA bundle and requests page 0. complete parses each reply: it appends goods to
 * mDatas and mProductIDs in step, and rebuilds the coupon row only for page 0. onBottomReached
 * moves curPage on and fetches further pages up to totalPage. Three tabs choose which panel is
 * visible, onScroll keeps linear_btns_1 stuck at the top, and coupon claiming and the favourite
 * toggle send their own requests, sending the user to LoginActivity when no token is stored.
 */
package com.midanor.caishichang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.GoodsBrowseAdapter;
import com.midanor.caishichang.data.GoodsBrowseBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.CircleImageView;
import com.midanor.caishichang.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for scroll position, scroll-to-bottom, network completion and tab or
 * dial clicks, so all of these share the fields below.
 */
public class ShopDetailActivity extends BaseActivity implements
		MyScrollView.OnScrollListener, GetStrAsyncTask.OnCompleteListener, View.OnClickListener,
		MyScrollView.OnBottomReachListener {

	private FrameLayout container;
	private LinearLayout linear_btns_1;
	private LinearLayout linear_btns_2;
	private MyScrollView scrollView;
	private ImageView iv_shop_bg;
	private CircleImageView iv_shop_logo;
	private TextView tv_shop_name;
	private TextView tv_shop_desc1;
	private TextView tv_shop_desc2;
	private LinearLayout llLeft;
	private LinearLayout llCenter;
	private LinearLayout llRight;
	private FrameLayout mHead_container;
	/**
	 * Used when a coupon click needs a login; onActivityResult reloads on any RESULT_OK and does
	 * not compare this code.
	 */
	private final int LOGIN = 2; // 登录请求码
	/**
	 * Scroll offset saved when leaving the goods tab and restored when the left tab is chosen
	 * again.
	 */
	private int mScrollY = 0;
	private WebView webView;
	private LinearLayout shop_detail_contact;
	private TextView mAddressAndTel;
	private ImageView shop_detail_dail;
	/**
	 * Filled from "tel" in complete; until a reply arrives, the dial button opens the dialer with
	 * an empty number.
	 */
	private String mShopPhone = "";

	private ListView listView;
	/**
	 * Created lazily in complete and handed to the adapter, so later pages must change this same
	 * list rather than replace it.
	 */
	private List<GoodsBrowseBean> mDatas = null;
	private GoodsBrowseAdapter mAdapter;
	private LinearLayout lvContainer;

	private List<TextView> mCouponList = null; // 优惠券们
	private LinearLayout coupon_container;

	/**
	 * Product ids kept index-for-index with mDatas, so a list position can be mapped back to the
	 * product it shows.
	 */
	private List<String> mProductIDs = null;

	private int curPage = 0; // 当前页
	/**
	 * Once set, this is the last zero-based page index at 12 goods per page, not a page count.
	 */
	private int totalPage = -1; // 总共页数 ，-1是什么都没发生
	private LinearLayout footer;
	private String id;
	private String control;
	/**
	 * Passed on to product detail, and selects favourite type "4" when equal to "candi" (otherwise
	 * "6").
	 */
	String mFrom = "";
	/**
	 * Created on the UI thread, so the delayed footer updates posted to it run on the UI thread.
	 */
	Handler handler = new Handler();
	private ToggleButton mFavorButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		setTitle("商铺详情");
		initView();

		// Without a SHOP_DATA bundle the result is null and the getString calls below throw.
		Bundle bundle = getIntent().getBundleExtra("SHOP_DATA");
		id = bundle.getString("id");
		control = bundle.getString("control");
		mFrom = bundle.getString("from");
		// Only starts the request; listView and footer are assigned below, and complete uses both
		// when the reply is handled.
		getJsonById(id, control, curPage);
		

		lvContainer = (LinearLayout) findViewById(R.id.shop_detail_listview_cantainer);
		listView = (ListView) findViewById(R.id.shop_detail_listview);

		// Inflated without a parent; complete attaches it as the list footer when it first creates
		// the adapter.
		footer = (LinearLayout) LinearLayout.inflate(this,
				R.layout.pull_to_load_footer, null);

		listView.setFocusableInTouchMode(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						ProductDetailActivity.class);
				Bundle data = new Bundle();
				int tid = 0;
				try {
					// The footer row has a position one past the last product, and a non-numeric
					// id also fails; either way the exception is caught and the click is ignored.
					tid = Integer.valueOf(mProductIDs.get(position));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				data.putInt("id", tid);
				data.putString("control", "list");
				data.putString("type", "meishi");
				data.putString("from", mFrom);
				intent.putExtras(data);
				startActivity(intent);
			}
		});

	}

	private void initView() {
		mHead_container = (FrameLayout) findViewById(R.id.id_head_container);
		// Runs before the first layout pass, so changing the layout params alone is enough to set
		// the header height.
		changeImageHeight(mHead_container);

		linear_btns_1 = (LinearLayout) findViewById(R.id.linear_btns_1);
		linear_btns_2 = (LinearLayout) findViewById(R.id.linear_btns_2);
		scrollView = (MyScrollView) findViewById(R.id.scrollview);
		scrollView.setOnScrollListener(this);
		scrollView.setOnBottomReachListener(this);
		
		((LinearLayout) findViewById(R.id.linear_btns_1)).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								onScroll(0);
							}
						});

		iv_shop_bg = (ImageView) findViewById(R.id.id_shop_bg);
		iv_shop_logo = (CircleImageView) findViewById(R.id.id_shop_logo);
		tv_shop_name = (TextView) findViewById(R.id.id_shop_name);
		tv_shop_desc1 = (TextView) findViewById(R.id.shop_desc1);
		tv_shop_desc2 = (TextView) findViewById(R.id.shop_desc2);
		coupon_container = (LinearLayout) findViewById(R.id.coupon_container);
		// Created here because complete clears and refills it on every page-0 reply.
		mCouponList = new ArrayList<TextView>();

		llLeft = (LinearLayout) findViewById(R.id.llLeft);
		llCenter = (LinearLayout) findViewById(R.id.llCenter);
		llRight = (LinearLayout) findViewById(R.id.llRight);
		llLeft.setOnClickListener(this);
		llCenter.setOnClickListener(this);
		llRight.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.shop_detail_about_shop);

		shop_detail_contact = (LinearLayout) findViewById(R.id.shop_detail_contact);
		mAddressAndTel = (TextView) findViewById(R.id.shop_detail_address_and_tel);
		shop_detail_dail = (ImageView) findViewById(R.id.shop_detail_dail);
		shop_detail_dail.setOnClickListener(this);

		// Must exist before the first reply, since complete clears and appends to it.
		mProductIDs = new ArrayList<String>();
		mFavorButton = (ToggleButton) findViewById(R.id.product_favor_btn);
	}

	/**
	 * Sets the view's height to 25/64 of the screen width.
	 * 
	 * @param image
	 */
	private void changeImageHeight(View image) {
		// Example: a screen 1080 px wide gives 1080 * 25 / 64 = 421 px, the integer division
		// dropping .875.
		DisplayMetrics dis = getResources().getDisplayMetrics();
		int w = dis.widthPixels;
		image.getLayoutParams().height = w * 25 / 64;
	}

	/**
	 * Returns all three tabs to dark text with hidden underlines; each tab branch of onClick then
	 * highlights only its own tab.
	 */
	private void resetTabView() {
		((TextView) findViewById(R.id.tvLeft)).setTextColor(Color
				.parseColor("#111111"));
		((TextView) findViewById(R.id.tvCenter)).setTextColor(Color
				.parseColor("#111111"));
		((TextView) findViewById(R.id.tvRight)).setTextColor(Color
				.parseColor("#111111"));

		findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.viewCenter).setVisibility(View.INVISIBLE);
		findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the POST map for one page of one shop; the reply comes back through complete. The
	 * token goes in only when it is non-empty, so a logged-out request sends no token key at all.
	 */
	private void getJsonById(String pid,String control, int page){
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", pid);
		map.put("page", String.valueOf(page));
		if(!TextUtils.isEmpty(pref.getString("pref_token", ""))){
			map.put("token", pref.getString("pref_token", ""));
		}

		GetStrAsyncTask task = new GetStrAsyncTask();
		task.setOnCompleteListener(this);
		// The control value taken from the launching bundle picks which product endpoint variant
		// answers.
		task.executeOnExecutor(
				Executors.newCachedThreadPool(),
				"https://market.example/api/?action=product&control="+control, map);
	}

	/**
	 * Lays linear_btns_1 over the position of linear_btns_2, moving it down with the scroll once
	 * the scroll passes that spot. Example: with top 600, scrollY 200 leaves it at 600 and scrollY
	 * 900 moves it to 900, the top of the visible area.
	 */
	@Override
	public void onScroll(int scrollY) {
		int top = linear_btns_2.getTop();
		int maxY = Math.max(scrollY, top);
		linear_btns_1.layout(0, maxY, linear_btns_1.getMeasuredWidth(), maxY
				+ linear_btns_2.getMeasuredHeight());
	}

	/**
	 * The lint suppression covers setBackground, which needs API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public void complete(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// "0" only shows the server message and "1" fills the page; any other code skips both,
			// but the coupon listeners and footer check below still run.
			String returnCode = jsonObject.getString("returns");
			if ("0".equals(returnCode)) {
				Util.showToast(this, Util.getJsonStr(jsonObject, "message"));
			} else if ("1".equals(returnCode)) {
				JSONObject list = jsonObject.getJSONObject("list");
				String id = Util.getJsonStr(list, "id");
				String name = Util.getJsonStr(list, "name");
				String touxiang = Util.getJsonStr(list, "touxiang");
				String location = Util.getJsonStr(list, "location");
				String address = Util.getJsonStr(list, "address");
				String content = Util.getJsonStr(list, "content");
				String photo_string = Util.getJsonStr(list, "photo_string");// bg
				String tel = Util.getJsonStr(list, "tel");
				mShopPhone = tel;
				String shoucang = Util.getJsonStr(list, "shoucang");
				// Any value other than "0" or "1" leaves the toggle as it was.
				if("0".equals(shoucang)){
					mFavorButton.setChecked(false);
				}
				else if("1".equals(shoucang)){
					mFavorButton.setChecked(true);
				}

				String ss = address + "  (" + tel + ")";
				mAddressAndTel.setText(ss);

				// Image fields hold relative paths and are joined to the server's base address.
				ImageLoader.getInstance().displayImage(
						"http://market.example/" + photo_string, iv_shop_bg);
				ImageLoader.getInstance().displayImage(
						"http://market.example/" + touxiang, iv_shop_logo);

				tv_shop_name.setText(name);
				String desc1 = "";
				tv_shop_desc1.setVisibility(TextUtils.isEmpty(desc1) ? View.GONE
						: View.VISIBLE);
				String desc2 = "";
				tv_shop_desc2.setVisibility(TextUtils.isEmpty(desc2) ? View.GONE
						: View.VISIBLE);

				webView.loadDataWithBaseURL("", content, "text/html", "utf-8",
						"");

				// data
				if (mDatas == null) {
					mDatas = new ArrayList<GoodsBrowseBean>();
				}
				// Page 0 replaces the goods and their ids, and later pages append;
				// onActivityResult resets curPage to 0, so a reload after login rebuilds the list
				// instead of doubling it.
				if (curPage == 0) {
					mDatas.clear();
					mProductIDs.clear();
				}
				JSONObject shoplist = jsonObject
						.getJSONObject("shoplist");
				int num = Integer.valueOf(Util.getJsonStr(shoplist, "num"));
				// Examples: num 12 gives 1 - 1 = 0 (one page), num 13 gives 1 - 0 = 1, num 24
				// gives 2 - 1 = 1; num 0 gives -1, which is clamped to 0 below.
				totalPage = num / 12 - (num % 12 == 0 ? 1 : 0);
				if (totalPage == -1) {
					totalPage = 0;
				}
				JSONArray listArray = shoplist.getJSONArray("list");
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject jo = listArray.getJSONObject(i);
					String item_id = Util.getJsonStr(jo, "id");// id
					String tuijian = Util.getJsonStr(jo, "tuijian");
					String item_name = Util.getJsonStr(jo, "name");// titile
					String item_photo = Util.getJsonStr(jo, "photo");// img
					String item_price = Util.getJsonStr(jo, "price");// marketprice
					String item_price_yh = Util.getJsonStr(jo, "price_yh");// saleprice
					int item_xiaoliang = Util.getJsonInt(jo, "xiaoliang");// xiaonian
					String item_isby = Util.getJsonStr(jo, "isby");// isby
					String item_zekou = Util.getJsonStr(jo, "zekou");// zekou
					String item_danwei = Util.getJsonStr(jo, "danwei");// danwei
					GoodsBrowseBean item = new GoodsBrowseBean(
							"http://market.example/" + item_photo, item_name,
							item_price_yh, item_price, item_isby, "", item_zekou);
					item.setXiaonian(item_xiaoliang);
					item.setDanwei(item_danwei);
					// Id and item are added together so both lists keep the same indexes for the
					// click handler.
					mProductIDs.add(item_id);
					mDatas.add(item);
				}
				// The footer is added before setAdapter, as ListView requires on older Android
				// versions; later pages only need notifyDataSetChanged on the shared list.
				if (mAdapter == null) {
					mAdapter = new GoodsBrowseAdapter(this, mDatas,
							R.layout.listview_floor_item);

					listView.addFooterView(footer);
					listView.setAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}

				// Coupons are rebuilt only for page 0, so loading more goods never repeats the
				// coupon row.
				if (curPage == 0) {
					mCouponList.clear();
					coupon_container.removeAllViews();
					JSONObject youhuilist = jsonObject
							.getJSONObject("youhuilist");
					JSONArray yhArray = youhuilist.getJSONArray("list");
					for (int i = 0; i < yhArray.length(); i++) {
						JSONObject jo = yhArray.getJSONObject(i);
						String yhq_id = Util.getJsonStr(jo, "id");
						String yhq_yhid = Util.getJsonStr(jo, "yhid");
						String yhq_qiang = Util.getJsonStr(jo, "qiang");
						String yhq_lingqu = Util.getJsonStr(jo, "lingqu");

						TextView tv_coupon = new TextView(this);
						// Width is converted from dp while margins and padding are raw pixels.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(this, 106.0F),
								LinearLayout.LayoutParams.MATCH_PARENT);
						params.setMargins(10, 0, 10, 0);
						tv_coupon.setGravity(Gravity.CENTER);
						tv_coupon.setPadding(5, 0, 5, 0);
						// Sold-out is tested before already-claimed, so a coupon with both flags
						// shows the sold-out label.
						if ("1".equals(yhq_qiang)) { // 已经抢过了
							tv_coupon.setBackground(getResources().getDrawable(
									R.drawable.coupon_off));
							tv_coupon.setTextColor(Color.parseColor("#000000"));
							tv_coupon.setText(yhq_yhid + "\n—已抢光—");
						} else if ("1".equals(yhq_lingqu)) { // 已经领取过了
							tv_coupon.setBackground(getResources().getDrawable(
									R.drawable.coupon_off));
							tv_coupon.setTextColor(Color.parseColor("#000000"));
							tv_coupon.setText(yhq_yhid + "\n—已领取—");
						} else { // 都没发生的话
							tv_coupon.setBackground(getResources().getDrawable(
									R.drawable.coupon_on));
							tv_coupon.setTextColor(Color.parseColor("#ffffff"));
							tv_coupon.setText(yhq_yhid + "\n—领取—");
						}

						// The tags carry the coupon id, claimed flag, sold-out flag and label,
						// which the click handler and GetACoupon read back.
						tv_coupon.setTag(R.id.tag01, yhq_id);
						tv_coupon.setTag(R.id.tag02, yhq_lingqu);
						tv_coupon.setTag(R.id.tag03, yhq_qiang);
						tv_coupon.setTag(R.id.tag04, yhq_yhid);

						coupon_container.addView(tv_coupon, params);
						mCouponList.add(tv_coupon);
					}
					// The placeholder for no coupons spans the full screen width and is not put in
					// mCouponList, so it gets no click listener.
					if(mCouponList.size() == 0){
						TextView tv_coupon = new TextView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								getResources().getDisplayMetrics().widthPixels,
								LinearLayout.LayoutParams.MATCH_PARENT);
						tv_coupon.setGravity(Gravity.CENTER);
						tv_coupon.setBackground(getResources().getDrawable(
								R.drawable.coupon_off));
						tv_coupon.setTextColor(Color.parseColor("#000000"));
						tv_coupon.setText("商家没有发布优惠券");
						coupon_container.addView(tv_coupon, params);
						
					}
				}
				
				JSONObject taocanlist = jsonObject.getJSONObject("taocanlist");
				
				JSONArray shipArray = taocanlist.getJSONArray("list");
				
				for (int i = 0; i < shipArray.length(); i++) {
					JSONObject jo = shipArray.getJSONObject(i);
					String taocaoid = Util.getJsonStr(jo, "id");
					String shipname = Util.getJsonStr(jo, "name");
					String shiprice = Util.getJsonStr(jo, "price");
				}

			}
		} catch (JSONException e) {
		}

		// Listeners are set again on every reply; on later pages mCouponList is unchanged, so each
		// coupon keeps one handler. Without a token the click starts a login for a result;
		// otherwise the tags decide between a toast and a claim request.
		for (int i = 0; i < mCouponList.size(); i++) {
			mCouponList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(pref.getString("pref_token", ""))){
						Intent intent = new Intent(ShopDetailActivity.this,LoginActivity.class);
						startActivityForResult(intent, LOGIN);
					}
					else{
						String yhq_id = (String) v.getTag(R.id.tag01);
						String yhq_lingqu = (String) v.getTag(R.id.tag02);
						String yhq_qiang = (String) v.getTag(R.id.tag03);
						if ("1".equals(yhq_qiang)) {
							Util.showToast(ShopDetailActivity.this, "已被抢光");
						} else if ("1".equals(yhq_lingqu)) {
							Util.showToast(ShopDetailActivity.this, "不能重复领取");
						} else {
							getCoupon(v, yhq_id);
						}							
					}
				}
			});
		}
		
		// A total of 0 means everything fit on the first page, so after a second the footer
		// spinner is hidden and the footer reports that no more data exists.
		if(totalPage == 0){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					footer.findViewById(R.id.pull_to_load_footer_progressbar).setVisibility(View.GONE);
					((TextView)footer.findViewById(R.id.pull_to_load_footer_hint_textview)).setText("没有更多数据了");
				}
			},1000);
		}
	}

	/**
	 * Claims one coupon for the stored token; the progress dialog goes to the task, and GetACoupon
	 * gets the tapped view so it can update that coupon in place.
	 */
	private void getCoupon(View v, String yhq_id) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", yhq_id);
		m.put("token", pref.getString("pref_token", ""));

		ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("正在领取优惠券...");

		GetStrAsyncTask task = new GetStrAsyncTask(dialog);
		task.setOnCompleteListener(new GetACoupon(v));
		task.executeOnExecutor(Executors.newCachedThreadPool(),
				"https://market.example/api/?action=youhui&control=addmy", m);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_dail:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mShopPhone)));
			break;
		// Goes back to the goods tab and restores the scroll offset saved when it was left.
		case R.id.llLeft:
			resetTabView();
			scrollView.smoothScrollTo(0, mScrollY);
			((TextView) findViewById(R.id.tvLeft)).setTextColor(Color
					.parseColor("#FF4C6A"));
			findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
			lvContainer.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			shop_detail_contact.setVisibility(View.INVISIBLE);
			break;
		case R.id.llCenter:
			resetTabView();
			// The offset is saved only when leaving the goods tab, so switching between the other
			// two tabs does not overwrite it.
			if (lvContainer.getVisibility() == View.VISIBLE) {
				mScrollY = scrollView.getScrollY();
			}
			((TextView) findViewById(R.id.tvCenter)).setTextColor(Color
					.parseColor("#FF4C6A"));
			findViewById(R.id.viewCenter).setVisibility(View.VISIBLE);
			lvContainer.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			shop_detail_contact.setVisibility(View.INVISIBLE);
			// If the saved offset was past the tab bar, scrolling back to the bar's top puts the
			// start of the shorter panel in view. Example: bar top 600, saved 1500, so it scrolls
			// to 600.
			if (mScrollY > linear_btns_2.getTop()) {
				scrollView.smoothScrollTo(0, linear_btns_2.getTop());
			}
			break;
		case R.id.llRight:
			resetTabView();
			if (lvContainer.getVisibility() == View.VISIBLE) {
				mScrollY = scrollView.getScrollY();
			}
			((TextView) findViewById(R.id.tvRight)).setTextColor(Color
					.parseColor("#FF4C6A"));
			findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
			lvContainer.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.INVISIBLE);
			shop_detail_contact.setVisibility(View.VISIBLE);
			if (mScrollY > linear_btns_2.getTop()) {
				scrollView.smoothScrollTo(0, linear_btns_2.getTop());
			}
			break;
		}
	}

	/**
	 * Completion handler for one coupon claim, bound to the TextView that was tapped.
	 */
	class GetACoupon implements GetStrAsyncTask.OnCompleteListener {

		private TextView tView;

		public GetACoupon(View v) {
			this.tView = (TextView) v;
		}

		@Override
		public void complete(String result) {
			if (TextUtils.isEmpty(result)) {
				Util.showToast(ShopDetailActivity.this, "领取优惠券失败!");
			} else {
				// Every "null" in the raw text, inside string values too, becomes an empty JSON
				// string before parsing.
				result = result.replace("null", "\"\"");
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("returns");
					if ("0".equals(code)) {
						Util.showToast(ShopDetailActivity.this,
								Util.getJsonStr(obj, "message"));
					} else if ("1".equals(code)) {
						Util.showToast(ShopDetailActivity.this, "领取成功!");
						tView.setBackground(getResources().getDrawable(
								R.drawable.coupon_off));
						tView.setTextColor(Color.parseColor("#000000"));
						// Marking the claimed tag makes a later tap show the repeat-claim toast
						// without sending a request.
						tView.setTag(R.id.tag02, "1");
						tView.setText(tView.getTag(R.id.tag04)+"\n—已领取—");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * curPage moves on before the checks. Example: with totalPage 2 and page 0 shown, the next
	 * bottom reaches fetch pages 1 and 2, and the one after that shows the end-of-data footer.
	 * While totalPage is still -1 (no filled reply yet) the footer is hidden instead.
	 */
	@Override
	public void onBottomReached() {
		System.out.println("----reach bottom---");
		curPage++;
		if (totalPage == -1) {
			footer.setVisibility(View.GONE);
		} else if (curPage <= totalPage) {		
			getJsonById(id,control,curPage);			
		} else if (curPage >= totalPage) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					footer.findViewById(R.id.pull_to_load_footer_progressbar).setVisibility(View.GONE);
					((TextView)footer.findViewById(R.id.pull_to_load_footer_hint_textview)).setText("没有更多数据了");
				}
			},1000);
		}
		
	}
	
	/**
	 * Any RESULT_OK reloads page 0, so coupon and favourite states are fetched again with the
	 * token that is now stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			curPage = 0;
			getJsonById(id,control,0);		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The toggle has already flipped when this runs, so isChecked is the state the user asked for.
	 * Without a token it opens login (not for a result) and flips the toggle back.
	 */
	public void onFavorToggleClicked(View view) {
		// Is the toggle on?
		String token = pref.getString("pref_token", "");
		boolean on = ((ToggleButton) view).isChecked();
		if(TextUtils.isEmpty(token)){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			mFavorButton.setChecked(!on);
		}
		else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(id));
			map.put("token", pref.getString("pref_token", ""));

			
			GetStrAsyncTask task = new GetStrAsyncTask(); 
			// "4" for shops opened from "candi", "6" otherwise; action_type 1 adds the favourite
			// and 0 removes it.
			String type = "6";
			if("candi".equals(mFrom)){
				type = "4";
			}
			if (on) {
				task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
					@Override
					public void complete(String result) {
						// When checkIsOk rejects the reply, the toggle goes back to unchecked, its
						// state before the tap.
						if (checkIsOk(result)) {
							Toast.makeText(ShopDetailActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
						} else {
							mFavorButton.setChecked(false);
						}
					}
				});
				task.executeOnExecutor(
						Executors.newCachedThreadPool(),
						"https://market.example/api/?action=other&control=shoucang&type="+type+"&action_type=1",map);
			} else {

				task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
					@Override
					public void complete(String result) {
						// When checkIsOk rejects the reply, the toggle goes back to checked, its
						// state before the tap.
						if (checkIsOk(result)) {
							Toast.makeText(ShopDetailActivity.this, "取消收藏成功！",Toast.LENGTH_LONG).show();
						} else {
							mFavorButton.setChecked(true);
						}
					}
				});
				task.executeOnExecutor(
						Executors.newCachedThreadPool(),
						"https://market.example/api/?action=other&control=shoucang&type="+type+"&action_type=0",map);
			}
		}
	}
}
