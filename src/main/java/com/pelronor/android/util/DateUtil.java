/*
 * Formats and parses dates with a SimpleDateFormat built on each call from the given pattern, in
 * the default locale.
 */
package com.pelronor.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String datetimeToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** null when text does not match the pattern. */
	public static Date stringToDate(String text, String pattern) {
		try {
			// parse reads from the start of text and accepts a match even when characters are left
			// after it.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
