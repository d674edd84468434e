package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
