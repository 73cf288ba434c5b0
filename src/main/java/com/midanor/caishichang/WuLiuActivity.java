/*
 * Shows shipment tracking for one order. onCreate reads the tracking number and a list of HTML
 * strings from the launching Intent, binds the two views, and then calls setData. setData shows
 * the number and renders only the first HTML string in the WebView.
 */
package com.midanor.caishichang;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;

import java.util.ArrayList;

public class WuLiuActivity extends BaseActivity {

    TextView mTvOrderNumber;
    WebView mTvWuliuMessage;
    String express_id;
    ArrayList<String> express_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_liu);
        setTitle("物流信息");
        // 初始化数据
        express_id = getIntent().getStringExtra("express_id");
        // Either extra may be missing from the Intent, so express_id or express_list can be null;
        // setData handles a null list.
        express_list = getIntent().getStringArrayListExtra("express_list");
        mTvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        mTvWuliuMessage = (WebView) findViewById(R.id.tv_wuliu_message);
        setData();
    }

    private void setData()
    {
        mTvOrderNumber.setText("单号:"+express_id);
        String message = "";
        // A null or empty list leaves message empty, so the WebView loads a blank page instead of
        // throwing.
        if (express_list!=null&&express_list.size()>0)
            message = express_list.get(0);
        // The null base URL loads the string as inline HTML with no origin for resolving relative
        // links.
        mTvWuliuMessage.loadDataWithBaseURL(null,message,"text/html", "utf-8", null);
    }
}
