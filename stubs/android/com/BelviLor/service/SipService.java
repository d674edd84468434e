/*
 * Stands in for the native SIP stack and its service, which are not rebuilt here. It registers the
 * active account from the app's database when that account has a user, a password and a proxy,
 * reports the registration and call state by broadcast, takes the calls SipHome hands to it and
 * records them (in memory and in the app's call log). There is no network: each call ends at once,
 * its recording (silence as long as the call, a WAV file in the app's files) is written, and the
 * after-call screen savecontact opens with the call's duration and the recording's path.
 */
package com.BelviLor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.CallLog;
import android.text.format.DateFormat;

import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.ui.savecontact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SipService extends Service {

	/** SipHome hands a call over: "number", "username", "calltype", "acc_id". */
	public static final String ACTION_MAKE_CALL = "com.BelviLor.service.ACTION_SIP_MAKE_CALL";
	/** Sent on every registration change, extra "registered" (boolean). */
	public static final String ACTION_REGISTRATION_CHANGED = "com.BelviLor.service.ACTION_SIP_REGISTRATION_CHANGED";
	/** Sent when a call comes up and when it ends, extra "incall" (boolean). */
	public static final String ACTION_CALL_CHANGED = "com.BelviLor.service.ACTION_SIP_CALL_CHANGED";

	/** Calls taken since the process started: number, username, calltype, acc_id, date. */
	public static final List<ContentValues> calls = new ArrayList<ContentValues>();

	private SipProfile registered = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK".equals(action)) {
				report(null);
				stopSelf();
			} else if ("com.BelviLor.service.ACTION_SIP_ACCOUNT_RE_REGISTER".equals(action)
					|| "com.BelviLor.phone.ACTION_INIT_DATA".equals(action)) {
				// a new login's account (mainsetting sends one of the two)
				register();
			} else if (ACTION_MAKE_CALL.equals(action)) {
				makeCall(intent.getStringExtra("number"), intent.getStringExtra("username"),
						intent.getStringExtra("calltype"), intent.getIntExtra("acc_id", -1));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK");
		filter.addAction("com.BelviLor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
		filter.addAction("com.BelviLor.phone.ACTION_INIT_DATA");
		filter.addAction(ACTION_MAKE_CALL);
		registerReceiver(receiver, filter);
		register();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Registers the first active account that has a user, a password and a proxy. */
	private void register() {
		SipProfile found = null;
		DBAdapter db = new DBAdapter(this);
		db.open();
		for (SipProfile acc : db.getListAccounts()) {
			if (acc.active && !isEmpty(acc.username) && !isEmpty(acc.data) && acc.proxies.length > 0
					&& !isEmpty(acc.proxies[0])) {
				found = acc;
				break;
			}
		}
		db.close();
		report(found);
	}

	private void report(SipProfile account) {
		registered = account;
		Intent state = new Intent(ACTION_REGISTRATION_CHANGED);
		state.putExtra("registered", account != null);
		sendBroadcast(state);
	}

	/** A call for another account than the registered one is refused. */
	private void makeCall(String number, String username, String calltype, int accId) {
		if (registered == null || registered.id != accId || isEmpty(number))
			return;
		long start = System.currentTimeMillis();
		ContentValues call = new ContentValues();
		call.put("number", number);
		call.put("username", username);
		call.put("calltype", calltype);
		call.put("acc_id", accId);
		call.put("date", start);
		calls.add(call);
		sendBroadcast(new Intent(ACTION_CALL_CHANGED).putExtra("incall", true));

		// no network: the call ends at once
		long length = System.currentTimeMillis() - start, seconds = length / 1000;
		File record = new File(getFilesDir(), "call-" + start + ".wav");
		try {
			writeSilence(record, length);
		} catch (IOException e) {
			record.delete();
		}
		String host = registered.proxies[0].replaceFirst("^sip:", "");
		ContentValues log = new ContentValues();
		log.put(CallLog.Calls.NUMBER, "<sip:" + number + "@" + host + ">");
		log.put(CallLog.Calls.CACHED_NAME, username);
		log.put(CallLog.Calls.DATE, start);
		log.put(CallLog.Calls.DURATION, seconds);
		log.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		log.put(CallLog.Calls.NEW, 0);
		log.put(CallLog.Calls.CACHED_NUMBER_TYPE, 0);
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.insertCallLog(log);
		db.close();
		sendBroadcast(new Intent(ACTION_CALL_CHANGED).putExtra("incall", false));

		Intent after = new Intent(this, savecontact.class);
		after.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		after.putExtra("Outcallnum", number);
		after.putExtra("username", username);
		after.putExtra("datetime", DateFormat.format("yyyy-MM-dd kk:mm:ss", start).toString());
		after.putExtra("call_dution", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
		after.putExtra("record_path", record.getPath());
		after.putExtra("calltype", getString(R.string.type_outgoing));
		startActivity(after);
	}

	/** A WAV file (PCM, 8 kHz, 16 bit, mono) of silence lasting ms milliseconds. */
	private static void writeSilence(File file, long ms) throws IOException {
		int data = (int) (ms * 8000 / 1000) * 2;
		ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(data);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(wav.array());
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
