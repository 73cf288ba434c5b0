/*
 * Shows a paged list of items for the category whose id and title arrive in the launching Intent,
 * fetching twelve items at a time from the product list endpoint. Each fetch runs in
 * GetStrAsyncTask and reports back through complete. complete parses the JSON reply, works out the
 * last page index once, and then either replaces or extends mDatas before refreshing the adapter.
 * Pull-down resets currentPage to zero and pull-up advances it, so currentPage, num and totalPage
 * are state shared by the refresh listener and the result callback. Tapping a row opens
 * ShowWebContentActivity for that item's id.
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
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.ShowShiLiaoCategoryAdapter;
import com.midanor.caishichang.model.ShowCategoryItemBean;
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

public class ShowShiLiaoActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener {
    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Backing list shared with the adapter. complete clears it only when currentPage is 0 and
     * otherwise appends, so the adapter keeps seeing the same instance.
     */
    private List<ShowCategoryItemBean> mDatas = new ArrayList<ShowCategoryItemBean>();
    private ShowShiLiaoCategoryAdapter mAdapter;
    private ListView mListView ;
    /**
     * Total item count from the server, read only while it is still 0. Nothing in this class sets
     * it back to 0, so later pull-down refreshes keep the first count.
     */
    int num = 0;
    int currentPage = 0;
    /**
     * Zero-based index of the last page, derived from num in complete.
     */
    int totalPage ;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Category id from the Intent, sent as pid with each request.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_shi_liao);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitle(title);
        id = intent.getStringExtra("id");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_showcate_list);
        mPullToRefreshListView.setOnRefreshListener(new Frash());
        mListView = mPullToRefreshListView.getRefreshableView();
        setAttr(mListView);
        addListener();
        // The first load asks for page 0, which matches the initial value of currentPage.
        addData("0");
    }

    private void setAttr(ListView listView) {
        listView.setPadding(Util.dp2px(this, 10), 0, Util.dp2px(this, 10), 0);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(new ColorDrawable(Color.parseColor("#cccccccc")));
        listView.setDividerHeight(1);
    }

    /**
     * Requests one page of 12 items for the current category; the reply arrives in complete. Each
     * call builds a new cached thread pool to run the task.
     */
    private void addData(String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", id);
        params.put("page", page);
        params.put("num", "12");
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(this);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.market.example/api/?action=product&control=listcp", params);
    }

    /**
     * 为ListView添加监听，点击Item
     */
    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ShowShiLiaoActivity.this,ShowWebContentActivity.class);
                // The click position indexes straight into mDatas, so the rows must stay in the
                // same order as mDatas.
                intent.putExtra("id",mDatas.get(position).getId());
                // Tells the detail screen which endpoint to query instead of its default.
                intent.putExtra("uri", "?action=product&control=caipu");
                startActivity(intent);
            }
        });
    }

    /**
     * 为ListView设置上拉下拉监听
     */
    class Frash implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            currentPage = 0;
            addData("0");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Incremented before the request is sent, so complete sees the page being loaded when
            // it decides whether to clear the list or flag the last page.
            currentPage++;
            addData(currentPage + "");
        }

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label instead of the epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void complete(String result) {
        // Both refresh indicators are stopped on every reply, including an empty one, whichever
        // gesture started the load.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        if (TextUtils.isEmpty(result)) {
            Util.showToast(this, "获取数据失败!");
        } else {
            try {
                JSONObject jsonobj = new JSONObject(result);
                // getString throws if returns is missing, which lands in the catch below. Any
                // status other than 0 or 1 is ignored without a message.
                String status = jsonobj.getString("returns");
                if ("0".equals(status)) {
                    Util.showToast(this, jsonobj.getString("message"));
                } else if ("1".equals(status)) {//获取成功
                    if (num == 0) {//总页类
                        num = jsonobj.getInt("num");
                        // Gives the zero-based last page. num 25 gives 2 - 0 = 2 (pages 0 to 2),
                        // num 24 gives 2 - 1 = 1, and num 0 gives -1, which is clamped to 0 below.
                        totalPage = (num / 12) - (num % 12 == 0 ? 1 : 0);
                        if (totalPage < 0) {
                            totalPage = 0;
                        }
                    }
                    if (currentPage == 0) {//清空即页
                        mDatas.clear();
                    }
                    // Pull-up loading is enabled only when the total is more than one page of 12
                    // items.
                    if (num>12){
                        mPullToRefreshListView.setPullLoadEnabled(true);
                    }else {
                        mPullToRefreshListView.setPullLoadEnabled(false);
                    }
                    JSONArray jsonArr = jsonobj.getJSONArray("list");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        ShowCategoryItemBean item = new ShowCategoryItemBean() ;
                        JSONObject obj = jsonArr.getJSONObject(i);
                        item.setTitle(Util.getJsonStr(obj,"name"));
                        item.setContent(Util.getJsonStr(obj,"summary"));
                        item.setAddtime(Util.getJsonStr(obj, "addtime"));
                        item.setId(Util.getJsonStr(obj, "id"));
                        item.setPhoto(Util.getJsonStr(obj,"photo"));
                        mDatas.add(item);
                    }

                    // Once the loaded page reaches the last index, the list is told there is
                    // nothing more to load.
                    if (currentPage == totalPage) {//即页等于总页 达到最后一页
                        mPullToRefreshListView.setHasMoreData(false);//没有更多数据
                    }

                    // The adapter is created on the first successful reply and wraps mDatas, so
                    // later replies only need to notify it.
                    if (mAdapter == null) {
                        mAdapter = new ShowShiLiaoCategoryAdapter(this, mDatas, R.layout.showcategory_list_item);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                Log.e("Doe", "获取食疗列表错误");
                e.printStackTrace();
            }
        }
    }
}
