/*
 * Date picker dialog that can hide any of the year, month and day spinners, and keeps its title in
 * step with the chosen date by showing only the enabled fields, each followed by its unit
 * character. Both constructors store the three flags and build the first title. onDateChanged
 * rebuilds the title on every change, and show hides the disabled spinners, which works only once
 * the dialog's views exist.
 */
package com.pelronor.android.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

public class YHPickerDialog extends DatePickerDialog {

    /**
     * These flags are read by both the title code and show(): true keeps a field in the title and
     * its spinner visible, and false drops both. Both constructors always overwrite these
     * defaults.
     */
    private boolean year = false;
    private boolean month = false;
    private boolean day = false;

    /**
     * Starts the picker on today's date. The title reads a fresh Calendar for each field and adds
     * one to the zero-based month, so January (0) shows as 1.
     */
    public YHPickerDialog(Context context, OnDateSetListener callBack, boolean year, boolean month, boolean day) {
        super(context, callBack, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        this.year = year;
        this.month = month;
        this.day = day;
        StringBuffer title = new StringBuffer();
        if (year) {
            title.append(Calendar.getInstance().get(Calendar.YEAR)).append("年");
        }
        if (month) {
            title.append(Calendar.getInstance().get(Calendar.MONTH) + 1).append("月");
        }
        if (day) {
            title.append(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).append("日");
        }

        // Relabels the positive button and keeps the dialog itself as its listener, so
        // DatePickerDialog's own click handling still reports the date to callBack.
        this.setButton("确定", this);
        this.setTitle(title.toString());

    }

    /**
     * Starts the picker on the given date. month_s is zero-based as DatePickerDialog expects, so
     * month_s = 11 puts 12 in the title. With all three flags false the title is an empty string.
     */
    public YHPickerDialog(Context context, OnDateSetListener callBack, boolean year, boolean month, boolean day,
            int year_s, int month_s, int day_s) {
        super(context, callBack, year_s, month_s, day_s);
        this.year = year;
        this.month = month;
        this.day = day;
        StringBuffer title = new StringBuffer();
        if (year) {
            title.append(year_s).append("年");
        }
        if (month) {
            title.append(month_s + 1).append("月");
        }
        if (day) {
            title.append(day_s).append("日");
        }

        this.setButton("确定", this);
        this.setTitle(title.toString());

    }

    /**
     * The parent call runs first so DatePickerDialog's own handling of the change is kept. month
     * arrives zero-based, so moving to March (2) shows 3 in the title.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        StringBuffer title = new StringBuffer();
        if (this.year) {
            title.append(year).append("年");
        }
        if (this.month) {
            title.append(month + 1).append("月");
        }
        if (this.day) {
            title.append(day).append("日");
        }
        setTitle(title.toString());
    }

    /**
     * The dialog's content is placed in the decor view when it is first shown, so the search must
     * come after super.show(). Each disabled field is first looked up by the platform's spinner id
     * name, and GONE also frees its space in the row.
     */
    @Override
    public void show() {
        super.show();
        DatePicker dp = findDatePicker((ViewGroup) this.getWindow().getDecorView());
        if (dp != null) {
            if (!month) {
                ViewGroup monthChildpicker = (ViewGroup) dp.findViewById(
                        Resources.getSystem().getIdentifier("month", "id", "android"));
                if (monthChildpicker != null) {
                    monthChildpicker.setVisibility(View.GONE);
                } else {
                    // Only when the id lookup finds nothing: the fallback by position assumes the
                    // picker's first child holds the year, month and day spinners at indexes 0, 1
                    // and 2. If the layout differs, the exception is only logged and that spinner
                    // stays visible.
                    try {
                        ((ViewGroup) dp.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!year) {
                ViewGroup yearChildpicker = (ViewGroup) dp.findViewById(
                        Resources.getSystem().getIdentifier("year", "id", "android"));
                if (yearChildpicker != null) {
                    yearChildpicker.setVisibility(View.GONE);
                } else {
                    try {
                        ((ViewGroup) dp.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!day) {
                ViewGroup dayChildpicker = (ViewGroup) dp.findViewById(
                        Resources.getSystem().getIdentifier("day", "id", "android"));
                if (dayChildpicker != null) {
                    dayChildpicker.setVisibility(View.GONE);
                } else {
                    try {
                        ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }
    
    /**
     * Searches depth-first in child order and returns the first DatePicker met, descending into
     * nested ViewGroups before moving to later siblings. It returns null for a null group or when
     * no DatePicker is found.
     */
    private DatePicker findDatePicker(ViewGroup group) {
        if (group != null) {
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                DatePicker result;
                if (child instanceof DatePicker) {
                    result = (DatePicker) child;
                    return result;
                }
                else if (child instanceof ViewGroup) {
                    result = findDatePicker((ViewGroup) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

}
