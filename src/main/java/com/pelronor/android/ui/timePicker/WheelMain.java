/*
 * Builds a date-time picker from five WheelViews found in the given view, each fed a
 * NumericWheelAdapter, and reads the choice back as text. initDateTimePicker must run before
 * getTime. screenheight must be set before it, because every wheel's text size is taken from that
 * field. The year and month wheels share one listener that rebuilds the day wheel whenever either
 * of them turns.
 */
package com.pelronor.android.ui.timePicker;

import android.view.View;

import com.pelronor.android.ui.kmoa.R;

import java.util.Calendar;

/**
 * The date-time picker of layout yh_timepicker: wheels of year, month, day and, with
 * hasSelectTime, hour and minute; the day wheel follows the chosen month's length.
 */
public class WheelMain {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private final View view;
	private final boolean hasSelectTime;
	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** month is 0-based, as Calendar.MONTH; hour 0-23. */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// The day wheel must be built after the year and month wheels, because daysOfMonth reads
		// their current items. Listeners are added only afterwards, so these initial positions
		// fire nothing. Because the wheels are cyclic, an out-of-range year wraps: 1989 gives
		// index -1, which shows 2100.
		wv_year = wheel(R.id.yh_year, START_YEAR, END_YEAR, "%d", "年", year - START_YEAR);
		wv_month = wheel(R.id.yh_month, 1, 12, "%02d", "月", month);
		wv_day = wheel(R.id.yh_day, 1, daysOfMonth(), "%02d", "日", day - 1);
		wv_hours = wheel(R.id.yh_hour, 0, 23, "%02d", "时", hour);
		wv_mins = wheel(R.id.yh_min, 0, 59, "%02d", "分", minute);
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new adapter clamps the day index. For example, day 31 becomes day 28 when
				// the wheels move to a 28-day February.
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(), "%02d"));
			}
		};
		wv_year.addChangingListener(monthLength);
		wv_month.addChangingListener(monthLength);
		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private WheelView wheel(int id, int min, int max, String format, String label, int current) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setAdapter(new NumericWheelAdapter(min, max, format));
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
		// The division happens first, in integers: a screenheight of 800 gives 8 * 3 = 24, and
		// anything under 100 gives 0.
		wheel.setTextSize(screenheight / 100 * 3);
		return wheel;
	}

	private int daysOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so only year, month and day decide the month's length;
		// for example, February 2024 gives 29.
		calendar.clear();
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The chosen moment as "yyyy-MM-dd HH:mm" (without the time when hasSelectTime is false). */
	public String getTime() {
		// Both wheels are 0-based, so 1 is added to each: month index 2 and day index 4 print as
		// 03 and 05.
		String date = String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		return hasSelectTime ? date + String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem()) : date;
	}
}
