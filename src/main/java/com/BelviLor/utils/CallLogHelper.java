package com.BelviLor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

/**
 * Builds rows for the app's own call log table (CallLog.Calls column names).
 */
public class CallLogHelper {

	/**
	 * A missed call: type MISSED_TYPE, no duration, marked new. sipUri is stored as the number,
	 * e.g. "<sip:123@host>", which the call log screen cuts back to "123".
	 */
	public static ContentValues logValuesForMissCall(Context context, String sipUri, String name, long callStart) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, sipUri);
		cv.put(CallLog.Calls.CACHED_NAME, name);
		cv.put(CallLog.Calls.DATE, callStart);
		// Zero duration, since a missed call was never connected.
		cv.put(CallLog.Calls.DURATION, 0L);
		cv.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		// NEW = 1 counts the call among the unseen missed calls.
		cv.put(CallLog.Calls.NEW, 1);
		cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		return cv;
	}
}
