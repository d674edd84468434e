/*
 * Activity that lets the user pick several contacts from a letter-grouped list and forwards one
 * message, whether text or a file described by the launching Intent's extras, to each of them over
 * XMPP. onCreate builds the list from the contact table and the phone book, then wires up the
 * prefix filter and the send button. onResume takes a one-time backup list from GetPhoneBook, and
 * the filter later rebuilds the shown rows from that backup. ChatUserSimpleAdapter binds rows and
 * records checked rows in sendgroupuser, which the send handler walks to store history, send
 * packets, record file info and broadcast a change notice. The database opened in onCreate is
 * closed in onDestroy.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.ContactsInfo;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.Xmpp_MsgBody;
import com.BelviLor.utils.xmppsetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class transferxmppmsg extends Activity {

	private static final String THIS_FILE = "transferxmppmsg";
	ListView broadcast_listview = null;
	EditText broadcast_contactindex = null;
	ChatUserSimpleAdapter listItem_broadcast_Adapter =null;  

	Button xmpp_broadcast_send = null;
	private DBAdapter database = null;
	/**
	 * Rows the user has checked; the checkbox listener adds and removes entries, and the send
	 * handler reads them, using each entry's "name" and "mapnumber".
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * Backing list of the adapter; it is always changed in place, never replaced, so
	 * notifyDataSetChanged shows the new contents.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Unfiltered source for the text filter; it stays null until the first onResume, so typing
	 * before then changes nothing.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the backup that the filter iterates while it refills listItem_vsc_chatuser.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
    
    private Button broadcast_chatwatch = null;
    /**
     * Scratch list used only inside get_vsc_phone_book_for_chat, which empties it again before
     * returning.
     */
    List<Content_body> list_tmp = new ArrayList<Content_body>();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferxmppmsg);
        sendgroupuser = new ArrayList<HashMap<String,Object>>();
        sendgroupuser.clear();
        database = new DBAdapter(this);
        database.open();
        
        broadcast_listview = (ListView)findViewById(R.id.broadcast_listview);
        broadcast_chatwatch = (Button)findViewById(R.id.broadcast_chatwatch);
        listItem_chatuser = new ArrayList<HashMap<String,Object>>();
        listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
        g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		// Fills listItem_vsc_chatuser before the adapter is created, so the first layout already
		// shows the grouped contacts.
		get_vsc_phone_book_for_chat();
	    listItem_broadcast_Adapter =new ChatUserSimpleAdapter(this,
	    		listItem_vsc_chatuser,
	    		R.layout.select_chatuser_item,
	    		new String[] {"contactIcon","name", "number", "operate_option"},
	    		new int[] {R.id.contactIcon,R.id.name, R.id.phonenumber,R.id.operate_option}
	    		);
	    
	    broadcast_listview.setAdapter(listItem_broadcast_Adapter);
	    
        broadcast_chatwatch.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
	     		transferxmppmsg.this.finish(); 
		    }
		});

        
        broadcast_contactindex = (EditText)findViewById(R.id.broadcast_contactindex);
        broadcast_contactindex.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String GetEnterTxt = broadcast_contactindex.getText().toString();
		
				// On every edit, the shown list is rebuilt from the backup. Since the backup is
				// filled from GetPhoneBook.getList_q(), filtered rows come from that list and not
				// from the list built by get_vsc_phone_book_for_chat.
				if(g_listItem_back_switch_chatuser != null && listItem_vsc_chatuser != null && g_listItem_back_chatuser != null)
				{
					// Locks the shown list so the clear and refill happen as one step for code
					// that also synchronizes on it.
					synchronized(listItem_vsc_chatuser){
						g_listItem_back_switch_chatuser.clear();
						g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
						listItem_vsc_chatuser.clear();
						// Empty text restores the whole backup; otherwise the match is a
						// case-insensitive prefix, so typing "jo" keeps "John" but not "Bojo".
						if(GetEnterTxt == null || GetEnterTxt.length() <= 0)
						{
							listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
						}
						else
						{
							// keep only contacts whose name starts with the entered text
							for (Iterator<HashMap<String, Object>> iterator = g_listItem_back_switch_chatuser.iterator(); 
						     iterator.hasNext();)
							{
								HashMap<String, Object> map = iterator.next();
						        String name_user = (String) map.get("name");

				                if((name_user != null) && name_user.toUpperCase().indexOf(broadcast_contactindex.getText().toString().toUpperCase())==0)  
						   	        listItem_vsc_chatuser.add(map);
							}
						
						}
					}
					listItem_broadcast_Adapter.notifyDataSetChanged(); 
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		}); 
        
        
        Button xmpp_broadcast_send = (Button)findViewById(R.id.xmpp_broadcast_send);
	    xmpp_broadcast_send.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
		            // The joined strings are only logged; with two picks they read like "Ann;Bob;"
		            // and "x|y|".
		            String username = new String("");
		            String usernumber = new String("");
		            for (int i = 0; i < sendgroupuser.size(); i++) { 
		            	username += sendgroupuser.get(i).get("name")+";";
		            	usernumber += sendgroupuser.get(i).get("mapnumber")+"|";
		            }
		            
		            Log.d(THIS_FILE, "xmpp_broadcast_send username:"+username);
		            Log.d(THIS_FILE, "xmpp_broadcast_send usernumber:"+usernumber);

		            
		            
		            // The message content comes entirely from the extras of the Intent that
		            // started this screen.
		            Intent intent = getIntent(); 
	                String filetype = intent.getStringExtra("filetype");
                    String fileurl = intent.getStringExtra("fileurl");
                    String thumburl = intent.getStringExtra("thumburl");
                    String filesize = intent.getStringExtra("filesize");
                    String subject = intent.getStringExtra("message_type");
                    String SendMsg = intent.getStringExtra("message_text");
                    String filepath = intent.getStringExtra("filepath");
	                String  GeoLocation = intent.getStringExtra("GeoLocation");
	                byte[] bb1 = intent.getByteArrayExtra("thumbjpg");
		            
		            // One map is shared by all recipients; only "msgid" is overwritten on each
		            // pass, and "geolocation" is present only when that extra was given.
		            HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("subject", subject);
                    map.put("filesize", filesize);
                    map.put("thumbnailurl", thumburl);
                    map.put("filetype", filetype);
                    map.put("fileurl", fileurl);
                    if(GeoLocation != null)
                       map.put("geolocation", GeoLocation);
                    
                    
                    Log.d(THIS_FILE, "SetSendxmmpSendPacketForPhoto send:" +subject+ "fileurl:" +fileurl);
                    Log.d(THIS_FILE, "SetSendxmmpSendPacketForPhoto send:" +subject+ "thumbnailurl : " +thumburl+" GeoLocation:"+GeoLocation);
	                Bitmap thumbnailjpg = null;
		            if(bb1 != null){
		            	thumbnailjpg = BitmapFactory.decodeByteArray(bb1, 0, bb1.length);
		            }
		            
		            for (int i = 0; i < sendgroupuser.size(); i++) {
		        		String sendtousername = (String) sendgroupuser.get(i).get("name");
		        		String sendtousernumber = (String) sendgroupuser.get(i).get("mapnumber");
		        		
		                // Recipients without a "mapnumber" are skipped entirely: no history row,
		                // no packet and no notice.
		                if(sendtousernumber != null){
			                // The row is stored before the message goes out, so that the server's ack finds it.
			                String msgid = xmppsetting.GetpacketID();
			                map.put("msgid", msgid);
				
			            	ContactsInfo g_contact_info = DB_DATA_OP.getPhoneContactsByname(transferxmppmsg.this, sendtousername);  
			            	// Defaults to the generic contact icon; a phone-book match by name
			            	// replaces it with that contact's photo.
			            	Bitmap phoneicon = BitmapFactory.decodeResource(transferxmppmsg.this.getResources(),R.drawable.ic_button_contacts);
			            	if(g_contact_info != null)
			            	{
			            		phoneicon = g_contact_info.Getphoto();
			            	}

			                SaveMsgbroadcastToDb(SendMsg, msgid, 
			       	             thumbnailjpg, sendtousername, phoneicon, sendtousernumber,subject,thumburl,GeoLocation);
			                xmppsetting.sendPacket_Voice_Msg(sendtousernumber, SendMsg,subject,map);

			        		// For a subject other than "1" with a non-empty file URL, a file-info
			        		// row marked "D" is stored under the same msgid as the chat row.
			        		if(!subject.equalsIgnoreCase("1"))
			        		{
			        			if(fileurl != null && fileurl.length() >0)
			        			{
			        				ContentValues cvinfo = DB_DATA_OP.ValuesForFileInfo(transferxmppmsg.this, msgid, filetype, filesize, fileurl, filepath, "D", sendtousername, thumburl,"");
			        				if(cvinfo != null)
			        			        database.InsertFileInfo(cvinfo);
			        			}
				             }
		        		
			                // Tells listeners after each recipient that the chat data changed.
			                Intent intent_notify = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
			                intent_notify.putExtra("notify", "notify-change");
					  	    sendBroadcast(intent_notify);
		        			
		            	}
		            }
		            
			        // Closes the screen after all recipients are handled, including when none were
			        // checked.
			        finish();
			    }
			}); 
    
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate; the send handler's inserts depend on it staying
        // open until then.
        database.close();
        this.finish();        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        listItem_chatuser.clear();
        // Refreshed from GetPhoneBook on every resume, but the backup below copies it only once.
        listItem_chatuser.addAll(GetPhoneBook.getList_q());
        
        if ((listItem_chatuser != null)&&(listItem_chatuser.size()>0))
        {
            Log.d(THIS_FILE, "listItem_chatuser:"+listItem_chatuser.size());
            Log.d(THIS_FILE, "username:"+listItem_chatuser.get(0).get("name"));
        }
        // The adapter is bound to listItem_vsc_chatuser, so this refresh does not show
        // listItem_chatuser.
        listItem_broadcast_Adapter.notifyDataSetChanged();
        
        
        // The null check keeps a single snapshot, so later resumes do not change what the filter
        // draws from.
        if (g_listItem_back_chatuser == null)
        {
	        int number_userqq = GetPhoneBook.GetItemNumber() ;  
	        Log.d(THIS_FILE, "number_userqq*************************** :"+number_userqq);
	        g_listItem_back_chatuser = new ArrayList<HashMap<String,Object>>();
	        g_listItem_back_chatuser.addAll(listItem_chatuser);
        }
        
    }   
    
    
    
	  /**
	   * Binds each row from the maps in listItem_vsc_chatuser, drawing section headers and
	   * contacts differently, and keeps each checkbox in step with sendgroupuser.
	   */
	  public class ChatUserSimpleAdapter extends SimpleAdapter {
		  Context mcontext;

		  public ChatUserSimpleAdapter(Context context,
				  List<? extends Map<String, ?>> data, int resource, String[] from,
				  int[] to) {
			  super(context, data, resource, from, to);
			  mcontext = context;
		  }

		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) 
		  {
			  // Captured for the click listener, which runs later and rechecks the index because
			  // filtering may shrink the list meanwhile.
			  final int radioposition = position;
			  final ViewHolder holder;

			  // Inflates a row only when none is recycled, and caches its child views in the tag
			  // for reuse.
			  if (convertView == null) 
			  {
				  convertView = LayoutInflater.from(mcontext).inflate(R.layout.transferxmppmsgitem, null);
				  holder = new ViewHolder();

				  holder.checkbox_cb = (CheckBox) convertView.findViewById(R.id.checkbox_cb);
				  holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
				  holder.username = (TextView) convertView.findViewById(R.id.name);
				  holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
				  holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);
				  convertView.setTag(holder);
			  } 
			  else 
			  {
				  holder = (ViewHolder) convertView.getTag();
			  }
			  
    		  holder.checkbox_cb.setId(position);
			  holder.checkbox_cb.setOnClickListener(new View.OnClickListener()
			  {
				  @Override
				  public void onClick(View v) 
			      {
					CheckBox checkbox_xmpp = (CheckBox) v;
				    if(radioposition >= 0 && radioposition < listItem_vsc_chatuser.size())
				    {
						HashMap<String, Object> content = listItem_vsc_chatuser.get(radioposition);
					    Log.d(THIS_FILE, "number :"+content.get("number")+" radioposition:" + radioposition);
					    Log.d(THIS_FILE, "name :"+content.get("name"));
						
						// Unchecking removes the first picked entry with an equal "number";
						// checking appends the row's map, so the send loop follows the order of
						// checking.
						if(!checkbox_xmpp.isChecked())
						{
							for (int i = 0; i < sendgroupuser.size(); i++) 
							{ 
								if(sendgroupuser.get(i).get("number").equals(content.get("number")))
								{
									sendgroupuser.remove(i);
									break;
								}
							}
						}
						else
						{
							sendgroupuser.add(content);
						}
				    }
					Log.d(THIS_FILE, "sendgroupuser size:" +sendgroupuser.size());
			      }
		
			  });

			 Map<String, Object> content = listItem_vsc_chatuser.get(position);
			 String info = (String) content.get("number");

			 // "del" marks an alphabet section header row
			 if(info.equalsIgnoreCase("del"))
			 {
				convertView.setBackgroundColor(Color.GRAY); 
				holder.checkbox_cb.setVisibility(View.GONE);
			    
			    holder.title_icon.setBackgroundColor(0xffffff);
			    holder.index_icon.setBackgroundColor(0xffffff);

			    holder.username.setText((String) content.get("name"));
			    holder.phonenumber.setVisibility(View.GONE);
			    holder.title_icon.setVisibility(View.GONE);
			    
			    Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);
			 }
			 else{
 
				// Rows are recycled, so a contact row restores the visibility and background that
				// a header row may have changed.
				convertView.setBackgroundColor(Color.WHITE);
				 
		        // The "contactIcon" and "operate_option" values are drawable resource ids stored
		        // as Integer by get_vsc_phone_book_for_chat.
		        holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
				holder.index_icon.setBackgroundResource((Integer) content.get("operate_option"));

				holder.username.setText((String) content.get("name"));
				holder.phonenumber.setText((String) content.get("number"));

				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setVisibility(View.VISIBLE);
			    // The checkbox is set on every bind from sendgroupuser, where the picked set lives,
			    // not in the row view.
			    holder.checkbox_cb.setChecked(sendgroupuser.contains(content));
				
			 }
 
			 return convertView;
		  }
      }

	  /**
	   * Caches a row's child views so rebinding skips findViewById.
	   */
	  private static class ViewHolder {
		  public ImageView title_icon;
		  public TextView username;
		  public TextView phonenumber;
		  public ImageView index_icon;
		  public CheckBox checkbox_cb;
	  } 
  

   /**
    * Orders Content_body entries by key, ignoring case, so each single-letter header sorts just
    * before names with that initial: "A" against "alice" is negative because "A" is a prefix, and
    * "alice" against "B" is also negative.
    */
   public class ContentComparator implements Comparator<Object> {
	  @Override
	  public int compare(Object o1, Object o2) {
	   Content_body c1 = (Content_body) o1;
	   Content_body c2 = (Content_body) o2;
	   int flag = -1;
	
		  // When either key is null the result is -1 whatever the order of the pair.
		  if(c1.getKey() != null && c2.getKey()!= null)
		  {
			  if(c1.getKey().compareToIgnoreCase(c2.getKey())>0)
			  {
	            flag = 1;
			  }
			  else if(c1.getKey().compareToIgnoreCase(c2.getKey())==0)
			  {
			    flag = 0;
			  } 
			  else
			  {
			    flag = -1;
			  }
		  }
		return flag;
	  }

   }
 
  
  /**
   * One contact or header entry before it becomes an adapter map; getKey, the username, drives
   * both sorting and the initial-letter test.
   */
  public class Content_body
  {
	public String username;
	public String phonenumber;
	public String matchphonenumber;
	public long titlepicid;
	public long indexpicid;
	
	public Content_body(String musername,String mphonenumber,String mmatchphonenumber,long mtitlepicid,long mindexpicid)
	{
	   this.username = musername;
	   this.phonenumber = mphonenumber;
	   this.matchphonenumber = mmatchphonenumber;
	   this.titlepicid = mtitlepicid;
	   this.indexpicid = mindexpicid;
	}
    public String getKey(){
      return username;
    }    
  }
  
  
   /**
    * Returns 1 if any entry in list_tmp starts with stchar, ignoring case, else 0; for example
    * "bob" and "B" give 1.
    */
   int haveexistchar(String stchar)
   {
	  for (int i = 0; i < list_tmp.size(); i++) { 
		  Content_body content = list_tmp.get(i);
		  
          String name_user =  content.getKey();
	      if((name_user != null) && (stchar != null)&&(name_user.toUpperCase().indexOf(stchar.toUpperCase())==0))  
		  {
			  return 1;
		  }
	  }
	  
	  return 0;
   }
   
    /**
     * Rebuilds listItem_vsc_chatuser from the stored contacts, with names taken from the phone
     * book and a header row per initial letter, all sorted. It always returns 0.
     */
    int get_vsc_phone_book_for_chat()
	{
    	listItem_vsc_chatuser.clear();
    	list_tmp.clear();
	    
		// Uses its own adapter instance, opened and closed within this method, apart from the
		// activity's database field.
		DBAdapter databaseBelviLor = new DBAdapter(this);
		databaseBelviLor.open();
		List<contactbody> accountsList = databaseBelviLor.getListContacts();

		for (contactbody contact1 : accountsList) 
		{
			// The stored name is replaced by the phone-book name for the number; entries with a
			// null name, or with both name and number empty, are dropped.
			contact1.username =  GetPhoneBook.GetuernameBynumber(contact1.usernumber);
			if(contact1.username == null || (contact1.username.length() == 0 && contact1.usernumber.length() == 0))
			{
				continue;
			}
			else
			{
			    // The contact's useraddr becomes the match number, which later is the "mapnumber"
			    // the send loop addresses.
			    list_tmp.add(new Content_body(contact1.username, contact1.usernumber,contact1.useraddr,2130838357L,2130837735L));

			    Log.d(THIS_FILE, "contact :"+contact1.id);
			    Log.d(THIS_FILE, "contact :"+contact1.username);
			    Log.d(THIS_FILE, "contact :"+contact1.usernumber);
			}
		}
		databaseBelviLor.close();
		
	    // add a section header for every initial letter that has contacts
	    for(int i = 0;i < 26;i++)
	    {
	       // 65 is the code of 'A', so i from 0 to 25 yields 'A' to 'Z'; names starting with other
	       // characters get no header.
	       int currchar = 65+i; 
	       char test = (char) currchar;
	       if(haveexistchar(String.valueOf(test)) == 1)
	       {
	           // Header entries use "del" as the number, which getView checks, and an empty match
	           // number.
	           list_tmp.add(new Content_body(String.valueOf(test), "del","",0L,0L));
	       }
	    }
	

	   ContentComparator comp = new ContentComparator();
	   // Sorting after the headers are added puts each header directly before its group.
	   Collections.sort(list_tmp,comp);
	   
	   for (int i = 0; i < list_tmp.size(); i++) 
	   {
	        Content_body content = list_tmp.get(i);
		    HashMap<String, Object> map = new HashMap<String, Object>();
		    
	       	map.put("contactIcon", R.drawable.ic_button_contacts);
	        map.put("name", content.username);
	        map.put("number", content.phonenumber);
	        map.put("operate_option", R.drawable.contact_to_call); 
	        map.put("ischeck", "false");
	
	        map.put("mapnumber", content.matchphonenumber);
			listItem_vsc_chatuser.add(map);
	   }
	   list_tmp.clear();
		
		return 0; 	
	}
    
    
	/**
	 * Stores one outgoing ("O") chat-history row for a recipient, keyed by msgid and stamped with
	 * the current time in the resource date format. It always returns 0.
	 */
	int SaveMsgbroadcastToDb(String SendMsg, String msgid, 
		                     Bitmap thumbnailjpg, String sendername, Bitmap phoneicon, String Getfromnumber,String subject,String thumbnailurl,String geolocation)
	{
		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:"+SendMsg+" sendername:"+sendername);  
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		
		String sendernamefromphonebook = null;
	    String updateindicator = "B";
	    String msgrec = null;
        String groupowner = null;
        String celldisplaytype = null;
        String actualfilesize = null;

    	String datettimeformat = getResources().getString(R.string.xmpp_chat_datetime_format);
	    
		// Fields the sender does not have, such as phone-book name, receipt, group owner and
		// display type, are passed as null; "B" is the update indicator.
		sendXmpp_body.FillBody(sendername, "O", TimeRender.getDate(datettimeformat), SendMsg, subject, sendernamefromphonebook, updateindicator, msgid, 
                msgrec, groupowner, thumbnailurl, thumbnailjpg, celldisplaytype, actualfilesize,geolocation,phoneicon);
		
		sendXmpp_body.setSendnumber(Getfromnumber);
		// Unread count "0", since the row is outgoing.
		sendXmpp_body.setUnreadmsgacc("0");
		
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(transferxmppmsg.this, SendMsg, sendername, "O", phoneicon, TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");
		// The row is inserted only when DB_DATA_OP produced values; otherwise nothing is stored
		// and the caller still sends the packet.
		if(cv != null)
		{
		   database.insertchathistory(cv);
		   Log.d(THIS_FILE, "SaveMsgToDb insertchathistory:"+SendMsg+" sendername:"+sendername);  
		}
		
		return 0;
	}    
    
};
