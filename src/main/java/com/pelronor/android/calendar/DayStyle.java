/*
 * Maps grid columns to weekdays and weekdays to their names.
 */
package com.pelronor.android.calendar;

import java.util.Calendar;

/**
 * Week layout of the month grid: which weekday each column shows and its name.
 */
public class DayStyle {

	private static final String[] WEEKDAY_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	/** The Calendar.DAY_OF_WEEK shown in column index (0..6) of a week starting on iFirstDayOfWeek. */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		// Wraps around the week: with Monday (2) first, column 6 gives (2 - 1 + 6) % 7 + 1 = 1,
		// Sunday.
		return (iFirstDayOfWeek - Calendar.SUNDAY + index) % 7 + Calendar.SUNDAY;
	}

	static String getWeekDayName(int weekDay) {
		return WEEKDAY_NAMES[weekDay - Calendar.SUNDAY];
	}
}
