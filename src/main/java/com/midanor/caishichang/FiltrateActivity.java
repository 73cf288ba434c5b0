/*
 * Lets the user pick a subcategory from a two-column list and returns its id to the caller. A
 * background task reads the local category table: rows with tid 1023 become the left-column names,
 * and each row's children, found by a tid equal to that row's id, become the matching right-column
 * list. When loading ends, the adapters are built on the row stored in the static leftPosition.
 * Left clicks swap the right list, and a right click ends the activity with RESULT_OK.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.adapter.LeftRegionAdapter;
import com.midanor.caishichang.adapter.RightRegionAdapter;
import com.midanor.caishichang.model.CaiPuShiLiaoItemBean;
import com.midanor.caishichang.utils.DataBaseControl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class FiltrateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtrate);
        setTitle("产地直供筛选");
        initView();

        addData();
    }

    private void addData() {
        MyDbAsyncTask myDbAsyncTask = new MyDbAsyncTask();
        // The task runs on its own cached thread pool; the adapters the click listeners use are
        // created only in onPostExecute.
        myDbAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), null);
    }

    private void initView() {
        leftList = (ListView) findViewById(R.id.list_big_category);
        leftList.setOnItemClickListener(new LeftItemClick());
        rightList = (ListView) findViewById(R.id.list_small_category);
        rightList.setOnItemClickListener(new RightItemClick());
    }

    private RightRegionAdapter rightItemAdapter;
    private LeftRegionAdapter leftItemAdapter;

    /**
     * mRightDatas must hold an entry at leftPosition, so the loaded data needs at least
     * leftPosition + 1 groups.
     */
    private void setRegionSelect() {
        leftItemAdapter = new LeftRegionAdapter(this, mRightTv);
        rightItemAdapter = new RightRegionAdapter(this,
                mRightDatas.get(leftPosition));
        // Tells the left adapter which row is highlighted.
        leftItemAdapter.setlPosition(leftPosition);
        leftList.setAdapter(leftItemAdapter);
        rightList.setAdapter(rightItemAdapter);

    }

    class LeftItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Gives the existing right adapter the new group's list instead of building a new
            // adapter.
            rightItemAdapter.setData(mRightDatas.get(position));
            leftItemAdapter.setlPosition(position);
            leftPosition = position;
        }

    }

    /**
     * Static, so the last chosen left row outlives this activity and setRegionSelect reopens it
     * next time.
     */
    public static int leftPosition = 0;

    class RightItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            // id is the row id the right adapter reports for the clicked item; it is returned as a
            // long under "pid".
            intent.putExtra("pid", id);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private ListView leftList;
    private ListView rightList;

    /**
     * Index i of mRightDatas holds the children of the left-column name at index i of mRightTv.
     */
    List<List<CaiPuShiLiaoItemBean>> mRightDatas = new ArrayList<List<CaiPuShiLiaoItemBean>>();
    List<String> mRightTv = new ArrayList<String>();

    class MyDbAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DataBaseControl dbControl = DataBaseControl
                    .getInstance(FiltrateActivity.this);
            dbControl.open();
            // The columns are read by position below: 0 id, 1 tid, 2 name, 3 by1.
            Cursor cursor = dbControl.select("category", new String[]{"id",
                            "tid", "name", "by1"}, "tid=?",
                    new String[]{"1023"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mRightTv.add(cursor.getString(2));
                    // Runs a nested query for each top-level row while the outer cursor is still
                    // open; each child cursor is closed after its list is built.
                    Cursor small_cursor = dbControl.select("category",
                            new String[]{"id", "tid", "name", "by1"},
                            "tid=?", new String[]{cursor.getString(0)});
                    if (small_cursor != null) {
                        List<CaiPuShiLiaoItemBean> tempList = new ArrayList<CaiPuShiLiaoItemBean>();
                        while (small_cursor.moveToNext()) {
                            CaiPuShiLiaoItemBean item = new CaiPuShiLiaoItemBean();
                            item.setId(small_cursor.getString(0));
                            item.setTid(small_cursor.getString(1));
                            item.setTitle(small_cursor.getString(2));
                            // by1 is stored as the item's photo.
                            item.setPhoto(small_cursor.getString(3));
                            tempList.add(item);
                        }
                        mRightDatas.add(tempList);
                        small_cursor.close();
                    }
                }
                cursor.close();
            }
            dbControl.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after both lists are filled.
            setRegionSelect();
        }

    }

}
