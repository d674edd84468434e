/*
 * Activity screen that shows one chat group's members and lets the member listed first edit the
 * group, reporting membership changes as subject "11" XMPP packets sent to the groupmaster
 * address. onCreate reads the group name and the comma-separated member numbers from the launching
 * Intent, fills listItem_group and map_group, and wires the edit controls, the long-press listener
 * and the done listener only when the local user's number comes first. Adding members and picking
 * a photo return through onActivityResult, and removing one member goes through the
 * CallGroupMenberDel dialog; each path changes the same list and map, then refreshes
 * list_group_Adapter. Changes are also written to chat history through SaveMsgGroupToDb, and
 * photos are saved to external storage and uploaded on a background thread, with the saved name
 * kept in PhtofileName for later thumbnail URLs.
 */
package com.BelviLor.ui;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.Http_upload;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.Xmpp_MsgBody;
import com.BelviLor.utils.xmppsetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class EditGroup extends Activity {
	/**
	 * Log tag passed to every Log.d call in this class.
	 */
	private static final String THIS_FILE = "EditGroup";
	/**
	 * Backing rows for the member list, one map per member with "name", "number" and "contactIcon"
	 * keys; row 0 is drawn as the group master by GroupSimpleAdapter.
	 */
	ArrayList<HashMap<String, Object>> listItem_group = new ArrayList<HashMap<String, Object>>();
	/**
	 * Maps each member number to its name and is used only as a membership set, so a number picked
	 * again in the friend selector is not added twice.
	 */
	HashMap<String, Object> map_group = null;
	/**
	 * Timestamp pattern for the first half of generated photo file names; the millisecond clock is
	 * appended so that two saves in the same second still differ.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Local folder for saved thumbnails, set in onCreate with a trailing slash because SaveFile
	 * joins folder and name by plain concatenation.
	 */
	String xmpp_chat_filepath = "";
	/**
	 * Remote folder name, used both as the upload target and between the proxy address and the
	 * file name in the thumbnail URL.
	 */
	String picaddr = "/grouppicture/";
	/**
	 * Name of the last photo saved and uploaded in this session; it stays empty until one is
	 * saved, and an empty value means no thumbnail URL is sent.
	 */
	String PhtofileName = "";
	/**
	 * Server prefix read from resources and placed in front of picaddr and PhtofileName to build
	 * the thumbnail URL.
	 */
	String file_proxyaddress = "";
	/**
	 * Stored group icon bytes from column 4 of the group row, kept so the existing icon can be
	 * uploaded when members are added before any new photo has been chosen.
	 */
	byte []old_icon=null;
	/**
	 * Raw group name from the Intent; it may carry a "^" suffix, which is cut off for display but
	 * kept in the database keys and packets.
	 */
	String groupname_str="";
    /**
     * Created in onCreate and needed by getView and by every path that changes listItem_group,
     * which must call notifyDataSetChanged afterwards.
     */
    GroupSimpleAdapter list_group_Adapter=null;
    /**
     * Time of the last accepted delete press in CallGroupMenberDel; it lives on the activity, so
     * it spans every dialog instance.
     */
    long frist_press=0;
    /**
     * Local account number read from shared preferences in onCreate, compared against member
     * numbers to decide master rights and to skip the user's own row.
     */
    String getchatlocaluser; 
    /**
     * XMPP address every group packet is sent to, read from preferences with "groupmaster" as the
     * default.
     */
    String groupmaster;
	/**
	 * Returns the MD5 digest of the UTF-8 bytes of input as lowercase hex, always 32 characters;
	 * null input or a missing MD5 provider gives null, so callers keep a plain fallback name.
	 */
	private String gethashstring(String input) {
		if (input == null)
			return null;

		String hashString = null;
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.reset();
			instance.update(input.getBytes(Charset.forName("UTF8")));
			byte[] resultByte = instance.digest();
			hashString = new String(Hex.encodeHex(resultByte));

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashString;
	}

	/**
	 * Resolves a picked content Uri to a file path by reading the MediaStore DATA column of the
	 * first row; managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Assumes the query returned at least one row; the path is read from the first one.
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Writes bmpout as a JPEG at quality 100 to FilePath + FileName and returns the result of
	 * compress; any null argument returns false without touching the disk, and FilePath must end
	 * with a separator.
	 */
	private boolean SaveFile(Bitmap bmpout, String FilePath, String FileName)
			throws IOException {
		boolean save = false;

		if (FilePath == null || FileName == null || bmpout == null)
			return false;

		File Dir = new File(FilePath);

		// mkdir creates just the last folder level, so the parent directory has to exist already.
		if (!Dir.exists()) {
			Dir.mkdir();
		}
		// Any earlier file of the same name is deleted first, so a new save always starts from an
		// empty file.
		File tempf = new File(FilePath + FileName);
		if (Dir.exists())
			tempf.delete();

		File capturefile = new File(FilePath + FileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(capturefile));

		// The stream is flushed only after a successful compress, but it is closed in both cases;
		// an IOException from the stream reaches the caller.
		save = bmpout.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		if (save) {
			bos.flush();
		}
		bos.close();
		return save;
	}
	 /**
	  * Re-encodes the stored icon bytes, saves them under a fresh name and starts an upload
	  * thread; it also sets PhtofileName, so the caller can put a thumbnail URL in the packet it
	  * builds next.
	  */
	 void uploadpic( )
	 {
		 if(old_icon==null)
		    	return;
		//upload this pic 
		Bitmap bmpout1=BitmapFactory.decodeByteArray(old_icon, 0, old_icon.length);
		if(bmpout1==null)
			return;
		long datecurr = System.currentTimeMillis();
		
    	// The name is the formatted time, a dash and the millisecond clock, then hashed to 32 hex
    	// characters so it has a fixed length.
    	String PhtofileNametemp = formatter.format(new Date());
    	PhtofileName= PhtofileNametemp+"-"+datecurr;
    	PhtofileName = gethashstring(PhtofileName);
    	// If hashing failed, the readable time-based name is used as it is.
    	if (PhtofileName == null){
    		PhtofileName = PhtofileNametemp+"-"+datecurr;
    	}
		try {
			boolean calllomg_save = SaveFile(bmpout1,
					xmpp_chat_filepath, PhtofileName);
			if (calllomg_save) {
				// The upload runs off the UI thread; the caller does not wait for it.
				new Thread(new SendThunmFileToServerByHttp(
						xmpp_chat_filepath + PhtofileName)).start();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		    	
	 }
	/**
	 * Handles two results: request 201 is a picked image that becomes the new group icon, and
	 * request 200 with result code 10 carries members chosen in the friend selector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201) {
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					String selectedImagePath = getPath(selectedImageUri);
					if (selectedImagePath != null) {
						BitmapFactory.Options option = new BitmapFactory.Options();

						// A sample size of 2 decodes every second pixel in each direction, so a
						// 2000x1600 photo loads as 1000x800, a quarter of the memory.
						option.inSampleSize = 2;

						option.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeFile(
								selectedImagePath, option);
						if (bitmap == null) {
							Log.d(THIS_FILE, "Handle_existing_image bitmap :"
									+ bitmap);
						} else {
							// Crops and scales to 65x80 pixels; OPTIONS_RECYCLE_INPUT frees the
							// full decoded bitmap, so only bitmap_Thumb may be used after this.
							Bitmap bitmap_Thumb = ThumbnailUtils
									.extractThumbnail(bitmap, 65, 80,
											ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

							long datecurr = System.currentTimeMillis();

							String PhtofileNametemp = formatter
									.format(new Date());
							// Same naming scheme as uploadpic: formatted time, dash, milliseconds,
							// then MD5 hex, with the unhashed string kept if hashing fails.
							PhtofileName = PhtofileNametemp + "-" + datecurr;
							PhtofileName = gethashstring(PhtofileName);
							if (PhtofileName == null)
								PhtofileName = PhtofileNametemp + "-"
										+ datecurr;
							try {
								boolean calllomg_save = SaveFile(bitmap_Thumb,
										xmpp_chat_filepath, PhtofileName);
								if (calllomg_save) {
									// The button, the upload and the stored icon change only when
									// the file was saved, so a failed save leaves the old icon
									// everywhere.
									new Thread(new SendThunmFileToServerByHttp(
											xmpp_chat_filepath + PhtofileName)).start();
									Button addphto = (Button) EditGroup.this.findViewById(R.id.addphto);
									
									addphto.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmap_Thumb));
			    					// The thumbnail is stored as the group's icon under the raw
			    					// group name; if the database cannot be opened the method
			    					// returns, and the button has already been changed.
			    					DBAdapter database = new DBAdapter(EditGroup.this);
			    					try {
										database.open();
									} catch (SQLException e1) {
										return;
									}
			    					database.updateGroupIcon(groupname_str, bitmap_Thumb);
			    					database.close();
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		}else if (requestCode == 200) {
			// Result code 10 from the selector carries the chosen numbers and names; any other
			// result code is ignored.
			if(resultCode == 10)
			{
				String usernumberrecv=null;
				String usernamerecv=null;
				Bundle b=data.getExtras();
				if(b!=null)
				{
					usernumberrecv=b.getString("usernumber");
					usernamerecv=b.getString("username");
					if(usernumberrecv == null|| usernamerecv ==null)
						return;
					 // Numbers arrive comma-separated and names semicolon-separated, paired by
					 // index.
					 String[] arraynumber=usernumberrecv.split(",");
					 String[] arrayname=usernamerecv.split(";");
					 
					 // Stops at the shorter array, so with numbers "a,b,c" and names "A;B" only a
					 // and b are handled.
					 for(int i=0;i<arraynumber.length&&i<arrayname.length;i++)
					 {
						 Log.d(THIS_FILE, "SendGroupnumber:"+arraynumber[i]);
						 
						   if(arraynumber[i] != null)
						       {
							     // Numbers already present in map_group are skipped, which keeps
							     // current members from being listed twice.
							     if(map_group.get(arraynumber[i])==null)
							     {
						       // The local user is never added as a row, even if the selector
						       // returned that number.
						       if(!getchatlocaluser.equalsIgnoreCase(arraynumber[i]))
						       {
									HashMap<String, Object> getmap=new HashMap<String, Object>();
									
									 getmap.put("name", arrayname[i]);
									getmap.put("number", arraynumber[i]);
									Bitmap contactPhoto = BitmapFactory.decodeResource(getResources(),
										      R.drawable.all_contact_icon);
									getmap.put("contactIcon", contactPhoto);
									map_group.put(arraynumber[i], arrayname[i]);
									listItem_group.add(getmap);
						       }	 
							     }	
						       }
					 }
					 // The adapter is refreshed whenever anything arrived, even if every number
					 // was skipped.
					 if(arraynumber.length>0)
						 list_group_Adapter.notifyDataSetChanged();
					 
					
						String getsharename1 = getResources().getString(R.string.pres_share_name);
						if(getsharename1 == null)
							getsharename1 = "comnet_pres_share";
							
							final SharedPreferences spa = getSharedPreferences(getsharename1, 
									Activity.MODE_PRIVATE);
							// This local variable hides the field of the same name for the rest of
							// the branch; preferences are read again, and a missing username stops
							// before anything is sent.
							String getchatlocaluser = spa.getString("username", "none");
						if(	getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null)
							return; 	
						
							
						
							String groupname=groupname_str;	
							
							 String groupinfo=null;
							 String usernumber="";
							 String username="";
							 
							 // No packet is built without a group name or with an empty member
							 // list.
							 if (groupname == null || groupname.length() == 0
										|| listItem_group.size() == 0)
									return;   
							// Builds number and name strings with a trailing separator each, so
							// members a and b give "a,b," and "A;B;".
							for (int i = 0; i < listItem_group.size(); i++) {
								HashMap<String, Object> userinfo = listItem_group
										.get(i);
								if (userinfo != null) {
	                               
										usernumber = usernumber+userinfo.get("number")+",";
										username = username+userinfo.get("name")+";";
								
								}
							}
							 DBAdapter database = new DBAdapter(this);
								try {
									database.open();
								} catch (SQLException e) {
									return;
								}
						// Group info is rewritten with the full member list, including the new
						// members, before the packet is sent.
						if(database!=null&&database.isOpen())
						{
							database.updateGroupInfo(groupname, username,usernumber);
						} 
						    String SendMsg=getResources().getString(R.string.send_group_msg);
				       	    String SendMsgexist=getResources().getString(R.string.xmpp_add_group_join);
				       	    // The history text and packet body are the received names followed by
				       	    // the join text from resources.
				       	    SendMsgexist=usernamerecv+SendMsgexist;
				     		String group_show_name=groupname_str;
				     		// Shows only the part before the first "^": "team^42" becomes "team";
				     		// a "^" at index 0 or no "^" at all keeps the whole name.
				     		int end=groupname_str.indexOf("^");
				     		if(end>0)
				     			group_show_name=groupname_str.substring(0, end);
				     	    
				       	    
				       	    SendMsg=SendMsg+group_show_name;
						    
					   		 String[] array=usernumber.split(",");
					   		 String[] arrayname_total=username.split(";");

					   		Bitmap phtobmp=null;
					   		//upload picture if  not  uploaded
					   		if(PhtofileName==null||PhtofileName.length()<=0)
					   		{
					   	     // When no photo was uploaded this session, the stored icon is
					   	     // uploaded now so the packet below can carry a thumbnail URL;
					   	     // uploadpic sets PhtofileName synchronously.
					   	     if(old_icon!=null)
					   	     {
					   	    	 uploadpic();
					   	     }
					   	    // Blocks the UI thread for one second, giving the upload thread a head
					   	    // start before the packet that points at the file is sent.
					   	    try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					   		} 
					   		 
					   		// split drops the trailing empty string, so "a,b," gives 2 entries and
					   		// groupaccount equals the member count.
					   		int groupaccount=array.length;
					   		String xmpp_msg_tag = xmppsetting.GetpacketID();
							 HashMap<String, Object> map = new HashMap<String, Object>();
							 // indexOf is a substring test; if the local number is absent it is
							 // put first in the member list, otherwise it already counts there,
							 // and groupaccount is reduced by one.
							 if(usernumber.indexOf(getchatlocaluser)<0)
					       	 {
					       	  groupinfo="name["+groupname+"]"+"member["+getchatlocaluser+","+usernumber+"]"+"memberadd["+usernumberrecv+"]";
					       	 }	 
					       	 else
					       	 {
					       		groupaccount--;
					       	  groupinfo="name["+groupname+"]"+"member["+usernumber+"]"+"memberadd["+usernumberrecv+"]";
					         }
					       	
					       	 // Subject "11" marks a group control packet; groupinfo carries
					       	 // name[...], member[...] and memberadd[...] with only the newly
					       	 // chosen numbers in memberadd.
					       	 map.put("subject", "11");
							   map.put("groupname", groupname);// group name
							   map.put("groupinfo", groupinfo);// group member
							   map.put("usernameadd", usernamerecv);
							   map.put("usernumberadd", usernumberrecv);
							   DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
								long datecurr2 = System.currentTimeMillis();
								String calldate_day= formatdate2.format(new Date(datecurr2));
								String  thumbnailurl=picaddr;
								// The URL is proxy address + "/grouppicture/" + file name, added
								// only once a file name exists.
								if(PhtofileName!=null&&PhtofileName.length()>0)
							   	map.put("thumbnailurl", file_proxyaddress+thumbnailurl+PhtofileName);
							   map.put("groupmsgfrom", getchatlocaluser);
					       	 if (xmpp_msg_tag != null)
					    		map.put("msgid",xmpp_msg_tag);

					    	 Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
								      R.drawable.group1);
							// The join notice is stored as an outgoing group message before the
							// packet is sent, using the open database that is closed below.
							SaveMsgGroupToDb(SendMsgexist, xmpp_msg_tag,
									phtobmp, groupname, 
									phoneicon, getchatlocaluser, database);
							// Every group packet goes to the groupmaster address, not to the
							// members one by one.
							xmppsetting.sendPacket_Voice_Msg(groupmaster,SendMsgexist, "11", map);
							// The stored message row is tagged by packet id with the member count
							// and with the names and numbers added.
							database.updategroupmembernumber(xmpp_msg_tag, groupaccount);
							// record the names and numbers of the added members
							database.updategroupaddgroupinfo(xmpp_msg_tag,usernamerecv,usernumberrecv );
							
							database.close();
					 
					     // Tells listeners that chat data changed so they can reload.
					     Intent notifyservice = new Intent(
							"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
							notifyservice.putExtra("notify", "notify-change");
							sendBroadcast(notifyservice);	 
								
				}
		}
		}

	}

	/**
	 * Builds the member list from the Intent's "SendGroupnumber" extra, loads the stored icon, and
	 * wires listeners; master-only listeners are attached only when resend_group_btn is left
	 * visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editgroup);
		file_proxyaddress = getResources().getString(R.string.file_proxyaddress);
		// Thumbnails go to a BelviLor folder at the root of external storage.
		xmpp_chat_filepath = Environment.getExternalStorageDirectory()
				.toString() + "/BelviLor/";
		
		
		String getsharename1 = getResources().getString(R.string.pres_share_name);
		if(getsharename1 == null)
			getsharename1 = "comnet_pres_share";
			
		final SharedPreferences spa = getSharedPreferences(getsharename1, 
				Activity.MODE_PRIVATE);
		
		// Both values come from the same preference file named by the pres_share_name resource.
		getchatlocaluser= spa.getString("username", "none"); 
		groupmaster=spa.getString("groupmaster", "groupmaster"); 
		// Without a stored username the method returns after setContentView, so no list, adapter
		// or listeners are set up.
		if(getchatlocaluser.equalsIgnoreCase("none")|| getchatlocaluser==null)
			{Log.d(THIS_FILE, "getchatlocaluser:" + getchatlocaluser);
			return; 
			}
		// Fresh containers make each onCreate start from the Intent's member list alone.
		map_group = new HashMap<String, Object>();
		map_group.clear();
		listItem_group = new ArrayList<HashMap<String, Object>>(); 
		TextView groupname = (TextView) EditGroup.this.findViewById(R.id.groupname);
		TextView username = (TextView) EditGroup.this.findViewById(R.id.username);
		final Button add_friends = (Button) EditGroup.this.findViewById(R.id.add_friends);
		
		Button addphto = (Button) EditGroup.this.findViewById(R.id.addphto);
		
		final Button resend_group_btn = (Button) EditGroup.this.findViewById(R.id.resend_group_btn);
		Button del_group = (Button) EditGroup.this.findViewById(R.id.del_group);
	
		// The launching Intent must supply "groupname"; indexOf is called on it directly below.
		groupname_str = getIntent().getStringExtra("groupname");
		String group_show_name=groupname_str;
		int end=groupname_str.indexOf("^");
		if(end>0)
			group_show_name=groupname_str.substring(0, end);
		groupname.setText(group_show_name);
		username.setText(group_show_name);
		DBAdapter database = new DBAdapter(EditGroup.this);

		try {
			database.open();
		} catch (SQLException e) {
			database=null;
		}
		if (database != null && database.isOpen()) {
			
			// Column 4 of the group row holds the icon bytes; when present they are decoded onto
			// the photo button.
			Cursor cvget = database.GetGroupInfoBygroupname(groupname_str);
			if (cvget != null) {
				if (cvget.getCount() > 0) {
					cvget.moveToFirst();
					 byte[] cc=cvget
					 .getBlob(4);
					 
					 if(cc!=null)
					 {
						 Bitmap bmpout1=BitmapFactory.decodeByteArray(cc, 0, cc.length);
						 addphto.setBackgroundDrawable(new BitmapDrawable(getResources(),bmpout1));
					 }
	
				 // Kept even when null, so uploadpic returns at once for a group with no stored
				 // icon.
				 old_icon=cvget
				 .getBlob(4);
				}
				cvget.close();
			}
		}
		String SendGroupnumber = getIntent().getStringExtra("SendGroupnumber");
		ListView groupmember_listview = (ListView) findViewById(R.id.groupmember_listview);
		
		// An empty string still splits to one entry, [""], whose first entry never matches the
		// local user, so the screen opens in read-only mode.
		if(SendGroupnumber==null)
			SendGroupnumber="";
		int meber_position=SendGroupnumber.indexOf(getchatlocaluser);
		// The first number in the list marks the group master; it is compared with the local user
		// below.
		String[] array = SendGroupnumber.split(",");
	
		for(int i=0;i<array.length;i++)
		{
			Log.d(THIS_FILE, "SendGroupnumber:"+array[i]+" getchatlocaluser:"+getchatlocaluser);
		   // Always checks array[0], so on every pass the screen is read-only unless the local
		   // user is first: edit buttons are disabled and the resend, delete and add-user controls
		   // are hidden.
		   if(!getchatlocaluser.equalsIgnoreCase(array[0]))
		     {
			   ImageButton group_chat_adduser  = (ImageButton) EditGroup.this.findViewById(R.id.group_chat_adduser);
			   addphto.setClickable(false);
			   addphto.setEnabled(false); 
			   add_friends.setClickable(false);
			   add_friends.setEnabled(false); 
			   resend_group_btn.setVisibility(View.GONE);
			   del_group.setVisibility(View.GONE);
			   // The read-only title shows the current count out of 50, such as "team (3/50)".
			   add_friends.setText(group_show_name+" ("+array.length+"/50)");
			   group_chat_adduser.setVisibility(View.GONE);
		     }
			HashMap<String, Object> getmap=new HashMap<String, Object>();
			//get username by number
			
			
			String getusername=GetPhoneBook.GetuernameBynumber(array[i]);
			 if(getusername==null)
			 {
					getusername="Unknown";
			}
			 getmap.put("name", getusername);
			getmap.put("number", array[i]);
			 Bitmap contactPhoto = BitmapFactory.decodeResource(getResources(),
				      R.drawable.all_contact_icon);
			getmap.put("contactIcon", contactPhoto);
			// Both containers get every member, including the local user, so the duplicate check
			// in onActivityResult also covers existing members.
			map_group.put(array[i], getusername);
			listItem_group.add(getmap);
		}
		// The "datetime" key is bound to R.id.datetime, but the rows built here never set it, so
		// GroupSimpleAdapter shows it empty.
		list_group_Adapter = new GroupSimpleAdapter(EditGroup.this,
				listItem_group, R.layout.group_item, new String[] {
						"contactIcon", "name", "number", "datetime" }, new int[] {
						R.id.contactIcon, R.id.name, R.id.phonenumber,R.id.datetime });
		groupmember_listview.setAdapter(list_group_Adapter);
		// A tap opens the contact share screen for that member with a vCard holding the row's name
		// and number.
		groupmember_listview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listItem_group.size() <= position) {
    				return ;
    			}
				String Delnumber = (String) listItem_group.get(position).get(
    					"number");
				String name = (String) listItem_group.get(position).get(
    					"name");
    			 Intent sharecontact = new Intent(EditGroup.this,
 		                view_sharecontactinfo.class);
 					sharecontact.putExtra("Sendernumber",Delnumber);
 					sharecontact.putExtra("qrcode","1");

 		        
 					// Builds a one-phone vCard; createVCard may throw VCardException, in which
 					// case the share screen is not started.
 					ContactStruct contact=new ContactStruct();
 					  VCardComposer composer;
 					composer = new VCardComposer();
 					contact.name=name;
 					contact.addPhone(1,Delnumber, null, true);
 					 String vcardString ;
 					try {
 						vcardString = composer.createVCard(contact,2);
 						sharecontact.putExtra("vcardString",vcardString);
 						sharecontact.putExtra("message_text",vcardString);
 						startActivity(sharecontact);
 					} catch (VCardException e) {
 						e.printStackTrace();
 					}
			}
			
		});
		// Only the group master gets long-press removal, because resend_group_btn is hidden for
		// everyone else.
		if(resend_group_btn.getVisibility() == View.VISIBLE)
		groupmember_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (listItem_group.size() <= position) {
		    				return false;
		    			}
						String Delnumber = (String) listItem_group.get(position).get(
		    					"number");
						String name = (String) listItem_group.get(position).get(
		    					"name");
						// The user's own row cannot be removed this way.
						if (Delnumber.equalsIgnoreCase(getchatlocaluser)){
							
							return false;
						}
						// The dialog keeps the row position and number, and it uses them later to
						// change listItem_group and map_group.
						final CallGroupMenberDel cd= new CallGroupMenberDel(EditGroup.this,groupname_str,position,Delnumber,name);
						 Window window = cd.getWindow();
						// With RIGHT|TOP gravity the window manager reads lp.x as a distance from
						// the right edge and lp.y from the top, not as absolute coordinates.
						window.setGravity(Gravity.RIGHT | Gravity.TOP);
						
						WindowManager.LayoutParams lp = window.getAttributes();
						// place the dialog at the pressed item's position
					        int [] location = new int[2]; 
					        view.getLocationInWindow(location);  
					        Log.d(THIS_FILE,"setOnItemLongClickListener x:"
							+location[0]+" Y:"+location[1]);
					    	// The pressed row's window position becomes the dialog offset.
					    	lp.x= location[0];
							lp.y= location[1];
					        window.setAttributes(lp);
						cd.show();
						return true;
					}

				});
		
		Button advancesetting_done = (Button) findViewById(R.id.advancesetting_done);
    	// The done button is wired only for the master; for others it has no click listener.
    	if(resend_group_btn.getVisibility() == View.VISIBLE)
    	advancesetting_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
		     // When no photo was saved this session, done simply closes the screen without sending
		     // anything.
		     if(PhtofileName!=null&&PhtofileName.length()>0)
		     {}
		     else
		    	 {
		    	 finish();
		    	 return;
		    	 }
				String getsharename1 = getResources().getString(R.string.pres_share_name);
				if(getsharename1 == null)
					getsharename1 = "comnet_pres_share";
				
				final SharedPreferences spa = getSharedPreferences(getsharename1, 
						Activity.MODE_PRIVATE);
				String getchatlocaluser = spa.getString("username", "none");
			if(	getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null)
				return; 	
				
				
			
				String groupname=groupname_str;	
				
				 String groupinfo=null;
				 String usernumber="";
				 String username="";
				 
				 if (groupname == null || groupname.length() == 0
							|| listItem_group.size() == 0)
						return;   
				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> userinfo = listItem_group
							.get(i);
					if (userinfo != null) {
                       
							usernumber = usernumber+userinfo.get("number")+",";
							username = username+userinfo.get("name")+";";
					
					}
				}
				 DBAdapter database = new DBAdapter(EditGroup.this);
					try {
						database.open();
					} catch (SQLException e) {
						return;
					}
			
			    String SendMsg=getResources().getString(R.string.send_group_msg);
	               
				String group_show_name=groupname_str;
				int end=groupname_str.indexOf("^");
				if(end>0)
					group_show_name=groupname_str.substring(0, end);
			    
			    SendMsg=SendMsg+group_show_name;
			    
				 String[] array=usernumber.split(",");
				 String[] arrayname_total=username.split(";");
				  int groupaccount=array.length;
				  String xmpp_msg_tag = xmppsetting.GetpacketID();
					 HashMap<String, Object> map = new HashMap<String, Object>();
					 // On done, memberadd holds the local user rather than new members, and the
					 // member count is handled as in onActivityResult.
					 if(usernumber.indexOf(getchatlocaluser)<0)
			       	 {
			       	  groupinfo="name["+groupname+"]"+"member["+getchatlocaluser+","+usernumber+"]"+"memberadd["+getchatlocaluser+"]";
			       	 }	 
			       	 else
			       	 {
			       		groupaccount--;
			       	  groupinfo="name["+groupname+"]"+"member["+usernumber+"]"+"memberadd["+getchatlocaluser+"]";
			         }
				   map.put("subject", "11");
				   map.put("groupname", groupname);// group name
				   map.put("groupinfo", groupinfo);// group member
				   if (xmpp_msg_tag != null)
			    		map.put("msgid",xmpp_msg_tag);
				   map.put("groupmsgfrom", getchatlocaluser);
				   DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
					long datecurr2 = System.currentTimeMillis();
					String calldate_day= formatdate2.format(new Date(datecurr2));
					String  thumbnailurl=picaddr;
					if(PhtofileName!=null&&PhtofileName.length()>0)
				   	map.put("thumbnailurl", file_proxyaddress+thumbnailurl+PhtofileName);
			       

		    	 Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
							      R.drawable.group1);
									
										
											// Stores the group notice as an outgoing message with
											// no thumbnail bitmap, then sends the same text to the
											// groupmaster address.
											SaveMsgGroupToDb(SendMsg, xmpp_msg_tag,
													null, groupname, 
													phoneicon, getchatlocaluser, database);
											xmppsetting.sendPacket_Voice_Msg(groupmaster,SendMsg, "11", map);
									
										database.updategroupmembernumber(xmpp_msg_tag, groupaccount);
										database.close();
										
									Intent notifyservice = new Intent(
											"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
									notifyservice.putExtra("notify", "notify-change");
									sendBroadcast(notifyservice);	
			
			// Closes the screen only after the packet has been sent and the history has been
			// saved.
			finish();
		
		
		
			}
		    		
    	});
    	
    	
    	// Resends the current group info, same as done but with no photo gate, and the screen
    	// stays open afterwards.
    	resend_group_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				String getsharename1 = getResources().getString(R.string.pres_share_name);
				if(getsharename1 == null)
					getsharename1 = "comnet_pres_share";
				
				final SharedPreferences spa = getSharedPreferences(getsharename1, 
						Activity.MODE_PRIVATE);
				String getchatlocaluser = spa.getString("username", "none");
			if(	getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null)
				return; 	
				
				
			  
				
				String groupname=groupname_str;	
				
				 String groupinfo=null;
				 String usernumber="";
				 String username="";
				 
				 if (groupname == null || groupname.length() == 0
							|| listItem_group.size() == 0)
						return;   
				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> userinfo = listItem_group
							.get(i);
					if (userinfo != null) {
                       
							usernumber = usernumber+userinfo.get("number")+",";
							username = username+userinfo.get("name")+";";
					
					}
				}
				 DBAdapter database = new DBAdapter(EditGroup.this);
					try {
						database.open();
					} catch (SQLException e) {
						return;
					}
			
			    String SendMsg=getResources().getString(R.string.send_group_msg);
	               
				String group_show_name=groupname_str;
				int end=groupname_str.indexOf("^");
				if(end>0)
					group_show_name=groupname_str.substring(0, end);
			    
			    SendMsg=SendMsg+group_show_name;
			    
				 String[] array=usernumber.split(",");
				 String[] arrayname_total=username.split(";");
				  int groupaccount=array.length;
				  String xmpp_msg_tag = xmppsetting.GetpacketID();
					 HashMap<String, Object> map = new HashMap<String, Object>();
					 if(usernumber.indexOf(getchatlocaluser)<0)
			       	 {
			       	  groupinfo="name["+groupname+"]"+"member["+getchatlocaluser+","+usernumber+"]"+"memberadd["+getchatlocaluser+"]";
			       	 }	 
			       	 else
			       	 {
			       		groupaccount--;
			       	  groupinfo="name["+groupname+"]"+"member["+usernumber+"]"+"memberadd["+getchatlocaluser+"]";
			         }
				   map.put("subject", "11");
				   map.put("groupname", groupname);// group name
				   map.put("groupinfo", groupinfo);// group member
				   if (xmpp_msg_tag != null)
			    		map.put("msgid",xmpp_msg_tag);
				   map.put("groupmsgfrom", getchatlocaluser);
				   DateFormat formatdate2 = new SimpleDateFormat("/yyyy/MM/");
					long datecurr2 = System.currentTimeMillis();
					String calldate_day= formatdate2.format(new Date(datecurr2));
					String  thumbnailurl=picaddr;
					if(PhtofileName!=null&&PhtofileName.length()>0)
				   	map.put("thumbnailurl", file_proxyaddress+thumbnailurl+PhtofileName);
			       

		    	 Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
							      R.drawable.group1);
									
										
											SaveMsgGroupToDb(SendMsg, xmpp_msg_tag,
													null, groupname, 
													phoneicon, getchatlocaluser, database);
											xmppsetting.sendPacket_Voice_Msg(groupmaster,SendMsg, "11", map);
									
										database.updategroupmembernumber(xmpp_msg_tag, groupaccount);
										database.close();
										
									Intent notifyservice = new Intent(
											"com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
									notifyservice.putExtra("notify", "notify-change");
									sendBroadcast(notifyservice);	
			
			}
		    		
    	});

		// Announces that the local user leaves with memberdel[local user], then deletes the group
		// row and its chat history and returns result 50.
		del_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				String groupname=groupname_str;	
				
				 String groupinfo=null;
				 String usernumber="";
				 String username="";

				String getsharename1 = getResources().getString(R.string.pres_share_name);
				if(getsharename1 == null)
					getsharename1 = "comnet_pres_share";
				final SharedPreferences spa = getSharedPreferences(getsharename1, 
						Activity.MODE_PRIVATE);
				String getchatlocaluser = spa.getString("username", "none");
				if(	getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser==null
						||groupname==null|| groupname.length()==0||listItem_group.size()==0)
					return; 	

				for (int i = 0; i < listItem_group.size(); i++) {
					HashMap<String, Object> userinfo = listItem_group
							.get(i);
					if (userinfo != null) {
                       
							usernumber = usernumber+userinfo.get("number")+",";
							username = username+userinfo.get("name")+";";
					
					}
				}
				String Sendgroupnumber=usernumber;
				String SendMsg=getResources().getString(R.string.delete_group_msg);

				String[] array=Sendgroupnumber.split(",");

				
				HashMap<String, Object> map = new HashMap<String, Object>();
			     // The delete packet names only the local user in memberdel, not the whole member
			     // list.
			     groupinfo="name["+groupname+"]"+"memberdel["+getchatlocaluser+"]";
			    map.put("subject", "11");
				 map.put("groupname", groupname);// group name
				 map.put("groupinfo", groupinfo);// group member
				 map.put("groupmsgfrom", getchatlocaluser);
			
				String groupmaster_str=getResources().getString(R.string.groupmaster);
				// The message text is the group master label, the local number in parentheses,
				// then the delete text.
				SendMsg=groupmaster_str+"("+getchatlocaluser+")"+SendMsg;
				
				// The packet is sent before the database is opened, so it goes out even if the
				// local deletion fails.
				xmppsetting.sendPacket_Voice_Msg(groupmaster,SendMsg, "11", map);

				DBAdapter database = new DBAdapter(EditGroup.this);
				try {
					database.open();
				} catch (SQLException e) {
					return;
				}
				// Group info and the chat history are both keyed by the raw group name.
				database.DelGroupInfoBygroupname(groupname);
				database.deleteOneUserhistory(groupname);
				database.close();
				Intent Intent_chat_user = getIntent();
				
				// Result code 50 tells the caller that the group was deleted, unlike 40 from the
				// back key.
				setResult(50, Intent_chat_user);
				
				finish();
			}
		});		
		// Opens the friend selector, and the picks come back as request 200 in onActivityResult.
		add_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(EditGroup.this,selcet_group_chat_friends.class);
				
				intent.putExtra("groupname", groupname_str);
				intent.putExtra("operate", add_friends.getText().toString());
				// The current member count is passed as a string, which includes the local user's
				// row.
				intent.putExtra("groupnumber", ""+listItem_group.size());
				startActivityForResult(intent, 200);
				
			}
		});		
		// Opens a chooser for any image type, and the pick comes back as request 201.
		addphto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				EditGroup.this.startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), 201);
			}
		});

	}
	/**
	 * SimpleAdapter subclass that fills rows through a ViewHolder and marks row 0 as the group
	 * master.
	 */
	public class GroupSimpleAdapter extends SimpleAdapter {
		Context mcontext;

		public GroupSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions past the adapter's count are passed to SimpleAdapter's own getView.
			if (list_group_Adapter.getCount() <= position) {
				return super.getView(position, convertView, parent);
			}
			final ViewHolder holder;

			// Views are found once per inflated row and cached in its tag, then reused when the
			// list recycles a row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.group_item, null);

				holder = new ViewHolder();
				 holder.title_icon = (ImageView) convertView
				 .findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView
						.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				 holder.datetime = (TextView) convertView
							.findViewById(R.id.datetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> content = (Map<String, Object>) list_group_Adapter
					.getItem(position);

			if (content != null) {

						
						 String username = (String) (content.get("name"));

				if (username == null) {
					username = "";
				}
				

				String usernumber = (String) (content.get("number"));
				if (usernumber == null) {
					usernumber = "";
				}

				// Missing values become empty text, so a row never shows "null".
				String datetime = (String) (content.get("datetime"));

				if (datetime == null) {
					datetime = "";
				}
			
					holder.username.setText(username);
					holder.phonenumber.setText(usernumber);
					holder.datetime.setText(datetime);
					holder.datetime.setVisibility(View.GONE);
					
					// The first row is labelled "Self" with the group master text shown at size
					// 20, whatever number it holds; other rows hide that field.
					if(position==0)
					{
					
					 holder.username.setText("Self");
					 holder.datetime.setText(R.string.groupmaster);
					 holder.datetime.setTextSize(20);
					 holder.datetime.setVisibility(View.VISIBLE);
					}

			}

			return convertView;

		}
	}
	/**
	 * Per-row view cache stored in the row's tag by getView.
	 */
	public static class ViewHolder {
		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public TextView datetime;
		
	}
	/**
	 * On back, returns result 40 with the current member numbers, comma-joined with a trailing
	 * comma, for example "a,b,", so the caller sees additions and removals.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String usernumber="";
			for (int i = 0; i <listItem_group.size(); i++) {
				HashMap<String, Object> userinfo = listItem_group
						.get(i);
				if (userinfo != null) {
                   
						usernumber = usernumber+userinfo.get("number")+",";
				
				}
			}
				
			
			Intent Intent_chat_user = getIntent();
			
			Intent_chat_user.putExtra("number", usernumber);
			setResult(40, Intent_chat_user);
		}
		// The default handling still runs, so the back key closes the screen after the result is
		// set.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runnable that uploads one saved file to the picaddr folder; any exception is printed and the
	 * thread ends.
	 */
	class SendThunmFileToServerByHttp implements Runnable {
		private String FileAddr;

		public SendThunmFileToServerByHttp(String FileAddr) {
			this.FileAddr = FileAddr;
		}

		public void run() {
			try {
				Http_upload.UpLoadPicToServer(FileAddr, EditGroup.this, picaddr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Stores SendMsg as an outgoing group message in chat history through the given open database
	 * and always returns 0; the caller opens and closes the database.
	 */
	int SaveMsgGroupToDb(String SendMsg, String msgid,
			Bitmap thumbnailjpg, String sendername,Bitmap  phoneicon, String msgfrom,
			DBAdapter database) {
		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + SendMsg);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();

		String sendernamefromphonebook = null;

		// These local values are passed on to FillBody unchanged: "B" as the update indicator and
		// null for fields group notices do not use.
		String updateindicator = "B";

		String msgrec = null;
		String groupowner = null;

		String celldisplaytype = null;
		String actualfilesize = null;
		String geolocation = null;

		String thumbnailurl = null;

		String datettimeformat = getResources().getString(
				R.string.xmpp_chat_datetime_format);

		// The sender field is the group name, "O" marks outgoing, and the timestamp uses the chat
		// datetime format from resources.
		sendXmpp_body.FillBody(sendername, "O", TimeRender.getDate(datettimeformat),
				SendMsg, "0", sendernamefromphonebook,
				updateindicator, msgid, msgrec, groupowner, thumbnailurl,
				thumbnailjpg, celldisplaytype, actualfilesize, geolocation,phoneicon);

		sendXmpp_body.setUnreadmsgacc("0");
		sendXmpp_body.setIsgroup("1");
		sendXmpp_body.setMsgfrom(msgfrom);
		
		sendXmpp_body.setSendnumber(sendername);
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,
				SendMsg, sendername, "O",  phoneicon, TimeRender.getDate(datettimeformat),
				sendXmpp_body, "OUTGOING");
		// If DB_DATA_OP returns no values, nothing is inserted and the method still returns 0.
		if (cv != null)
			database.insertchathistory(cv);
		return 0;
	}
	  /**
	   * Updates the stored member list for a group, inserting the row if it does not exist yet,
	   * with "no" in the name field.
	   */
	  private void process_group_info(String groupname,String groupinfo)
	    {
		  
		Log.d(THIS_FILE, "process_group_info groupname: "+groupname+" groupinfo:"+groupinfo);

		
		
		int localIndex,beginsqbaq,endsqbaq;
		String usernumber="";
		// For "name[g]member[a,b]" this takes the text between the next "[" and "]", giving "a,b".
		localIndex=groupinfo.indexOf("member[",0);
		if(localIndex>=0)
	    {
			beginsqbaq=groupinfo.indexOf("[",localIndex);
			endsqbaq=groupinfo.indexOf("]",localIndex);
			 usernumber=groupinfo.substring(beginsqbaq+1, endsqbaq);
	    }
		else
	    {
			// Strings with no "member[" part, such as the plain list from CallGroupMenberDel, are
			// stored as they are.
			usernumber=groupinfo;
         }		
		Log.d(THIS_FILE, "process_group_info groupname: "+groupname+" usernumber:"+usernumber);


		ContentValues cv = DB_DATA_OP.ValuesForGroupInfo(groupname,
				"no", usernumber);

		if (cv != null) {

			DBAdapter database = new DBAdapter(this);
			try {
				database.open();
				Cursor c = database
						.GetGroupInfoBygroupname(groupname);
				// Any existing row for the group is updated instead of inserting a second one.
				if(c!=null&&c.getCount()>0)
				{
					database.updateGroupInfo(groupname, "no", usernumber);
				}else
				database.InsertGroupInfo(cv);
				if(c!=null)
					c.close();
				database.close();

			} catch (SQLException e) {
				return;
			}

		}
	    
}

	/**
	 * Small dialog, anchored at a pressed row, that removes that member from the stored group, the
	 * master's packet stream and the on-screen list.
	 */
	private class CallGroupMenberDel extends Dialog {
		private Button btn_vsc_del_one=null;
		private String sendnumber="";
		private String username="";
		private String groupname="";
		/**
		 * Row index captured at long-press time; it is skipped when rebuilding the list and
		 * removed from listItem_group.
		 */
		private int position=0;
		String isgroup="";
		public CallGroupMenberDel(Context context,String groupname,int position,String sendnumber,String username) {
			super(context);
			this.groupname=groupname;
			this.sendnumber=sendnumber;
			this.position=position;
			this.username=username;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The title feature has to be requested before setContentView, or Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.exit_group);
			btn_vsc_del_one=(Button)findViewById(R.id.callsessiondelone);
			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				// ignore presses within 800 ms of the previous one
				long currtime= System.currentTimeMillis();
				// Presses within 800 ms of the last accepted one are dropped, so a double tap
				// removes only one member.
				if(
						(currtime-frist_press)<800)
				{
					return;
				}
				frist_press=currtime;
				     String usernumber="";
					 // Joins every other member's number with commas and no trailing comma;
					 // members [m, a, b] with position 1 give "m,b".
					 for (int i = 0; i <listItem_group.size(); i++) {
							HashMap<String, Object> userinfo = listItem_group
									.get(i);
							if (userinfo != null && i != position) {
		                       if(usernumber.length()==0||usernumber==null)
		                       {
									usernumber = (String) userinfo.get("number");
		                       }
		                       else
		                       {
		                    	   usernumber = usernumber+","+userinfo.get("number");
		                       }
							}
						}
					// The database is updated before the packet is sent and before the row is
					// removed from the screen.
					process_group_info(groupname,usernumber); 	
					String groupinfo=null;
					HashMap<String, Object> map = new HashMap<String, Object>();
				       	 // The packet names only the removed number in memberdel, and its text is
				       	 // the removed name followed by the delete text.
				       	 groupinfo="name["+groupname+"]"+"memberdel["+sendnumber+"]";
						   map.put("subject", "11");
						   map.put("groupname", groupname);// group name
						   map.put("groupinfo", groupinfo);// group member
						   map.put("groupmsgfrom", getchatlocaluser);
						   String SendMsg=getResources().getString(R.string.delete_group_msg);
							String groupmaster_str=getResources().getString(R.string.groupmaster);
							SendMsg=username+SendMsg;
						   // No packet is sent when the removed number is the local user.
						   if(!getchatlocaluser.equalsIgnoreCase(sendnumber))
						    xmppsetting.sendPacket_Voice_Msg(groupmaster,SendMsg, "11", map);
						   // remove this user from the list
						   if(position<listItem_group.size())
							    listItem_group.remove(position);
						   // The number is also taken out of map_group, so it can be added again
						   // through the friend selector.
						   map_group.remove(sendnumber);
						    // The adapter may be null if onCreate returned early, so it is checked
						    // before refreshing.
						    if(list_group_Adapter!=null)
						     list_group_Adapter.notifyDataSetChanged();
						    dismiss();
		   
			}
			});
		
		}
	}

}
