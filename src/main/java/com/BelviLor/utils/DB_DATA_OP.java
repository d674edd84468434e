/*
 * Reads the device contacts provider and the app's own contact table, and builds ContentValues
 * rows for the app's chat, group, presence and file tables. The provider lookups all query
 * Phone.CONTENT_URI with PHONES_PROJECTION and read columns by the fixed index constants. Where a
 * picture is needed they open the contact photo stream or fall back to a bundled drawable. Some
 * lookups normalise numbers by stripping separators and prefixing a country code read from
 * SharedPreferences. A static number-to-name cache, contactmap, is rebuilt by GetContactListFromDB
 * or GetContactListFromBasicDB, replaced by PushAllContactname and read by GetContactName; these
 * methods are static synchronized, so they share one class lock and a refill never interleaves
 * with a lookup.
 */
package com.BelviLor.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.ui.chathistory;
import com.BelviLor.ui.contactbody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has only static members and no instance state, so callers use the methods directly without
 * creating an object.
 */
public class DB_DATA_OP  {
    
    /**
     * Tag passed as the first argument of every Log call in this class.
     */
    private static final String THIS_FILE = "DB_DATA_OP";
 
    /**
     * Column order here fixes the four index constants below, so adding or reordering a column
     * means updating those indexes together.
     */
    public static final  String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID };
    
    /** 姓名 **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
 
    /** 电话号码 **/
    private static final int PHONES_NUMBER_INDEX = 1;
 
    /** 头像ID **/
    private static final int PHONES_PHOTO_ID_INDEX = 2;
 
    /** 联系人的ID **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    
    /**
     * Cache from phone number to display name, with values typed as Object. The refill methods
     * clear it before refilling, so a reader that takes the class lock never sees a half-old,
     * half-new map.
     */
    public static HashMap<String, Object> contactmap=new HashMap<String, Object>();
    public static int have_chat_session = 0;
 
   
 
    /**
     * Opens the picture by usercontactid; phototid only decides whether to try at all. Returns
     * null when phototid is 0 or negative, when the query gives no cursor, or when the contact has
     * no photo stream, because decodeStream returns null for a null stream. A null phototid throws
     * NullPointerException when it is unboxed for the comparison.
     */
    public static synchronized Bitmap GetIconUser(Context mContext,Long phototid,Long usercontactid) {
        Log.d(THIS_FILE, "GetIconUser  photoid:" + phototid +" usercontactid"+usercontactid);
        Bitmap userbmp =null;
        Long photoid=phototid;
        Long contactid = usercontactid;
        if (photoid > 0 ) {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);

            if (phoneCursor != null) {
                    // Appends the id as the last path segment; for contact id 42 this gives the
                    // contacts URI ending in /42.
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    InputStream input = Contacts.openContactPhotoInputStream(resolver, uri);
                    userbmp = BitmapFactory.decodeStream(input);
                    phoneCursor.close();
            }
        } 
        
        return userbmp;
    }
    
 
    /**
     * Matches the stored NUMBER exactly, so "1234-5678" in the phone book does not match
     * "12345678". Returns the first matching row's photo, the ic_button_contacts drawable when
     * that row has no photo id, or null when no row has a number.
     */
    public static synchronized Bitmap getPhoneContactsBynumber(Context mContext,String mobile) {
        Bitmap userbmp =null;
        ContentResolver resolver = mContext.getContentResolver();
        // The number is bound through the "?" placeholder, so characters in it are compared as
        // text and never parsed as SQL.
        String where = Phone.NUMBER + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { mobile }, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                // A contact without a photo has a NULL photo id, which getLong reads as 0 and
                // which sends control to the fallback drawable.
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                InputStream input = null;
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    input = Contacts.openContactPhotoInputStream(resolver, uri);
                    userbmp = BitmapFactory.decodeStream(input);

                }
                else
                {
                    userbmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts); 
                }
                // only the first row with a number is used
                break;
            }
            phoneCursor.close();
        }

        return userbmp;
    }
    
    /**
     * Returns one ContactsInfo for every row whose display name equals username exactly and whose
     * number is not empty, so a contact with three numbers gives three entries. The list is empty
     * when nothing matches; the result is null when username is null or the query gives no cursor.
     */
    public static synchronized ArrayList<ContactsInfo> getPhoneContactListByname(Context mContext,String username) {
        Log.d(THIS_FILE, "getPhoneContactsByname  username:" + username);
        ArrayList<ContactsInfo> ContactsInfoList = new  ArrayList<ContactsInfo>();
        ContactsInfo contactsInfo = null;
        // The preferences file name comes from a string resource; the literal is only used if that
        // lookup gives null.
        String send_shareName =mContext.getResources().getString(R.string.pres_share_name);
        if(null==send_shareName)
            send_shareName="comnet_pres_share";
        SharedPreferences send_sp = mContext.getSharedPreferences(send_shareName,Context.MODE_PRIVATE);
        // "none" is the default when no country code has been saved, and the prefix step below
        // checks for it.
        String countrycode = send_sp.getString("countrycode", "none");
        countrycode =countrycode.trim();
        ContactsInfoList.clear();
        Bitmap userbmp =null;
        // The preferences are read before this check, so mContext must be valid even when username
        // is null.
        if(username == null)
            return null;
        ContentResolver resolver = mContext.getContentResolver();
        String where = Phone.DISPLAY_NAME + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { username }, null);

        if (phoneCursor != null) {
            Log.d(THIS_FILE, "getPhoneContactsByname  phoneCursor:" + phoneCursor);
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                InputStream input = null;
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    input = Contacts.openContactPhotoInputStream(resolver, uri);
                    userbmp = BitmapFactory.decodeStream(input);

                }
                else
                {
                    userbmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts); 
                }
                
                // Worked example: "+852 (1234)-5678" loses '-' and spaces to become
                // "+852(1234)5678", then '+', quotes and brackets to become "85212345678". It has
                // 11 digits, so no prefix is added.
                phoneNumber=phoneNumber.replaceAll("-", "");
                phoneNumber=phoneNumber.replaceAll(" ", "");
                int plus_nex=phoneNumber.indexOf("+");
                            {
                                // Runs for every number, removing each '+' wherever it appears,
                                // not only at the start.
                                phoneNumber=phoneNumber.replaceAll("\\+","");
                            }
                            phoneNumber=phoneNumber.replaceAll("\\'","");
                           phoneNumber=phoneNumber.replaceAll("\\(","");
                           phoneNumber=phoneNumber.replaceAll("\\)","");
                           // short local numbers get the country code prefixed
                           if(phoneNumber.length()<=8)
                           {
                              // Only the codes "852" and "886" are prefixed. With any other saved
                              // code a short number stays as it is; for example "12345678" with
                              // code "852" becomes "85212345678".
                              if(!countrycode.equals("none"))
                                {
                                    if(countrycode.equals("852"))
                                    {
                                        phoneNumber=countrycode+phoneNumber;
                                    }
                                    if(countrycode.equals("886"))
                                    {
                                        phoneNumber=countrycode+phoneNumber;
                                    }
                                }
                           }

                Log.d(THIS_FILE, "getPhoneContactsByname  phoneNumber:" + phoneNumber);
                Log.d(THIS_FILE, "getPhoneContactsByname  photoid:" + photoid);
                Log.d(THIS_FILE, "getPhoneContactsByname  contactid:" + contactid);
                Log.d(THIS_FILE, "getPhoneContactsByname  contactName:" + contactName);

                // The entry stores the username passed in, which equals the row's name because of
                // the selection, and the same photo stream that was decoded. That stream is null
                // when the fallback drawable was used.
                contactsInfo = new ContactsInfo(username, phoneNumber,contactid, userbmp,input);
                ContactsInfoList.add(contactsInfo);
            }
            phoneCursor.close();
            return ContactsInfoList;
        }
        return null;
    }
    
    /**
     * Uses the same query and normalisation as getPhoneContactListByname, but overwrites
     * contactsInfo on each qualifying row, so the last row with a non-empty number wins. For a
     * contact with a mobile row and then a home row, the home number is returned. A photo is still
     * decoded for every row. Returns null when username is null, when there is no cursor, or when
     * no row has a number.
     */
    public static synchronized ContactsInfo getPhoneContactsByname(Context mContext,String username) {
        Log.d(THIS_FILE, "getPhoneContactsByname  username:" + username);
        String send_shareName =mContext.getResources().getString(R.string.pres_share_name);
        if(null==send_shareName)
            send_shareName="comnet_pres_share";
        SharedPreferences send_sp = mContext.getSharedPreferences(send_shareName,Context.MODE_PRIVATE);
        String countrycode = send_sp.getString("countrycode", "none");
        countrycode =countrycode.trim();
        ContactsInfo contactsInfo = null;
        Bitmap userbmp =null;
        if(username == null)
            return null;
        ContentResolver resolver = mContext.getContentResolver();
        String where = Phone.DISPLAY_NAME + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { username }, null);

        if (phoneCursor != null) {
            Log.d(THIS_FILE, "getPhoneContactsByname  phoneCursor:" + phoneCursor);
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                InputStream input = null;
                if (photoid > 0) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
                    input = Contacts.openContactPhotoInputStream(resolver, uri);
                    userbmp = BitmapFactory.decodeStream(input);

                }
                else
                {
                    userbmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts); 
                }
                
                phoneNumber=phoneNumber.replaceAll("-", "");
                phoneNumber=phoneNumber.replaceAll(" ", "");
                int plus_nex=phoneNumber.indexOf("+");
                            {
                                phoneNumber=phoneNumber.replaceAll("\\+","");
                            }
                            phoneNumber=phoneNumber.replaceAll("\\'","");
                           phoneNumber=phoneNumber.replaceAll("\\(","");
                           phoneNumber=phoneNumber.replaceAll("\\)","");
                           // short local numbers get the country code prefixed
                           if(phoneNumber.length()<=8)
                           {
                              if(!countrycode.equals("none"))
                                {
                                    if(countrycode.equals("852"))
                                    {
                                        phoneNumber=countrycode+phoneNumber;
                                    }
                                    if(countrycode.equals("886"))
                                    {
                                        phoneNumber=countrycode+phoneNumber;
                                    }
                                }
                           }

                Log.d(THIS_FILE, "getPhoneContactsByname  phoneNumber:" + phoneNumber);
                Log.d(THIS_FILE, "getPhoneContactsByname  photoid:" + photoid);
                Log.d(THIS_FILE, "getPhoneContactsByname  contactid:" + contactid);
                Log.d(THIS_FILE, "getPhoneContactsByname  contactName:" + contactName);

                // Replaces the previous row's result rather than collecting it; only the value
                // left after the loop is returned.
                contactsInfo = new ContactsInfo(username, phoneNumber,contactid, userbmp,input);
            }
            phoneCursor.close();
            return contactsInfo;
        }
        return null;
    }
    
    
    
    /**
     * Builds a chathistory row from Xmpp_body_db alone. Msg, inout, usericon, datetime and mContext are
     * only logged or ignored. A null snedto gives null. A null Xmpp_body_db gives an empty
     * ContentValues, not null, so the caller may write a row with no columns.
     */
    public static ContentValues ChatValuesForChatSessiomHistory(Context mContext ,String Msg, String snedto, String inout, Bitmap usericon,String datetime,Xmpp_MsgBody Xmpp_body_db,String Action) {
        Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory  :Action:"+Action +" remot user:" + snedto + " inout:" + inout +" MSG:"+Msg);
            
        ContentValues cv =null;
          if(snedto==null)
            {
                Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory fail  : to:" + snedto + " inout:" + inout +" MSG:"+Msg);

                return null;
            }
            
            cv = new ContentValues();
            cv.clear();
            
             if(Xmpp_body_db !=null)
                {
                    // A read count of 0 is stored, because the test is >= 0, while a member count
                    // needs to be above 0. A key left out of ContentValues is not written, so on
                    // an update the existing column keeps its value.
                    if(Xmpp_body_db.GetMemberreadnum()>= 0)
                    {
                        cv.put(chathistory.MEMBER_READ_NUM, Xmpp_body_db.GetMemberreadnum());

                    }
                    if(Xmpp_body_db.Getmembernum()>0)
                    {
                        cv.put(chathistory.MEMBER_NUM, Xmpp_body_db.Getmembernum());

                    }
                    // The fields from here on are put only when they are non-null, so a partly
                    // filled message body updates only the columns it carries.
                    if(Xmpp_body_db.getSendnumber()!=null)
                    {
                        cv.put(chathistory.SENDNUMBER, Xmpp_body_db.getSendnumber());

                    }
                    if(Xmpp_body_db.getSendername()!=null)
                    {
                        cv.put(chathistory.SENDERNAME, Xmpp_body_db.getSendername());

                    }
                    if(Xmpp_body_db.getInout()!=null)
                    {
                        cv.put(chathistory.INOUT, Xmpp_body_db.getInout());

                    }
                    if(Xmpp_body_db.getDatetime()!=null)
                    {
                        cv.put(chathistory.DATETIME, Xmpp_body_db.getDatetime());

                    }
                    if(Xmpp_body_db.getMessagetext()!=null)
                    {
                        cv.put(chathistory.MESSAGETEXT, Xmpp_body_db.getMessagetext());

                    }
                    if(Xmpp_body_db.getMessagetype()!=null)
                    {
                        cv.put(chathistory.MESSAGETYPE, Xmpp_body_db.getMessagetype());

                    }
                    if(Xmpp_body_db.getSendernamefromphonebook()!=null)
                    {
                        cv.put(chathistory.SENDNAMEFROMPHONEBOOK, Xmpp_body_db.getSendernamefromphonebook());

                    }
                    if(Xmpp_body_db.getUpdateindicator()!=null)
                    {
                        cv.put(chathistory.UPDATEINDICATOR, Xmpp_body_db.getUpdateindicator());

                    }
                    if(Xmpp_body_db.getMsgid()!=null)
                    {
                        cv.put(chathistory.MSGID, Xmpp_body_db.getMsgid());

                    }
                    if(Xmpp_body_db.getMsgrec()!=null)
                    {
                        cv.put(chathistory.MSGREC, Xmpp_body_db.getMsgrec());

                    }
                    if(Xmpp_body_db.getGroupowner()!=null)
                    {
                        cv.put(chathistory.GROUPOWNER, Xmpp_body_db.getGroupowner());

                    }
                    if(Xmpp_body_db.getGroupowner()!=null)
                    {
                        cv.put(chathistory.GROUPOWNER, Xmpp_body_db.getGroupowner());

                    }
                    if(Xmpp_body_db.getGeolocation()!=null)
                    {
                        cv.put(chathistory.GEOLOCATION, Xmpp_body_db.getGeolocation());

                    }
                    if(Xmpp_body_db.getThumbnailurl()!=null)
                    {
                        cv.put(chathistory.THUMBNAILURL, Xmpp_body_db.getThumbnailurl());

                    }
                    // The Log.e level here only marks the thumbnail path in the log; it does not
                    // stop processing.
                    if(Xmpp_body_db.getThumbnailjpg()!=null)
                    {
                        Log.e(THIS_FILE, "ChatValuesForChatSessiomHistory  getThumbnailjpg:Action:"+Action +" remot user:" + snedto + " inout:" + inout +" MSG:"+Msg);

                        Bitmap Thumbnailjpg =Xmpp_body_db.getThumbnailjpg();
                        ByteArrayOutputStream osPhoto = new ByteArrayOutputStream();  
                        // Always encodes as PNG, even though the column is named THUMBNAILJPG. The
                        // quality value 100 is ignored by Android for the lossless PNG format.
                        boolean succ = Thumbnailjpg.compress(Bitmap.CompressFormat.PNG,100, osPhoto);//png
                        // If compression fails the thumbnail column is left out, so no partial
                        // byte array is stored.
                        if(succ)
                        {
                            cv.put(chathistory.THUMBNAILJPG,osPhoto.toByteArray());

                        }
                         // Closing a ByteArrayOutputStream has no effect; the bytes were already
                         // copied by toByteArray.
                         try {
                                osPhoto.close();
                             } catch (IOException e) {
                                e.printStackTrace();
                            }

                        
                    }
                    if(Xmpp_body_db.getCelldisplaytype()!=null)
                    {
                        cv.put(chathistory.CELLDISPLAYTYPE, Xmpp_body_db.getCelldisplaytype());

                    }
                    if(Xmpp_body_db.getActualfilesize()!=null)
                    {
                        cv.put(chathistory.ACTUALFILESIZE, Xmpp_body_db.getActualfilesize());

                    }
                                                          
                    // The sender icon follows the thumbnail steps: PNG bytes go into USERICON only
                    // when compression succeeds.
                    if(Xmpp_body_db.getUsericon()!=null)
                    {
                        
                        Bitmap  userbmp=Xmpp_body_db.getUsericon();

                        ByteArrayOutputStream osUserico = new ByteArrayOutputStream();  
                        boolean succ = userbmp.compress(Bitmap.CompressFormat.PNG,100, osUserico);//png

                        if(succ)
                        {
                            cv.put(chathistory.USERICON,osUserico.toByteArray());

                        }
                         try {
                             osUserico.close();
                          } catch (IOException e) {
                             e.printStackTrace();
                         }
                        
                    }

                    if(Xmpp_body_db.getUnreadmsgacc()!=null)
                    {
                        Log.i(THIS_FILE, "unreadmsgacc : "+Xmpp_body_db.getUnreadmsgacc());
                        cv.put(chathistory.UNREADMSGACC, Xmpp_body_db.getUnreadmsgacc());

                    }
                    
                    if(Xmpp_body_db.getIsgroup()!=null)
                    {
                        Log.i(THIS_FILE, "getIsgroup : "+Xmpp_body_db.getIsgroup());
                        cv.put(chathistory.ISGROUP, Xmpp_body_db.getIsgroup());

                    }
                    
                    if(Xmpp_body_db.getMsgfrom()!=null)
                    {
                        Log.i(THIS_FILE, "getMsgfrom : "+Xmpp_body_db.getMsgfrom());
                        cv.put(chathistory.MSGFROM, Xmpp_body_db.getMsgfrom());

                    }
                    
                    
                }
            // The returned ContentValues may hold no keys when every field of Xmpp_body_db was
            // null or out of range.
            Log.d(THIS_FILE, "ChatValuesForChatSessiomHistory go out :Action:"+Action+" remot user:" + snedto + " inout:" + inout +" MSG:"+Msg);

            return cv;    
    } 
    
    /**
     * Builds a groupinfo row. Only a null groupname gives null; a null membername or membernumber
     * just leaves that column out of the row.
     */
    public static ContentValues ValuesForGroupInfo( String groupname,String membername,String membernumber) {
    	Log.d(THIS_FILE, "ValuesForFileInfo  :groupname:" +groupname +" membername:"+membername+" membernumber:"+membernumber);
		ContentValues cv =null;
    	if(groupname == null  || groupname == null || groupname == null )
    		return cv;
        
    	cv = new ContentValues();
        cv.clear();
        if(groupname!=null)		
        	cv.put(groupinfo.GROUPNAME, groupname);
        if(membername!=null)
        	cv.put(groupinfo.MEMBERNAME, membername);
        if(membernumber!=null)
        	cv.put(groupinfo.MEMBENUMBER, membernumber);
        return cv;
    }
    
    /**
     * Builds a recentlyonline row. Any null argument gives null, so a non-null result always holds
     * all three columns.
     */
    public static ContentValues ValuesForRecentlyOnline( String username,String usernumber,String datetime) {
    	Log.d(THIS_FILE, "ValuesForRecentlyOnline  :username:" +username +" usernumber:"+usernumber+" datetime:"+datetime);
		ContentValues cv =null;
        if(username == null  || usernumber == null || datetime == null )
            return cv;
        
    	cv = new ContentValues();
        cv.clear();
        if(username!=null)		
        	cv.put(recentlyonline.USERNAME, username);
        if(usernumber!=null)
        	cv.put(recentlyonline.USERNUMBER, usernumber);
        if(datetime!=null)
        	cv.put(recentlyonline.DATITIME, datetime);
        return cv;
    }
    
    /**
     * Builds a File_info row. fromwho, fileurl and msgid are required, and a null in any of them
     * gives null. Each other argument that is null is left out of the row, so an update keeps the
     * stored column. mContext is not read.
     */
    public static ContentValues ValuesForFileInfo(Context mContext ,String msgid, String filetype, String filesize, String fileurl,
    			String filepath,String fileload,String fromwho,String thumbnailurl,String filethumbpath) {
    	Log.d(THIS_FILE, "ValuesForFileInfo  :fromwho:" +fromwho +" remot fileurl:" + fileurl + " msgid:" + msgid);
    	Log.d(THIS_FILE, "ValuesForFileInfo  :fromwho:" +fromwho+" remot filesize:"+filesize+" filepath:"+filepath);

		ContentValues cv =null;
    	if(fromwho == null  || fileurl == null || msgid == null )
    	{
    		Log.d(THIS_FILE, "ValuesForFileInfo fail  : fromwho:" + fromwho + " fileurl:" + fileurl + " msgid:" + msgid);

    		return cv;
    	}
        
    	cv = new ContentValues();
        cv.clear();
        if(msgid!=null)		
        	cv.put(File_info.FIELD_MSGID, msgid);
        if(filetype!=null)
        	cv.put(File_info.FIELD_FILE_TYPE, filetype);
        if(filesize!=null)
        	cv.put(File_info.FIELD_FILE_SIZE, filesize);
        if(fileurl!=null)
        	cv.put(File_info.FIELD_FILEURL, fileurl);
        if(filepath!=null)
        	cv.put(File_info.FIELD_FILEPATH, filepath);
        if(fileload!=null)
        	cv.put(File_info.FIELD_FILELOAD, fileload);
        if(fromwho!=null)
        	cv.put(File_info.FIELD_FROMWHO, fromwho);
        if(thumbnailurl!=null)
        	cv.put(File_info.FIELD_THUMB_FILEURL, thumbnailurl);
         if(filethumbpath!=null)
        	cv.put(File_info.FIELD_THUMB_FILEPATH, filethumbpath);
        return cv;
    }

    /**
     * Removes the saved country code from the front of usernumber, then matches the rest against
     * the stored NUMBER exactly and returns the first row's display name. For example, code "852"
     * and "85212345678" queries "12345678". A number that does not start with the code is queried
     * unchanged. Returns null for a null or empty number or when no row matches.
     */
    public static String getPhoneNameByNumberDelCountrycode(Context mContext,String usernumber) {
        String contactName = null;
        
        Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  usernumber:" + usernumber);
        if((usernumber==null)||(usernumber.length()<=0))
           return null;
        String countrycode=null;
        String phonenumber=usernumber;

        String send_shareName =mContext.getResources().getString(R.string.pres_share_name);
        if(null==send_shareName)
            send_shareName="comnet_pres_share";
        SharedPreferences send_sp = mContext.getSharedPreferences(send_shareName,Context.MODE_PRIVATE);
        countrycode = send_sp.getString("countrycode", "none");
        if(countrycode!=null)
        {
        countrycode =countrycode.trim();
        // The prefix is removed only when the code sits at position 0, so a code that appears
        // later in the number leaves the number untouched.
        int inde=usernumber.indexOf(countrycode);
        if(inde==0)
        {
            phonenumber=usernumber.substring(countrycode.length(), usernumber.length());
            
        }
       }
        Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  countrycode:" + countrycode+ " number:" + phonenumber);


        ContentResolver resolver = mContext.getContentResolver();
        String where = Phone.NUMBER + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { phonenumber }, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                            contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  contactName:" + contactName);
                            Log.d(THIS_FILE, "getPhoneNameByNumberDelCountrycode  number:" + phonenumber);
                            break;
            }
            phoneCursor.close();
        }

        return contactName;
    }
    
    /**
     * Returns the display name of the first row whose stored NUMBER equals usernumber exactly,
     * with no normalisation; null for a null or empty number or when nothing matches.
     */
    public static String getPhoneNameByNumber(Context mContext,String usernumber) {
        String contactName = null;
        
        Log.d(THIS_FILE, "getPhoneNameByNumber  usernumber:" + usernumber);
        if((usernumber==null)||(usernumber.length()<=0))
           return null;


        ContentResolver resolver = mContext.getContentResolver();
        String where = Phone.NUMBER + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { usernumber }, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                            contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            Log.d(THIS_FILE, "getPhoneNameByNumber  contactName:" + contactName);
                            Log.d(THIS_FILE, "getPhoneNameByNumber  usernumber:" + usernumber);
                            break;
            }
            phoneCursor.close();
        }

        return contactName;
    }
    
    /**
     * Copies every entry of mContactmap into the shared cache, so later changes to the caller's
     * map do not reach it. A null or empty map returns false and leaves the cache untouched, so an
     * empty push never wipes the existing names.
     */
    public static synchronized boolean PushAllContactname(HashMap<String, Object> mContactmap)
    {
        boolean result=false;
        if((contactmap!=null)&&(mContactmap!=null)&&(mContactmap.size()>0))
        {
            contactmap.clear();
            contactmap.putAll(mContactmap);
            result=true;
        }
        
        return result;
    }

    /**
     * Looks up usernumber exactly as it was stored as a key, so a number must be normalised the
     * same way as at fill time to be found. Returns null when the cache is empty, when usernumber
     * is null or when the number is absent. The cast throws ClassCastException if a non-String
     * value was pushed into the cache.
     */
    public static synchronized String GetContactName(String usernumber)
    {
        String ContactName =null;

        if((contactmap==null)||(contactmap.size()<=0))
            return null;
        
        if(usernumber==null)
            return null;
            Log.d(THIS_FILE, "GetContactName usernumber :" + usernumber);
        ContactName = (String)contactmap.get(usernumber);
                                    
        return ContactName;
    }
    
    /**
     * Rebuilds the cache from the app's own contact table through DBAdapter. Rows with no number
     * are skipped, and a row with no name falls back to its number. Returns true whenever it
     * finishes.
     */
    public static synchronized boolean GetContactListFromDB(Context mContext) {
        boolean result=false;

// The cache is cleared before the database is opened, so if opening or reading throws, the cache
// is left empty instead of keeping old names.
if(contactmap!=null)
            contactmap.clear();
        else
            contactmap = new HashMap<String, Object>();
        
       
        DBAdapter database = new DBAdapter(mContext);
        database.open();

        List<contactbody> accountsList = database.getListContacts();

        for (contactbody contact : accountsList) {
            // Writes the fallback into the contactbody object itself, so the name change is
            // visible wherever that object is used.
            if(contact.username == null)
                contact.username = contact.usernumber;
            if((contact.usernumber==null)||(contact.usernumber.length()==0))
                continue;
                
            // Numbers that appear twice keep the name from the later row.
            contactmap.put(contact.usernumber, contact.username);
            Log.d(THIS_FILE, "contact :" + contact.username);
            Log.d(THIS_FILE, "contact :" + contact.usernumber);
        }
        database.close();
        result=true;
        return result;
    }
    
    
    
    /**
     * Rebuilds the cache from every phone row in the device contacts provider, keyed by normalised
     * number. Returns true even when the query gives no cursor, which leaves the cache empty.
     */
    public static synchronized boolean GetContactListFromBasicDB(Context mContext) {

if(contactmap!=null)
            contactmap.clear();
        else
            contactmap = new HashMap<String, Object>();
        String send_shareName =mContext.getResources().getString(R.string.pres_share_name);
        if(null==send_shareName)
            send_shareName="comnet_pres_share";
        SharedPreferences send_sp = mContext.getSharedPreferences(send_shareName,Context.MODE_PRIVATE);
        String countrycode = send_sp.getString("countrycode", "none");
        countrycode =countrycode.trim();
        ContentResolver resolver = mContext.getContentResolver();
        String where = null;
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                // Commas are removed from numbers and turned into spaces in names, so no stored
                // key or value contains a comma.
                phoneNumber=phoneNumber.replaceAll(",", "");
                if(contactName == null)
                    contactName = "";
                if(phoneNumber ==null)
                    phoneNumber = "";
                contactName =contactName.replaceAll(","," ");
                phoneNumber =phoneNumber.replaceAll(",","");
                phoneNumber=phoneNumber.replaceAll("-", "");
                phoneNumber=phoneNumber.replaceAll(" ", "");
                int plus_nex=phoneNumber.indexOf("+");
                            {
                                phoneNumber=phoneNumber.replaceAll("\\+","");
                            }
                           phoneNumber=phoneNumber.replaceAll("\\'","");
                           phoneNumber=phoneNumber.replaceAll("\\(","");
                           phoneNumber=phoneNumber.replaceAll("\\)","");
                           // short local numbers get a country code, 852 when none is set
                           if(phoneNumber.length()<=8)
                            {
                                if(!countrycode.equals("none"))
                                {
                                    if(countrycode.equals("852"))
                                    {
                                        phoneNumber="852"+phoneNumber;
                                    }
                                    if(countrycode.equals("886"))
                                    {
                                        phoneNumber="886"+phoneNumber;
                                    }
                                }
                                else
                                {
                                   phoneNumber="852"+phoneNumber;
                                }
                            }
               // A contact without a name is stored under its own number, so GetContactName
               // returns the number rather than null for it.
               if((contactName==null)||(contactName.length()==0))
                   contactName =phoneNumber;
                if((phoneNumber==null)||(phoneNumber.length()==0))
                    continue;
                
                    // Rows that normalise to the same number overwrite each other, and the last
                    // row read wins.
                    contactmap.put(phoneNumber, contactName);
            }
            phoneCursor.close();
            
        }
         return true;
    }
    
    /**
     * Returns a map with the keys "contactIcon", "name" and "number", taken from the first row
     * whose stored NUMBER equals mobile exactly and is not empty. The icon falls back to the
     * all_contact_icon drawable when there is no photo id. Returns null for a null context or
     * number, when there is no cursor, or when no row qualifies.
     */
    public synchronized static HashMap<String, Object> getContactInfoBynumber(Context mContext,String mobile) {
	Bitmap userbmp =null;
        if(mContext == null )
			return null;
		if(mobile == null )
			return null;
        ContentResolver resolver = mContext.getContentResolver();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
        String where = Phone.NUMBER + "=?";
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, where, new String[] { mobile }, null);

		map.clear();
        if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                
                
                InputStream input = null;
                if (photoid > 0) {
					Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactid);
					input = Contacts.openContactPhotoInputStream(resolver, uri);
					userbmp = BitmapFactory.decodeStream(input);
                }
                else
                {
                    userbmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.all_contact_icon);
                }
                map.put("contactIcon", userbmp);
                map.put("name", contactName);
                map.put("number", phoneNumber);
                
                // the first row with a number is the result
                phoneCursor.close();
                return map;
            }

			phoneCursor.close();
			
        }

		return null;
    }
    
    
   
    
}
