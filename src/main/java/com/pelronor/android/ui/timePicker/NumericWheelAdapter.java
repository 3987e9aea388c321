/*
 * Lists the whole numbers from min through max as formatted strings for a wheel. An index is an
 * offset from min, so for 1 to 12 with %02d index 0 gives "01", and any index outside 0 to count-1
 * gives null.
 */
package com.pelronor.android.ui.timePicker;

/**
 * The numbers from min to max, each written with format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.format(format, min + index) : null;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are compared. For example, 1990 and 2100 with %d both give a length of
		// 4.
		return Math.max(String.format(format, min).length(), String.format(format, max).length());
	}
}
