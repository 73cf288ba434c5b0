/*
 * Shows a result message with one OK button. setReuslt sets the text and whether the payment
 * succeeded. OK always dismisses, and finishes the hosting Activity only after a success.
 */
package com.midanor.caishichang.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midanor.caishichang.R;

/**
 * 支付结果对话框：支付成功时点确定关闭支付页面
 */
public class PayResultDialog extends Dialog {

	private TextView mResultText;
	private boolean mSuccess;

	public PayResultDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_pay_result);
		mResultText = (TextView) findViewById(R.id.pay_result_text);
		findViewById(R.id.pay_result_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// mSuccess is read at click time, so the latest setReuslt call decides the
				// outcome; the context must be an Activity for the cast.
				if (mSuccess) {
					((Activity) context).finish();
				}
			}
		});
	}

	public void setReuslt(String text, boolean success) {
		mSuccess = success;
		mResultText.setText(text);
	}
}
