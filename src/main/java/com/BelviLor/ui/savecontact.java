/*
 * Displays the details of a finished call passed in intent extras and offers actions on it: save
 * the caller to contacts, email the recording, delete it, or play it. Playback runs through
 * broadcasts. The play button sends a command to the record player, the player's status broadcasts
 * reach PlayRecordReceiver, and the receiver calls sendPlayerMessage. The Handler then updates the
 * progress bar and the remaining time on the UI thread. onDestroy stops any playback still shown
 * as running and unregisters the receiver.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.Log;

import java.io.File;

public class savecontact extends Activity {

	/**
	 * Path of the call recording; it stays empty when the extra is absent, and then the recording
	 * controls are hidden.
	 */
	String record_path = "";
	String username = "";
	String Outcallnum = "";
	/**
	 * Besides showing position, its progress serves as the running flag that onDestroy checks
	 * before sending a stop command.
	 */
	ProgressBar xmpp_chat_seek;
	TextView record_time;

	String datetime = "";

	private static final String THIS_FILE = "savecontact";

	/**
	 * The extras are read first, and the receiver is registered before any player command can be
	 * sent from this screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.savecontact);

		Intent intent = this.getIntent();
		Outcallnum = intent.getStringExtra("Outcallnum");
		username = intent.getStringExtra("username");
		datetime = intent.getStringExtra("datetime");
		String call_dution = intent.getStringExtra("call_dution");
		String calltype = intent.getStringExtra("calltype");
		record_path = intent.getStringExtra("record_path");

		if (datetime == null)
			datetime = "";

		if (call_dution == null)
			call_dution = "";

		if (calltype == null)
			calltype = "";

		if (record_path == null)
			record_path = "";

		Log.d(THIS_FILE, " record_path:" + record_path);
		Log.d(THIS_FILE, " call_dution:" + call_dution);
		Log.d(THIS_FILE, " Outcallnum:" + Outcallnum);
		Log.d(THIS_FILE, " username:" + username);

		// Only this app's record player sends the status; RECEIVER_NOT_EXPORTED from Android 13,
		// and before it the manifest's signature permission, keep other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(PlayRecordReceiver, new IntentFilter(
					"com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(PlayRecordReceiver, new IntentFilter(
					"com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		TextView in_call_main_status = (TextView) this
				.findViewById(R.id.in_call_main_status);
		TextView save_contact_username = (TextView) this
				.findViewById(R.id.save_contact_username);
		TextView save_contact_usernumber = (TextView) this
				.findViewById(R.id.save_contact_usernumber);
		TextView save_contact_date = (TextView) this
				.findViewById(R.id.save_contact_date);
		TextView save_contact_dure = (TextView) this
				.findViewById(R.id.save_contact_dure);
		Button save_contactButton = (Button) this
				.findViewById(R.id.save_contactButton);
		Button savecontact_cancel = (Button) this
				.findViewById(R.id.savecontact_cancel);

		in_call_main_status.setText(calltype);
		save_contact_username.setText(username);
		save_contact_usernumber.setText(Outcallnum);
		save_contact_date.setText(datetime);
		save_contact_dure.setText(call_dution);

		savecontact_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				savecontact.this.finish();
			}
		});

		save_contactButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Each setType call replaces the previous one, so the intent ends up with the
				// raw_contact type only.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.dir/person");
				intent.setType("vnd.android.cursor.dir/contact");
				intent.setType("vnd.android.cursor.dir/raw_contact");
				// Without an outgoing number, the user name is offered as the phone number.
				if (Outcallnum == null || Outcallnum.length() == 0)
					intent.putExtra("phone", username);
				else
					intent.putExtra("phone", Outcallnum);

				intent.putExtra("name", username);
				startActivity(intent);

			}
		});

		Button send_email_touser = (Button) this
				.findViewById(R.id.send_email_touser);
		send_email_touser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// The recipient array holds one entry, tmpemail, so the mail app opens with no
				// recipient chosen by this code.
				String[] sendto = new String[1];
				String tmpemail = "";

				sendto[0] = tmpemail;

				emailIntent.setType("application/octet-stream");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sendto);
				// Subject is the send-email string followed by the user name, a space, the number,
				// two spaces and the call date.
				emailIntent
						.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getResources().getString(
										R.string.record_send_sendemail)
										+ username
										+ " "
										+ Outcallnum
										+ "  "
										+ datetime);
				emailIntent
						.putExtra(
								android.content.Intent.EXTRA_TEXT,
								getResources()
										.getString(R.string.record_sendfrom_sendemail));
				// Attaches the recording as a file Uri; this button is only visible when that file
				// exists.
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
						.fromFile(new File(record_path)));
				startActivity(emailIntent);
			}
		});

		Button delete_recordbtn = (Button) this
				.findViewById(R.id.delete_recordbtn);
		delete_recordbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				showCustomMessage(savecontact.this);
			}
		});

		record_time = (TextView) this.findViewById(R.id.record_time);
		xmpp_chat_seek = (ProgressBar) this.findViewById(R.id.xmpp_chat_seek);

		TextView delete_filesize = (TextView) this
				.findViewById(R.id.delete_filesize);

		LinearLayout xmpp_chat_seekbar = (LinearLayout) this
				.findViewById(R.id.xmpp_chat_seekbar);

		ImageButton play_record_btn = (ImageButton) this
				.findViewById(R.id.play_record_btn);
		play_record_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Filename is sent empty and the path goes in fileaddr. The player's replies
				// arrive as status broadcasts handled by PlayRecordReceiver.
				Intent mintent = new Intent(
						"com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
				mintent.putExtra("cmd", RecordPlayerService.CMD_PLAY);
				mintent.putExtra("Sendernumber", Outcallnum);
				mintent.putExtra("Filename", "");
				mintent.putExtra("fileaddr", record_path);
				sendBroadcast(mintent);

			}
		});

		// A missing recording hides the player bar, the email button and the size label.
		File file = new File(record_path);
		if (!file.exists()) {
			xmpp_chat_seekbar.setVisibility(View.GONE);
			send_email_touser.setVisibility(View.GONE);
			delete_filesize.setVisibility(View.GONE);
		} else {
			// Size in whole kilobytes by integer division: 1500 bytes gives 1k, and anything under
			// 1024 bytes gives 0k.
			delete_filesize.append("" + (file.length() / 1024) + "k");
		}

	}

	/**
	 * A non-zero progress is taken to mean playback is still running. A finished playback has
	 * already reset the bar to 0, so no stop command is sent for it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// stop a playback that is still running
		if (xmpp_chat_seek.getProgress() != 0) {
			Log.d(THIS_FILE, "PlayRecordReceiver xmpp_chat_seek.getProgress():"+ xmpp_chat_seek.getProgress());
			
			Intent s_intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
			s_intent.putExtra("cmd", RecordPlayerService.CMD_STOP);
			sendBroadcast(s_intent);
			try {
				// Blocks the UI thread for 200 ms after the stop broadcast, before the receiver is
				// removed.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		try {
			// Any failure while unregistering is logged, not thrown, so the activity still
			// finishes destroying.
			unregisterReceiver(PlayRecordReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}

	}

	/**
	 * Builds a confirm dialog from the ok/cancel layout. OK deletes the recording file if it
	 * exists and closes the dialog; cancel only closes it.
	 */
	private void showCustomMessage(Context content) {

		final Dialog lDialog = new Dialog(content,
				android.R.style.Theme_Translucent_NoTitleBar);
		String Alert_string = "";
		String getok = "";
		String getcancel = "";
		String message1 = "";

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);

		Alert_string = content.getResources().getString(
				R.string.record_delete);

		getok = content.getResources().getString(R.string.record_delete_yes);
		getcancel = content.getResources().getString(
				R.string.record_delete_No);

		message1 = content.getResources().getString(R.string.record_config);

		((TextView) lDialog.findViewById(R.id.dialog_title))
				.setText(Alert_string);
		((TextView) lDialog.findViewById(R.id.dialog_message))
				.setText(message1);

		((Button) lDialog.findViewById(R.id.ok)).setText(getok);
		((Button) lDialog.findViewById(R.id.cancel)).setText(getcancel);

		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						File file = new File(record_path);
						if (file.exists()) {
							file.delete();
						}
						lDialog.dismiss();
					}
				});

		lDialog.show();

	}

	/**
	 * Created on the UI thread with the activity, so the message handling here may touch views.
	 * arg1 carries the duration and arg2 the position, both in milliseconds.
	 */
	private final Handler ProgresstimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int ms = msg.arg1;
			int curpos = msg.arg2;
			int totalsecond = 0;
			int seconds = 0;
			int minutes = 0;

			String seconds_str, minutes_str;

			// The bar is updated even when the time label is skipped below.
			xmpp_chat_seek.setProgress(curpos);

			// remaining playback time as mm:ss
			totalsecond = (ms - curpos) / 1000;
			// Example: duration 95000 and position 20000 leave 75 s, giving 1 minute and 15
			// seconds, shown as 01:15.
			minutes = totalsecond / 60;
			seconds = totalsecond - minutes * 60;
			// Seconds become negative only when the position passes the duration by at least one
			// second. Integer division truncates toward zero: a 1500 ms overshoot gives -1 second,
			// so the label is left unchanged.
			if (seconds < 0)
				return;
			// Both parts are zero-padded to two digits, but minutes are not capped, so 125 minutes
			// shows as 125.
			if (minutes < 10) {
				minutes_str = "0" + minutes;
			} else {
				minutes_str = "" + minutes;
			}

			if (seconds < 10) {
				seconds_str = "0" + seconds;
			} else {
				seconds_str = "" + seconds;
			}

			Log.d(THIS_FILE, "ProgresstimerHandler ms:" + ms
					+ " curpos:" + curpos);

			record_time.setText(minutes_str + ":" + seconds_str);

		}

	};

	/**
	 * Public entry point that posts the player state to the Handler, so the receiver never changes
	 * views directly.
	 */
	public void sendPlayerMessage(int Duration, int CurrentPosition) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = Duration;
		msg.arg2 = CurrentPosition;
		ProgresstimerHandler.sendMessage(msg);
	}

	/**
	 * Handles the player status broadcasts registered in onCreate; commands other than play and
	 * progress are ignored.
	 */
	private BroadcastReceiver PlayRecordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String cmdtmp = intent.getStringExtra("cmd");

			// A missing cmd extra becomes 0, which the switch matches only if one of the player
			// constants equals 0.
			if (cmdtmp == null)
				cmdtmp = "0";
			int cmd = Integer.parseInt(cmdtmp);

			Log.d(THIS_FILE, "PlayRecordReceiver:" + cmd);

			int Duration = 1;
			int currentposition = 0;

			switch (cmd) {
			case RecordPlayerService.CMD_PLAY:
				// The bar's maximum is set to the reported duration, or to 1 when none is sent,
				// which avoids a zero maximum.
				Duration = intent.getIntExtra("Duration", 1);
				xmpp_chat_seek.setMax(Duration);
				break;
			case RecordPlayerService.CMD_PLAYER_PROGRESS:
				Duration = intent.getIntExtra("Duration", 0);
				currentposition = intent.getIntExtra("currentposition", 0);
				int Playend = intent.getIntExtra("Playend", 0);

				// On Playend 1 the position is sent as 0, so the bar resets and the label shows
				// the full duration again.
				if (Playend == 1) {
					sendPlayerMessage(Duration, 0);

				} else
					sendPlayerMessage(Duration, currentposition);

				break;

			default:
				break;
			}

		}
	};

}
