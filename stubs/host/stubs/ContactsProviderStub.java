package stubs;

// Stands in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks. Test classpath
// only: tests and the start command register it with Robolectric.setupContentProvider(ContactsProviderStub.class,
// "com.android.contacts"). Over SQLite it answers what the app asks: phone rows (data/phones: display_name, data1 number,
// data2 type, photo_id, contact_id, lookup), a contact's photo (contacts/#/photo, column data15), a contact's vCard by
// lookup key (contacts/as_vcard/<key>, via openAssetFileDescriptor/openInputStream) and inserts of raw_contacts and data
// rows (insert or applyBatch) for saving a contact.

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ContactsProviderStub extends ContentProvider {
	private static final int PHONES = 1, PHOTO = 2, VCARD = 3, RAW_CONTACTS = 4, DATA = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/as_vcard/*", VCARD);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
	}
	private SQLiteDatabase db;

	/** Adds a contact with one mobile number and an optional photo (JPEG/PNG bytes); returns its contact id. */
	public static long addContact(Context context, String name, String number, byte[] photo) {
		ContentResolver resolver = context.getContentResolver();
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = row(id, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, v);
		v = row(id, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, v);
		if (photo != null) {
			v = row(id, Photo.CONTENT_ITEM_TYPE);
			v.put(Photo.PHOTO, photo);
			resolver.insert(Data.CONTENT_URI, v);
		}
		return id;
	}

	private static ContentValues row(long id, String mimetype) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, id);
		v.put(Data.MIMETYPE, mimetype);
		return v;
	}

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
				d.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
						+ " data1 TEXT, data2 INTEGER, data15 BLOB)");
				d.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.data1 AS data1,"
						+ " d.data2 AS data2, c.display_name AS display_name, '0r' || c._id AS lookup,"
						+ " (SELECT p._id FROM data p WHERE p.raw_contact_id = c._id AND p.mimetype = '"
						+ Photo.CONTENT_ITEM_TYPE + "') AS photo_id FROM data d JOIN contacts c ON c._id = d.raw_contact_id"
						+ " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case PHONES:
			return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
		case PHOTO:
			return db.query("data", projection, "raw_contact_id = ? AND mimetype = ?",
					new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		default:
			// An unmatched URI gives null here, where the Android contacts provider throws
			// IllegalArgumentException.
			return null;
		}
	}

	/** A new raw contact is a new contact with the same id; a name row also sets the contact's display_name. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insert("contacts", "display_name", new ContentValues()));
		case DATA:
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
				ContentValues name = new ContentValues();
				name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
				db.update("contacts", name, "_id = ?", new String[] { values.getAsString(Data.RAW_CONTACT_ID) });
			}
			return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, values));
		default:
			return null;
		}
	}

	/** The vCard 3.0 of the contact with this lookup key, with its declared length (the app sizes its buffer by it). */
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != VCARD) {
			throw new FileNotFoundException(uri.toString());
		}
		Cursor c = db.rawQuery("SELECT c.display_name, d.mimetype, d.data1, d.data2 FROM contacts c LEFT JOIN data d"
				+ " ON d.raw_contact_id = c._id WHERE '0r' || c._id = ? ORDER BY d._id", new String[] { uri.getLastPathSegment() });
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			if (sb.length() == 0) {
				String name = c.getString(0) == null ? "" : c.getString(0).replaceAll("([\\\\;,])", "\\\\$1");
				sb.append("BEGIN:VCARD\r\nVERSION:3.0\r\nN:").append(name).append(";;;;\r\nFN:").append(name).append("\r\n");
			}
			if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
				String[] types = { "VOICE", "HOME", "CELL", "WORK" };
				sb.append("TEL;TYPE=").append(types[c.getInt(3) < types.length ? c.getInt(3) : 0]).append(':')
						.append(c.getString(2)).append("\r\n");
			} else if (Email.CONTENT_ITEM_TYPE.equals(c.getString(1))) {
				String[] types = { "INTERNET", "HOME", "WORK", "INTERNET", "CELL" };
				sb.append("EMAIL;TYPE=").append(types[c.getInt(3) < types.length ? c.getInt(3) : 0]).append(':')
						.append(c.getString(2)).append("\r\n");
			}
		}
		c.close();
		if (sb.length() == 0) {
			throw new FileNotFoundException(uri.toString());
		}
		byte[] vcard = sb.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8);
		try {
			File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(vcard);
			out.close();
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete(); // the open descriptor still reads it
			return new AssetFileDescriptor(pfd, 0, vcard.length);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, where the Android contacts provider returns the MIME type of each URI
		// it serves.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, where the Android contacts provider updates the matching
		// rows and returns their count.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, where the Android contacts provider deletes the matching
		// rows and returns their count.
		return 0;
	}
}
