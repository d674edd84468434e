/*
 * Holds details of a file linked to a message id, along with column-name constants and a
 * projection for database queries. Parcelable support carries only id, useraddr and userpicid.
 * createFromDb copies a cursor row into ContentValues and passes them to createFromContentValue.
 */
package com.BelviLor.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class File_info implements Parcelable {
	public static String FIELD_ID="id";
	public static String FIELD_MSGID="msgid";
	public static String FIELD_FILE_TYPE="filetype";
	public static String FIELD_FILE_SIZE="filesize";
	public static String FIELD_FILEURL="fileurl";
	public static String FIELD_FILEPATH="filepath";
	public static String FIELD_FILELOAD="fileload";
	public static String FIELD_FROMWHO="fromwho";
	public static String FIELD_THUMB_FILEURL="filethumburl";
	public static String FIELD_THUMB_FILEPATH="filethumbpath";
	  
	/**
	 * Lists all ten column constants in declaration order, ready to use as a query projection.
	 */
	public final static String[] full_projection=new String[]{
		  File_info.FIELD_ID,
		  File_info.FIELD_MSGID,
		  File_info.FIELD_FILE_TYPE,
		  File_info.FIELD_FILE_SIZE,
		  File_info.FIELD_FILEURL,
		  File_info.FIELD_FILEPATH,
		  File_info.FIELD_FILELOAD,
		  File_info.FIELD_FROMWHO,
		  File_info.FIELD_THUMB_FILEURL,
		  File_info.FIELD_THUMB_FILEPATH,
	  };
	  
	public int  	id=-1;
	public String 	msgid="";
	public String 	filetype="";
	public String 	filesize="";
	public String 	filepath="";
	public String 	fromwho="";
	
	public String 	useraddr="no";
	public String 	userpicid="0";
	
	public File_info()
	{
		
	}

	public static final Parcelable.Creator<File_info> CREATOR = new Parcelable.Creator<File_info>() {
		// Reads in the same order writeToParcel writes: int, string, int. userpicid comes back as
		// the decimal text of that int.
		public File_info createFromParcel(Parcel in) {
			File_info f = new File_info();
			f.id = in.readInt();
			f.useraddr = in.readString();
			f.userpicid = String.valueOf(in.readInt());
			return f;
		}

		public File_info[] newArray(int size) {
			return new File_info[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Always writes -1, so an unparcelled copy has id -1 whatever this object's id was.
		dest.writeInt(-1);
		dest.writeString( useraddr);
		// userpicid must parse as an int: "0" writes 0, while non-numeric text throws
		// NumberFormatException.
		dest.writeInt(Integer.valueOf(userpicid));
	}
	
	public ContentValues getDbContentValues() {
    	ContentValues args = new ContentValues();
		return args;
	}
	
	public void createFromDb(Cursor c) {
		ContentValues args = new ContentValues();
		// Copies the cursor's current row into args keyed by column name, so the cursor must
		// already be positioned on a row.
		DatabaseUtils.cursorRowToContentValues(c, args);
		createFromContentValue(args);
	}
	public void createFromContentValue(ContentValues args) {
		
	}

}
