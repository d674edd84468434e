/*
 * Represents one chat-history row, with its column names, column subsets for queries, and public
 * fields preset for a new message. An instance can be written to a Parcel in a fixed order.
 * createFromDb turns a Cursor row into ContentValues and then fills the instance from them;
 * createFromContentValue reads only the _id column.
 */
package com.BelviLor.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class chathistory implements Parcelable{
	public static String FIELD_ID = "_id";
	public static String SENDERNAME = "sendername";
	public static String INOUT = "inout";
	public static String DATETIME = "datetime";
	public static String MESSAGETEXT = "messagetext";
	public static String MESSAGETYPE = "messagetype";
	public static String SENDNAMEFROMPHONEBOOK = "sendernamefromphonebook";
	public static String UPDATEINDICATOR = "updateindicator";
	public static String MSGID = "msgid";
	public static String MSGREC = "msgrec";
	public static String GROUPOWNER = "groupowner";	
	public static String THUMBNAILURL = "thumbnailurl";
	public static String THUMBNAILJPG = "thumbnailjpg";
	public static String CELLDISPLAYTYPE = "celldisplaytype";
	public static String ACTUALFILESIZE = "actualfilesize";
	public static String GEOLOCATION = "geolocation";
	public static String USERICON = "usericon";
	public static String UNREADMSGACC = "unreadmsgaccout";
	public static String ISGROUP = "isgroup";
	public static String MSGFROM = "msgfrom";
	public static String SENDNUMBER = "sendnumber";
	public static String MEMBER_READ_NUM = "memberreadnum";
	public static String MEMBER_NUM = "membernum";
	/**
	 * The constant names and the column strings differ here: JOINMGROUPNAME holds the column
	 * "joinusername".
	 */
	public static String JOINMGROUPNAME = "joinusername";
	public static String JOINMGROUPNUMBER = "joinusernumber";
	public static String DELALL = "delall";
	/**
	 * Lists all 26 column constants in field order; the array copies their values when the class
	 * loads, so reassigning a constant later does not change it.
	 */
	public static final String[] full_projection = new String[] { FIELD_ID, SENDERNAME, INOUT, DATETIME, MESSAGETEXT,MESSAGETYPE,SENDNAMEFROMPHONEBOOK,
		UPDATEINDICATOR ,MSGID,MSGREC,GROUPOWNER,THUMBNAILURL,THUMBNAILJPG,CELLDISPLAYTYPE,ACTUALFILESIZE,GEOLOCATION,USERICON,UNREADMSGACC,ISGROUP,MSGFROM,SENDNUMBER,MEMBER_READ_NUM,MEMBER_NUM,JOINMGROUPNAME,JOINMGROUPNUMBER,DELALL};	
	public static final String[] thumb_projection = new String[] { FIELD_ID,THUMBNAILJPG};	
	public static final String[] wh_projection = new String[] { FIELD_ID, SENDERNAME, INOUT, DATETIME, MESSAGETEXT,USERICON};	
	public static final String[] account_unread_projection = new String[] { FIELD_ID, SENDERNAME, INOUT, DATETIME, MESSAGETEXT,USERICON};	
	/**
	 * Selects only the two member counts, without _id.
	 */
	public static final String[] account_receive_projection = new String[] { MEMBER_READ_NUM, MEMBER_NUM};	
	/**
	 * -1 marks an instance with no row loaded; createFromContentValue replaces it only when the
	 * _id value is present.
	 */
	public int id = -1;
	public String sendername = "";
	public String inout = "";
	public String datetime = "";
	public String messagetext = "0";
	public String messagetype = "";
	public String sendernamefromphonebook = "";
	public String updateindicator = "";
	public String msgid =  "0";
	public String msgrec = "";
	public String groupowner = "";
	public String thumbnailurl = "no";
	public String thumbnailjpg = "";
	public String celldisplaytype = "";
	public String actualfilesize = "no";
	public String geolocation = "0";
	public String usericon = "0";
	public String unreadmsgaccout = "0";
	public String isgroup = "0";
	public String msgfrom = "0"; 
	public String sendnumber = "0"; 
	public int memberreadnum = 0; 
	public int membernum = 0; 
	public String joinusername = "";
	public String joinusernumber = "";
	public String delall = "";
	
		  public chathistory() {
			  
		  }

		  
		  /**
		   * 0 means the parceled data carries no file descriptors.
		   */
		  public int describeContents() {
		    return 0;
		  }

		
		  public void writeToParcel(Parcel dest, int flags) {
		    // The id and every field are written, in the order they are declared.
		    dest.writeInt(id);
		    dest.writeString(sendername);
		    dest.writeString(inout);
		    dest.writeString(datetime);	   
		  	dest.writeString(messagetext);
		    dest.writeString(messagetype);
		    dest.writeString(sendernamefromphonebook);
		    dest.writeString(updateindicator);
		    dest.writeString(msgid);
		    dest.writeString(msgrec);
		    dest.writeString(groupowner);
			dest.writeString(thumbnailurl);
			dest.writeString(thumbnailjpg);
			dest.writeString(celldisplaytype);
			dest.writeString(actualfilesize);
			dest.writeString(geolocation);
			dest.writeString(usericon);
			dest.writeString(unreadmsgaccout);
			dest.writeString(isgroup);
			dest.writeString(msgfrom);
			dest.writeString(sendnumber);
			// Readers must use the same sequence: one int, twenty strings, two ints, then three
			// strings.
			dest.writeInt(memberreadnum);
			dest.writeInt(membernum);
			dest.writeString(joinusername);
			dest.writeString(joinusernumber);
			dest.writeString(delall);
  	
		  }
	
	public ContentValues getDbContentValues() {
		return null;
	}

	/**
	 * The cursor must already be on a row; every column of that row is copied into the values by
	 * its stored type.
	 */
	public void createFromDb(Cursor c) {
		ContentValues args = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(c, args);
		createFromContentValue(args);
	}

	public void createFromContentValue(ContentValues args) {
		Integer tmp_i;
		// getAsInteger yields null when the column is absent or its value cannot be converted, and
		// id then keeps its current value.
		tmp_i = args.getAsInteger(FIELD_ID);
		if (tmp_i != null) {
			id = tmp_i;
		}

	}
	

	
}
