/*
 * Shows a paged history of sign-in rewards in a pull-to-refresh list. onActivityCreated sets up
 * the list and requests page 0. GetStrAsyncTask hands the raw response to complete, which stops
 * the refresh indicators, checks the "returns" code and passes a successful body to
 * getDataFromJson. That method turns each entry into a CoinBean, appending it to mDatas or, for
 * page 0, replacing the list's contents; the adapter shares that list and redraws. The ReFresh
 * listener drives paging by resetting or advancing currentPage before each request, so the value
 * seen when a response arrives is the page that was asked for.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.CoinAdapter;
import com.midanor.caishichang.data.CoinBean;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.utils.Util;
import com.midanor.caishichang.view.LinearAndPointView;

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

public class TistroySignFragment extends Fragment implements GetStrAsyncTask.OnCompleteListener {
    private LayoutInflater inflater;
    private LinearLayout mLinearLayout;
    private LinearAndPointView mLinearPoint;
    private DisplayMetrics dis;
    SharedPreferences pre;
    private PullToRefreshListView mPullToRefreshListView;
    private TextView mEmptyView;
    private ListView productListView;
    CoinAdapter mAdapter;
    /**
     * Backing list shared with mAdapter once the adapter exists; it is changed in place, so
     * notifyDataSetChanged alone redraws the rows.
     */
    List<CoinBean> mDatas = new ArrayList<CoinBean>();
    /**
     * Zero-based index of the last page, derived from num at 12 items per page.
     */
    int   totalPage;
    /**
     * Total item count reported by the server in the latest successful response.
     */
    int num=0;
    /**
     * Zero-based page sent as the "page" parameter; 0 means a fresh load that replaces the list
     * instead of appending.
     */
    int currentPage=0;

    /**
     * Label format for the last-update time, month-day then hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater=inflater;
        return inflater.inflate(R.layout.use_method_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dis = getActivity().getResources().getDisplayMetrics();
        pre = getActivity().getSharedPreferences("zscsc", Context.MODE_PRIVATE);
       // pre must be set before the request because getDataFromService reads the token from it,
       // and initView must run first because complete uses the refresh view and list it finds.
       initView();
       getDataFromService();
    }

    private void initView() {
        mEmptyView = (TextView) getView().findViewById(R.id.id_empty);
        mEmptyView.setText("暂无签到历史");
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.refresh_list);
        mPullToRefreshListView.setOnRefreshListener(new ReFresh());
        // The pull-up drag is off while scroll loading is on, so more pages are loaded by
        // scrolling rather than by dragging.
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        productListView = mPullToRefreshListView.getRefreshableView();
        // The text view replaces the list whenever the adapter has no rows, including before the
        // first response arrives.
        productListView.setEmptyView(mEmptyView);

        setAttr(productListView);
    }

    /**
     * The divider has zero height, so rows sit with no visible gap, and the transparent selector
     * hides the press highlight.
     */
    private void setAttr(ListView listView) {
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        listView.setSelector(R.color.transparent);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(new ColorDrawable(Color.parseColor("#ffffff")));
        listView.setDividerHeight(0);
        listView.setCacheColorHint(R.color.transparent);

    }


    private void getDataFromService() {
        Map<String, String> map = new HashMap<>();
        // When no token is stored, an empty string is sent.
        map.put("token", pre.getString("pref_token", ""));
        // A page size of 12 matches the divisor used in getDataFromJson.
        map.put("num", "12");
        map.put("page", currentPage +"");
        GetStrAsyncTask task = new GetStrAsyncTask();
        task.setOnCompleteListener(this);
        // Each request gets a new cached thread pool, and the result comes back through complete.
        task.executeOnExecutor(Executors.newCachedThreadPool(),"https://api.example/api/?action=qiandao&control=list",map);
    }

    public void addUseTistoryItem(String title,  String content,String datetimes) {
        final LinearLayout child = (LinearLayout) inflater.inflate(R.layout.use_history_item_view, mLinearLayout, false);
        TextView tv_title = (TextView) child.findViewById(R.id.id_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) child.findViewById(R.id.id_content);
        tv_content.setText(content);
        TextView tv_date = (TextView) child.findViewById(R.id.id_date);
        tv_date.setText(datetimes);
        mLinearLayout.addView(child);
        mLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int y = child.getTop();
                mLinearPoint.addPoint((int) (y+(18 * dis.density)));
            }
        });

    }

    @Override
    public void complete(String result) {
        // Both indicators are stopped before any check, so an empty or failed response still ends
        // the refresh animation.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        // An empty result only shows a toast; the list and currentPage are left as they are.
        if (TextUtils.isEmpty(result)) {
            Util.showToast(getActivity(), "获取数据失败!");
            return;
        } else {
            // Every occurrence of the text null becomes an empty JSON string, so null fields are
            // read back as empty text.
            result = result.replace("null", "\"\"");
            JSONObject obj = null;
            try {
                obj = new JSONObject(result);
                String code = obj.getString("returns");
                // "0" shows the server's message and "1" carries data; any other code is ignored.
                if ("0".equals(code)) {
                    Util.showToast(getActivity(), obj.getString("message"));
                } else if ("1".equals(code)) {
                   getDataFromJson(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getDataFromJson(JSONObject obj) {

        try {
            num=obj.getInt("num");
            // Last page index, worked through: num = 25 gives 25/12 - 0 = 2 (pages 0 to 2), num =
            // 24 gives 2 - 1 = 1, and num = 0 gives -1, which the next line clamps to 0.
            totalPage=num/12-((num%12)==0?1:0);
            if(totalPage<0){totalPage=0;}
            // Page 0 replaces the earlier rows; later pages append to them.
            if (currentPage==0){
                mDatas.clear();}
            JSONArray arry = obj.getJSONArray("list");
            for (int i = 0; i < arry.length(); i++) {
                JSONObject o = arry.getJSONObject(i);
                CoinBean bean = new CoinBean();
                bean.setTime( Util.getJsonStr(o,"addtime"));
                bean.setNum( Util.getJsonStr(o,"jinbi"));
                // Every entry gets the same fixed status text; only the time and the coin amount
                // come from the server.
                bean.setDdno("签到成功");
                mDatas.add(bean);
            }
            // Once the requested page reaches the last index, the list is told there is no more
            // data.
            if(currentPage>=totalPage){
                mPullToRefreshListView.setHasMoreData(false);}
            // The adapter is created on the first successful response and bound to mDatas; after
            // that a change notification is enough.
            if (mAdapter==null){
                mAdapter=new CoinAdapter(getActivity(),mDatas,R.layout.use_history_item_view);
                mAdapter.isTistory(true);
                productListView.setAdapter(mAdapter);
            }else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time gives an empty label; setLastUpdateTime passes the current clock, so that
        // case does not arise there.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    class ReFresh implements PullToRefreshBase.OnRefreshListener<ListView>{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull-down restarts at page 0, and the response for that page clears mDatas before
            // rows are added.
            currentPage=0;
            num=0;
            getDataFromService();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The page is advanced before the request, so the response handler sees the page the
            // data belongs to.
            currentPage++;
            getDataFromService();
        }
    }
}
