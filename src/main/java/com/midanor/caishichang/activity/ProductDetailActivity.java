/*
 * Shows one product's details and lets the user favourite it, add it to the cart or buy it at
 * once. onCreate reads the intent extras, then initView binds the screen and starts the detail
 * request; complete parses the reply into the banner, prices, shop ratings, HTML tabs, parameter
 * grid and comment list, and saves a browse-history row. A right-side drawer fragment, bound in
 * initFragment, holds quantity, parameter and date controls. Its action label, set by the
 * add-to-cart or buy-now button, decides whether f_add2cart writes a CartDbManager row or opens
 * ConfirmOrderActivity. onScroll keeps a copy of the tab bar pinned while scrolling.
 */
package com.midanor.caishichang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.ConfirmOrderActivity;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.AdvertAdapter;
import com.midanor.caishichang.adapter.CommentItemAdapter;
import com.midanor.caishichang.adapter.ParamAdapter;
import com.midanor.caishichang.dao.BrowseHistoryManager;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.dao.model.BrowseHistoryModel;
import com.midanor.caishichang.dao.model.CartListItemBean;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.CartShopBean;
import com.midanor.caishichang.data.CommentItemBean;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.AdvertScrollView;
import com.midanor.caishichang.view.MyScrollView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class ProductDetailActivity extends BaseActivity implements
        View.OnClickListener, GetStrAsyncTask.OnCompleteListener, MyScrollView.OnScrollListener {

    private WebView xinxiView;
    private TextView tvPrice;
    private TextView tvPrePrice;
    private TextView tvHaoping;
    private TextView tvSold;
    private TextView tvName;
    private TextView tvDesc1;
    private TextView tvDesc2;
    private TextView tvSummary;
    private ImageView ivShopLogo;
    private TextView tvShopName;
    private TextView tvPingSp;
    private TextView tvPingFh;
    private TextView tvPingWl;
    private WebView webView02;
    private WebView webView01;
    private LinearLayout linear_btns_1;
    private LinearLayout linear_btns_2;
    /**
     * Banner for the product photos; its adapter is attached in complete once photo_string has
     * been parsed.
     */
    AdvertScrollView adBanner;
    private LinearLayout llLeft;
    private LinearLayout llCenter;
    private LinearLayout llRight;
    private DrawerLayout drawerLayout;

    private TextView tvCenter;
    private ListView commentList;
    private CommentItemAdapter commentItemAdapter;
    private TextView comment_no_feed;
    private MyScrollView scrollView;
    private TextView tvPhone;
    private GridView gridView;
    private Fragment fAddtoCart;
    private ImageView iv_add_image;
    private TextView tv_add_title;
    private TextView tv_add_price_yh;
    private TextView tv_add_price_normal;
    private TextView tv_num_count;
    private TextView tv_add2cart;
    private ImageView iv_num_reduce;
    private ImageView iv_num_add;
    private Button btn_date_picker;
    private Button addtoCart;
    private LinearLayout linear_call;
    private TextView tvPriceOnBottom;
    private TextView tvCartItemCount;
    private FrameLayout product_detail_to_cart;
    private LinearLayout product_detail_to_shop;
    private FrameLayout lvContainer;
    /**
     * Quantity chosen in the drawer. It starts at 1, and the reduce button never takes it below 1.
     * It multiplies price_yh for the bottom price, the cart row and the order total.
     */
    private int mCount = 1;
    ParamAdapter gvAdapter;
    /**
     * Parallel lists with one entry per item of the reply's "canshu" array, in the same order, so
     * the single index mParmPos picks the id, name and price of one parameter.
     */
    List<String> mParmIds = new ArrayList<String>();
    List<String> mParmNames = new ArrayList<String>();
    List<String> mParmPrices = new ArrayList<String>();

    List<AdvertBean> advertBeans = new ArrayList<AdvertBean>();
    AdvertAdapter adAdapter;
    /** 评论集合 */
    private List<CommentItemBean> commentDatas = new ArrayList<CommentItemBean>();
    /**
     * Selected parameter index into the three lists above. onCreate sets it to 0 so the first
     * parameter is preselected, complete sets it to -1 when the reply has no parameters, and grid
     * clicks change it.
     */
    private int mParmPos;
    /**
     * Shop id parsed from the reply's "uid"; stored as uid on cart rows and order items.
     */
    private int mUid;
    /**
     * Product kind from the intent; it is appended to the request URL and chosen on with equals,
     * so the intent must carry it or those calls fail. The code branches on "list" and "meishi".
     */
    private String mControl;
    private String mName;
    /**
     * Postage flag read from "isby", and only when mControl is "list"; an empty value gives 0.
     */
    private int mPostage;
    private String mShopName;
    private String mImgUrl;
    /**
     * Same uid as mUid, kept as a string because the shop screens and the order take it in that
     * form.
     */
    private String mShopId;
    private FragmentManager fragmentManager;
    /**
     * Delivery date as yyyy-MM-dd. initFragment sets it to tomorrow, and the date picker changes
     * it. Only the "meishi" cart branch stores it.
     */
    private String mStrDate;
    private ToggleButton favorButton;
    /**
     * Product id from the intent; it is sent as "id" in the detail and favourite requests and
     * stored as pid.
     */
    private int id;
    /** 滚动的Y值 */
    private int mScrollY = 0;
    private Button mBuyNow;

    private LinearLayout product_bottom_bar;
    // 来源（美食为meishi）
    String mType;
    /**
     * When true, initView hides the bottom bar and locks the drawer closed, so neither cart nor
     * buy-now can be reached.
     */
    private boolean isHide = false;

    /**
     * Filled in two steps: onCreate sets from, control, isHide and pid, and complete adds the rest
     * before saving it.
     */
    private BrowseHistoryModel mBrowseHistory = new BrowseHistoryModel();
    private ImageView mShare;
    /**
     * Share fields start empty and are only filled by complete, so sharing before the reply
     * arrives passes empty strings.
     */
    String mShareTitle = "";
    String mShareContent = "";
    String mShareImage = "";
    String mShareUrl = "";
    /**
     * Shop origin. It is read from the intent, and complete overwrites it when market_id is 1 or
     * 3. The to-shop click chooses its target screen from it.
     */
    String mFrom = "";// 来源

    @Override
    public void complete(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String returnCode = jsonObject.getString("returns");
            if ("0".equals(returnCode)) {
                Util.showToast(this, "网络错误！");
            } else if ("1".equals(returnCode)) {
                JSONObject list = jsonObject.getJSONObject("list");
                String name = Util.getJsonStr(list, "name");
                String uid = Util.getJsonStr(list, "uid");
                String uidname = Util.getJsonStr(list, "uidname");
                mShopId = uid;
                // 广告
                JSONArray photoArray = list.getJSONArray("photo_string");
                // Each photo's "b" path is appended to the host prefix. Beans are added to the
                // existing list, not put in its place, and the first one becomes the drawer image
                // further down.
                for (int i = 0; i < photoArray.length(); i++) {
                    JSONObject jo = photoArray.getJSONObject(i);
                    String advert = "http://market.example/" + Util.getJsonStr(jo, "b");
                    AdvertBean bean = new AdvertBean(advert, "");
                    advertBeans.add(bean);
                }
                adAdapter = new AdvertAdapter(this, advertBeans);
                adBanner.addData(adAdapter);
                // 参数
                JSONArray canshuArray = list.getJSONArray("canshu");
                // With parameters, the grid gets one cell per name and highlights mParmPos, which
                // is 0 from onCreate. With none, -1 makes the cart and buy-now code skip the
                // parameter fields.
                if (canshuArray.length() != 0) {
                    String[] mCanshus = new String[canshuArray.length()];
                    for (int i = 0; i < canshuArray.length(); i++) {
                        JSONObject jo = canshuArray.getJSONObject(i);
                        mCanshus[i] = Util.getJsonStr(jo, "name");
                        mParmIds.add(Util.getJsonStr(jo, "id"));
                        mParmNames.add(Util.getJsonStr(jo, "name"));
                        mParmPrices.add(Util.getJsonStr(jo, "price"));
                    }
                    gvAdapter = new ParamAdapter(this, mCanshus);
                    gvAdapter.setlPosition(mParmPos);
                    gridView.setAdapter(gvAdapter);
                } else {
                    // 不存在参数
                    mParmPos = -1;
                }
                Util.getJsonStr(list, "addtime");
                String photo = Util.getJsonStr(list, "photo");
                mImgUrl = photo;
                mShareImage = photo;
                mName = name;
                mShareTitle = uidname;
                mShopName = uidname;
                String content = Util.getJsonStr(list, "content");
                Util.getJsonStr(list, "click");
                String price = Util.getJsonStr(list, "price");
                // Discounted unit price used for every shown, stored and ordered price. A grid
                // click can later put a parameter's own price in its place.
                price_yh = Util.getJsonDouble(list, "price_yh");
                String xiaoliang = Util.getJsonStr(list, "xiaoliang");
                Util.getJsonStr(list, "pinglun");
                // getInt throws when the key is absent, unlike the getJsonStr reads around it, so
                // a reply without "shoucang" ends the fill here through the catch.
                int shoucang =
                        list.getInt("shoucang");
                String summary = Util.getJsonStr(list, "summary");
                String shouhou = Util.getJsonStr(list, "shouhou");
                mShareContent = summary;
                mShareUrl = Util.getJsonStr(list, "url");
                // 区分来源：1=党口商城 3=菜地
                String marketid = Util.getJsonStr(list, "market_id");
                // market_id "1" maps to "dangkou" and "3" to "candi". Any other value leaves the
                // mFrom that came with the intent.
                if ("1".equals(marketid)) {
                    mFrom = "dangkou";
                } else if ("3".equals(marketid)) {
                    mFrom = "candi";
                }

                // 保存到最近浏览
                mBrowseHistory.setImg(photo);
                mBrowseHistory.setTitle(name);
                mBrowseHistory.setSold(xiaoliang);
                // Price text joins the raw double and the unit; for example, price_yh 12.5 with
                // unit "斤" gives "12.5/斤".
                mBrowseHistory.setPrice(price_yh+"/"+Util.getJsonStr(list, "danwei"));
                mBrowseHistory.setUid(Integer.valueOf(uid));
                // Browse time is stored in whole seconds, not milliseconds.
                Long timeLong = (System.currentTimeMillis()/1000);
                mBrowseHistory.setTime(timeLong.toString());
                addToBrowseHistory();

                // The toggle shows the server's favourite flag; only the value 1 counts as
                // favourited.
                favorButton.setChecked(1 == shoucang);
                // Base price kept as text, so that a grid click on a parameter with an empty price
                // falls back to it.
                firstPrice = price_yh + "";
                if (mControl.equals("list")) {
                    String isby = Util.getJsonStr(list, "isby");
                    if (TextUtils.isEmpty(isby)) {
                        mPostage = 0;
                    } else {
                        mPostage = Integer.valueOf(isby);
                    }
                }
                if (mControl.equals("meishi")) {
                    Util.getJsonStr(list, "yuyue");// 预约
                    Util.getJsonStr(list, "waimai");// 外卖
                    Util.getJsonStr(list, "baoyue");// 包月
                    Util.getJsonStr(list, "baozhou");// 包周
                }
                String xinxi = Util.getJsonStr(list, "xinxi");
                xinxiView.loadDataWithBaseURL(null, xinxi, "text/html", "UTF-8",
                        null);
                String touxiang = "http://market.example/" + Util.getJsonStr(list,
                        "touxiang");
                String haoping = Util.getJsonStr(list, "haoping");
                String spping = Util.getJsonStr(list, "spping");
                String fhping = Util.getJsonStr(list, "fhping");
                String wlping = Util.getJsonStr(list, "wlping");
                String phone = Util.getJsonStr(list, "tel");
                String zd1 = Util.getJsonStr(list, "zd1");
                String zd2 = Util.getJsonStr(list, "zd2");

                tvDesc1.setText(zd1);
                tvDesc2.setText(zd2);
                // INVISIBLE rather than GONE keeps the space of an empty description line, so the
                // layout does not shift.
                if (TextUtils.isEmpty(zd1)) {
                    tvDesc1.setVisibility(View.INVISIBLE);
                }

                if (TextUtils.isEmpty(zd2)) {
                    tvDesc2.setVisibility(View.INVISIBLE);
                }

                // The top price concatenates the double as is (12.5 gives "¥12.5/斤"), while the
                // bottom price goes through mFormat (12.5 gives "¥12.50").
                tvPrice.setText("¥" + price_yh+ "/"+Util.getJsonStr(list, "danwei"));
                tvPrePrice.setText("¥" + price);
                tvPriceOnBottom.setText("¥" + mFormat.format(price_yh));
                tvHaoping.setText("好评：" + haoping + "星");
                tvSold.setText("已售：" + xiaoliang + "份");
                tvName.setText(name);
                tvSummary.setText(summary);

                ImageLoader.getInstance().displayImage(touxiang, ivShopLogo);

                ivShopLogo = (ImageView) findViewById(R.id.goods_detail_shop_logo);

                tvShopName.setText(uidname);
                tvPingSp.setText(spping);
                tvPingFh.setText(fhping);
                tvPingWl.setText(wlping);
                tvPhone.setText(phone);
                // String compareTo is lexicographic, so "3.5" and "4" rank above "3" and get the
                // first colour, while "3" and "2.8" get the second. The same rule is used for all
                // three ratings.
                if (spping.compareTo("3") > 0) {
                    tvPingSp.setTextColor(0xFFFD3E41);
                } else {
                    tvPingSp.setTextColor(0xFF83CC20);
                }
                if (fhping.compareTo("3") > 0) {
                    tvPingFh.setTextColor(0xFFFD3E41);

                } else {
                    tvPingFh.setTextColor(0xFF83CC20);
                }
                if (wlping.compareTo("3") > 0) {
                    tvPingWl.setTextColor(0xFFFD3E41);

                } else {
                    tvPingWl.setTextColor(0xFF83CC20);
                }
                // The drawer thumbnail reuses the first banner image; with no photos it keeps its
                // previous image.
                if (advertBeans != null && advertBeans.size() > 0) {
                    ImageLoader.getInstance().displayImage(
                            advertBeans.get(0).getImgUrl(), iv_add_image);
                }
                tv_add_title.setText(name);
                tv_add_price_yh.setText("¥" + price_yh);
                tv_add_price_normal.setText("¥" + price);

                // The description and after-sales HTML go into the left and right tab web views;
                // the centre tab holds the comment list.
                webView01.loadDataWithBaseURL("", content, "text/html", "utf-8",
                        "");
                webView02.loadDataWithBaseURL("", shouhou, "text/html", "utf-8",
                        "");
                mUid = Integer.valueOf(uid);
                // 商品口碑
                if (jsonObject.has("koubei")) {
                    // 不为空
                    JSONObject koubei = jsonObject.getJSONObject("koubei");
                    JSONArray koubeiList = koubei.getJSONArray("list");
                    for (int i = 0; i < koubeiList.length(); i++) {
                        JSONObject jo = koubeiList.getJSONObject(i);
                        CommentItemBean bean = new CommentItemBean(Util
                                .getJsonStr(jo, "id"), Util.getJsonStr(jo,
                                "name"), "http://market.example/" + Util.getJsonStr(jo,
                                "photo"), Util.getJsonStr(jo, "spping"),
                                Util.getJsonStr(jo, "fhping"), Util
                                        .getJsonStr(jo, "wlping"), Util
                                        .getJsonStr(jo, "message"));
                        commentDatas.add(bean);
                    }
                    commentItemAdapter.notifyDataSetChanged();
                    tvCenter.setText("评价(" + koubeiList.length() + ")");
                }

            }

        } catch (JSONException e) {
        }
    }

    private String firstPrice;
    private double price_yh = 0;
    DecimalFormat mFormat = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setTitle("商品详情");
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        id = data.getInt("id");
        mControl = data.getString("control");
        mType = data.getString("type");//类型从美食进入   type值为meishi
        mFrom = data.getString("from");
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "";
        }
        mBrowseHistory.setFrom(mFrom);

        // 是否隐藏按钮，不收藏，不加购物车
        try {
            // getBoolean gives false when the key is absent, so screens that do not pass isHide
            // keep the buttons.
            isHide = data.getBoolean("isHide");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存浏览记录
        mBrowseHistory.setControl(mControl);
        mBrowseHistory.setIsHide(isHide ? 1 : 0);
        mBrowseHistory.setPid(id);
        mParmPos = 0;
        initView();
        initFragment();
    }

    private void addToBrowseHistory() {
        // Opens the history store, adds the row, prints the row count to stdout and closes the
        // store again on each call.
        BrowseHistoryManager manager = new BrowseHistoryManager(this);
        manager.add(mBrowseHistory);
        System.out.println(manager.getRowCount()+"====");
        manager.closeDB();
    }

    private void initFragment() {
        // Takes the first fragment known to the support manager as the drawer panel. This needs
        // the layout to have created that fragment, with its view, by the time setContentView
        // returns in onCreate.
        fragmentManager = getSupportFragmentManager();
        fAddtoCart = fragmentManager.getFragments().get(0);
        View f = fAddtoCart.getView();
        iv_add_image = (ImageView) f.findViewById(R.id.f_img);
        tv_add_title = (TextView) f.findViewById(R.id.f_title);
        tv_add_price_yh = (TextView) f.findViewById(R.id.f_price_yh);
        tv_add_price_normal = (TextView) f.findViewById(R.id.f_price_normal);
        tv_add_price_normal.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        gridView = (GridView) f.findViewById(R.id.f_gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A click moves the highlight and sets both the drawer price text and price_yh. An
                // empty parameter price falls back to firstPrice; for example, firstPrice "12.5"
                // with price "" gives 12.5, and price "15" gives 15. The bottom total keeps its
                // old value until the quantity changes.
                mParmPos = position;
                gvAdapter.setlPosition(mParmPos);
                gvAdapter.notifyDataSetChanged();
                // 更新参数价格
                tv_add_price_yh.setText("¥"
                        + (TextUtils.isEmpty(mParmPrices.get(position)) ? firstPrice
                                : mParmPrices.get(position)));
                price_yh = Double.valueOf(TextUtils.isEmpty(mParmPrices.get(position)) ? firstPrice
                        : mParmPrices.get(position));
            }
        });
        iv_num_reduce = (ImageView) f.findViewById(R.id.f_num_reduce);
        iv_num_add = (ImageView) f.findViewById(R.id.f_num_add);
        tv_num_count = (TextView) f.findViewById(R.id.f_num_tv);
        tv_num_count.setText(mCount + "");
        iv_num_add.setOnClickListener(this);
        iv_num_reduce.setOnClickListener(this);
        tv_add2cart = (TextView) f.findViewById(R.id.f_add2cart);
        tv_add2cart.setOnClickListener(this);
        // 默认是明天
        btn_date_picker = (Button) f.findViewById(R.id.f_button_date_picker);
        // The default date is today plus one day, formatted yyyy-MM-dd. Today's date is only
        // printed.
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = calendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayAsString = dateFormat.format(today);
        String tomorrowAsString = dateFormat.format(tomorrow);
        mStrDate = tomorrowAsString;
        System.out.println(todayAsString);
        System.out.println(tomorrowAsString);
        btn_date_picker.setText(tomorrowAsString);
        btn_date_picker.setOnClickListener(this);
        // 选择时间
        if (!mControl.equals("meishi")) {
            f.findViewById(R.id.f_text_time).setVisibility(View.GONE);
            btn_date_picker.setVisibility(View.GONE);
        }

        // 选择参数
        if (!mControl.equals("list")) {
            // 美食没有参数
            f.findViewById(R.id.f_canshu).setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * 收藏与取消收藏
     */
    public void onFavorToggleClicked(View view) {
        String token = pref.getString("pref_token", "");
        boolean on = ((ToggleButton) view).isChecked();
        if (TextUtils.isEmpty(token)) {
            // 跳到登陆
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            favorButton.setChecked(!on);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", String.valueOf(id));
            map.put("token", pref.getString("pref_token", ""));
            GetStrAsyncTask task = new GetStrAsyncTask();
            if (on) {

                task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
                    @Override
                    public void complete(String result) {
                        if (checkIsOk(result)) {
                            // 收藏成功
                            Toast.makeText(ProductDetailActivity.this, "收藏成功！",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            favorButton.setChecked(false);
                        }
                    }
                });
                task.executeOnExecutor(Executors.newCachedThreadPool(),
                        "https://market.example/api/?action=other&control=shoucang&type=1"
                                + "&action_type=1", map);
            } else {
                task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
                    @Override
                    public void complete(String result) {
                        if (checkIsOk(result)) {
                            // 取消收藏成功
                            Toast.makeText(ProductDetailActivity.this, "取消收藏成功！",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            favorButton.setChecked(true);
                        }
                    }
                });
                task.executeOnExecutor(Executors.newCachedThreadPool(),
                        "https://market.example/api/?action=other&control=shoucang&type=1"
                                + "&action_type=0", map);
            }

        }
    }

    private void initView() {
        // Binds the main views, shows the cart badge count for the stored user id, and sends the
        // detail request.
        scrollView = (MyScrollView) findViewById(R.id.scrollview);
        linear_btns_1 = (LinearLayout) findViewById(R.id.linear_btns_1);
        linear_btns_2 = (LinearLayout) findViewById(R.id.linear_btns_2);

        scrollView.setOnScrollListener(this);
        // Runs onScroll(0) after every layout pass so the floating tab bar is placed over
        // linear_btns_2 even before any scroll event.
        linear_btns_1.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScroll(0);
                    }
                });
        lvContainer = (FrameLayout) findViewById(R.id.goods_detail_listview_container);
        comment_no_feed = (TextView) findViewById(R.id.comment_no_feed);
        mShare = (ImageView) findViewById(R.id.btn_right_iv);
        mShare.setImageResource(R.drawable.share_icon);
        TextView tvShare = (TextView) findViewById(R.id.btn_right_tv);
        tvShare.setText("分享");
        tvShare.setOnClickListener(this);
        mShare.setOnClickListener(this);

        webView01 = (WebView) findViewById(R.id.goods_detail_webview01);
        webView02 = (WebView) findViewById(R.id.goods_detail_webview02);

        llLeft = (LinearLayout) findViewById(R.id.llLeft);
        llCenter = (LinearLayout) findViewById(R.id.llCenter);
        tvCenter = (TextView) findViewById(R.id.tvCenter);
        llRight = (LinearLayout) findViewById(R.id.llRight);
        addtoCart = (Button) findViewById(R.id.id_add_to_cart);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        commentList = (ListView) findViewById(R.id.p_comments_list);
        commentItemAdapter = new CommentItemAdapter(this, commentDatas,
                R.layout.comment_list_item);
        commentList.setAdapter(commentItemAdapter);
        commentList.setEmptyView(comment_no_feed);
        tvPhone = (TextView) findViewById(R.id.phone);
        tvPrice = (TextView) findViewById(R.id.goods_detail_price);
        tvDesc1 = (TextView) findViewById(R.id.goods_detail_desc1);
        tvDesc2 = (TextView) findViewById(R.id.goods_detail_desc2);
        tvPrePrice = (TextView) findViewById(R.id.goods_detail_pre_price);
        tvHaoping = (TextView) findViewById(R.id.goods_detail_good_comment);
        tvSold = (TextView) findViewById(R.id.goods_detail_sold);
        tvName = (TextView) findViewById(R.id.goods_detail_name);
        tvSummary = (TextView) findViewById(R.id.goods_detail_summary);
        favorButton = (ToggleButton) findViewById(R.id.product_favor_btn);
        xinxiView = (WebView) findViewById(R.id.webview_xinxi);
        ivShopLogo = (ImageView) findViewById(R.id.goods_detail_shop_logo);
        tvShopName = (TextView) findViewById(R.id.goods_detail_shop_name);
        tvPingSp = (TextView) findViewById(R.id.p_spping);
        tvPingFh = (TextView) findViewById(R.id.p_fhping);
        tvPingWl = (TextView) findViewById(R.id.p_wlping);
        tvPriceOnBottom = (TextView) findViewById(R.id.product_detail_price_onbottom);
        tvCartItemCount = (TextView) findViewById(R.id.cart_num_tip);
        product_detail_to_cart = (FrameLayout) findViewById(R.id.product_detail_to_cart);
        tvPrePrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        // Badge count comes from the local cart database for the user id in prefs, which is an
        // empty string when no user is stored.
        CartDbManager dbManager = new CartDbManager(this);
        String userId =pref.getString("id", "");
        tvCartItemCount.setText(dbManager.getCartItemCount(userId) + "");
        product_detail_to_shop = (LinearLayout) findViewById(R.id.product_detail_to_shop);
        setupAdverBanner();
        llLeft.setOnClickListener(this);
        llCenter.setOnClickListener(this);
        llRight.setOnClickListener(this);
        addtoCart.setOnClickListener(this);
        product_detail_to_cart.setOnClickListener(this);
        product_detail_to_shop.setOnClickListener(this);
        linear_call = (LinearLayout) findViewById(R.id.linear_call);
        linear_call.setOnClickListener(this);
        getJsonById(id, mControl);
        product_bottom_bar = (LinearLayout) findViewById(R.id.product_bottom_bar);

        // Locking the drawer closed also stops it being swiped open, which the hidden bottom bar
        // alone would not prevent.
        if (isHide) {
            product_bottom_bar.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mBuyNow = (Button) findViewById(R.id.id_buy_now);
        mBuyNow.setOnClickListener(this);

    }

    private void setupAdverBanner() {
        adBanner = (AdvertScrollView) findViewById(R.id.adBanner);
    }

    private void getJsonById(int id, String control) {
        // The token is added only when present, so logged-out users still get the details. The
        // progress dialog is handed to the task, and the control value picks the endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        String token = pref.getString("pref_token", "");
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }
        ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage("正在加载数据...");
        GetStrAsyncTask task = new GetStrAsyncTask(dialog);
        task.setOnCompleteListener(this);
        task.executeOnExecutor(
                Executors.newCachedThreadPool(),
                "https://market.example/api/?action=product&control=" + control,
                map);
    }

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
     * 点击电话
     */
    public void callPhone(String mobile) {
        // mobile must not be null, since trim is called on it. ACTION_DIAL opens the dialer with
        // the number filled in and does not place the call.
        if (! TextUtils.isEmpty(mobile.trim())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL); // 调用android内置拨号程序
            intent.setData(Uri.parse("tel:" + mobile));   // 添加电话
            startActivity(intent);
        } else {
            Util.showToast(this,"卖家没有提供手机号!");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Entry from the food screen (mType "meishi") just goes back. Otherwise mFrom picks the
        // target: "meishi" opens the canteen with SHOPID, "candi" opens the shop screen with
        // control "chandi", and "dangkou" opens its own shop screen. An empty mFrom opens the shop
        // screen with control "shop", and any other value does nothing.
        case R.id.product_detail_to_shop:
            // 来源美食界面
            if (!TextUtils.isEmpty(mType) && mType.equals("meishi")) {
                onBackPressed();
            } else if (!TextUtils.isEmpty(mFrom)) {
                //来源美食餐厅
                if ("meishi".equals(mFrom)) {
                    Intent intent = new Intent(ProductDetailActivity.this,
                            CanteenDetailActivity.class);
                    intent.putExtra("SHOPID", mShopId);
                    startActivity(intent);
                }else if ("candi".equals(mFrom)) {
                    //来源菜地店铺
                    Intent intent = new Intent(ProductDetailActivity.this,
                            ShopDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mShopId);
                    bundle.putString("control", "chandi");
                    intent.putExtra("SHOP_DATA", bundle);
                    startActivity(intent);
                }else if ("dangkou".equals(mFrom)) {
                    //来源党口商城
                    Intent intent = new Intent();
                    intent.setClass(this, DangKouShopActivity.class);
                    intent.putExtra("id", mShopId);
                    intent.putExtra("name", "");
                    startActivity(intent);
                }
            } else  {//来源商城界面
            Intent intent = new Intent(ProductDetailActivity.this,
                    ShopDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", mShopId);
            bundle.putString("control", "shop");
            intent.putExtra("SHOP_DATA", bundle);
            startActivity(intent);
        }
            break;
        case R.id.linear_call:
            callPhone(tvPhone.getText().toString());
            break;
        case R.id.product_detail_to_cart:
            // fragmentNumber 5 selects the cart page of MainActivity; this screen finishes so Back
            // does not return to it.
            Intent intent1 = new Intent(this, MainActivity.class);
            intent1.putExtra("fragmentNumber", 5);
            startActivity(intent1);
            finish();
            break;
        case R.id.id_add_to_cart:
            // Add-to-cart and buy-now open the same drawer. The label written here is what the
            // f_add2cart case reads to choose the action.
            tv_add2cart.setText("加入购物车");
            drawerLayout.openDrawer(Gravity.RIGHT);
            break;
        case R.id.llLeft:
            resetTabView();
            // Returns to the scroll position saved when the details tab was last left.
            scrollView.smoothScrollTo(0, mScrollY);
            ((TextView) findViewById(R.id.tvLeft)).setTextColor(Color
                    .parseColor("#FF4C6A"));
            findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);

            webView01.setVisibility(View.VISIBLE);
            lvContainer.setVisibility(View.INVISIBLE);
            webView02.setVisibility(View.INVISIBLE);
            break;
        case R.id.llCenter:
            resetTabView();
            // The position is saved only when leaving the details tab, so switching between
            // comments and after-sales does not overwrite it. If that position is below the tab
            // bar, the view scrolls up to the bar so the new tab starts at its top.
            if (webView01.getVisibility() == View.VISIBLE) {
                mScrollY = scrollView.getScrollY();
            }
            ((TextView) findViewById(R.id.tvCenter)).setTextColor(Color
                    .parseColor("#FF4C6A"));
            findViewById(R.id.viewCenter).setVisibility(View.VISIBLE);

            webView01.setVisibility(View.INVISIBLE);
            lvContainer.setVisibility(View.VISIBLE);
            webView02.setVisibility(View.INVISIBLE);
            if (mScrollY > linear_btns_2.getTop()) {
                scrollView.smoothScrollTo(0, linear_btns_2.getTop());
            }
            break;
        case R.id.llRight:
            resetTabView();
            if (webView01.getVisibility() == View.VISIBLE) {
                mScrollY = scrollView.getScrollY();
            }
            ((TextView) findViewById(R.id.tvRight)).setTextColor(Color
                    .parseColor("#FF4C6A"));
            findViewById(R.id.viewRight).setVisibility(View.VISIBLE);

            webView01.setVisibility(View.INVISIBLE);
            lvContainer.setVisibility(View.INVISIBLE);
            webView02.setVisibility(View.VISIBLE);
            if (mScrollY > linear_btns_2.getTop()) {
                scrollView.smoothScrollTo(0, linear_btns_2.getTop());
            }
            break;
        case R.id.id_buy_now:
            tv_add2cart.setText("立即购买");
            drawerLayout.openDrawer(Gravity.RIGHT);
            break;
        case R.id.btn_right_iv:
        case R.id.btn_right_tv:
            AppUtil.showShare(this, mShareImage, mShareTitle, mShareContent, mShareUrl);
            break;
        case R.id.f_button_date_picker:
            // 修改时间选择默认明天
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 1);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    ProductDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            // The Date constructor takes years since 1900 and a zero-based month,
                            // which matches monthOfYear as the picker gives it.
                            Date d = new Date(year - 1900, monthOfYear,
                                    dayOfMonth);
                            DateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            mStrDate = dateFormat.format(d);
                            btn_date_picker.setText(mStrDate);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                            .get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            datePickerDialog.show();
            break;
        case R.id.f_num_reduce:
            // Quantity stays at least 1. The bottom total is price times quantity in two decimals;
            // for example, 4.5 × 3 gives "¥13.50".
            if (mCount > 1) {
                mCount--;
            }
            tv_num_count.setText(mCount + "");
            tvPriceOnBottom.setText("¥" + mFormat.format(price_yh * mCount));
            break;
        case R.id.f_num_add:
            mCount++;
            tv_num_count.setText(mCount + "");
            tvPriceOnBottom.setText("¥" + mFormat.format(price_yh * mCount));
            break;
        case R.id.f_add2cart:
            // 商品没有加载成功（如网络断开）时，没有可加入购物车或购买的商品和参数
            if (TextUtils.isEmpty(mName)) {
                Util.showToast(this, "网络错误！");
                break;
            }
            // Both actions need a token and otherwise open login. Buy-now closes the drawer and
            // waits 1000 ms before building the order.
            if ("立即购买".equals(tv_add2cart.getText().toString())) {
                if (TextUtils.isEmpty(pref.getString("pref_token", ""))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    drawerLayout.closeDrawers();
                    // 立即购买
                    tv_num_count.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            buyNow();
                        }
                    }, 1000);
                }
            } else {
                if (TextUtils.isEmpty(pref.getString("pref_token", ""))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Holds the new cart count for the badge; it stays 0 when mControl is neither
                    // "meishi" nor "list".
                    int msgCode = 0;
                    // 加入购物车需要的校验
                    CartListItemBean bean;
                    CartDbManager dbManager;
                    String userId;
                    if (mControl.equals("meishi")) {
                        bean = new CartListItemBean();
                        bean.setPid(id);
                        bean.setUid(mUid);
                        bean.setDate(mStrDate);
                        bean.setNum(mCount);
                        bean.setPostage(mPostage);
                        bean.setImg(mImgUrl);
                        bean.setName(mName);
                        bean.setShop(mShopName);
                        bean.setFrom(mFrom);
                        dbManager = new CartDbManager(this);
                        userId =pref.getString("id", "");
                        bean.setUserId(userId);
                        // Food rows match on product, shop, date and user, so the same dish on
                        // another date gets its own row; a match goes through updateTaoCanNum
                        // instead of add.
                        if (dbManager.isProductInCartItemExist(bean.pid, bean.uid,
                                bean.date, userId)) {
                            dbManager.updateTaoCanNum(bean);
                        } else {
                            dbManager.add(bean);
                        }

                        msgCode = dbManager.getCartItemCount(userId);
                        dbManager.closeDB();
                    }
                    if (mControl.equals("list")) {
                        bean = new CartListItemBean();
                        bean.setPid(id);
                        bean.setUid(mUid);
                        bean.setDate("");
                        // The parameter is set only when the product has parameters, and the name
                        // defaults to "" so the match below compares like with like. Rows match on
                        // product, shop, parameter name and user; a match calls updateNum and any
                        // other case adds a row.
                        if (mParmPos != -1) {
                            bean.setParm(Integer.valueOf(mParmIds.get(mParmPos)));
                            bean.setParmname(mParmNames.get(mParmPos));
                        }
                        if (TextUtils.isEmpty(bean.getParmname())) {
                            bean.setParmname("");
                        }
                        bean.setNum(mCount);
                        bean.setPostage(mPostage);
                        bean.setPrice(price_yh);
                        bean.setImg(mImgUrl);
                        bean.setName(mName);
                        bean.setShop(mShopName);
                        bean.setFrom(mFrom);
                        dbManager = new CartDbManager(this);
                        userId =pref.getString("id", "");
                        bean.setUserId(userId);
                        if (dbManager.isProductInCartItemExist(bean.pid, bean.uid,
                                bean.parmname, userId)) {
                            Log.e("cart_tag", "调用了相同");
                            dbManager.updateNum(bean);
                        } else {
                            Log.e("cart_tag", "调用了不相同");
                            dbManager.add(bean);
                        }
                        msgCode = dbManager.getCartItemCount(userId);
                        dbManager.closeDB();
                    }
                    // After a write, a toast and a dialog appear, the badge takes the new count
                    // and the drawer closes.
                    Toast.makeText(this, "加入购物车成功", Toast.LENGTH_LONG).show();
                    showOkDialog(this, "温馨提示",
                            "宝贝成功加入购物车，您可以去结算或者继续购物!");
                    tvCartItemCount
                    .setText(msgCode + "");
                    drawerLayout.closeDrawers();
                }
            }
            break;
        }
    }

    /** 立即购买 */
    private void buyNow() {
        // Builds the same two-level shape the cart passes on, with one shop in shops and, at the
        // same index in childs, a list holding one product. Parameter and price follow the same
        // rules as a "list" cart row.
        List<CartShopBean> shops = new ArrayList<CartShopBean>();
        CartShopBean shopBean = new CartShopBean();
        shopBean.setShopName(tvShopName.getText().toString());
        shopBean.setShopId(mShopId);
        shops.add(shopBean);

        List<List<CartProductBean>> childs = new ArrayList<List<CartProductBean>>();

        List<CartProductBean> list = new ArrayList<CartProductBean>();

        CartProductBean bean = new CartProductBean();
        bean.setPid(id);
        bean.setUid(mUid);
        bean.setDate("");
        if (mParmPos != -1) {
            bean.setParam(mParmIds.get(mParmPos));
            bean.setParamName(mParmNames.get(mParmPos));
        }
        if (TextUtils.isEmpty(bean.getParamName())) {
            bean.setParamName("");
        }
        bean.setNum(mCount);
        bean.setYoudi_price(mPostage);
        bean.setPrice((float) price_yh);
        bean.setPhoto(mImgUrl);
        bean.setTitle(mName);
        bean.setFrom(mFrom);
        list.add(bean);
        childs.add(list);

        Intent intent = new Intent();
        intent.setClass(this, ConfirmOrderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shops", (Serializable) shops);
        bundle.putSerializable("childs", (Serializable) childs);
        // The total is the unit price times the quantity as a float; for example, 12.5 × 2 gives
        // 25.0.
        bundle.putFloat("totalPrice", (float) price_yh * mCount);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }

    public static void showOkDialog(final Activity activity, String title,
            String message) {
        // Skips the dialog for a null or finishing activity. "去结算" opens the cart page
        // (fragmentNumber 5) and finishes the caller; "继续购物" only dismisses.
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(activity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setTitle(title).setMessage(message).setCancelable(true)
                    .setPositiveButton("去结算", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent2 = new Intent(activity,
                                    MainActivity.class);
                            intent2.putExtra("fragmentNumber", 5);
                            activity.startActivity(intent2);
                            activity.finish();
                        }
                    })
                    .setNegativeButton("继续购物", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // Places linear_btns_1 at the larger of the scroll offset and linear_btns_2's top. With a
        // top of 600, a scroll of 200 keeps it at 600 over the real bar, and a scroll of 900 moves
        // it to 900, so it stays at the visible top edge. Its height is taken from linear_btns_2.
        int layoutTop = Math.max(scrollY, linear_btns_2.getTop());
        linear_btns_1.layout(0, layoutTop, linear_btns_1.getMeasuredWidth(),
                layoutTop + linear_btns_2.getMeasuredHeight());
    }
}
