/*
 * Keeps one XMPP chat connection over Smack for the app, stores chat traffic through a DBAdapter
 * database, and reports changes to the rest of the app with broadcasts. A caller builds an
 * instance, which connects, opens the database and starts a resend timer. It then logs in with
 * setlogin or SetReLogin, and both of these install the connection and packet listeners through
 * setConnection. Every outgoing message is registered in the static resendmap under its packet ID,
 * and a 30-second timer resends it, uploading any attached file first, until an incoming req-ack
 * packet removes the entry. Incoming chat packets pass through one listener that handles acks,
 * receipts, group updates, miss-call, voicemail and fax notices, duplicates and storage. The
 * connection, database, credentials, domain, country code and resend map are static, so the static
 * send methods work only after the constructor has run.
 */
package com.BelviLor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.ui.SipHome;
import com.BelviLor.ui.chat_session;
import com.BelviLor.ui.startup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class xmppsetting {
	protected static final String THIS_FILE = "xmppsetting";
	/**
	 * Prefix put before recipient numbers of eight characters or fewer; read from preferences in
	 * the constructor and shared by all the static send methods.
	 */
	private static String countrycode = "";
	/**
	 * Single connection shared by every instance and by the static senders; most sends, connects
	 * and logins hold its monitor so they do not interleave.
	 */
	static XMPPConnection connection = null;
	/**
	 * Shared database handle; most accesses are wrapped in synchronized(database), and callers
	 * test for null because a failed open leaves it null.
	 */
	public static DBAdapter database = null;
	public static String username = "";
	public static String password = "";
	/**
	 * Pending outgoing messages keyed by packet ID, each a ResendMsg. Every send path adds entries
	 * and the upload threads rewrite them. Entries leave only through ProcessACKRes when an ack
	 * arrives, or when the constructor of a new instance clears the map.
	 */
	private static HashMap<String, Object> resendmap = new HashMap<String, Object>();
	/**
	 * Reset to false by SetResendpacket so that the first timer tick finding a logged-in session
	 * reloads unsent rows from the database, once.
	 */
	private static boolean getdbunsendmsg = false;
	public static String xmpp_domain_name = "";
	SharedPreferences sp = null;
	Context xmppcontext = null;
	/**
	 * 1 after a successful login, 0 after a failed one; the resend timer does nothing unless it is
	 * 1.
	 */
	public int have_loging = 0;
	public int re_connect = 0;
	String ipaddr = "";
	int port = 0;
	String file_proxyaddress = "";

	/**
	 * Folder under external storage where thumbnails and group icons are downloaded; each
	 * downloaded file is deleted once its bitmap is in the database.
	 */
	String xmpp_chat_filepath = "";
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	String date_str = "";
	/**
	 * Gives the "yyyy/MM/" folder part that sendfileToserver puts between the proxy address and
	 * the file name.
	 */
	private DateFormat formatdate_month = new SimpleDateFormat("yyyy/MM/");

	/**
	 * Kept so that setConnection can remove the listeners it added last time before adding new
	 * ones.
	 */
	ConnectionListener ConnectionListener_run = null;
	PacketListener PacketListener_run = null;

	public xmppsetting() {

	}

	/**
	 * Connects to the given host and port, loads the local user, group master and country code
	 * from preferences, reopens the shared database and starts the resend timer. Login is a
	 * separate step.
	 */
	public xmppsetting(Context context, String ip, int pt) {

		// A new instance drops pending resends from an earlier one; unsent messages come back
		// later from the database through handleDbUnsendMsg.
		synchronized (resendmap) {
			resendmap.clear();
		}

		xmpp_chat_filepath = Environment.getExternalStorageDirectory()
				.toString() + "/voicefile/";
		ipaddr = ip;
		port = pt;
		xmppcontext = context;
		String getsharename = xmppcontext.getResources().getString(
				R.string.pres_share_name);
		// The proxy address always gets a trailing slash, so upload and download URLs can be built
		// by plain concatenation with the year/month folder and the file name.
		file_proxyaddress = xmppcontext.getResources().getString(
				R.string.file_proxyaddress)
				+ "/";
		if (getsharename == null)
			getsharename = "comnet_pres_share";
		sp = xmppcontext
				.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		xmpp_domain_name = xmppcontext.getResources().getString(
				R.string.xmpp_domain_name);
		// A server address held on SipHome overrides the resource domain when it has more than two
		// characters; this domain is appended after '@' to every recipient.
		if (SipHome.xmpp_address1 != null && SipHome.xmpp_address1.length() > 2) {
			xmpp_domain_name = SipHome.xmpp_address1;
			Log.i(THIS_FILE, " Connected to ip:" + ip + " port:" + pt);
		}
		// getchatlocaluser is the local user's number, used to spot the user's own echoed messages
		// and to fill groupmsgfrom; groupmaster is the account all group traffic is addressed to.
		getchatlocaluser = sp.getString("username", "none");
		groupmaster = sp.getString("groupmaster", "groupmaster");

		countrycode = sp.getString("countrycode", "none");

		// Create the configuration for this new connection
		ConnectionConfiguration connConfig = new ConnectionConfiguration(ip,
				pt);
		// Reconnection is allowed and TLS is enabled, but self-signed certificates are refused;
		// DEBUG_ENABLED is a static Smack flag, so it applies to every connection in the process.
		connConfig.setReconnectionAllowed(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = true;
		connConfig.setSelfSignedCertificateEnabled(false);
		connection = new XMPPConnection(connConfig);

		// connect() runs under the connection monitor so it cannot overlap a timer send or a
		// static sender. Success broadcasts "succ" with connect=1, and an XMPPException broadcasts
		// "fail" with connect=0.
		try {
			if (connection != null) {
				Log.i(THIS_FILE, " Connected to ip 1:" + ip + " port:" + pt);
				synchronized (connection) {
					connection.connect();
					SendNotifToHome_xmpp_chat("succ", "", 1);
				}

				Log.i(THIS_FILE, " Connected to ip 1 ok:" + ip + " port:"
						+ pt);
				// A database left open by an earlier instance is closed and replaced, so the
				// shared handle is always built from the newest context.
				if (database != null) {
					synchronized (database) {
						if (database.isOpen())
							database.close();
						database = null;
					}

				}
				if (database == null) {
					database = new DBAdapter(context);
				}
				synchronized (database) {
					// If the database cannot be opened, the session is dropped and database stays
					// null, which the null checks in ProcessACKRes and handleDbUnsendMsg treat as
					// no storage.
					try {
						database.open();
					} catch (SQLException e) {
						setdisconnect();
						database = null;
					}
				}

				// The resend timer is started only after a successful connect.
				SetResendpacket();

				Log.i(THIS_FILE,
						" getKeystorePath :" + connConfig.getKeystorePath());
				Log.i(THIS_FILE,
						" getKeystoreType :" + connConfig.getKeystoreType());

				Log.i(THIS_FILE,
						" SecurityMode :" + connConfig.getSecurityMode());

				Log.i(THIS_FILE, " istls :" + connection.isUsingTLS());
				Log.i(THIS_FILE, " Connected to " + connection.getHost());

			}
		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "", 0);
			Log.e(THIS_FILE, " Failed to connect to "
					+ connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}

	}

	/**
	 * Handles a server ack, a packet carrying the req-ack property, for one of our own packets.
	 * When its ID is still pending, the history row is marked "D" and a broadcast is sent.
	 * Whenever the ack carries an ID, that ID leaves resendmap so the timer stops resending it.
	 * Always returns 0.
	 */
	private int ProcessACKRes(Message mesg) {
		boolean updatestaus = false;
		if (mesg == null || database == null || database.isOpen() == false) {
			Log.i(THIS_FILE, "ProcessACKRes fail database:" + database);
			return 0;
		}

		if (mesg.getPacketID() != null)
			synchronized (resendmap) {
				Object sendobject = resendmap.get(mesg.getPacketID());
				if (sendobject != null) {
					synchronized (database) {
						updatestaus = database.updateOnechathistorystaus(
								mesg.getPacketID(), "D");
					}
					Log.i(THIS_FILE, "ProcessACKRes updatestaus:"
							+ updatestaus);
					// A successful update asks listeners to reload with notify-change; otherwise a
					// notify-update carrying status D and the msgid is sent instead.
					if (updatestaus == true) {
						Intent intent_notify = new Intent(
								"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);

					} else {
						Intent intent_notify = new Intent(
								"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-update");
						intent_notify.putExtra("statue", "D");
						intent_notify.putExtra("msgid", mesg.getPacketID());
						xmppcontext.sendBroadcast(intent_notify);
					}
				}
				resendmap.remove(mesg.getPacketID());
			}
		Log.i(THIS_FILE, "ProcessACKRes mesg:" + mesg.toXML());

		return 0;
	}

	/**
	 * Handles a delivery receipt from the recipient. The row is marked "E", a group receipt also
	 * records a read through updategroupReadNumber, and the same two broadcasts as ProcessACKRes
	 * are sent. Unlike an ack, it leaves resendmap untouched.
	 */
	private int ProcessClientreceipt(Message mesg, String groupname) {

		boolean updatestaus = false;
		if (mesg == null || database == null) {
			return 0;
		}

		if (database != null && database.isOpen() && mesg.getPacketID() != null) {
			synchronized (database) {
				updatestaus = database.updateOnechathistorystaus(
						mesg.getPacketID(), "E");

			}
			if (groupname != null && groupname.length() > 0) {
				database.updategroupReadNumber(mesg.getPacketID(), 1);
			}
			Log.i(THIS_FILE, "ProcessClientreceipt updatestaus:"
					+ updatestaus);

			if (updatestaus == true) {
				Intent intent_notify = new Intent(
						"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent_notify.putExtra("notify", "notify-change");
				xmppcontext.sendBroadcast(intent_notify);

			} else {
				Intent intent_notify = new Intent(
						"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent_notify.putExtra("notify", "notify-update");
				intent_notify.putExtra("statue", "E");
				intent_notify.putExtra("msgid", mesg.getPacketID());
				xmppcontext.sendBroadcast(intent_notify);
			}
		}
		return 0;
	}

	/**
	 * Rebuilds a chat Message from a field map, as handleDbUnsendMsg does for stored rows, and
	 * queues it in resendmap without sending it; the timer sends it on a later tick. Returns -1
	 * when the recipient or the body is null, else 0.
	 */
	int SetSendpacketMsg(String to, String Msg, String Subject,
			HashMap<String, Object> map) {
		if (to == null || Msg == null) {
			Log.i(THIS_FILE, "fail Sending text [" + Msg + "] to [" + to
					+ "] Subject:" + Subject);
			return -1;

		}

		String senderto = to;

		// Short numbers are taken as local. With countrycode "99" and to "1234", senderto becomes
		// "991234@" plus the domain, while a nine-character number gets only "@" and the domain.
		if (to.length() <= 8) {
			senderto = countrycode + to;
		}

		senderto += "@" + xmpp_domain_name;
		final Message msg;
		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		String uploadresult = "";

		msg = new Message(senderto, Message.Type.chat);

		msg.setTo(senderto);
		// Each known key is copied into a packet property only when present. The keys thumnailurl
		// and thumbnailurl both fill the thumbnailurl property, and thumbnailurl wins when both
		// are given because it is applied later.
		if (map != null && map.size() > 0) {
			if (map.get("msgid") != null) {
				// Reusing the stored msgid keeps the packet ID equal to the history row's ID,
				// which is what the ack and receipt handlers look up.
				msg.setPacketID((String) map.get("msgid"));
			}
			if (map.get("groupmsgfrom") != null)
				msg.setProperty("groupmsgfrom", map.get("groupmsgfrom"));

			if (map.get("uploadresult") != null) {
				uploadresult = (String) map.get("uploadresult");
			}
			if (map.get("subject") != null) {
				msg.setProperty("subject", map.get("subject"));
			}
			if (map.get("geolocation") != null) {
				msg.setProperty("geolocation", map.get("geolocation"));
			}
			if (map.get("thumnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumnailurl"));
			}
			if (map.get("filesize") != null) {
				msg.setProperty("filesize", map.get("filesize"));
			}
			if (map.get("fileurl") != null) {
				msg.setProperty("fileurl", map.get("fileurl"));
			}
			if (map.get("receipt") != null) {
				msg.setProperty("receipt", map.get("receipt"));
			}
			if (map.get("filetype") != null) {
				msg.setProperty("filetype", map.get("filetype"));
			}
			if (map.get("thumbnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumbnailurl"));
			}

			if (map.get("groupinfo") != null) {
				msg.setProperty("groupinfo", map.get("groupinfo"));
			}
			if (map.get("groupname") != null) {
				msg.setProperty("groupname", map.get("groupname"));
			}
			if (map.get("piclist") != null) {
				msg.setProperty("piclist", map.get("piclist"));
			}

		}
		if (map != null) {
			msg.setSubject((String) map.get("subject"));

		}

		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg getPacketID:" + msg.getPacketID());

		ResendMsg resendmsg = null;

		// Only uploadresult "false", in any case, is passed on as false; a missing value counts as
		// uploaded.
		if (uploadresult != null && uploadresult.equalsIgnoreCase("false")) {
			resendmsg = new ResendMsg(msg, false);
		} else {
			resendmsg = new ResendMsg(msg, true);
		}
		// File paths and the added member's name and number are kept on the ResendMsg, not on the
		// packet, because sendfileToserver and SendMissMsgToGroup read them later.
		if (map != null) {

			if (map.get("filepath") != null)
				resendmsg.SetFilePath((String) map.get("filepath"));
			if (map.get("filethumbpath") != null)
				resendmsg.SetFilethumbpath((String) map.get("filethumbpath"));

			if (map.get("usernameadd") != null) {
				resendmsg.Setusernameadd((String) map.get("usernameadd"));
			}
			if (map.get("usernumberadd") != null) {
				resendmsg.Setusernumberadd((String) map.get("usernumberadd"));
			}

		}

		// Putting under an ID already present replaces the earlier entry, so a row reloaded twice
		// is still resent as a single packet.
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		return 0;

	}

	/**
	 * Reloads every row GetUnSendSuccMsg returns and queues each one through SetSendpacketMsg,
	 * adding file details from GetFileInfo for attachment types 3 to 6. It runs on the first timer
	 * tick after SetResendpacket that finds the session logged in.
	 */
	private void handleDbUnsendMsg() {
		HashMap<String, Object> map;
		Log.d(THIS_FILE, "handleDbUnsendMsg -----------abc......");

		if (database != null)
			synchronized (database) {
				Cursor sendfail = database.GetUnSendSuccMsg();

				if (sendfail != null) {
					Log.i(THIS_FILE,
							"handleDbUnsendMsg count:" + sendfail.getCount());
					if (sendfail.getCount() > 0) {
						sendfail.moveToFirst();
						// Column indices are positional and must match the column order of the
						// GetUnSendSuccMsg cursor; the loop advances the cursor by hand on every
						// path, the skips included.
						for (int i = 0; i < sendfail.getCount(); i++) {

							String sendname = sendfail.getString(1);
							String sendnumber = sendfail.getString(20);
							String sendmsg = sendfail.getString(4); // SendMsg
							String sendtype = sendfail.getString(5); // SendType
							String updateubducator = sendfail.getString(7);
							String msgid = sendfail.getString(8); // msgid
							String usernameadd = sendfail.getString(23);
							String usernumberadd = sendfail.getString(24);

							// A row with no message ID or type cannot be rebuilt into a packet, so
							// it is marked "D" and passed over.
							if (msgid == null || msgid.length() == 0
									|| sendtype == null
									|| sendtype.length() == 0) {
								Log.i(THIS_FILE,
										"handleDbUnsendMsg msgid:" + msgid
												+ " sendnumber:" + sendnumber);
								synchronized (database) {
									database.updateOnechathistorystaus(msgid,
											"D");
								}
								sendfail.moveToNext();
								continue;
							}
							String geolocation = sendfail.getString(15);

							String isgroup = sendfail.getString(18);
							sendfail.getBlob(12);
							if (sendtype == null) {
								Log.i(THIS_FILE,
										"handleDbUnsendMsg msgid:" + msgid
												+ " sendtype:" + sendtype);
								sendfail.moveToNext();
								continue;
							}
							map = new HashMap<String, Object>();
							map.put("msgid", msgid);
							map.put("uploadresult", "true");

							// The numeric send type becomes the subject property, which the timer
							// reads to decide whether an upload must come before the send.
							map.put("subject", sendtype);

							map.put("geolocation", geolocation);
							// For group rows (isgroup "1") the stored name is the group name, and
							// any recorded added member travels along so that the resend can
							// announce the join.
							if (isgroup != null
									&& isgroup.equalsIgnoreCase("1")) {

								if (usernameadd != null
										&& usernameadd.length() > 0
										&& usernumberadd != null
										&& usernumberadd.length() > 0) {
									map.put("usernameadd", usernameadd);
									map.put("usernumberadd", usernumberadd);
								}
								map.put("groupname", sendname);

								Log.d(THIS_FILE,
										"SetResendpacket runing...... is group :"
												+ isgroup);
							}
							// An update indicator of "H" switches uploadresult to "false", so the
							// timer uploads the file before it sends the message.
							if (updateubducator != null
									&& updateubducator.equalsIgnoreCase("H")) {
								map.put("uploadresult", "false");
								Log.d(THIS_FILE,
										"SetResendpacket updateubducator file send fail:"
												+ updateubducator);

							}

							// Types 3 to 6 carry a file. For a row with sendname "grp" and msgid
							// "m1", the matching file row supplies the local path, thumbnail path,
							// URLs, size and type, with "0" or "" standing in for missing values.
							if (sendtype.equals("3") || sendtype.equals("4")
									|| sendtype.equals("5")
									|| sendtype.equals("6")) {
								Cursor fileinfo = database.GetFileInfo(
										sendname, msgid);
								if (fileinfo != null) {
									if (fileinfo.getCount() > 0) {
										fileinfo.moveToFirst();

										String filepath = fileinfo.getString(5);
										String filethumbpath = fileinfo
												.getString(9);

										String fileurl = fileinfo.getString(4);
										String thumbnailurl = fileinfo
												.getString(8);
										String filesize = fileinfo.getString(3);
										String filetype = fileinfo.getString(2);

										if (filesize == null)
											filesize = "0";
										if (fileurl == null)
											fileurl = "";
										if (thumbnailurl == null)
											thumbnailurl = "";
										if (filetype == null)
											filetype = "";
										map.put("filepath", filepath);
										map.put("filethumbpath", filethumbpath);
										map.put("filesize", filesize);

										map.put("fileurl", fileurl);
										map.put("thumbnailurl", thumbnailurl);

										map.put("filetype", filetype);

										map.put("filepath", filepath);
									}
									fileinfo.close();
								}

							}
							// A number tagged <SMS> is sent to "System Administrator", with the
							// real number moved into the body: "<SMS>123" with body "hi" becomes
							// body "[123]hi".
							if (sendnumber != null
									&& sendnumber.indexOf("<SMS>") >= 0) {

								sendnumber.indexOf("<SMS>");
								String tmpsendnumber = sendnumber
										.substring("<SMS>".length());
								sendmsg = "[" + tmpsendnumber + "]" + sendmsg;
								sendnumber = "System Administrator";
							}
							SetSendpacketMsg(sendnumber, sendmsg, sendtype, map);
							sendfail.moveToNext();
						}
					}
					sendfail.close();
				}
			}
	}

	/**
	 * Starts the upload for a pending attachment. It writes the URL the file will have on the
	 * proxy into the packet, updates the entry's send time, stores the entry back in resendmap and
	 * launches an upload thread. Subjects 3 and 4 upload one file; subjects 5 and 6 upload a file
	 * plus its thumbnail.
	 */
	private void sendfileToserver(String subject, ResendMsg resendmsg) {
		Log.d(THIS_FILE, "sendfileToserver :" + subject);
		if (subject == null || resendmsg == null) {
			return;
		}
		if (subject.equalsIgnoreCase("4") || subject.equalsIgnoreCase("3")) {
			Log.d(THIS_FILE,
					"sendfileToserver GetFilePath:" + resendmsg.GetFilePath());
			if (resendmsg.GetFilePath() == null
					|| resendmsg.GetFilePath().length() < 0) {
				return;
			}
			File localFile = new File(resendmsg.GetFilePath());
			if (localFile == null || localFile.exists() == false)
				return;

			long lengths = localFile.length();
			if (lengths / 1024 <= 0) {
			}

			// The URL name is the last path segment; when the path yields none, the MD5 of the
			// year/month folder string is used instead.
			String lastFile = "";
			String[] slist = resendmsg.GetFilePath().split("\\/");
			if (slist.length > 0) {
				lastFile = slist[slist.length - 1];
			}

			long timestamp = System.currentTimeMillis();
			String lastPart = formatdate_month.format(new Date(timestamp));
			date_str = lastPart;
			if (lastFile == null || lastFile.length() == 0)
				lastFile = gethashstring(lastPart);

			// For subject 4 with path ".../voicefile/note.mp3", the URL becomes file_proxyaddress
			// + the "yyyy/MM/" folder + "note", because every ".mp3" is removed.
			String upLoadServerUri = file_proxyaddress + date_str + lastFile;
			if (upLoadServerUri != null)
				upLoadServerUri = upLoadServerUri.replace(".mp3", "");
			// Subject 3 puts the URL in thumbnailurl and subject 4 in fileurl; the change is made
			// under the resendmap monitor because the timer walks these packets while holding it.
			synchronized (resendmap) {
				if (subject.equalsIgnoreCase("3"))
					resendmsg.sendmsg.setProperty("thumbnailurl",
							upLoadServerUri);
				else
					resendmsg.sendmsg.setProperty("fileurl", upLoadServerUri);

				resendmsg.SetLastSendTimeLater();

				resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);
			}
			Log.d(THIS_FILE,
					"sendfileToserver SendSendfailFileToServerByHttp GetFilePath:"
							+ resendmsg.GetFilePath());
			SendSendfailFileToServerByHttp httpsend = new SendSendfailFileToServerByHttp(
					resendmsg.GetFilePath(), resendmsg);

			// The upload runs on its own thread. Its success sets fileuploadsucc, so a later tick
			// sends the message instead of uploading again.
			new Thread(httpsend).start();
			return;

		}
		if (subject.equalsIgnoreCase("5") || subject.equalsIgnoreCase("6")) {

			if (resendmsg.GetFilePath() == null
					|| resendmsg.GetFilePath().length() < 0) {
				return;
			}
			if (resendmsg.GetFilethumbpath() == null
					|| resendmsg.GetFilethumbpath().length() < 0) {
				return;
			}

			File localFile = new File(resendmsg.GetFilePath());
			if (localFile == null || localFile.exists() == false)
				return;

			long lengths = localFile.length();
			if (lengths / 1024 <= 0) {
			}

			String lastFilethunm = "";

			String[] slistthumb = resendmsg.GetFilethumbpath().split("\\/");
			if (slistthumb.length > 0) {
				lastFilethunm = slistthumb[slistthumb.length - 1];
			}

			String lastFile = "";
			String[] slist = resendmsg.GetFilePath().split("\\/");
			if (slist.length > 0) {
				lastFile = slist[slist.length - 1];
			}
			long timestamp = System.currentTimeMillis();
			String lastPart = formatdate_month.format(new Date(timestamp));
			date_str = lastPart;
			// Without a usable file name, both URLs get the MD5 name, the thumbnail with a "tbm"
			// prefix.
			if (lastFile == null || lastFile.length() == 0) {
				lastFile = gethashstring(lastPart);
				lastFilethunm = "tbm" + lastFile;
			}

			String upLoadServerUri = file_proxyaddress + date_str + lastFile;

			String thumnailurl = file_proxyaddress + date_str + lastFilethunm;
			// Example: "clip.mp4" with thumbnail "clip.jpg" gives fileurl and thumbnailurl both
			// ending in ".../clip", since every ".mp4" and ".jpg" is removed from both strings.
			if (upLoadServerUri != null) {
				upLoadServerUri = upLoadServerUri.replace(".mp4", "");
				upLoadServerUri = upLoadServerUri.replace(".jpg", "");
			}

			if (thumnailurl != null) {
				thumnailurl = thumnailurl.replace(".mp4", "");
				thumnailurl = thumnailurl.replace(".jpg", "");
			}
			synchronized (resendmap) {
				resendmsg.sendmsg.setProperty("fileurl", upLoadServerUri);
				resendmsg.sendmsg.setProperty("thumbnailurl", thumnailurl);
				resendmsg.SetLastSendTimeLater();

				resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);

			}
			Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"
					+ resendmsg.GetFilePath());
			Log.d(
					THIS_FILE,
					"sendfileToserver SendImageToServerByHttp GetFilethumbpath:"
							+ resendmsg.GetFilethumbpath());
			SendImageToServerByHttp httpsend = new SendImageToServerByHttp(
					resendmsg.GetFilethumbpath(), resendmsg.GetFilePath(),
					resendmsg);
			new Thread(httpsend).start();
		}

	}

	String getchatlocaluser;

	/**
	 * Resends a pending group message by addressing it to groupmaster at the XMPP domain, with
	 * groupmsgfrom set to the local user. It proceeds only when the group exists locally. The
	 * stored Message is changed in place, so later ticks resend the rewritten packet.
	 */
	void SendMissMsgToGroup(ResendMsg resendmsg, String groupname) {
		Cursor cvget;
		Log.d(THIS_FILE, "SendMissMsgToGroup groupname :" + groupname);
		synchronized (database) {
			cvget = database.GetGroupInfoBygroupname(groupname);
		}

		String usernameadd = resendmsg.Getusernameadd();
		String usernumberadd = resendmsg.Getusernumberadd();

		if (cvget != null) {
			if (cvget.getCount() > 0) {
				cvget.moveToFirst();
				String SendGroupnumber = cvget.getString(3);
				if (SendGroupnumber == null)
					SendGroupnumber = "";

				String[] arrayname = null;
				arrayname = SendGroupnumber.split(",");
				Log.d(THIS_FILE, "SendMissMsgToGroup SendGroupnumber :"
						+ SendGroupnumber + " usernameadd:" + usernameadd
						+ " usernumberadd:" + usernumberadd);
				if (arrayname != null) {

					String to = groupmaster + "@" + xmpp_domain_name;

					Message repeatsendmsg = resendmsg.sendmsg;
					repeatsendmsg.setProperty("groupmsgfrom", getchatlocaluser);
					repeatsendmsg.setTo(to);
					synchronized (connection) {
						// When the entry records an added member, the body is replaced by that
						// member's name followed by the join text from resources, such as "Ann"
						// plus the join text.
						if (usernameadd != null && usernameadd.length() > 0
								&& usernumberadd != null
								&& usernumberadd.length() > 0) {
							String SendMsgexist = xmppcontext.getResources()
									.getString(R.string.xmpp_add_group_join);
							SendMsgexist = usernameadd + SendMsgexist;
							repeatsendmsg.removeBody(repeatsendmsg
									.getLanguage());
							repeatsendmsg.setBody(SendMsgexist);
							connection.sendPacket(repeatsendmsg);
						} else
							connection.sendPacket(repeatsendmsg);
					}
					Log.d(THIS_FILE, "SendMissMsgToGroup group :"
							+ repeatsendmsg.toXML() + " send to number:"
							+ groupmaster);
				}
			}
			cvget.close();
		}

	}

	/**
	 * Creates the timer that drives all resending: the first run comes after 5 s, then one every
	 * 30 s. Each tick needs a connected, logged-in session and a network; otherwise it returns
	 * without touching any entry.
	 */
	private void SetResendpacket() {
		getdbunsendmsg = false;
		mTimer = new Timer();

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				Log.d(THIS_FILE, "SetResendpacket runing......");
				if (connection == null || connection.isConnected() == false || have_loging != 1 || isNetworkAvailable(xmppcontext) == false)
				{
					return;
				}

				if (getdbunsendmsg == false) {
					getdbunsendmsg = true;
					handleDbUnsendMsg();
				}

				if (resendmap.size() == 0)
					return;

				// Times are in whole seconds. An entry with sendtime 100 is skipped at 125, since
				// 25 is not above 30, and handled at 131.
				Calendar call = Calendar.getInstance();

				long sendtime0 = call.getTimeInMillis() / 1000;

				synchronized (resendmap) {
					for (Map.Entry<String, Object> entry : resendmap.entrySet()) {

						Log.i(THIS_FILE,
								"SetResendpacket processing id :"
										+ entry.getKey());

						ResendMsg resendmsg = (ResendMsg) entry.getValue();

						long sendtime = sendtime0 - resendmsg.sendtime;
						if (sendtime <= 30) {
							continue;
						}
						resendmsg.SetLastSendTime();
						if (have_loging != 1 || connection == null) {

							continue;
						}

						// Only packets with a subject property are sent; one without it has its
						// send time refreshed and stays in the map.
						Object attribute = resendmsg.sendmsg
								.getProperty("subject");
						if (attribute != null) {
							String subject = (String) attribute;
							// Attachment types 3 to 6 are sent only once fileuploadsucc is true;
							// until then each eligible tick starts sendfileToserver again.
							if (subject.equals("3") || subject.equals("4")
									|| subject.equals("5")
									|| subject.equals("6")) {
								if (resendmsg.fileuploadsucc == true) {
									String groupname = (String) resendmsg.sendmsg
											.getProperty("groupname");
									// Group messages go through SendMissMsgToGroup so they are
									// relayed through groupmaster; one-to-one messages are sent as
									// stored.
									if (groupname != null
											&& groupname.length() > 0) {

										SendMissMsgToGroup(resendmsg,
												groupname);
										continue;
									}
									synchronized (connection) {
										Log.d(THIS_FILE,
												"Resendpacket :"
														+ resendmsg.sendmsg
																.toXML());
										connection
												.sendPacket(resendmsg.sendmsg);
									}

									continue;
								} else
									sendfileToserver(subject, resendmsg);

								continue;
							}

							String groupname = (String) resendmsg.sendmsg
									.getProperty("groupname");
							if (groupname != null && groupname.length() > 0) {

								SendMissMsgToGroup(resendmsg, groupname);
								continue;
							}
							synchronized (connection) {
								Log.d(THIS_FILE, "Resendpacket :"
										+ resendmsg.sendmsg.toXML());
								connection.sendPacket(resendmsg.sendmsg);
							}

							continue;
						}

					}
				}
			}
		};

		mTimer.schedule(mTimerTask, 5000, 30 * 1000);
	}

	/**
	 * On garbage collection the timer stops, an unavailable presence goes out before the
	 * disconnect, and the shared connection and database are released, after which the static
	 * senders return early because connection is null.
	 */
	@Override
	protected void finalize() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (connection != null && connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			connection.sendPacket(presence);
			connection.disconnect();

			connection = null;

		}

		if (database != null)
			synchronized (database) {
				database.close();
				database = null;
			}

	}

	/**
	 * Announces unavailability before closing the stream; does nothing when not connected.
	 */
	public void setdisconnect() {
		if (connection != null && connection.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			synchronized (connection) {
				connection.sendPacket(presence);
				connection.disconnect();
			}
		}

	}

	/**
	 * Only sets re_connect to 1; the session itself is left as it is.
	 */
	public void setUnregister() {
		re_connect = 1;
		Log.d(THIS_FILE, "reconnect setUnregister re_connect:"
				+ re_connect);

	}

	private static String newRandomUUID() {
		String uuidRaw = UUID.randomUUID().toString();
		return uuidRaw.replaceAll("-", "");
	}

	/**
	 * Reconnects the same connection object. It needs a network, drops a live session first, calls
	 * connect again, reopens the database if it is not open, makes sure the timer exists and logs
	 * in again through SetReLogin.
	 */
	public void xmppreconnect() {
		if (isNetworkAvailable(xmppcontext) == false) {
			Log.i(THIS_FILE, "xmppreconnect isNetworkAvailable is false ");
			return;
		}
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				ipaddr, port);
		connConfig.setReconnectionAllowed(true);
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		XMPPConnection.DEBUG_ENABLED = true;
		connConfig.setSelfSignedCertificateEnabled(false);
		// A live session is closed first so that connect() starts a fresh stream.
		if (connection != null && connection.isConnected()) {
			setdisconnect();
		}
		try {
			if (connection != null) {
				synchronized (connection) {
					Log.i(THIS_FILE, "xmppreconnect to start ->>>"
							+ connection.getHost());
					connection.connect();

					Log.i(THIS_FILE, "xmppreconnect to end <<<--"
							+ connection.getHost());
					SendNotifToHome_xmpp_chat("succ", "", 1);
				}
				if (database != null && database.isOpen()) {
					synchronized (database) {
					}

				} else {
					database = new DBAdapter(xmppcontext);

					synchronized (database) {
						try {
							database.open();
						} catch (SQLException e) {
							setdisconnect();
							database = null;
						}
					}

				}
				// The resend timer is missing when the first connect failed.
				if (mTimer == null)
					SetResendpacket();

				SetReLogin();
				Log.i(THIS_FILE,
						" xmppreconnect to  " + connection.getHost());

			}
		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "", 0);
			Log.e(THIS_FILE, " Failed to xmppreconnect to "
					+ connection.getHost());
			Log.e(THIS_FILE, ex.toString());
		}

	}

	/**
	 * Logs in again with the stored credentials when the connection is up. An already
	 * authenticated connection (getUser not null) skips the login but still reports success,
	 * reinstalls the listeners and re-announces presence. A failed login broadcasts "fail" and
	 * clears have_loging.
	 */
	public void SetReLogin() {
		if (isNetworkAvailable(xmppcontext) == false) {
			Log.i(THIS_FILE, " SetReLogin isNetworkAvailable is false ");
			return;
		}
		if (username == null || username == "" || password == null) {
			return;
		}
		if (connection == null) {
			return;
		}
		Log.i(THIS_FILE, "SetReLogin---" + username);

		try {
			synchronized (connection) {
				if (!connection.isConnected()) {
					return;
				}
				if (connection.getUser() == null)
					connection.login(username, password);
				SendNotifToHome_xmpp_chat("succ", "", 0);
				have_loging = 1;
			}

			setConnection();

			Log.i(THIS_FILE, "SetReLogin in as " + connection.getUser());

			if (connection.getUser() != null) {
				Presence presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);
			}
		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "", 0);
			have_loging = 0;
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());
		}

	}

	public XMPPConnection getXmppConnect() {
		return connection;
	}

	/**
	 * Stores credentials for a later SetReLogin without contacting the server; always returns 0.
	 */
	public int SetUsernamePwd(String stusername, String stpassword) {
		password = stpassword;
		username = stusername;
		return 0;
	}

	/**
	 * First login. It stores the credentials, logs in under the connection monitor, broadcasts
	 * "succ" with connect=0, installs the listeners and then announces available presence. It
	 * returns 0 in every case; on an XMPPException it clears have_loging and disconnects, so a new
	 * connect is needed before another try.
	 */
	public int setlogin(String stusername, String stpassword) {
		if (stusername == null || stpassword == null || connection == null) {
			return 0;
		}

		if (!connection.isConnected()) {
			return 0;
		}

		password = stpassword;
		username = stusername;

		Log.i(THIS_FILE, "Login---" + username);

		try {

			Log.i(THIS_FILE,
					"xmpp connect isConnected " + connection.isConnected());
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The connection state is checked again inside the monitor because another thread may
			// have disconnected it since the first check.
			synchronized (connection) {
				if (!connection.isConnected()) {
					return 0;
				}
				Log.i(THIS_FILE, " login start username:" + username);
				connection.login(username, password);
				Log.i(THIS_FILE, " login ok username :" + username);
				have_loging = 1;
			}
			SendNotifToHome_xmpp_chat("succ", "", 0);

			setConnection();

			Log.i(THIS_FILE, "Logged in as " + connection.getUser());

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (connection.getUser() != null) {
				Presence presence = new Presence(Presence.Type.available);
				synchronized (connection) {
					connection.sendPacket(presence);
				}
			}
		} catch (XMPPException ex) {
			SendNotifToHome_xmpp_chat("fail", "", 0);
			have_loging = 0;
			setdisconnect();
			Log.e(THIS_FILE, " Failed to log in as " + username);
			Log.e(THIS_FILE, ex.toString());
		}

		return 0;

	}

	/**
	 * Builds a chat message from the field map as SetSendpacketMsg does, queues it in resendmap
	 * and, when connected, sends it at once unless the attachment is marked as not uploaded.
	 * Returns the packet ID, or null when the recipient, the body or the map is null or there is
	 * no connection. Used here for group receipts to groupmaster.
	 */
	public static String sendPacket_Voice_Msg(String to, String Msg,
			String Subject, HashMap<String, Object> map) {
		String msgid = null;

		if (to == null || Msg == null || map == null) {
			return msgid;

		}
		String senderto = to;

		if (to.length() <= 8)
			senderto = countrycode + to;

		if (connection == null)
			return msgid;

		senderto += "@" + xmpp_domain_name;

		final Message msg;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);

		String uploadresult = "";

		msg = new Message(senderto, Message.Type.chat);

		msg.setTo(senderto);
		if (map != null && map.size() > 0) {
			if (map.get("msgid") != null) {
				msg.setPacketID((String) map.get("msgid"));
			}
			if (map.get("groupmsgfrom") != null)
				msg.setProperty("groupmsgfrom", map.get("groupmsgfrom"));

			if (map.get("uploadresult") != null) {
				uploadresult = (String) map.get("uploadresult");
			}
			if (map.get("subject") != null) {
				msg.setProperty("subject", map.get("subject"));
			}
			if (map.get("geolocation") != null) {
				msg.setProperty("geolocation", map.get("geolocation"));
			}
			if (map.get("thumnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumnailurl"));
			}
			if (map.get("filesize") != null) {
				msg.setProperty("filesize", map.get("filesize"));
			}
			if (map.get("fileurl") != null) {
				msg.setProperty("fileurl", map.get("fileurl"));
			}
			if (map.get("receipt") != null) {
				msg.setProperty("receipt", map.get("receipt"));
			}
			if (map.get("filetype") != null) {
				msg.setProperty("filetype", map.get("filetype"));
			}
			if (map.get("thumbnailurl") != null) {
				msg.setProperty("thumbnailurl", map.get("thumbnailurl"));
			}

			if (map.get("groupinfo") != null) {
				msg.setProperty("groupinfo", map.get("groupinfo"));
			}
			if (map.get("groupname") != null) {
				msg.setProperty("groupname", map.get("groupname"));
			}
			if (map.get("piclist") != null) {
				msg.setProperty("piclist", map.get("piclist"));
			}

		}
		if (map != null) {
			msg.setSubject((String) map.get("subject"));

		}

		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:" + msg.toXML());
		Log.i(THIS_FILE, "sendPacket_Msg getPacketID:" + msg.getPacketID());

		// The ID is read after any msgid from the map has been applied, so the caller gets back
		// the ID that the ack will carry.
		msgid = msg.getPacketID();

		ResendMsg resendmsg = null;

		if (uploadresult != null && uploadresult.equalsIgnoreCase("false")) {
			resendmsg = new ResendMsg(msg, false);
		} else {
			resendmsg = new ResendMsg(msg, true);
		}
		if (map != null) {
			if (map.get("filepath") != null)
				resendmsg.SetFilePath((String) map.get("filepath"));
			if (map.get("filethumbpath") != null)
				resendmsg.SetFilethumbpath((String) map.get("filethumbpath"));
			if (map.get("usernameadd") != null) {
				resendmsg.Setusernameadd((String) map.get("usernameadd"));
			}
			if (map.get("usernumberadd") != null) {
				resendmsg.Setusernumberadd((String) map.get("usernumberadd"));
			}
		}
		// The entry is queued before the send so that an ack arriving right away finds it; when
		// offline, the timer sends it later.
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		if (connection.isConnected()) {
			synchronized (connection) {
				if (uploadresult == null || !uploadresult.equalsIgnoreCase("false"))
					connection.sendPacket(msg);
			}
		}

		return msgid;

	}

	/**
	 * Returns a fresh packet ID without sending anything. The Message is built only to obtain the
	 * ID Smack generates, so a caller can store a row under that ID before the real send through
	 * sendPacket_Msg_use_packetID.
	 */
	public static String GetpacketID() {
		String msgid = null;
		String senderto;

		senderto = "10000000000" + "@" + "chat.example";

		final Message msg;

		msg = new Message(senderto, Message.Type.chat);

		msgid = msg.getPacketID();
		return msgid;
	}

	/**
	 * Sends a text message under an ID the caller already holds, so the ack and receipts update
	 * the matching row. It queues the message for resending and sends it now only when connected.
	 * Returns "" when there is no connection or no ID.
	 */
	public static String sendPacket_Msg_use_packetID(String to, String Msg,
			String Subject, String thumnailurl, String msgid) {
		if (connection == null || msgid == null) {
			return "";

		}
		String senderto = to;

		if (to.length() <= 8)
			senderto = countrycode + to;
		senderto += "@" + xmpp_domain_name;

		final Message msg;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);

		msg = new Message(senderto, Message.Type.chat);
		msg.setPacketID(msgid);

		msg.setTo(senderto);

		msg.setSubject(Subject);

		msg.setProperty("subject", Subject);

		if (thumnailurl != null) {
			msg.setProperty("thumbnailurl", thumnailurl);
		}

		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:" + msg.toXML());

		ResendMsg resendmsg = new ResendMsg(msg);
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		if (connection.isConnected()) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}
		}
		return msg.getPacketID();

	}

	/**
	 * Sends a text message under a newly generated ID and returns that ID, or "" without a
	 * connection or recipient; the message stays queued until it is acked.
	 */
	public static String sendPacket_Msg(String to, String Msg, String Subject,
			String thumnailurl) {
		if (connection == null || to == null) {
			return "";

		}
		String senderto = to;

		// Recipients containing "SA" are never prefixed: "SA1" goes to "SA1@" plus the domain,
		// while "1234" gets the country code in front.
		if (to.length() <= 8 && to.indexOf("SA") < 0)
			senderto = countrycode + to;
		senderto += "@" + xmpp_domain_name;

		final Message msg;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		msg = new Message(senderto, Message.Type.chat);

		msg.setTo(senderto);

		msg.setSubject(Subject);

		msg.setProperty("subject", Subject);

		if (thumnailurl != null) {
			msg.setProperty("thumbnailurl", thumnailurl);
		}

		msg.setBody(Msg);

		Log.i(THIS_FILE, "sendPacket_Msg:" + msg.toXML());

		ResendMsg resendmsg = new ResendMsg(msg);
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		if (connection.isConnected()) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}
		}
		return msg.getPacketID();

	}

	/**
	 * Replies to a received message with a receipt: body "Receipt", receipt property "1" and the
	 * caller's subject ("12" here), under the original message's ID so the sender can match it.
	 * The receiving listener spots it by the body or the subject. Unlike the other senders it
	 * sends before it queues; returns -1 without a connection, else 0.
	 */
	public static int sendPacket_receipt_Msg(String to, String Msg,
			String Subject, String msgid, String groupname) {
		if (connection == null) {
			return -1;

		}
		String senderto = to;

		if (to.length() <= 8)
			senderto = countrycode + to;
		senderto += "@" + xmpp_domain_name;

		final Message msg;

		Log.i(THIS_FILE, "Sending text [" + Msg + "] to [" + senderto
				+ "] Subject:" + Subject);
		msg = new Message(senderto, Message.Type.chat);

		msg.setTo(senderto);

		msg.setProperty("receipt", "1");
		msg.setProperty("subject", Subject);
		msg.setProperty("groupname", groupname);

		msg.setPacketID(msgid);

		msg.setBody(Msg);

		Log.d(THIS_FILE, "sendPacket_receipt_Msg:" + msg.toXML());

		if (connection.isConnected()) {
			synchronized (connection) {
				connection.sendPacket(msg);
			}

		}

		ResendMsg resendmsg = new ResendMsg(msg);
		synchronized (resendmap) {
			resendmap.put(msg.getPacketID(), resendmsg);
		}
		return 0;

	}

	/**
	 * Takes the text between the first '[' and the first ']' after "filesize[": "x filesize[20480]
	 * y" gives "20480". Returns "" when the marker is absent and null for a null body.
	 */
	private String Getfilesize(String body) {
		String fileurl = null;

		if (body == null) {
			return fileurl;
		}

		int localIndex = body.indexOf("filesize[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			fileurl = body.substring(beginsqbaq + 1, endsqbaq);
			return fileurl;

		} else {
			fileurl = "";
		}

		return fileurl;

	}

	/**
	 * Same bracket extraction as Getfilesize, for the msgtype[ marker.
	 */
	private String Getmsgtype(String body) {
		String fileurl = null;

		if (body == null) {
			return fileurl;
		}

		int localIndex = body.indexOf("msgtype[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			fileurl = body.substring(beginsqbaq + 1, endsqbaq);
			return fileurl;

		} else {
			fileurl = "";
		}

		return fileurl;

	}

	/**
	 * Same bracket extraction as Getfilesize, for the fileurl[ marker.
	 */
	private String Getfileurl(String body) {

		String fileurl = null;

		if (body == null) {
			return fileurl;
		}

		int localIndex = body.indexOf("fileurl[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			fileurl = body.substring(beginsqbaq + 1, endsqbaq);
			return fileurl;

		} else {
			fileurl = "";
		}

		return fileurl;

	}

	/**
	 * Makes a relative file URL absolute: "dir/a", or any text not already containing the proxy
	 * address, becomes file_proxyaddress + "dir/a"; null stays null.
	 */
	private String AddHttpurl_head(String fileurl) {

		if (fileurl == null) {
			return null;
		}

		if (fileurl.indexOf(file_proxyaddress) < 0) {
			fileurl = file_proxyaddress + fileurl;
		}

		return fileurl;

	}

	/**
	 * Same bracket extraction as Getfilesize, for the caller[ marker.
	 */
	String GetCallerName(String body) {
		String fileurl = null;

		if (body == null) {
			return fileurl;
		}

		int localIndex = body.indexOf("caller[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			fileurl = body.substring(beginsqbaq + 1, endsqbaq);
			return fileurl;

		} else {
			fileurl = "";
		}

		return fileurl;

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text; the ParsePosition overload returns null on a mismatch
	 * instead of throwing.
	 */
	public static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * Turns a miss-call notice into a call-log entry. It reads caller[...] and datetime[...] from
	 * the body, names the caller from the phone book when possible and inserts a call-log row
	 * whose address is a sip: URI built from the caller number. Returns -1 for a null body, else
	 * 0.
	 */
	int ProcessMissCall(String body) {
		String caller = null;
		if (body == null) {
			return -1;
		}
		int localIndex = body.indexOf("msgtype[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			body.substring(beginsqbaq + 1, endsqbaq);
		}

		localIndex = body.indexOf("caller[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			caller = body.substring(beginsqbaq + 1, endsqbaq);
		} else
			caller = "";

		localIndex = body.indexOf("datetime[", 0);
		String datetime = null;
		if (localIndex >= 0) {
			int beginsqbaq = body.indexOf("[", localIndex);
			int endsqbaq = body.indexOf("]", localIndex);
			datetime = body.substring(beginsqbaq + 1, endsqbaq);
		} else
			datetime = "";

		Log.d(THIS_FILE, " oURL:--" + caller);
		Date date_t = strToDateLong(datetime);
		Log.d(THIS_FILE, " date_t:--" + date_t.getTime());
		CharSequence dateClause = DateUtils.formatDateRange(xmppcontext,
				date_t.getTime(), date_t.getTime(), 81);

		Log.d(THIS_FILE, " dateClause:--" + dateClause);

		// Falls back to the bare number when the phone book has no name.
		String GetfromName = GetPhoneBook.GetuernameBynumber(caller);

		if (GetfromName == null) {
			GetfromName = caller;
		}
		String callmunber = "<sip:" + caller + "@sipserver.example:443>";

		ContentValues cv = CallLogHelper.logValuesForMissCall(xmppcontext,
				callmunber, GetfromName, date_t.getTime());
		database.insertCallLog(cv);

		return 0;

	}

	/**
	 * True when the database returns any blacklist row for the number; false for null, no database
	 * or no rows. The cursor is closed on both paths.
	 */
	private Boolean chenkIsBlack(String Usernumber) {
		if (Usernumber == null) {
			return false;
		}
		if (database != null) {
			Cursor c;
			synchronized (database) {
				c = database.CheckIsBlackList(Usernumber);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					c.close();
					return true;
				} else
					c.close();
			}

		}

		return false;

	}

	/**
	 * Installs a connection listener, which broadcasts "fail" when the stream closes, and the
	 * chat-message listener. Earlier listeners are removed first, so calling this after every
	 * login does not register duplicates that would handle each packet twice.
	 */
	public void setConnection() {
		if (connection != null) {
			Log.i(THIS_FILE, "setConnection:" + connection);
			if (ConnectionListener_run != null) {
				connection.removeConnectionListener(ConnectionListener_run);
			}

			connection.addConnectionListener(ConnectionListener_run = new ConnectionListener() {
				@Override
				public void connectionClosed() {
					SendNotifToHome_xmpp_chat("fail", "", 0);
					Log.i(THIS_FILE, "addConnectionListener connectionClosed:");
				}

				@Override
				public void connectionClosedOnError(Exception arg0) {
					SendNotifToHome_xmpp_chat("fail", "", 0);
					Log.i(THIS_FILE, "addConnectionListener connectionClosedOnError:"
							+ arg0.getLocalizedMessage());
				}

				@Override
				public void reconnectingIn(int arg0) {
					Log.i(THIS_FILE, "addConnectionListener reconnectingIn:");
				}

				@Override
				public void reconnectionFailed(Exception arg0) {
					Log.i(THIS_FILE, "addConnectionListener reconnectionFailed:");
				}

				@Override
				public void reconnectionSuccessful() {
					Log.i(THIS_FILE, "addConnectionListener reconnectionSuccessful:");
				}
			});

			// Only chat-type packets reach processPacket, which is why the cast to Message holds.
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			if (PacketListener_run != null) {
				connection.removePacketListener(PacketListener_run);
			}
			connection.addPacketListener(PacketListener_run = new PacketListener() {

				@Override
				public void processPacket(Packet packet) {

					Message mesg = (Message) packet;
					// Acks carry req-ack; they only settle pending state and are never shown as
					// chat.
					Object attribute_ACK = mesg.getProperty("req-ack");
					if (attribute_ACK != null
							&& ((String) attribute_ACK)
									.equalsIgnoreCase("req-ack")) {
						Log.d(THIS_FILE, "req_ack:" + attribute_ACK);
						Log.d(THIS_FILE, "id:" + mesg.getPacketID());
						Log.i(THIS_FILE, "to:" + mesg.getTo());
						ProcessACKRes(mesg);
						return;
					}
					String datettimeformat = xmppcontext.getResources()
							.getString(R.string.xmpp_chat_datetime_format);

					if (mesg.getBody() == null) {
						return;
					}
					String receivemsg = mesg.getBody();
					String fromName = "";

					String getSubject1 = mesg.getSubject();

					Log.i(THIS_FILE, "mesg:" + mesg.toXML());
					String dalaydatestring = "";
					Collection<PacketExtension> getExtensions = mesg
							.getExtensions();
					Iterator<PacketExtension> iterator = getExtensions
							.iterator();
					// only the first extension carries the delay date
					if (iterator.hasNext()) {
						PacketExtension packetExtension = iterator.next();
						DefaultPacketExtension dpa = (DefaultPacketExtension) packetExtension;
						Log.i(THIS_FILE,
								"date:" + dpa.getValue("date"));
						dalaydatestring = dpa.getValue("date");
					}

					String sticker = (String) mesg.getProperty("stickername");
					String groupmsgfrom = (String) mesg.getProperty("groupmsgfrom");
					String fileurl = null;
					String filetype = null;
					String filesize = null;
					String thumbnailurl = null;
					String groupinfo = null;
					String groupname = null;
					String receipt = null;
					String fileaddr = null;
					String piclist = null;
					String SendGroupmember = "";

					receipt = (String) mesg.getProperty("receipt");

					fileurl = (String) mesg.getProperty("fileurl");
					filetype = (String) mesg.getProperty("filetype");
					filesize = (String) mesg.getProperty("filesize");
					thumbnailurl = (String) mesg.getProperty("thumbnailurl");
					groupinfo = (String) mesg.getProperty("groupinfo");
					groupname = (String) mesg.getProperty("groupname");

					fileaddr = (String) mesg.getProperty("fileaddr");

					piclist = (String) mesg.getProperty("piclist");

					String getSubject = (String) mesg.getProperty("subject");

					String geolocation = (String) mesg
							.getProperty("geolocation");
					// fromName starts as the bare JID: "123@domain/res" becomes "123@domain".
					fromName = StringUtils.parseBareAddress(mesg.getFrom());

					Log.i(THIS_FILE, "stickername:" + sticker
							+ " groupmsgfrom:" + groupmsgfrom);
					Log.i(THIS_FILE, "getSubject1:" + mesg.getSubject());
					Log.i(THIS_FILE, "getSubject:" + mesg.getProperty("subject"));

					// Subject property 17 carries an XML group list. It is unescaped and parsed on
					// its own thread by AddGroupRunnable, which stores its own rows; the packet
					// itself is not stored.
					if (mesg.getProperty("subject") != null
							&& ((String) mesg.getProperty("subject"))
									.equalsIgnoreCase("17")) {
						String onlystring = StringEscapeUtils
								.unescapeXml(mesg.getBody());
						AddGroupRunnable r = new AddGroupRunnable(onlystring);
						new Thread(r).start();
						return;
					}

					// The Subject element, not the subject property, marks server notices. Miss
					// calls are logged and broadcast. Voicemail and fax notices take the caller,
					// size, URL and type from the body and copy the subject into getSubject, so
					// the normal storage path below handles them.
					if (getSubject1 != null) {
						if (getSubject1.equalsIgnoreCase("XmppNotifierMissCall")) {
							ProcessMissCall(receivemsg);
							SendNotifToHome_miss_call(getSubject1,
									receivemsg);
							return;

						} else if (getSubject1.equalsIgnoreCase("XmppNotifierVoiceMail")) {

							fromName = GetCallerName(receivemsg);
							if (fromName == null || fromName.length() == 0) {
								Log.i(THIS_FILE,
										"no caller id body:" + receivemsg
												+ " fromName:" + fromName);
								return;
							}
							filesize = Getfilesize(receivemsg);
							fileurl = Getfileurl(receivemsg);
							filetype = Getmsgtype(receivemsg);
							int sizevoice;
							// Sizes go from bytes to KB with a floor of 1: filesize[500] gives 1
							// and filesize[20480] gives 20.
							sizevoice = Integer.valueOf(filesize) / 1024;
							if (sizevoice <= 0) {
								sizevoice = 1;
							}
							filesize = "" + sizevoice;
							getSubject = getSubject1;
						} else if (getSubject1.equalsIgnoreCase("XmppNotifierFax")) {

							fromName = GetCallerName(receivemsg);
							getSubject = getSubject1;
							filesize = Getfilesize(receivemsg); // "filesize[]"
							fileurl = Getfileurl(receivemsg); // "fileurl[]"
							filetype = Getmsgtype(receivemsg); // "msgtype"
							int sizefax;
							sizefax = Integer.valueOf(filesize) / 1024;
							if (sizefax <= 0) {
								sizefax = 1;
							}
							filesize = "" + sizefax;

							if (fromName == null || fromName.length() == 0) {
								Log.i(THIS_FILE,
										"no caller id body:" + receivemsg
												+ " fromName:" + fromName);
								return;
							}
						}

					}

					// All further handling needs a subject; a message with neither a subject
					// property nor a recognised Subject element is dropped here.
					if (getSubject != null) {
						// Subject 8 is a vCard. Anything after the last END:VCARD is cut off, so
						// "BEGIN:VCARD...END:VCARD sent from x" keeps only the card, and both the
						// packet body and receivemsg take the trimmed text.
						if (getSubject.equalsIgnoreCase("8")) {

							int start1 = receivemsg.lastIndexOf("END:VCARD");
							if (start1 > 0) {

								String vcardstring = receivemsg.substring(0,
										start1 + "END:VCARD".length());
								mesg.removeBody(Message.getDefaultLanguage());
								mesg.setBody(vcardstring);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("vcardstring", vcardstring);

								receivemsg = vcardstring;

								Log.i(THIS_FILE,
										"vcardstring****:" + vcardstring);
							}
						}
						if (fileurl != null && fileurl.length() > 0) {
							fileurl = AddHttpurl_head(fileurl);
						}

						Log.i(THIS_FILE, "groupname:" + groupname);
						Log.i(THIS_FILE, "groupinfo:" + groupinfo);
						Log.i(THIS_FILE, "fileaddr:" + fileaddr);
						Log.i(THIS_FILE, "piclist:" + piclist);

						Log.i(THIS_FILE, "fileurl:" + fileurl);
						Log.i(THIS_FILE, "filetype:" + filetype);
						Log.i(THIS_FILE, "filesize:"
								+ mesg.getProperty("filesize"));
						Log.i(THIS_FILE, "thumbnailurl:" + thumbnailurl);
						Log.i(THIS_FILE, "getSubject:" + getSubject);
						Log.i(THIS_FILE, "getSubject1:" + mesg.getSubject());

						Log.i(THIS_FILE, "1 Got text [" + receivemsg
								+ "] from [" + fromName + "]");
						// The sender number is the part before '@'; messages relayed by
						// groupmaster name the real sender in groupmsgfrom.
						String Getfromnumber = fromName;
						if (Getfromnumber != null) {
							int endsqbaq = fromName.indexOf("@", 0);
							if (endsqbaq > 0)
								Getfromnumber = fromName.substring(0, endsqbaq);

							Log.i(THIS_FILE, "2 Got text [" + receivemsg
									+ "] from [" + Getfromnumber + "]");
							if ("groupmaster".equalsIgnoreCase(Getfromnumber)
									&& groupmsgfrom != null) {
								Getfromnumber = groupmsgfrom;
							}

							userInfo muserInfo = GetPhoneBook
									.GetUserInfoBynumber(Getfromnumber);

							// "1" when the name came from a phone-book contact, otherwise "0"; it
							// is passed to FillBody with the message.
							String sendernamefromphonebook = "0";

							if (muserInfo != null) {
								fromName = muserInfo.GetuserName();
								sendernamefromphonebook = "1";
							} else { // be careful, if you not get the username
										// then you get the number
								fromName = GetPhoneBook
										.GetuernameBynumber(Getfromnumber);
								// Name fallback order: contact info, phone-book name by number,
								// the name stored in the database, and finally the bare number.
								String usernamedromdb = "";

								if (fromName == null) {
									if (database != null) {
										Cursor c;
										synchronized (database) {
											c = database
													.GetusernameBynumber(Getfromnumber);
										}
										if (c != null) {
											if (c.getCount() > 0) {
												c.moveToFirst();
												usernamedromdb = c.getString(0);
												String usernumber = c
														.getString(1);
												Log.i(THIS_FILE,
														"from dba username :"
																+ usernamedromdb
																+ " usernumber:"
																+ usernumber);
											}
											c.close();
										}
									}
									fromName = Getfromnumber;
									if (usernamedromdb != null
											&& usernamedromdb.length() > 0) {

										fromName = usernamedromdb;
									}

								}

							}

							// A message with no name is dropped unless it belongs to a group.
							if ((fromName == null || fromName.length() == 0)
									&& (groupname == null || groupname.length() <= 0)) {
								return;
							}

							// For group messages other than subject 10, the group is looked up
							// locally so that its member list (column 3) can feed the join text.
							if (groupname != null
									&& groupname.length() > 0
									&& getSubject.equalsIgnoreCase("10") == false
									&& database != null) {
								Cursor c;
								synchronized (database) {
									c = database
											.GetGroupInfoBygroupname(groupname);
								}

								// For an unknown group, a subject 11 update that is not a member
								// add is answered with a "12" receipt through SendAcKMsg11 and
								// then dropped; other messages for an unknown group go on with an
								// empty member list.
								if (c == null || c.getCount() == 0) {
									if (getSubject.equalsIgnoreCase("11")
											&& groupinfo.indexOf("memberadd") < 0) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("subject", "12");
										map.put("groupname", groupname);
										map.put("groupinfo", groupinfo);
										if (mesg.getPacketID() != null)
											map.put("msgid", mesg.getPacketID());
										map.put("groupmsgfrom", getchatlocaluser);
										SendAcKMsg11(map);
									}
									if (c != null)
										c.close();
									c = null;
									if (getSubject.equalsIgnoreCase("11")
											&& groupinfo.indexOf("memberadd") < 0) {

										return;
									}
								}

								if (c != null) {

									c.moveToFirst();
									SendGroupmember = c.getString(3);
									c.close();

								}

							}

							if (receipt == null) {
								receipt = "";
							}
							Log.i(THIS_FILE, "3   Getfromnumber  "
									+ fromName + " receipt:" + receipt);
							// Receipts are spotted by body "Receipt", receipt property "Receipt"
							// or subject 12. They update the matching row unless they came from
							// the local user, and are never stored as chat.
							if (receivemsg.equalsIgnoreCase("Receipt") == true
									|| receipt.equalsIgnoreCase("Receipt") == true
									|| getSubject.equalsIgnoreCase("12") == true) {

								if (getchatlocaluser
										.equalsIgnoreCase(Getfromnumber) == false) {
									ProcessClientreceipt(mesg, groupname);
								}

								return;
							}
							// Blacklisted senders are dropped only after the receipt check, so
							// receipts from them still update status.
							if (chenkIsBlack(Getfromnumber) == true) {
								return;
							}

							// Every message that gets this far is answered with a "12" receipt.
							// Group messages reply through groupmaster, except the user's own
							// echoed messages; one-to-one messages reply straight to the sender
							// under the same packet ID.
							if (groupname != null) {

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("subject", "12");
								map.put("groupname", groupname);
								map.put("groupinfo", groupinfo);
								if (mesg.getPacketID() != null)
									map.put("msgid", mesg.getPacketID());
								map.put("groupmsgfrom", getchatlocaluser);
								if (getchatlocaluser
										.equalsIgnoreCase(Getfromnumber) == false)
									sendPacket_Voice_Msg(groupmaster,
											"Receipt", "12", map);

							} else
								sendPacket_receipt_Msg(Getfromnumber,
										"Receipt", "12",
										mesg.getPacketID(), "");

							// Subject 11 is a group info update. With a thumbnail and neither
							// memberdel nor memberadd, it is a picture change: an empty body gets
							// "<name> (<number>) <join text>" and the new icon is downloaded.
							// Otherwise, unless it is a member add, the member in memberdel[...]
							// is removed, and a result of 1, meaning the local user was removed,
							// ends handling.
							if (getSubject.equalsIgnoreCase("11") == true) {

								if (thumbnailurl != null
										&& thumbnailurl.length() > 0
										&& groupinfo.indexOf("memberdel") < 0
										&& groupinfo.indexOf("memberadd") < 0) {
									String SendMsgexist = xmppcontext
											.getResources()
											.getString(
													R.string.xmpp_add_group_join);
									int index = groupname.indexOf("^");
									if (index > 0) {
										groupname.substring(0, index);
									}

									String wholeleave = fromName + " ";
									// fromName "Ann" with number "123" gives "Ann (123) "; when
									// the name is just the number, the bracket part is left out.
									if (fromName != null && Getfromnumber != null && Getfromnumber.equalsIgnoreCase(fromName) == false)
										wholeleave += "(" + Getfromnumber + ") ";
									if (receivemsg == null
											|| receivemsg.length() == 0)
										receivemsg = wholeleave + " "
												+ SendMsgexist + " ";

									mesg.setBody(receivemsg);

									Log.i(THIS_FILE, "1   update pic   "
											+ wholeleave + " receivemsg:"
											+ receivemsg);
									Group_icon_download(thumbnailurl,
											groupname);

								} else {
									if (groupinfo.indexOf("memberadd") < 0) {
										int ret = delete_group_info(
												groupname, Getfromnumber,
												groupinfo);
										if (ret == 1) {
											return;
										}
									}
								}
							}

							// The contact's photo is used when the contact has one, else the
							// generic contact icon; group messages replace it further down with
							// the group icon.
							Bitmap usericon = null;

							if (muserInfo != null) {
								if (muserInfo.Getuserphotoid() > 0) {
									usericon = DB_DATA_OP.GetIconUser(
											xmppcontext,
											muserInfo.Getuserphotoid(),
											muserInfo.Getusercontactid());
								}
							}

							if (usericon == null) {
								usericon = BitmapFactory.decodeResource(
										xmppcontext.getResources(),
										R.drawable.ic_button_contacts);
							}

							Xmpp_MsgBody recXmpp_body = new Xmpp_MsgBody();
							String updateindicator = "A";
							String msgid = mesg.getPacketID();
							String msgrec = null;
							String groupowner = null;
							Bitmap thumbnailjpg = null;
							String celldisplaytype = filetype;
							String actualfilesize = filesize;
							if (fileurl == null)
								fileurl = "";
							if (filetype == null)
								filetype = "";

							// Duplicate check: a stored row with the same msgid and body under the
							// same group or sender means this packet is already stored, so a
							// repeated delivery is dropped here after its receipt has gone out.
							Cursor acccexistes = null;
							if (database != null) {
								synchronized (database) {
									if (getSubject.equalsIgnoreCase("10")
											|| (groupname != null && groupname
													.length() > 0))
										acccexistes = database
												.CheckHaveExists(groupname,
														msgid, receivemsg);
									else
										acccexistes = database
												.CheckHaveExists(fromName,
														msgid, receivemsg);
								}
							}

							if (acccexistes != null) {
								Log.e(THIS_FILE, "CheckHaveExists GetfromName:"
										+ fromName
										+ " msgid:"
										+ msgid
										+ " getBody:"
										+ receivemsg
										+ " count:" + acccexistes.getCount());
								if (acccexistes.getCount() > 0) {
									acccexistes.close();
									return;
								}
								acccexistes.close();
							}

							if (receivemsg.equalsIgnoreCase("Receipt") == false
									&& receipt.equalsIgnoreCase("Receipt") == false
									&& getSubject.equalsIgnoreCase("12") == false) {

								// In the background a system notification is posted, in the
								// foreground a ring plays; plain subject 11 updates without
								// memberadd or memberdel raise neither.
								if (GetPhoneBook
										.isRunningForeground(xmppcontext) == false) {

									if (groupinfo == null
											|| getSubject
													.equalsIgnoreCase("11") == false
											|| groupinfo.indexOf("memberdel") >= 0
											|| groupinfo.indexOf("memberadd") >= 0)
										generateNotification(
												xmppcontext,
												fromName + " Send Message to you:"
														+ receivemsg);
								} else {
									if (groupinfo == null
											|| getSubject
													.equalsIgnoreCase("11") == false
											|| groupinfo.indexOf("memberdel") >= 0
											|| groupinfo.indexOf("memberadd") >= 0)
										Play_Chat_Ring(fromName);
								}
								// File rows are written only for real URLs, longer than five
								// characters, and never for subject 10; they are keyed by the
								// group name for group messages and by the sender name otherwise.
								if (fileurl.length() > 5
										&& getSubject.equalsIgnoreCase("10") == false) {
									ContentValues cvinfo = null;
									if (groupname != null
											&& groupname.length() > 0) {
										cvinfo = DB_DATA_OP
												.ValuesForFileInfo(
														xmppcontext, msgid,
														filetype, filesize,
														fileurl, null, "A",
														groupname,
														thumbnailurl, "");
									} else {
										cvinfo = DB_DATA_OP
												.ValuesForFileInfo(
														xmppcontext, msgid,
														filetype, filesize,
														fileurl, null, "A",
														fromName,
														thumbnailurl, "");
									}
									if (cvinfo != null) {
										long ret;
										synchronized (database) {
											ret = database
													.InsertFileInfo(cvinfo);
										}

										Log.i(THIS_FILE, "InsertFileInfo result:"
												+ ret);
									}

								}
								// A delay date shorter than the display format is replaced by the
								// current time in that format, so a usable date from the extension
								// is kept and anything else becomes the arrival time.
								if (dalaydatestring == null || dalaydatestring.length() < datettimeformat.length())
									dalaydatestring = TimeRender
											.getDate(datettimeformat);

								// Location, voice note and PTT messages (subjects 3, 4 and 7) are
								// stored with a fixed label instead of their body.
								if (getSubject != null
										&& getSubject.equalsIgnoreCase("3")) {
									receivemsg = "GeoLocation";

								}

								if (getSubject != null
										&& getSubject.equalsIgnoreCase("4")) {
									receivemsg = "VOICE NOTE";

								}

								if (getSubject != null
										&& getSubject.equalsIgnoreCase("7")) {
									receivemsg = "PTT";

								}

								// Group messages are stored under the group name, with the real
								// sender in msgfrom and the group as sendnumber. Subject 10 and
								// subject 11 member adds replace the text with "<names> <join
								// text>" from GetAddNumberInfo, merge members into the group table
								// and fetch the group icon.
								if (groupname != null && groupname.length() > 0) {
									Log.i(THIS_FILE,
											"Getuserphotoid groupname: "
													+ groupname);

									usericon = BitmapFactory.decodeResource(
											xmppcontext.getResources(),
											R.drawable.group1);
									if (getSubject.equalsIgnoreCase("10")
											&& groupinfo != null
											&& groupinfo.length() > 0) {
										String SendMsgexist = xmppcontext
												.getResources()
												.getString(
														R.string.send_group_msg);
										String retshow = GetAddNumberInfo(
												groupinfo, groupname,
												SendGroupmember);

										Log.i(THIS_FILE,
												"groupname: " + groupname
														+ " retshow:" + retshow);
										if (retshow != null
												&& retshow.length() > 0)
											receivemsg = retshow;
										mesg.setBody(retshow);
										// Text of at most one character falls back to the generic
										// group-message string.
										if (receivemsg == null || receivemsg.length() <= 1)
											receivemsg = SendMsgexist;
										if (mesg.getBody() == null || mesg.getBody().length() <= 1)
											mesg.setBody(SendMsgexist);

										process_group_info(groupname,
												groupinfo, usericon);
										Group_icon_download(thumbnailurl,
												groupname);
									}
									if (getSubject.equalsIgnoreCase("11")
											&& groupinfo != null
											&& groupinfo.length() > 0
											&& groupinfo.indexOf("memberadd") >= 0) {
										String SendMsgexist = xmppcontext
												.getResources()
												.getString(
														R.string.send_group_msg);
										Group_icon_download(thumbnailurl,
												groupname);
										String retshow = GetAddNumberInfo(
												groupinfo, groupname,
												SendGroupmember);
										Log.i(THIS_FILE,
												"groupname: " + groupname
														+ " retshow:" + retshow);
										if (retshow != null
												&& retshow.length() > 0) {
											receivemsg = retshow;
										}
										if (receivemsg == null || receivemsg.length() <= 1)
											receivemsg = SendMsgexist;
										process_group_info(groupname,
												groupinfo, usericon);

									}

									recXmpp_body.FillBody(groupname, "I",
											dalaydatestring, receivemsg,
											getSubject, sendernamefromphonebook,
											updateindicator, msgid, msgrec,
											groupowner, thumbnailurl,
											thumbnailjpg, celldisplaytype,
											actualfilesize, geolocation,
											usericon);
									recXmpp_body.setIsgroup("1");
									recXmpp_body.setMsgfrom(fromName);
									recXmpp_body.setSendnumber(groupname);
								} else {
									recXmpp_body.FillBody(fromName, "I",
											dalaydatestring, receivemsg,
											getSubject, sendernamefromphonebook,
											updateindicator, msgid, msgrec,
											groupowner, thumbnailurl,
											thumbnailjpg, celldisplaytype,
											actualfilesize, geolocation,
											usericon);
									recXmpp_body.setSendnumber(Getfromnumber);
								}

								Cursor acccuror;
								synchronized (database) {
									if (groupname != null
											&& groupname.length() > 0)
										acccuror = database
												.GetUnReadMsgGroupAccout(groupname);
									else
										acccuror = database
												.GetUnReadMsgAccout(Getfromnumber);
								}

								// The unread count includes this message: two earlier unread rows
								// give "3", and none gives "1".
								String unreadmsgacc = "1";
								if (acccuror != null) {
									if (acccuror.getCount() > 0) {
										unreadmsgacc = String
												.valueOf(acccuror.getCount() + 1);
									}
									acccuror.close();

								}
								Log.i(THIS_FILE, "unreadmsgacc : "
										+ unreadmsgacc);
								recXmpp_body.setUnreadmsgacc(unreadmsgacc);

								ContentValues cv = DB_DATA_OP
										.ChatValuesForChatSessiomHistory(
												xmppcontext, receivemsg,
												fromName, "I", usericon,
												dalaydatestring, recXmpp_body,
												"INCOMING");
								long result = 0;

								if (cv != null && database != null) {
									synchronized (database) {
										result = database
												.insertchathistory(cv);
									}
								}

								Log.i(THIS_FILE, "insertchathistory result:"
										+ result);
								Intent intent = new Intent(
										"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
								intent.putExtra("subject", getSubject);
								intent.putExtra("sendername", fromName);
								intent.putExtra("fileurl", fileurl);
								intent.putExtra("filetype", filetype);
								intent.putExtra("filesize", filesize);
								intent.putExtra("thumbnailurl", thumbnailurl);
								intent.putExtra("groupinfo", groupinfo);
								intent.putExtra("groupname", groupname);
								intent.putExtra("receipt", receipt);

								// dbindex is the new row ID from insertchathistory; the thumbnail
								// threads use it to attach their images to that row.
								intent.putExtra("dbindex", result);
								intent.putExtra("msgid", msgid);
								intent.putExtra("Body", mesg.getBody());

								// Location (3) and video (5, 6) thumbnails are fetched in the
								// background and written into the new row; the packet body is then
								// set to the stored text so the unread notice carries it.
								if (result >= 0) {
									if (getSubject != null
											&& getSubject.equalsIgnoreCase("3")
											&& thumbnailurl != null)
										LocationProcess(thumbnailurl,
												(int) result);
									if (getSubject != null
											&& (getSubject
													.equalsIgnoreCase("5") || getSubject
													.equalsIgnoreCase("6"))
											&& thumbnailurl != null)
										DownVideoProcess(thumbnailurl,
												(int) result);

									mesg.setBody(receivemsg);

									// For groups the unread notice is reported under the group
									// name with isgroup "1".
									if (groupname != null
											&& groupname.length() > 0) {
										fromName = groupname;
										UnreadMsgProcess(getSubject,
												(int) result, fromName,
												dalaydatestring, mesg, "1",
												Getfromnumber);
									} else
										UnreadMsgProcess(getSubject,
												(int) result, fromName,
												dalaydatestring, mesg, "0",
												Getfromnumber);

									xmppcontext.sendBroadcast(intent);
								}

							}
						}
					}

				}
			}, filter);
		}

	}

	/**
	 * Applies a memberdel[...] update to a group. If the removed number is the local user, the
	 * group and its history are deleted, groupinfo name[del]member[<own number>] is broadcast and
	 * 1 is returned so the caller drops the message. Otherwise the number is taken out of the
	 * comma list, and the new list is saved and broadcast. Returns 0 in that case, and also for
	 * null arguments or a closed database.
	 */
	private int delete_group_info(String groupname, String sendusername,
			String groupinfo) {
		Log.d(THIS_FILE, "delete_group_info groupname: " + groupname
				+ " sendusername:" + sendusername + " groupinfo:" + groupinfo);
		if (groupname == null || sendusername == null || groupinfo == null) {
			return 0;
		}

		String getdelname = "";
		int localIndex = groupinfo.indexOf("memberdel[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			getdelname = groupinfo.substring(beginsqbaq + 1, endsqbaq);

		}

		if (database == null || database.isOpen() == false) {

			return 0;
		}
		Log.d(THIS_FILE, "delete_group_info send to notify ret:");
		synchronized (database) {

			// the local user was removed: drop the whole group
			if (getchatlocaluser.equalsIgnoreCase(getdelname)) {

				database.DelGroupInfoBygroupname(groupname);
				database.deleteOneUserhistory(groupname);
				String groupinfo1 = "name[del]member[" + getchatlocaluser + "]";
				Intent intent = new Intent(
						"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
				intent.putExtra("notify", "notify-change");
				intent.putExtra("groupupdate", "groupupdate");
				intent.putExtra("groupinfo", groupinfo1);
				xmppcontext.sendBroadcast(intent);

				return 1;

			}
			Cursor cvget = database.GetGroupInfoBygroupname(groupname);

			String SendGroupnumberout = "";

			if (cvget != null) {
				if (cvget.getCount() > 0) {
					cvget.moveToFirst();
					String SendGroupnumber = cvget.getString(3);
					if (SendGroupnumber == null)
						SendGroupnumber = "";

					String[] arrayname = null;
					arrayname = SendGroupnumber.split(",");

					if (arrayname != null) {

						// Members "111,222,333" with memberdel[222] become "111,333"; matching
						// ignores case and removes every equal entry.
						for (int j = 0; j < arrayname.length; j++) {
							if (arrayname[j].equalsIgnoreCase(getdelname) == false) {
								if (SendGroupnumberout.length() == 0) {
									SendGroupnumberout = arrayname[j];
								} else {
									SendGroupnumberout = SendGroupnumberout
											+ "," + arrayname[j];
								}

							}
						}

					}
				}
				cvget.close();
			}

			database.updateGroupInfo(groupname, "no",
					SendGroupnumberout);

			String groupinfo1 = "name[del]member[" + SendGroupnumberout + "]";
			Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			intent.putExtra("notify", "notify-change");
			intent.putExtra("groupupdate", "groupupdate");
			intent.putExtra("groupinfo", groupinfo1);
			xmppcontext.sendBroadcast(intent);

		}
		return 0;
	}

	/**
	 * Saves a group's member list from groupinfo. The list comes from memberadd[...] if present,
	 * else from member[...], else from the whole string, as with the bare "111,222" list that
	 * AddGroupRunnable passes. A new group is inserted; for an existing group with members, each
	 * added number not yet in the stored list is appended.
	 */
	private void process_group_info(String groupname, String groupinfo,
			Bitmap usericon) {

		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " groupinfo:" + groupinfo);
		int localIndex;
		String usernumber = groupinfo;
		localIndex = groupinfo.indexOf("member[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			usernumber = groupinfo.substring(beginsqbaq + 1, endsqbaq);
		}

		String getaddnumberlist = "";
		localIndex = groupinfo.indexOf("memberadd[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			getaddnumberlist = groupinfo.substring(beginsqbaq + 1, endsqbaq);
			usernumber = getaddnumberlist;
		}

		Log.d(THIS_FILE, "process_group_info groupname: " + groupname
				+ " usernumber:" + usernumber);

		ContentValues cv = DB_DATA_OP.ValuesForGroupInfo(groupname, "no",
				usernumber);

		if (cv != null && database != null && database.isOpen() == true) {
			synchronized (database) {
				Cursor c = database.GetGroupInfoBygroupname(groupname);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					String SendGroupnumber = c.getString(3);

					if (SendGroupnumber != null
							&& SendGroupnumber.length() > 0) {
						String[] arraynumber = getaddnumberlist.split(",");
						if (arraynumber != null && arraynumber.length > 0) {
							for (int i = 0; i < arraynumber.length; i++) {

								String getaddnumber = arraynumber[i];
								if (getaddnumber == null
										|| getaddnumber.length() == 0)
									continue;
								// Stored "111,222" with memberadd[333,222] becomes "111,222,333";
								// a stored list ending in a comma, such as "111,", becomes
								// "111,333" without a doubled comma.
								if (SendGroupnumber.indexOf(getaddnumber) < 0) {
									if (SendGroupnumber.lastIndexOf(",") == SendGroupnumber
											.length() - 1) {
										SendGroupnumber = SendGroupnumber
												+ getaddnumber;
									} else {
										SendGroupnumber = SendGroupnumber
												+ ","
												+ getaddnumber;
									}
								}
							}
							usernumber = SendGroupnumber;
						}

					}
					database.updateGroupInfo(groupname,
							"no", usernumber);

				} else {
					database.InsertGroupInfo(cv);
				}
				if (c != null)
					c.close();

			}
		}

	}

	/**
	 * Fetches a group icon in the background; the group name must be non-empty and the URL at
	 * least six characters long. The thread waits one second, downloads into the voicefile folder,
	 * stores the decoded bitmap as the group icon, deletes the file and broadcasts notify-change.
	 * A failed download or decode changes nothing.
	 */
	private void Group_icon_download(String thumbnailurl, String Groupname) {

		if (Groupname == null || Groupname.length() == 0 || thumbnailurl == null || thumbnailurl.length() < 6)
			return;
		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("groupname", Groupname);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				String groupname = (String) httpmap.get("groupname");

				Log.d(THIS_FILE, "download thumbnailurl:" + thumbnailurl);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String FileAddress;
				FileAddress = HttpDownLoad.downloadPicByhttp(thumbnailurl,
						xmpp_chat_filepath, "test-ja");

				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);

					if (mimiThumb == null) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"
								+ xmpp_chat_filepath + FileAddress);
					} else {

						synchronized (database) {
							database.updateGroupIcon(groupname, mimiThumb);

						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);
						Intent intent_notify = new Intent(
								"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);

					}

				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Downloads a location thumbnail on a new thread, re-encodes it as PNG (the quality value 100
	 * has no effect for PNG) and stores it on history row dbindex, then deletes the file and
	 * broadcasts notify-change.
	 */
	private void LocationProcess(String thumbnailurl, int dbindex) {
		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", dbindex);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				int dbindex = (Integer) httpmap.get("dbindex");

				Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);

				String FileAddress;
				FileAddress = HttpDownLoad.downloadPicByhttp(thumbnailurl,
						xmpp_chat_filepath, "test-ja");

				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);

					if (mimiThumb == null) {
						Log.d(THIS_FILE, "thumbnailurl fail FileAddress:"
								+ xmpp_chat_filepath + FileAddress);
					} else {
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(
								Bitmap.CompressFormat.PNG, 100, osPhoto);

						Log.d(THIS_FILE, "thumbnailurl succ1:" + succ1);
						if (succ1 == true) {
							if (database != null)
								synchronized (database) {
									database.updateOnechathistoryThumb(dbindex,
											osPhoto);
								}

						}
						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);
						Intent intent_notify = new Intent(
								"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);

					}

				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Base for the unread-notice thread; it copies the given map so the thread works on its own
	 * snapshot.
	 */
	private abstract class SendUnreadMsgRunnable implements Runnable {
		HashMap<String, Object> UnreadMsg = null;

		public SendUnreadMsgRunnable(HashMap<String, Object> UnreadMsg0) {
			UnreadMsg = new HashMap<String, Object>();
			if (UnreadMsg0 != null)
				UnreadMsg.putAll(UnreadMsg0);

		}

		@Override
		public void run() {
		}
	}

	/**
	 * Sends the unread-message broadcast from a separate thread, with the subject, sender name and
	 * number, time, row ID, group flag and body taken at call time. The broadcast carries the
	 * subject as statue and an empty dbid.
	 */
	private void UnreadMsgProcess(String Subject, int dbindex,
			String UserName, String datetime, Message mesg,
			String isgroup, String sendernumber) {
		HashMap<String, Object> UnreadMsgmap = new HashMap<String, Object>();

		UnreadMsgmap.put("subject", Subject);
		UnreadMsgmap.put("username", UserName);
		UnreadMsgmap.put("number", sendernumber);
		UnreadMsgmap.put("datetime", datetime);
		UnreadMsgmap.put("dbid", dbindex);
		UnreadMsgmap.put("isgroup", isgroup);
		UnreadMsgmap.put("body", mesg.getBody());

		SendUnreadMsgRunnable rr = new SendUnreadMsgRunnable(UnreadMsgmap) {
			@Override
			public void run() {
				String username = (String) UnreadMsg.get("username");

				if (chat_session.g_username != null && chat_session.g_username.equalsIgnoreCase(username) == false) {
				}

				String datetime = (String) UnreadMsg.get("datetime");
				String body = (String) UnreadMsg.get("body");
				String getSubject1 = (String) UnreadMsg.get("subject");
				String isgroup = (String) UnreadMsg.get("isgroup");
				String number = (String) UnreadMsg.get("number");
				SendNotifToHome_unreadMsg(getSubject1, "", username, datetime,
						body, isgroup, number);
			}

		};

		new Thread(rr).start();

	}

	/**
	 * Base for the download threads; it copies the map so later changes by the caller do not reach
	 * the thread.
	 */
	private abstract class httptumblRunnable implements Runnable {
		HashMap<String, Object> httpmap = null;

		public httptumblRunnable(HashMap<String, Object> httpmap0) {
			httpmap = new HashMap<String, Object>();
			if (httpmap0 != null)
				httpmap.putAll(httpmap0);

		}

		@Override
		public void run() {
		}
	}

	/**
	 * Same steps as LocationProcess, for the video thumbnails of subjects 5 and 6.
	 */
	private void DownVideoProcess(String thumbnailurl, int dbindex) {
		Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);
		HashMap<String, Object> httpmap = new HashMap<String, Object>();

		httpmap.put("thumbnailurl", thumbnailurl);
		httpmap.put("dbindex", dbindex);

		httptumblRunnable r = new httptumblRunnable(httpmap) {
			@Override
			public void run() {
				String thumbnailurl = (String) httpmap.get("thumbnailurl");
				int dbindex = (Integer) httpmap.get("dbindex");

				Log.d(THIS_FILE, "thumbnailurl:" + thumbnailurl);

				String FileAddress;
				FileAddress = HttpDownLoad.downloadPicByhttp(thumbnailurl,
						xmpp_chat_filepath, "test-ja");

				if (FileAddress != null) {
					Bitmap mimiThumb = BitmapFactory
							.decodeFile(xmpp_chat_filepath + FileAddress);

					if (mimiThumb == null) {

					} else {
						ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();
						boolean succ1 = mimiThumb.compress(
								Bitmap.CompressFormat.PNG, 100, osPhoto);

						Log.d(THIS_FILE, "thumbnailurl succ1:" + succ1);
						if (succ1 == true) {
							if (database != null)
								synchronized (database) {
									database.updateOnechathistoryThumb(dbindex,
											osPhoto);
								}

						}
						try {
							osPhoto.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

						deletethumbbitmap(xmpp_chat_filepath + FileAddress);
						Intent intent_notify = new Intent(
								"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
						intent_notify.putExtra("notify", "notify-change");
						xmppcontext.sendBroadcast(intent_notify);

					}

				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Reports connection and login state on the home status action: registerstatue "succ" or
	 * "fail", type xmppchat and connect as text, "1" after a connect and "0" after a login or a
	 * failure.
	 */
	int SendNotifToHome_xmpp_chat(String registerstatue, String other,
			int accid) {
		Log.d(THIS_FILE, "SendNotifToHome_xmpp_chat registerstatue:"
				+ registerstatue);
		Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");

		intent.putExtra("registerstatue", registerstatue);
		intent.putExtra("type", "xmppchat");
		intent.putExtra("connect", "" + accid);
		xmppcontext.sendBroadcast(intent);
		return 0;

	}

	/**
	 * Forwards a miss-call notice body on the same action with type misscall.
	 */
	int SendNotifToHome_miss_call(String registerstatue, String body) {
		Log.d(THIS_FILE, "SendNotifToHome_miss_call registerstatue:"
				+ registerstatue + " body:" + body);
		Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");

		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "misscall");
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);
		return 0;

	}

	int SendNotifToHome_Get_balance(String registerstatue, String body) {
		Log.d(THIS_FILE, "SendNotifToHome_Get_balance registerstatue:"
				+ registerstatue + " body:" + body);
		Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");

		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "getbalance");
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);
		return 0;

	}

	int SendNotifToHome_unreadMsg(String registerstatue, String dbid,
			String username, String sdatetime, String body, String isgroup,
			String number) {
		Log.d(THIS_FILE, "SendNotifToHome_unreadMsg registerstatue:"
				+ registerstatue + " dbid:" + dbid);
		Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");

		intent.putExtra("statue", registerstatue);
		intent.putExtra("type", "unreadMsg");
		intent.putExtra("dbid", dbid);
		intent.putExtra("username", username);
		intent.putExtra("datetime", sdatetime);
		intent.putExtra("isgroup", isgroup);
		intent.putExtra("number", number);
		intent.putExtra("body", body);
		xmppcontext.sendBroadcast(intent);
		return 0;

	}

	/**
	 * is there network available
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True as soon as any network reports CONNECTED; false without a ConnectivityManager or
		// with nothing connected. Checked before reconnects, relogins, resend ticks and uploads.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
			return false;
		}

		NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();

		if (mNetworkInfo != null) {
			for (int i = 0; i < mNetworkInfo.length; i++) {
				if (mNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					Log.i(THIS_FILE, "Availabel isNetworkAvailable");
					return true;
				}
			}
		}

		Log.i(THIS_FILE, "Unavailabel isNetworkAvailable");
		return false;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex characters; returns null for null input or when
	 * MD5 is unavailable.
	 */
	private String gethashstring(String Pngstring) {
		String retstring = null;

		if (Pngstring == null)
			return retstring;

		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(Pngstring.getBytes(Charset.forName("UTF8")));

			byte[] resultByte = messageDigest.digest();
			retstring = new String(Hex.encodeHex(resultByte));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return retstring;

	}

	/**
	 * Deletes a local file if it exists; null is ignored.
	 */
	private void deletethumbbitmap(String Filepath) {
		if (Filepath != null) {
			File file1 = new File(Filepath);
			if (file1.exists()) {
				file1.delete();
			}
		}
	}

	private class importvcardRunnable implements Runnable {
		HashMap<String, Object> vcardmap = null;

		public importvcardRunnable(HashMap<String, Object> vcardmap0) {
			vcardmap = new HashMap<String, Object>();
			if (vcardmap0 != null)
				vcardmap.putAll(vcardmap0);

		}

		@Override
		public void run() {
			String vcardstring = (String) vcardmap
					.get("vcardstring");

			if (vcardstring == null || vcardstring.length() <= 0) {
				return;
			}

			ContactInfo.ContactHandler handler = ContactInfo.ContactHandler.getInstance();

			List<ContactInfo> infoList;
			try {
				infoList = handler.GetContactsByvcard(vcardstring);
				for (ContactInfo contactInfo : infoList) {
					handler.addvcaedContacts(xmppcontext, contactInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Parses a group list from the server and recreates each group locally. Each <GroupList> block
	 * needs <GroupName> and <GroupPictureUrl>. Quotes are stripped so that each <Group
	 * member="111"/> reads as Group member=111/> and adds "111" to a comma list. Groups are keyed
	 * by name, so a repeated name keeps its last block.
	 */
	private class AddGroupRunnable implements Runnable {
		String groupinfo = null;

		public AddGroupRunnable(String groupinfo0) {
			groupinfo = groupinfo0;

		}

		@Override
		public void run() {
			HashMap<String, Object> groupmap = new HashMap<String, Object>();

			int startgroup, endgroup, start, endx;

			String GroupName;
			startgroup = groupinfo.indexOf("<GroupList>");

			while (startgroup > 0) {
				startgroup += "<GroupList>".length();
				endgroup = groupinfo.indexOf("</GroupList>", startgroup);

				if (endgroup >= 0) {
					String grouplistinfo = groupinfo.substring(startgroup, endgroup);
					// The next search starts after this block's end, so the continue statements
					// below still move forward.
					startgroup = groupinfo.indexOf("<GroupList>", endgroup);

					if (grouplistinfo != null && grouplistinfo.length() > 0) {

						start = grouplistinfo.indexOf("<GroupName>");
						if (start < 0) {
							continue;
						}
						start += "<GroupName>".length();
						endx = grouplistinfo.indexOf("</GroupName>", start);
						if (endx < 0) {
							continue;
						}

						GroupName = grouplistinfo.substring(start, endx);

						start = grouplistinfo.indexOf("<GroupPictureUrl>");
						if (start < 0) {
							continue;
						}
						start += "<GroupPictureUrl>".length();
						endx = grouplistinfo.indexOf("</GroupPictureUrl>", start);
						if (endx < 0) {
							continue;
						}
						String GroupPictureUrl = grouplistinfo
								.substring(start, endx);

						grouplistinfo = grouplistinfo.replaceAll("\"", "");

						start = grouplistinfo.indexOf("Group member=");

						String Groupmemberlist = "";
						// A block with members 111 and 222 gives "111,222".
						while (start > 0) {
							start += "Group member=".length();

							endx = grouplistinfo.indexOf("/>", start);
							if (endx < 0) {
								break;
							}
							String Groupmember = grouplistinfo
									.substring(start, endx);

							if (Groupmemberlist.length() == 0)
								Groupmemberlist = Groupmember;
							else
								Groupmemberlist = Groupmemberlist + ","
										+ Groupmember;
							start = grouplistinfo.indexOf("Group member=", endx);

						}

						HashMap<String, Object> groupuserinfo = new HashMap<String, Object>();
						groupuserinfo.put("GroupName", GroupName);
						groupuserinfo.put("GroupPictureUrl", GroupPictureUrl);
						groupuserinfo.put("Groupmember", Groupmemberlist);

						groupmap.put(GroupName, groupuserinfo);

					}
				} else
					break;
			}

			Set<String> keys = groupmap.keySet();

			String datettimeformat = xmppcontext.getResources().getString(
					R.string.xmpp_chat_datetime_format);
			for (String key : keys) {
				HashMap<String, Object> groupuserinfo1 = (HashMap<String, Object>) groupmap.get(key);

				GroupName = (String) groupuserinfo1.get("GroupName");
				String GroupPictureUrl = (String) groupuserinfo1
						.get("GroupPictureUrl");
				if (GroupPictureUrl == null)
					GroupPictureUrl = "";
				String Groupmember = (String) groupuserinfo1
						.get("Groupmember");

				if (Groupmember != null && GroupName != null) {

					Log.i(THIS_FILE, "Groupmember:" + Groupmember
							+ " GroupName:" + GroupName
							+ " GroupPictureUrl:" + GroupPictureUrl);
					Bitmap usericon = BitmapFactory.decodeResource(
							xmppcontext.getResources(), R.drawable.group1);
					// The bare member list is saved as the group's members, the icon is fetched,
					// and a "group notify" row with subject 10 is stored, its message ID being the
					// current time in milliseconds.
					process_group_info(GroupName, Groupmember, usericon);
					Group_icon_download(GroupPictureUrl, GroupName);

					String dalaydatestring = TimeRender
							.getDate(datettimeformat);

					Xmpp_MsgBody recXmpp_body = new Xmpp_MsgBody();
					recXmpp_body.FillBody(GroupName, "I", dalaydatestring,
							"group notify", "10", "", "A", ""
									+ System.currentTimeMillis(), null,
							null, GroupPictureUrl, null, null, null, null,
							usericon);
					recXmpp_body.setIsgroup("1");
					recXmpp_body.setSendnumber(GroupName);
					recXmpp_body.setMsgfrom("groupmaster");

					ContentValues cv = DB_DATA_OP
							.ChatValuesForChatSessiomHistory(xmppcontext,
									"group notify", GroupName, "I",
									usericon, dalaydatestring, recXmpp_body, "INCOMING");

					if (cv != null && database != null) {
						synchronized (database) {
							database.insertchathistory(cv);
						}
					}

				}
			}
		}
	}

	String groupmaster;

	/**
	 * Builds the join text for a member add. The numbers in memberadd[...] are turned into names
	 * with GetUserName, joined by commas and followed by the join string, so memberadd[111,222],
	 * with only 111 known as Ann, gives "Ann,222 <join text>". Without memberadd the result is a
	 * space plus the join text; null arguments give null.
	 */
	String GetAddNumberInfo(String groupinfo, String groupname, String Oldnumber) {
		if (groupinfo == null || groupname == null || Oldnumber == null) {
			return null;
		}

		String getaddnumberlist = "";
		int localIndex = groupinfo.indexOf("memberadd[", 0);
		if (localIndex >= 0) {
			int beginsqbaq = groupinfo.indexOf("[", localIndex);
			int endsqbaq = groupinfo.indexOf("]", localIndex);
			getaddnumberlist = groupinfo.substring(beginsqbaq + 1, endsqbaq);

		}

		String SendMsgexist = xmppcontext.getResources().getString(
				R.string.xmpp_add_group_join);
		int index = groupname.indexOf("^");
		if (index > 0) {
			groupname.substring(0, index);
		}

		String[] arraynumber = getaddnumberlist.split(",");
		if (arraynumber != null && arraynumber.length > 0) {
			String addname;
			String retShowtxt = "";

			for (int i = 0; i < arraynumber.length; i++) {
				String addnumber = arraynumber[i];
				if (addnumber.trim().length() > 0) {
					Oldnumber.indexOf(addnumber);
					addname = GetUserName(addnumber);
					if (retShowtxt.length() == 0) {
						retShowtxt = addname;
					} else {
						retShowtxt = retShowtxt + "," + addname;
					}
				}

			}
			retShowtxt += " " + SendMsgexist;

			return retShowtxt;

		}

		return null;
	}

	/**
	 * Name for a number, tried in order: phone-book contact, phone-book lookup by number, the
	 * database, and finally the number itself.
	 */
	String GetUserName(String Getfromnumber) {
		String GetfromName;
		userInfo muserInfo = GetPhoneBook.GetUserInfoBynumber(Getfromnumber);
		if (muserInfo != null) {
			GetfromName = muserInfo.GetuserName();

		} else { // be careful, if you not get the username then you get the
					// number
			GetfromName = GetPhoneBook.GetuernameBynumber(Getfromnumber);
			String usernamedromdb = "";

			if (GetfromName == null) {
				if (database != null) {
					Cursor c;
					synchronized (database) {
						c = database.GetusernameBynumber(Getfromnumber);
					}
					if (c != null) {
						if (c.getCount() > 0) {
							c.moveToFirst();
							usernamedromdb = c.getString(0);
							String usernumber = c.getString(1);
							Log.i(THIS_FILE,
									"from dba username :" + usernamedromdb
											+ " usernumber:" + usernumber);
						}
						c.close();
					}
				}
				GetfromName = Getfromnumber;
				if (usernamedromdb != null && usernamedromdb.length() > 0) {
					GetfromName = usernamedromdb;
				}

			}

		}

		return GetfromName;
	}

	/**
	 * Sends a "12" receipt to groupmaster carrying the given map (group name, info, message ID,
	 * groupmsgfrom); a null map sends nothing.
	 */
	void SendAcKMsg11(HashMap<String, Object> map) {

		if (map != null) {
			sendPacket_Voice_Msg(groupmaster, "Receipt", "12", map);
		}
	}

	/**
	 * Upload thread for subjects 3 and 4. Without a network it returns, and the entry waits for
	 * the next tick. On success fileuploadsucc is set, a subject 3 local file is deleted, and the
	 * entry is stored again with a changed send time so the timer resends the message; a result of
	 * -1 leaves it to be uploaded again.
	 */
	class SendSendfailFileToServerByHttp implements Runnable {
		private String FileAddr;
		private String Filename;
		HashMap<String, Object> map;
		private ResendMsg resendmsg;

		public SendSendfailFileToServerByHttp(String FileAdd,
				ResendMsg resendmsg) {
			FileAddr = FileAdd;
			this.resendmsg = resendmsg;

		}

		public SendSendfailFileToServerByHttp(String FileAddr0,
				String Filename0, String Sendernumber, String SendMsg,
				HashMap<String, Object> map) {
			FileAddr = FileAddr0;
			Filename = Filename0;
			this.map = new HashMap<String, Object>();
			if (map != null)
				this.map.putAll(map);
		}

		@Override
		public void run() {
			int ret;
			if (isNetworkAvailable(xmppcontext) == false) {
				return;
			}
			try {
				Log.d(THIS_FILE, "SendSendfailFileToServerByHttp registerstatue");
				ret = Http_upload.UpLoadFileToServer(FileAddr, xmppcontext);
				if (ret == -1) {
					Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send fail");
				} else {
					Log.d(THIS_FILE, "SendSendfailFileToServerByHttp  send ok");
					resendmsg.fileuploadsucc = true;
					String subject = (String) resendmsg.sendmsg
							.getProperty("subject");
					if (subject != null && subject.equalsIgnoreCase("3")) {
						deletethumbbitmap(FileAddr);
					}
					synchronized (resendmap) {
						resendmsg.SetLastSendTimeEarlier();
						resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upload thread for subjects 5 and 6. The thumbnail goes first, and a failure there stops
	 * before the main file. When both uploads succeed, the thumbnail file is deleted and the entry
	 * is marked uploaded and stored back, so the next eligible tick sends the message.
	 */
	class SendImageToServerByHttp implements Runnable {
		private String Filename = "";
		private String ThumbFilename = "";
		HashMap<String, Object> map;
		private ResendMsg resendmsg;

		public SendImageToServerByHttp(String ThumbFilename, String FileAddr,
				ResendMsg resendmsg) {
			this.Filename = FileAddr;
			this.ThumbFilename = ThumbFilename;
			this.resendmsg = resendmsg;
			map = new HashMap<String, Object>();
			if (map != null) {
				map.putAll(map);
			}

		}

		@Override
		public void run() {
			int ret;

			if (isNetworkAvailable(xmppcontext) == false) {
				return;
			}

			try {
				Log.d(THIS_FILE, "sendfileToserver SendImageToServerByHttp GetFilePath:"
						+ resendmsg.GetFilePath());
				if (ThumbFilename != null) {
					ret = Http_upload.UpLoadFileToServer(ThumbFilename,
							xmppcontext);

					if (ret == -1) {
						return;
					}
				}
				ret = Http_upload.UpLoadFileToServer(Filename, xmppcontext);

				if (ret == -1) {
					map.put("uploadresult", "false");
				} else {
					deletethumbbitmap(ThumbFilename);
					map.put("uploadresult", "true");

					resendmsg.fileuploadsucc = true;
					resendmsg.SetLastSendTimeEarlier();
					synchronized (resendmap) {
						resendmap.put(resendmsg.sendmsg.getPacketID(), resendmsg);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the chat alert on its own thread unless the chat settings hold a ringtone_switch other
	 * than "1"; a missing setting counts as on.
	 */
	int Play_Chat_Ring(String GetfromName) {
		String ringtone_switch;
		String getsharename = xmppcontext.getResources().getString(
				R.string.pres_chat_setting);
		if (getsharename == null)
			getsharename = "pres_chat_setting";
		SharedPreferences sp = xmppcontext.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		ringtone_switch = sp.getString("ringtone_switch", "1");
		if (ringtone_switch != null
				&& ringtone_switch.equalsIgnoreCase("1")) {
			PlayVoiceThread sndplay = new PlayVoiceThread(R.raw.comnetphonealert,
					GetfromName);
			new Thread(sndplay).start();
		}

		return 0;

	}

	/**
	 * Posts a system notification whose tap opens the startup screen; it always uses ID 0, so each
	 * new message replaces the previous notification instead of stacking.
	 */
	private void generateNotification(Context context, String message) {

		String text = "" + message;
		Log.d(THIS_FILE, " vsc phone The received msg = " + text);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n;
		n = new Notification(R.drawable.icon50, text, System.currentTimeMillis());
		Intent i = new Intent(context, startup.class);
		n.defaults = Notification.DEFAULT_ALL;
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notificationManager.notify(0, n);
	}

	/**
	 * Plays a raw resource once and releases the player when playback completes.
	 */
	class PlayVoiceThread implements Runnable {
		private MediaPlayer nMediaPlayer;
		private int fileid;
		String UserName;

		public PlayVoiceThread(int resid) {
			fileid = resid;
		}

		public PlayVoiceThread(int resid, String UserName0) {
			fileid = resid;
			UserName = UserName0;
		}

		@Override
		public void run() {
			nMediaPlayer = MediaPlayer.create(xmppcontext, fileid);
			Log.i(THIS_FILE, " nMediaPlayer  start");
			nMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					nMediaPlayer.release();
					Log.i(THIS_FILE, " nMediaPlayer  release");
				}
			});
			nMediaPlayer.start();
		}
	}

	class Proc_Packet_Thread implements Runnable {

		public Proc_Packet_Thread(int i) {
		}

		@Override
		public void run() {
		}
	}
}
