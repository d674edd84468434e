package com.BelviLor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.ui.SipHome;
import com.BelviLor.ui.chat_session;
import com.BelviLor.ui.contactbody;
import com.BelviLor.ui.startup;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.ContactsProviderStub;
import stubs.XmppServer;

/**
 * The chat engine as SipHome starts it (Proc_Connect_xmpp_Thread, xmppsetting) for user A, against the XMPP
 * stand-in; user B is a plain Smack client, since the engine keeps one connection per process.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppEngineTest {
	/**
	 * A is the account the engine logs in as and B the plain Smack peer; C never logs in and only
	 * appears as a group member or a caller.
	 */
	static final String A = "85290000001", B = "85290000002", C = "85290000003";

	Context ctx;
	XmppServer server;
	String domain;
	int port;
	DBAdapter db;
	XMPPConnection peer;
	/**
	 * Filled on Smack's listener thread and read on the test thread, hence a blocking queue.
	 */
	final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		// The engine's state is static and outlives a test in the same JVM, so a watchdog left by
		// an earlier test is stopped here.
		XmppTestHost.newProcess();
		ctx = RuntimeEnvironment.getApplication();
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		server = new XmppServer(port);
		server.start();
		domain = ctx.getString(R.string.xmpp_domain_name);
		SipHome.xmpp_address1 = domain;
		SipHome.xmpp_port = String.valueOf(port);
		// With SipHome as the top task the app counts as in the foreground; the background tests
		// replace this list.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, SipHome.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		db = new DBAdapter(ctx).open();
		// Robolectric's MediaPlayer rejects a data source it has no MediaInfo for; this gives
		// every source an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());	// the chat ring
	}

	@After
	public void tearDown() {
		// The engine goes first, so its watchdog is stopped before the server and the peer are.
		XmppTestHost.newProcess();
		if (peer != null)
			peer.disconnect();
		server.stop();
		db.close();
	}

	/** The account as the settings screen saves it. */
	void saveAccount() {
		ctx.getSharedPreferences(ctx.getString(R.string.pres_share_name), 0).edit().putString("username", A)
				.putString("password", "pwA").commit();
	}

	/** Opens the home screen, which starts the engine, and waits for A's login; then B logs in. */
	void loginBoth() throws Exception {
		saveAccount();
		Robolectric.buildActivity(SipHome.class).create();
		waitLogin();
		peer = new XMPPConnection(new ConnectionConfiguration(domain, port));
		peer.connect();
		// Added before the login so nothing sent to B right after it is missed; the cast holds
		// because the filter passes only chat messages.
		peer.addPacketListener(p -> inbox.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		peer.login(B, "pwB");
	}

	void waitLogin() throws InterruptedException {
		waitFor("A logged in", XmppTestHost::loggedIn, 20);
	}

	void waitFor(String what, BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// Broadcasts and handlers the engine posts to the main thread run only when the test
			// idles the looper, so every wait idles it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Next message B receives that matches, skipping the rest. */
	Message peerGets(Predicate<Message> match, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		// Messages that do not match are taken out of the inbox for good.
		for (Message m; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			m = inbox.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (m != null && match.test(m))
				return m;
		}
		throw new AssertionError("B got no such message");
	}

	/** What B's app would send: the same fields xmppsetting writes. */
	void peerSends(String to, String id, String subject, String body, String... props) {
		Message m = new Message(to + "@" + domain, Message.Type.chat);
		// With a null id, Smack's own packet id stays.
		if (id != null)
			m.setPacketID(id);
		m.setSubject(subject);
		m.setProperty("subject", subject);
		// props are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < props.length; i += 2)
			m.setProperty(props[i], props[i + 1]);
		m.setBody(body);
		peer.sendPacket(m);
	}

	/** Sends a text from the conversation screen; returns the id it stored the message under. */
	String chatSend(String name, String number, boolean group, String text) {
		Intent i = new Intent(ctx, chat_session.class).putExtra("sendname", name).putExtra("usernumber", number);
		if (group)
			i.putExtra("isgroup", "1");
		// setup() takes the activity through create, start and resume, so its views exist.
		chat_session chat = Robolectric.buildActivity(chat_session.class, i).setup().get();
		((EditText) chat.findViewById(R.id.chat_session_edit)).setText(text);
		chat.findViewById(R.id.chat_session_send).performClick();
		// Group rows are keyed by group name, others by number; column 8 holds the msgid, taken
		// from the last row, the one just sent.
		return row(group ? name : number, null, 8);
	}

	/** Column of the newest history row of a conversation with that msgid, or null. */
	String row(String sendnumber, String msgid, int column) {
		// Columns as these tests read them: 4 the text, 7 the state (D after the server's ack, E
		// after the peer's receipt), 8 the msgid.
		Cursor c = db.Getchathistorybynumber(sendnumber);
		String v = null;
		// A null msgid matches every row; the last match wins, which is the newest only if rows
		// come oldest first.
		while (c.moveToNext())
			if (msgid == null || msgid.equals(c.getString(8)))
				v = c.getString(column);
		c.close();
		return v;
	}

	String members(String group) {
		Cursor c = db.GetGroupInfoBygroupname(group);
		// Column 3 is the comma-separated member list, in the order the group info gave it.
		String v = c.moveToFirst() ? c.getString(3) : null;
		c.close();
		return v;
	}

	@Test
	public void engineStartsOnceAnAccountIsSavedAndReportsToHome() throws Exception {
		// Home exists before the account does, so only the broadcast below can start the engine;
		// it is delivered once waitLogin idles the looper.
		Robolectric.buildActivity(SipHome.class).create();
		// a new login in the settings saves the account, then asks home to start over
		saveAccount();
		ctx.sendBroadcast(new Intent("com.BelviLor.phone.ACTION_INIT_DATA").putExtra("conf", "1"));
		waitLogin();
		// Smack's default resource is Smack.
		assertEquals(A + "@" + domain + "/Smack", xmppsetting.connection.getUser());
	}

	@Test
	public void homeReloadsThePhoneBookWhenLoginAsks() throws Exception {
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		ContactsProviderStub.addContact(ctx, "Carol", C, null);
		Robolectric.buildActivity(SipHome.class).create();
		waitFor("phone book read at start", () -> "Carol".equals(GetPhoneBook.GetuernameBynumber(C)), 10);
		Thread.sleep(200);	// the load ends just after its last row
		ContactsProviderStub.addContact(ctx, "Bob", B, null);
		ctx.sendBroadcast(new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME").putExtra("type", "Sendphonebook"));
		waitFor("phone book read again", () -> "Bob".equals(GetPhoneBook.GetuernameBynumber(B)), 10);
	}

	@Test
	public void engineReconnectsAfterServerDropsLink() throws Exception {
		loginBoth();
		Thread.sleep(17000);	// late in the engine's 20 s check, so it relogs in before Smack's own reconnection does
		server.dropUser(A);
		// chat_connect going false shows the engine saw the drop before the relogin is waited for.
		waitFor("drop seen", () -> !GetPhoneBook.chat_connect, 10);
		waitFor("back up", () -> GetPhoneBook.chat_connect && xmppsetting.connection.isAuthenticated(), 60);
		peerSends(A, "after-drop", "1", "still there?");
		waitFor("message after reconnect", () -> "still there?".equals(row(B, "after-drop", 4)), 20);
		Thread.sleep(2000);	// handled once after the new login: one receipt
		// Subject 12 is a receipt; the message must have been handled exactly once, by the new
		// login.
		assertEquals(1, inbox.stream().filter(m -> "after-drop".equals(m.getPacketID()) && "12".equals(m.getProperty("subject"))).count());
	}

	/** Threads started since before that are inside the engine's start, its watchdog included. */
	static long engineThreads(Set<Thread> before) {
		// Threads that existed before the test are left out, so Robolectric's and earlier tests'
		// threads do not count.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey()) && Arrays.stream(e.getValue())
				.anyMatch(f -> f.getClassName().equals(Proc_Connect_xmpp_Thread.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void linkLostInTheBackgroundIsRebuiltAtOnceWhenHomeOpensAgain() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		saveAccount();
		Robolectric.buildActivity(SipHome.class).create();
		waitLogin();
		xmppsetting first = Proc_Connect_xmpp_Thread.Xmppsetting_handle;
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// A copy of the task list with SipHome on top, put back when the user returns.
		List<ActivityManager.RunningTaskInfo> home = new ArrayList<ActivityManager.RunningTaskInfo>(am.getRunningTasks(1));
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "Other");
		// The link drops while another app is on top; the 10 s wait below expects the rebuild as
		// home opens, not at the watchdog's next check.
		shadowOf(am).setTasks(Collections.singletonList(other));
		server.dropUser(A);
		waitFor("drop seen", () -> !GetPhoneBook.chat_connect, 10);
		shadowOf(am).setTasks(home);
		Robolectric.buildActivity(SipHome.class).create();	// the user opens the app again
		// A new xmppsetting must be built, not the old one logged in again.
		waitFor("new link up", () -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != first && XmppTestHost.loggedIn(), 10);
		waitFor("one watchdog, the start's own thread done", () -> engineThreads(before) == 1, 10);
	}

	@Test
	public void textIsAckedReceiptedAndReceivedTextStoredAndReceipted() throws Exception {
		loginBoth();
		String id = chatSend(B, B, false, "hello B");
		// Other packets with this id can reach B; the text is the one without req-ack.
		Message got = peerGets(m -> id.equals(m.getPacketID()) && m.getProperty("req-ack") == null, 10);
		assertEquals("hello B", got.getBody());
		assertEquals("1", got.getProperty("subject"));
		// a local ack can beat the engine's queueing of the message; the resend 30-60 s later is acked then
		waitFor("server ack", () -> "D".equals(row(B, id, 7)), 70);
		// B's receipt reuses the message's id, with subject 12 and property receipt.
		peerSends(A, id, "12", "Receipt", "receipt", "1");
		waitFor("peer receipt", () -> "E".equals(row(B, id, 7)), 10);

		peerSends(A, "b-1", "1", "hello A");
		waitFor("stored", () -> row(B, "b-1", 4) != null, 10);
		assertEquals("hello A", row(B, "b-1", 4));
		assertEquals("I", row(B, "b-1", 2));
		Message receipt = peerGets(m -> "b-1".equals(m.getPacketID()) && m.getProperty("req-ack") == null, 10);
		assertEquals("Receipt", receipt.getBody());
		assertEquals("12", receipt.getProperty("subject"));
	}

	@Test
	public void messageSavedWhileOfflineIsSentFromDatabaseAfterLogin() throws Exception {
		String id = chatSend(B, B, false, "written offline");
		loginBoth();
		// The stored message goes out from the database some time after the login, hence 75 s.
		Message got = peerGets(m -> id.equals(m.getPacketID()), 75);
		assertEquals("written offline", got.getBody());
		waitFor("server ack", () -> "D".equals(row(B, id, 7)), 10);
	}

	@Test
	public void messageTypedWhileTheServerWasDownSinceStartGoesOutOnceItIsUp() throws Exception {
		// Down before home opens, so the first connect fails; it comes back on the same port.
		server.stop();
		saveAccount();
		Robolectric.buildActivity(SipHome.class).create();
		// The handle is set even though that connect failed.
		waitFor("first connect failed", () -> Proc_Connect_xmpp_Thread.Xmppsetting_handle != null, 10);
		String id = chatSend(B, B, false, "typed while down");
		server.start();
		waitLogin();
		waitFor("sent and acked", () -> "D".equals(row(B, id, 7)), 100);	// resent about 65 s after the login
	}

	@Test
	public void messageArrivingInTheBackgroundPostsANotification() throws Exception {
		loginBoth();
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.example.other", "Other");
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		peerSends(A, "bg-1", "1", "while away");
		waitFor("stored", () -> row(B, "bg-1", 4) != null, 10);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification is taken, so none may be posted earlier in this test.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("while away"));
		assertEquals(startup.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void blacklistedSenderIsDropped() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(contactbody.FIELD_USERNAME, "Bob");
		cv.put(contactbody.FIELD_USERNUMBER, B);
		db.insertVscContact(cv);
		db.updateVscContactBlackList(B, "1");
		loginBoth();
		// A dropped message leaves no sign, so the test waits for a later notice to be handled and
		// then checks nothing was stored.
		peerSends(A, "black-1", "1", "let me in");
		peerGets(m -> "black-1".equals(m.getPacketID()), 10);	// the server's ack: it went to A first
		server.sendMissCall(A, B, 1781000000000L);	// A handles its messages in order
		waitFor("later notice handled", () -> {
			Cursor c = db.getCallLogs();
			boolean seen = c.getCount() > 0;
			c.close();
			return seen;
		}, 10);
		assertEquals(null, row(B, null, 4));
	}

	@Test
	public void groupCreatedThenMemberAddedAndRemoved() throws Exception {
		loginBoth();
		// Subject 10 creates the group from groupinfo; groupmsgfrom names who did it.
		peerSends("groupmaster", "g-10", "10", "Bob joined", "groupname", "G1", "groupinfo", "name[G1]member[" + B + "," + A + "]",
				"groupmsgfrom", B);
		waitFor("group stored", () -> members("G1") != null, 10);
		assertEquals(B + "," + A, members("G1"));
		Message receipt = peerGets(m -> "g-10".equals(m.getPacketID()) && "12".equals(m.getProperty("subject")), 10);
		assertEquals(A, receipt.getProperty("groupmsgfrom"));

		peerSends("groupmaster", "g-11a", "11", "add", "groupname", "G1", "groupinfo", "name[G1]memberadd[" + C + "]");
		// memberadd appends at the end of the list.
		waitFor("member added", () -> (B + "," + A + "," + C).equals(members("G1")), 10);
		peerSends("groupmaster", "g-11d", "11", "del", "groupname", "G1", "groupinfo", "name[G1]memberdel[" + C + "]");
		waitFor("member removed", () -> (B + "," + A).equals(members("G1")), 10);

		// B leaves; a post B makes then reaches nobody and does not make B a member again
		peerSends("groupmaster", "g-11l", "11", "left", "groupname", "G1", "groupinfo", "name[G1]memberdel[" + B + "]");
		waitFor("B gone", () -> A.equals(members("G1")), 10);
		peerSends("groupmaster", "g-back", "1", "back", "groupname", "G1", "groupmsgfrom", B);
		peerGets(m -> "g-back".equals(m.getPacketID()), 10);	// the server's ack, sent once the post was handled
		server.sendGroupList(B);	// sent only to a member
		peerSends(A, "b-next", "1", "next");	// acked after the list; A handles its messages in order
		// Takes whichever comes first, the ack of b-next or a group list (subject 17); getting the
		// ack shows no list reached B before it.
		assertEquals("b-next", peerGets(m -> "b-next".equals(m.getPacketID()) || "17".equals(m.getProperty("subject")), 10).getPacketID());
		waitFor("next message stored", () -> row(B, "b-next", 4) != null, 10);
		assertEquals(null, row("G1", "g-back", 4));
	}

	@Test
	public void groupMessageFansOutAndGroupReceiptComesBack() throws Exception {
		loginBoth();
		// The group is put straight into the database, so only the create notice goes through the
		// engine.
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("G2", "no", A + "," + B));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("subject", "10");
		map.put("groupname", "G2");
		map.put("groupinfo", "name[G2]member[" + A + "," + B + "]");
		map.put("groupmsgfrom", A);
		xmppsetting.sendPacket_Voice_Msg("groupmaster", "created", "10", map);
		peerGets(m -> "10".equals(m.getProperty("subject")) && m.getProperty("req-ack") == null, 10);

		String id = chatSend("G2", "", true, "hi group");
		Message got = peerGets(m -> id.equals(m.getPacketID()) && m.getProperty("req-ack") == null, 10);
		assertEquals("hi group", got.getBody());
		assertEquals(A, got.getProperty("groupmsgfrom"));
		// The post reaches B from groupmaster, through the server's fan-out, not directly from A.
		assertTrue(got.getFrom().startsWith("groupmaster@"));
		waitFor("server ack", () -> "D".equals(row("G2", id, 7)), 70);

		peerSends("groupmaster", id, "12", "Receipt", "groupname", "G2", "groupmsgfrom", B);
		// Column 21 counts the members whose receipt came back.
		waitFor("group receipt: E and one member read", () -> "E".equals(row("G2", id, 7)) && "1".equals(row("G2", id, 21)), 10);
	}

	@Test
	public void groupListSyncStoresTheGroupsOfTheUser() throws Exception {
		loginBoth();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("subject", "10");
		map.put("groupname", "G3");
		map.put("groupinfo", "name[G3]member[" + A + "," + B + "]");
		map.put("groupmsgfrom", A);
		xmppsetting.sendPacket_Voice_Msg("groupmaster", "created", "10", map);
		peerGets(m -> "10".equals(m.getProperty("subject")), 10);
		// Sending the create notice alone stores no group for A; the list below does.
		assertEquals(null, members("G3"));
		server.sendGroupList(A);
		waitFor("group and its notice from the list", () -> row("G3", null, 5) != null, 10);
		assertEquals(A + "," + B, members("G3"));
		assertEquals("10", row("G3", null, 5));
	}

	@Test
	public void missedCallGoesToCallLogAndVoicemailToChat() throws Exception {
		loginBoth();
		long when = 1781000000000L;
		server.sendMissCall(A, C, when);
		server.sendVoiceMail(A, C, 4096, "/2026/12/vm1", "voicemail");
		waitFor("voicemail row", () -> row(C, null, 5) != null, 10);
		// Column 5 marks the row as a voicemail notice.
		assertEquals("XmppNotifierVoiceMail", row(C, null, 5));
		Cursor calls = db.getCallLogs();
		assertTrue(calls.moveToFirst());
		assertEquals("<sip:" + C + "@sipserver.example:443>", calls.getString(7));
		// The call log keeps the time the notice carried.
		assertEquals(when, calls.getLong(5));
		calls.close();
	}
}
