/*
 * Shows a date-only picker in a dialog whose title shows the picked day as yyyy年MM月dd日, and writes
 * that text into the given TextView when 设置 is pressed. datePicker, alertDialog and dateTime are
 * fields so that onDateChanged, which the picker calls on each change, can read the current day
 * and retitle the open dialog.
 */
package com.telnorix.risk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;

import com.telnorix.risk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框，选定的日期以 yyyy年MM月dd日 写入目标 TextView
 */
public class DateTimePickDialogUtil implements OnDateChangedListener {

	private Activity activity;
	// 初始时间（毫秒），0 为当前时间
	private long initDateTime;
	private DatePicker datePicker;
	private AlertDialog alertDialog;
	private String dateTime;

	public interface DialogListenerInterface {
		// 设置了日期之后
		void afterSetTime();

		// 对话框显示之后
		void afterDialogShow();
	}

	public DateTimePickDialogUtil(Activity activity, long initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期选择框
	 * 
	 * @param inputDate
	 *            写入选定日期的 TextView
	 * @param dateMillis
	 *            初始日期（毫秒），0 时用构造时的初始时间
	 */
	public void dateTimePickDialog(final TextView inputDate, long dateMillis,
			final DialogListenerInterface listener) {
		Calendar calendar = Calendar.getInstance();
		// The start day is dateMillis when it is given, else the constructor's initDateTime, else
		// today.
		if (dateMillis != 0) {
			calendar.setTimeInMillis(dateMillis);
		} else if (initDateTime != 0) {
			calendar.setTimeInMillis(initDateTime);
		}

		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		// 只选日期
		dateTimeLayout.findViewById(R.id.timepicker).setVisibility(View.GONE);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		// This call is made by hand so that dateTime holds the start day before the builder uses
		// it as the title. The zero arguments don't matter, because the method reads the picker
		// itself.
		onDateChanged(null, 0, 0, 0);

		alertDialog = new AlertDialog.Builder(activity).setTitle(dateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						inputDate.setText(dateTime);
						// listener is used without a null check, here and after show, so callers
						// must pass one.
						listener.afterSetTime();
					}
				}).setNegativeButton("取消", null).show();
		listener.afterDialogShow();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		dateTime = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
		// Before the dialog exists, as on the hand-made call in the first use, only dateTime is
		// set.
		if (alertDialog != null) {
			alertDialog.setTitle(dateTime);
		}
	}
}
