/*
 * Holds one contact: name, number, address, picture id and a blacklist flag, with column names
 * given by the FIELD_ constants. The projection arrays list column subsets in a fixed order for
 * queries. It writes itself out as ContentValues for the database and fills itself from a cursor
 * row by way of ContentValues. It can also write its fields to a Parcel.
 */
package com.BelviLor.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class contactbody implements Parcelable {

	public static String FIELD_ID = "id"; 
	public static String FIELD_USERNAME = "username"; 
	public static String FIELD_USERNUMBER = "usernumber";  
	public static String FIELD_USERADDR = "useraddr";  
	public static String FIELD_USERPICID = "userpicid";
	public static String FIELD_BLACK = "isblacklist";

	/**
	 * Column order in each projection sets the cursor column indexes that callers read by
	 * position.
	 */
	public static final String [] full_projection = new String[]{
		FIELD_ID,
		FIELD_USERNAME,
		FIELD_USERNUMBER,
		FIELD_USERADDR,
		FIELD_USERPICID
	};
	
	public static final String [] full_name_projection = new String[]{
		FIELD_USERNAME,
		FIELD_USERNUMBER,
		FIELD_USERADDR,
		FIELD_USERPICID
	};

	public static final String [] full_name_number = new String[]{
		FIELD_USERNAME,
		FIELD_USERNUMBER,
		FIELD_USERADDR
	};
    
	public static final String [] full_name_number_black = new String[]{
		FIELD_USERNAME,
		FIELD_USERNUMBER,
		FIELD_BLACK,
		FIELD_USERADDR
	};
	
	/**
	 * Defaults keep fields non-null when a source lacks a column; id stays -1 until a row carrying
	 * id is loaded.
	 */
	public int id = -1;
	public String username = "";
	public String usernumber = "";
	public String useraddr = "";
	public String userpicid = "0";
	public String isblacklist = "0";

	public int describeContents() {
        return 0;
    }

	/**
	 * Writes an int, three strings, an int and a string in that order, and any reader must follow
	 * it. The id slot always holds -1, and userpicid goes through Integer.valueOf, so a
	 * non-numeric value throws NumberFormatException.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(-1);
		dest.writeString(username);
		dest.writeString(usernumber);
		dest.writeString(useraddr);
		dest.writeInt(Integer.valueOf(userpicid));
		dest.writeString(isblacklist);
	}

	
	/**
	 * id is left out, so these values describe the columns of a row rather than which row it is;
	 * userpicid is stored as a string.
	 */
	public ContentValues getDbContentValues(){
		ContentValues args = new  ContentValues();
		args.put(FIELD_USERNAME, username);
		args.put(FIELD_USERNUMBER, usernumber);
		args.put(FIELD_USERADDR, useraddr);		
		args.put(FIELD_USERPICID, userpicid);
		args.put(FIELD_BLACK, isblacklist);
		
		return args;
	}
	
    int SetUsername(String susername)
    {
    	username = susername;
    	return 0;
    }

    int SetUserNumber(String susernumber)
    {
    	usernumber = susernumber;
    	return 0;
    }
    
	public void createFromDb(Cursor c)
	{
		ContentValues args = new  ContentValues();
		// Copies every column of the cursor's current row, so the cursor must already sit on a
		// row.
		DatabaseUtils.cursorRowToContentValues(c, args);
		createFromContentValue(args);
	}
	
	public String GetPhoneNumber(){
		return usernumber;
	}
	
	/**
	 * Only keys with a non-null value overwrite a field, e.g. values holding just usernumber "123"
	 * change usernumber and leave the other fields as they were. userpicid is not read here and
	 * keeps its current value.
	 */
	public void createFromContentValue(ContentValues args)
	{
		String tmp_s;
		Integer tmp_i;
		tmp_i = args.getAsInteger(FIELD_ID);
		if (tmp_i!=null)
		{
			id = tmp_i.intValue();
		}
		
		tmp_s = args.getAsString(FIELD_USERNAME);		
		if (tmp_s!=null)
		{
			username = tmp_s;
		}
		
		tmp_s = args.getAsString(FIELD_USERNUMBER);		
		if (tmp_s!=null)
		{
			usernumber = tmp_s;
		}
		
		tmp_s = args.getAsString(FIELD_USERADDR);		
		if (tmp_s!=null)
		{
			useraddr = tmp_s;
		}
		
		tmp_s = args.getAsString(FIELD_BLACK);		
		if (tmp_s!=null)
		{
			isblacklist = tmp_s;
		}
	}
	
}
