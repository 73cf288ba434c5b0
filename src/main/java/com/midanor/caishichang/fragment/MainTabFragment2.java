/*
 * Shows a market category screen: a list of categories, a two-column grid of the selected
 * category's subcategories, a delivery-area text and a header advert image. After the activity is
 * created, it posts the saved location and city to the category endpoint, and complete() parses
 * the reply into mShiChangClassBeans and shows the first category. Choosing a category in the list
 * updates the static mPosition, swaps the grid data and starts MyDbAsyncTask, which loads that
 * category's advert into the shared mAdvertBean. The grid's click handler depends on mPosition
 * naming the category whose items are shown.
 */
package com.midanor.caishichang.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midanor.caishichang.R;
import com.midanor.caishichang.ShowWebContentActivity;
import com.midanor.caishichang.activity.DangKouListActivity;
import com.midanor.caishichang.adapter.ClassGoodsAdapter;
import com.midanor.caishichang.adapter.ShiChangClassItemAdapter;
import com.midanor.caishichang.commons.RecyclerItemClickListener;
import com.midanor.caishichang.data.AdvertBean;
import com.midanor.caishichang.data.ClassGoodsBean;
import com.midanor.caishichang.data.ShiChangClassBean;
import com.midanor.caishichang.utils.AdvertClickListener;
import com.midanor.caishichang.utils.DisplayImgOptionFactory;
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

public class MainTabFragment2 extends BaseFragment implements View.OnClickListener, GetStrAsyncTask.OnCompleteListener {

    /**
     * One instance is handed to the advert click listener and to each ClassGoodsAdapter;
     * MyDbAsyncTask changes its fields in place and never replaces it.
     */
    AdvertBean mAdvertBean = new AdvertBean();

    /**
     * Index into mShiChangClassBeans of the selected category. Because it is static, it is shared
     * by every instance of this fragment, and the grid click handler reads it.
     */
    public static int mPosition = 0;
    private ImageView mIv_head_advert;//广告图片
    private ClassOnItemCLick classOnItemCLick = new ClassOnItemCLick();

    private ListView classListView;
    private TextView mServiceSuoMin;
    private TextView mAddress;//送达地址
    private RecyclerView mRecyclerView;

    //声明一个list
    List<ShiChangClassBean> mShiChangClassBeans = new ArrayList<>();
    private ShiChangClassItemAdapter classAdapter;
    private ClassGoodsAdapter goodsAdapter;


    private DisplayMetrics mDisplayMetrics;
    private GridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before changeImageHeight, which sizes the advert from the screen width.
        mDisplayMetrics = getResources().getDisplayMetrics();
        View v = inflater.inflate(R.layout.main_tab_2, container, false);

        classListView = (ListView) v.findViewById(R.id.classListView);

        mServiceSuoMin = (TextView) v.findViewById(R.id.service_suomin);
        mServiceSuoMin.setOnClickListener(this);

        mAddress = (TextView) v.findViewById(R.id.address);

        //广告图片
        mIv_head_advert = (ImageView) v.findViewById(R.id.iv_head_advert);
        // The bean is still empty at this point; its fields are filled once the advert request
        // finishes.
        mIv_head_advert.setOnClickListener(new AdvertClickListener(getActivity(),mAdvertBean));
        changeImageHeight(mIv_head_advert);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up through getView(), which is only non-null once onCreateView has returned its
        // view.
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rvList);
        layoutManager = new GridLayoutManager(getView().getContext(), 2);
        initGoodsView();
        // The grid gets its layout manager and click listener first, so complete() only has to
        // attach an adapter when the category reply arrives.
        getClassData();
    }

    private void initGoodsView() {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),DangKouListActivity.class);
                        // position indexes the item list of the category at mPosition, so the grid
                        // must be showing that same list; complete() and ClassOnItemCLick always
                        // update both together.
                        intent.putExtra("pid",mShiChangClassBeans.get(MainTabFragment2.mPosition).getList().get(position).getCategoryId());
                        intent.putExtra("title",mShiChangClassBeans.get(MainTabFragment2.mPosition).getList().get(position).getSubClassName());
                        startActivity(intent);
                    }
                }));

    }

    private void addData(String classId) {
        // doInBackground sends the category id as the action_type parameter; a new cached pool is
        // created for every call.
        new MyDbAsyncTask().executeOnExecutor(Executors.newCachedThreadPool(), classId);
    }

    private void getClassData() {

        Map<String,String> map2 = new HashMap<String,String>();
        // Missing preferences are sent as empty strings; latitude goes out under longlaty and
        // longitude under longlatx.
        map2.put("longlaty",mPreferences.getString("latitude",""));
        map2.put("longlatx",mPreferences.getString("longitude",""));
        map2.put("city",mPreferences.getString("pref_current_city",""));
        map2.put("area",mPreferences.getString("pref_current_region",""));
        ProgressDialog dialog1 = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog1.setMessage("数据加载中...");
        GetStrAsyncTask task1 = new GetStrAsyncTask(dialog1);
        task1.setOnCompleteListener(this);
        // The reply comes back through complete(), since this fragment registered itself as the
        // listener.
        task1.executeOnExecutor(Executors.newCachedThreadPool(), "https://market.example/api/?action=product&control=shichang",map2);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.service_suomin:
                intent.setClass(getActivity(),ShowWebContentActivity.class);
                intent.putExtra("id","20");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void complete(String result) {
        if(checkIsOk(result)) {
            // The old list is cleared only after checkIsOk accepts the reply, so a rejected or
            // empty reload keeps the categories already shown.
            mShiChangClassBeans.clear();

            String id;
            String name;
            String peisong;
            JSONArray arr;
            try {
                // Expected shape: a top-level list array of categories, each with id, name,
                // peisong and a list object. That object holds its own list array of
                // subcategories, each with name, id and is_hot. A missing list key throws.
                JSONObject jsObj = new JSONObject(result);
                arr = jsObj.getJSONArray("list");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsoObj = arr.getJSONObject(i);

                    ShiChangClassBean clbean = new ShiChangClassBean();
                    id = Util.getJsonStr(jsoObj,"id");
                    clbean.setId(id);

                    name = Util.getJsonStr(jsoObj,"name");
                    clbean.setName(name);

                    peisong = Util.getJsonStr(jsoObj,"peisong");
                    clbean.setPeisong(peisong);
                    JSONObject jsObject = jsoObj.getJSONObject("list");
                    String sId;
                    String sName;
                    String sIsHot;
                    JSONArray sList = jsObject.getJSONArray("list");
                    ClassGoodsBean sdbean;
                    List<ClassGoodsBean> sdList = new ArrayList<>();
                    for(int j=0;j<sList.length();j++) {
                        JSONObject sjsoObject = sList.getJSONObject(j);
                        sdbean = new ClassGoodsBean();

                        sName = Util.getJsonStr(sjsoObject,"name");
                        sdbean.setSubClassName(sName);
                        sId = Util.getJsonStr(sjsoObject,"id");
                        sdbean.setCategoryId(sId);

                        sIsHot = Util.getJsonStr(sjsoObject,"is_hot");
                        sdbean.setIsHot(sIsHot);

                        sdList.add(sdbean);
                    }

                    clbean.setList(sdList);

                    mShiChangClassBeans.add(clbean);
                }

                // A fresh list adapter is built over mShiChangClassBeans on every successful load.
                classAdapter = new ShiChangClassItemAdapter(getActivity(),mShiChangClassBeans);
                classListView.setAdapter(classAdapter);
                classListView.setOnItemClickListener(classOnItemCLick);

                // The first category is shown by default, and mPosition follows it for the grid's
                // click handler.
                if(mShiChangClassBeans!=null && mShiChangClassBeans.size()>0){
                    // A reload always returns to the first category, so mPosition is reset to
                    // match the grid, the advert request and the address text set below.
                    mPosition = 0;
                    goodsAdapter = new ClassGoodsAdapter(mAdvertBean, mShiChangClassBeans.get(0).getList(), getActivity());
                    mRecyclerView.setAdapter(goodsAdapter);
                    addData(mShiChangClassBeans.get(0).getId());
                    mAddress.setText(mShiChangClassBeans.get(0).getPeisong());
                }

            } catch (JSONException e) {
                // A parse error stops the whole load: categories added before it stay in
                // mShiChangClassBeans, but the list and grid keep whatever adapters they had.
                e.printStackTrace();
            }

        }
    }

     private void changeImageHeight(View imageView) {
        ViewGroup.LayoutParams pm = imageView.getLayoutParams();
        // Height is 0.29 of a quarter of the screen width, times three. For a 1080-pixel width:
        // 1080 / 4 = 270 by integer division, and 0.29 * 270 * 3.0 = 234.9, truncated to 234. The
        // params are changed in place before the view is first laid out.
        pm.height = (int) (0.29 * (mDisplayMetrics.widthPixels / 4) * 3.0);
    }

     public void updateData(boolean isUpdata){
         // true always reloads; false reloads only when no categories are loaded yet.
         if(isUpdata){
             Log.e("zhang","调用了");
             getClassData();
         }else if(mShiChangClassBeans ==null || mShiChangClassBeans.size()<=0) {
             Log.e("zhang","调用了");
             getClassData();
         }
     }

    class ClassOnItemCLick implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mPosition is set first because the grid click handler indexes through it.
            mPosition = position;

            classAdapter.setlPosition(mPosition);
            classAdapter.notifyDataSetChanged();

            String classId=mShiChangClassBeans.get(mPosition).getId();
            // Each selection starts a new advert request for that category's id.
            addData(classId);

            // Reuses the grid adapter when one exists and only replaces its item list.
            if(goodsAdapter!=null){
                goodsAdapter.setData(mShiChangClassBeans.get(position).getList());
            }else {
                goodsAdapter = new ClassGoodsAdapter(mAdvertBean, mShiChangClassBeans.get(position).getList(), getActivity());
                mRecyclerView.setAdapter(goodsAdapter);
            }
            mAddress.setText(mShiChangClassBeans.get(mPosition).getPeisong());
        }
    }

    /**
     * Posts a category id to the advert endpoint off the main thread and returns the raw reply as
     * a one-element list.
     */
    class MyDbAsyncTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... str) {

            List<String> list = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action_type", str[0]));
            String jsonResult = GetDataFromHttp.doPost("https://market.example/api/?action=guanggao&control=list", params);
            // Whatever doPost returns is kept, null included; checkIsOk returns false for null or
            // empty text, so such a reply changes nothing.
            list.add(jsonResult);

            return list;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            JSONObject jsObj;
            JSONArray list;
            for (int i = 0;result !=null && i < result.size(); i++) {
                if (checkIsOk(result.get(i))) {

                    try {
                        jsObj= new JSONObject(result.get(i));
                        list = jsObj.getJSONArray("list");
                        String imgUrl ;
                        String advUrl ;
                        String advKey ;
                        // Each entry overwrites the same bean, so only the last advert in the
                        // array is kept.
                        for (int j = 0; j < list.length(); j++) {
                            JSONObject jsoObj = list.getJSONObject(j);

                            imgUrl = Util.getJsonStr(jsoObj, "photo");
                            advUrl = Util.getJsonStr(jsoObj, "action_val");
                            advKey = Util.getJsonStr(jsoObj, "action_key");

                            mAdvertBean.setAdvKey(advKey);
                            mAdvertBean.setAdvUrl(advUrl);
                            mAdvertBean.setImgUrl(imgUrl);
                        }
                        // With at least one advert, the image is loaded from the site's base
                        // address plus the photo path. An empty array clears the bean and shows
                        // the bundled default image, so a previous category's advert does not
                        // linger.
                        if(list.length()>0) {
                            //广告图片
                            ImageLoader.getInstance().displayImage("http://market.example/" + mAdvertBean.getImgUrl(), mIv_head_advert, DisplayImgOptionFactory.getCustomImgOptions640());
                        }else{
                            mAdvertBean.setAdvKey("");
                            mAdvertBean.setAdvUrl("");
                            mAdvertBean.setImgUrl("");
                            mIv_head_advert.setImageResource(R.drawable.defalut_640x245);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

}
