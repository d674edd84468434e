package com.BelviLor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.Proc_Connect_xmpp_Thread;

/**
 * Home screen: a tab bar that opens the dial pad, the chat list and the settings. Holds the
 * switches and addresses the other screens read, loaded from the string resources.
 */
public class SipHome extends Activity implements View.OnClickListener {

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
			if ("com.BelviLor.phone.ACTION_INIT_DATA".equals(intent.getAction())) {
				loadPhoneBook();
				startXmpp();
			} else if ("xmppchat".equals(intent.getStringExtra("type")))
				GetPhoneBook.chat_connect = "succ".equals(intent.getStringExtra("registerstatue"));
			else if ("Sendphonebook".equals(intent.getStringExtra("type")))
				loadPhoneBook();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xmppsetting turns Smack's debugger on; the console one needs no window
		System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		setContentView(R.layout.siphome);
		support_hihi = Integer.parseInt(getString(R.string.support_hihi));
		support_home = Integer.parseInt(getString(R.string.support_home));
		support_chat = Integer.parseInt(getString(R.string.support_chat));
		support_fxone_ = Integer.parseInt(getString(R.string.support_fxone));
		SharedPreferences prefs = getSharedPreferences(getString(R.string.pres_share_name), 0);
		countrycode_g = prefs.getString("countrycode", "");
		// chat media: records, plays, uploads and downloads on broadcast commands
		startService(new Intent(this, RecordPlayerService.class));
		findViewById(R.id.home_tab_dialer).setOnClickListener(this);
		findViewById(R.id.home_tab_chats).setOnClickListener(this);
		findViewById(R.id.home_tab_settings).setOnClickListener(this);
		IntentFilter filter = new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		filter.addAction("com.BelviLor.phone.ACTION_INIT_DATA");
		registerReceiver(homeReceiver, filter);
		loadPhoneBook();
		startXmpp();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}

	/** Reads the phone's contacts into GetPhoneBook's cache, off the main thread. */
	void loadPhoneBook() {
		GetPhoneBook.getInstance().init(getApplicationContext());
		new Thread(new Runnable() {
			public void run() {
				GetPhoneBook.getInstance().getPhoneContacts();
			}
		}).start();
	}

	/** Keeps the chat link up once an account is saved; Proc_Connect_xmpp_Thread ignores a second start while connected. */
	void startXmpp() {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.pres_share_name), 0);
		if (support_chat == 1 && !prefs.getString("username", "none").equals("none") && !prefs.getString("password", "none").equals("none"))
			new Thread(new Proc_Connect_xmpp_Thread(getApplicationContext(), 1)).start();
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
