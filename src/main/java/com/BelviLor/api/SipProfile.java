package com.BelviLor.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One SIP account. The FIELD_* constants are the column names of the accounts table; proxies are
 * kept in one column, joined by "|".
 */
public class SipProfile implements Parcelable {

	public static final int CRED_DATA_PLAIN_PASSWD = 0;
	public static final int TRANSPORT_TLS = 3;

	public static String FIELD_ID = "id";
	public static String FIELD_ACTIVE = "active";
	public static String FIELD_WIZARD = "wizard";
	public static String FIELD_DISPLAY_NAME = "display_name";
	public static String FIELD_ACC_ID = "acc_id";
	public static String FIELD_REG_URI = "reg_uri";
	public static String FIELD_PROXY = "proxy";
	public static String FIELD_REALM = "realm";
	public static String FIELD_SCHEME = "scheme";
	public static String FIELD_USERNAME = "username";
	public static String FIELD_DATATYPE = "datatype";
	public static String FIELD_DATA = "data";
	public static String FIELD_TRANSPORT = "transport";

	/**
	 * createFromDb looks columns up by name, so any cursor handed to it must carry every column
	 * listed here.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, FIELD_ACTIVE, FIELD_WIZARD,
		FIELD_DISPLAY_NAME, FIELD_ACC_ID, FIELD_REG_URI, FIELD_PROXY, FIELD_REALM, FIELD_SCHEME,
		FIELD_USERNAME, FIELD_DATATYPE, FIELD_DATA, FIELD_TRANSPORT };

	/**
	 * -1 until the row is inserted. A new account is active.
	 */
	public int id = -1;
	public boolean active = true;
	public String wizard = "";
	public String display_name = "";
	public String acc_id = "";
	public String reg_uri = "";
	public String[] proxies = new String[0];
	public String realm = "";
	public String scheme = "";
	public String username = "";
	public int datatype = CRED_DATA_PLAIN_PASSWD;
	public String data = "";
	public int transport = 0;

	public SipProfile() {
	}

	/**
	 * The fields must be read in exactly the order writeToParcel writes them. A new field has to
	 * go in at the same place in both.
	 */
	private SipProfile(Parcel in) {
		id = in.readInt();
		// Booleans travel as int: 1 for true, 0 for false.
		active = in.readInt() != 0;
		wizard = in.readString();
		display_name = in.readString();
		acc_id = in.readString();
		reg_uri = in.readString();
		// This pairs with writeStringArray, which writes a length first, so proxies keeps its
		// element count.
		proxies = in.createStringArray();
		realm = in.readString();
		scheme = in.readString();
		username = in.readString();
		datatype = in.readInt();
		data = in.readString();
		transport = in.readInt();
	}

	public static final Parcelable.Creator<SipProfile> CREATOR = new Parcelable.Creator<SipProfile>() {
		public SipProfile createFromParcel(Parcel in) {
			return new SipProfile(in);
		}

		public SipProfile[] newArray(int size) {
			return new SipProfile[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(active ? 1 : 0);
		dest.writeString(wizard);
		dest.writeString(display_name);
		dest.writeString(acc_id);
		dest.writeString(reg_uri);
		dest.writeStringArray(proxies);
		dest.writeString(realm);
		dest.writeString(scheme);
		dest.writeString(username);
		dest.writeInt(datatype);
		dest.writeString(data);
		dest.writeInt(transport);
	}

	/**
	 * id is left out so the database assigns it on insert.
	 */
	public ContentValues getDbContentValues() {
		ContentValues args = new ContentValues();
		// active is stored as 1/0 in an INTEGER column, and createFromDb reads any non-zero value
		// as true.
		args.put(FIELD_ACTIVE, active ? 1 : 0);
		args.put(FIELD_WIZARD, wizard);
		args.put(FIELD_DISPLAY_NAME, display_name);
		args.put(FIELD_ACC_ID, acc_id);
		args.put(FIELD_REG_URI, reg_uri);
		// Proxies are joined with "|", so {"a","b"} is stored as "a|b". A proxy containing "|"
		// would come back as two entries. A null array is stored as an empty string.
		args.put(FIELD_PROXY, proxies == null ? "" : TextUtils.join("|", proxies));
		args.put(FIELD_REALM, realm);
		args.put(FIELD_SCHEME, scheme);
		args.put(FIELD_USERNAME, username);
		args.put(FIELD_DATATYPE, datatype);
		args.put(FIELD_DATA, data);
		args.put(FIELD_TRANSPORT, transport);
		return args;
	}

	/**
	 * Reads the current row of a cursor over full_projection.
	 */
	public void createFromDb(Cursor c) {
		id = c.getInt(c.getColumnIndex(FIELD_ID));
		active = c.getInt(c.getColumnIndex(FIELD_ACTIVE)) != 0;
		wizard = c.getString(c.getColumnIndex(FIELD_WIZARD));
		display_name = c.getString(c.getColumnIndex(FIELD_DISPLAY_NAME));
		acc_id = c.getString(c.getColumnIndex(FIELD_ACC_ID));
		reg_uri = c.getString(c.getColumnIndex(FIELD_REG_URI));
		String proxy = c.getString(c.getColumnIndex(FIELD_PROXY));
		// A null or empty column gives an empty array rather than {""}. split takes a regex, which
		// is why the bar is escaped.
		proxies = (proxy == null || proxy.length() == 0) ? new String[0] : proxy.split("\\|");
		realm = c.getString(c.getColumnIndex(FIELD_REALM));
		scheme = c.getString(c.getColumnIndex(FIELD_SCHEME));
		username = c.getString(c.getColumnIndex(FIELD_USERNAME));
		datatype = c.getInt(c.getColumnIndex(FIELD_DATATYPE));
		data = c.getString(c.getColumnIndex(FIELD_DATA));
		transport = c.getInt(c.getColumnIndex(FIELD_TRANSPORT));
	}
}
