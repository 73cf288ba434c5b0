/*
 * Shows a list of text-and-flag entries, each row with a checkbox that mirrors its entry's
 * isSelect field. Ticking a box writes the new state back into that entry and then calls the
 * optional listener, so the owner can recompute its totals after every change.
 */
package com.midanor.caishichang.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.midanor.caishichang.R;
import com.midanor.caishichang.commons.CommonAdapter;
import com.midanor.caishichang.commons.ViewHolder;
import com.midanor.caishichang.dao.model.ConfirmOrderItemBean;

import java.util.List;

public class YouHuiCheckBoxAdapter extends CommonAdapter<ConfirmOrderItemBean.StrAndBool> {

	private CheckBoxAfterListener listener;

	public YouHuiCheckBoxAdapter(Context context, List<ConfirmOrderItemBean.StrAndBool> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, final ConfirmOrderItemBean.StrAndBool item) {
		helper.setText(R.id.content, item.content);
		CheckBox checkBox = helper.getView(R.id.checkbox);
		// A recycled view's old listener is taken off first, so setting the box does not flip the
		// previous item's isSelect.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(item.isSelect);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The item is captured by this anonymous listener, so the flag is written to the
				// entry the row was bound to when convert last ran.
				item.isSelect = isChecked;
				if (listener != null) {
					listener.checkBoxAfter();
				}
			}
		});
	}

	/**
	 * Can be set or replaced at any time, because each checkbox callback reads the field only when
	 * the box changes.
	 */
	public void setCheckBoxAfterListener(CheckBoxAfterListener l) {
		listener = l;
	}

	public interface CheckBoxAfterListener {
		void checkBoxAfter();
	}
}
