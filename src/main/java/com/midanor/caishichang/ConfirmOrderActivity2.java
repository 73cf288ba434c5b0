/*
 * Shows an order confirmation screen for cart items grouped by shop, then submits one order
 * request per shop. onCreate pairs each serialized product group with its shop in
 * groupItemBeanlist. addData then loads the default address and starts a background task that
 * fetches each shop's delivery options and the user's coupons, building one ConfirmOrderItemBean
 * per group in mDatas. The adapter is created only after that task finishes, and its price
 * callback keeps the total label current. The submit button reads mDatas, the adapter and
 * groupItemBeanlist by the same index, so all three must stay in the same order.
 */
package com.midanor.caishichang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.MyOrderActivity;
import com.midanor.caishichang.adapter.ConfirmOrderAdapter;
import com.midanor.caishichang.dao.CartDbManager;
import com.midanor.caishichang.dao.model.ConfirmOrderItemBean;
import com.midanor.caishichang.dao.model.GoodsCategoryBean;
import com.midanor.caishichang.data.CartProductBean;
import com.midanor.caishichang.data.CartShopBean;
import com.midanor.caishichang.model.GroupItemBean;
import com.midanor.caishichang.utils.GetDataFromHttp;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the completion listener of the address
 * request started in addData.
 */
public class ConfirmOrderActivity2 extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        setTitle("确认订单");
        // This preferences file supplies the token, the stored address id, the phone number and
        // the user name used throughout the screen.
        pre = getSharedPreferences("zscsc", MODE_PRIVATE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rvList);
        layoutManager = new LinearLayoutManager(this);

        // The recycler view and layout manager must be assigned above before this runs; the
        // adapter itself is attached only once the background task ends.
        initShopCartView();

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The "bundle" extra must be present and hold a non-empty list whose first group is
        // non-empty, or this line or the next throws. "shops" holds the shop of each group, in the
        // same order, as the cart gives them.
        List<List<CartProductBean>> mDatas = (List<List<CartProductBean>>) bundle.getSerializable("mDatas");
        System.out.println(mDatas.get(0).get(0).getTitle());
        List<CartShopBean> shops = (List<CartShopBean>) bundle.getSerializable("shops");
        groupItemBeanlist = new ArrayList<GroupItemBean>();
        // This local mDatas shadows the field of the same name, which GetStrAsyncTasks fills
        // later. shops needs at least as many entries as there are groups.
        for (int i = 0; i < mDatas.size(); i++) {
            groupItemBeanlist.add(new GroupItemBean(shops.get(i).getShopId(), shops.get(i).getShopName(), mDatas.get(i)));
        }
        // addData must run after groupItemBeanlist is built, because the background task iterates
        // over it; initView comes before addListener, which uses the views it finds.
        initView();
        addListener();
        addData();
    }

    // 初始化基本视图
    private void initShopCartView() {
        mRecyclerView.setHasFixedSize(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void initView() {
        mAddress = (TextView) findViewById(R.id.id_address);
        mAllTotalprice = (TextView) findViewById(R.id.totalprice);
        mBtn_confirm_order = (Button) findViewById(R.id.btn_commit);
        mUserInfo = (LinearLayout) findViewById(R.id.order_user_info);
        mPhone = (TextView) findViewById(R.id.user_tel);
        // Phone and name come from preferences and are blank when absent.
        mPhone.setText(pre.getString("tel", ""));
        mName = (TextView) findViewById(R.id.user_name);
        mName.setText(pre.getString("pref_user_name", ""));
        // The layout hides the consignee and address lines, which only this screen uses.
        ((View) mUserInfo.getParent()).setVisibility(View.VISIBLE);
    }

    private void addListener() {
        mAddress.setOnClickListener(this);
        mBtn_confirm_order.setOnClickListener(this);
        mUserInfo.setOnClickListener(this);
    }

    /**
     * Starts two independent requests, each on its own new cached thread pool so they can run at
     * once: the address lookup, whose reply goes to complete below, and the per-shop task. The
     * address id defaults to "-1" when no "dzid" is stored.
     */
    private void addData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", pre.getString("pref_token", ""));
        map.put("id", pre.getString("dzid", "-1"));
        GetStrAsyncTask asyncTask = new GetStrAsyncTask();
        asyncTask.setOnCompleteListener(ConfirmOrderActivity2.this);
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=dizhi&control=list", map);
        System.out.println("https://market.example/api/?action=dizhi&control=list" + "--------------");
        // 后台拉取各店铺的配送方式和优惠券
        ProgressDialog dialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage("正在生成订单信息...");
        // The progress dialog is shown in onPreExecute and dismissed in onPostExecute.
        new GetStrAsyncTasks(dialog).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Holds one entry per shop group, appended in the same order as groupItemBeanlist; it is
     * written on the background thread and later read by the adapter and by onClick.
     */
    List<ConfirmOrderItemBean> mDatas = new ArrayList<ConfirmOrderItemBean>();
    List<GroupItemBean> groupItemBeanlist;
    /**
     * Null until GetStrAsyncTasks finishes; onClick reads its perTotalPrice for each shop.
     */
    ConfirmOrderAdapter adapter;

    /**
     * Builds the per-shop order data off the UI thread and hands it to a new adapter when done.
     */
    final class GetStrAsyncTasks extends AsyncTask<Object, Void, String> {

        private Dialog dialog = null;
        List<GoodsCategoryBean> goodsCategroyBeans;

        public GetStrAsyncTasks(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public GetStrAsyncTasks(List<GoodsCategoryBean> goodsCategroyBeans,
                                AlertDialog dialog) {
            this.dialog = dialog;
            this.goodsCategroyBeans = goodsCategroyBeans;
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            // Each group needs two blocking POSTs, one after the other. An empty reply or a JSON
            // error skips that part, so the matching setter is not called for this shop.
            for (int i = 0; i < groupItemBeanlist.size(); i++) {
                ConfirmOrderItemBean gBean = new ConfirmOrderItemBean();
                gBean.setGoodsList(groupItemBeanlist.get(i).getBuyItemBeans());
                gBean.setName(groupItemBeanlist.get(i).getName());
                Map<String, String> map = new HashMap<String, String>();
                // The shop's uid is posted as "id" to fetch its delivery options.
                map.put("id", groupItemBeanlist.get(i).getUid());
                List<NameValuePair> postParams = new ArrayList<>();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    postParams.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                }
                String jsonResult = GetDataFromHttp.doPost(
                        "https://market.example/api/?action=product&control=shop",
                        postParams);
                Log.i("devlog", "https://market.example/api/?action=product&control=shop"+postParams);
                if (!TextUtils.isEmpty(jsonResult)) {
                    try {
                        JSONObject object = new JSONObject(jsonResult);
                        //套餐
                        JSONObject obj = object.getJSONObject("taocanlist");
                        int num = obj.getInt("num");
                        // The array is sized by num, and its entries are filled from "list" in
                        // order; for example, num 2 with two listed options fills both slots. An
                        // empty price string becomes 0.
                        ConfirmOrderItemBean.StrAndBool[] postStyle = new ConfirmOrderItemBean.StrAndBool[num];
                        JSONArray array = obj.getJSONArray("list");
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject o1 = array.getJSONObject(j);
                            ConfirmOrderItemBean.StrAndBool strAndBool = new ConfirmOrderItemBean.StrAndBool();
                            strAndBool.content = Util.getJsonStr(o1, "name");
                            strAndBool.id = Util.getJsonStr(o1, "id");
                            strAndBool.price = Util.getJsonStr(o1, "price").equals("") ? 0.0f : Float.parseFloat(Util.getJsonStr(o1, "price"));
                            postStyle[j] = strAndBool;
                        }
                        Log.i("devlog", "num" + num);
                        // Preselects the first option, so a delivery option starts out selected
                        // whenever any exist.
                        if (num > 0) {
                            postStyle[0].isSelect = true;
                        }
                        gBean.setPostStyle(postStyle);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 优惠券
                Map<String, String> youhui_map = new HashMap<String, String>();
                // The coupon request sends the shop uid, the user token and "isby" set to "0".
                youhui_map.put("uid", groupItemBeanlist.get(i).getUid());
                youhui_map.put("token", pre.getString("pref_token", ""));
                youhui_map.put("isby", "0");
                List<NameValuePair> youhui_postParams = new ArrayList<>();
                for (Map.Entry<String, String> entry : youhui_map.entrySet()) {
                    youhui_postParams.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                }
                String jsonResultt = GetDataFromHttp.doPost(
                        "https://market.example/api/?action=youhui&control=listmy",
                        youhui_postParams);
                Log.i("devlog", "jsonResultt" + jsonResultt);
                if (!TextUtils.isEmpty(jsonResultt)) {
                    try {
                        JSONObject object = new JSONObject(jsonResultt);
                        // Coupons are kept only when returns is "1"; otherwise setYouHuiList is
                        // not called for this shop.
                        if (object.getString("returns").equals("1")) {
                            List<ConfirmOrderItemBean.StrAndBool> youHuiList = new ArrayList<>();
                            JSONArray array = object.getJSONArray("list");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject o4 = array.getJSONObject(j);
                                ConfirmOrderItemBean.StrAndBool strAndBool = new ConfirmOrderItemBean.StrAndBool();
                                strAndBool.content = Util.getJsonStr(o4, "summary");
                                Log.i("devlog", "content" + strAndBool.content);
                                strAndBool.id = Util.getJsonStr(o4, "id");
                                // The coupon price is parsed from the yhid field and is 0 when
                                // that field is empty.
                                strAndBool.price = Util.getJsonStr(o4, "yhid").equals("") ? 0.0f : Float.parseFloat(Util.getJsonStr(o4, "yhid"));
                                youHuiList.add(strAndBool);
                            }
                            gBean.setYouHuiList(youHuiList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Counts and prices come from the cart beans, not the server: items with num 2,
                // total 6.0 and num 1, total 3.5 give pnum 3 and totalPrice 9.5.
                int pnum = 0;
                float totalPrice = 0;
                List<CartProductBean> buyItemBeans = groupItemBeanlist.get(i).getBuyItemBeans();
                for (int x = 0; x < buyItemBeans.size(); x++) {
                    pnum += buyItemBeans.get(x).getNum();
                    totalPrice += buyItemBeans.get(x).getTotalPrice();
                }
                gBean.setNum(pnum);
                gBean.setTotalPrice(totalPrice);
                // Appending here keeps mDatas index-aligned with groupItemBeanlist.
                mDatas.add(gBean);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Created only now, after mDatas is complete; its price listener then fills the total
            // label.
            adapter = new ConfirmOrderAdapter(ConfirmOrderActivity2.this, mDatas);
            adapter.setPayTotalPriceListener(new MyPayTotalPriceListener());
            mRecyclerView.setAdapter(adapter);
        }

    }

    /**
     * Recomputes the payable total as the sum of every shop subtotal plus every delivery fee held
     * by the adapter. For example, subtotals 10.5 and 20 with fees 3 and 0 show "￥33.5". With no
     * adapter yet, the label shows the previous totalPrice.
     */
    class MyPayTotalPriceListener implements ConfirmOrderAdapter.PayTotalPriceListener {

        @Override
        public void payTotalPriceChange() {
            if (adapter != null) {
                totalPrice = 0f;
                for (float price : adapter.perTotalPrice) {
                    totalPrice += price;
                }
                for (float postMoney : adapter.postMoneys) {
                    totalPrice += postMoney;
                }
            }
            mAllTotalprice.setText("￥" + totalPrice);
        }

    }

    /**
     * The last total shown in the label, rebuilt from zero on every price change.
     */
    float totalPrice;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends one order request per shop, each with its own dialog and listener. The loop
            // does not wait for replies: MyOrderActivity opens and this screen finishes right
            // after the requests start.
            case R.id.btn_commit:
                for (int i = 0; i < mDatas.size(); i++) {
                    List<Integer> pids = new ArrayList<>();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", pre.getString("pref_token", ""));
                    String huiyuan_id = pre.getString("id", "");
                    // An address picked through AddressManagerActivity overrides the stored dzid,
                    // which defaults to "-1".
                    String address_id = TextUtils.isEmpty(id) ? pre.getString("dzid", "-1") : id;
                    String postStyleId = "";
                    ConfirmOrderItemBean bean = mDatas.get(i);
                    // The first selected delivery option gives postStyleId, which stays empty when
                    // none is selected.
                    for (ConfirmOrderItemBean.StrAndBool abool : bean.getPostStyle()) {
                        if (abool.isSelect) {
                            postStyleId = abool.id;
                            break;
                        }
                    }
                    // The string starts as "0", and each selected coupon appends its id and a
                    // comma; the last character is then dropped. With none selected it stays "0";
                    // one coupon with id 5 gives "05," and then "05".
                    String youHuiStyleId = "0";
                    for (ConfirmOrderItemBean.StrAndBool ybool : bean.getYouHuiList()) {
                        if (ybool.isSelect) {
                            youHuiStyleId += ybool.id + ",";
                        }
                    }
                    youHuiStyleId = youHuiStyleId.substring(0, youHuiStyleId.length() > 1 ? youHuiStyleId.length() - 1 : 1);
                    List<CartProductBean> buyBeans = groupItemBeanlist.get(i).getBuyItemBeans();
                    String xianxi = "";
                    // Each product appends pid:num:param:price and a comma; the trailing comma is
                    // then removed, and an empty list gives an empty string.
                    for (int j = 0; j < buyBeans.size(); j++) {
                        CartProductBean buyBean = buyBeans.get(j);
                        xianxi += buyBean.getPid() + ":" + buyBean.getNum() + ":"
                                + buyBean.getParam() + ":" + buyBean.getPrice() + ",";
                        // These pids let MyOrderResult remove the products from the local cart
                        // once the server accepts the order.
                        pids.add(Integer.valueOf(buyBean.getPid()));
                    }
                    xianxi = xianxi.substring(0, xianxi.length() - 1 > 0 ? xianxi.length() - 1 : 0);
                    // Builds a pipe-delimited string with a leading and trailing pipe: member id,
                    // address id, literal 1, delivery id, coupon ids, literal 0, the group's cart
                    // total, the adapter's subtotal for this shop, the shop uid and the product
                    // list.
                    String params = "|" + huiyuan_id + "|" + address_id + "|" + 1 + "|" + postStyleId +
                            "|" + youHuiStyleId + "|" + 0 + "|" + bean.getTotalPrice() + "|" + adapter.perTotalPrice[i] +
                            "|" + groupItemBeanlist.get(i).getUid() + "|" + xianxi + "|";
                    map.put("ddbuy", params);
                    ProgressDialog dialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage("正在提交订单...");
                    GetStrAsyncTask asyncTask = new GetStrAsyncTask(dialog);
                    asyncTask.setOnCompleteListener(new MyOrderResult(pids));
                    asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=order&control=add", map);
                }
                startActivity(new Intent(this, MyOrderActivity.class));
                finish();
                break;
            // Request code 1 is the one onActivityResult checks for a chosen address.
            case R.id.id_address:
                Intent intent = new Intent();
                intent.setClass(this, AddressManagerActivity.class);
                this.startActivityForResult(intent, 1);
                break;
            // Opened without requesting a result, so a choice made there does not update id or the
            // address label.
            case R.id.order_user_info:
                startActivity(new Intent(ConfirmOrderActivity2.this, AddressManagerActivity.class));
                break;
        }
    }

    /**
     * Handles the reply to one shop's order and holds that shop's product ids.
     */
    class MyOrderResult implements GetStrAsyncTask.OnCompleteListener {

        private List<Integer> pids;


        public MyOrderResult(List<Integer> pids) {
            this.pids = pids;
        }


        @Override
        public void complete(String result) {
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(ConfirmOrderActivity2.this, "提交订单失败!", Toast.LENGTH_SHORT).show();
            } else {
                // Every literal "null" in the text, including inside strings, becomes "", so JSON
                // nulls parse as empty strings.
                String s = result.replace("null", "\"\"");
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("returns");
                    // "0" shows the server message; "1" deletes the ordered products from the cart
                    // database for the user id stored under "id"; any other code does nothing.
                    if ("0".equals(code)) {
                        Toast.makeText(ConfirmOrderActivity2.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if ("1".equals(code)) {
                        // A new manager is opened for each reply and closed right after the
                        // delete.
                        CartDbManager cartDbManager = new CartDbManager(ConfirmOrderActivity2.this);
                        String userId = pref.getString("id", "");
                        cartDbManager.deleteByPid(userId, pids.toArray(new Integer[pids.size()]));
                        cartDbManager.closeDB();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 changes the address; data must then be
        // non-null.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // onClick uses this id in place of the preference dzid.
            id = data.getStringExtra("id");
            strAddress = data.getStringExtra("xianxi_address");
            mAddress.setText(strAddress);
        }
    }

    private String strAddress;
    TextView mAddress;
    TextView mAllTotalprice;
    Button mBtn_confirm_order;
    ListView mConfirmorderlist;
    /**
     * The address id chosen on the address screen; null until a result arrives.
     */
    private String id;
    SharedPreferences pre;
    LinearLayout mUserInfo;
    TextView mPhone;
    TextView mName;

    /**
     * Receives the reply to the address request from addData; an empty reply shows a failure
     * toast.
     */
    @Override
    public void complete(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(ConfirmOrderActivity2.this, "获取地址信息失败!", Toast.LENGTH_SHORT).show();
        } else {
            String s = result.replace("null", "\"\"");
            JSONObject obj;

            try {
                obj = new JSONObject(s);
                String code = obj.getString("returns");
                if ("0".equals(code)) {
                    Toast.makeText(ConfirmOrderActivity2.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                } else if ("1".equals(code)) {
                    Log.i("devlog", "address" + s);
                    // On "1" the label shows the "address" field of the "list" object; a parse
                    // error only prints a trace and leaves the label unchanged.
                    String address = Util.getJsonStr(obj.getJSONObject("list"), "address");
                    mAddress.setText(address);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }




    private LinearLayoutManager layoutManager;
    private RecyclerView mRecyclerView;

}
