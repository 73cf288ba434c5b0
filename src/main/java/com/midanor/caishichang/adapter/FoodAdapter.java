/*
 * Binds each food category item to a list row, showing its type name and loading its image from a
 * URL through the shared ViewHolder helper.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.data.FoodBean;

import java.util.List;

public class FoodAdapter extends CommonAdapter<FoodBean> {

	public FoodAdapter(Context context, List<FoodBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, FoodBean item) {
		helper.setText(R.id.food_type_name, item.getFoodTypeName());
		helper.setImageByUrl(R.id.food_image, item.getFoodImage());
	}

}
