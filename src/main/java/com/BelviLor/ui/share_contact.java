/*
 * Lets the user pick one contact from a searchable phone-book list and returns that contact's
 * vCard text to the calling activity. The list starts as a copy of GetPhoneBook.getList_q(), which
 * becomes the shown list. The first onResume snapshots that list, and the search box rebuilds the
 * shown list from the snapshot on every edit. A tap has two outcomes. In "qrcode" mode it reads
 * the vCard at once and finishes with result 1002. Otherwise it opens a confirm dialog whose send
 * button finishes the activity with result 1001. Both results go back on the launching Intent with
 * extras added.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Picker screen; every result it sets is returned on the Intent that started it.
 */
public class share_contact extends Activity
{
    private static final String THIS_FILE = "share_contact";
    ListView               groupchat_listview = null;
    EditText               groupchat_contactindex = null;
    GroupChatSimpleAdapter listItem_groupchat_Adapter = null;
    ImageButton            xmpp_groupchat_send = null;
    /**
     * The literal extra value "1" switches taps to the immediate-result mode with code 1002. A
     * null value or any other value keeps the dialog mode.
     */
    String                 qrcode = "";
    /**
     * Map from phone number to the checked row's map. getView reads it to restore each checkbox
     * state.
     */
    HashMap<String, Object> selectmember = null;
    /**
     * Checked rows in the order they were checked. It is kept in step with selectmember by the
     * checkbox listener.
     */
    ArrayList<HashMap<String, Object>> sendgroupuser = null;

    /**
     * Copy of the shown rows taken in onResume. The first snapshot of the full list is built from
     * it.
     */
    ArrayList<HashMap<String, Object>> listItem_chatuser = null;
    /**
     * The rows the list shows. Taps, getView and the checkbox listener all index into this list by
     * position, so it is rebuilt in place rather than replaced.
     */
    ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
    /**
     * Full unfiltered list, captured once on the first onResume and never refreshed afterward. The
     * search filter restores from it.
     */
    ArrayList<HashMap<String, Object>>  g_listItem_back_chatuser = null;
    /**
     * Working copy of the full list, refilled on each edit of the search box before filtering.
     */
    ArrayList<HashMap<String, Object>>  g_listItem_back_switch_chatuser = null;
    private Button        groupchat_chatwatch = null;

    
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.share_contact);
        sendgroupuser = new ArrayList<HashMap<String, Object>>();
        sendgroupuser.clear();
        
        selectmember = new HashMap<String, Object>();
        selectmember.clear();
        groupchat_listview = (ListView)findViewById(R.id.groupchat_listview);
        
        this.groupchat_chatwatch = (Button) findViewById(R.id.groupchat_chatwatch);
        final Button xmpp_groupchat_send111 = (Button) findViewById(R.id.xmpp_groupchat_send111);

        // Both extras must be present for the header and the button to be relabelled. If either is
        // missing, the layout's own text stays.
        Intent inten = this.getIntent();                                        // 获取Intent对象  
        String groupname = inten.getStringExtra("groupname");
        String operate   = inten.getStringExtra("operate");
        if (groupname != null && operate != null )
        	{
        	
        	this.groupchat_chatwatch.setText(groupname);
        	
        	xmpp_groupchat_send111.setText(operate);
        	}

 
        // This runs after the groupname/operate labelling, so in qrcode mode the button text is
        // replaced by the QR setting string.
        qrcode = inten.getStringExtra("qrcode");
        if (qrcode != null && qrcode.equals("1"))
        	{
             xmpp_groupchat_send111.setText(R.string.qrcodesetting);
        	}

        listItem_chatuser = new ArrayList<HashMap<String, Object>>();
        listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
        g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
        // The shown list starts from the phone book held by GetPhoneBook, and it is still full
        // when onResume takes the snapshot.
        listItem_vsc_chatuser.addAll(GetPhoneBook.getList_q());
        
        // getView inflates its own row layout and reads listItem_vsc_chatuser directly, so the
        // from/to mapping given here is not what draws each row.
        listItem_groupchat_Adapter = new GroupChatSimpleAdapter(this, listItem_vsc_chatuser, R.layout.select_chatuser_item,
        		new String[] { "contactIcon", "name", "number", "operate_option"},new int[] { R.id.contactIcon, R.id.name,R.id.phonenumber, R.id.operate_option}); //配置适配器 
        
        groupchat_listview.setAdapter(listItem_groupchat_Adapter); //给listview控件配置adapter
        
        
        groupchat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// Guards against a position that no longer exists after the search filter has
				// shrunk the list.
				if (listItem_vsc_chatuser.size() >position)
				{
					// Immediate mode: the contact is resolved by number to a lookup key, and its
					// vCard goes back without a confirm dialog.
					if (qrcode != null && qrcode.equals("1"))
					{
						HashMap<String, Object> content = listItem_vsc_chatuser.get(position);
						String usernumber = (String)content.get("number");
						String username = (String)content.get("name");
						String sendtext = "";
						String getlookupkey = GetPhoneBook.GetuersharekeyBynumber(usernumber);
						Log.d(THIS_FILE, "getlookupkey:"+getlookupkey);
						// With no lookup key, or no readable vCard, the tap does nothing and the
						// activity stays open.
						if (getlookupkey != null)
						{
							String vcard_string = getVCF(getlookupkey);
						if(vcard_string == null)
							return;
						if(vcard_string != null)
							sendtext = sendtext+vcard_string;
						
						// Extras are added to the launching Intent, so the caller gets back its
						// own extras plus username, vcardstring and usernumber.
						Intent Intent_chat_user = getIntent();  //取得当前的Intent
						Bundle b = new Bundle();								
						b.putString("username", username);									
						b.putString("vcardstring", sendtext);
						b.putString("usernumber", usernumber);
						Intent_chat_user.putExtras(b);
						// Result 1002 marks the vCard under the key "vcardstring". The dialog path
						// uses 1001 and the key "sendtext" instead.
						share_contact.this.setResult(1002, Intent_chat_user);
						finish();
						}

					}
					else
					{
					// Dialog mode: the name and number are passed to the dialog, which does the
					// vCard lookup only when send is pressed.
					HashMap<String, Object> content = listItem_vsc_chatuser.get(position);
					String usernumber = (String)content.get("number");
					String username = (String)content.get("name");
					
					Log.d(THIS_FILE, "number :"+content.get("number")+" radioposition:"+position);
					Log.d(THIS_FILE, "name :"+content.get("name"));
					
					Share_contact_sendDialog cd = new Share_contact_sendDialog(share_contact.this, username, usernumber);
					Window window = cd.getWindow();
					
				    // Only the dialog's buttons close it, so a stray tap outside cannot drop the
				    // choice.
				    cd.setCanceledOnTouchOutside(false);
					window.setWindowAnimations(R.style.updowntylelogin);  //设置窗口弹出动画
					cd.show();
					}
				}
			}
           });
        
        
        groupchat_chatwatch.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v)
			{
				finish();	
			}
		});
        
        groupchat_contactindex = (EditText)findViewById(R.id.groupchat_contactindex);
        groupchat_contactindex.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s)
			{
			// Case-insensitive substring match on the name. For example, typing "al" keeps "Alice"
			// because "ALICE" contains "AL", and drops "Bob".
			String GetEnterTxt = groupchat_contactindex.getText().toString();
			synchronized(listItem_vsc_chatuser)
			{
				// The working copy is refilled from the snapshot on every edit, so deleting
				// characters widens the result again instead of filtering an already filtered
				// list.
				g_listItem_back_switch_chatuser.clear();
				g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
				listItem_vsc_chatuser.clear();
				// An empty box restores the whole snapshot instead of filtering.
				if (GetEnterTxt != null && GetEnterTxt.length() > 0)
				{
                	for (HashMap<String, Object> map : g_listItem_back_switch_chatuser)
                	{
                		String name_user = (String)map.get("name");
                		if (name_user != null && name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase()) >= 0)
                		{
                	        listItem_vsc_chatuser.add(map);
                		}
                		
                	}
				}
				else
				{
					listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
				}
			}
	            // Called after the list is rebuilt so the ListView redraws with the new rows and
	            // count.
	            listItem_groupchat_Adapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
        	
        });
         
        Button group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
        group_chat_select_done.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v)
			{

				share_contact.this.finish(); 
			}
           });
    }
    
	 
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard when leaving the screen. This is done only while the search
		// field is attached to a window, because a null token means there is no window to hide it
		// from.
		TextView enter_phone_name_indx = (TextView)findViewById(R.id.groupchat_contactindex); 
     	InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
    	if (enter_phone_name_indx != null && enter_phone_name_indx.getWindowToken() != null )
    	{
    	 imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(), 0); //强制隐藏键盘．
    	}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	 @Override
	 protected void onResume()
	 {
		    super.onResume();
		    // Rebuilds listItem_chatuser from whatever is currently shown, which may already be a
		    // filtered subset.
		    listItem_chatuser.clear();
		    if (listItem_vsc_chatuser != null)
		    listItem_chatuser.addAll(listItem_vsc_chatuser);
		    if (listItem_chatuser != null && listItem_chatuser.size() > 0)
		    {
		    	Log.d(THIS_FILE, "listItem_chatuser:"+listItem_chatuser.size());
		    	Log.d(THIS_FILE, "username:"+listItem_chatuser.get(0).get("name"));
		    }
	        listItem_groupchat_Adapter.notifyDataSetChanged();
	        
	        // Only the first resume fills the snapshot. Later resumes keep it, even if the shown
	        // list is filtered at that moment.
	        if (g_listItem_back_chatuser == null)
	        {
		        Log.d(THIS_FILE, "number_userqq*************************** :"+GetPhoneBook.GetItemNumber());
		        g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>(); 
		        g_listItem_back_chatuser.addAll(listItem_chatuser);
	        }
		 
	 }
	 
	 /**
	  * Returns 1 if any name in list_tmp starts with stchar, ignoring case, and 0 otherwise. For
	  * example, with "alice" present, "A" gives 1.
	  */
	 int haveexistchar(String stchar)
     {
	    	     for(int i=0; i<list_tmp.size(); i++)
	    	    {
	    	    	 Content_body content = list_tmp.get(i);
	    	    	 
	    	    	 String name_user = content.getKey();

	    	    	 if (name_user != null && stchar != null )
	    	    	 {
	    	    		 if (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0)
	    	    			 return 1;  //说明是存在的
	    	    	 }
	    	    	 
	    	      }
	    	      return 0;
     }
	/**
	 * Scratch list for building the sorted list with letter headers. It is emptied at the start
	 * and end of each build.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();
	
	 /**
	  * Rebuilds the shown list from the app database: it resolves names, adds a header row for
	  * each initial letter in use, sorts, then converts each entry to the row-map form. It returns
	  * 0 in every case.
	  */
	 int get_vsc_phone_book_for_chat()
    	{
    		listItem_vsc_chatuser.clear();
    		list_tmp.clear();
    		
    		DBAdapter databaseBelviLor = new DBAdapter(share_contact.this);                  // 这个是用来获取数据库列表信息
    		contactbody contact;
    		try
    			{
    			databaseBelviLor.open();                                                  //开启数据库
    			
    			}
    		catch (android.database.SQLException e)
    			{  
            	// If the database cannot open, the shown list has already been cleared, so the
            	// list comes out empty.
            	return 0;
    			}
    	
    	List<contactbody> accountsList = databaseBelviLor.getListContacts();            //对于有多个账号的选择，是用循环的方式来获取信息的
    	for(Iterator<contactbody> iterator=accountsList.iterator();iterator.hasNext();)     
    		{
    		   contact = iterator.next();
                         
               // The stored name is replaced by the phone-book name for the number. A contact
               // whose number has no phone-book name gets null and is skipped.
               contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber);
                if (contact.username != null && (contact.username.length() != 0 || contact.usernumber.length() != 0))
                {
                list_tmp.add(new Content_body(contact.username, contact.usernumber, contact.useraddr, 2130838357L, 2130837735L));
    	 	    Log.d(THIS_FILE, "contact :"+contact.id);
    	 	    Log.d(THIS_FILE, "contact :"+contact.username);
    	 	    Log.d(THIS_FILE, "contact :"+contact.usernumber);
                }
    	        }
            databaseBelviLor.close();
               

          // 为存在的首字母插入索引行
          for(int i=0;i < 26;i++)
               {  
                   // Letters are tested in order from 'A' to 'Z'. Header rows added along the way
                   // are single letters, so they never match a different letter.
                   char test = (char)(65+i);
                   int retcode = this.haveexistchar(String.valueOf(test));
                   if(retcode == 1)
                      {
         	              // Header rows carry "del" as the number. getView uses this to draw them
         	              // as grey section labels with no number or icon.
         	              list_tmp.add(new Content_body(String.valueOf(test), "del", "", 0, 0));
                      }               
               }  
          
    	  ContentComparator comp = new ContentComparator();
          // Sorting ignores case, and a one-letter header is a prefix of its names, so it comes
          // first. For example, "bob", "Alice" and the headers "A" and "B" sort to A, Alice, B,
          // bob.
          Collections.sort(list_tmp, comp);  //列表排序
      	  for (int loop_list=0; loop_list < list_tmp.size(); loop_list++)
      	  {  
      	      Content_body content = list_tmp.get(loop_list);
      	     HashMap<String, Object> map = new HashMap<String, Object>();
      	     map.put("contactIcon", R.drawable.ic_button_contacts);  
      	     map.put("name", content.username);  
      	     map.put("number", content.phonenumber);  
      	     map.put("operate_option", R.drawable.contact_to_call);  
      	     // Each row map holds the keys read by the adapter and the tap handler. "mapnumber"
      	     // carries the address stored in the database.
      	     map.put("ischeck", "false");  
      	     map.put("mapnumber", content.matchphonenumber);  
      	     
      	     listItem_vsc_chatuser.add(map);
      	    
      	  }
      	 list_tmp.clear();
    	return 0;
    	}
	 
	//读取联系人的VCard
	  private String getVCF(String lookupKey)
	  {
		  // Returns the contact's vCard as text, or null for a null or empty key or for any
		  // failure while opening or reading.
		  String vcard = null;
		
		  if(lookupKey == null || lookupKey.length() == 0)
		  return null;
		  Log.i(THIS_FILE, "getVCF:" + lookupKey);  
		  // The contacts provider serves a contact's vCard at CONTENT_VCARD_URI with the lookup
		  // key appended.
		  Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
		  lookupKey);//生成一个Uri
		  AssetFileDescriptor fd = null;
		  try
		  {
			  fd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
          
			  FileInputStream fis = fd.createInputStream();//获取输入流
			  // Read to the end: the declared length may be unknown, and one read may return only
			  // part of the text.
			  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			  byte[] buf = new byte[1024];
			  int n;
			  while ((n = fis.read(buf)) != -1)
				  bytes.write(buf, 0, n);
			  // The bytes are decoded with the platform default charset.
			  String vcardstring = new String(bytes.toByteArray());//生成Vcard
			  Log.d(THIS_FILE, "VCard:" + vcardstring);
			  vcard = vcardstring;
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
		  }
		  // Closing the descriptor also closes the stream read from it.
		  try
		  {
			  if (fd != null)
				  fd.close();
		  }
		  catch (Exception e)
		  {
		  }
 return vcard;
	}
	
    /**
     * Orders Content_body entries by name, ignoring case. When either name is null, it returns -1
     * whatever the order of the arguments.
     */
    public class ContentComparator implements Comparator <Object>   
    {
		@Override
		public int compare(Object o1, Object o2)
		{
			 int comparecode = -1;
			 Content_body c1 = (Content_body) o1;  
			 Content_body c2 = (Content_body) o2; 
			 
			 // Without this check, compareToIgnoreCase would be called on a null name.
			 if (c1.getKey() != null && c2.getKey()!= null)
			 {
 			 if(c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
 	        {
 				comparecode = 1;
 	        }
 	        else if(c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
 	        {
 	        	comparecode = 0;
 	        }  
			 }

			return comparecode; //相等为0     
		}
    	
    }
    
    /**
     * List adapter that draws header rows and contact rows differently and shows each checkbox as
     * checked from selectmember.
     */
    public class GroupChatSimpleAdapter extends SimpleAdapter
	{  
	      Context mcontext;
	      
	      public GroupChatSimpleAdapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to)  
	      {  
	          super(context, data, resource, from, to);
	          mcontext = context;
	      }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{	
				// Rows are inflated once and then recycled. The holder keeps the child views so
				// later calls skip findViewById.
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.share_contact_item, null);
				holder = new ViewHolder();
				holder.checkbox_cb = (CheckBox) convertView.findViewById(R.id.checkbox_cb);
				holder.title_icon = (ImageView)convertView.findViewById(R.id.contactIcon);  
				holder.username = (TextView)convertView.findViewById(R.id.name);  
				holder.phonenumber = (TextView)convertView.findViewById(R.id.phonenumber);  
				holder.index_icon = (ImageView)convertView.findViewById(R.id.operate_option);  
				convertView.setTag(holder);
			}

			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The checkbox's view id is replaced by the row position so the shared click listener
			// can recover which row was clicked. The holder keeps the reference, so the lost
			// layout id does not matter.
			holder.checkbox_cb.setId(position);

			holder.checkbox_cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					                   CheckBox checkbox_xmpp = (CheckBox)v;
									   int position = v.getId();  //获取被点击的position
									   // The position is checked against the shown list, because
									   // the list may have been filtered since the row was drawn.
									   if (position >= 0 && position < listItem_vsc_chatuser.size())
									   {
										   HashMap<String, Object> content = listItem_vsc_chatuser.get(position);
									       Log.d(THIS_FILE, "number :"+content.get("number")+" radioposition:"+position);
									       Log.d(THIS_FILE, "name :"+content.get("name"));
									       // Unchecking removes the first entry with the same
									       // number from both selection stores. Checking adds the
									       // row to both.
									       if(checkbox_xmpp.isChecked()== false)
									       {
									    	   for(int i=0; i<sendgroupuser.size(); i++)
									    	   {
									    		   if(sendgroupuser.get(i).get("number").equals(content.get("number")))
									    		   {
									    			   String number = (String) content.get("number");
									    			   if (number != null)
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
									    	   String number = (String) content.get("number");
									    	   if (number != null)
									    	   {
									    		   selectmember.put((String)content.get("number"), content);	
									    	   }

								    		   sendgroupuser.add(content);
									       }
									   }
									   Log.d("xmppBroadcast", "sendgroupuser size:"+sendgroupuser.size());

				}
			});
			
                      // Rows are read from the shown list by position.
                      Map<String, Object> content = listItem_vsc_chatuser.get(position);
                      String info = (String)content.get("number");
                      
                      // The "del" number marks a header row created by
                      // get_vsc_phone_book_for_chat.
                      if(info.equalsIgnoreCase("del") == true)
                      {
                    	  holder.username.setTextColor(0xffffffff);
                    	  convertView.setBackgroundColor(Color.rgb(177, 187, 195)); 
                    	  holder.checkbox_cb.setVisibility(View.GONE);
                    	  // 0xffffff has zero alpha, so these icon backgrounds become transparent.
                    	  holder.title_icon.setBackgroundColor(0xffffff);
                    	  holder.index_icon.setBackgroundColor(0xffffff);
                    	  holder.username.setText((String)content.get("name"));  
                    	  
                    	  holder.phonenumber.setVisibility(View.GONE);
                    	  holder.title_icon.setVisibility(View.GONE);
                    	  Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);  
                      }
                      else
                      {
                    	  holder.username.setTextColor(0xff000000);
                    	  convertView.setBackgroundColor(0xffffffff);
                    	  holder.title_icon.setBackgroundResource(((Integer)content.get("contactIcon")).intValue());  
                    	  holder.username.setText((String)content.get("name"));  
                    	  holder.phonenumber.setText((String)content.get("number"));  
                    	  
                    	  holder.phonenumber.setVisibility(View.VISIBLE);
                          holder.title_icon.setVisibility(View.VISIBLE);
                          holder.checkbox_cb.setVisibility(View.VISIBLE);
                          // The state is cleared first because recycled views keep the previous
                          // row's check. It is then set from selectmember by number.
                          holder.checkbox_cb.setChecked(false);
									   String number = (String) content.get("number");
									   if (number != null)
									   {
								    	   Map<String, Object> usrinfo = (Map<String, Object>) selectmember.get(number);
								    	   if (usrinfo == null)
								    		   holder.checkbox_cb.setChecked(false);
								    	   else
								    		   holder.checkbox_cb.setChecked(true);
								    	   
									   }
                    	  holder.index_icon.setBackgroundResource(((Integer)content.get("operate_option")).intValue());  
                      }
                      // Runs after both branches, so the checkbox is hidden on every row. Its
                      // checked state is still set but not shown.
                      holder.checkbox_cb.setVisibility(View.GONE);
			return convertView;
		}
	  }    
	    
	    
	    /**
	     * Cached child views of one row, stored as the row view's tag.
	     */
	    private static class ViewHolder {  
           public CheckBox checkbox_cb;
           public ImageView title_icon;
	       public ImageView index_icon;
	       public TextView username;
	       public TextView phonenumber;
           
	    }
	    
	    /**
	     * One contact or header entry used while building the sorted list. getKey returns the
	     * name, which is the sort key.
	     */
	    public class Content_body
	    {  
	    	public String username;  
			public String phonenumber;  
			public String matchphonenumber; //当前查询的，实际还是这个地址
			public long titlepicid;  
			public long indexpicid;  
	    	public Content_body(String musername, String mphonenumber, String matchphonenumber, long mtitlepicid, long mindexpicid)
	    	{
	      username = musername;
      phonenumber = mphonenumber;
      this.matchphonenumber = matchphonenumber;
      titlepicid = mtitlepicid;
      indexpicid = mindexpicid;
	      }
	        public String getKey()
	       {  
	           return username;  

	       }

	    }
	   /**
	    * Confirm dialog for sending the chosen contact's vCard. Because it is an inner class, it
	    * can read the activity's Intent and finish the activity.
	    */
	   public class Share_contact_sendDialog extends Dialog implements android.view.View.OnClickListener
		{
	 	Context context = null;
		String username = "";
		String usernumber = "";

 public Share_contact_sendDialog(Context context, String username,String usernumber)
  {
  	super(context);
  	this.context = context;
  	this.username = username;
  	this.usernumber = usernumber;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
  	super.onCreate(savedInstanceState);
  	// This must come before setContentView, or the window feature cannot be requested.
  	requestWindowFeature(Window.FEATURE_NO_TITLE); 
  	setContentView(R.layout.share_contact_send);
  	Window window = getWindow();
  	 WindowManager.LayoutParams lp =  window.getAttributes();
  	
	 TextView share_contact_name = (TextView) findViewById(R.id.share_contact_name);
     Button share_contact_cancel = (Button) findViewById(R.id.share_contact_cancel);
     Button share_contact_send = (Button) findViewById(R.id.share_contact_send);
 	
	 share_contact_cancel.setOnClickListener(this);
	 share_contact_send.setOnClickListener(this);
  	
	 share_contact_name.setText(username);
	 
  	// The dialog takes 95% of the display width and sizes its height to its content.
  	lp.width = (int) (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() * 0.95); //设置弹出窗口的宽度
  	lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; //根据内容多少而变化。

  	this.getWindow().setAttributes(lp);
  }


		@Override
		public void onClick(View v)
		{
			// Only the send button produces a result. Cancel and any other view just close the
			// dialog.
			int view_id = v.getId();
			switch (view_id)
			{
				case R.id.share_contact_send: 
					 String sendtext = "";
 				
 				// The vCard is looked up only now, so a contact removed since the list was built
 				// ends in dismissal with no result.
 				String getlookupkey = GetPhoneBook.GetuersharekeyBynumber(usernumber);
					Log.d(THIS_FILE, "getlookupkey:"+getlookupkey);
 				// With no lookup key, or no readable vCard, the dialog closes and the activity stays
 				// open with no result set.
 				if (getlookupkey == null)
 				{
 					dismiss();
 					break;
 				}
 					String vcard_string = getVCF(getlookupkey);
 					if(vcard_string == null)
 					{
 						dismiss();
 						break;
 					}
 					if(vcard_string != null)
 					{
 					sendtext = sendtext + vcard_string;
 					}

 				// Inside the dialog, this resolves to the activity's Intent, so the caller's
 				// original extras come back along with the new ones.
 				Intent Intent_chat_user = getIntent();  //取得当前的Intent
				Bundle b = new Bundle();
				// Result 1001 carries "account" set to 1 and the vCard under the key "sendtext",
				// unlike the 1002 result from the qrcode path.
				b.putInt("account", 1);			
				b.putString("username", username);			
				b.putString("sendtext", sendtext);			
				b.putString("usernumber", usernumber);			
				Intent_chat_user.putExtras(b);                               
 				// The result is set before finish so the caller receives it. Dismissing afterwards
 				// closes the dialog window.
 				share_contact.this.setResult(1001, Intent_chat_user); 
 				share_contact.this.finish(); 
				 dismiss(); //退出对话框。
					break;
				case R.id.share_contact_cancel: 
					dismiss(); //退出对话框。
					break;
				default:
					dismiss(); //退出对话框。
					break;
			}
		}
	}
}
