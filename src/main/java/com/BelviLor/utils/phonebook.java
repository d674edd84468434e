/*
 * Parcelable record for one phone book contact with id, name, number and country code. It also
 * carries column-name constants and projection arrays for database queries. writeToParcel and
 * CREATOR must agree on the order: one int, then two strings. getDbContentValues builds row values
 * from the name and number only.
 */
package com.BelviLor.utils;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class phonebook implements Parcelable {

		/**
		 * The names are not final, so reassigning one later would not change the projection arrays
		 * already built from them.
		 */
		public static String FIELD_ID = "id";
		public static String FIELD_USERNAME = "username";
		public static String FIELD_USERNUMBER = "usernumber";
		public static String FIELD_COUNTRYCODE = "conutrycode";

		public static final String[] full_projection = { FIELD_ID,
				FIELD_USERNAME, FIELD_USERNUMBER, FIELD_COUNTRYCODE };

		/**
		 * The projections below are subsets of full_projection for queries that need fewer
		 * columns.
		 */
		public static final String[] full_name_projection = { FIELD_USERNAME,
				FIELD_USERNUMBER, FIELD_COUNTRYCODE };

		public static final String[] full_name_number = { FIELD_USERNAME,
				FIELD_USERNUMBER };

		public static final String[] full_ID = { FIELD_ID };

		public int id = -1;
		public String username = "";
		public String usernumber = "";
		public String conutrycode = "";
		public phonebook() {
			// Do nothing.
		}

		public static final Parcelable.Creator<phonebook> CREATOR = new Parcelable.Creator<phonebook>() {
			public phonebook createFromParcel(Parcel in) {
				phonebook p = new phonebook();
				// Reads in the order writeToParcel writes: the int, then username, then
				// usernumber; changing one side alone would misalign the fields.
				p.id = in.readInt();
				p.username = in.readString();
				p.usernumber = in.readString();
				return p;
			}

			public phonebook[] newArray(int size) {
				return new phonebook[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(-1);
			dest.writeString(username);
			dest.writeString(usernumber);
		}

		/**
		 * Puts only username and usernumber; id and conutrycode are not part of the values.
		 */
		public ContentValues getDbContentValues() {
			ContentValues args = new ContentValues();
			args.put(FIELD_USERNAME, username);
			args.put(FIELD_USERNUMBER, usernumber);
			return args;
		}
	}
