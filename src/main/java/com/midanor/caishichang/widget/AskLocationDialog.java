/*
 * Inflates a layout with a location text and OK and cancel buttons. setShowLocation fills in the
 * text. Both buttons dismiss the dialog, and OK then calls clickOK on the hosting
 * AddressLocateActivity.
 */
package com.midanor.caishichang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midanor.caishichang.AddressLocateActivity;
import com.midanor.caishichang.R;

/**
 * 询问是否使用所选位置的对话框
 */
public class AskLocationDialog extends Dialog {

	private TextView mLocationText;

	public AskLocationDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_ask_location);
		mLocationText = (TextView) findViewById(R.id.ask_location_text);
		// The context passed in must be an AddressLocateActivity, because the OK handler casts it
		// to that type.
		findViewById(R.id.ask_location_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((AddressLocateActivity) context).clickOK();
			}
		});
		findViewById(R.id.ask_location_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setShowLocation(String location) {
		mLocationText.setText(location);
	}
}
