/*
 * Recently-viewed screen. It loads browse-history records from the local database into a grid and
 * opens the matching detail page when an item is tapped. Each record's "from" source is turned
 * into a numeric type code in setmDatas, and onItemClick later uses that code to choose the target
 * activity and its extras. The right-hand title button clears the list on screen and also deletes
 * every stored history row.
 */
package com.midanor.caishichang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.midanor.caishichang.activity.BaseActivity;
import com.midanor.caishichang.activity.ProductDetailActivity;
import com.midanor.caishichang.adapter.GoodsShouChanAdapter;
import com.midanor.caishichang.dao.BrowseHistoryManager;
import com.midanor.caishichang.dao.model.BrowseHistoryModel;
import com.midanor.caishichang.data.ShouChanItemBean;

import java.util.ArrayList;
import java.util.List;

public class LastBrowseActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private GridView gridView;
	private GoodsShouChanAdapter adapter;
	/**
	 * Grid contents. It is built once in setmDatas and shared with the adapter, so clearing it and
	 * notifying the adapter empties the grid.
	 */
	private List<ShouChanItemBean> mDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_browse);
		setTitle("最近浏览");
		initView();
	}
	private void initView(){
		gridView = (GridView)findViewById(R.id.gv_last_browse);
		setmDatas();
		adapter = new GoodsShouChanAdapter(this, mDatas, R.layout.item_last_browse);
		gridView.setAdapter(adapter);
		// When the list is empty, including after clearing, the grid is replaced by the
		// id_list_empty view.
		gridView.setEmptyView(findViewById(R.id.id_list_empty));
		gridView.setOnItemClickListener(this);
		TextView tView = (TextView)findViewById(R.id.btn_right_tv);
		tView.setText("清空");
		tView.setOnClickListener(this);
	}
	
	private void setmDatas() {
		mDatas = new ArrayList<>() ;
		BrowseHistoryManager manager = new BrowseHistoryManager(this);
		// The database connection is opened only for this query and closed once all rows are
		// copied.
		List<BrowseHistoryModel> models = manager.query();
		for (int i=0 ;i<models.size();i++) {
			BrowseHistoryModel model = models.get(i);
			 ShouChanItemBean bean = new ShouChanItemBean();
			 bean.setGoodsTitle(model.getTitle());
			 bean.setGoodsImgUrl(model.getImg());
			 // The stored pid fills both id and pid; onItemClick later parses id back to an int.
			 bean.setId(""+model.getPid());
			 bean.setPid(""+model.getPid());
			 bean.setSold_num(model.getSold());
			 bean.setType(model.getControl());
			 bean.setGoodsPrice(model.getPrice());
			 bean.setHide(model.getIsHide()==1);
			 // The type code set from getControl above is always replaced here. For example, a
			 // record from "taocan" gets "3", "dangkou" gets "5", and any unlisted or missing
			 // source falls back to "1".
			 if("meishi".equals(model.getFrom())){
				 bean.setType("2");
			 }else if("candi".equals(model.getFrom())){
				 bean.setType("4");
			 }else if("taocan".equals(model.getFrom())){
				 bean.setType("3");
			 }else if("dangkou".equals(model.getFrom())){
				 bean.setType("5");
			 }else{
				 bean.setType("1");
			 }
			 
			 mDatas.add(bean);
		}
		manager.closeDB();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		ShouChanItemBean bean = (ShouChanItemBean) parent.getItemAtPosition(position);
		// Types 1, 2, 4 and 5 open ProductDetailActivity with an int id and control "list", adding
		// "from" for 2, 4 and 5. Type 3 opens CaiTaoCanDetailActivity with the id as a string.
		if("1".equals(bean.getType())){
			intent.setClass(this, ProductDetailActivity.class);
			Bundle data = new Bundle();
			data.putInt("id", Integer.valueOf(bean.getId()));
			data.putString("control", "list");
			intent.putExtras(data);
			startActivity(intent);
		}else if("2".equals(bean.getType())){
			intent.setClass(this, ProductDetailActivity.class);
			Bundle data = new Bundle();
			data.putInt("id", Integer.valueOf(bean.getId()));
			data.putString("control", "list");
			data.putString("from", "meishi");
			// Only the "meishi" source sets isHide, always as true, regardless of the bean's own
			// hide flag.
			data.putBoolean("isHide", true);
			intent.putExtras(data);
			startActivity(intent);
		}else if("3".equals(bean.getType())){
			intent.setClass(this, CaiTaoCanDetailActivity.class);
			intent.putExtra("id", bean.getId());
			intent.putExtra("title", "套餐详情页面");
			intent.putExtra("order", true);
			startActivity(intent);
		}else if("4".equals(bean.getType())){
			intent.setClass(this, ProductDetailActivity.class);
			Bundle data = new Bundle();
			data.putInt("id", Integer.valueOf(bean.getId()));
			data.putString("control", "list");
			data.putString("from", "candi");
			intent.putExtras(data);
			startActivity(intent);
		}else if("5".equals(bean.getType())){
			intent.setClass(this, ProductDetailActivity.class);
			Bundle data = new Bundle();
			data.putInt("id", Integer.valueOf(bean.getId()));
			data.putString("control", "list");
			data.putString("from", "dangkou");
			intent.putExtras(data);
			startActivity(intent);
		}
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right_tv:
			//清空
			if(mDatas!=null&&adapter!=null){
				// The in-memory list and the stored history are both cleared, so the grid stays
				// empty when the screen is reopened.
				mDatas.clear();
				adapter.notifyDataSetChanged();
				BrowseHistoryManager manager = new BrowseHistoryManager(this);
				manager.deleteAll();
				manager.closeDB();
			}
			break;

		default:
			break;
		}
		
	}

}
