/*
 * Reads the default display's metrics once, when constructed, and reports their height in pixels.
 */
package com.pelronor.android.ui.timePicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's screen in pixels, to scale the wheels' text.
 */
public class ScreenInfo {
	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		// The metrics object is filled in place at this moment, so later display changes are not
		// seen.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
