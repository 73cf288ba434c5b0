/*
 * Binds each category item to a button showing its name, plus a hot badge when the item is hot,
 * and makes the button open ProductListActivity for that category. The extras go in a Bundle
 * stored under "data", which holds the id as the int "pid" along with the name.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.midanor.caishichang.R;
import com.midanor.caishichang.activity.ProductListActivity;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.GoodsItemBean;

import java.util.List;

public class GoodsItemAdapter  extends CommonAdapter<GoodsItemBean> {
	Context mContext ;
    
    public GoodsItemAdapter(Context context, List<GoodsItemBean> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder helper, final GoodsItemBean item) {
		helper.setText(R.id.tv_subitem, item.getName());
		// Rows that are not hot use GONE, so the badge takes no space.
		if(item.isHot()){
			helper.getConvertView().findViewById(R.id.class_ishot).setVisibility(View.VISIBLE);
		}else{
			helper.getConvertView().findViewById(R.id.class_ishot).setVisibility(View.GONE);
		}
		Button button = helper.getView(R.id.tv_subitem);
		// A new listener is set on each bind and captures the item just bound, so a recycled row
		// opens the category it now shows.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ProductListActivity.class);
				Bundle data = new Bundle();
				// getId() must hold decimal integer text, otherwise parseInt throws
				// NumberFormatException inside the click.
				data.putInt("pid", Integer.parseInt(item.getId()));
				data.putString("name", item.getName());
				intent.putExtra("data", data);
				mContext.startActivity(intent);
			}
		});
	}

}
