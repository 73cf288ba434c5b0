/*
 * Shows the user's messages as a paged list. Pull-down reloads the first page and scrolling to the
 * end requests the next one. Every request goes through addData, and this activity's complete
 * callback handles every response. complete reads and updates the shared currentPage, num,
 * totalPage and mDatas. Page 0 replaces the list, later pages are appended, and loading stops once
 * the last page index computed from the server's total is reached. Tapping a row opens its content
 * in ShowWebContentActivity.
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

public class MyMessageActivity extends BaseActivity implements GetStrAsyncTask.OnCompleteListener{

		private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;

    private List<TongZhiItemBean> mDatas = new ArrayList<TongZhiItemBean>();
    private TongZhiAdapter mTongZhiAdapter = null;
    /**
     * Index of the last zero-based page, derived from num in complete.
     */
    int totalPage;    // 总页数
	/**
	 * Total message count reported by the server; 0 means it has not been read yet.
	 */
	int num = 0;
	int currentPage = 0; // 当前页
	// 创建一个以MM-dd HH:mm的SimpleDateFormat实例
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		setTitle("信息");

		initView();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_tongzhi_list);
		mPullToRefreshListView.setOnRefreshListener(new Frash());
		// Pull-up loading is off but scroll loading is on, so onPullUpToRefresh is the path that
		// requests later pages.
		mPullToRefreshListView.setPullLoadEnabled(false);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(true);

		mListView = mPullToRefreshListView.getRefreshableView();
		setAttr(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyMessageActivity.this, ShowWebContentActivity.class);
				// The row position indexes mDatas directly; the message id and the list endpoint
				// are passed as extras.
				intent.putExtra("id", mDatas.get(position).getId());
				intent.putExtra("uri", "?action=product&control=list_user_mynews");
				startActivity(intent);
			}
		});

		// Loads the first page as soon as the view is set up.
		addData("0");
	}

	private void setAttr(ListView mListView) {
		mListView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		mListView.setPadding(Util.dp2px(this, 15), 0, Util.dp2px(this, 15), 0);
		mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#dfdede")));
		mListView.setDividerHeight(1);
	}

	private void addData(String page) {
		Map<String, String> map = new HashMap<String, String>();
    	map.put("page", page);
		// The page size of 12 must match the 12 used to compute totalPage in complete.
		map.put("num", "12");
		// The token comes from the inherited pref field; an empty string is sent when none is
		// saved.
		map.put("token", pref.getString("pref_token", ""));
    	GetStrAsyncTask task = new GetStrAsyncTask();
    	task.setOnCompleteListener(this);
    	task.executeOnExecutor(Executors.newCachedThreadPool(),
            "https://market.example/api/?action=product&control=list_user_mynews", map);
	}

	class Frash implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting to 0 makes complete clear mDatas before adding the reloaded page.
			currentPage = 0;
			addData("0");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page counter is advanced before the request so complete sees which page arrived.
			currentPage ++;
			addData(currentPage+"");
		}
	};

    @Override
    public void complete(String result) {
        // Both refresh indicators are stopped and the time label is updated for every response,
        // including failed ones.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        setLastUpdateTime();
        if (TextUtils.isEmpty(result)) {
            Util.showToast(this, "获取数据失败!");
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                String code = obj.getString("returns");
                if("0".equals(code)) {
                    Util.showToast(this, obj.getString("message"));
                } else if ("1".equals(code)) {
                	// The total is read only while num is still 0, so a reported total of 0 is
                	// read again on the next response.
                	if (num == 0) {
						num = obj.getInt("num");
						// Gives the last zero-based page index: num 25 gives 2 - 0 = 2 (pages 0 to
						// 2), num 24 gives 2 - 1 = 1, and num 0 gives -1, which is clamped to 0
						// below.
						totalPage = num/12 - (num%12 == 0 ? 1:0);
						if (totalPage < 0) {
							totalPage = 0;
						}
					}
					// The first page replaces the list; later pages append to it.
					if(currentPage == 0) {
						mDatas.clear();
					}
					JSONArray array = obj.getJSONArray("list");
					for (int i =0; i<array.length(); i++) {
						TongZhiItemBean bean = new TongZhiItemBean();
						JSONObject item = array.getJSONObject(i);
						bean.setTitle(Util.getJsonStr(item, "name"));
						bean.setContent(Util.getJsonStr(item, "content"));
						bean.setTime(Util.getJsonStr(item, "addtime"));
						bean.setId(Util.getJsonStr(item, "id"));
						mDatas.add(bean);
					}
					// Reaching the last page index turns off further scroll loading.
					if (currentPage == totalPage) {
						mPullToRefreshListView.setHasMoreData(false);
					}
					// The adapter is created on the first successful response with a reference to
					// mDatas; later responses change that same list and only notify.
					if (mTongZhiAdapter == null) {
						mTongZhiAdapter = new TongZhiAdapter(MyMessageActivity.this, mDatas, R.layout.public_information_item);
						mListView.setAdapter(mTongZhiAdapter);
					} else {
						mTongZhiAdapter.notifyDataSetChanged();
					}
                }
            } catch (JSONException e) {
                Log.e("Zhang", "获取通知错误");
                e.printStackTrace();
            }
        }
    }


	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other value is shown as month-day hour:minute.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
