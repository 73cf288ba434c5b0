/*
 * Runs the first main tab: a scroll view that holds a web view showing the market home page, an
 * advert banner filled from a JSON endpoint, a city and region picker, and an overflow menu for
 * sharing, opening a shop and joining. Calls from the web page reach ptsWebViewAction, which turns
 * a funName entry and its JSON payload into a native screen. Picking a region starts a geocoding
 * request, and onGetGeoCodeResult saves the coordinates and the new region, then raises the static
 * isChange flag. The city, region name and region index are kept in the "zscsc" preferences and
 * read back in onActivityCreated and updateRegionUI. Network and geocoder callbacks write fields
 * such as mCityString, mSelectPosition and the share strings, which the click handlers later read.
 */
package com.midanor.caishichang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.midanor.caishichang.CaiPuShiLiaoNewActivity;
import com.midanor.caishichang.LoginActivity;
import com.midanor.caishichang.PublicInformationActivity;
import com.midanor.caishichang.R;
import com.midanor.caishichang.TeShuDinGouNewActivity;
import com.midanor.caishichang.activity.AreaSelectActivity;
import com.midanor.caishichang.activity.CaiTaoCanActivity;
import com.midanor.caishichang.activity.ChanDiActivity;
import com.midanor.caishichang.activity.FoodActivity;
import com.midanor.caishichang.activity.JoinUsActivity;
import com.midanor.caishichang.activity.LifeActivity;
import com.midanor.caishichang.activity.MainActivity;
import com.midanor.caishichang.activity.MyApplication;
import com.midanor.caishichang.activity.OpenShopActivity;
import com.midanor.caishichang.activity.ProductListActivity;
import com.midanor.caishichang.activity.QianDaoActivity;
import com.midanor.caishichang.activity.SearchActivity;
import com.midanor.caishichang.activity.TuiJianActivity;
import com.midanor.caishichang.adapter.AdvertAdapter;
import com.midanor.caishichang.adapter.AreaToSelectAdapter;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.utils.AppUtil;
import com.midanor.caishichang.utils.CityDBAdapter;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.AdvertScrollView;
import com.midanor.caishichang.widget.SelectPopupWindow;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ptsTool.ptsWebView;

/**
 * Acts as the click listener for its own views and popup buttons, the web view delegate, the
 * listener for the advert request, and the geocoder listener.
 */
public class MainTabFragment1 extends BaseFragment implements View.OnClickListener, ptsWebView.ptsWebViewDelegate, GetStrAsyncTask.OnCompleteListener,
        OnGetGeoCoderResultListener {
    /**
     * Set to true after a city change in onActivityResult and after a successful geocode; nothing
     * here sets it back to false, and it is static, so other classes can read it.
     */
    public static boolean isChange = false;
    ptsWebView mainWebView;
    LinearLayout searchBtn;
    ImageView more_button;
    private PopupWindow mPopupWindow;
    private int mPopupWindowWidth;
    private int mPopupWindowHeight;
    private ImageView mExpandIcon;
    private LinearLayout mAreaLayout;
    private GridView mAreaGridView;
    private AreaToSelectAdapter areaAdapter;
    private SelectPopupWindow popupWindow;
    private PullToRefreshScrollView mPullScrollView;
    private ScrollView mScrollView;
    private FrameLayout mContainer;
    private View mErrorView;
    ProgressDialog dialog2;
    private LinearLayout btn_share;
    private LinearLayout btn_open;
    private LinearLayout btn_join;
    private int minWidth;

    AdvertScrollView adBanner;
    /**
     * Holds the banner items; complete(String) only appends to it and never clears it, so each
     * successful response adds its items after any earlier ones.
     */
    private List<AdvertBean> advertBeans = new ArrayList<>();
    /**
     * Names the city whose regions the picker lists; geocoding uses it as the city, and for index
     * 0 also as the address.
     */
    private String mCityString = "";
    /**
     * A single Intent is reused for every navigation; setClass only changes the target, so extras
     * such as "type" or "data" stay on it for later launches.
     */
    Intent intent = new Intent();
    private TextView mCurRegion;
    private TextView mCurCity;
    /**
     * Links startActivityForResult in the region menu to the check in onActivityResult.
     */
    public static final int AREA_REQUEST_CODE = 8213;
    /**
     * Region names for the current city, with the whole-city entry inserted at index 0; rebuilt
     * each time the region menu opens.
     */
    private String[] mAreas = new String[]{};
    private AdvertAdapter advertAdapter;
    /**
     * Pattern for the pull-to-refresh "last updated" label: month-day followed by hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * The four share values stay empty strings until getShareContent's response fills them, and
     * showShare receives whatever they hold at tap time.
     */
    String mShareTitle = "";
    String mShareContent = "";
    String mShareUrl = "";
    String mShareImage = "";
    GeoCoder mSearch = null;
    /**
     * Countdown in seconds for the handler below; the handler resets it to 15 once it reaches
     * zero.
     */
    int mWaitTime = 15; // 等待超时15秒
    boolean mIsOk = false;
    /**
     * Index into mAreas of the chosen region, where 0 means the whole city; mOldSelectPosition
     * holds the previous index so a failed geocode can restore the highlight.
     */
    int mSelectPosition = 0;
    int mOldSelectPosition = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    private SharedPreferences spref;
    /**
     * Formats coordinates with six decimals and at least one integer digit, so 0.5 becomes
     * "0.500000".
     */
    DecimalFormat mFormat = new DecimalFormat("#0.000000");
    // 每秒倒计时一次，超时未定位成功则恢复之前的选择
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message with what == 1 lowers the counter by one and posts itself again one
            // second later. Starting from 15, the fifteenth message brings it to 0, resets it, and
            // stops the loop.
            switch (msg.what) {
                case 1:
                    mWaitTime--;
                    if (mWaitTime <= 0) {
                        mWaitTime = 15;
                        // The old selection is restored and the dialog hidden only when mIsOk is
                        // false.
                        if (!mIsOk) {
                            dialog2.hide();
                            areaAdapter.setlPosition(mOldSelectPosition);
                            areaAdapter.notifyDataSetChanged();
                            toast("定位失败,请检查网络或去室外");
                        }
                        // Breaking without sending another message ends the countdown.
                        break;
                    }
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The outer layout holds the pull-to-refresh wrapper; the tab's real content is inflated
        // separately and added into its inner ScrollView.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_tab_1, container, false);
        mPullScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scorllview);
        // Pulling down to refresh is turned off here, so the page loads from the call below.
        mPullScrollView.setPullRefreshEnabled(false);
        mScrollView = mPullScrollView.getRefreshableView();
        // Inflating with the parent but attach false gives the content the right layout params
        // without adding it twice; a ScrollView can take only this one child.
        mScrollView.addView(inflater.inflate(R.layout.scorllview_tab1, view, false));

        mContainer = (FrameLayout) view.findViewById(R.id.id_frame_container);
        // A foreground alpha of 0 keeps the container's overlay invisible, and the region menu's
        // dismiss listener sets it back to 0.
        mContainer.getForeground().setAlpha(0);
        mainWebView = (ptsWebView) view.findViewById(R.id.webview);
        searchBtn = (LinearLayout) view.findViewById(R.id.id_search);
        more_button = (ImageView) view.findViewById(R.id.more_button);
        mExpandIcon = (ImageView) view.findViewById(R.id.id_expand_icon);
        mAreaLayout = (LinearLayout) view.findViewById(R.id.id_area);

        // Below KitKat the status bar placeholder view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.findViewById(R.id.common_status_bar).setVisibility(View.GONE);
        }

        searchBtn.setOnClickListener(this);
        more_button.setOnClickListener(this);
        mAreaLayout.setOnClickListener(this);
        // Registering the fragment as delegate routes the page's calls to ptsWebViewAction.
        mainWebView.delega = this;
        mainWebView.loadUrl("http://market.example/m/");
        mainWebView.setFocusableInTouchMode(false);
        return view;
    }

    /**
     * Sends action_type=1 to the advert list endpoint on a newly created cached thread pool; the
     * response comes back to this fragment's complete(String).
     */
    private void getAdvertJson() {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("action_type", "1");
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(this);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=guanggao&control=list", postData);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The geocoder must exist and have this fragment as its listener before AreaItemCLick
        // calls geocode.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        dialog2 = new ProgressDialog(getActivity());
        dialog2.setMessage("正在获取地址坐标信息...");
        mCurRegion = (TextView) getView().findViewById(R.id.id_location_city);
        spref = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
        // The second setText replaces the stored region name, so the label shows the city. When no
        // city is stored, the city comes from MyApplication.getLocationCity().
        mSelectPosition = spref.getInt("pref_current_region_pos",0);
        mCurRegion.setText(spref.getString("pref_current_region", ""));
        mCityString = spref.getString("pref_current_city", MyApplication.getLocationCity());
        mCurRegion.setText(mCityString);
        getAdvertJson();
        getShareContent();
        // complete(String) adds items to adBanner, so this lookup must happen before that callback
        // runs.
        adBanner = (AdvertScrollView) getView().findViewById(R.id.adBanner);


        // evaluateJavascript exists only from KitKat, which is why the NewApi lint warning is
        // suppressed; older releases run the same MathJax typeset call through a javascript: URL.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
            mainWebView.loadUrl("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);");
        } else {
            mainWebView.evaluateJavascript("javascript:MathJax.Hub.Queue(['Typeset',MathJax.Hub]);", null);
        }

        mainWebView.setOnCompleteListener(new ptsWebView.ComepleteListener() {

            @Override
            public void complete(boolean ok, String url) {

                // On success the refresh indicator is closed and the time is stamped. On failure
                // the host's mTask dialog is closed if it exists and the error page covers the
                // content. The cast assumes the host is MainActivity.
                if (ok) {
                    mPullScrollView.onPullDownRefreshComplete();
                    setLastUpdateTime();
                    Log.i("Kestrel", "1111"+url);

                } else {
                    Log.i("Kestrel", "2222"+url);

                    if (((MainActivity) getActivity()).mTask != null) {
                        ((MainActivity) getActivity()).mTask.closeDialog();
                    }

                    showErrorPage();
                }
            }
        });

        // Reloads the home page on a pull-down; pulling up does nothing.
        mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mainWebView.loadUrl("http://market.example/m/");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    /**
     * Requests the share settings and copies the name, content, photo and dizhi fields into the
     * share strings once checkIsOk accepts the response. A JSON error is printed and leaves the
     * earlier values unchanged.
     */
    private void getShareContent() {
        Map<String, String> postData = new HashMap<String, String>();
        final GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(new GetStrAsyncTask.OnCompleteListener() {
            @Override
            public void complete(String result) {
                if (checkIsOk(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        mShareTitle = Util.getJsonStr(object, "name");
                        mShareContent = Util.getJsonStr(object, "content");
                        mShareImage = Util.getJsonStr(object, "photo");
                        mShareUrl = Util.getJsonStr(object, "dizhi");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=other&control=fenxiang", postData);
    }

    @Override
    public void onClick(View v) {
        // Handles the header views and the overflow popup's buttons, which initPopupWindow
        // attaches to this same listener.
        switch (v.getId()) {
            case R.id.id_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.id_area:
                showRegionSelectMenu();
                mExpandIcon.setImageResource(R.drawable.ic_expand_less_white_24dp);
                break;
            case R.id.more_button:
                // The first tap creates the popup; later taps dismiss the existing popup and then
                // show it again.
                getPopupWindowInstance();
                // Shifts the popup left by five sixths of its width so it sits mostly to the left
                // of the button; a width of 300 gives an x offset of -250, and the y offset of -22
                // pulls it up over the button.
                mPopupWindow.showAsDropDown(v, -mPopupWindowWidth * 5 / 6, -22);
                break;
            case R.id.btn_share:
                mPopupWindow.dismiss();
                AppUtil.showShare(getActivity(), mShareImage, mShareTitle, mShareContent, mShareUrl);
                break;
            case R.id.btn_open: {
                // Without a stored token the login screen opens and the popup stays open; with a
                // token the popup closes and the shop screen opens.
                String token = mPreferences.getString("pref_token", "");
                if (TextUtils.isEmpty(token)) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    mPopupWindow.dismiss();
                    intent.setClass(getActivity(), OpenShopActivity.class);
                    startActivity(intent);
                }
            }
            break;
            case R.id.btn_join: {
                // Uses the same token check as btn_open, but leads to the join screen.
                String token = mPreferences.getString("pref_token", "");
                if (TextUtils.isEmpty(token)) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    mPopupWindow.dismiss();
                    intent.setClass(getActivity(), JoinUsActivity.class);
                    startActivity(intent);
                }
            }

            break;
            default:
                break;
        }
    }


    /**
     * Reads the current city's regions from the local city database, puts the whole-city entry
     * first, highlights mSelectPosition, and shows a full-width popup 60% of the screen high at
     * the anchor view. A 1920-pixel screen gives a popup 1152 pixels high.
     */
    private void showRegionSelectMenu() {
        CityDBAdapter cityDBAdapter = new CityDBAdapter(getActivity(), "pts_lscy.db", "china_city");
        cityDBAdapter.open();

        List<String> regionList = cityDBAdapter.getRegionByCity(mCityString);
        // Index 0 means the whole city everywhere mSelectPosition is tested.
        regionList.add(0, "全城");
        mAreas = regionList.toArray(new String[regionList.size()]);
        areaAdapter = new AreaToSelectAdapter(getActivity(), mAreas);
        areaAdapter.setlPosition(mSelectPosition);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.region_select, null, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int popWidth = display.getWidth();
        int popHeight = (int) (display.getHeight() * 0.6);

        popupWindow = new SelectPopupWindow(getActivity(), null, mContainer,R.layout.area_on_main_select, popWidth, popHeight);
        popupWindow.showMenu(getView().findViewById(R.id.id_main_anchor), 0, 0);
        // Closing the menu by any route hides the overlay again and turns the arrow icon back to
        // "expand more".
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContainer.getForeground().setAlpha(0);
                mExpandIcon.setImageResource(R.drawable.ic_expand_more_white_24dp);
            }
        });
        contentView = popupWindow.getContentView();
        mCurCity = (TextView) contentView.findViewById(R.id.tv_cur_city);
        mCurCity.setText("当前城市：" + mCityString);
        mAreaGridView = (GridView) contentView.findViewById(R.id.id_area_gridview);
        mAreaGridView.setAdapter(areaAdapter);
        mAreaGridView.setOnItemClickListener(new AreaItemCLick());
        LinearLayout changeArea = (LinearLayout) contentView.findViewById(R.id.ll_change_area);
        // Calling startActivityForResult on the fragment sends the picked city back to this
        // fragment's onActivityResult.
        changeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), AreaSelectActivity.class);
                startActivityForResult(intent, AREA_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new city becomes both city and region, the index goes back to 0 (whole city), and
        // all three are committed before isChange is raised. No geocode runs on this path, so the
        // stored latitude and longitude stay as they were.
        if (requestCode == AREA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String returnCity = data.getStringExtra("city");
            mCurRegion.setText(returnCity);
            mCityString = returnCity;
            mSelectPosition = 0;
            popupWindow.dismiss();
            spref.edit().putString("pref_current_city", returnCity).putString("pref_current_region", returnCity).putInt("pref_current_region_pos", mSelectPosition).commit();
            isChange = true;
        }
    }

    /**
     * Reloads the city and index from preferences so another screen's change shows in the label;
     * with no stored city the label becomes empty.
     */
    public void updateRegionUI() {
        mCityString = spref.getString("pref_current_city", "");
        mSelectPosition = spref.getInt("pref_current_region_pos", 0);
        mCurRegion.setText(mCityString);
    }

    private void getPopupWindowInstance() {
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        } else {
            initPopupWindow();
        }
    }

    /**
     * Builds the overflow popup once and keeps it. Outside touches and focus let a tap elsewhere
     * dismiss it, and the transparent background goes with that.
     */
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(getActivity()).inflate(R.layout.tab1_menu_more, null);
        btn_share = (LinearLayout) popupWindow.findViewById(R.id.btn_share);
        btn_open = (LinearLayout) popupWindow.findViewById(R.id.btn_open);
        btn_join = (LinearLayout) popupWindow.findViewById(R.id.btn_join);
        btn_share.setOnClickListener(this);
        btn_join.setOnClickListener(this);
        btn_open.setOnClickListener(this);
        mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mScreenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        System.out.println("---" + mScreenWidth + "----" + mScreenHeight);

        // A square popup 5/12 of the shorter screen side wide; on a 1080×1920 screen that is
        // 1080*5/12 = 450 pixels.
        minWidth = mScreenWidth < mScreenHeight ? mScreenWidth : mScreenHeight;// 取出屏幕中较小的边
        mPopupWindow = new PopupWindow(popupWindow, minWidth * 5 / 12, minWidth * 5 / 12);
        mPopupWindowWidth = mPopupWindow.getWidth();
        mPopupWindowHeight = mPopupWindow.getHeight();
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // 跳转页面
    @Override
    public void ptsWebViewAction(Map<String, String> map) {
        System.out.println("main map :  " + map);
        // The comparator sorts keys in reverse, so only the largest key is checked. With keys
        // "funName" and "data", "funName" comes first because 'f' > 'd', and the next entry is
        // then the "data" payload.
        Map<String, String> treeMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return rhs.compareTo(lhs);
                    }
                });
        treeMap.putAll(map);
        // 只处理按键名倒序排列后的第一项
        Iterator<Map.Entry<String, String>> it = treeMap.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().equals("funName") && entry.getValue().equals("gonggao")) {
                intent.setClass(getActivity(), PublicInformationActivity.class);
                startActivity(intent);
            }
            if (entry.getKey().equals("funName") && entry.getValue().equals("Life")) {
                intent.setClass(getActivity(), LifeActivity.class);
                startActivity(intent);
            }
            if (entry.getKey().equals("funName") && entry.getValue().equals("qiandao")) {
                startActivity(new Intent(getActivity(), QianDaoActivity.class));
            }
            // The value of the second entry is parsed as JSON and must contain "name", or the
            // JSONException handler skips navigation. The checks below are independent, so a
            // payload with several of these keys starts several screens.
            if (entry.getKey().equals("funName") && entry.getValue().equals("productList")) {
                Map.Entry<String, String> dataEntry = it.next();
                String dataString = dataEntry.getValue();
                JSONObject dataJo;
                try {
                    dataJo = new JSONObject(dataString);
                    System.out.println("dataJo: " + dataJo);
                    String dataName = dataJo.getString("name");
                    if (dataJo.has("teshu")) {
                        intent.setClass(getActivity(), TeShuDinGouNewActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);

                    }
                    if (dataJo.has("caipu")) {
                        intent.setClass(getActivity(), CaiPuShiLiaoNewActivity.class);
                        startActivity(intent);
                    }
                    // For the three known names the number sent depends on the name and not on the
                    // JSON value: "今日特价" gives 1, "精品推荐" 2 and "打折商品" 3. Other names keep the
                    // value from the payload.
                    if (dataJo.has("tuijian")) {
                        int tuijian = dataJo.getInt("tuijian");
                        intent.setClass(getActivity(), TuiJianActivity.class);
                        Bundle data = new Bundle();
                        if ("今日特价".equals(dataName)) {
                            tuijian = 1;
                        } else if ("精品推荐".equals(dataName)) {
                            tuijian = 2;
                        } else if ("打折商品".equals(dataName)) {
                            tuijian = 3;
                        }
                        data.putInt("tuijian", tuijian);
                        data.putString("name", dataName);
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                    if (dataJo.has("typeID")) {

                        // Type 1 opens the food screen, 2 the set meals and 3 the origin screen;
                        // any other value opens nothing.
                        int typeID = dataJo.getInt("typeID");
                        switch (typeID) {
                            case 1:
                                intent.setClass(getActivity(), FoodActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                intent.setClass(getActivity(), CaiTaoCanActivity.class);
                                startActivity(intent);
                                break;
                            case 3:
                                intent.setClass(getActivity(), ChanDiActivity.class);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }

                    }
                    // Sends the pid and name in a "data" bundle to the product list.
                    if (dataJo.has("pid")) {
                        int dataId = dataJo.getInt("pid");


                        intent.setClass(getActivity(), ProductListActivity.class);
                        Bundle data = new Bundle();
                        data.putInt("pid", dataId);
                        data.putString("name", dataName);
                        intent.putExtra("data", data);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setLastUpdateTime() {
        // Labels the refresh view with the current time, formatted by mDateFormat.
        String text = formatDateTime(System.currentTimeMillis());
        mPullScrollView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of zero gives an empty label and does not format the epoch.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * Reads "returns": "0" shows a toast, and "1" builds one banner item per list entry, prefixing
     * the photo path with the site root, and sets a new adapter on the banner. Any exception, such
     * as malformed JSON or a missing key, is caught silently and leaves the banner as it was.
     */
    @Override
    public void complete(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String returnCode = jsonObject.getString("returns");
            if ("0".equals(returnCode)) {
                Toast.makeText(getActivity(), "无法获取数据!", Toast.LENGTH_SHORT).show();
            } else if ("1".equals(returnCode)) {
                JSONArray list = jsonObject.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject jo = list.getJSONObject(i);
                    String imgUrl = "http://market.example/" + jo.getString("photo");
                    String advUrl = jo.getString("action_val");
                    String advKey = jo.getString("action_key");
                    AdvertBean bean = new AdvertBean(imgUrl, advUrl, advKey);
                    advertBeans.add(bean);
                }
                advertAdapter = new AdvertAdapter(getActivity(), advertBeans);
                adBanner.addData(advertAdapter);
                return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 展示错误页
     */
    protected void showErrorPage() {
        // The container's first child is the main content. Everything after it is removed, then
        // the error view is added full size at index 1 so it sits on top.
        initErrorPage();
        while (mContainer.getChildCount() > 1) {
            mContainer.removeViewAt(1);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(mErrorView, 1, lp);
    }

    /**
     * 隐藏错误页
     */
    protected void hideErrorPage() {

        // Removes every child after the main content, which also removes the error view.
        while (mContainer.getChildCount() > 1) {
            mContainer.removeViewAt(1);
        }
    }
    /**
     * 初始化错误页
     */
    protected void initErrorPage() {
        // The error view is inflated only once and then reused. Tapping it reloads the page, asks
        // MainActivity to initialise its database, requests the adverts again and hides the error
        // page.
        if (mErrorView == null) {
            mErrorView = View.inflate(getActivity(), R.layout.online_error, null);

            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainWebView.loadUrl("http://market.example/m/");
                    ((MainActivity) getActivity()).initDataBase();
                    getAdvertJson();
                    hideErrorPage();
                }
            });
        }
    }

    // 地理编码获取经纬度结果返回
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On failure the old highlight is restored and nothing is saved. On success the index and
        // the six-decimal coordinates are committed; the coordinates go to mPreferences, not
        // spref.
        dialog2.hide();
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(getActivity(), "抱歉,未获取到经纬度,无法切换城市", Toast.LENGTH_LONG).show();
            areaAdapter.setlPosition(mOldSelectPosition);
            areaAdapter.notifyDataSetChanged();
            return;
        } else {
            double latitude = result.getLocation().latitude;
            double longitude = result.getLocation().longitude;
            spref.edit().putInt("pref_current_region_pos",mSelectPosition).commit();
            mPreferences.edit().putString("latitude", mFormat.format(latitude)).putString("longitude", mFormat.format(longitude)).commit();
            // The whole city is saved as both city and region; any other index saves only the
            // region name and keeps the stored city.
            if (mSelectPosition == 0) {
                mCurRegion.setText(mCityString);
                spref.edit().putString("pref_current_city", mCityString).putString("pref_current_region", mCityString).commit();
            } else {
                mCurRegion.setText(mAreas[mSelectPosition]);
                spref.edit().putString("pref_current_region", mAreas[mSelectPosition]).commit();
            }
            // The new index becomes the one restored after a later failure.
            mOldSelectPosition = mSelectPosition;
            isChange = true;
            popupWindow.dismiss();
        }
    }

    // 反地理编码未用
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    }

    // 百度地图地址解析
    class AreaItemCLick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Remembers the current index, highlights the tapped one, and geocodes either the city
            // itself or the region inside the city. The answer arrives in onGetGeoCodeResult,
            // which hides the progress dialog shown below.
            mOldSelectPosition = mSelectPosition;
            mSelectPosition = position;
            areaAdapter.setlPosition(mSelectPosition);
            areaAdapter.notifyDataSetChanged();
            if (mSelectPosition == 0) {
                mSearch.geocode(new GeoCodeOption().city(mCityString).address(mCityString));
            } else {
                mSearch.geocode(new GeoCodeOption().city(mCityString).address(mAreas[mSelectPosition]));
            }
            Log.e("kestrel", "mCityString"+mCityString+"mAreas"+mAreas[mSelectPosition]);
            dialog2.show();

        }
    }
}
