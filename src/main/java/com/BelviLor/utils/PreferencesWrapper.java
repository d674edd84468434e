package com.BelviLor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default SharedPreferences.
 */
public class PreferencesWrapper {

	private SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceStringValue(String key, String value) {
		// Stores a String; getDialPressTone and getDialPressVibrate throw ClassCastException if
		// their key holds one.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getDialPressTone() {
		// Until set, the tone is off and vibration is on.
		return prefs.getBoolean("dial_press_tone", false);
	}

	public boolean getDialPressVibrate() {
		return prefs.getBoolean("dial_press_vibrate", true);
	}
}
