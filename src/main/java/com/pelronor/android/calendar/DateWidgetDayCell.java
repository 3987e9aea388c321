/*
 * Draws one day of the calendar grid and reports touches on it. setData fills the cell's state and
 * repaints; onDraw picks the background, frame, number colour and record dot from that state,
 * reading the colours from ScheduleActivity's static fields at every draw.
 */
package com.pelronor.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelronor.android.ui.oa.ScheduleActivity;

import java.util.Calendar;

/**
 * One day of the month grid: its number, shaded for today, holidays and other months, framed when
 * selected and marked when the day has schedules. A touch selects it through OnItemClick.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * getDate returns this same object, not a copy, so a caller that changes it changes the cell's
	 * date.
	 */
	private final Calendar date = Calendar.getInstance();
	private OnItemClick itemClick = null;
	private boolean isToday = false;
	private boolean isHoliday = false;
	private boolean isActiveMonth = false;
	private boolean hasRecord = false;

	public DateWidgetDayCell(Context context, int width, int height) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	public void setData(int year, int month, int day, boolean isToday, boolean isHoliday,
			int activeMonth, boolean hasRecord) {
		// clear() drops the time of day and any field left from the last day, so the date holds
		// only year, month and day at midnight.
		date.clear();
		date.set(year, month, day);
		this.isToday = isToday;
		this.isHoliday = isHoliday;
		// month and activeMonth are compared as given: a leading day from the month before, say
		// month 2 while activeMonth is 3, gets the other-month colour.
		this.isActiveMonth = month == activeMonth;
		this.hasRecord = hasRecord;
		invalidate();
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * The day is taken on touch down, and the touch is left to the grid, which watches it for a
	 * swipe to another month.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && itemClick != null) {
			itemClick.OnClick(this);
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the colours are read here: ScheduleActivity loads them after building the grid
		int w = getWidth(), h = getHeight();
		// Today wins over holiday, which wins over the plain background.
		canvas.drawColor(isToday ? ScheduleActivity.isToday_BgColor
				: isHoliday ? ScheduleActivity.isHoliday_BgColor : ScheduleActivity.Calendar_DayBgColor);
		if (isSelected()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(ScheduleActivity.special_Reminder);
			// A stroke is centred on its path, so with width 4 the inset of 2 keeps the frame
			// inside the view: for w 100 it covers 0..4 and 96..100.
			canvas.drawRect(2, 2, w - 2, h - 2, paint);
			// Back to FILL so the number and the dot below are filled, not outlined.
			paint.setStyle(Paint.Style.FILL);
		}
		paint.setTextSize(h * 0.4f);
		paint.setFakeBoldText(hasRecord);
		paint.setColor(!isActiveMonth ? ScheduleActivity.unPresentMonth_FontColor
				: hasRecord ? ScheduleActivity.recordremindtext_color : ScheduleActivity.isPresentMonth_FontColor);
		canvas.drawText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)), w / 2f, h * 0.55f, paint);
		if (hasRecord) {
			paint.setColor(ScheduleActivity.common_Reminder);
			canvas.drawCircle(w / 2f, h * 0.8f, h * 0.06f, paint);
		}
	}
}
