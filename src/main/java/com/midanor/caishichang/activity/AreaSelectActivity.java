/*
 * Reads all city names through CityDBAdapter once, at creation, and lists them. The tapped name
 * goes back to the caller as the "city" extra with RESULT_OK, and the screen closes.
 */
package com.midanor.caishichang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.midanor.caishichang.R;
import com.midanor.caishichang.utils.CityDBAdapter;

import java.util.List;

/**
 * 选择城市, 点击后返回城市名 "city"
 */
public class AreaSelectActivity extends BaseActivity {

	private ListView mListView;
	private List<String> mCitys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_select);
		setTitle("选择城市");
		CityDBAdapter cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "china_city");
		// The database is opened and closed around the single read, so the list works only from
		// the returned names.
		cityDBAdapter.open();
		mCitys = cityDBAdapter.getAllCity();
		cityDBAdapter.close();

		mListView = (ListView) findViewById(R.id.id_city_list);
		mListView.setAdapter(new ArrayAdapter<String>(this, R.layout.my_textview, mCitys));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes mCitys directly because the ArrayAdapter shows that same list
				// in the same order.
				data.putExtra("city", mCitys.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
