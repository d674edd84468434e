/*
 * Lets the user pick contacts for a group chat from a letter-indexed list and returns the picks to
 * the calling activity. onCreate reads the service profile and local username from shared
 * preferences, loads contacts through get_vsc_phone_book_for_chat into listItem_vsc_chatuser, and
 * binds that list to GroupChatSimpleAdapter. The first onResume copies the loaded list into
 * g_listItem_back_chatuser, which the search box later filters back into listItem_vsc_chatuser.
 * Checkbox clicks in the adapter keep sendgroupuser and selectmember in step, and the done button
 * turns sendgroupuser into result extras before finishing.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.LoginErrorshowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selcet_group_chat_friends extends Activity{

	private static final String THIS_FILE = "selcet_group_chat_friends"; 
	  ListView    groupchat_listview     = null;
	  EditText    groupchat_contactindex = null;
	  /**
	   * Reads listItem_vsc_chatuser directly, so every change to that list needs a
	   * notifyDataSetChanged call before the screen shows it.
	   */
	  GroupChatSimpleAdapter  listItem_groupchat_Adapter = null;    
	  ImageButton xmpp_groupchat_send    = null;
	  /**
	   * Checked rows keyed by their "number" value; getView uses it to restore each checkbox when
	   * a row view is reused or the list is filtered.
	   */
	  HashMap<String, Object> selectmember = null;
	  /**
	   * Checked rows in the order they were checked; its size feeds the group-limit check and the
	   * done button builds the result from it.
	   */
	  ArrayList<HashMap<String, Object>> sendgroupuser = null;
	  ArrayList<HashMap<String, Object>> listItem_chatuser         = null;
	  ArrayList<HashMap<String, Object>> listItem_vsc_chatuser     = null;
	  /**
	   * Full unfiltered row list, taken once in the first onResume; it stays null until then.
	   */
	  ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null; 
	  /**
	   * Scratch copy of the full list that the filter iterates over while listItem_vsc_chatuser is
	   * cleared and refilled.
	   */
	  ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null; 
	   String getchatlocaluser = null;
	private Button groupchat_chatwatch = null;
	/**
	 * Members already in the group, parsed from the "groupnumber" extra; 0 when the extra is
	 * absent or empty.
	 */
	int  g_group_number = 0;
	/**
	 * A value of 1 turns on the 20-member check in the checkbox handler; 0 leaves it off.
	 */
	int  group_number_max = 0;
	/**
	 * Staging list built and sorted by get_vsc_phone_book_for_chat, then cleared before that
	 * method returns.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	       setContentView(R.layout.select_group_chat_friends);


        // the group size limit applies when flag 5 of the service profile is set
	      	  String getsharename = getResources().getString(R.string.pres_share_name);
			  if (getsharename == null)
				   getsharename = "comnet_pres_share";
			  SharedPreferences sp = getSharedPreferences(getsharename, MODE_PRIVATE);
        String SERPROFILE = sp.getString("SERPROFILE", "0000000000");
        // A profile shorter than 7 characters leaves the limit off, so charAt(5) is only read on a
        // string long enough to hold it.
        if (SERPROFILE.length() < 7)
        	   group_number_max = 0;
        else
        {
           if(SERPROFILE.charAt(5) == '1')
              group_number_max = 1;
        }
		 		 
		 // Compared, ignoring case, against each pick's "mapnumber" when the done button is
		 // pressed.
		 getchatlocaluser = sp.getString("username", "");

         
         sendgroupuser = new ArrayList<HashMap<String, Object>>();
  	     sendgroupuser.clear();   
  	     selectmember  = new HashMap<String, Object>();
  	     selectmember.clear();

	                
         groupchat_listview    = (ListView)findViewById(R.id.groupchat_listview);
		 groupchat_chatwatch = (Button) findViewById(R.id.groupchat_chatwatch);
		  Button xmpp_groupchat_send111 = (Button) findViewById(R.id.xmpp_groupchat_send111);

		   Intent inten = getIntent();
		   String groupname = inten.getStringExtra("groupname");
		   String groupnumber = inten.getStringExtra("groupnumber");

		   g_group_number = 0;
         // A non-numeric value makes Integer.valueOf throw NumberFormatException here.
         if ((groupnumber != null)&&(groupnumber.length() > 0))
       	  g_group_number = Integer.valueOf(groupnumber);	

        String operate = inten.getStringExtra("operate");

	        // The title and action button text change only when both extras are present; otherwise
	        // the layout's own text stays.
	        if ((groupname != null) && (operate != null))
	        {
	           // show only the part before '^'
       										 	int  end = groupname.indexOf("^");		
										
										 		 // end > 0 means a name with no '^' or one starting
										 		 // with '^' is shown whole; "Team^7" shows as "Team".
										 		 if(end > 0)
										 		 	groupname = groupname.substring(0, end); 		
	           groupchat_chatwatch.setText(groupname);  
	           xmpp_groupchat_send111.setText(operate);    
	        }

	        
  	     listItem_chatuser = new ArrayList<HashMap<String, Object>>();   
  	   listItem_vsc_chatuser     = new ArrayList<HashMap<String, Object>>(); 
  	   g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>(); ;
  	  // Must run before the adapter is built, since the adapter is given listItem_vsc_chatuser.
  	  get_vsc_phone_book_for_chat();
	      	
         listItem_groupchat_Adapter = new GroupChatSimpleAdapter(this,listItem_vsc_chatuser,
           					R.layout.select_chatuser_item,new String[] { "contactIcon","name","number","operate_option" },
		   		   new int[]    { R.id.contactIcon, R.id.name,R.id.phonenumber,R.id.operate_option });
		   
         groupchat_listview.setAdapter(listItem_groupchat_Adapter);
     
         // Closes without calling setResult, unlike the done button.
         groupchat_chatwatch.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) 
	                {
                       finish();
	                }
		});

		 
		    
		  groupchat_contactindex = (EditText)  findViewById(R.id.groupchat_contactindex);
		  groupchat_contactindex.addTextChangedListener(new TextWatcher() {
			 public void afterTextChanged(Editable s) {

			// Each edit rebuilds the shown list from the full list with a case-insensitive
			// substring match on "name". Typing "an" keeps "Anna" and "Dan"; letter header rows
			// have their letter as name, so typing "a" also keeps header "A".
			String   GetEnterTxt = groupchat_contactindex.getText().toString();

			// The shown list is cleared and refilled under this lock; the adapter is notified
			// after the lock is released.
			synchronized(listItem_vsc_chatuser)
			{
				g_listItem_back_switch_chatuser.clear();  
				g_listItem_back_switch_chatuser.addAll( g_listItem_back_chatuser);
				listItem_vsc_chatuser.clear();
				if((GetEnterTxt != null)&&(GetEnterTxt.length()>0))
				{
									     
									     String name_user = null;
									      	for (HashMap<String, Object> onepare : g_listItem_back_switch_chatuser){
										   	      name_user     = (String) onepare.get("name");
												if((name_user != null)&&(name_user.toUpperCase().indexOf( GetEnterTxt.toUpperCase() ) >= 0))
												{
		                                                	 listItem_vsc_chatuser.add(onepare);  						      
												}    
									     } 
			    }		     
				else
									     {	
									             listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
							    }											     
			}				   
				  listItem_groupchat_Adapter.notifyDataSetChanged();					     		  
			  }
												         	     
			 public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			 }
												 
		     public void onTextChanged(CharSequence s, int start,int before, int count) {

		     }
		 });
            
    
	      Button group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
		 group_chat_select_done.setOnClickListener(new Button.OnClickListener() {
			 // Names are joined with ';' and numbers with ',', each with a trailing separator.
			 // Picks Anna (mapnumber 100) and the local user give account 1, username "Anna;" and
			 // usernumber "100,".
			 public void onClick(View arg0) {
			 String username = "";
			 String usernumber = "";
				   int account = sendgroupuser.size();
				   for(int i = 0; i < sendgroupuser.size(); i++)
				   {
				      // The local user is left out of the result and of account, which counts the
				      // entries listed.
				      if(getchatlocaluser.equalsIgnoreCase((String)sendgroupuser.get(i).get("mapnumber")))
				      {
				        account--;
				        continue;
				      }
				     username = username + sendgroupuser.get(i).get("name") + ";";
				     usernumber = usernumber + sendgroupuser.get(i).get("mapnumber") + ",";
				   }

				
				   // The launching intent is reused as the result data, with the extras added on
				   // top of its own.
				   Intent Intent_chat_user = getIntent(); 
				   Bundle bundle = new Bundle();   

				   bundle.putInt("account",account);
				   bundle.putString("username",username);
				   bundle.putString("usernumber",usernumber);
	    				        					       
				   Intent_chat_user.putExtras(bundle);
				   setResult(10,Intent_chat_user);  
				   finish(); 
			  }
		 });
		    
	 }
	     

	
	
    @Override
	   protected void onPause() {
	    	   super.onPause();

               // Hides the soft keyboard on leaving, only while the search box is attached to a
               // window.
               TextView  enter_phone_name_indx = (TextView)findViewById(R.id.groupchat_contactindex);
	           InputMethodManager imm = (InputMethodManager) getSystemService(  Context.INPUT_METHOD_SERVICE); 
	           
	       	   if (enter_phone_name_indx != null && enter_phone_name_indx.getWindowToken() != null)
	        	   imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(),0);

	   }
	   
     @Override
	   protected void onDestroy() {
	       super.onDestroy();
               finish();
     }
		
     @Override
	 protected void onResume() {
	      super.onResume();

		 // listItem_chatuser is a copy of the shown list, used here only for the log lines.
		 listItem_chatuser.clear();
		 if(listItem_vsc_chatuser!=null)
		      listItem_chatuser.addAll(listItem_vsc_chatuser);
		 if((listItem_chatuser != null)&&(listItem_chatuser.size() > 0))
		 {
		     Log.d(THIS_FILE,"listItem_chatuser:" + listItem_chatuser.size());
		       Log.d(THIS_FILE,"username:" + listItem_chatuser.get(0).get("name"));
		 }
		 listItem_groupchat_Adapter.notifyDataSetChanged();
		    
   	     // The snapshot is taken only on the first resume, so it holds the whole list loaded in
   	     // onCreate; later resumes keep it even when the shown list is filtered.
   	     if(g_listItem_back_chatuser == null)
   	     {
		 Log.d(THIS_FILE,"number_userqq*************************** :" +GetPhoneBook.GetItemNumber());
		    g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();  
		    g_listItem_back_chatuser.addAll(listItem_chatuser);
   	    }
	}	
  
 /**
  * Returns 1 if any staged entry's key starts with stchar ignoring case, else 0; scans list_tmp in
  * order and stops at the first match.
  */
 int haveexistchar(String stchar)
 {
 	  int existchar = 0;
		
	       Content_body content = null;
		String name_user = null; 			      
             int  phone_number_count = list_tmp.size();
			 
	      for (int i=0;i<phone_number_count;i++)
	      {
                        content = list_tmp.get(i);
		      name_user = content.getKey();		  	  
                        if((name_user!=null)&&(stchar!= null)&&(name_user.toUpperCase().indexOf( stchar.toUpperCase())==0))
                        {
                             existchar = 1;
                             break; 
                       } 
	      }

		  return existchar;
 }

 /**
  * Reads contacts from the database, resolves display names, adds a header per letter that has
  * contacts, sorts, and converts each entry to a row map. Returns 0 whether or not the database
  * opened; when open fails the lists are left empty.
  */
 int  get_vsc_phone_book_for_chat()
 {


	 listItem_vsc_chatuser.clear();
	 list_tmp.clear();

	 DBAdapter databaseBelviLor;

	 databaseBelviLor = new DBAdapter(this);

	 try {

		 databaseBelviLor.open();

	 	} catch (android.database.SQLException sqle) {

		 return 0;

	 }

	 List<contactbody> accountsList = databaseBelviLor.getListContacts();

	 for (contactbody contact1 : accountsList) {

		// The stored name is replaced by the lookup for the number; a null result drops the
		// contact, and an empty name is kept only when the number is non-empty.
		contact1.username = GetPhoneBook.GetuernameBynumber(contact1.usernumber);

		 if(contact1.username == null)
			continue;
		 if(contact1.username.length() == 0)
		 {
			if(contact1.usernumber.length() == 0)
				continue;
		 }

	// useraddr becomes matchphonenumber, later stored as "mapnumber", the value the done button
	// returns.
	list_tmp.add(new Content_body(contact1.username,contact1.usernumber,contact1.useraddr,2130838357L,2130837735L));
	 Log.d(THIS_FILE, "contact :" + contact1.id);
	 Log.d(THIS_FILE, "contact :" + contact1.username);
	 Log.d(THIS_FILE, "contact :" + contact1.usernumber);

	 }
	 databaseBelviLor.close();

	 HashMap<String, Object> map = null;

	 char test;

	 // Covers 'A' to 'Z'. Headers use "del" as their number, which getView treats as the header
	 // marker, and have an empty mapnumber. Names starting with a non-letter get no header.
	 for(int i = 0; i < 26; i++)
	 {
	      test = (char)(65 + i); 

		 // add a letter header for each initial that has contacts
		 if(haveexistchar(String.valueOf(test))==1)
		 list_tmp.add(new Content_body(String.valueOf(test),"del","",0,0));
	 }

	 // Case-insensitive sort by name puts header "A" before "Anna", because a prefix compares
	 // lower.
	 ContentComparator comp = new ContentComparator();
	 Collections.sort(list_tmp,comp);


	 for (int i=0;i<list_tmp.size();i++)  
	 { 
                           Content_body content = list_tmp.get(i);
			
		        // Keys match the adapter's from array, plus "ischeck" and "mapnumber".
		        map = new HashMap<String, Object>();
			     
  	             map.put("contactIcon",R.drawable.ic_button_contacts);
  	             map.put("name", content.username );
  	             map.put("number", content.phonenumber );
  	             map.put("operate_option",   R.drawable.contact_to_call );  
		      map.put("ischeck", "false" );    
			map.put("mapnumber", content.matchphonenumber ); 
		     listItem_vsc_chatuser.add(map);		 
  	 }
	 list_tmp.clear();


	 return 0;
 }
     
 /**
  * Caches a row's subviews in the row's tag so reused views skip findViewById.
  */
 private static class ViewHolder {	
	 public TextView  username;	
	 public TextView phonenumber;
	 public ImageView  title_icon;
	 public ImageView  index_icon;
	 public CheckBox checkbox_cb;
 }

 /**
  * getView inflates select_group_chat_item rather than the layout given to the constructor, and
  * draws header rows differently from contact rows.
  */
 public class GroupChatSimpleAdapter  extends SimpleAdapter {
	 Context mcontext;

	 public GroupChatSimpleAdapter(Context context,
	 							   List<? extends Map<String, ?>> data, int resource,
	 							   String[] from, int[] to) {
		 super(context, data, resource, from, to);

		  mcontext = context;
	 }


	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

		 View v = convertView;
		 ViewHolder holder;

		 if (convertView == null) {
		      v =  LayoutInflater.from(mcontext).inflate(R.layout.select_group_chat_item, null);

			 holder = new ViewHolder();
			 holder.checkbox_cb = (CheckBox)  v.findViewById(R.id.checkbox_cb);
			 holder.title_icon  = (ImageView) v.findViewById(R.id.contactIcon);
			 holder.username = (TextView) v.findViewById(R.id.name);
	                     holder.phonenumber = (TextView) v.findViewById(R.id.phonenumber);
			 holder.index_icon  = (ImageView) v.findViewById(R.id.operate_option);
			 v.setTag(holder);
		 } else {
			 holder = (ViewHolder) v.getTag();

		 }
		 
		  // The checkbox id is set to the row position so the listener can find its row through
		  // v.getId(); the listener is replaced on every bind.
		  holder.checkbox_cb.setId(position); //添加id
		 holder.checkbox_cb.setOnClickListener(new View.OnClickListener(){  
		 @Override  
		 public void onClick(View v) {
		 CheckBox checkbox_xmpp = (CheckBox) v;   
		 //the id is same as which item //用id区分是列表哪个位置上的checkbox

		 int position = v.getId();   

                      // The size limit only applies to a check, when service profile flag 5 was set in
                      // onCreate.
                      if(group_number_max == 1 && checkbox_xmpp.isChecked())
                      {
                           Log. d(THIS_FILE, "sendgroupuser :" + sendgroupuser.size() + " g_group_number:" + g_group_number);  
			  // The limit counts the members picked here, this one and those already in the
			  // group. For example, 2 picked plus this one plus 18 existing is 21, which is over
			  // 20, so the box is forced back off, a dialog is shown and the selection lists stay
			  // unchanged.
			  if((sendgroupuser.size() + 1 + g_group_number) > 20)
			  {
                                     checkbox_xmpp.setChecked(false);
							 LoginErrorshowDialog  cd = new LoginErrorshowDialog(selcet_group_chat_friends.this,String.valueOf(1005), 22);
					  				Window window = cd.getWindow();
					  				cd.setCanceledOnTouchOutside(false);
					  				window.setWindowAnimations(R.style.updowntylelogin);
					  				cd.show();
							 return ;
							
							 
                           }								  	
		      }
											 
				 // Position is checked against the current, possibly filtered, list.
				 if( (position >= 0 )&&(position < listItem_vsc_chatuser.size()))
				 {
				  HashMap<String, Object> content = listItem_vsc_chatuser.get(position);
					   Log. d(THIS_FILE, "number :" +  content.get("number") + " radioposition:" +  position);
					   Log. d(THIS_FILE, "name :" +  content.get("name"));
									  
					   // Unchecking removes the first pick with the same "number" from both
					   // selection structures; checking adds the row to both.
					   if(checkbox_xmpp.isChecked() == false)
					   {
                                           for(int i = 0; i < sendgroupuser.size(); i++)
					   {
					      if(sendgroupuser.get(i).get("number").equals(  content.get("number")))
						  {
								 String  number = (String)content.get("number");
					  			if(number != null)
					  			{
							     				 selectmember.remove(number);
					  			}
							    sendgroupuser.remove(i);
							    break;	
						  }
					   } 	
					   }
					   else
					   {
						 	 String  number = (String)content.get("number");
					  		if(number != null)
				             	{
						 			selectmember.put(	(String)content.get("number") , content  );
					      	}
					            sendgroupuser.add(content);	            
					   }
				  }
				  Log. d("xmppBroadcast", "sendgroupuser size:" + sendgroupuser.size());
			  } 
		  });			
		 
		  // A number of "del" marks a letter header: grey background, white text, and no checkbox,
		  // number or contact icon.
		  Map<String, Object> content = listItem_vsc_chatuser.get(position);
		  
		  	   String info =  (String)content.get("number");
		if(info.equalsIgnoreCase("del"))
	       {
                                holder.username.setTextColor(Color.WHITE);
                                v.setBackgroundColor(Color.rgb(177,187,195));
					 
                                holder.checkbox_cb.setVisibility(View.GONE);
					 
                                holder.title_icon.setBackgroundColor(0x00FFFFFF);
                                holder.index_icon.setBackgroundColor(0x00FFFFFF);
		           
                                holder.username.setText((String)content.get("name"));
			  holder.phonenumber.setVisibility(View.GONE);
                                holder.title_icon.setVisibility(View.GONE);
								  
                                Log.d("mySimpleAdapter", "mySimpleAdapter:" + info + "  position:" + position);					
			}
                    else
                    {
                              holder.username.setTextColor(Color.BLACK);
                              v.setBackgroundColor(Color.WHITE);
			holder.title_icon.setBackgroundResource ((Integer)content.get("contactIcon"));
                              holder.username.setText((String)content.get("name")); 
                              holder.phonenumber.setText((String)content.get("number"));
			   holder.phonenumber.setVisibility(View.VISIBLE);
			   holder.title_icon.setVisibility(View.VISIBLE);
                              holder.checkbox_cb.setVisibility(View.VISIBLE);
              				    	  
			   // Reset first, then set from selectmember, so a reused view does not keep the check
			   // of the row it showed before; a null number leaves it unchecked.
			   holder.checkbox_cb.setChecked(false);	  	    		  
             				  		  Map<String, Object> usrinfo = null ;
				  String  number   = (String)content.get("number");
				  if(number != null)
				  {
				      usrinfo = (Map<String, Object>) selectmember.get(number);
							                                  
					  if(usrinfo == null)
					  {
   					      holder.checkbox_cb.setChecked(false);							                                  
					  }
					  else
				  	       holder.checkbox_cb.setChecked(true);					 
				  }
						
			 holder.index_icon.setBackgroundResource ((Integer)content.get("operate_option"));
		    }										 

		 return v;
	 }


 }
		  
 /**
  * One staged row: display name, shown number, matching number that becomes "mapnumber", and two
  * long values carried alongside.
  */
 public class Content_body {
		  	    public String username;
              		   public String phonenumber;
              		   public  String matchphonenumber;
										    	 
             		   public long titlepicid;
              		   public long indexpicid;
	
	 	   public Content_body(String musername,String mphonenumber,String matchphonenumber,long mtitlepicid,long mindexpicid)
	 	   {
			  	this.username =  musername;
			  	this.phonenumber = mphonenumber;       				     
					    this.matchphonenumber = matchphonenumber ;
				        this.titlepicid = mtitlepicid;
				        this.indexpicid = mindexpicid;
	 	        }
			  
		   public String getKey() {
                                    return this.username;
                    }	
	}  
		/**
		 * Compares names ignoring case; when either name is null it returns -1. Header "A" against
		 * "anna" gives a negative compareToIgnoreCase, so -1 and the header sorts first.
		 */
		public class ContentComparator implements Comparator<Object> {
	        	       @Override
	        	       public int compare(Object o1, Object o2) {
			                                    int ret=-1;
			                    Content_body content1 = (Content_body) o1;
									      	         							   
		        	                    Content_body content2 = (Content_body) o2;
			                    if((content1.getKey() != null)&&(content2.getKey() != null))
		                        	     {
				                            if (content1.getKey().compareToIgnoreCase(content2.getKey()) > 0) {  
				                                ret = 1;  
				                            } 
				                            else if (content1.getKey().compareToIgnoreCase(content2.getKey()) == 0) {  
					                  ret = 0;  
					              }  
				                            else 
				                            {  
				                                ret = -1;  
				                            } 
                    		                      }
			                   return ret;
		                  }
		   }  


}
