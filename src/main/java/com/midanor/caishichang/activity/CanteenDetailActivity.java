/*
 * Shows one shop's detail screen: its header, HTML description, address, a selectable dish list
 * and a row of coupons, all filled from a single server reply, plus favoriting, coupon claiming
 * and a three-tab switcher. onCreate reads the SHOPID extra and calls initView, which builds the
 * views and starts getJsonByIdAndPage; the reply arrives in complete(), which fills mDatas,
 * paramMap and the coupon views and then wires coupon clicks. Adapter check changes call
 * OnCheckChange, which recounts mSelectCount for addToMenu. A login that returns RESULT_OK clears
 * this state and requests the data again. onScroll keeps a floating copy of the tab bar pinned
 * once the page scrolls past it.
 */
package com.midanor.caishichang.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.midanor.caishichang.adapter.CanteenMenuAdapter;
import com.midanor.caishichang.data.CanteenMenuBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.MyScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, as the listener for the main data request, as the click handler
 * for the tabs and dial icon, and as the adapter's selection callback.
 */
public class CanteenDetailActivity extends BaseActivity implements MyScrollView.OnScrollListener, GetStrAsyncTask.OnCompleteListener, View.OnClickListener, CanteenMenuAdapter.CheckChange {
    
    ListView listView;
    private String shopId;
    CanteenMenuAdapter adapter;
    private LinearLayout llLeft, llCenter, llRight;
    /**
     * Request code passed to startActivityForResult when a coupon is tapped without a token;
     * onActivityResult checks only the result code, not this value.
     */
    private final int LOGIN = 2;
    private LinearLayout linear_btns_1, linear_btns_2,coupon_container ;// 用于显示“推荐 商家详情 菜单”的两块区域
    
    /**
     * Shared by reference with the adapter: complete() appends to it, onActivityResult clears it,
     * and addToMenu sends the whole list, unselected dishes included.
     */
    List<CanteenMenuBean> mDatas = new ArrayList<CanteenMenuBean>();
    private WebView webView;//商家详情
    private LinearLayout shop_detail_contact;
    private MyScrollView scrollView;
    private DisplayMetrics mDis;
    private TextView mAddressAndTel;
    private ImageView shop_detail_dail;
    
    int num;
    int totalPage;
    int currentPage = 0;
    private ImageView canteenBg;//带有商家介绍的logo
    /**
     * Written only when the center or right tab is opened while the list is visible, and read back
     * by the left tab.
     */
    private int mScrollY = 0;//记录点击商家详情或者菜单时候的onscroll的y值，往回滚动用
    Button mCanteen_add_to_menu;
    private String mShopPhone="";//用来保存拨号的电话
    private ImageView canteenLogo; //小的logo
    private TextView canteenName;//商家名字
    /**
     * Holds one view per coupon from the last reply; the "no coupons" placeholder is never added,
     * so it gets no click listener.
     */
    private List<TextView> mCouponList=null;
    /**
     * Recomputed from scratch by OnCheckChange; addToMenu refuses to proceed while it is zero.
     */
    int mSelectCount = 0;
    private ToggleButton mFavorButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDis = getResources().getDisplayMetrics();
        setContentView(R.layout.activity_canteen02_detail);
        setTitle("餐厅详情");
        // Null if the extra is missing; it is then sent as the id of the data request.
        shopId = getIntent().getStringExtra("SHOPID");
        initView();
    }

    private void initView() {
        linear_btns_1 = (LinearLayout) findViewById(R.id.linear_btns_1);
        linear_btns_2 = (LinearLayout) findViewById(R.id.linear_btns_2);
        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);
        // 监听linear_btns_1的layout变化
        linear_btns_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass so the floating bar is placed over linear_btns_2
                // before any scroll happens; otherwise it would stay at its XML position until the
                // first scroll event.
                onScroll(0);
            }
        });
        listView = (ListView) findViewById(R.id.canteen_detail_list);
        listView.setFocusableInTouchMode(false);
        coupon_container = (LinearLayout) findViewById(R.id.coupon_container);//里面是多张优惠券
        mCouponList = new ArrayList<TextView>();
        
        // The request is started before the adapter exists; complete() creates the adapter itself
        // if it is still null when the reply arrives.
        getJsonByIdAndPage(shopId);
        adapter = new CanteenMenuAdapter(this, mDatas, R.layout.canteen_menu_item);
        adapter.setOnCheckChange(this);
        listView.setAdapter(adapter);

        llLeft = (LinearLayout) findViewById(R.id.llLeft);
        llCenter = (LinearLayout) findViewById(R.id.llCenter);
        llRight = (LinearLayout) findViewById(R.id.llRight);
        llLeft.setOnClickListener(this);
        llCenter.setOnClickListener(this);
        llRight.setOnClickListener(this);
       
        webView = (WebView) findViewById(R.id.shop_detail_about_shop);
        shop_detail_contact = (LinearLayout) findViewById(R.id.shop_detail_contact);
        canteenBg = (ImageView) findViewById(R.id.id_shop_bg);//商家介绍背景图
        canteenLogo = (ImageView) findViewById(R.id.id_shop_logo);//小的logo
        canteenName = (TextView) findViewById(R.id.id_shop_name);//商家名字
       
        mAddressAndTel = (TextView) findViewById(R.id.shop_detail_address_and_tel);
        shop_detail_dail = (ImageView) findViewById(R.id.shop_detail_dail);
        shop_detail_dail.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getApplicationContext(), ProductDetailActivity.class);
                Bundle bun = new Bundle();
                // Integer.valueOf throws NumberFormatException if a dish id from the server is not
                // numeric.
                bun.putInt("id", Integer.valueOf(mDatas.get(position).getId()));
                bun.putBoolean("isHide", true);
                bun.putString("control", "list");
                bun.putString("type", "meishi");
                bun.putString("from", "meishi");
                it.putExtras(bun);
                startActivity(it);

            }
        });
        
        mCanteen_add_to_menu = (Button) findViewById(R.id.canteen_add_to_menu);
        
        FrameLayout iglay = (FrameLayout)this.findViewById(R.id.top_container);
        //控制高度按照宽度等比
        iglay.getLayoutParams().height = (mDis.widthPixels*23/64);
        
        mFavorButton = (ToggleButton) findViewById(R.id.product_favor_btn);
    }

    /**
     * Greys all three labels and hides all three indicators so the clicked tab can then highlight
     * only itself.
     */
    private void resetTabView() {
        ((TextView) findViewById(R.id.tvLeft)).setTextColor(Color.parseColor("#111111"));
        ((TextView) findViewById(R.id.tvCenter)).setTextColor(Color.parseColor("#111111"));
        ((TextView) findViewById(R.id.tvRight)).setTextColor(Color.parseColor("#111111"));
        findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
        findViewById(R.id.viewCenter).setVisibility(View.INVISIBLE);
        findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Checks two things in order: nothing selected shows a toast, and a missing token opens login
     * with plain startActivity, so no reload follows. Otherwise the dishes, the parameter map, the
     * shop id and the phone go to MenuToCommitActivity.
     */
    public void addToMenu(View v){
    	if (mSelectCount <= 0) {
			toast("请选择你要点的菜");
		} else {
			String token = pref.getString("pref_token", "");
			if (TextUtils.isEmpty(token)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
                Intent it = new Intent();
                it.setClass(this, MenuToCommitActivity.class);
                Bundle bun = new Bundle();
                bun.putString("type", "canteen");
                bun.putSerializable("mDatas", (Serializable)mDatas);
                bun.putSerializable("paramMap", paramMap);
                bun.putString("shopId", shopId);
                bun.putString("phone", mShopPhone);
                it.putExtra("bundle", bun);
                startActivity(it);
                
			}
			
		}
    }

    @Override
    public void complete(String result) {
        try {
            JSONObject jo1 = new JSONObject(result);
        	String returnCode = jo1.getString("returns");
        	if ("0".equals(returnCode)) {
				Util.showToast(this, Util.getJsonStr(jo1, "message"));
			} else if ("1".equals(returnCode)) {// 成功从服务器获取数据
				JSONObject jo = jo1.getJSONObject("list");
				
				String cId = Util.getJsonStr(jo, "id");
				String cName = Util.getJsonStr(jo, "name");
				String cPhoto = Util.getJsonStr(jo, "photo_string");
				String cContent = Util.getJsonStr(jo, "content");
				String cTel = Util.getJsonStr(jo, "tel");
				String cAddress = Util.getJsonStr(jo, "address");
				String cTouxiang = Util.getJsonStr(jo, "touxiang"); 
				
				//记录下拨号号码
				mShopPhone = cTel;
				
				String cShouCang = Util.getJsonStr(jo, "shoucang"); 
				// Values other than "0" or "1" leave the favorite toggle as it was.
				if ("0".equals(cShouCang)) {
					mFavorButton.setChecked(false);
				} else if ("1".equals(cShouCang)) {
					mFavorButton.setChecked(true);
				}
				
				//加载背景
				ImageLoader.getInstance().displayImage("http://shop.example/" + cPhoto , canteenBg);			
				//加载小logo
				ImageLoader.getInstance().displayImage("http://shop.example/" + cTouxiang , canteenLogo);	
				//名字
				canteenName.setText(cName);
				
				// Renders the shop's description as HTML with an empty base URL.
				webView.loadDataWithBaseURL("", cContent, "text/html", "utf-8", "");
				String addressAndPhone = cAddress + "  (" + cTel + ")";
				mAddressAndTel.setText(addressAndPhone);
				
				// Missing shoplist, list or any dish field read with getString throws, which skips
				// the parameter map and the coupons too.
				JSONObject shoplist = jo1.getJSONObject("shoplist");
				JSONArray list = shoplist.getJSONArray("list");
			
				
				for(int i=0;i<list.length();i++){
					 JSONObject jo01= list.getJSONObject(i);
					 String id = jo01.getString("id");
					 String name = jo01.getString("name");
					 String photo = jo01.getString("photo");
					 String price_yh = jo01.getString("price_yh");
					 //原始价格
					 String price = jo01.getString("price");
					 String xiaoliang = jo01.getString("xiaoliang");
					 String summary = jo01.getString("summary");
					 CanteenMenuBean canteenMenuBean = new CanteenMenuBean();
					 canteenMenuBean.setName(name);
					 canteenMenuBean.setDesc(summary);
					 canteenMenuBean.setHaveSold(xiaoliang);
					 canteenMenuBean.setId(id);
					 canteenMenuBean.setImgUrl("http://shop.example/"+photo);
					 canteenMenuBean.setPriceOff(price_yh);
					 canteenMenuBean.setPriceOld(price);
					 canteenMenuBean.setDanwei(Util.getJsonStr(jo01, "danwei"));
					 mDatas.add(canteenMenuBean);
				}
				// Covers a reply that arrives before initView has created the adapter; otherwise
				// the existing adapter just redraws the grown list.
				if(adapter == null){
					adapter = new CanteenMenuAdapter(this, mDatas, R.layout.canteen_menu_item);
					adapter.setOnCheckChange(this);
					listView.setAdapter(adapter);
				}else{
					 //加载数据
					 adapter.notifyDataSetChanged();
				}
				
				// 处理参数列表
				JSONObject canshulist = jo1.getJSONObject("canshulist");
				JSONArray cslist = canshulist.getJSONArray("list");
				// Replaced on every successful load and maps parameter id to name; it stays null
				// until the first successful reply.
				paramMap = new HashMap<String, String>();
				for (int i=0;i<cslist.length();i++) {
					JSONObject jo01= cslist.getJSONObject(i);
					paramMap.put(Util.getJsonStr(jo01, "id"), Util.getJsonStr(jo01, "name"));
				}
			
				// 处理优惠券数据
				JSONObject youhuilist = jo1.getJSONObject("youhuilist");
				JSONArray list2 = youhuilist.getJSONArray("list");
				for (int i=0;i<list2.length();i++) {
					 JSONObject jo01= list2.getJSONObject(i);
					 String yhq_id = Util.getJsonStr(jo01, "id");
					 String yhq_yhid = Util.getJsonStr(jo01, "yhid");
					 String yhq_qiang = Util.getJsonStr(jo01, "qiang");
					 String yhq_lingqu = Util.getJsonStr(jo01, "lingqu");
					 
					 TextView tv_coupon = new TextView(this);
					 
					 // Each coupon is 106 dp wide with 10 px side margins, so several coupons line
					 // up in the container.
					 LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(Util.dp2px(this, 106),LinearLayout.LayoutParams.MATCH_PARENT);
					 lp_btn.setMargins(10, 0, 10, 0);
					 tv_coupon.setGravity(Gravity.CENTER);
					 tv_coupon.setPadding(5, 0, 5, 0);
					 
					 //已被抢光或者已被领取
					 if("1".equals(yhq_qiang)) {
						 tv_coupon.setBackground(getResources().getDrawable(R.drawable.coupon_off));
						 tv_coupon.setTextColor(Color.parseColor("#000000"));
						 tv_coupon.setText(yhq_yhid+"\n—已抢光—");
					 } else if ("1".equals(yhq_lingqu)) {
						 tv_coupon.setBackground(getResources().getDrawable(R.drawable.coupon_off));
						 tv_coupon.setTextColor(Color.parseColor("#000000"));
						 tv_coupon.setText(yhq_yhid+"\n—已领取—");
					 } else {
						 tv_coupon.setBackground(getResources().getDrawable(R.drawable.coupon_on));
						 tv_coupon.setTextColor(Color.parseColor("#ffffff"));
						 tv_coupon.setText(yhq_yhid+"\n—领取—");
					 }
					 
					 // These tags carry the coupon's id, claimed flag, sold-out flag and label to
					 // the click listener and to GetACoupon, which rewrites tag02 after a claim.
					 tv_coupon.setTag(R.id.tag01, yhq_id);
					 tv_coupon.setTag(R.id.tag02, yhq_lingqu);
					 tv_coupon.setTag(R.id.tag03, yhq_qiang);
					 tv_coupon.setTag(R.id.tag04, yhq_yhid);
					 
					 coupon_container.addView(tv_coupon, lp_btn);
					 mCouponList.add(tv_coupon);
				}
				 // An empty list means the shop published no coupons, so one placeholder as wide
				 // as the screen is shown instead.
				 if(mCouponList.size() == 0){//此处表示商家没有优惠券
					 TextView tv_coupon = new TextView(this);
					 LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,LinearLayout.LayoutParams.MATCH_PARENT);
					 tv_coupon.setGravity(Gravity.CENTER);
					 
					 tv_coupon.setBackground(getResources().getDrawable(R.drawable.coupon_off));
					 tv_coupon.setTextColor(Color.parseColor("#000000"));
					 tv_coupon.setText("商家没有发布优惠券");
					 
					 coupon_container.addView(tv_coupon, lp_btn);
				 }
			}
        } catch (JSONException e) {
            Log.e("ChanDiActivity", "获取数据错误");
            e.printStackTrace();
        }
        // Listeners read the tags at click time, so after a successful claim sets tag02 to "1",
        // later taps on that coupon show the repeat-claim toast without a request.
        for (int i=0;mCouponList!=null && i<mCouponList.size();i++) {
			 mCouponList.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 检测登陆
					String token = pref.getString("pref_token", "");
					if (TextUtils.isEmpty(token)) {
						Intent intent = new Intent(CanteenDetailActivity.this, LoginActivity.class);
						// After a successful login, onActivityResult clears everything and
						// reloads, so coupon states come back for this user.
						startActivityForResult(intent, LOGIN);
					} else {
						String yhq_id = (String)v.getTag(R.id.tag01);
						String yhq_lingqu = (String)v.getTag(R.id.tag02);
						String yhq_qiang = (String)v.getTag(R.id.tag03);
						// 已抢光
						if ("1".equals(yhq_qiang)) {
							Util.showToast(CanteenDetailActivity.this, "已被抢光");
						} else 	// 已领取
							if ("1".equals(yhq_lingqu)) {
								Util.showToast(CanteenDetailActivity.this, "不能重复领取");
						} else { // 未领取
							getCoupon(v, yhq_id);
						}
					}
				}
			});
		}
    }
    
    /**
     * 领取优惠券
     * @param v
     * @param yhq_id
     */
    private void getCoupon(View v, String yhq_id) {
    	// Sends the coupon id and the current token; each call creates a new cached thread pool
    	// for its task.
    	Map<String, String> pMap = new HashMap<String, String>();
    	pMap.put("id", yhq_id);
    	pMap.put("token", pref.getString("pref_token", ""));
    	ProgressDialog progress = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
 	    progress.setMessage("正在领取优惠券...");
 	    GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask(progress);
 	    getStrAsyncTask.setOnCompleteListener(new GetACoupon(v));  
 	    getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), 
 	    		"https://shop.example/api/?action=youhui&control=addmy", pMap);
	}
    
    /**
     * 领取一张优惠券回调
     */
    class GetACoupon implements GetStrAsyncTask.OnCompleteListener{
    	private TextView tView;
    	public GetACoupon(View v) {
    			tView = (TextView)v;
    	}
		@Override
		public void complete(String result) {
			if (TextUtils.isEmpty(result)) {
				Util.showToast(CanteenDetailActivity.this, "领取优惠券失败!");
			} else {
				// Replaces the text null with an empty quoted string before parsing, so null
				// fields become empty strings.
				String s = result.replace("null", "\"\"");
				try {
					JSONObject jo = new JSONObject(s);
					String returnCode = jo.getString("returns");
					if ("0".equals(returnCode)) {
						String message = Util.getJsonStr(jo, "message");
						Util.showToast(CanteenDetailActivity.this, message);
					} else if ("1".equals(returnCode)) {
						Util.showToast(CanteenDetailActivity.this, "领取成功!");
						//设置是否已经领取的标志，抢光的标志在领取前已经检测过了
						tView.setBackground(getResources().getDrawable(R.drawable.coupon_off));
						tView.setTextColor(Color.parseColor("#000000"));
						tView.setTag(R.id.tag02, "1");
						tView.setText(tView.getTag(R.id.tag04)+"\n—已领取—");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
    	
    }
    
    
    HashMap<String, String> paramMap;
    

    /**
     * Sends the shop id with the stored token, which is an empty string when the user is not
     * logged in.
     */
    private void getJsonByIdAndPage(String id) {
        Map<String, String> pMap = new HashMap<String, String>();
	    pMap.put("id", id);
	    pMap.put("token", pref.getString("pref_token", ""));
        ProgressDialog progress = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progress.setMessage("正在加载数据...");
        GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask(progress);
        getStrAsyncTask.setOnCompleteListener(this);
        
        getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), 
        		"https://shop.example/api/?action=product&control=dingcan", pMap);
    }

   
   

    @Override
    public void onScroll(int scrollY) {
        // The floating bar sits on linear_btns_2 until the scroll passes it, then follows the
        // scroll, e.g. with linear_btns_2 at 400: scrollY 100 puts it at 400 and scrollY 600 puts
        // it at 600. Its height is always the height of linear_btns_2.
        int top = Math.max(scrollY, linear_btns_2.getTop());
        
        linear_btns_1.layout(0, top, linear_btns_1.getMeasuredWidth(), top + linear_btns_2.getMeasuredHeight());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_dail:
			// ACTION_DIAL only opens the dialer with the number filled in; before data arrives the
			// number is empty.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mShopPhone)));
			break;
		case R.id.llLeft:
			resetTabView();
			// 滚动到“推荐”区
			scrollView.smoothScrollTo(0, mScrollY);
			((TextView) findViewById(R.id.tvLeft)).setTextColor(Color.parseColor("#FF4C6A"));
			findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);

			listView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			shop_detail_contact.setVisibility(View.INVISIBLE);

			break;
		case R.id.llCenter:
			resetTabView();
			if (listView.getVisibility() == View.VISIBLE) {
				// Saved only when leaving the list, so switching between center and right does not
				// overwrite the list position with the detail position.
				mScrollY = scrollView.getScrollY();
			}

			((TextView) findViewById(R.id.tvCenter))
					.setTextColor(Color.parseColor("#FF4C6A"));
			findViewById(R.id.viewCenter).setVisibility(View.VISIBLE);

			listView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.VISIBLE);
			shop_detail_contact.setVisibility(View.INVISIBLE);
			// If the saved list position is below the tab bar, the view jumps up to the bar so the
			// shorter content starts at the top, e.g. with the bar at 500 and mScrollY at 1200 it
			// scrolls to 500.
			if (mScrollY > linear_btns_2.getTop()) {
				scrollView.smoothScrollTo(0, linear_btns_2.getTop());
			}

			break;
		case R.id.llRight:
			resetTabView();
			if (listView.getVisibility() == View.VISIBLE) {
				mScrollY = scrollView.getScrollY();
			}

			((TextView) findViewById(R.id.tvRight))
					.setTextColor(Color.parseColor("#FF4C6A"));
			findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

			listView.setVisibility(View.INVISIBLE);
			webView.setVisibility(View.INVISIBLE);
			shop_detail_contact.setVisibility(View.VISIBLE);

			// Same jump as the center tab: the contact block is shown from the tab bar down.
			if (mScrollY > linear_btns_2.getTop()) {
				scrollView.smoothScrollTo(0, linear_btns_2.getTop());
			}

			break;
		default:
			break;
		}		
	}

	@Override
	public void OnCheckChange() {
		mSelectCount = 0;
		for (int i=0;mDatas!=null && i<mDatas.size();i++) {
			if (mDatas.get(i).isSelected()) {
				mSelectCount+=1;
			}
		}
		if (mSelectCount > 0) {
			mCanteen_add_to_menu.setText("加入菜单("+mSelectCount+")");
		} else {
			mCanteen_add_to_menu.setText("加入菜单");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reloads. The dish list, coupon views and selection count are reset first
		// so the reply is not appended to stale data, then the same shop is requested again.
		if (resultCode == RESULT_OK) {
			
			//refresh...
			mDatas.clear();
			mCouponList.clear();
			coupon_container.removeAllViews();
			OnCheckChange();
			getJsonByIdAndPage(shopId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called after the toggle has already flipped, so isChecked is the new state the user asked
	 * for.
	 */
	public void onFavorToggleClicked(View view) {  
        // Is the toggle on?  
        String token = pref.getString("pref_token", "");
        boolean on = ((ToggleButton) view).isChecked();  
        if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Puts the toggle back to its previous state, because nothing was sent while logged
			// out.
			mFavorButton.setChecked(on ? false : true);
			return;
		}  
        
        Map<String, String> pMap = new HashMap<String, String>();
        pMap.put("id", String.valueOf(shopId));
        pMap.put("token", pref.getString("pref_token", ""));
        
        // Unlike the other requests, this task is built without a progress dialog.
        GetStrAsyncTask getStrAsyncTask = new GetStrAsyncTask();
        // action_type 1 adds the favorite and 0 removes it. When checkIsOk rejects the reply, the
        // toggle is reverted to its previous state.
        if (on) {
        	getStrAsyncTask.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
				@Override
				public void complete(String result) {
					if (checkIsOk(result)) {
						Toast.makeText(CanteenDetailActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
					} else {
						mFavorButton.setChecked(false);
					}
				}
			});        
	        getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), 
	        		"https://shop.example/api/?action=other&control=shoucang&type=3&action_type=1", pMap);
		} else {
			getStrAsyncTask.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
				@Override
				public void complete(String result) {
					if (checkIsOk(result)) {
						Toast.makeText(CanteenDetailActivity.this, "取消收藏成功！", Toast.LENGTH_LONG).show();
					} else {
						mFavorButton.setChecked(true);
					}
				}
			});        
	        getStrAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), 
	        		"https://shop.example/api/?action=other&control=shoucang&type=3&action_type=0", pMap);
		}  
    }  
	
}
