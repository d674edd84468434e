package com.BelviLor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.CallLog;

import com.BelviLor.api.SipProfile;
import com.BelviLor.ui.contactbody;
import com.BelviLor.utils.CallLogHelper;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.Xmpp_MsgBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	private Context ctx;
	private DBAdapter db;

	@Before
	public void open() {
		ctx = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new application, so every test starts from an empty
		// database. It is closed after each test.
		db = new DBAdapter(ctx).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void sentChatRowIsListedUntilServerAndPeerConfirmIt() {
		Xmpp_MsgBody body = new Xmpp_MsgBody();
		// "m1" is the message id that the status updates below look the row up by.
		body.FillBody("bob", "O", "2026-12-12 10:00:00", "hi", "0", null, "B", "m1", null, null, null, null, null, null, null, null);
		body.setSendnumber("100");
		db.insertchathistory(DB_DATA_OP.ChatValuesForChatSessiomHistory(ctx, "hi", "bob", "O", null, "2026-12-12 10:00:00", body, "OUTGOING"));
		Cursor sessions = db.Getchatsessonsbynumber();
		assertTrue(sessions.moveToFirst());
		assertEquals("bob", sessions.getString(1));
		// A sent row stays in GetUnSendSuccMsg until its status changes. Column 8 of that cursor
		// is the message id.
		Cursor unsent = db.GetUnSendSuccMsg();
		assertEquals(1, unsent.getCount());
		unsent.moveToFirst();
		assertEquals("m1", unsent.getString(8));
		// After "D" the row no longer counts as unsent. A later update on the same id still
		// returns true, and an id with no row returns false.
		assertTrue(db.updateOnechathistorystaus("m1", "D"));
		assertEquals(0, db.GetUnSendSuccMsg().getCount());
		assertTrue(db.updateOnechathistorystaus("m1", "E"));
		assertFalse(db.updateOnechathistorystaus("unknown", "E"));
	}

	@Test
	public void groupInfoKeepsMembersAndIconUntilDeleted() {
		// The group name is used as the key exactly as given. The update replaces both lists;
		// column 3 holds the second list and column 4 the icon blob.
		db.InsertGroupInfo(DB_DATA_OP.ValuesForGroupInfo("g^1", "a;b", "1,2"));
		db.updateGroupInfo("g^1", "a;b;c", "1,2,3");
		db.updateGroupIcon("g^1", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Cursor c = db.GetGroupInfoBygroupname("g^1");
		assertTrue(c.moveToFirst());
		assertEquals("1,2,3", c.getString(3));
		assertNotNull(c.getBlob(4));
		db.DelGroupInfoBygroupname("g^1");
		assertEquals(0, db.GetGroupInfoBygroupname("g^1").getCount());
	}

	@Test
	public void blacklistFlagIsSetAndClearedAndAppUsersGoOnNewAccount() {
		contactbody c = new contactbody();
		c.username = "Ann";
		c.usernumber = "200";
		db.insertVscContact(c.getDbContentValues());
		// The flag is the string "1" or "0", and CheckIsBlackList returns only rows flagged "1".
		db.updateVscContactBlackList("200", "1");
		assertEquals(1, db.CheckIsBlackList("200").getCount());
		assertEquals("1", db.getListBlackContacts().get(0).isblacklist);
		db.updateVscContactBlackList("200", "0");
		assertEquals(0, db.CheckIsBlackList("200").getCount());
		db.deleteAllvscContact();
		assertEquals(0, db.getListContacts().size());
	}

	@Test
	public void accountIsInsertedListedMadeInactiveAndDeleted() {
		// getAccount(-1) gives an unsaved profile to fill in. The row id from insertAccount
		// becomes its id for the later calls.
		SipProfile p = db.getAccount(-1);
		p.username = "300";
		p.data = "secret";
		p.id = (int) db.insertAccount(p);
		assertEquals(1, db.getListAccounts().size());
		db.setAccountActive(p.id, false);
		assertFalse(db.getAccount(p.id).active);
		db.deleteAccount(p);
		assertEquals(0, db.getListAccounts().size());
	}

	@Test
	public void missedCallIsReadBackInCallHistoryOrder() {
		// Columns are read by position: 4 is 0 for a missed call, 5 the time passed in, 7 the
		// address unchanged, 8 CallLog's missed type.
		long id = db.insertCallLog(CallLogHelper.logValuesForMissCall(ctx, "<sip:9@h>", "n", 1234L));
		Cursor c = db.getCallLog((int) id);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getLong(4));
		assertEquals(1234L, c.getLong(5));
		assertEquals("<sip:9@h>", c.getString(7));
		assertEquals(CallLog.Calls.MISSED_TYPE, c.getInt(8));
	}

	@Test
	public void fileInfoIsFoundBySenderAndMessageId() {
		// The lookup needs both sender and message id: the same id under another sender finds
		// nothing. Column 4 is the file URL.
		db.InsertFileInfo(DB_DATA_OP.ValuesForFileInfo(ctx, "m9", "3", "10", "http://h/f", "/p", "A", "bob", "http://h/t", "/t"));
		Cursor c = db.GetFileInfo("bob", "m9");
		assertTrue(c.moveToFirst());
		assertEquals("http://h/f", c.getString(4));
		assertEquals(0, db.GetFileInfo("ann", "m9").getCount());
	}
}
