/*
 * Paints a weekday name centred in its cell on the week background.
 */
package com.pelronor.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.pelronor.android.ui.oa.ScheduleActivity;

/**
 * A weekday name above a column of the month grid.
 */
public class DateWidgetDayHeader extends android.view.View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int weekDay = 0;

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * weekDay is a Calendar.DAY_OF_WEEK, 1 to 7; setData must run before the first draw, since the
	 * starting 0 names no day.
	 */
	public void setData(int weekDay) {
		this.weekDay = weekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the colours are read here: ScheduleActivity loads them after building the grid
		canvas.drawColor(ScheduleActivity.Calendar_WeekBgColor);
		paint.setColor(ScheduleActivity.Calendar_WeekFontColor);
		paint.setTextSize(getHeight() * 0.5f);
		// ascent is negative, so the baseline at (h - ascent - descent) / 2 centres the glyphs on
		// h / 2: for h 40, ascent -15 and descent 4 it is 25.5, with glyphs from 10.5 to 29.5.
		canvas.drawText(DayStyle.getWeekDayName(weekDay), getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
