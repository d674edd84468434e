/*
 * Implements the settings menu screen: taps on its icons and rows open other screens, and the
 * account row opens the login screen and waits for its result. When the login screen returns
 * result code 18, onActivityResult deletes every stored SIP account, builds one new account from
 * the returned extras and SipHome settings, saves the credentials to preferences, and inserts and
 * activates the account. It then shows CustomDialoglogin and sends broadcasts to re-initialise
 * other components. onKeyDown needs two back presses within two seconds before it broadcasts the
 * request to close the SIP stack.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BelviLor.QRcode.android.encode.qrcodesetting;
import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.PreferencesWrapper;
import com.BelviLor.utils.Proc_Connect_xmpp_Thread;
import com.BelviLor.utils.xmppsetting;

import java.util.List;

public class mainsetting extends Activity implements View.OnClickListener {
	/**
	 * Created in onCreate and used in onActivityResult to save the new credentials, so a login
	 * result must not arrive before onCreate has run.
	 */
	private PreferencesWrapper prefsWrapper;

	private static final String THIS_FILE = "mainsetting";
	/**
	 * Time in milliseconds of the last back press that showed the hint toast. It starts at 0, so
	 * the first back press always counts as the first of a pair.
	 */
	long frist_press = 0;

	/**
	 * Each menu entry registers both its icon and its row layout with this activity as click
	 * listener, so onClick handles two ids per entry. The pbx entry and the account entry register
	 * only their layouts.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainsetting);
		prefsWrapper = new PreferencesWrapper(this);

		LinearLayout setting_buy_layout = (LinearLayout) findViewById(R.id.setting_buy_layout);
		LinearLayout setting_group_layout = (LinearLayout) findViewById(R.id.setting_group_layout);
		LinearLayout setting_setting_layout = (LinearLayout) findViewById(R.id.setting_setting_layout);
		LinearLayout setting_phonecard_register_layout = (LinearLayout) findViewById(R.id.setting_phonecard_register_layout);
		LinearLayout setting_qrcode_layout = (LinearLayout) findViewById(R.id.setting_qrcode_layout);
		LinearLayout setting_pbx_layout = (LinearLayout) findViewById(R.id.setting_pbx_layout);

		ImageView setting_buy = (ImageView) findViewById(R.id.setting_buy);
		ImageView setting_group = (ImageView) findViewById(R.id.setting_group);
		ImageView setting_setting = (ImageView) findViewById(R.id.setting_setting);
		ImageView setting_phonecard_register = (ImageView) findViewById(R.id.setting_phonecard_register);
		ImageView setting_qrcode = (ImageView) findViewById(R.id.setting_qrcode);

		LinearLayout register_acc = (LinearLayout) findViewById(R.id.register_acc);
		register_acc.setOnClickListener(this);

		setting_qrcode.setOnClickListener(this);
		setting_group.setOnClickListener(this);
		setting_buy.setOnClickListener(this);
		setting_pbx_layout.setOnClickListener(this);
		setting_setting.setOnClickListener(this);
		setting_phonecard_register.setOnClickListener(this);
		setting_qrcode_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);
		setting_group_layout.setOnClickListener(this);
		setting_buy_layout.setOnClickListener(this);
		setting_setting_layout.setOnClickListener(this);
		setting_phonecard_register_layout.setOnClickListener(this);
	}

	/**
	 * Maps the clicked view's id to the screen it opens; ids that match no case do nothing.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_buy:
		case R.id.setting_buy_layout:
			startActivity(new Intent(this, callback.class));
			break;
		case R.id.setting_group:
		case R.id.setting_group_layout:
			// The url read from the shared preferences is put on an intent that is never started.
			// The screen actually opened is realcharge.
			Intent prefsIntent = new Intent(this, supprorthttp.class);
			String getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null) {
				getsharename = "comnet_pres_share";
			}
			SharedPreferences sp = getSharedPreferences(getsharename,
					MODE_PRIVATE);
			String urlname = sp.getString("MobileExtensionLink", "");
			prefsIntent.putExtra("url", urlname);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlname));
			startActivity(new Intent(this, realcharge.class));
			break;
		case R.id.setting_setting:
		case R.id.setting_setting_layout:
			startActivity(new Intent(this, advancesettingui.class));
			break;

		case R.id.setting_phonecard_register:
		case R.id.setting_phonecard_register_layout:
			startActivity(new Intent(this, callingcard.class));
			break;
		case R.id.setting_qrcode:
		case R.id.setting_qrcode_layout:
			startActivity(new Intent(this, qrcodesetting.class));
			break;
		case R.id.setting_pbx_layout:
			startActivity(new Intent(this, support.class));
			break;
		case R.id.register_acc:

			Intent intentlogin = new Intent();
			intentlogin.setClass(this, login.class);
			// Request code 119 is what onActivityResult matches to recognise the return from the
			// login screen.
			this.startActivityForResult(intentlogin, 119);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(THIS_FILE, "onActivityResult requestCode :" + requestCode
				+ " resultCode:" + resultCode);

		switch (requestCode) {
		case 119: // returning from the login screen

			// Only result code 18 does any work; any other result code leaves the stored account
			// and preferences unchanged.
			switch (resultCode) {
			case 18:
				DBAdapter database;
				long id = -1;
				database = new DBAdapter(this);
				try {
					// If opening fails, the break leaves the inner switch, so nothing is deleted,
					// saved or broadcast, and no dialog appears.
					database.open();
				} catch (SQLException ex) {
					Log.e(THIS_FILE, "database SQLException  ....:"
							+ ex.getMessage());
					break;
				}

				// The list is read before the new account is inserted, so the delete loop below
				// removes only the accounts that existed before this login.
				List<SipProfile> accountsList = database.getListAccounts();
				Bundle b = data.getExtras();

				String SuserName = b.getString("username");
				String Spassword = b.getString("password");
				String sipproxy = b.getString("sipproxyipaddr");
				String PIN = b.getString("PIN");
				String countrycode = b.getString("countrycode");
				String sipproxy1 = b.getString("sipproxyipaddr1");
				String sipproxy2 = b.getString("sipproxyipaddr2");

				// The profile fetched with id -1 only serves as the object to fill in; its id is
				// replaced with the row id from insertAccount further down.
				SipProfile account = database.getAccount(id);

				// Missing extras become empty strings, so the string building and length() checks
				// below never see null.
				if (SuserName == null)
					SuserName = "";
				if (Spassword == null)
					Spassword = "";
				if (sipproxy == null)
					sipproxy = "";
				if (sipproxy1 == null)
					sipproxy1 = "";
				if (sipproxy2 == null)
					sipproxy2 = "";
				if (PIN == null)
					PIN = "";
				if (countrycode == null)
					countrycode = "";

				// A non-empty SipHome.sipproxy_address1 replaces the first proxy returned by
				// login, and sipproxy_address2 replaces the second; sipproxy2 is only logged.
				if (SipHome.sipproxy_address1 != null
						&& SipHome.sipproxy_address1.length() > 0)
					sipproxy = SipHome.sipproxy_address1;
				if (SipHome.sipproxy_address2 != null
						&& SipHome.sipproxy_address2.length() > 0)
					sipproxy1 = SipHome.sipproxy_address2;

				// only one account is kept: drop all existing ones
				for (SipProfile accounttmp : accountsList) {
					database.deleteAccount(accounttmp);
					Log.d(THIS_FILE, "onActivityResult SuserName :"
							+ SuserName + " username:" + accounttmp.username);
				}
				// The PIN and the password are logged only as "***", or as nothing when they are
				// empty.
				Log.d(THIS_FILE, "onActivityResult PIN :"
						+ (PIN.length() > 0 ? "***" : ""));
				Log.d(THIS_FILE, "onActivityResult SuserName :" + SuserName);
				Log.d(THIS_FILE, "onActivityResult Spassword :"
						+ (Spassword.length() > 0 ? "***" : ""));

				Log.d(THIS_FILE, "onActivityResult sipproxy :" + sipproxy);
				Log.d(THIS_FILE, "onActivityResult sipproxy1 :" + sipproxy1);
				Log.d(THIS_FILE, "onActivityResult sipproxy2 :" + sipproxy2);
				Log.d(THIS_FILE, "onActivityResult countrycode :"
						+ countrycode);

				account.display_name = SuserName;

				// Example: user name 1001 with proxy host px gives acc_id <sip:1001@px> and
				// reg_uri sip:px. Uri.encode escapes any characters that are not allowed in a URI.
				account.acc_id = "<sip:" + Uri.encode(SuserName).trim() + "@"
						+ sipproxy + ">";
				account.reg_uri = "sip:" + sipproxy;

				account.proxies = new String[] { account.reg_uri };

				// When support_hihi is 1, the single proxy entry becomes sip:px;transport=tls. The
				// account's transport is set to TLS in both cases.
				if (SipHome.support_hihi == 1) {
					account.proxies = new String[] { account.reg_uri
							+ ";transport=tls" };
				}

				account.realm = "*";
				account.username = SuserName;
				account.data = Spassword;
				account.scheme = "Digest";
				account.datatype = SipProfile.CRED_DATA_PLAIN_PASSWD;
				account.transport = SipProfile.TRANSPORT_TLS;

				account.wizard = "BASIC";

				// The same credentials are written twice: through PreferencesWrapper, and directly
				// into the shared preferences file named by pres_share_name below.
				prefsWrapper.setPreferenceStringValue("username",
						account.username);
				prefsWrapper.setPreferenceStringValue("password", account.data);
				prefsWrapper.setPreferenceStringValue("display_name",
						account.username);
				prefsWrapper.setPreferenceStringValue("server", sipproxy);

				String getsharenametmp = getResources().getString(
						R.string.pres_share_name);
				if (getsharenametmp == null) {
					getsharenametmp = "comnet_pres_share";
				}

				SharedPreferences sp = getSharedPreferences(getsharenametmp,
						MODE_PRIVATE);

				SharedPreferences.Editor editor = sp.edit();

				editor.putString("username", account.username);
				editor.putString("password", account.data);
				editor.putString("display_name", account.username);
				editor.putString("server", sipproxy);

				// PIN is stored as user name, colon, PIN. For example, 1001 with PIN 42 gives
				// 1001:42, and an empty PIN gives 1001:.
				editor.putString("PIN", account.username + ":" + PIN);

				editor.putString("countrycode", countrycode);

				editor.putString("callbackname", account.username);

				// PINnumber is written only for a non-empty PIN, so an earlier value stays when
				// the login returns none.
				if (PIN.length() > 0)
					editor.putString("PINnumber", PIN);

				// commit writes synchronously before callprefix is read from the same file. The
				// preferences therefore keep the unprefixed user name, while the database account
				// receives the prefixed one.
				editor.commit();

				String callprefix = sp.getString("callprefix", "");

				// Example: callprefix 9 with user name 1001 gives username and display_name 91001
				// and acc_id <sip:91001@px>. An empty prefix leaves all three values as they were.
				account.username = callprefix + account.username;
				account.display_name = callprefix + account.display_name;
				account.acc_id = "<sip:"
						+ Uri.encode(callprefix + SuserName).trim() + "@"
						+ sipproxy + ">";

				id = database.insertAccount(account);
				// The row id returned by insertAccount is narrowed to int to fill the profile's id
				// field.
				account.id = (int) id;

				GetPhoneBook.updateAccount(account);

				// When support_hihi is 1, a re-register broadcast is sent instead of marking the
				// account active in the database.
				if (SipHome.support_hihi == 1) {
					Intent publishIntent = new Intent(
							"com.BelviLor.service.ACTION_SIP_ACCOUNT_RE_REGISTER");
					sendBroadcast(publishIntent);
				} else {
					database.setAccountActive(account.id, true);
				}
				database.close();

				// Shown after the database is closed; the dialog reads the user name that was just
				// committed to preferences.
				CustomDialoglogin dialog = new CustomDialoglogin(this);
				dialog.show();

				// Only when the XMPP connection handle exists and chat support is 1 are the
				// prefixed user name and the password copied into xmppsetting before setUnregister
				// is called.
				if (Proc_Connect_xmpp_Thread.Xmppsetting_handle != null
						&& SipHome.support_chat == 1) {

					xmppsetting.username = account.username;
					xmppsetting.password = account.data;

					Proc_Connect_xmpp_Thread.Xmppsetting_handle.setUnregister();

					Runnable mRunnable5 = new Runnable() {
						public void run() {
							try {
								Thread.sleep(0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					};

				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				// Sent after every successful account replacement, whether or not chat support is
				// enabled.
				Intent intent_inint = new Intent("com.BelviLor.phone.ACTION_INIT_DATA");
				intent_inint.putExtra("conf", "1");
				sendBroadcast(intent_inint);

				break;

			}
			break;
		}
	}

	/**
	 * Inner class, so it can refer to mainsetting.this. It shows the login success text followed
	 * by the stored user name.
	 */
	public class CustomDialoglogin extends Dialog {

		Context ctx;

		public CustomDialoglogin(Context context) {
			super(context);
			ctx = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.logindialog);

			TextView text_login_show = (TextView) findViewById(R.id.text_login_show);

			text_login_show.setText(R.string.loginstringsucc);

			String getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null) {
				getsharename = "comnet_pres_share";
			}

			SharedPreferences sp = ctx.getSharedPreferences(getsharename,
					MODE_PRIVATE);
			// Reads the unprefixed user name written in onActivityResult; if the key is absent, it
			// shows none.
			String Username = sp.getString("username", "none");

			text_login_show.append(Username);

			final Button button_login_ok = (Button) findViewById(R.id.button_login_ok);
			button_login_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent1 = new Intent();
					intent1.setClass(mainsetting.this, Dialer.class);
					// The OK button only closes the dialog.
					dismiss();

				}
			});

		}
	}

	/**
	 * The back key is always consumed, so back never finishes this activity through the default
	 * path. Any other key goes to the superclass, and its result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent kevent) {

		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// a second back press within two seconds closes the SIP stack
			if ((System.currentTimeMillis() - this.frist_press) > 2000) {
				// Example: a press at 10000 ms records that time and shows the toast; a second
				// press at 11500 ms is 1500 ms later, which is not over 2000, so the close
				// broadcast is sent. frist_press is not reset after the close broadcast.
				this.frist_press = System.currentTimeMillis();
				Toast toast = Toast.makeText(this, R.string.press_back_key,
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Intent it2 = new Intent("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK");
				sendBroadcast(it2);
			}
		} else
			consumed = super.onKeyDown(keyCode, kevent);

		return consumed;
	}

}
