/*
 * Stands in for the Google Cloud Messaging client library (com.google.android.gcm.GCMRegistrar) and
 * the push service behind it, which cannot be had. register() gives the device a registration id
 * at once, with no network, and keeps it under the key "registrationId" of the app's shared
 * preferences (R.string.pres_share_name), where the real library's callback in the app would have
 * put it; login reports it to the backend (req_type=6) after a login. An id once given is kept.
 */
package com.google.android.gcm;

import java.security.SecureRandom;

import android.content.Context;
import android.content.SharedPreferences;

import com.BelviLor.R;

public final class GCMRegistrar {

	private static final String KEY = "registrationId";
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	private GCMRegistrar() {
	}

	/** Registers the device for push messages; the id goes to prefs "registrationId". */
	public static void register(Context context) {
		// The real register asks the push service every time; here an id already stored ends the
		// call.
		if (prefs(context).getString(KEY, "").length() > 0)
			return;
		SecureRandom random = new SecureRandom();
		StringBuilder id = new StringBuilder("APA91b");
		for (int i = 0; i < 134; i++)
			id.append(CHARS.charAt(random.nextInt(CHARS.length())));
		prefs(context).edit().putString(KEY, id.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
	}
}
