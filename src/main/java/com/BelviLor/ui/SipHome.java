package com.BelviLor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.service.SensorService;
import com.BelviLor.service.SipService;
import com.BelviLor.utils.Proc_Connect_xmpp_Thread;
import com.google.android.gcm.GCMRegistrar;

/**
 * Home screen: a tab bar that opens the dial pad, the chat list and the settings. Holds the
 * switches and addresses the other screens read, loaded from the string resources.
 */
public class SipHome extends Activity implements View.OnClickListener {

	/**
	 * Defaults. onCreate overwrites support_hihi, support_home, support_chat and support_fxone_
	 * from resources. The others keep these values here.
	 */
	public static int support_hihi = 0;
	public static int support_home = 0;
	public static int support_chat = 1;
	public static int support_sendsms = 1;
	public static int support_fxone_ = 0;
	public static int startgcm = 0;
	public static int fontStyle = 1;
	public static boolean paidcall_disable = false;
	public static String countrycode_g = "";
	public static String sipproxy_address1 = "";
	public static String sipproxy_address2 = "";
	public static String xmpp_address1 = "";
	public static String xmpp_port = "";
	public static Intent serviceIntent = null;

	// chat link state from the XMPP engine, phone book reloads, and a new login from the settings
	private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new login: the contacts are read again and the chat link starts with the saved
			// account.
			if ("com.BelviLor.phone.ACTION_INIT_DATA".equals(intent.getAction())) {
				loadPhoneBook();
				startXmpp();
			} else if ("xmppchat".equals(intent.getStringExtra("type")))
				GetPhoneBook.chat_connect = "succ".equals(intent.getStringExtra("registerstatue"));
			else if ("Sendphonebook".equals(intent.getStringExtra("type")))
				loadPhoneBook();
		}
	};

	// calls asked for by the dial pad and the chat screens, and the SIP stack's state
	private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the two SIP state ones is one of the two make-call requests in
			// callFilter.
			String action = intent.getAction();
			// A missing "registered" extra counts as not registered.
			if (SipService.ACTION_REGISTRATION_CHANGED.equals(action))
				GetPhoneBook.sip_connect = intent.getBooleanExtra("registered", false);
			else if (SipService.ACTION_CALL_CHANGED.equals(action)) {
				// the proximity sensor darkens the screen only while a call is up
				Intent sensor = new Intent(SipHome.this, SensorService.class);
				// A missing "incall" extra stops the sensor service.
				if (intent.getBooleanExtra("incall", false))
					startService(sensor);
				else
					stopService(sensor);
			} else
				makeCall(intent.getStringExtra("number"), intent.getStringExtra("calltype"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xmppsetting turns Smack's debugger on; the console one needs no window
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		setContentView(R.layout.siphome);
		// The resources must hold plain integers; anything else throws NumberFormatException and
		// onCreate fails.
		support_hihi = Integer.parseInt(getString(R.string.support_hihi));
		support_home = Integer.parseInt(getString(R.string.support_home));
		support_chat = Integer.parseInt(getString(R.string.support_chat));
		support_fxone_ = Integer.parseInt(getString(R.string.support_fxone));
		SharedPreferences prefs = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE);
		// Empty until a country code has been saved.
		countrycode_g = prefs.getString("countrycode", "");
		// push registration: the id lands in prefs "registrationId", which login reports
		GCMRegistrar.register(this);
		// chat media: records, plays, uploads and downloads on broadcast commands
		startService(new Intent(this, RecordPlayerService.class));
		findViewById(R.id.home_tab_dialer).setOnClickListener(this);
		findViewById(R.id.home_tab_chats).setOnClickListener(this);
		findViewById(R.id.home_tab_settings).setOnClickListener(this);
		// Both receivers are registered before SipService starts, so its first state broadcasts
		// are not missed.
		IntentFilter filter = new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		filter.addAction("com.BelviLor.phone.ACTION_INIT_DATA");
		registerReceiver(homeReceiver, filter);
		IntentFilter callFilter = new IntentFilter("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
		callFilter.addAction("com.BelviLor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
		callFilter.addAction(SipService.ACTION_REGISTRATION_CHANGED);
		callFilter.addAction(SipService.ACTION_CALL_CHANGED);
		registerReceiver(callReceiver, callFilter);
		// the SIP stack registers the active account and takes the calls
		serviceIntent = new Intent(this, SipService.class);
		startService(serviceIntent);
		loadPhoneBook();
		startXmpp();
	}

	@Override
	protected void onDestroy() {
		// These must match the two registerReceiver calls in onCreate. Unregistering a receiver
		// that was never registered throws.
		unregisterReceiver(homeReceiver);
		unregisterReceiver(callReceiver);
		super.onDestroy();
	}

	/** Reads the phone's contacts into GetPhoneBook's cache, off the main thread. */
	void loadPhoneBook() {
		// init runs on this thread before the worker starts, so the context is set before
		// getPhoneContacts reads it.
		GetPhoneBook.getInstance().init(getApplicationContext());
		new Thread(new Runnable() {
			public void run() {
				GetPhoneBook.getInstance().getPhoneContacts();
			}
		}).start();
	}

	/** Keeps the chat link up once an account is saved; Proc_Connect_xmpp_Thread ignores a second start while connected. */
	void startXmpp() {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.pres_share_name), MODE_PRIVATE);
		// "none" means not saved. The chat link starts only when both username and password exist
		// and chat is on.
		if (support_chat == 1 && !prefs.getString("username", "none").equals("none") && !prefs.getString("password", "none").equals("none"))
			new Thread(new Proc_Connect_xmpp_Thread(getApplicationContext(), 1)).start();
	}

	/** calltype "1" free and "2" paid go to the SIP stack with the active account, "3" to the phone's own dialer. */
	void makeCall(String number, String calltype) {
		// A request without a number is dropped.
		if (number == null)
			return;
		// Type "3" skips the account lookup. ACTION_CALL needs the CALL_PHONE permission.
		if ("3".equals(calltype)) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
			return;
		}
		SipProfile active = null;
		DBAdapter database = new DBAdapter(this);
		database.open();
		// The first active account in the list wins if several are marked active.
		for (SipProfile acc : database.getListAccounts())
			if (acc.active && active == null)
				active = acc;
		database.close();
		// Without an active account the call is dropped silently.
		if (active == null)
			return;
		String name = GetPhoneBook.GetuernameBynumber(number);
		Intent call = new Intent(SipService.ACTION_MAKE_CALL);
		call.putExtra("number", number);
		// Without a contact name the number stands in as the display name.
		call.putExtra("username", name != null ? name : number);
		call.putExtra("calltype", calltype);
		call.putExtra("acc_id", active.id);
		sendBroadcast(call);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_tab_dialer:
			startActivity(new Intent(this, Dialer.class));
			break;
		case R.id.home_tab_chats:
			startActivity(new Intent(this, xmpp_client.class));
			break;
		case R.id.home_tab_settings:
			startActivity(new Intent(this, mainsetting.class));
			break;
		}
	}
}
