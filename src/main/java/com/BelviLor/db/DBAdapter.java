package com.BelviLor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.text.TextUtils;

import com.BelviLor.api.SipProfile;
import com.BelviLor.ui.chathistory;
import com.BelviLor.ui.contactbody;
import com.BelviLor.utils.File_info;
import com.BelviLor.utils.groupinfo;
import com.BelviLor.utils.phonebook;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite database: chat history, file info, groups, app-user contacts (vsccontact),
 * phone book, SIP accounts and the call log. Each caller opens its own adapter and closes it.
 * Chat rows: updateindicator "B" sending, "H" file upload failed, "D" acked by the server, "E"
 * receipt from the peer, "A" incoming not yet read, "R" incoming read.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "com.BelviLor.db";
	/**
	 * Tables are created only in onCreate, which runs once for a new database file. An edited
	 * CREATE statement does not reach an existing database unless the version is raised and
	 * onUpgrade handles it.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String CHATHISTORY_TABLE = "chathistory";
	private static final String FILEINFO_TABLE = "fileinfo";
	private static final String GROUPINFO_TABLE = "groupinfo";
	private static final String VSCCONTACT_TABLE = "vsccontact";
	private static final String PHONEBOOK_TABLE = "phonebook";
	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String CALLLOG_TABLE = "calllogs";

	/**
	 * showcallhistory reads by index: 4 duration, 5 date, 7 number, 8 type.
	 */
	private static final String[] CALLLOG_PROJECTION = new String[] { CallLog.Calls._ID, CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DURATION,
		CallLog.Calls.DATE, CallLog.Calls.NEW, CallLog.Calls.NUMBER, CallLog.Calls.TYPE };

	/**
	 * The column names come from chathistory so that this schema and its full_projection match.
	 * MEMBER_READ_NUM and MEMBER_NUM default to 0 so that updategroupReadNumber's "+?" starts from
	 * a number, since NULL plus anything stays NULL.
	 */
	private static final String CREATE_CHATHISTORY = "CREATE TABLE IF NOT EXISTS " + CHATHISTORY_TABLE + " ("
		+ chathistory.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ chathistory.SENDERNAME + " TEXT, "
		+ chathistory.INOUT + " TEXT, "
		+ chathistory.DATETIME + " TEXT, "
		+ chathistory.MESSAGETEXT + " TEXT, "
		+ chathistory.MESSAGETYPE + " TEXT, "
		+ chathistory.SENDNAMEFROMPHONEBOOK + " TEXT, "
		+ chathistory.UPDATEINDICATOR + " TEXT, "
		+ chathistory.MSGID + " TEXT, "
		+ chathistory.MSGREC + " TEXT, "
		+ chathistory.GROUPOWNER + " TEXT, "
		+ chathistory.THUMBNAILURL + " TEXT, "
		+ chathistory.THUMBNAILJPG + " BLOB, "
		+ chathistory.CELLDISPLAYTYPE + " TEXT, "
		+ chathistory.ACTUALFILESIZE + " TEXT, "
		+ chathistory.GEOLOCATION + " TEXT, "
		+ chathistory.USERICON + " BLOB, "
		+ chathistory.UNREADMSGACC + " TEXT, "
		+ chathistory.ISGROUP + " TEXT, "
		+ chathistory.MSGFROM + " TEXT, "
		+ chathistory.SENDNUMBER + " TEXT, "
		+ chathistory.MEMBER_READ_NUM + " INTEGER DEFAULT 0, "
		+ chathistory.MEMBER_NUM + " INTEGER DEFAULT 0, "
		+ chathistory.JOINMGROUPNAME + " TEXT, "
		+ chathistory.JOINMGROUPNUMBER + " TEXT, "
		+ chathistory.DELALL + " TEXT);";

	private static final String CREATE_FILEINFO = "CREATE TABLE IF NOT EXISTS " + FILEINFO_TABLE + " ("
		+ File_info.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ File_info.FIELD_MSGID + " TEXT, "
		+ File_info.FIELD_FILE_TYPE + " TEXT, "
		+ File_info.FIELD_FILE_SIZE + " TEXT, "
		+ File_info.FIELD_FILEURL + " TEXT, "
		+ File_info.FIELD_FILEPATH + " TEXT, "
		+ File_info.FIELD_FILELOAD + " TEXT, "
		+ File_info.FIELD_FROMWHO + " TEXT, "
		+ File_info.FIELD_THUMB_FILEURL + " TEXT, "
		+ File_info.FIELD_THUMB_FILEPATH + " TEXT);";

	private static final String CREATE_GROUPINFO = "CREATE TABLE IF NOT EXISTS " + GROUPINFO_TABLE + " ("
		+ groupinfo.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ groupinfo.GROUPNAME + " TEXT, "
		+ groupinfo.MEMBERNAME + " TEXT, "
		+ groupinfo.MEMBENUMBER + " TEXT, "
		+ groupinfo.ICON + " BLOB);";

	/**
	 * FIELD_BLACK defaults to '0', so a newly inserted contact does not match CheckIsBlackList's
	 * "1" test.
	 */
	private static final String CREATE_VSCCONTACT = "CREATE TABLE IF NOT EXISTS " + VSCCONTACT_TABLE + " ("
		+ contactbody.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ contactbody.FIELD_USERNAME + " TEXT, "
		+ contactbody.FIELD_USERNUMBER + " TEXT, "
		+ contactbody.FIELD_USERADDR + " TEXT, "
		+ contactbody.FIELD_USERPICID + " TEXT, "
		+ contactbody.FIELD_BLACK + " TEXT DEFAULT '0');";

	private static final String CREATE_PHONEBOOK = "CREATE TABLE IF NOT EXISTS " + PHONEBOOK_TABLE + " ("
		+ phonebook.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ phonebook.FIELD_USERNAME + " TEXT, "
		+ phonebook.FIELD_USERNUMBER + " TEXT, "
		+ phonebook.FIELD_COUNTRYCODE + " TEXT);";

	private static final String CREATE_ACCOUNTS = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE + " ("
		+ SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ SipProfile.FIELD_ACTIVE + " INTEGER, "
		+ SipProfile.FIELD_WIZARD + " TEXT, "
		+ SipProfile.FIELD_DISPLAY_NAME + " TEXT, "
		+ SipProfile.FIELD_ACC_ID + " TEXT, "
		+ SipProfile.FIELD_REG_URI + " TEXT, "
		+ SipProfile.FIELD_PROXY + " TEXT, "
		+ SipProfile.FIELD_REALM + " TEXT, "
		+ SipProfile.FIELD_SCHEME + " TEXT, "
		+ SipProfile.FIELD_USERNAME + " TEXT, "
		+ SipProfile.FIELD_DATATYPE + " INTEGER, "
		+ SipProfile.FIELD_DATA + " TEXT, "
		+ SipProfile.FIELD_TRANSPORT + " INTEGER);";

	/**
	 * This uses the platform's CallLog column names, but it is the app's own table, separate from
	 * the system call log.
	 */
	private static final String CREATE_CALLLOG = "CREATE TABLE IF NOT EXISTS " + CALLLOG_TABLE + " ("
		+ CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ CallLog.Calls.CACHED_NAME + " TEXT, "
		+ CallLog.Calls.CACHED_NUMBER_LABEL + " TEXT, "
		+ CallLog.Calls.CACHED_NUMBER_TYPE + " INTEGER, "
		+ CallLog.Calls.DURATION + " INTEGER, "
		+ CallLog.Calls.DATE + " INTEGER, "
		+ CallLog.Calls.NEW + " INTEGER, "
		+ CallLog.Calls.NUMBER + " TEXT, "
		+ CallLog.Calls.TYPE + " INTEGER);";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CHATHISTORY);
			db.execSQL(CREATE_FILEINFO);
			db.execSQL(CREATE_GROUPINFO);
			db.execSQL(CREATE_VSCCONTACT);
			db.execSQL(CREATE_PHONEBOOK);
			db.execSQL(CREATE_ACCOUNTS);
			db.execSQL(CREATE_CALLLOG);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DatabaseHelper databaseHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context aContext) {
		databaseHelper = new DatabaseHelper(aContext);
	}

	/**
	 * The first call creates the database file and runs onCreate. Every query method below needs
	 * open() first, or db is null.
	 */
	public DBAdapter open() throws SQLException {
		db = databaseHelper.getWritableDatabase();
		return this;
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * Closing the helper closes its connection; db is set to null so isOpen reports false
	 * afterwards.
	 */
	public void close() {
		databaseHelper.close();
		db = null;
	}

	// ---- chat history ----

	public long insertchathistory(ContentValues values) {
		return db.insert(CHATHISTORY_TABLE, null, values);
	}

	/**
	 * The newest row of each conversation (rows sharing sendnumber), newest conversation first.
	 */
	public Cursor Getchatsessonsbynumber() {
		// MAX(id) per sendnumber picks each conversation's last inserted row, since AUTOINCREMENT
		// ids only grow. If A has ids 3 and 5 and B has id 4, rows 5 then 4 are returned. Order
		// follows insertion, not DATETIME.
		return db.rawQuery("SELECT " + TextUtils.join(",", chathistory.full_projection) + " FROM " + CHATHISTORY_TABLE
				+ " WHERE " + chathistory.FIELD_ID + " IN (SELECT MAX(" + chathistory.FIELD_ID + ") FROM "
				+ CHATHISTORY_TABLE + " GROUP BY " + chathistory.SENDNUMBER + ") ORDER BY " + chathistory.FIELD_ID
				+ " DESC", null);
	}

	/**
	 * All rows of one conversation (a peer's number or a group's name), oldest first.
	 */
	public Cursor Getchathistorybynumber(String sendnumber) {
		// Rows are ordered by id, which is insertion order.
		return db.query(CHATHISTORY_TABLE, chathistory.full_projection, chathistory.SENDNUMBER + "=?",
				new String[] { sendnumber }, null, null, chathistory.FIELD_ID);
	}

	/**
	 * Marks the conversation read: its incoming rows leave "A" and no row counts unread.
	 */
	public void updatechathistoryread(String sendnumber) {
		ContentValues args = new ContentValues();
		args.put(chathistory.UPDATEINDICATOR, "R");
		// Only unread incoming rows ("I", "A") become "R", so outgoing rows keep their delivery
		// state. The second update then resets the unread counter on every row of the
		// conversation.
		db.update(CHATHISTORY_TABLE, args, chathistory.SENDNUMBER + "=? AND " + chathistory.INOUT + "=? AND "
				+ chathistory.UPDATEINDICATOR + "=?", new String[] { sendnumber, "I", "A" });
		args = new ContentValues();
		args.put(chathistory.UNREADMSGACC, "0");
		db.update(CHATHISTORY_TABLE, args, chathistory.SENDNUMBER + "=?", new String[] { sendnumber });
	}

	/**
	 * Outgoing rows not yet acked by the server ("B", or "H" when the file upload failed).
	 */
	public Cursor GetUnSendSuccMsg() {
		// "O" marks outgoing rows.
		return db.query(CHATHISTORY_TABLE, chathistory.full_projection, chathistory.INOUT + "=? AND "
				+ chathistory.UPDATEINDICATOR + " IN (?,?)", new String[] { "O", "B", "H" }, null, null,
				chathistory.FIELD_ID);
	}

	/**
	 * true when an outgoing row with this msgid was changed (an incoming row may share the id: the
	 * receipt sent for it carries the same id and is acked too). A null msgid marks the rows stored
	 * without one.
	 */
	public boolean updateOnechathistorystaus(String msgid, String status) {
		ContentValues args = new ContentValues();
		args.put(chathistory.UPDATEINDICATOR, status);
		// '=?' never matches a NULL column, so a null msgid needs IS NULL instead of a bound
		// argument.
		if (msgid == null)
			return db.update(CHATHISTORY_TABLE, args, chathistory.MSGID + " IS NULL AND " + chathistory.INOUT + "=?",
					new String[] { "O" }) > 0;
		return db.update(CHATHISTORY_TABLE, args, chathistory.MSGID + "=? AND " + chathistory.INOUT + "=?",
				new String[] { msgid, "O" }) > 0;
	}

	public boolean updateOnechathistoryThumb(int rowid, ByteArrayOutputStream thumb) {
		ContentValues args = new ContentValues();
		args.put(chathistory.THUMBNAILJPG, thumb.toByteArray());
		return db.update(CHATHISTORY_TABLE, args, chathistory.FIELD_ID + "=?",
				new String[] { String.valueOf(rowid) }) > 0;
	}

	/**
	 * Adds inc to the count of group members who confirmed the message.
	 */
	public void updategroupReadNumber(String msgid, int inc) {
		// The increment is done in SQL as col=col+? so it is one statement rather than a read
		// followed by a write. With a stored 2 and inc 1 the row holds 3. Every row with this
		// msgid is changed.
		db.execSQL("UPDATE " + CHATHISTORY_TABLE + " SET " + chathistory.MEMBER_READ_NUM + "="
				+ chathistory.MEMBER_READ_NUM + "+? WHERE " + chathistory.MSGID + "=?",
				new Object[] { inc, msgid });
	}

	public boolean updategroupmembernumber(String msgid, int membernum) {
		ContentValues args = new ContentValues();
		args.put(chathistory.MEMBER_NUM, membernum);
		// Every row carrying this msgid gets the count; false means no row has that id.
		return db.update(CHATHISTORY_TABLE, args, chathistory.MSGID + "=?", new String[] { msgid }) > 0;
	}

	/**
	 * Stores the names and numbers of the members a group message added.
	 */
	public boolean updategroupaddgroupinfo(String msgid, String usernames, String usernumbers) {
		ContentValues args = new ContentValues();
		args.put(chathistory.JOINMGROUPNAME, usernames);
		args.put(chathistory.JOINMGROUPNUMBER, usernumbers);
		return db.update(CHATHISTORY_TABLE, args, chathistory.MSGID + "=?", new String[] { msgid }) > 0;
	}

	/**
	 * A message already stored from this sender (or group) with the same id and text.
	 */
	public Cursor CheckHaveExists(String sendername, String msgid, String messagetext) {
		// This returns null, not an empty cursor, when any argument is null, so callers must test
		// for null before reading.
		if (sendername == null || msgid == null || messagetext == null)
			return null;
		// Only the id is selected; a non-empty cursor means the message is already stored.
		return db.query(CHATHISTORY_TABLE, new String[] { chathistory.FIELD_ID }, chathistory.SENDERNAME + "=? AND "
				+ chathistory.MSGID + "=? AND " + chathistory.MESSAGETEXT + "=?",
				new String[] { sendername, msgid, messagetext }, null, null, null);
	}

	/**
	 * Unread incoming messages of one peer.
	 */
	public Cursor GetUnReadMsgAccout(String sendnumber) {
		return db.query(CHATHISTORY_TABLE, new String[] { chathistory.FIELD_ID }, chathistory.SENDNUMBER + "=? AND "
				+ chathistory.INOUT + "=? AND " + chathistory.UPDATEINDICATOR + "=?",
				new String[] { sendnumber, "I", "A" }, null, null, null);
	}

	/**
	 * Unread incoming messages of one group.
	 */
	public Cursor GetUnReadMsgGroupAccout(String groupname) {
		// Group conversations keep the group name in SENDNUMBER and ISGROUP "1", so a peer with
		// the same string is not counted.
		return db.query(CHATHISTORY_TABLE, new String[] { chathistory.FIELD_ID }, chathistory.SENDNUMBER + "=? AND "
				+ chathistory.ISGROUP + "=? AND " + chathistory.INOUT + "=? AND " + chathistory.UPDATEINDICATOR + "=?",
				new String[] { groupname, "1", "I", "A" }, null, null, null);
	}

	public boolean deleteOneUserhistory(String sendername) {
		return db.delete(CHATHISTORY_TABLE, chathistory.SENDERNAME + "=?", new String[] { sendername }) > 0;
	}

	public boolean deleteOneUserhistorybynumber(String sendnumber) {
		return db.delete(CHATHISTORY_TABLE, chathistory.SENDNUMBER + "=?", new String[] { sendnumber }) > 0;
	}

	public boolean deleteAllchathistorys() {
		// A null where clause removes all rows. The result is false when the table was already
		// empty.
		return db.delete(CHATHISTORY_TABLE, null, null) > 0;
	}

	// ---- files ----

	public long InsertFileInfo(ContentValues values) {
		return db.insert(FILEINFO_TABLE, null, values);
	}

	public Cursor GetFileInfo(String fromwho, String msgid) {
		return db.query(FILEINFO_TABLE, File_info.full_projection, File_info.FIELD_FROMWHO + "=? AND "
				+ File_info.FIELD_MSGID + "=?", new String[] { fromwho, msgid }, null, null, null);
	}

	// ---- groups ----

	public long InsertGroupInfo(ContentValues values) {
		return db.insert(GROUPINFO_TABLE, null, values);
	}

	public Cursor GetGroupInfoBygroupname(String groupname) {
		return db.query(GROUPINFO_TABLE, groupinfo.full_projection, groupinfo.GROUPNAME + "=?",
				new String[] { groupname }, null, null, null);
	}

	public boolean updateGroupInfo(String groupname, String membername, String membernumber) {
		ContentValues args = new ContentValues();
		args.put(groupinfo.MEMBERNAME, membername);
		args.put(groupinfo.MEMBENUMBER, membernumber);
		return db.update(GROUPINFO_TABLE, args, groupinfo.GROUPNAME + "=?", new String[] { groupname }) > 0;
	}

	/**
	 * Stores the icon as PNG bytes.
	 */
	public boolean updateGroupIcon(String groupname, Bitmap icon) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, and the quality value 100 is ignored for it.
		icon.compress(Bitmap.CompressFormat.PNG, 100, os);
		ContentValues args = new ContentValues();
		args.put(groupinfo.ICON, os.toByteArray());
		// This only updates an existing row; false means no group with that name is stored.
		return db.update(GROUPINFO_TABLE, args, groupinfo.GROUPNAME + "=?", new String[] { groupname }) > 0;
	}

	public boolean DelGroupInfoBygroupname(String groupname) {
		return db.delete(GROUPINFO_TABLE, groupinfo.GROUPNAME + "=?", new String[] { groupname }) > 0;
	}

	// ---- app-user contacts ----

	/**
	 * Stores one app user returned by the server (values from contactbody.getDbContentValues).
	 */
	public long insertVscContact(ContentValues values) {
		return db.insert(VSCCONTACT_TABLE, null, values);
	}

	public boolean deleteAllvscContact() {
		return db.delete(VSCCONTACT_TABLE, null, null) > 0;
	}

	public List<contactbody> getListContacts() {
		return getContacts(contactbody.full_projection);
	}

	/**
	 * All app users, each with its isblacklist flag ("1" blocked, "0" not).
	 */
	public List<contactbody> getListBlackContacts() {
		return getContacts(contactbody.full_name_number_black);
	}

	private List<contactbody> getContacts(String[] projection) {
		ArrayList<contactbody> ret = new ArrayList<contactbody>();
		// Ordered by id, so the list follows insertion order.
		Cursor c = db.query(VSCCONTACT_TABLE, projection, null, null, null, null, contactbody.FIELD_ID);
		while (c.moveToNext()) {
			contactbody contact = new contactbody();
			contact.createFromDb(c);
			ret.add(contact);
		}
		// The cursor is closed here, so callers receive a plain list and hold no cursor.
		c.close();
		return ret;
	}

	public boolean updateVscContactBlackList(String usernumber, String isblacklist) {
		ContentValues args = new ContentValues();
		args.put(contactbody.FIELD_BLACK, isblacklist);
		return db.update(VSCCONTACT_TABLE, args, contactbody.FIELD_USERNUMBER + "=?",
				new String[] { usernumber }) > 0;
	}

	/**
	 * Rows only when the number is blacklisted.
	 */
	public Cursor CheckIsBlackList(String usernumber) {
		// FIELD_BLACK is TEXT, so the flag is compared as the string "1".
		return db.query(VSCCONTACT_TABLE, new String[] { contactbody.FIELD_ID }, contactbody.FIELD_USERNUMBER
				+ "=? AND " + contactbody.FIELD_BLACK + "=?", new String[] { usernumber, "1" }, null, null, null);
	}

	/**
	 * The app user with this number: column 0 username, 1 usernumber.
	 */
	public Cursor GetusernameBynumber(String usernumber) {
		return db.query(VSCCONTACT_TABLE, contactbody.full_name_number, contactbody.FIELD_USERNUMBER + "=?",
				new String[] { usernumber }, null, null, null);
	}

	// ---- phone book ----

	public boolean updatephonebookCountrycode(String countrycode) {
		ContentValues args = new ContentValues();
		args.put(phonebook.FIELD_COUNTRYCODE, countrycode);
		// With no where clause, every phone book row gets this country code. The result is false
		// when the table is empty.
		return db.update(PHONEBOOK_TABLE, args, null, null) > 0;
	}

	// ---- accounts ----

	public long insertAccount(SipProfile account) {
		return db.insert(ACCOUNTS_TABLE, null, account.getDbContentValues());
	}

	public boolean deleteAccount(SipProfile account) {
		// A profile that was never inserted has id -1, matches no row, and gives false.
		return db.delete(ACCOUNTS_TABLE, SipProfile.FIELD_ID + "=?", new String[] { String.valueOf(account.id) }) > 0;
	}

	public boolean setAccountActive(long accountId, boolean active) {
		ContentValues args = new ContentValues();
		args.put(SipProfile.FIELD_ACTIVE, active ? 1 : 0);
		return db.update(ACCOUNTS_TABLE, args, SipProfile.FIELD_ID + "=?",
				new String[] { String.valueOf(accountId) }) > 0;
	}

	/**
	 * A negative id, or an id with no row, gives a new empty profile.
	 */
	public SipProfile getAccount(long accountId) {
		SipProfile account = new SipProfile();
		// A negative id returns defaults without querying, keeping id -1.
		if (accountId < 0)
			return account;
		Cursor c = db.query(ACCOUNTS_TABLE, SipProfile.full_projection, SipProfile.FIELD_ID + "=?",
				new String[] { String.valueOf(accountId) }, null, null, null);
		// When no row matches, the defaults stay, including id -1.
		if (c.moveToFirst())
			account.createFromDb(c);
		c.close();
		return account;
	}

	public List<SipProfile> getListAccounts() {
		ArrayList<SipProfile> ret = new ArrayList<SipProfile>();
		Cursor c = db.query(ACCOUNTS_TABLE, SipProfile.full_projection, null, null, null, null, SipProfile.FIELD_ID);
		while (c.moveToNext()) {
			SipProfile account = new SipProfile();
			account.createFromDb(c);
			ret.add(account);
		}
		c.close();
		return ret;
	}

	// ---- call log ----

	public long insertCallLog(ContentValues values) {
		return db.insert(CALLLOG_TABLE, null, values);
	}

	/**
	 * One call, columns in CALLLOG_PROJECTION order.
	 */
	public Cursor getCallLog(int callId) {
		return db.query(CALLLOG_TABLE, CALLLOG_PROJECTION, CallLog.Calls._ID + "=?",
				new String[] { String.valueOf(callId) }, null, null, null);
	}

	/**
	 * All calls, newest first, columns in CALLLOG_PROJECTION order.
	 */
	public Cursor getCallLogs() {
		// Dialer.loadCallLog reads these by index: 0 id, 1 name, 7 number.
		return db.query(CALLLOG_TABLE, CALLLOG_PROJECTION, null, null, null, null, CallLog.Calls.DATE + " DESC");
	}
}
