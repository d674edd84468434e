package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.XmppTestHost;
import com.BelviLor.utils.Xmpp_MsgBody;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stubs.ContactsProviderStub;
import stubs.XmppServer;

/**
 * The chat screens as a user reaches them from the chat list, with the engine logged in as A against the XMPP
 * stand-in and B as a plain Smack client. B ("Bob") and C ("Carol") are phone contacts and app users.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	static final String A = "85290000001", B = "85290000002", C = "85290000003", D = "85290000004";

	Context ctx;
	XmppServer server;
	DBAdapter db;
	XMPPConnection peer;
	final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; the socket is closed at once so the server can
		// bind the same port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new XmppServer(port);
		server.start();
		// The home screen reads the address and port from these fields, so they are set before it
		// is built.
		SipHome.xmpp_address1 = ctx.getString(R.string.xmpp_domain_name);
		SipHome.xmpp_port = String.valueOf(port);
		// A's credentials must be stored before the home screen is created, since creating it logs
		// A in.
		ctx.getSharedPreferences(ctx.getString(R.string.pres_share_name), 0).edit().putString("username", A)
				.putString("password", "pwA").commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, SipHome.class);
		// The shadow ActivityManager reports the home screen as the top task to code that asks for
		// it.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The stub must be registered under this authority before contacts are added to it.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		ContactsProviderStub.addContact(ctx, "Bob", B, null);
		ContactsProviderStub.addContact(ctx, "Carol", C, null);
		db = new DBAdapter(ctx).open();
		// Rows for B and C mark them as app users; D gets none.
		for (String n : new String[] { B, C }) {
			ContentValues cv = new ContentValues();
			cv.put(contactbody.FIELD_USERNAME, n);
			cv.put(contactbody.FIELD_USERNUMBER, n);
			cv.put(contactbody.FIELD_USERADDR, n);
			db.insertVscContact(cv);
		}
		// the home screen loads the phone book and logs A in; then B logs in
		Robolectric.buildActivity(SipHome.class).create();
		waitFor("contacts read", () -> "Carol".equals(GetPhoneBook.GetuernameBynumber(C)));
		waitFor("A logged in", XmppTestHost::loggedIn);
		peer = new XMPPConnection(new ConnectionConfiguration(SipHome.xmpp_address1, port));
		peer.connect();
		// The listener is added before login so no message sent to B right after login is missed.
		peer.addPacketListener(p -> inbox.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		peer.login(B, "pwB");
	}

	@After
	public void tearDown() {
		XmppTestHost.newProcess();
		if (peer != null)
			peer.disconnect();
		server.stop();
		db.close();
	}

	void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Each pass runs posted main-thread work, then sleeps so network threads can progress; the
		// test fails after 20 s.
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Next message B gets that matches, skipping the server's acks. */
	Message peerGets(Predicate<Message> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Message m = inbox.poll(100, TimeUnit.MILLISECONDS);
			// Rows carrying "req-ack" are the server's acks and are skipped, so a test never
			// matches an ack.
			if (m != null && m.getProperty("req-ack") == null && match.test(m))
				return m;
		}
		throw new AssertionError("B got no such message");
	}

	/** B sends A a message as B's app would. */
	void peerSends(String to, String subject, String body) {
		Message m = new Message(to + "@" + SipHome.xmpp_address1, Message.Type.chat);
		// The subject goes both as the stanza subject and as the "subject" property, which
		// peerGetsSubject reads. The tests use "1" for text, "8" for a contact card, "10" for
		// group creation and "11" for member changes.
		m.setSubject(subject);
		m.setProperty("subject", subject);
		m.setBody(body);
		peer.sendPacket(m);
	}

	int rows(String sendnumber) {
		Cursor c = db.Getchathistorybynumber(sendnumber);
		int n = c.getCount();
		c.close();
		return n;
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	Intent next(Activity from, Class<?> expected) {
		// Taking the next started activity consumes it, so a second call sees the one after.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list row whose view shows this text (rows are bound through the screen's own adapter). */
	View row(ListView list, int textId, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// A null convertView makes the adapter build a fresh view, so the row always reflects
			// the data as it stands now, not a recycled view.
			View v = a.getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(textId)).getText().toString())) {
				// The position is kept in the view's tag (R.id.name is only the key here) so click
				// and long-click can pass the right position later.
				v.setTag(R.id.name, i);
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	void click(ListView list, View row) {
		int i = (Integer) row.getTag(R.id.name);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The box of a contact's row, as the row is drawn now. */
	CheckBox box(ListView list, String name) {
		// The box is looked up in a freshly drawn row, so a tick survives only if the screen keeps
		// it in its own data rather than in the view.
		for (View c : row(list, R.id.name, name).getTouchables())
			if (c instanceof CheckBox)
				return (CheckBox) c;
		throw new AssertionError("no box " + name);
	}

	/** Ticks the box of a contact's row, as the user's tap does. */
	void tick(ListView list, String name) {
		box(list, name).performClick();
	}

	Message peerGetsSubject(String subject) throws InterruptedException {
		return peerGets(m -> subject.equals(m.getProperty("subject")));
	}

	String members(String group) {
		Cursor c = db.GetGroupInfoBygroupname(group);
		// Column 3 holds the member list, e.g. "85290000001,85290000002,"; null means no such
		// group.
		String v = c.moveToFirst() ? c.getString(3) : null;
		c.close();
		return v;
	}

	/** Opens Bob's conversation from the chat list (B has written first). */
	chat_session openBob() throws Exception {
		// B writes first so the chat list has a row for Bob.
		peerSends(A, "1", "hello A");
		waitFor("stored", () -> rows(B) == 1);
		xmpp_client list = start(xmpp_client.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.xmpp_chat_listview);
		click(lv, row(lv, R.id.user_chat_user_name, "Bob"));
		return start(chat_session.class, next(list, chat_session.class));
	}

	void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chatListShowsUnreadRefreshesAndDeletes() throws Exception {
		peerSends(A, "1", "one");
		// The emoji is a surrogate pair and is expected to be drawn as exactly one ImageSpan.
		peerSends(A, "1", "two \uD83D\uDE0A");
		waitFor("stored", () -> rows(B) == 2);
		ActivityController<xmpp_client> lc = Robolectric.buildActivity(xmpp_client.class).setup();
		xmpp_client list = lc.get();
		ListView lv = (ListView) list.findViewById(R.id.xmpp_chat_listview);
		View bob = row(lv, R.id.user_chat_user_name, "Bob");
		assertEquals("2", shown(bob, R.id.user_chat_unread_account));
		TextView last = (TextView) bob.findViewById(R.id.user_chat_last_message);
		assertEquals("two \uD83D\uDE0A", last.getText().toString());
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

		peerSends(A, "1", "three");
		// The list must refresh on a new message without being resumed.
		waitFor("list refreshed", () -> "3".equals(shown(row(lv, R.id.user_chat_user_name, "Bob"), R.id.user_chat_unread_account)));

		Xmpp_MsgBody body = new Xmpp_MsgBody();
		body.FillBody("Carol", "O", TimeRender.getDate(ctx.getString(R.string.xmpp_chat_datetime_format)), "hi Carol", "1", null, "D",
				"c-1", null, null, null, null, null, null, null, null);
		body.setSendnumber(C);
		// An outgoing row for Carol is stored directly; the pause and resume reload the list,
		// giving two conversations.
		db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessiomHistory(ctx, "hi Carol", "Carol", "O", null, null, body, "OUTGOING"));
		lc.pause().resume();
		assertEquals(2, lv.getAdapter().getCount());

		bob = row(lv, R.id.user_chat_user_name, "Bob");
		lv.getOnItemLongClickListener().onItemLongClick(lv, bob, (Integer) bob.getTag(R.id.name), 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.callsessiondelone);
		assertEquals(0, rows(B));
		assertEquals(1, lv.getAdapter().getCount());

		Thread.sleep(850);	// the list's buttons ignore presses within 800 ms of the last one
		View carol = row(lv, R.id.user_chat_user_name, "Carol");
		// After Bob's deletion Carol is the only row, hence position 0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, carol, 0, 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.callsessiondelall);
		assertEquals(0, rows(C));
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void sessionOfASenderSavedLaterIsDeletedWhole() throws Exception {
		XMPPConnection dave = new XMPPConnection(new ConnectionConfiguration(SipHome.xmpp_address1, Integer.parseInt(SipHome.xmpp_port)));
		dave.connect();
		dave.login(D, "pwD");
		Consumer<String> daveSends = body -> {
			Message m = new Message(A + "@" + SipHome.xmpp_address1, Message.Type.chat);
			m.setProperty("subject", "1");
			m.setBody(body);
			dave.sendPacket(m);
		};
		// The first message is stored while D has no name, the second after D is saved as Dave;
		// deleting Dave's conversation must remove both.
		daveSends.accept("not saved yet");
		waitFor("stored", () -> rows(D) == 1);
		// A saves D as Dave and opens the app again, which reads the phone book
		ContactsProviderStub.addContact(ctx, "Dave", D, null);
		Robolectric.buildActivity(SipHome.class).create();
		waitFor("contacts read", () -> "Dave".equals(GetPhoneBook.GetuernameBynumber(D)));
		daveSends.accept("saved now");
		waitFor("stored", () -> rows(D) == 2);
		xmpp_client list = start(xmpp_client.class, new Intent());
		ListView lv = (ListView) list.findViewById(R.id.xmpp_chat_listview);
		View row = row(lv, R.id.user_chat_user_name, "Dave");
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, (Integer) row.getTag(R.id.name), 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.callsessiondelone);
		assertEquals(0, rows(D));
		dave.disconnect();
	}

	@Test
	public void chatOpenedFromListAndFromContactsSendsAndReceives() throws Exception {
		// The list is built before the chat opens, so its later resume shows whether opening the
		// chat cleared the unread count.
		ActivityController<xmpp_client> lc = Robolectric.buildActivity(xmpp_client.class).setup();
		chat_session chat = openBob();
		// chat_is_on is 1 while a conversation is open.
		assertEquals(1, chat_session.chat_is_on);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_session_name)).getText().toString());
		ListView msgs = (ListView) chat.findViewById(R.id.chat_session_listview);
		row(msgs, R.id.chat_session_item_text, "hello A");
		ListView lv = (ListView) lc.get().findViewById(R.id.xmpp_chat_listview);
		lc.pause().resume();
		assertEquals(View.GONE, row(lv, R.id.user_chat_user_name, "Bob").findViewById(R.id.user_chat_unread_account).getVisibility());

		((EditText) chat.findViewById(R.id.chat_session_edit)).setText("hi Bob");
		chat.findViewById(R.id.chat_session_send).performClick();
		Message got = peerGets(m -> "hi Bob".equals(m.getBody()));
		assertEquals("1", got.getProperty("subject"));
		waitFor("acked", () -> "Sent".equals(shown(row(msgs, R.id.chat_session_item_text, "hi Bob"), R.id.chat_session_item_state)));
		peerSends(A, "1", "reply");
		// Three rows: "hello A", "hi Bob" and "reply".
		waitFor("reply shown", () -> msgs.getAdapter().getCount() == 3);

		chat.findViewById(R.id.chat_session_name).performClick();
		assertEquals(B, next(chat, ShowContactInfo.class).getStringExtra("usernumber"));

		select_chat_user pick = start(select_chat_user.class, new Intent());
		ListView users = (ListView) pick.findViewById(R.id.selectuser_listview);
		click(users, row(users, R.id.name, "Bob"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.call_process_chat);
		chat_session again = start(chat_session.class, next(pick, chat_session.class));
		// The chat button of the dialog opens the same conversation, with all three rows.
		assertEquals(3, ((ListView) again.findViewById(R.id.chat_session_listview)).getAdapter().getCount());

		// the dialog's SMS button: a conversation of its own, whose texts go out through the server
		click(users, row(users, R.id.name, "Bob"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.call_process_cancel);
		chat_session sms = start(chat_session.class, next(pick, chat_session.class));
		((EditText) sms.findViewById(R.id.chat_session_edit)).setText("by SMS");
		sms.findViewById(R.id.chat_session_send).performClick();
		// SMS texts are stored under "<SMS>" plus the number, apart from the chat rows.
		assertEquals(1, rows("<SMS>" + B));
		shadowOf(Looper.getMainLooper()).idle();
		row((ListView) sms.findViewById(R.id.chat_session_listview), R.id.chat_session_item_text, "by SMS");
	}

	@Test
	public void broadcastToTwoContacts() throws Exception {
		xmpp_client list = start(xmpp_client.class, new Intent());
		list.findViewById(R.id.xmpp_chat_broadcast).performClick();
		xmppBroadcast pick = start(xmppBroadcast.class, next(list, xmppBroadcast.class));
		ListView lv = (ListView) pick.findViewById(R.id.broadcast_listview);
		tick(lv, "Bob");
		tick(lv, "Carol");
		pick.findViewById(R.id.xmpp_broadcast_send).performClick();
		xmpp_send_broadcast send = start(xmpp_send_broadcast.class, next(pick, xmpp_send_broadcast.class));
		assertEquals("Bob;Carol;", ((TextView) send.findViewById(R.id.xmpp_broadcast_username)).getText().toString());
		((EditText) send.findViewById(R.id.xmpp_broadcast_edittext)).setText("to all");
		send.findViewById(R.id.xmpp_broadcast_send).performClick();
		// Only B is logged in, yet a row is stored for both recipients.
		peerGets(m -> "to all".equals(m.getBody()));
		assertEquals(1, rows(B));
		assertEquals(1, rows(C));
	}

	@Test
	public void forwardMessageToTwoContacts() throws Exception {
		chat_session chat = openBob();
		ListView msgs = (ListView) chat.findViewById(R.id.chat_session_listview);
		View msg = row(msgs, R.id.chat_session_item_text, "hello A");
		msgs.getOnItemLongClickListener().onItemLongClick(msgs, msg, 0, 0);
		transferxmppmsg fwd = start(transferxmppmsg.class, next(chat, transferxmppmsg.class));
		ListView lv = (ListView) fwd.findViewById(R.id.broadcast_listview);
		tick(lv, "Bob");
		assertTrue(box(lv, "Bob").isChecked());	// drawn again, as after scrolling
		tick(lv, "Carol");
		fwd.findViewById(R.id.xmpp_broadcast_send).performClick();
		assertEquals("1", peerGets(m -> "hello A".equals(m.getBody())).getProperty("subject"));
		// Two rows for B: the message received and the copy forwarded back.
		assertEquals(2, rows(B));
		assertEquals(1, rows(C));
		// Waiting for "D" on both rows is what makes the later check meaningful; an unacked row
		// would rightly be sent again.
		waitFor("both copies acked", () -> "D".equals(newestState(B)) && "D".equals(newestState(C)));
		newLogin();
		// Both copies were acked before the new login, so no copy of the forwarded text may come
		// again; only the server's acks are allowed.
		for (Message m : inbox)
			assertTrue(m.getProperty("req-ack") != null || !"hello A".equals(m.getBody()));
	}

	/** A new login, which looks for unsent rows 5 s after it; B's inbox then holds what it sent again. */
	void newLogin() throws InterruptedException {
		XmppTestHost.newProcess();
		// Emptied first, so the inbox afterwards holds only what the new login sent.
		inbox.clear();
		Robolectric.buildActivity(SipHome.class).create();
		waitFor("A logged in again", XmppTestHost::loggedIn);
		// The wait of 8 s outlasts the 5 s after login at which unsent rows are looked for, so
		// anything resent is in B's inbox by now.
		Thread.sleep(8000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The state of a conversation's newest row ("D": the server has it). */
	String newestState(String sendnumber) {
		Cursor c = db.Getchathistorybynumber(sendnumber);
		// The newest row is taken to be the last in the cursor's order; an empty cursor would fail
		// here.
		c.moveToLast();
		// Column 7 holds the row's send state.
		String v = c.getString(7);
		c.close();
		return v;
	}

	@Test
	public void groupCreatedMembersAddedAndRemovedThenLeft() throws Exception {
		ActivityController<xmpp_client> lc = Robolectric.buildActivity(xmpp_client.class).setup();
		xmpp_client list = lc.get();
		list.findViewById(R.id.xmpp_chat_group).performClick();
		Intent toGroup = next(list, groupchat.class);
		groupchat gc = start(groupchat.class, toGroup);
		((EditText) gc.findViewById(R.id.groupchat_name)).setText("Team");
		gc.findViewById(R.id.groupchat_members).performClick();
		Intent toFriends = next(gc, selcet_group_chat_friends.class);
		selcet_group_chat_friends friends = start(selcet_group_chat_friends.class, toFriends);
		tick((ListView) friends.findViewById(R.id.groupchat_listview), "Bob");
		friends.findViewById(R.id.group_chat_select_done).performClick();
		// Results are handed over by hand because each screen is built on its own and none is
		// started for a result by the runner.
		shadowOf(gc).receiveResult(toFriends, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		gc.findViewById(R.id.groupchat_done).performClick();
		// Handing gc's result to the list is what sends the creation notice that B reads next.
		shadowOf(list).receiveResult(toGroup, shadowOf(gc).getResultCode(), shadowOf(gc).getResultIntent());
		String group = (String) peerGetsSubject("10").getProperty("groupname");
		assertTrue(group.startsWith("Team^"));
		assertEquals(A + "," + B + ",", members(group));
		// Waiting for the ack keeps this row from being sent again at the later login.
		waitFor("group creation acked", () -> "D".equals(newestState(group)));

		lc.pause().resume();
		ListView lv = (ListView) list.findViewById(R.id.xmpp_chat_listview);
		click(lv, row(lv, R.id.user_chat_user_name, "Team"));
		chat_session chat = start(chat_session.class, next(list, chat_session.class));
		((EditText) chat.findViewById(R.id.chat_session_edit)).setText("hi team");
		chat.findViewById(R.id.chat_session_send).performClick();
		assertEquals(A, peerGets(m -> "hi team".equals(m.getBody())).getProperty("groupmsgfrom"));

		chat.findViewById(R.id.chat_session_name).performClick();
		Intent toEdit = next(chat, EditGroup.class);
		EditGroup edit = start(EditGroup.class, toEdit);
		ListView ml = (ListView) edit.findViewById(R.id.groupmember_listview);
		click(ml, row(ml, R.id.name, "Bob"));
		assertTrue(next(edit, view_sharecontactinfo.class).getStringExtra("vcardString").contains(B));
		// Tapping a member opens only the card, no other screen.
		assertEquals(null, shadowOf(edit).getNextStartedActivity());
		edit.findViewById(R.id.add_friends).performClick();
		Intent toAdd = next(edit, selcet_group_chat_friends.class);
		friends = start(selcet_group_chat_friends.class, toAdd);
		tick((ListView) friends.findViewById(R.id.groupchat_listview), "Carol");
		friends.findViewById(R.id.group_chat_select_done).performClick();
		shadowOf(edit).receiveResult(toAdd, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		peerGetsSubject("11");
		assertTrue(members(group).contains(C));
		waitFor("join notice acked", () -> "D".equals(newestState(group)));
		edit.findViewById(R.id.resend_group_btn).performClick();
		peerGetsSubject("11");
		waitFor("group resend acked", () -> "D".equals(newestState(group)));
		newLogin();
		// Every row was acked before the new login, so nothing but acks may arrive.
		for (Message m : inbox)
			assertTrue(m.getProperty("req-ack") != null);

		View carol = row(ml, R.id.name, "Carol");
		ml.getOnItemLongClickListener().onItemLongClick(ml, carol, (Integer) carol.getTag(R.id.name), 0);
		clickIn(ShadowDialog.getLatestDialog(), R.id.callsessiondelone);
		assertTrue(peerGetsSubject("11").getProperty("groupinfo").toString().contains("memberdel[" + C + "]"));
		// After a removal the stored list has no trailing comma, unlike the one written at
		// creation.
		assertEquals(A + "," + B, members(group));

		edit.findViewById(R.id.del_group).performClick();
		assertTrue(peerGetsSubject("11").getProperty("groupinfo").toString().contains("memberdel[" + A + "]"));
		// The group screen's result after leaving makes the chat screen finish, and the group's
		// row is gone.
		shadowOf(chat).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(chat.isFinishing());
		assertEquals(null, members(group));
	}

	@Test
	public void groupOfTwentyRefusesAnotherMember() throws Exception {
		ctx.getSharedPreferences(ctx.getString(R.string.pres_share_name), 0).edit().putString("SERPROFILE", "0000010000").commit();
		// A plus the eighteen numbers 85291000010 to 85291000027 makes nineteen members, so Bob is
		// the twentieth and Carol would be the twenty-first.
		StringBuilder nineteen = new StringBuilder(A);
		for (int i = 10; i < 28; i++)
			nineteen.append(",852910000").append(i);
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("Big^1", "no", nineteen.toString()));
		EditGroup edit = start(EditGroup.class, new Intent().putExtra("groupname", "Big^1").putExtra("SendGroupnumber", nineteen.toString()));
		edit.findViewById(R.id.add_friends).performClick();
		selcet_group_chat_friends friends = start(selcet_group_chat_friends.class, next(edit, selcet_group_chat_friends.class));
		ListView lv = (ListView) friends.findViewById(R.id.groupchat_listview);
		tick(lv, "Bob");
		// Twenty members are still allowed, so no dialog appears after Bob.
		assertEquals(null, ShadowDialog.getLatestDialog());
		// Bob makes twenty, so Carol is refused until Bob is unticked
		tick(lv, "Carol");
		TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show);
		assertEquals(ctx.getString(R.string.group_number_more_than_20), shown.getText().toString());
		tick(lv, "Bob");
		tick(lv, "Carol");
		friends.findViewById(R.id.group_chat_select_done).performClick();
		// Only Carol is returned, with a trailing comma.
		assertEquals(C + ",", shadowOf(friends).getResultIntent().getStringExtra("usernumber"));
	}

	@Test
	public void contactCardSentAndReceivedOneSavedToContacts() throws Exception {
		chat_session chat = openBob();
		chat.findViewById(R.id.chat_session_contact).performClick();
		Intent toShare = next(chat, share_contact.class);
		share_contact share = start(share_contact.class, toShare);
		ListView sl = (ListView) share.findViewById(R.id.groupchat_listview);
		click(sl, row(sl, R.id.name, "Carol"));
		clickIn(ShadowDialog.getLatestDialog(), R.id.share_contact_send);
		shadowOf(chat).receiveResult(toShare, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		assertTrue(peerGetsSubject("8").getBody().contains("FN:Carol"));

		peerSends(A, "8", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Dave;;;;\r\nFN:Dave\r\nTEL;TYPE=CELL:85290000004\r\nEND:VCARD\r\n");
		ListView msgs = (ListView) chat.findViewById(R.id.chat_session_listview);
		// Three rows: "hello A", the card sent and the card received.
		waitFor("card shown", () -> msgs.getAdapter().getCount() == 3);
		click(msgs, row(msgs, R.id.chat_session_item_text, "Contacts:Dave"));
		view_sharecontactinfo card = start(view_sharecontactinfo.class, next(chat, view_sharecontactinfo.class));
		assertEquals("Dave", ((TextView) card.findViewById(R.id.share_contact_name)).getText().toString());
		card.findViewById(R.id.sharecontact_new_value).performClick();
		Intent save = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, save.getAction());
		assertEquals("Dave", save.getStringExtra("name"));
		assertEquals("85290000004", save.getStringExtra("phone"));

		// sent on: the mail app reads the attached file after the dialog closes; an SMS carries the card as text
		card.findViewById(R.id.sharecontact_share_value).performClick();
		clickIn(ShadowDialog.getLatestDialog(), R.id.sendcontact_sendemail);
		// The chooser wraps the mail intent; the attached file must still exist after the dialog
		// has closed.
		Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
		card.findViewById(R.id.sharecontact_share_value).performClick();
		clickIn(ShadowDialog.getLatestDialog(), R.id.sendcontact_sendinfo);
		Intent sms = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sms.getStringExtra("sms_body").contains("FN:Dave"));
	}
}
