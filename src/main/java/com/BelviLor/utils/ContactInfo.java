package com.BelviLor.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One contact of a shared vCard: name, phones and emails. ContactHandler reads vCard text (2.1 or 3.0)
 * into contacts and saves a contact to the phone's contacts.
 */
public class ContactInfo {
	private String name;
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> email = new ArrayList<EmailInfo>();

	public ContactInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<PhoneInfo> phoneList) {
		this.phoneList = phoneList;
	}

	public List<EmailInfo> getEmail() {
		return email;
	}

	public void setEmail(List<EmailInfo> email) {
		this.email = email;
	}

	/** type is the Android phone type: 1 home, 2 mobile, 3 work, 7 other. */
	public static class PhoneInfo {
		public int type;
		public String number;
	}

	/** type is the Android email type: 1 home, 2 work, 3 other. */
	public static class EmailInfo {
		public int type;
		public String email;
	}

	public static class ContactHandler {
		private static final ContactHandler instance = new ContactHandler();

		public static ContactHandler getInstance() {
			return instance;
		}

		/**
		 * One ContactInfo per BEGIN:VCARD..END:VCARD block of vcard. The name is FN, else N's parts;
		 * TEL and EMAIL types come from their HOME/CELL/WORK parameters. Folded lines and
		 * QUOTED-PRINTABLE values are decoded.
		 */
		public List<ContactInfo> GetContactsByvcard(String vcard) {
			List<ContactInfo> list = new ArrayList<ContactInfo>();
			ContactInfo contact = null;
			// Line endings become "\n", then a break before a space or tab is removed to unfold,
			// e.g. "TEL:12\n 34" becomes "TEL:1234".
			String text = vcard.replace("\r\n", "\n").replace('\r', '\n').replaceAll("\n[ \t]", "");
			String[] lines = text.split("\n");
			for (int l = 0; l < lines.length; l++) {
				String line = lines[l];
				// Blank lines and lines without a colon are skipped.
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String[] params = line.substring(0, colon).toUpperCase(Locale.US).split(";");
				// A group prefix is dropped, e.g. "item1.TEL;TYPE=CELL" gives key "TEL".
				String key = params[0].substring(params[0].lastIndexOf('.') + 1);
				// All parameters in upper case, so type and encoding words match anywhere, e.g.
				// "TEL;TYPE=HOME".
				String head = line.substring(0, colon).toUpperCase(Locale.US);
				String value = line.substring(colon + 1).trim();
				if (key.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
					contact = new ContactInfo("");
				} else if (contact == null) {
					continue;
				} else if (key.equals("END")) {
					// Any END line closes the card; a card without name or phones is still added.
					list.add(contact);
					contact = null;
				} else {
					if (head.contains("QUOTED-PRINTABLE")) {
						// a value ending in "=" goes on in the next line (soft line break)
						while (value.endsWith("=") && l + 1 < lines.length) {
							value = value.substring(0, value.length() - 1) + lines[++l].trim();
						}
						int cs = head.indexOf("CHARSET=");
						// Charset is the CHARSET= value up to the next ';', else UTF-8; an unknown
						// name makes Charset.forName throw, which is not caught here.
						value = decodeQuotedPrintable(value, cs < 0 ? "UTF-8" : head.substring(cs + 8).split("[;:]")[0]);
					}
					if (key.equals("FN")) {
						contact.name = unescape(value);
					} else if (key.equals("N") && contact.name.length() == 0) {
						// Splits on ';' not preceded by a backslash; -1 keeps empty fields.
						String[] n = value.split("(?<!\\\\);", -1);
						StringBuilder sb = new StringBuilder();
						// Prefix, given, additional, family, suffix: "Doe;John;;Dr.;" gives "Dr.
						// John Doe".
						for (int i : new int[] { 3, 1, 2, 0, 4 }) {
							if (i < n.length && n[i].length() > 0) {
								sb.append(sb.length() > 0 ? " " : "").append(unescape(n[i]));
							}
						}
						contact.name = sb.toString();
					} else if (key.equals("TEL")) {
						PhoneInfo phone = new PhoneInfo();
						// Tested in this order, so "TYPE=WORK;TYPE=CELL" gives mobile.
						phone.type = head.contains("HOME") ? Phone.TYPE_HOME : head.contains("CELL") ? Phone.TYPE_MOBILE
								: head.contains("WORK") ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
						phone.number = value;
						contact.phoneList.add(phone);
					} else if (key.equals("EMAIL")) {
						EmailInfo mail = new EmailInfo();
						mail.type = head.contains("HOME") ? Email.TYPE_HOME : head.contains("WORK") ? Email.TYPE_WORK
								: Email.TYPE_OTHER;
						mail.email = value;
						contact.email.add(mail);
					}
				}
			}
			return list;
		}

		/** Saves info as a new contact with its name, phones and emails. */
		public void addvcaedContacts(Context context, ContactInfo info) throws RemoteException, OperationApplicationException {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Null account type and name make a phone-only contact tied to no sync account.
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null).build());
			// Back reference 0 fills in the id of the raw contact insert, so that insert must stay
			// first in ops.
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, info.getName()).build());
			for (PhoneInfo phone : info.getPhoneList()) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone.number)
						.withValue(Phone.TYPE, phone.type).build());
			}
			for (EmailInfo mail : info.getEmail()) {
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, mail.email)
						.withValue(Email.TYPE, mail.type).build());
			}
			// One batch; any failure is thrown to the caller.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		}

		private static String unescape(String s) {
			// "\n" and "\N" become line breaks, then a backslash before \ ; , or : is dropped.
			return s.replace("\\n", "\n").replace("\\N", "\n").replaceAll("\\\\([\\\\;,:])", "$1");
		}

		private static String decodeQuotedPrintable(String s, String charset) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				// "=" takes the next two characters as hex, e.g. "=C3=A9" in UTF-8 gives "é"; a
				// non-hex pair throws NumberFormatException, and an "=" with fewer than two
				// characters after it stays as it is.
				if (c == '=' && i + 2 < s.length()) {
					out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					// Other characters are written as their low byte.
					out.write(c);
				}
			}
			return new String(out.toByteArray(), Charset.forName(charset));
		}
	}
}
