/*
 * Loads the device address book into static in-memory tables so other screens can turn a phone
 * number into a name, a lookup key or contact details without querying the provider again. It also
 * caches SIP accounts and broadcasts changes to their active flag. getPhoneContacts runs the main
 * pipeline: it reads phone rows, cleans each number, fills the per-number maps, adds one letter
 * header per initial it finds, sorts by name and builds the display list from the sorted result.
 * All tables are static and shared, so init must supply a Context before the instance methods run,
 * and each full load replaces what was there before.
 */
package com.BelviLor.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.userInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

public class GetPhoneBook {
		public static StringBuffer all_phone_list=new StringBuffer();
		/**
		 * Holds "number name" strings, one per accepted phone row, in provider order;
		 * GetItemNumber reports its size.
		 */
		public static List<String> listItem_username = new ArrayList<String>();
		private static final String THIS_FILE = "GetPhoneBook";
		private static Context mContext = null;
		/**
		 * The column order here must match the index constants below; this shorter projection has
		 * no lookup key column, so LOOKUP_KEY_INDEX is valid only with PHONES_PROJECTION_all.
		 */
		private static final String[] PHONES_PROJECTION = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID};
        private static final String[] PHONES_PROJECTION_all = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,Phone.CONTACT_ID,Contacts.LOOKUP_KEY};
		
		/**
		 * Maps a cleaned number (digits only, no plus sign, one leading zero removed) to its
		 * userInfo; getPhoneContacts and addphonephotoid fill it and GetUserInfoBynumber reads it.
		 */
		private static HashMap<String, Object> mContactsIcon_id_a=new HashMap<String, Object>();
		
		/**
		 * Display rows built after sorting; each map has contactIcon, name, number and
		 * operate_option keys, and letter header rows carry the number "del".
		 */
		public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		/**
		 * Number-to-name map read by GetuernameBynumber; code that touches it synchronizes on the
		 * map itself.
		 */
		public static HashMap<String, Object> userlist = new HashMap<String, Object>();
		/**
		 * Number-to-lookup-key map, filled in step with userlist by getPhoneContacts.
		 */
		public static HashMap<String, Object> user_keyup_list = new HashMap<String, Object>();
		/**
		 * Name-to-number map; a later row with the same name overwrites the earlier number.
		 */
		public static HashMap<String, Object> user_namelist = new HashMap<String, Object>();
		public static HashMap<String, Object> userlistrepeat= new HashMap<String, Object>();
		public static ArrayList<HashMap<String, Object>> listItem_vsc_contact = new ArrayList<HashMap<String, Object>>();
		private static String allnumber="";
		public static int send_image_video=0;
		
		/**
		 * Keeps each row's name and cleaned number before the leading zero is dropped, with the
		 * plus prefix put back when the source number had one.
		 */
		public static ArrayList<HashMap<String, Object>> list_org_phone = new ArrayList<HashMap<String, Object>>();
		public static boolean sip_connect=false;
		public static boolean chat_connect=false;
		
		private static final int PHONES_DISPLAY_NAME_INDEX = 0;  
	    private static final int PHONES_NUMBER_INDEX = 1;  
	    private static final int PHONES_PHOTO_ID_INDEX = 2;
	    private static final int PHONES_CONTACT_ID_INDEX = 3;
	    private static final int LOOKUP_KEY_INDEX = 4;  
		
	    public static HashMap<String, Object> AccountList = new HashMap<String, Object>();
	    
	    /**
	     * Built during static initialization while mContext is still null, so init must run before
	     * any method that reads mContext. It is declared after the lists its constructor clears,
	     * so those lists already exist at that point.
	     */
	    private static GetPhoneBook INSTANCE = new GetPhoneBook(mContext);
	    
	    public static GetPhoneBook getInstance() {
	        return INSTANCE;
	    }

	    /**
	     * mContext is static, so the context set here is seen by every instance.
	     */
	    public void init(Context context) {
	        mContext = context;
	    }
	    
	   /**
	    * Clears the shared static name and display lists, so creating any further instance empties
	    * them for every caller.
	    */
	   public GetPhoneBook(Context context){
		    listItem_username.clear();
			listItem.clear();
			mContext = context;
	   }
	   
	   /**
	    * Accepts only a non-empty run of ASCII digits, so "" and "+123" both give false.
	    */
	   public boolean isDigita(String strNum) {  
		    return strNum.matches("[0-9]{1,}");  
	   }
	   
	   private boolean isDigit(String strNum) {  
	         Pattern pattern = Pattern.compile("[0-9]{1,}");  
	         Matcher matcher = pattern.matcher(strNum);  
	         return matcher.matches();  
	   } 
	   
	   
	   /**
	    * Returns the first run of digits, or "" if there is none: "12-ab-34" gives "12", and the
	    * digits after the first break are dropped.
	    */
	   private String getNumbers(String content) {  
	         Pattern pattern = Pattern.compile("\\d+");  
	         Matcher matcher = pattern.matcher(content);  
	         while (matcher.find()) {  
	             return matcher.group(0);  
	         }  
	         return "";  
	   } 

	   /**
	    * Returns the first run of non-digits, e.g. "12ab3" gives "ab", or "" when the text is all
	    * digits.
	    */
	   public String splitNotNumber(String content) {  
	         Pattern pattern = Pattern.compile("\\D+");  
	         Matcher matcher = pattern.matcher(content);  
	         while (matcher.find()) {  
	             return matcher.group(0);  
	         }  
	         return "";  
	   } 

	   	/**
	   	 * Compares the package of the top activity in the first task returned by
	   	 * getRunningTasks(1) with this app's own package.
	   	 */
	   	public static boolean isRunningForeground(Context context)
	    {
		  ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		  ComponentName cn = am.getRunningTasks(1).get(0).topActivity;   
		  String currentPackageName = cn.getPackageName();   
		  if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())){
		   return true;   
		  }
		  return false;
	    }
	   	
	   	/**
	   	 * Produces the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; it returns
	   	 * null for null input, and also when MD5 is unavailable, because result starts as null.
	   	 */
	   	private String gethashstring(String str){ 
	   		   String result=null; 
	   		   if(str==null){ 

	   		       return null; 
	   		   } 

	   		   try { 
	   		       MessageDigest messageDigest = MessageDigest.getInstance("MD5"); 
	   		       messageDigest.reset(); 
	   		       messageDigest.update(str.getBytes(Charset.forName("UTF8"))); 

	   		       byte[] resultByte = messageDigest.digest(); 

	   		       result = new String(Hex.encodeHex(resultByte)); 

	   		   } catch (NoSuchAlgorithmException e) { 
	   		       e.printStackTrace(); 

	   		   } 
	   		   return result; 

	   	}
	   	
	    public static int GetAccountNumber(){
	    	return AccountList.size();
	    }
	    
		/**
		 * Reloads AccountList from the database, keyed by each account id as a string. If open
		 * throws SQLException the method returns early and the old contents stay.
		 */
		public static void GetAccountList(Context context){
		   	DBAdapter db = new DBAdapter(context);
			try{
		        db.open();  
		        
		    } catch (android.database.SQLException ex){
		    	return ;
		    }
		    List<SipProfile> accounts = db.getListAccounts();
		    
		    AccountList.clear();
		    for (SipProfile acc : accounts){
		    	AccountList.put(String.valueOf(acc.id), acc);
		    }
		    db.close();
		}
		
	    /**
	     * Reads only the cache, so it returns null until GetAccountList or updateAccount has
	     * stored that id.
	     */
	    public static SipProfile GetAccount(long accountid)
	    {
	    	String accid=String.valueOf(accountid);
	    	return (SipProfile) AccountList.get(accid);
	    }
	    
	    public static void updateAccount(SipProfile account)
	    {
	    	AccountList.put(String.valueOf(account.id), account);  	
	    }
		
	    /**
	     * Copies the cached profiles into a new list in HashMap iteration order, which is
	     * unspecified.
	     */
	    public static List<SipProfile> GetAccountAllList() 
	    {
	    	Log.i("GetPhoneBook","GetAccountAllList AccountList.size:"+AccountList.size());
	    	ArrayList<SipProfile>  ret = new ArrayList<SipProfile>();
	        for (Map.Entry<String, Object> m : AccountList.entrySet()) {
	        	Log.i("GetPhoneBook","GetAccountAllList id:"+m.getKey());
	        	ret.add((SipProfile) m.getValue());
	        }
	    	return ret;
	    }
	    
	    /**
	     * Collects the mapnumber of each entry whose number is not "del" and whose mapnumber is
	     * not "no", with a comma before each: mapnumbers "111" and "222" give ",111,222". The
	     * result is also kept in the static allnumber field.
	     */
	    public static String GetuerAllnumber() 
	    {
	    	allnumber="";
	    	for(int i=0;i<listItem_vsc_contact.size();i++)
			{
		    	HashMap<String, Object> contact1 = listItem_vsc_contact.get(i);
		    	
		    	String vscnumber=(String) contact1.get("number");
		    	String matchphonenumber=(String) contact1.get("mapnumber");
		    	
		    	if(vscnumber!=null&&matchphonenumber!=null)
		    	{
		    		if(!vscnumber.equalsIgnoreCase("del")&&!matchphonenumber.equalsIgnoreCase("no"))
		    		{
		    			allnumber=allnumber+","+matchphonenumber;
		    		}
		    	}
			}
	    	return allnumber;
	    }
	    
	    /**
	     * Uses the same filter as GetuerAllnumber, but puts a comma after each number in a fresh
	     * buffer: "111" and "222" give "111,222,".
	     */
	    public static StringBuffer GetuerAllnumber_buffer() 
	    {
	    	StringBuffer allnumber_buffer=new StringBuffer();
	    	allnumber_buffer.delete(0, allnumber_buffer.length());
	    	for(int i=0;i<listItem_vsc_contact.size();i++)
			{
		    	HashMap<String, Object> contact1 = listItem_vsc_contact.get(i);
		    	
		    	String vscnumber=(String) contact1.get("number");
		    	String matchphonenumber=(String) contact1.get("mapnumber");
		    	
		    	if(vscnumber!=null&&matchphonenumber!=null)
		    	{
		    		if(!vscnumber.equalsIgnoreCase("del")&&!matchphonenumber.equalsIgnoreCase("no"))
		    		{
		    			allnumber_buffer.append(matchphonenumber);
		    			allnumber_buffer.append(",");
		    		}
		    	}
			}
	    	return allnumber_buffer;
	    }
	    
	    /**
	     * Stores the given profile in the cache and always broadcasts ACCOUNT_ACTIVE_CHANGED with
	     * the whole profile as the accbody extra. It returns true without checking whether the
	     * account was cached.
	     */
	    public static boolean setAccountActiveBybody(long accountId,boolean active, SipProfile account, Context context)
	    {
	    	account.active=active;
	    	AccountList.put(String.valueOf(account.id), account);
			
			Intent publishIntent = new Intent("com.BelviLor.service.ACCOUNT_ACTIVE_CHANGED");
			publishIntent.putExtra("acc_id",accountId);
			publishIntent.putExtra("activate", active);
			publishIntent.putExtra("accbody", account);
			context.sendBroadcast(publishIntent);
			return true;
	    }
	    
	    /**
	     * Works only on an account already in the cache. When GetAccount finds none, nothing is
	     * broadcast and false is returned; the broadcast carries only the id and the flag.
	     */
	    public static boolean setAccountActive(long accountId,boolean active, Context context)
	    {
	    	boolean ret=false;
	    	SipProfile account=GetAccount(accountId);
			if(account!=null)
			{
				account.active=active?true:false;
				AccountList.put(String.valueOf(account.id), account);	
				Intent publishIntent = new Intent("com.BelviLor.service.ACCOUNT_ACTIVE_CHANGED");
				publishIntent.putExtra("acc_id",accountId);
				publishIntent.putExtra("activate", active);
				context.sendBroadcast(publishIntent);
				ret=true;
			}	
			return ret;
	    }
	    
	    
	    /**
	     * Null or empty input leaves the current list in place, so this and the other Reset
	     * methods cannot be used to empty a table.
	     */
	    public static void Resetvsc_contact(ArrayList<HashMap<String, Object>> vscuserlist_b)
	    {
	    	if(vscuserlist_b==null)
	    	{
	    		return ;
	    	}
	    	if(vscuserlist_b.size()<=0)
	    	{
	    		return ;
	    	}
	    	
	    	listItem_vsc_contact.clear();
	    	listItem_vsc_contact.addAll(vscuserlist_b);
	    	return ;
	    }
	    
	    public static String GetuernumberByname(String username)
	    {
	    	return null;
	    }
	    
	    /**
	     * Looks up the lookup key stored for the number. On a miss, if the number begins with
	     * SipHome.countrycode_g, it retries with the code removed; unlike GetuernameBynumber it
	     * never prepends the code.
	     */
	    public static String GetuersharekeyBynumber(String number)
	    {
	    	String username=null;
	    	
	    	if(number==null)
	    		return null;
	    	
	    	synchronized(GetPhoneBook.user_keyup_list){
                     username=(String)user_keyup_list.get(number);
    	    }
	    	if(username!=null)
	    	{
	    		return username;
	    	}
	    	else
	    	{
	    		// An unset or empty country code ends the search with no fallback.
	    		if(SipHome.countrycode_g==null||SipHome.countrycode_g.length()==0)
	    		{
	    			return null;
	    		}
	    		else
	    		{
	    			if(number.indexOf(SipHome.countrycode_g)==0)
	    			{
		    			// replaceFirst treats the code as a regular expression. For a code made
		    			// only of digits it removes just the leading code: "8613900001111" with
		    			// code "86" becomes "13900001111".
		    			String number_tmp=number.replaceFirst(SipHome.countrycode_g, "");
		    			synchronized(GetPhoneBook.user_keyup_list){
		    				username=(String)user_keyup_list.get(number_tmp);
		    			}
	    			}
	    		}
	    	}
	    	
	    	
	    	return username;
	    }
	    
	    public static void Resetusersharekeylist(HashMap<String, Object> userlist_b)
	    {
	    	if(userlist_b==null)
	    		return;
	    	if(userlist_b.size()<=0)
	    		return;
	    	synchronized(GetPhoneBook.user_keyup_list){	
		    	GetPhoneBook.user_keyup_list.clear();
		    	GetPhoneBook.user_keyup_list.putAll(userlist_b);
	    	}
	    	return ;
	    }
	    
	    /**
	     * Resolves a name in at most two lookups: first the number as given, then with the country
	     * code switched. With code "86", "8613900001111" falls back to "13900001111", and
	     * "13900001111" falls back to "8613900001111".
	     */
	    public static String GetuernameBynumber(String number)
	    {
	    	String username=null;
	    	
	    	if(number==null)
	    		return null;
	    	
	    	synchronized(GetPhoneBook.userlist){
                     username=(String)userlist.get(number);
    	    }
	    	if(username!=null)
	    	{
	    		return username;
	    	}
	    	else
	    	{
	    		
	    		if(SipHome.countrycode_g==null||SipHome.countrycode_g.length()==0)
	    		{
	    		  return null;
	    		}
	    		else
	    		{
	    			if(number.indexOf(SipHome.countrycode_g)==0)
	    			{
		    			String number_tmp=number.replaceFirst(SipHome.countrycode_g, "");
		    			synchronized(GetPhoneBook.userlist){
		    				username=(String)userlist.get(number_tmp);
		    			}
	    			}
	    			else
	    			{
	    				String number_tmp=SipHome.countrycode_g+number;
	    				synchronized(GetPhoneBook.userlist){
		    				username=(String)userlist.get(number_tmp);
		    			}
	    			}
	    		}
	    	}

	    	return username;
	    }
	    
	    
	    public static void Resetuserlist(HashMap<String, Object> userlist_b)
	    {
	    	if(userlist_b==null)
	    		return;
	    	if(userlist_b.size()<=0)
	    		return;
	    	synchronized(GetPhoneBook.userlist){	
		    	GetPhoneBook.userlist.clear();
		    	GetPhoneBook.userlist.putAll(userlist_b);
	    	}
	    	return ;
	    }
	    
	    /**
	     * Returns null when the table is empty. Otherwise it tries the exact key, then, if the
	     * number starts with the country code, the key with the code removed.
	     */
	    public static userInfo GetUserInfoBynumber(String UserPhoneNumber)
	    {
	    	userInfo user_tmp=null;
	    	
	    	if(UserPhoneNumber==null)
	    	{
	    		return null;
	    	}
	    	
	    	if(mContactsIcon_id_a.size()<=0)
	    	{
	    	  return null;	
	    	}
	    	
	    	user_tmp=(userInfo) mContactsIcon_id_a.get(UserPhoneNumber);
			
			if(user_tmp==null)
			{
				if(SipHome.countrycode_g==null||SipHome.countrycode_g.length()==0)
				{
					return null;
				}
				else
				{
					if(UserPhoneNumber.indexOf(SipHome.countrycode_g)==0)
	    			{
						String number_tmp=UserPhoneNumber.replaceFirst(SipHome.countrycode_g, "");
						user_tmp=(userInfo) mContactsIcon_id_a.get(number_tmp);
	    			}
				}
			}
			
	    	return user_tmp;
	    }
	    
	    public static int GetItemNumber()
	    {
	    	return listItem_username.size();    	
	    }
	    
	    /**
	     * Scans listItem in order with a case-insensitive match and returns the first matching
	     * name. The scan stops at the first row with no number, so rows after it are not searched.
	     */
	    public static String GetUsername121(String phonenumber)
	    {
	    	String username=null;
	    	
           	for(int i=0;i<listItem.size();i++)
           	{
	        	HashMap<String, Object> map=listItem.get(i);
	        	String getphonenumber=(String) map.get("number");
	        	if(getphonenumber==null)
	        		break;
	        	
	        	if(getphonenumber.equalsIgnoreCase(phonenumber))
	        	{
	        		username=(String) map.get("name");
	        		break;
	        	}
	        			
            }
	    	return username;
	    }
	    
	    /**
	     * Returns the live shared list, not a copy, so callers see and share later reloads.
	     */
	    public static List<String> getusername_list(){
	    	if(listItem_username!=null){
	    	   return listItem_username;
	    	}
	    	return null;
	    }
	    
	    public static ArrayList<HashMap<String, Object>> getList_q(){
	    	if(listItem!=null){
	    	   return listItem;
	    	}
	    	return null;
	    }
	    
	    public static ArrayList<HashMap<String, Object>> getWifiCallbookList_q(){
	    	if(listItem_vsc_contact!=null){
	    	   return listItem_vsc_contact;
	    	}
	    	return null;
	    } 
		
	    /**
	     * Per-instance working list for one load; getPhoneContacts fills it and empties it before
	     * returning.
	     */
	    List<Content_body> list_tmp=new ArrayList<Content_body>();
	    int haveloadphonebook=0;
	    /**
	     * Returns 1 if any pending entry's name starts with stchar, ignoring case, else 0; a null
	     * stchar always gives 0.
	     */
	    int haveexistchar(String stchar)
	    {
	    	int i=0;
	    	for(int k=0;k<list_tmp.size();k++)
	        {
	    		String name_user=null;
	    		Content_body content=list_tmp.get(k);
	    		name_user=content.getKey();
	    		if(name_user==null)
	    			continue;
	  
	    		if(stchar==null)
	    			continue;
	    		
	    		if(name_user.toUpperCase().indexOf(stchar.toUpperCase())==0){
	    		  i=1;
	    		  break;
	    		}
	        }
	    	return i;
	    }
	    
	    
		/**
		 * Takes the first row whose stored number equals the argument exactly, skipping rows with
		 * an empty number. It decodes that contact's photo when a photo id is set, or the default
		 * contacts icon otherwise.
		 */
		public void getPhoneContactsBynumber(String number)
		{
			
			String contactName=null;
			
			ContentResolver resolver = mContext.getContentResolver();
			Cursor phoneCursor = null;
			phoneCursor = resolver.query(
					Phone.CONTENT_URI, 
					PHONES_PROJECTION, 
					Phone.NUMBER + "=?",
					new String[] { String.valueOf(number) },
					null);

			if (phoneCursor != null) {
				
				while (phoneCursor.moveToNext()) {
	                
                    // Column 1 is Phone.NUMBER in PHONES_PROJECTION.
                    String phoneNumber = phoneCursor.getString(1); 
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;
                    else
                    {
                    	 contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    	 Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
	                     Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX); 
	                     if (photoid > 0) {  
	                      // The photo stream is opened from a URI built from the contact id, not
	                      // from the photo id.
	                      Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid);  
	                      InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);  
	                      BitmapFactory.decodeStream(input);  
	                      try {
	                    	  if (input != null)
	                    		  input.close();
	                      } catch (Exception e) {
	                      }
	                     }else {  
		                 BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_button_contacts);  
	                     }
	                     // Only the first row with a number is handled.
	                     break;
                    }
		        }
				phoneCursor.close();
			}
		}

		/**
		 * A null number or null info is ignored; a repeated number replaces the earlier entry.
		 */
		public static void addphonephotoid(String phoneNumber,userInfo xmpp_contact_info) {
			if(phoneNumber!=null&&xmpp_contact_info!=null)
			{
                mContactsIcon_id_a.put(phoneNumber, xmpp_contact_info);
			}
		}  
		
		/**
		 * Rebuilds every contact table from Phone.CONTENT_URI. The haveloadphonebook flag makes a
		 * call that arrives while a load is running return at once; the flag is reset at the end
		 * so later calls reload.
		 */
		public void getPhoneContacts()
		{   Log.e(THIS_FILE, " getPhoneContacts begin ");
			if(haveloadphonebook==1){
				return;
			}
			list_tmp.clear();
			haveloadphonebook=1;
			
			// The SharedPreferences file name comes from a string resource, with a fixed name as
			// fallback.
			String comnet_pres_share_name= mContext.getResources().getString(R.string.pres_share_name);
			if(comnet_pres_share_name==null)
			{
				comnet_pres_share_name="comnet_pres_share".intern();
			}
            SharedPreferences sp_tmp;
     		sp_tmp = mContext.getSharedPreferences(comnet_pres_share_name,Context.MODE_PRIVATE);

     		String countrycode=sp_tmp.getString("countrycode", "none");
     		countrycode.trim();
			
			
			ContentResolver resolver;
			Cursor phoneCursor = null;
			
			// All tables are cleared before the query, so readers see empty tables until rows are
			// added again.
			listItem_username.clear();
        	listItem.clear();
            mContactsIcon_id_a.clear();
        	synchronized(GetPhoneBook.userlist){      
        	 userlist.clear();
        	 user_keyup_list.clear();
            }
            
        	user_namelist.clear();
        	userlistrepeat.clear();
        	
        	list_org_phone.clear();
			
			resolver = mContext.getContentResolver();
			
			// The resource must hold a decimal integer. A value of zero or below falls back to
			// 1000 rows, and a nonzero SipHome.startgcm limits the read to a single row.
			String fristreadrow_str=mContext.getResources().getString(R.string.phonebookfristreadrow);
            int fristreadrow=Integer.valueOf(fristreadrow_str);
            if(fristreadrow<=0)
            {
            	fristreadrow=1000;
            }
            
            if(SipHome.startgcm!=0)
            {
            	fristreadrow=1;
            }
            
            int count=fristreadrow;
        	
			phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION_all , null, null, null);
			if (phoneCursor != null) {
				// count drops for every row read, including rows skipped for a missing name or
				// number, so the limit counts rows, not contacts.
				while (phoneCursor.moveToNext() && count > 0) {
					count--;
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
					if(contactName==null||phoneNumber==null)
						continue;
					
                    String LOOKUP_KEY=phoneCursor.getString(LOOKUP_KEY_INDEX);
                    Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                    Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX); 
                    InputStream input=null;
					// In names, commas become spaces and apostrophes are removed.
					if (contactName.indexOf(",")>=0){
						contactName = contactName.replaceAll(",", " ");
	                }
	                	
					if (contactName.indexOf("'")>=0){
						contactName = contactName.replaceAll("\\'", "");
	                }
					
					// Trace: "+1 (555) 123-4567" loses its commas, dashes and spaces to become
					// "+1(555)1234567". The plus position is recorded next, then the parentheses
					// go, leaving "+15551234567".
					if (phoneNumber.indexOf(",")>=0) {
						phoneNumber = phoneNumber.replaceAll(",", "");
	                }
					
					if (phoneNumber.indexOf("-")>=0) {
						phoneNumber = phoneNumber.replaceAll("-", "");
	                }

					if (phoneNumber.indexOf(" ")>=0) {
						phoneNumber = phoneNumber.replaceAll(" ", "");
	                }
					int haveplus = phoneNumber.indexOf("+") ;

					if (phoneNumber.indexOf("(")>=0) {
						phoneNumber = phoneNumber.replaceAll("\\(", "");
	                }
					
					if (phoneNumber.indexOf(")")>=0) {
						phoneNumber = phoneNumber.replaceAll("\\)", "");
	                }
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", contactName);
					// Without a plus, the number is kept if it is all digits, otherwise cut to its
					// first digit run. With a plus, every plus sign is removed first and one is
					// put back only in the stored map, so phoneNumber itself carries no plus
					// afterwards.
					if(haveplus<0)
					{
					  if(!isDigit(phoneNumber))
					  {
						   phoneNumber=getNumbers(phoneNumber);
					  }
					  map.put("number",phoneNumber);
					}
					else
					{
						phoneNumber=phoneNumber.replaceAll("\\+", "");
						if(!isDigit(phoneNumber))
						{
						  phoneNumber=getNumbers(phoneNumber);
						}
						map.put("number","+"+phoneNumber);
					}
					list_org_phone.add(map);
					Log.e(THIS_FILE, "phoneNumber:"+phoneNumber+" haveplus:"+haveplus+" contactName:"+contactName+" LOOKUP_KEY:"+LOOKUP_KEY);
					// Strip a leading zero from the number.
					if(phoneNumber.indexOf("0")==0)
					{
						// Only one zero is removed, so "00441234" becomes "0441234";
						// list_org_phone already holds the form with the zero.
						phoneNumber=phoneNumber.replaceFirst("0", "");
					}
					// The input stream is null at this point, so each userInfo is built without
					// photo data.
					userInfo xmpp_contact_info=new userInfo(contactName,phoneNumber,contactid,photoid,input);
					mContactsIcon_id_a.put(phoneNumber, xmpp_contact_info);
					listItem_username.add(phoneNumber+" "+contactName);
					// Each contact row is wrapped for sorting with fixed picture ids and its
					// lookup key; rows with the same number all enter list_tmp.
					list_tmp.add(new Content_body(contactName,phoneNumber,2130837508L,2130837735L,LOOKUP_KEY));
				} 
				phoneCursor.close();
			}
            Log.e(THIS_FILE, " getPhoneContacts process......... ");
			
            int i=0;
	        // Add an index entry for every letter A-Z that starts a contact name.
	        for(i=0;i<26;i++){
	              char test;
	              // 65 is the character code of 'A', so i from 0 to 25 covers the letters A to Z.
	              int currchar=65+i;
	              test=(char) currchar;
	              if(haveexistchar(String.valueOf(test))==1){
	                    // Header rows use the number "del", which makes them always enter listItem
	                    // below.
	                    list_tmp.add(new Content_body(String.valueOf(test),"del",0L,0L,""));
	              }
	        }
	        
        	// userlist is cleared again so the loop below starts from an empty map and can spot
        	// repeated numbers.
        	synchronized(GetPhoneBook.userlist){      
           	  GetPhoneBook.userlist.clear();	
	        }
        	GetPhoneBook.userlistrepeat.clear();
        	
            ContentComparator comp = new ContentComparator();  
            // Sorting by name while ignoring case puts each letter header before the names it
            // starts, since "A" sorts before "Alice".
            Collections.sort(list_tmp, comp);
            
            for(i=0;i<list_tmp.size();i++){
            	 Content_body content=list_tmp.get(i);
            	 HashMap<String, Object> map = new HashMap<String, Object>();
            	 // haveexist is the name already stored for this number. The first sorted row for
            	 // a number becomes its listItem row, and later rows with that number are left out
            	 // of listItem.
            	 String haveexist=(String) userlist.get(content.phonenumber);
            	 if(haveexist==null||content.phonenumber.equalsIgnoreCase("del"))
            	 {
            	    synchronized(GetPhoneBook.userlist){
            		  GetPhoneBook.userlist.put(content.phonenumber,content.username);
            		  GetPhoneBook.user_keyup_list.put(content.phonenumber,content.lookup_key);
                    }
            	    // For header rows this maps the letter to "del".
            	    user_namelist.put(content.username, content.phonenumber);
		            map.put("contactIcon", R.drawable.all_contact_icon);
		            map.put("name", content.username);
		            map.put("number", content.phonenumber);
		            map.put("operate_option", R.drawable.contact_to_call);
		            listItem.add(map);
            	 }
            	 else
            	 {
            		 // A repeated number replaces the stored name and lookup key only when the
            		 // stored name equals the number text, e.g. a contact named "5551234" whose
            		 // number is also "5551234".
            		 if(haveexist.equalsIgnoreCase(content.phonenumber))
            		 {
            	     	 synchronized(GetPhoneBook.userlist){
                	        GetPhoneBook.userlist.put(content.phonenumber,content.username);
                	        GetPhoneBook.user_keyup_list.put(content.phonenumber,content.lookup_key);
                         }
            		 }
            	 }
            }
            
            // Emptying list_tmp and resetting the flag lets the next call rebuild from scratch.
            list_tmp.clear();
            haveloadphonebook=0;
            Log.e(THIS_FILE, "getPhoneContacts .finish");
		}
		  
		/**
		 * Orders Content_body entries by name, ignoring case; if either name is null it returns -1
		 * rather than 0.
		 */
		public class ContentComparator implements Comparator<Object> {  
			  
			    @Override  
			    public int compare(Object o1, Object o2) {  
			    	int ret=-1;
			        Content_body c1 = (Content_body) o1;  
			        Content_body c2 = (Content_body) o2;  
			        if(c1.getKey()!=null&&c2.getKey()!=null)
			        {
			           if(c1.getKey().compareToIgnoreCase(c2.getKey())>0)
			              ret=1;
			           else if(c1.getKey().compareToIgnoreCase(c2.getKey())==0)
			              ret=0;
			           else
			        	  ret=-1;
			        }
			        return ret;
			    }  
			}
		
		/**
		 * One pending contact row or letter header; getKey returns the name, which drives both the
		 * sort and the initial-letter test.
		 */
		public class Content_body {
			public String username;
			public String phonenumber;
			public long titlepicid;
			public long indexpicid;
			public String lookup_key;
			
			public Content_body(String musername,String mphonenumber,long mtitlepicid,long mindexpicid,String lookup_key)
			{
				username=musername;
				phonenumber=mphonenumber;
				titlepicid=mtitlepicid;
				indexpicid=mindexpicid;
				this.lookup_key=lookup_key;
			}
            public String getKey()
            {
            	return username;
            }
		}
		
		 /**
		 * To get vCard method
		 */
		private void getVCF(String lookupKey) {
			// Reads the vCard for the lookup key through Contacts.CONTENT_VCARD_URI and appends it
			// to contacts.vcf in the root of external storage. A null or empty key does nothing,
			// and any failure is printed before the method returns.
			if (lookupKey != null && lookupKey.length() != 0) {
				Log.i(THIS_FILE, "getVCF:" + lookupKey);

				Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI,
						lookupKey);
				try {
					AssetFileDescriptor fd = mContext.getContentResolver()
							.openAssetFileDescriptor(uri, "r");
					FileInputStream fis = fd.createInputStream();
					// Read to the end: the declared length may be unknown, and one read call may
					// return only part of the text.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					while ((n = fis.read(buf)) != -1)
						bytes.write(buf, 0, n);
					fd.close();
					// The bytes become text with the platform default charset, and getBytes writes
					// them back out with that same default.
					String VCard = new String(bytes.toByteArray());
					String path = Environment.getExternalStorageDirectory()
							.toString()
							+ File.separator + "contacts.vcf";
					// The true flag opens the file in append mode, so repeated calls add cards
					// after earlier ones instead of replacing the file.
					FileOutputStream mFileOutputStream = new FileOutputStream(
							path, true);
					mFileOutputStream.write(VCard.toString().getBytes());
					Log.e("Vcard", VCard);
				} catch (Exception e1) {

					e1.printStackTrace();
				}
			}
		}

	
}
