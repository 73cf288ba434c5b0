/*
 * Lists order requests in two modes chosen by a segmented control: mWay 0 loads the public list
 * and mWay 1 loads the signed-in user's own requests, twelve per page. The segment switch, the
 * refresh listener Frash and onActivityResult all reset or advance currentPage and go through
 * addData. complete parses the reply into mDatas for a FaBuAdapter that is told the current mode.
 * The adapter's remove callback sends a revoke request and, on success, marks the remembered item
 * locally instead of reloading. The publish button opens TeShuDinGouActivity, and a successful
 * return triggers a fresh load.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.FaBuAdapter;
import com.midanor.caishichang.data.FaBuMessageBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.SegmentedGroup;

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

public class TeShuDinGouNewActivity extends BaseActivity implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener, FaBuAdapter.OnRemoveClick {
    private PullToRefreshListView mPullToRefreshListView;

    private ListView mListView;
    private SegmentedGroup mSegment;
    private ImageView mIv_fabu;
    /**
     * Item passed to the latest removeItem call; RemoveResult reads it back when the revoke reply
     * arrives.
     */
    FaBuMessageBean mItem;
    private List<FaBuMessageBean> mDatas = new ArrayList<>();

    private FaBuAdapter mFabuAdapter;
    /**
     * The server's total item count. Frash resets it to 0 on pull-down, so complete reads it again
     * for each fresh load.
     */
    private int num = 0;
    int currentPage = 0;
    int totalPage;
    /**
     * 0 selects the public list and 1 the user's own list. It picks the endpoint in addData, the
     * detail query on item click, and the adapter's mode.
     */
    public int mWay = 0;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_te_shu_din_gou_new);
        initView();
        initEvent();
        // Starts a pull-down refresh, which reaches Frash.onPullDownToRefresh and loads page 0;
        // addData is not called directly here.
        mPullToRefreshListView.doPullRefreshing(true, 0);

    }

    private void initEvent() {
        mIv_fabu.setOnClickListener(this);
        mSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.button21:
                        // Changing mode resets paging and reloads page 0 through the pull-down
                        // refresh, so the old mode's rows are replaced when the reply arrives.
                        currentPage = 0;
                        mWay = 0;
                        mPullToRefreshListView.doPullRefreshing(true, 0);
                        break;
                    case R.id.button22:
                        currentPage = 0;
                        mWay = 1;
                        mPullToRefreshListView.doPullRefreshing(true, 0);
                        break;
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TeShuDinGouNewActivity.this,ShowWebContentActivity.class);
                intent.putExtra("id",mDatas.get(position).getId());
                // Points the detail screen at the endpoint that matches the list the row came
                // from.
                if (mWay == 0){
                    intent.putExtra("uri", "?action=product&control=listdg");
                }else {

                    intent.putExtra("uri", "?action=product&control=list_user_dg");
                }
                startActivity(intent);
            }
        });
    }

    private void initView() {
        mSegment = (SegmentedGroup) findViewById(R.id.segmented2);
        mIv_fabu = (ImageView) findViewById(R.id.fabu);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshview);
        mPullToRefreshListView.setOnRefreshListener(new Frash());
        // Manual pull-up is off while scroll loading is on, so further pages are requested by
        // scrolling to the end of the list.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        setAttr(mListView);

    }

    private void setAttr(ListView listView) {
        listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
        listView.setDividerHeight(Util.dp2px(this, 10));
        listView.setPadding(0, Util.dp2px(this, 10), 0, 0);
        // With clipToPadding off, rows scroll into the 10dp top padding instead of being cut off
        // at it.
        listView.setClipToPadding(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fabu:
                intent.setClass(TeShuDinGouNewActivity.this, TeShuDinGouActivity.class);
                // type 1 goes to the publish screen. Request code 1 is not checked in
                // onActivityResult.
                intent.putExtra("type",1);
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * Sends the request for the given zero-based page in the current mode. Mode 1 adds the stored
     * token and sends nothing without one.
     */
    private void addData(int page) {
        Log.i("doe", "调用了quigou");
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("num", "12");
        if (mWay == 0){
            params.put("pid", "1");
            GetStrAsyncTask task = new GetStrAsyncTask();
            task.setOnCompleteListener(this);
            task.executeOnExecutor(Executors.newCachedThreadPool()
                    , "https://api.market.example/api/?action=product&control=listdg", params);
        }else if (mWay == 1){
            String token = pref.getString("pref_token", "");
            // Without a token no request is made, so complete will not run. This branch therefore
            // stops the refresh indicators itself and shows an empty list in mode 1.
            if (TextUtils.isEmpty(token)){
                Util.showToastCenter(this,"登录后才能查看");
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                mDatas.clear();
                if (mFabuAdapter == null) {
                    mFabuAdapter = new FaBuAdapter(this, mDatas, R.layout.listview_item_fabu);
                    mFabuAdapter.setWay(mWay);
                    mFabuAdapter.setOnRemoveClick(this);
                    mListView.setAdapter(mFabuAdapter);
                } else {
                    mFabuAdapter.setWay(mWay);
                    mFabuAdapter.notifyDataSetChanged();
                }
            }else {
                params.put("token",token);
                GetStrAsyncTask task = new GetStrAsyncTask();
                task.setOnCompleteListener(this);
                task.executeOnExecutor(Executors.newCachedThreadPool()
                        , "https://api.market.example/api/?action=product&control=list_user_dg", params);
            }
        }
    }

    @Override
    public void complete(String result) {
        // Both indicators are stopped on every reply, whichever gesture started the load.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        if (TextUtils.isEmpty(result)) {
            Util.showToast(this, "获取数据失败!");
        } else {
            try {
                JSONObject jsonobj = new JSONObject(result);
                String status = jsonobj.getString("returns");
                if ("0".equals(status)) {
                    Util.showToast(this, jsonobj.getString("message"));
                } else if ("1".equals(status)) {//获取成功
                    if (num == 0) {//总页类
                        num = jsonobj.getInt("num");
                        // Zero-based last page index. num 30 gives 2 - 0 = 2, num 36 gives 3 - 1 =
                        // 2, and num 0 gives -1, which is clamped to 0.
                        totalPage = (num / 12) - (num%12 ==0?1:0)  ;
                        if (totalPage<0){
                            totalPage = 0 ;
                        }
                    }
                    // Page 0 replaces the list; later pages append to it.
                    if (currentPage == 0) {//清空即页
                        mDatas.clear();
                    }
                    JSONArray array = jsonobj.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        FaBuMessageBean item = new FaBuMessageBean();
                        JSONObject obj = array.getJSONObject(i);
                        item.setTitle(Util.getJsonStr(obj, "name"));
                        item.setContent(Util.getJsonStr(obj, "content"));
                        item.setTime(Util.getJsonStr(obj, "addtime"));
                        item.setId(Util.getJsonStr(obj, "id"));
                        item.setIs_by(Util.getJsonStr(obj, "is_by"));
                        item.setStatus(Util.getJsonStr(obj, "status"));
                        mDatas.add(item);
                    }


                    // Reaching the last page index stops further loading.
                    if (currentPage == totalPage) {//即页等于总页 达到最后一页
                        mPullToRefreshListView.setHasMoreData(false);//没有更多数据
                    }

                    if (mFabuAdapter == null) {
                        mFabuAdapter = new FaBuAdapter(this, mDatas, R.layout.listview_item_fabu);
                        mFabuAdapter.setOnRemoveClick(this);
                        // The mode is set on every reply because the same adapter serves both
                        // lists.
                        mFabuAdapter.setWay(mWay);
                        mListView.setAdapter(mFabuAdapter);
                    } else {
                        mFabuAdapter.setWay(mWay);
                        mFabuAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                Log.e("Doe", "获取通知错误");
                e.printStackTrace();
            }
        }
    }


    //Item的撤销按钮的回调
    @Override
    public void removeItem(FaBuMessageBean item) {
        // Kept in a field so RemoveResult can update this item. A second removal made before the
        // first reply arrives replaces it.
        mItem = item ;
        Map<String, String> params = new HashMap<String, String>();
        String token = pref.getString("pref_token", "");
        params.put("token", token);
        params.put("id", item.getId());
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(new RemoveResult());
        task.executeOnExecutor(Executors.newCachedThreadPool()
                , "https://api.market.example/api/?action=product&control=list_dg_revoke", params);
    }

    //内部类：撤销申请的结果回调
    class RemoveResult implements GetStrAsyncTask.OnCompleteListener {
        @Override
        public void complete(String result) {
            if (checkIsOk(result)) {
                toast("撤销成功!");
                // Marks the item locally with is_by 1 and redraws the list, rather than fetching
                // it again.
                mItem.setIs_by("1");
                mFabuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 为ListView设置上拉下拉监听
     */
    class Frash implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            currentPage = 0;
            // Clearing num makes complete recompute the total and the last page from the fresh
            // reply.
            num = 0;
            addData(currentPage);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advanced before the request, so complete compares the page being loaded with
            // totalPage.
            currentPage++;
            addData(currentPage);
        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful return, whatever its request code, reloads from page 0.
        if (resultCode == RESULT_OK) {
            currentPage = 0 ;
            mPullToRefreshListView.doPullRefreshing(true, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
