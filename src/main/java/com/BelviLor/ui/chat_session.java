package com.BelviLor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.ContactInfo;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.FaceConversionUtil;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.Xmpp_MsgBody;
import com.BelviLor.utils.xmppsetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * One conversation: the stored messages of a peer (by number) or of a group (by name), a text
 * field that sends through xmppsetting, and the screens a message or the title leads to.
 * Extras: "sendname", "usernumber" (one-to-one), "isgroup" ("1" for a group, whose name is
 * "sendname"), "user_icon" (bytes), "SMS" ("1": the text goes out as an SMS through the server).
 */
public class chat_session extends Activity {
	protected static final String THIS_FILE = "chat_session";
	// 1 while a conversation is on screen
	public static int chat_is_on = 0;
	// the conversation on screen (its name), null when none is
	public static String g_username = null;

	String sendname = "";
	String usernumber = "";
	String isgroup = "0";
	String sms = "0";
	String sessionnumber = "";
	Bitmap usericon = null;
	String getchatlocaluser = "";
	String groupmaster = "groupmaster";
	DBAdapter database = null;
	Chat_Session_CursorAdapter chat_session_inst = null;
	ListView chat_session_listview = null;
	EditText chat_session_edit = null;
	// chat media: recordings, downloads and pictures live here (RecordPlayerService's folder)
	String xmpp_chat_filepath = "";
	// messages being downloaded to play or show: msgid -> subject
	HashMap<String, String> downloading = new HashMap<String, String>();
	boolean playing = false;
	/**
	 * This must differ from 1001 (contact card) and 40 (group screen), which onActivityResult also
	 * tells apart.
	 */
	static final int PICK_PICTURE = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_session);
		SharedPreferences spa = getSharedPreferences(getString(R.string.pres_share_name), Context.MODE_PRIVATE);
		getchatlocaluser = spa.getString("username", "");
		groupmaster = spa.getString("groupmaster", "groupmaster");

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Every extra is optional. Missing ones keep the defaults above: a one-to-one chat,
			// not an SMS.
			if (b.getString("sendname") != null)
				sendname = b.getString("sendname");
			if (b.getString("usernumber") != null)
				usernumber = b.getString("usernumber");
			if (b.getString("isgroup") != null)
				isgroup = b.getString("isgroup");
			if (b.getString("SMS") != null)
				sms = b.getString("SMS");
			byte[] icon = b.getByteArray("user_icon");
			if (icon != null)
				usericon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		}
		// a group's rows carry its name as number; an SMS conversation is kept apart from the chat
		if (isGroup())
			sessionnumber = sendname;
		else if (sms.equals("1"))
			sessionnumber = "<SMS>" + usernumber;
		else
			sessionnumber = usernumber;
		// With no icon in the extras, or bytes that do not decode, a stock picture is used.
		if (usericon == null)
			usericon = BitmapFactory.decodeResource(getResources(), isGroup() ? R.drawable.group1 : R.drawable.ic_button_contacts);

		TextView chat_session_name = (TextView) findViewById(R.id.chat_session_name);
		String showname = sendname;
		// Only the part before the first "^" is shown: "Anna^7" shows "Anna". A name starting with
		// "^" (end 0) is shown whole.
		int end = showname.indexOf("^");
		if (end > 0)
			showname = showname.substring(0, end);
		chat_session_name.setText(showname);
		chat_session_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isGroup())
					showGroup();
				else {
					Intent intent = new Intent(chat_session.this, ShowContactInfo.class);
					intent.putExtra("username", sendname);
					intent.putExtra("usernumber", usernumber);
					startActivity(intent);
				}
			}
		});

		chat_session_edit = (EditText) findViewById(R.id.chat_session_edit);
		findViewById(R.id.chat_session_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = chat_session_edit.getText().toString();
				// Blank text is not sent; other text goes out untrimmed.
				if (text.trim().length() == 0)
					return;
				SendMsg(text, "1");
				chat_session_edit.setText("");
			}
		});
		findViewById(R.id.chat_session_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton chat_session_contact = (ImageButton) findViewById(R.id.chat_session_contact);
		chat_session_contact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onActivityResult accepts a card only when request and result code are both 1001.
				startActivityForResult(new Intent(chat_session.this, share_contact.class), 1001);
			}
		});

		// This ends in "/" because file names are appended to it directly.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString() + "/voicefile/";
		// hold to talk: recording runs while the button is held and goes out when it is let go
		findViewById(R.id.chat_session_voice).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					sendPlayerCmd(new Intent().putExtra("cmd", RecordPlayerService.CMD_RECORD_START));
				else if (event.getAction() == MotionEvent.ACTION_UP)
					sendPlayerCmd(new Intent().putExtra("cmd", RecordPlayerService.CMD_RECORD_STOP).putExtra("SendMsg", "PTT").putExtra("subject", "4"));
				// false lets the button's own touch handling run as well.
				return false;
			}
		});
		findViewById(R.id.chat_session_picture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			}
		});
		findViewById(R.id.chat_session_location).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(chat_session.this, chat_maplocation.class).putExtra("action", "send")
						.putExtra("Sendernumber", peer()));
			}
		});

		database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			// Returning here leaves the list and both receivers unset. onDestroy relies on
			// database being null in that case.
			database = null;
			return;
		}
		chat_session_listview = (ListView) findViewById(R.id.chat_session_listview);
		// The adapter owns this cursor; onDestroy closes it before the database.
		chat_session_inst = new Chat_Session_CursorAdapter(this, database.Getchathistorybynumber(sessionnumber));
		chat_session_listview.setAdapter(chat_session_inst);
		chat_session_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = chat_session_inst.getCursor();
				c.moveToPosition(position);
				// Media rows are handled first; only a contact card falls through.
				if (openMedia(c))
					return;
				// a contact card opens the card screen; the own cards are shown read-only
				if ("8".equals(c.getString(5))) {
					Intent intent = new Intent(chat_session.this, view_sharecontactinfo.class);
					intent.putExtra("message_text", c.getString(4));
					intent.putExtra("type", c.getString(2));
					startActivity(intent);
				}
			}
		});
		chat_session_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = chat_session_inst.getCursor();
				c.moveToPosition(position);
				Intent intent = new Intent(chat_session.this, transferxmppmsg.class);
				intent.putExtra("message_type", c.getString(5));
				intent.putExtra("message_text", c.getString(4));
				intent.putExtra("thumburl", c.getString(11));
				intent.putExtra("thumbjpg", c.getBlob(12));
				intent.putExtra("filetype", c.getString(13));
				intent.putExtra("filesize", c.getString(14));
				intent.putExtra("GeoLocation", c.getString(15));
				// A null message id (column 8) is looked up as "".
				Cursor file = database.GetFileInfo(c.getString(1), c.getString(8) == null ? "" : c.getString(8));
				if (file != null) {
					if (file.moveToFirst()) {
						intent.putExtra("fileurl", file.getString(4));
						intent.putExtra("filepath", file.getString(5));
					}
					file.close();
				}
				startActivity(intent);
				return true;
			}
		});
		// Both receivers are registered only once the database is open, which matches the null
		// check in onDestroy.
		registerReceiver(chat_session_Receiver, new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
		// the record player's status (an uploaded file is sent on it) comes from this app alone
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(RecordPlayerStatus_Receiver, new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"), Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(RecordPlayerStatus_Receiver, new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER_STATUS"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	boolean isGroup() {
		// Case is ignored, though only "1" can match.
		return isgroup.equalsIgnoreCase("1");
	}

	/** The group's screen, with its members from the group info (the master first). */
	void showGroup() {
		String members = "";
		Cursor c = database.GetGroupInfoBygroupname(sendname);
		if (c != null) {
			// Column 3 holds the member numbers separated by commas.
			if (c.moveToFirst() && c.getString(3) != null)
				members = c.getString(3);
			c.close();
		}
		Intent intent = new Intent(this, EditGroup.class);
		intent.putExtra("groupname", sendname);
		intent.putExtra("SendGroupnumber", members);
		startActivityForResult(intent, 40);
	}

	/** Fills in this conversation's side of an outgoing row and stores it; false when it could not be stored. */
	boolean storeOutgoing(String text, Xmpp_MsgBody sendXmpp_body, String datettimeformat) {
		// An own message is never unread.
		sendXmpp_body.setUnreadmsgacc("0");
		sendXmpp_body.setIsgroup(isGroup() ? "1" : "0");
		sendXmpp_body.setMsgfrom(getchatlocaluser);
		sendXmpp_body.setSendnumber(sessionnumber);
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this, text, sendname, "O", usericon,
				TimeRender.getDate(datettimeformat), sendXmpp_body, "OUTGOING");
		// false leaves the message unstored, but SendMsg and SendFileMsg still send the packet.
		if (cv == null || database == null)
			return false;
		database.insertchathistory(cv);
		return true;
	}

	/**
	 * Stores a message of this subject ("1" text, "8" contact card) as sending ("B"), then sends
	 * it under the same packet id to the peer, to the group through the group master, or as an SMS
	 * through the server. Without a connection the row stays "B" and goes out at the next login.
	 */
	String SendMsg(String text, String subject) {
		// The stored row and the sent packet carry this same id.
		String msgid = xmppsetting.GetpacketID();
		String datettimeformat = getString(R.string.xmpp_chat_datetime_format);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		sendXmpp_body.FillBody(sendname, "O", TimeRender.getDate(datettimeformat), text, subject, null, "B", msgid,
				null, null, null, null, null, null, null, usericon);
		// The member count is written only to a row that was stored.
		if (storeOutgoing(text, sendXmpp_body, datettimeformat) && isGroup())
			database.updategroupmembernumber(msgid, groupMemberCount());

		if (isGroup()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msgid", msgid);
			map.put("subject", subject);
			map.put("groupname", sendname);
			map.put("groupmsgfrom", getchatlocaluser);
			xmppsetting.sendPacket_Voice_Msg(groupmaster, text, subject, map);
		} else if (sms.equals("1"))
			xmppsetting.sendPacket_Msg_use_packetID("System Administrator", "[" + usernumber + "]" + text, subject, null, msgid);
		else
			xmppsetting.sendPacket_Msg_use_packetID(usernumber, text, subject, null, msgid);

		// chat_session_Receiver and any other listener of this action refresh on it.
		Intent intent_notify = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
		intent_notify.putExtra("notify", "notify-change");
		sendBroadcast(intent_notify);
		return msgid;
	}

	/** Members other than the local user, as stored in the group info. */
	int groupMemberCount() {
		int n = 0;
		Cursor c = database.GetGroupInfoBygroupname(sendname);
		if (c != null) {
			if (c.moveToFirst() && c.getString(3) != null)
				for (String number : c.getString(3).split(","))
					if (number.length() > 0 && !number.equals(getchatlocaluser))
						n++;
			c.close();
		}
		return n;
	}

	void refresh() {
		// Does nothing before the database is open, after onDestroy, or when opening failed.
		if (database == null || !database.isOpen() || chat_session_inst == null)
			return;
		// Messages are marked read only while this screen is in front. The receiver still
		// refreshes it in the background.
		if (chat_is_on == 1)
			database.updatechathistoryread(sessionnumber);
		chat_session_inst.getCursor().requery();
		chat_session_inst.notifyDataSetChanged();
		// Scrolls to the newest message.
		chat_session_listview.setSelection(chat_session_inst.getCount() - 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These statics are shared by all screens and describe only the conversation now in front.
		chat_is_on = 1;
		g_username = sendname;
		refresh();
	}

	@Override
	protected void onPause() {
		chat_is_on = 0;
		g_username = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With no database the receivers were never registered, so there is nothing to undo.
		if (database == null)
			return;
		unregisterReceiver(chat_session_Receiver);
		unregisterReceiver(RecordPlayerStatus_Receiver);
		chat_session_inst.getCursor().close();
		database.close();
		database = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a contact card picked in share_contact goes out as a card message
		if (requestCode == 1001 && resultCode == 1001 && data != null) {
			String sendtext = data.getStringExtra("sendtext");
			if (sendtext != null && sendtext.length() > 0)
				SendMsg(sendtext, "8");
		}
		// a picked picture is copied into the media folder and opened for drawing and sending
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The thumbnail name is "tbm" plus the file name: "123.jpg" gives "tbm123.jpg".
			String name = System.currentTimeMillis() + ".jpg";
			try {
				new File(xmpp_chat_filepath).mkdirs();
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(xmpp_chat_filepath + name);
				byte[] buf = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
			} catch (Exception e) {
				Log.e(THIS_FILE, "picture", e);
				// When the copy fails the editor is not opened.
				return;
			}
			Intent intent = new Intent(this, edit_send_image.class);
			intent.putExtra("fileaddr", xmpp_chat_filepath);
			intent.putExtra("Filename", name);
			intent.putExtra("Thnumbname", "tbm" + name);
			intent.putExtra("Sendernumber", peer());
			startActivity(intent);
		}
		// the group was closed on its screen
		if (requestCode == 40 && resultCode == 50)
			finish();
	}

	// new, acked or read messages of any conversation
	private BroadcastReceiver chat_session_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/** The number media commands carry: the peer's, or the group's name. */
	String peer() {
		return isGroup() ? sendname : usernumber;
	}

	void sendPlayerCmd(Intent intent) {
		intent.setAction("com.BelviLor.phone.ACTION_XMPP_CHAT_RECORD_PLAYER");
		intent.putExtra("Sendernumber", peer());
		sendBroadcast(intent);
	}

	/**
	 * A tapped voice message plays (or stops playing), a picture opens in ViewCustomerPic, a
	 * location on the map; a file known only by its URL is downloaded first. false: not media.
	 */
	boolean openMedia(Cursor c) {
		String subject = c.getString(5);
		// a voicemail plays like a received voice note, a fax opens like a received file
		if ("XmppNotifierVoiceMail".equals(subject))
			subject = "7";
		else if ("XmppNotifierFax".equals(subject))
			subject = "6";
		// Voicemail counts as "4"/"7" voice, fax as "6" file. Subject "5" is opened like "6".
		boolean voice = "4".equals(subject) || "7".equals(subject);
		if ("3".equals(subject)) {
			startActivity(new Intent(this, chat_maplocation.class).putExtra("action", "show")
					.putExtra("GeoLocation", c.getString(15)).putExtra("Sendernumber", peer()));
			return true;
		}
		if (!voice && !"5".equals(subject) && !"6".equals(subject))
			return false;
		// While anything plays, tapping any voice message stops playback instead of starting that
		// message.
		if (voice && playing) {
			sendPlayerCmd(new Intent().putExtra("cmd", RecordPlayerService.CMD_STOP));
			return true;
		}
		String msgid = c.getString(8) == null ? "" : c.getString(8);
		String fileurl = null, filepath = null, filetype = null;
		Cursor file = database.GetFileInfo(c.getString(1), msgid);
		if (file != null) {
			if (file.moveToFirst()) {
				filetype = file.getString(2);
				fileurl = file.getString(4);
				filepath = file.getString(5);
			}
			file.close();
		}
		// A file already on the device is opened directly. Otherwise it is downloaded if it has a
		// URL. A row with neither does nothing but still counts as handled.
		if (filepath != null && new File(filepath).exists())
			openFile(subject, filepath);
		else if (fileurl != null && fileurl.length() > 0) {
			// The subject is kept per message id, so the finished download opens in the right
			// viewer.
			downloading.put(msgid, subject);
			sendPlayerCmd(new Intent().putExtra("cmd", RecordPlayerService.CMD_HTTP_DOWNLOAD_START).putExtra("fileurl", fileurl).putExtra("msgid", msgid)
					.putExtra("filetype", filetype));
		}
		return true;
	}

	void openFile(String subject, String path) {
		if ("4".equals(subject) || "7".equals(subject))
			sendPlayerCmd(new Intent().putExtra("cmd", RecordPlayerService.CMD_PLAY).putExtra("fileaddr", path).putExtra("Filename", ""));
		else
			startActivity(new Intent(this, ViewCustomerPic.class).putExtra("fileaddr", path).putExtra("Sendernumber", peer()));
	}

	/**
	 * Sends the message of a finished upload (voice "4", picture "6", location "3") with the fields
	 * RecordPlayerService returns. It is stored first, as sending ("B"), or as "H" when the upload
	 * failed: xmppsetting then keeps it, uploads the file again and sends it later.
	 */
	void SendFileMsg(Intent status) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only extras that are present go into the packet map.
		for (String key : new String[] { "subject", "fileurl", "thumbnailurl", "filesize", "filetype", "geolocation", "uploadresult" })
			if (status.getStringExtra(key) != null)
				map.put(key, status.getStringExtra(key));
		String subject = status.getStringExtra("subject");
		String text = status.getStringExtra("SendMsg");
		String dir = status.getStringExtra("filepath");
		// the file to upload again: a location's map picture, else the file itself
		String filepath = dir + ("3".equals(subject) ? status.getStringExtra("Thnumbname") : status.getStringExtra("Filename"));
		String thumbpath = status.getStringExtra("Thnumbname") != null && !"3".equals(subject)
				? dir + status.getStringExtra("Thnumbname") : null;
		map.put("filepath", filepath);
		if (thumbpath != null)
			map.put("filethumbpath", thumbpath);
		// A fresh packet id, shared by the row, the file info and the packet.
		String msgid = xmppsetting.GetpacketID();
		map.put("msgid", msgid);
		// Only an "uploadresult" of "false" (any case) marks a failed upload. A missing result
		// counts as success.
		String indicator = "false".equalsIgnoreCase(status.getStringExtra("uploadresult")) ? "H" : "B";
		String datettimeformat = getString(R.string.xmpp_chat_datetime_format);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		sendXmpp_body.FillBody(sendname, "O", TimeRender.getDate(datettimeformat), text, subject, null, indicator, msgid,
				null, null, status.getStringExtra("thumbnailurl"), thumbpath == null ? null : BitmapFactory.decodeFile(thumbpath),
				status.getStringExtra("filetype"), status.getStringExtra("filesize"), status.getStringExtra("geolocation"), usericon);
		// The file info is stored only alongside a stored row.
		if (storeOutgoing(text, sendXmpp_body, datettimeformat)) {
			String fileurl = status.getStringExtra("fileurl");
			ContentValues cv = DB_DATA_OP.ValuesForFileInfo(this, msgid, status.getStringExtra("filetype"), status.getStringExtra("filesize"),
					fileurl == null ? "" : fileurl, filepath, null, sendname, status.getStringExtra("thumbnailurl"), thumbpath);
			if (cv != null)
				database.InsertFileInfo(cv);
			if (isGroup())
				database.updategroupmembernumber(msgid, groupMemberCount());
		}

		if (isGroup()) {
			map.put("groupname", sendname);
			map.put("groupmsgfrom", getchatlocaluser);
			xmppsetting.sendPacket_Voice_Msg(groupmaster, text, subject, map);
		} else
			xmppsetting.sendPacket_Voice_Msg(usernumber, text, subject, map);
		refresh();
	}

	// what RecordPlayerService reports: uploads finished, playback started or stopped, downloads done
	private BroadcastReceiver RecordPlayerStatus_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("cmd");
			// a FINISH without a result is the service's time-out notice, not an upload's end
			if ("6".equals(cmd) && intent.getStringExtra("uploadresult") != null)
				SendFileMsg(intent);
			else if ("0".equals(cmd))
				playing = true;
			else if ("2".equals(cmd))
				playing = false;
			else if ("8".equals(cmd) && intent.getStringExtra("msgid") != null) {
				// Removing the entry means a second notice for the same id does nothing. Downloads
				// not started here are ignored.
				String subject = downloading.remove(intent.getStringExtra("msgid"));
				if (subject != null)
					openFile(subject, intent.getStringExtra("filepath") + intent.getStringExtra("Filename"));
			}
		}
	};

	/**
	 * One message row: who and when, the text with its emoticons (a card shows the contact's
	 * name), and the state of an own message.
	 */
	class Chat_Session_CursorAdapter extends CursorAdapter {
		public Chat_Session_CursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean out = "O".equals(cursor.getString(2));
			// In a group, column 19 names the sender; otherwise column 1 does.
			String from = out ? getString(R.string.chat_session_me) : cursor.getString(isGroup() ? 19 : 1);
			((TextView) view.findViewById(R.id.chat_session_item_name)).setText(from);
			((TextView) view.findViewById(R.id.chat_session_item_date)).setText(cursor.getString(3));
			String message_text = cursor.getString(4);
			// A card shows the first contact's name. If parsing fails, the raw text stays.
			if ("8".equals(cursor.getString(5))) {
				try {
					List<ContactInfo> infoList = ContactInfo.ContactHandler.getInstance().GetContactsByvcard(message_text);
					if (infoList.size() > 0)
						message_text = "Contacts:" + infoList.get(0).getName();
				} catch (Exception e) {
					Log.e(THIS_FILE, "card", e);
				}
			}
			((TextView) view.findViewById(R.id.chat_session_item_text))
					.setText(FaceConversionUtil.getInstace().getExpressionString(context, message_text));
			TextView state = (TextView) view.findViewById(R.id.chat_session_item_state);
			// Column 7: "D" sent, "E" read. Anything else, such as "B" or "H", shows as sending.
			String indicator = cursor.getString(7);
			if (!out)
				state.setText("");
			else if ("D".equals(indicator))
				state.setText(R.string.chat_session_sent);
			else if ("E".equals(indicator))
				state.setText(R.string.chat_session_read);
			else
				state.setText(R.string.chat_session_sending);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.chat_session_item, parent, false);
		}
	}
}
