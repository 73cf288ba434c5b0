/*
 * Shows a list of shop categories read from the local database and opens CanteenActivity from it.
 * initView builds the list from category rows through initClassView, and a tapped row passes its
 * food id as "pid". The two text links open the same activity, passing "near" or "hot" as
 * "canteenType".
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.adapter.FoodAdapter;
import com.midanor.caishichang.data.FoodBean;
import com.midanor.caishichang.utils.DataBaseControl;

import java.util.ArrayList;
import java.util.List;

public class FoodActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filled once by initClassView and shared with both adapters created in this activity, so the
     * list shows whatever rows were added here.
     */
    List<FoodBean> mDatas=new ArrayList<>();
    ListView listView;
    FoodAdapter foodAdapter;
    TextView canteenNear,canteenHot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        setTitle("美食订餐");
        initView();
    }

    private void initView() {
        listView= (ListView) findViewById(R.id.food_list);
        // Must run after listView is assigned, because initClassView calls listView.setAdapter; it
        // also fills mDatas before the adapter below is built.
        initClassView();
        // This replaces the adapter set in initClassView with a new one over the same already
        // filled mDatas list.
        foodAdapter=new FoodAdapter(this,mDatas,R.layout.food_cooking_item);
        listView.setAdapter(foodAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter at the tapped position, so it is the FoodBean
                // built from the matching category row.
                FoodBean foodBean= (FoodBean) parent.getItemAtPosition(position);
                Intent intent=new Intent(FoodActivity.this,CanteenActivity.class);
                intent.putExtra("pid",foodBean.getFoodId());
                startActivity(intent);
            }
        });
        canteenNear= (TextView) findViewById(R.id.canteen_near);
        canteenHot= (TextView) findViewById(R.id.canteen_hot);
        canteenNear.setOnClickListener(this);
        canteenHot.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One intent serves both links; only the "canteenType" extra differs, and clicks on any
        // other view start nothing.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.canteen_near:
                intent.setClass(this,CanteenActivity.class);
                intent.putExtra("canteenType","near");
                startActivity(intent);
                break;
            case R.id.canteen_hot:
                intent.setClass(this,CanteenActivity.class);
                intent.putExtra("canteenType","hot");
                startActivity(intent);
                break;
        }
    }
    //初始化商家分类
    private void initClassView() {
        // The database is opened before the query and closed after the cursor is read, even when
        // select returns null.
        DataBaseControl controller=DataBaseControl.getInstance(this);
        controller.open();
        String[] columns = new String[]{
                "id", "name","by1"
        };
        // Selects id, name and by1 from category rows whose tid is "1012"; the cursor indexes 0, 1
        // and 2 below follow this column order.
        Cursor cursor = controller.select("category",columns, "tid=?", new String[]{"1012"});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String img="http://market.example/"+cursor.getString(2);
                String name=cursor.getString(1);
                String id=cursor.getString(0)  ;
                FoodBean foodBean=new FoodBean(img,name,id);
                mDatas.add(foodBean);
            }
            cursor.close();
        }
        controller.close();
        foodAdapter=new FoodAdapter(this,mDatas,R.layout.food_cooking_item);
        listView.setAdapter(foodAdapter);
    }
}
