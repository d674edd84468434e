package com.BelviLor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time for display.
 */
public class TimeRender {

	/**
	 * The current local time in the given SimpleDateFormat pattern.
	 */
	public static String getDate(String format) {
		// Device locale and time zone; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date());
	}
}
