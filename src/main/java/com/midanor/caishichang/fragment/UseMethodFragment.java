/*
 * Fetches one fixed piece of HTML content and shows it in a WebView. onActivityCreated finds the
 * WebView and starts the request. complete renders the "content" field only when "returns" is "1".
 * An empty result, any other code or unparsable JSON leaves the view unchanged.
 */
package com.midanor.caishichang.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.utils.GetStrAsyncTask;
import com.midanor.caishichang.view.LinearAndPointView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UseMethodFragment extends BaseFragment implements GetStrAsyncTask.OnCompleteListener {
    private LayoutInflater inflater;
    private LinearLayout mLinearLayout;
    private LinearAndPointView mLinearPoint;
    private DisplayMetrics dis;
    WebView mWebview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.use_method_fragmentofmethod, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dis = getActivity().getResources().getDisplayMetrics();
        // The WebView must be found before addData runs, because complete writes into it.
        mWebview = (WebView) getView().findViewById(R.id.webview);
        addData();
    }

    private void addData() {
        Map<String, String> map = new HashMap<>();
        // The token comes from the base class preferences and is sent as an empty string when none
        // is stored.
        map.put("token", mPreferences.getString("pref_token", ""));
        // The content id is fixed, so every visit requests the same page.
        map.put("id","17");
        // The dialog and its loading message are handed to the task rather than shown here.
        ProgressDialog mdialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mdialog.setMessage("正在获取数据...");
        GetStrAsyncTask task = new GetStrAsyncTask(mdialog);
        task.setOnCompleteListener(this);
        task.executeOnExecutor(Executors.newCachedThreadPool(), "https://api.example/api/?action=pweb&control=content", map);
    }

    public void addUseMethodItem(String title, String content) {
        final LinearLayout child = (LinearLayout) inflater.inflate(R.layout.use_method_item_view, mLinearLayout, false);
        TextView tv_title = (TextView) child.findViewById(R.id.id_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) child.findViewById(R.id.id_content);
        tv_content.setText(content);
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
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject obj = new JSONObject(result);
                String code = obj.getString("returns");
                if ("1".equals(code)) {

                   // The HTML is loaded with an empty base URL and an empty history URL, and is
                   // read as UTF-8.
                   mWebview.loadDataWithBaseURL("",obj.getString("content"),"text/html", "utf-8","");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
