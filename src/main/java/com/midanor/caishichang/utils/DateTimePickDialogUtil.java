/*
 * Opens a date dialog and, once a date is chosen, a time dialog, both working on one shared
 * Calendar. The Calendar starts from initDateTime when it parses and from the current time
 * otherwise. The TextView is written only after both choices, so cancelling either dialog leaves
 * its text as it was.
 */
package com.midanor.caishichang.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择：先选日期再选时间，结果以"yyyy-MM-dd HH:mm"写入TextView
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;
	/**
	 * One format both parses the initial text and formats the result, so initDateTime must use the
	 * same "yyyy-MM-dd HH:mm" pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * @param initDateTime 初始时间，为空时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		// Final so both listeners capture and update the same instance.
		final Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(initDateTime)) {
			try {
				// Unparsable text is only logged, and the calendar keeps the current time.
				calendar.setTime(sdf.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Sets only the date, keeping the existing hour and minute for the time dialog;
				// monthOfYear is zero-based like Calendar.
				calendar.set(year, monthOfYear, dayOfMonth);
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Picking 14:05 sets HOUR_OF_DAY 14 and MINUTE 5, and the text ends in
						// "14:05".
						inputDate.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
