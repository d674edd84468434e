/*
 * Column names and a projection for recently-online entries: id, username, number, datetime and
 * head icon. The record class has public fields that default to -1 and empty strings.
 * writeToParcel writes nothing, and createFromParcel returns a new default instance.
 */
package com.BelviLor.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class recentlyonline implements Parcelable  {
	
	public static String FIELD_ID = "id";
	public static String USERNAME = "username";
	public static String USERNUMBER = "usernumber";
	public static String DATITIME = "datetime";
	public static String ICON_HEAD = "icon_head";
	
	/**
	 * ICON_HEAD is listed in the projection but has no matching field in this class.
	 */
	public static final String[] full_projection = { FIELD_ID, USERNAME,
		USERNUMBER, DATITIME,ICON_HEAD };
	
	public int id = -1;
	public String username = "";
	public String usernumber = "";
	public String datetime = "";

	public recentlyonline() {
			// Do nothing.
	}

	public static final Parcelable.Creator<recentlyonline> CREATOR = new Parcelable.Creator<recentlyonline>() {
		public recentlyonline createFromParcel(Parcel in) {
			// Reads nothing from the parcel, so the result holds id -1 and empty strings.
			return new recentlyonline();
		}

		public recentlyonline[] newArray(int size) {
			return new recentlyonline[size];
		}
	};
		
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}
	
	
}
