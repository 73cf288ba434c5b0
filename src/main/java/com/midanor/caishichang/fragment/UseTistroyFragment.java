/*
 * Shows the user's coin usage history in a pull-to-refresh list, fetched in pages of 12.
 * onActivityCreated reads the token from preferences, builds the list and sends the first request.
 * Each GetStrAsyncTask calls back into complete, which parses the JSON and either replaces the
 * list (page 0) or appends to it. complete also works out the last page and creates the adapter or
 * refreshes it. Pulling down resets to page 0, and loading more advances currentPage before
 * requesting again. All of these paths share mDatas and the paging fields.
 */
package com.midanor.caishichang.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.CoinAdapter;
import com.midanor.caishichang.data.CoinBean;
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
 * 菜币使用历史 (在订单中使用的菜币)
 */
public class UseTistroyFragment extends Fragment implements GetStrAsyncTask.OnCompleteListener {
    /**
     * Preferences file holding the login token sent with each request.
     */
    SharedPreferences pre;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView productListView;
    CoinAdapter mAdapter;
    /**
     * The same list object is handed to the adapter and then changed in place, so
     * notifyDataSetChanged sees new rows.
     */
    List<CoinBean> mDatas = new ArrayList<CoinBean>();
    /**
     * Zero-based index of the last page, derived from num in complete.
     */
    int totalPage;
    /**
     * Total record count reported by the server.
     */
    int num = 0;
    /**
     * Zero-based page being requested; page 0 replaces the list, higher pages append.
     */
    int currentPage = 0;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.use_method_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before getDataFromService, which reads the token from pre.
        pre = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
        // The list views are set up before the request because complete touches
        // mPullToRefreshListView.
        initView();
        getDataFromService();
    }

    private void initView() {
        TextView emptyView = (TextView) getView().findViewById(R.id.id_empty);
        emptyView.setText("暂无使用记录");
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.refresh_list);
        mPullToRefreshListView.setOnRefreshListener(new ReFresh());
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        // The inner ListView, which holds the adapter and empty view rather than the refresh
        // wrapper.
        productListView = mPullToRefreshListView.getRefreshableView();
        // The empty text shows whenever the adapter has no rows, and also before the first
        // response.
        productListView.setEmptyView(emptyView);
        productListView.setBackgroundColor(Color.parseColor("#ffffff"));
        productListView.setSelector(R.color.transparent);
        // White divider at zero height, so rows sit flush with no visible separator.
        productListView.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
        productListView.setDividerHeight(0);
    }

    /**
     * Builds the request for currentPage. The page size sent here (12) must match the 12 used in
     * complete to compute totalPage.
     */
    private void getDataFromService() {
        Map<String, String> map = new HashMap<>();
        // A missing token is sent as an empty string.
        map.put("token", pre.getString("pref_token", ""));
        map.put("num", "12");
        map.put("page", currentPage + "");
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(this);
        // Runs on its own cached pool rather than AsyncTask's shared serial executor; the result
        // comes back through complete.
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.example/api/?action=jinbi&control=list", map);
    }

    @Override
    public void complete(String result) {
        // Both refresh indicators stop first, so they end even when the response is empty or
        // unparsable.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.setLastUpdatedLabel(mDateFormat.format(new Date()));
        // An empty response only toasts; the rows already shown stay.
        if (TextUtils.isEmpty(result)) {
            Util.showToast(getActivity(), "获取数据失败!");
            return;
        }
        // Turns each literal null into an empty string before parsing, so a JSON null field is
        // read as empty text.
        result = result.replace("null", "\"\"");
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("returns");
            // "0" shows the server's message and "1" is success; any other code changes nothing
            // beyond stopping the indicators.
            if ("0".equals(code)) {
                Util.showToast(getActivity(), obj.getString("message"));
            } else if ("1".equals(code)) {
                num = obj.getInt("num");
                // Counts whole pages minus one to get the last zero-based index. For example, num
                // 30 gives 30/12 = 2 with remainder 6, so totalPage 2 (pages 0–2), while num 24
                // gives 2 − 1 = 1 (pages 0–1).
                totalPage = num / 12 - ((num % 12) == 0 ? 1 : 0);
                // num 0 would give 0 − 1 = −1, so it is clamped to page 0.
                if (totalPage < 0) {
                    totalPage = 0;
                }
                // On page 0 a refresh replaces old rows instead of appending to them.
                if (currentPage == 0) {
                    mDatas.clear();
                }
                JSONArray arry = obj.getJSONArray("list");
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject o = arry.getJSONObject(i);
                    CoinBean bean = new CoinBean();
                    bean.setTime(Util.getJsonStr(o, "addtime"));
                    bean.setNum(Util.getJsonStr(o, "jinbi"));
                    bean.setDdno(Util.getJsonStr(o, "ddno"));
                    mDatas.add(bean);
                }
                // Once the page just loaded is the last one, load-more stops; for example, with
                // num 30 that happens after page 2.
                if (currentPage >= totalPage) {
                    mPullToRefreshListView.setHasMoreData(false);
                }
                // The first success creates the adapter over mDatas; later ones only notify
                // because the adapter already holds that list.
                if (mAdapter == null) {
                    mAdapter = new CoinAdapter(getActivity(), mDatas, R.layout.use_history_item_view);
                    mAdapter.isTistory(false);
                    productListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restarts paging so complete clears mDatas before adding page 0.
            currentPage = 0;
            num = 0;
            getDataFromService();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Advances the page before the request, and complete appends the returned rows.
            currentPage++;
            getDataFromService();
        }
    }
}
