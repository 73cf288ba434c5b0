/*
 * Offers three payment buttons. Each click reports its fixed code to the OnSelectClick listener
 * and then dismisses the dialog.
 */
package com.midanor.caishichang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.midanor.caishichang.R;

/**
 * 选择支付方式：0 支付宝，1 银联，2 微信支付
 */
public class SelectPayWayDialog extends Dialog implements View.OnClickListener {

	/**
	 * Must be set before any button is clicked, because onClick calls it without a null check.
	 */
	private OnSelectClick mOnSelectClick;

	public SelectPayWayDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_select_pay_way);
		findViewById(R.id.select_pay_way_alipay).setOnClickListener(this);
		findViewById(R.id.select_pay_way_unionpay).setOnClickListener(this);
		findViewById(R.id.select_pay_way_weixin).setOnClickListener(this);
	}

	public void setOnSelectClick(OnSelectClick onSelectClick) {
		mOnSelectClick = onSelectClick;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_pay_way_alipay:
			mOnSelectClick.OnSelect(0);
			break;
		case R.id.select_pay_way_unionpay:
			mOnSelectClick.OnSelect(1);
			break;
		case R.id.select_pay_way_weixin:
			mOnSelectClick.OnSelect(2);
			break;
		// Any other view using this listener reports nothing but still dismisses the dialog.
		default:
			break;
		}
		dismiss();
	}

	public interface OnSelectClick {
		void OnSelect(int way);
	}
}
