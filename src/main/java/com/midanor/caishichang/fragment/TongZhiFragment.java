/*
 * Lists notices in a pull-to-refresh list, 12 at a time, optionally filtered by a search keyword.
 * The Frash listener and updataForKey set currentPage and num, then call addData, which sends the
 * request. GetStrAsyncTask reports back through complete, which parses the response and fills
 * mDatas; the adapter shares that list. On failure, complete steps currentPage back by one.
 * Tapping a row opens ShowWebContentActivity with that notice's id.
 */
package com.midanor.caishichang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.adapter.TongZhiAdapter;
import com.midanor.caishichang.model.TongZhiItemBean;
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
 * 通知fragment
 */
public class TongZhiFragment extends BaseFragment implements GetStrAsyncTask.OnCompleteListener {
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Shared with mTongZhiAdapter once the adapter is created, so changes here need only a change
     * notification.
     */
    private List<TongZhiItemBean> mDatas = new ArrayList<>();
    private TongZhiAdapter mTongZhiAdapter = null;
    /**
     * Total notice count; 0 means the total has not yet been read since the last reset.
     */
    int num = 0;
    int currentPage = 0;
    /**
     * Zero-based index of the last page.
     */
    int totalPage;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tongzhi, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.id_tongzhi_list);
        mPullToRefreshListView.setOnRefreshListener(new Frash());
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // With the pull-up drag off and scroll loading on, later pages are requested by scrolling
        // to the end.
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        setAttr(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowWebContentActivity.class);
                // position indexes mDatas directly, the same list the adapter was built on.
                intent.putExtra("id", mDatas.get(position).getId());
                // The detail screen receives a fixed endpoint query along with the notice id.
                intent.putExtra("uri", "?action=product&control=gonggao");
                startActivity(intent);

            }
        });
        // The initial load asks for page 0 with whatever keyword is already set.
        addData("0");
    }

    private void setAttr(ListView listView) {
        listView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        // Side padding of 15dp and a 1px grey divider separate the rows.
        listView.setPadding(Util.dp2px(getActivity(), 15), 0, Util.dp2px(getActivity(), 15), 0);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(new ColorDrawable(Color.parseColor("#dfdede")));
        listView.setDividerHeight(1);

    }

    private void addData(String page) {
        Log.i("zhang","调用了tongzhi");
        Map<String, String> map = new HashMap<>();
        // The pid value is fixed, and the page size of 12 matches the divisor in complete.
        map.put("pid", "4");
        map.put("page", page);
        map.put("num", "12");
        // An empty or null keyword leaves the filter out, so all notices are listed.
        if (!TextUtils.isEmpty(mKeyWord)) {
            map.put("keyword", mKeyWord);
        }
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(this);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.example/api/?action=product&control=listdg", map);
    }

    @Override
    public void complete(String result) {
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        if (TextUtils.isEmpty(result)) {
            Util.showToast(getActivity(), "获取数据失败!");
            // the page that failed is asked for again on the next load
            currentPage = Math.max(currentPage - 1, 0);
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            String code = obj.getString("returns");
            if ("0".equals(code)) {
                Util.showToast(getActivity(), obj.getString("message"));
                currentPage = Math.max(currentPage - 1, 0);
            } else if ("1".equals(code)) {
                // The total is read only on the first successful response after a reset and kept
                // for later pages: num = 30 gives 30/12 - 0 = 2 (pages 0 to 2), and num = 36 gives
                // 3 - 1 = 2.
                if (num == 0) {
                    num = obj.getInt("num");
                    totalPage = num / 12 - ((num % 12) == 0 ? 1 : 0);
                    if (totalPage < 0) {
                        totalPage = 0;
                    }
                }
                // A response for page 0 replaces the list; later pages append to it.
                if (currentPage == 0) {
                    mDatas.clear();
                }
                JSONArray array = obj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    TongZhiItemBean itemBean = new TongZhiItemBean();
                    JSONObject Itemobj = array.getJSONObject(i);
                    itemBean.setTitle(Util.getJsonStr(Itemobj, "name"));
                    itemBean.setContent(Util.getJsonStr(Itemobj, "content"));
                    itemBean.setTime(Util.getJsonStr(Itemobj, "addtime"));
                    itemBean.setId(Util.getJsonStr(Itemobj, "id"));
                    mDatas.add(itemBean);
                }
                // Loading stops only when the page just received equals the last index; with num =
                // 30 that happens on page 2.
                if (currentPage == totalPage) {
                    mPullToRefreshListView.setHasMoreData(false);
                }
                // The adapter is created on the first successful response; later responses only
                // notify it.
                if (mTongZhiAdapter == null) {
                    mTongZhiAdapter = new TongZhiAdapter(getActivity(), mDatas, R.layout.public_information_item);
                    mListView.setAdapter(mTongZhiAdapter);
                } else {
                    mTongZhiAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            Log.e("Zhang","获取通知错误");
            e.printStackTrace();
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    @Override
    public void updataForKey(String keyWord) {
        // addData reads mKeyWord from the base class when it builds the next request.
        this.mKeyWord = keyWord;
        // Resetting num makes the next response recompute the total for the new filter, and page 0
        // clears the old rows.
        currentPage = 0;
        num = 0;
        addData("0");
    }

    class Frash implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same reset as a keyword change, but the current keyword is kept.
            currentPage = 0;
            num = 0;
            addData("0");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page advances before the request; if the request fails, complete steps it back.
            currentPage++;
            addData(currentPage + "");
        }
    }

}
