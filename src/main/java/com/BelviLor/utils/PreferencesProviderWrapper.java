package com.BelviLor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String settings shared by the settings screens and the dial pad ("keyclick", "keyvibrate",
 * "ring", "vibrate", "softcancellation"), kept in the app's default SharedPreferences.
 */
public class PreferencesProviderWrapper {

	private SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPreferenceStringValue(String key, String defaultValue) {
		// defaultValue when the key is absent; a non-String value under the key makes getString
		// throw ClassCastException.
		return prefs.getString(key, defaultValue);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes before returning, so a read right after sees the value.
		prefs.edit().putString(key, value).commit();
	}
}
