/*
 * A bottom popup of NumberPicker wheels for year, month, day, hour and minute, all starting at the
 * current time, with hour and minute shown only when withTime is set. Changing the year or month
 * reruns setDayView to fit the day range to that month. The OK button builds a string with
 * getTime, passes it to the listener if one has been set, and then closes the popup. The listener
 * is optional and may be set at any time before OK is tapped.
 */
package com.belrimex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.belrimex.logistics.app.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的日期选择框。带时间时选年月日时分，点确定回传 "yyyy-MM-dd HH:mm:ss"（秒为 00）；
 * 不带时间时只选年月，回传 "yyyyMM"。初始为当前时间。
 */
public class DatePickerPopWin extends PopupWindow {

	/** 点确定后回传所选时间 */
	public interface OnTimeSetListener {
		void onTimeSet(String time);
	}

	private final boolean withTime;
	private final NumberPicker npYear, npMonth, npDay, npHour, npMinute;
	private OnTimeSetListener onTimeSetListener;

	public DatePickerPopWin(Context context, boolean withTime) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_datepicker, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.withTime = withTime;
		// Outside touches together with a background drawable let a tap outside the popup close
		// it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable());
		View view = getContentView();
		npYear = (NumberPicker) view.findViewById(R.id.datepicker_np_year);
		npMonth = (NumberPicker) view.findViewById(R.id.datepicker_np_month);
		npDay = (NumberPicker) view.findViewById(R.id.datepicker_np_day);
		npHour = (NumberPicker) view.findViewById(R.id.datepicker_np_hour);
		npMinute = (NumberPicker) view.findViewById(R.id.datepicker_np_minute);

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Years run ten either side of the current one, so a current year Y gives the range Y-10
		// to Y+10.
		init(npYear, year - 10, year + 10, year);
		// Calendar.MONTH counts from zero, so adding 1 shows January as 1; setDayView subtracts it
		// back, and getTime prints it as is.
		init(npMonth, 1, 12, now.get(Calendar.MONTH) + 1);
		// The starting day range comes from the current month; setDayView only changes it once the
		// year or month wheel moves.
		init(npDay, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH));
		init(npHour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
		init(npMinute, 0, 59, now.get(Calendar.MINUTE));
		npHour.setVisibility(withTime ? View.VISIBLE : View.GONE);
		npMinute.setVisibility(withTime ? View.VISIBLE : View.GONE);

		// 年月变化时更新当月天数
		NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayView();
			}
		};
		npYear.setOnValueChangedListener(monthChange);
		npMonth.setOnValueChangedListener(monthChange);

		view.findViewById(R.id.datepicker_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTimeSetListener != null) {
					onTimeSetListener.onTimeSet(getTime());
				}
				dismiss();
			}
		});
	}

	private static void init(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
	}

	/** 按所选年月设置日的范围；日这一列只在带时间时显示（不带时间只选年月） */
	public void setDayView() {
		Calendar month = Calendar.getInstance();
		// Clearing first drops the current time fields, so only the chosen year and month decide
		// the result.
		month.clear();
		// Day 1 exists in every month, so the month cannot roll over. For example, year 2024 and
		// month 2 give February with 29 days, so the day max becomes 29, and NumberPicker lowers a
		// larger current day to that max.
		month.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		npDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
		npDay.setVisibility(withTime ? View.VISIBLE : View.GONE);
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		onTimeSetListener = listener;
	}

	private String getTime() {
		if (withTime) {
			// For example, 2024, 3, 5, 9 and 7 give "2024-03-05 09:07:00", while without time the
			// result is "202403"; Locale.US keeps the digits ASCII.
			return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", npYear.getValue(), npMonth.getValue(),
					npDay.getValue(), npHour.getValue(), npMinute.getValue());
		}
		return String.format(Locale.US, "%04d%02d", npYear.getValue(), npMonth.getValue());
	}
}
