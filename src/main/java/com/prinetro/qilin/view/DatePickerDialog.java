/*
 * Builds a dialog with a date picker that starts at today; on confirm it writes the age for the
 * chosen date into the given TextView. The chosen date is kept in date as a "yyyy-MM-dd" string.
 * It is updated by the picker's change callback and again from the picker when the confirm button
 * is pressed.
 */
package com.prinetro.qilin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.util.ToolsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xtom.frame.XtomObject;

public class DatePickerDialog extends XtomObject implements
		DatePicker.OnDateChangedListener {

	private AlertDialog dialog;
	private DatePicker datePicker;
	private TextView tv;
	private Context context;
	private String date;

	public DatePickerDialog(Context context, TextView tv) {
		this.context = context;
		this.tv = tv;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_datepicker, null);
		this.datePicker = (DatePicker) view.findViewById(R.id.datepicker);

		// 初始化日期与时间
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
		// Formats date and time together, then keeps only the text before the comma, which is the
		// date part.
		this.date = sdf.format(calendar.getTime()).split(",")[0];

		// Calendar months are zero-based and DatePicker uses the same numbering, so the value
		// passes through unchanged.
		this.datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

		dialog = new AlertDialog.Builder(context)
				.setIcon(null)
				.setTitle("选择出生日期")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setDate(datePicker.getYear(),
										datePicker.getMonth(),
										datePicker.getDayOfMonth());
								// A negative result from ToolsUtils.getAge clears the text instead
								// of showing it.
								int age = ToolsUtils.getAge(date);
								if (age < 0) {
									tv.setText("");
								} else {
									tv.setText(String.valueOf(age));
								}
							}
						}).setNegativeButton("取消", null).create();

	}

	public void showDatePicker() {
		dialog.show();
	}

	// 监听日期改变事件
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		setDate(year, monthOfYear, dayOfMonth);
	}

	public void setDate(int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// monthOfYear is zero-based, so 2 formats as "03" in the MM field.
		calendar.set(year, monthOfYear, dayOfMonth);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd,HH:mm");
		date = sdf.format(calendar.getTime()).split(",")[0];
	}
}
