/*
 * Shows the contacts that the database reports for its blacklist as a list with letter header
 * rows, and lets the user tick or untick each one to store its blacklist flag. It can also filter
 * the list by name and return a summary of the ticked entries to the caller. onCreate opens the
 * database, and get_vsc_phone_book_for_chat fills listItem_vsc_chatuser, which is the list the
 * adapter shows. The search watcher rebuilds that same list in place from an unfiltered copy.
 * Checkbox clicks write the flag to the database and to the row map, and track the ticks in
 * sendgroupuser and selectmember. The done button reads sendgroupuser to build the result.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class blacklist extends Activity {
	
	/**
	 * Tag for every Log.d call in this class.
	 */
	private static final String THIS_FILE = "selcet_group_chat_friends";
	
	ListView groupchat_listview =  null;
    EditText groupchat_contactindex = null;

	
	GroupChatSimpleAdapter listItem_groupchat_Adapter = null;

	ImageButton xmpp_groupchat_send = null;
	
	/**
	 * Row maps ticked during this session, keyed by phone number; an untick removes its entry only
	 * when the row is also found in sendgroupuser.
	 */
	HashMap<String, Object> selectmember = null;
	/**
	 * Row maps in the order they were ticked in this session. It starts empty, so rows already
	 * blacklisted at load are not in it unless they are ticked again.
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	
	/**
	 * Copy of the shown rows, refreshed on each onResume; it is used for logging and to seed
	 * g_listItem_back_chatuser.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * Backing list of the adapter. The filter clears and refills this same object, and checkbox
	 * positions index into it, so it must never be replaced by a new list.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Unfiltered copy of the rows, taken once in the first onResume, or by a search text restored
	 * before it. The search filter always rebuilds the shown list from this copy.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy that the filter iterates while listItem_vsc_chatuser is being cleared and
	 * refilled.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;	
	
	private Button groupchat_chatwatch = null;
	
	DBAdapter databaseBelviLor = null;
	
	/**
	 * Working list used only while get_vsc_phone_book_for_chat builds rows; haveexistchar scans
	 * it, and it is emptied at the end.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);
		
		
		sendgroupuser = new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();
		
		selectmember = new HashMap<String,Object>();
		selectmember.clear();
		
        databaseBelviLor = new DBAdapter(this);
        // If the database cannot be opened, the screen closes before any view or list is set up;
        // finishing in onCreate skips onResume, which needs them.
        try {
        	databaseBelviLor.open();
        } catch (SQLException ex1) {
        	databaseBelviLor = null;
        	finish();
			return;
        }
		
		  
		groupchat_listview =  (ListView)findViewById(R.id.groupchat_listview);
		groupchat_chatwatch = (Button)findViewById(R.id.groupchat_chatwatch);
		Button xmpp_groupchat_send111 = (Button)findViewById(R.id.xmpp_groupchat_send111);
		
		Intent inten = getIntent();
		String groupname = inten.getStringExtra("groupname");
		String operate = inten.getStringExtra("operate");
		// The title and action buttons are relabelled only when the caller passes both extras.
		if(groupname != null && operate != null){
			groupchat_chatwatch.setText(groupname);
			xmpp_groupchat_send111.setText(operate);
		}
		
		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser  = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();

		// Rows must exist before the adapter is built on the list, because the adapter keeps this
		// list object and later in-place changes show up through notifyDataSetChanged.
		get_vsc_phone_book_for_chat();
				
        // getView below inflates blacklist_item and binds every field by key itself, so the layout
        // and the from/to arrays passed here are not what draws the rows.
        listItem_groupchat_Adapter = new GroupChatSimpleAdapter(blacklist.this,
        		listItem_vsc_chatuser,
        		R.layout.select_chatuser_item,
        new String[] {"contactIcon","name","number","operate_option"},
        new int[] {R.id.contactIcon,R.id.name,R.id.phonenumber,R.id.operate_option}
        );
        groupchat_listview.setAdapter(listItem_groupchat_Adapter);
        
		// Closes the screen without calling setResult, unlike the done button.
		groupchat_chatwatch.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	finish();
            }
		});
		
		
		groupchat_contactindex = (EditText) findViewById(R.id.groupchat_contactindex);
		groupchat_contactindex.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {
	        	
	            String GetEnterTxt = groupchat_contactindex.getText().toString();
	            // Holds the lock on the shown list while it is cleared and refilled.
	            synchronized(listItem_vsc_chatuser){	            
	            	g_listItem_back_switch_chatuser.clear();
	            	// g_listItem_back_chatuser is set in the first onResume. Text restored before
	            	// that point (after a rotation) takes the unfiltered base here instead.
	            	if (g_listItem_back_chatuser == null) {
	            		g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>(listItem_vsc_chatuser);
	            	}
	            	g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
	            	listItem_vsc_chatuser.clear();
				
	            	// The match is a case-insensitive substring test. Typing "an" keeps "Anna" and
	            	// "Joan", while typing "a" also keeps the header row "A", because headers
	            	// carry their letter as the name.
	            	if ((GetEnterTxt != null) && (GetEnterTxt.length() > 0))
	            	{
	            		for (HashMap<String, Object> map : g_listItem_back_switch_chatuser) {
	    				
	            			String name_user = map.get("name").toString();
	            		
	            			if ((name_user != null) && (name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase()) >= 0))
	            			{
	            				listItem_vsc_chatuser.add(map);
	            			}
	            		}
	            	}else{
	            		// An empty box restores the full unfiltered list.
	            		listItem_vsc_chatuser.addAll(g_listItem_back_chatuser);
	            	}
	            }
	        	// Notifies the adapter after leaving the lock, once the list is complete.
	        	listItem_groupchat_Adapter.notifyDataSetChanged();
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	           
	        }

	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	            
	        }
	        
		});
		
		Button group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
		group_chat_select_done.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String username = "";
				String usernumber = "";
				// At most the first ten ticks are returned. With twelve ticked rows, only the
				// first ten in tick order are used.
				int account = sendgroupuser.size();
				if(account > 10)
					account = 10;
				// Each name gets a trailing ";" and each number a trailing ",". For example, two
				// picks give "Ann;Bob;" and "123,456,".
				for(int x = 0;x<account;x++){
					username = username + sendgroupuser.get(x).get("name") + ";";
					usernumber = usernumber + sendgroupuser.get(x).get("number") + ",";
				}
				
				// The result reuses the launching intent, so its original extras such as groupname
				// and operate go back along with the new ones.
				Intent Intent_chat_user = getIntent(); 
				
				Bundle b=new Bundle();
				b.putInt("account", account);
				b.putString("username", username);
				b.putString("usernumber", usernumber);
				Intent_chat_user.putExtras(b); 

				// The result code is 10 rather than RESULT_OK.
				setResult(10,Intent_chat_user);//设置返回值
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		TextView enter_phone_name_indx = (TextView)findViewById(R.id.groupchat_contactindex);   
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		// The window token is null when the view is not attached; only then is hiding the keyboard
		// skipped.
		if (enter_phone_name_indx.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(enter_phone_name_indx.getWindowToken(),0);
        }		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		if (databaseBelviLor != null) {
			databaseBelviLor.close();
		}
		
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// On the first call this copies the full unfiltered list, which then seeds
		// g_listItem_back_chatuser below.
		listItem_chatuser.clear();
		
		if (listItem_vsc_chatuser != null) {
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		}
		
		if (listItem_chatuser != null && listItem_chatuser.size() > 0) {
			Log.d(THIS_FILE, "listItem_chatuser:" + listItem_chatuser.size());
			Log.d(THIS_FILE, "username:" + listItem_chatuser.get(0).get("name"));
		}
		
		listItem_groupchat_Adapter.notifyDataSetChanged();
		
		if (g_listItem_back_chatuser == null) {
			// GetPhoneBook.GetItemNumber is only logged here; nothing else reads its value.
			Log.d(THIS_FILE, "number_userqq*************************** :" + GetPhoneBook.GetItemNumber());
			
		    g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
		    g_listItem_back_chatuser.addAll(listItem_chatuser);
		}
	}
	
	//联系人条目要显示的内容体
	public class Content_body {	
		/**
		 * For a letter header row, username holds the single letter and phonenumber holds "del".
		 */
		public String username;
		public String phonenumber;
		
		public long titlepicid;
		public long indexpicid;
		public String matchphonenumber;
		public String isblacklist;

		public Content_body(	String musername,
								String mphonenumber,
								long mtitlepicid,
								long mindexpicid,
								String isblacklist,
								String matchphonenumber){
			 username = musername;
			 phonenumber = mphonenumber;
			 titlepicid = mtitlepicid;
			 indexpicid = mindexpicid;
			 this.isblacklist = isblacklist;
			 this.matchphonenumber = matchphonenumber;
		}

		/**
		 * The sort key used by ContentComparator and by haveexistchar.
		 */
		public String getKey() {				
			return username;
		}		
	}			
	
	//定义排序类
	public class ContentComparator implements Comparator<Object>{
		public ContentComparator() {
			super();
		}
		
		/**
		 * Orders rows by username, ignoring case, and returns -1 when either key is null. A header
		 * "A" against "Anna" compares negative because it is a shorter prefix, so each header
		 * lands before the names starting with its letter.
		 */
		public int compare(Object o1, Object o2) {
        	int flag = -1;
        	Content_body c1 = (Content_body)o1;
        	Content_body c2 = (Content_body)o2;
        	
        	if (c1.getKey() != null && c2.getKey() != null) {
        		if(c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
        			flag = 1;
        		else if(c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
        			flag = 0;
        	}
            return flag;
		}
	}	
	
    public class GroupChatSimpleAdapter extends SimpleAdapter
    {
    	Context mcontext;
    	public GroupChatSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
        {
            super(context, data, resource, from,to);
            mcontext = context;
        }
    	
    	@Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {        		
        	// The ViewHolder stored in the view's tag lets a recycled row skip the findViewById
        	// lookups.
        	ViewHolder holder;
        	if (convertView == null) {
        		convertView = LayoutInflater.from(mcontext).inflate(R.layout.blacklist_item,null);
        		holder = new ViewHolder();
        		holder.checkbox_cb = (CheckBox) convertView.findViewById(R.id.checkbox_cb);
        		holder.title_icon = (ImageView) convertView.findViewById(R.id.contactIcon);
        		
        		holder.username = (TextView) convertView.findViewById(R.id.name);
        		holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
        		holder.index_icon = (ImageView) convertView.findViewById(R.id.operate_option);
        		
        		convertView.setTag(holder);
        	}
        	else {
        		holder = (ViewHolder) convertView.getTag();
        	}        	
        	
        	// The checkbox id is overwritten with the row position so the click listener can read
        	// it back from v. The listener is also replaced on every bind, so it always refers to
        	// the current row.
        	holder.checkbox_cb.setId(position);
        	final ViewHolder holder1 = holder;
        	holder.checkbox_cb.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View v) {
        			final CheckBox checkbox_xmpp = (CheckBox) v;
        			final int position = v.getId();
        			
        			// Recheck the position, because filtering can shrink the list between binding
        			// a row and clicking it.
        			if ((position >= 0) && (position < listItem_vsc_chatuser.size()))
        			{
        				HashMap<String, Object> content = listItem_vsc_chatuser.get(position);
        				
        				Log.d(THIS_FILE, "number :" + content.get("number") + " radioposition:" + position);
        				Log.d(THIS_FILE, "name :" + content.get("name"));
        				
        				// When the listener runs, isChecked already holds the new state, so an
        				// unchecked box means the user just unticked it and "0" is written.
        				if (!checkbox_xmpp.isChecked())
        				{
        					if(databaseBelviLor != null){
        						databaseBelviLor.updateVscContactBlackList((String)content.get("number"), "0");
        					}
        					
        					holder1.title_icon.setImageBitmap(null);
        					content.put("isblack", "0");
        					
        					// Removes only the first entry with the same number, then stops.
        					for (int i = 0; i < sendgroupuser.size(); i++) {
        	        			if(sendgroupuser.get(i).get("number").equals(content.get("number"))){
        	        				
        	        				String number = (String)content.get("number");
        	        				if (number != null) {
        	        					selectmember.remove(number);
                    				}
        	            			sendgroupuser.remove(i);

        	        				break;
        	        			}
        	        		}	            				
        				}
        				else 
        				{
        					if(databaseBelviLor != null){
        						databaseBelviLor.updateVscContactBlackList((String)content.get("number"), "1");
        					}
        					
        					holder1.title_icon.setImageResource(R.drawable.blacklist);
        					content.put("isblack", "1");
        					  	      					
        					String number = (String)content.get("number");
        					if (number != null) {
        						selectmember.put((String)content.get("number"), content);
        					}            					
        					// Each tick appends the row again, so tick, untick and tick leaves one
        					// entry. Only the untick loop above removes entries.
        					sendgroupuser.add(content);		            				
        				}	
        			}

            		Log.d("xmppBroadcast", "sendgroupuser size:" + sendgroupuser.size());
        		}
        	});  			
        	
        	Map<String, Object> content = listItem_vsc_chatuser.get(position);

			String info = (String)content.get("number");

			// A "del" number marks a letter header row, which shows only the letter on a grey
			// background.
			if(info.equalsIgnoreCase("del")){

				holder.username.setTextColor(Color.WHITE);
				convertView.setBackgroundColor(Color.rgb(177, 187, 195));
				
				//hide view item 
				holder.checkbox_cb.setVisibility(View.GONE);
				// 0xFFFFFF has a zero alpha byte, so these backgrounds are fully transparent.
				holder.title_icon.setBackgroundColor(0xFFFFFF);
				holder.index_icon.setBackgroundColor(0xFFFFFF);
				holder.username.setText((String)content.get("name"));
				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);

				Log.d("mySimpleAdapter", "mySimpleAdapter:" + info + "  position:" + position);
			}else{
				// Recycled views may come from a header row, so every property that the header
				// branch changes is reset here.
				holder.title_icon.setImageBitmap(null);
				holder.username.setTextColor(0xFF000000);
				convertView.setBackgroundColor(Color.WHITE);

				// contactIcon is drawn as the background, and the blacklist drawable is set as the
				// image on top of it when the row is flagged.
				holder.title_icon.setBackgroundResource((Integer)content.get("contactIcon"));
				holder.username.setText((String)content.get("name"));
				holder.phonenumber.setText((String)content.get("number"));
				holder.phonenumber.setVisibility(View.VISIBLE);
				holder.title_icon.setVisibility(View.VISIBLE);
				holder.checkbox_cb.setVisibility(View.VISIBLE);
				
				String number = (String)content.get("number");
					
				String isblacklist = (String)content.get("isblack");
				// Checkbox state comes from the row's "isblack" value, read at load time and
				// updated by each tick.
				if(isblacklist != null && isblacklist.equalsIgnoreCase("1")){
						holder.title_icon.setImageResource(R.drawable.blacklist);
						holder.checkbox_cb.setChecked(true);
				}else{
						holder.checkbox_cb.setChecked(false);
				}
						
				if (number != null) {
					Map map = (Map)selectmember.get(number);
				}
					holder.index_icon.setBackgroundResource((Integer)content.get("operate_option"));
			}

        	return convertView;
        }
    }
    
    private static class ViewHolder {
		public CheckBox checkbox_cb;

		public ImageView title_icon;
		public TextView username;
		public TextView phonenumber;
		public ImageView index_icon;
	}
	
	/**
	 * Returns 1 if any name in list_tmp starts with stchar, ignoring case, and 0 otherwise. For
	 * the names "anna" and "Bob", only "A" and "B" return 1.
	 */
	int haveexistchar(String stchar) //扩展用来判别是否已经存在26类中的分类引索字符
	{
		for (int i=0; i<list_tmp.size(); i++) {
			Content_body content = list_tmp.get(i);
		
			String name_user = content.getKey();
			
			if ((name_user != null) && (stchar != null) && (name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0))	
				return 1;
		}
			
		return 0;
	}
	
	/**
	 * Rebuilds listItem_vsc_chatuser from the database and always returns 0. With no open database
	 * it leaves the list empty.
	 */
	int get_vsc_phone_book_for_chat()
	{
    	listItem_vsc_chatuser.clear();
    	
		list_tmp.clear();
		
		if (databaseBelviLor == null)
		{
			return 0;
		}
    	
		List<contactbody> accountsList = databaseBelviLor.getListBlackContacts(); 
		 
		for (contactbody contact : accountsList) {	
			
			// The name stored with the entry is replaced by a phone book lookup on its number.
			contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber);					
			
			// An entry is kept unless the lookup gives null, or both the name and the number are
			// empty.
			if((contact.username != null) && 
			  !((contact.username.length() == 0) && (contact.usernumber.length() == 0)))
			{
				// The entry's useraddr is stored as matchphonenumber and later becomes the row's
				// "mapnumber" value.
				Content_body item = new Content_body( contact.username,
						contact.usernumber,  
						2130838357L, 
						2130837735L,
						contact.isblacklist,
						contact.useraddr);

				list_tmp.add(item);
											
				Log.d(THIS_FILE,"contact :" + contact.id);
				Log.d(THIS_FILE,"contact :" + contact.username);
				Log.d(THIS_FILE,"contact :" + contact.usernumber);
			}
		}
		
		// add an index entry for each letter A-Z that starts some name
		for(int i=0; i<26; i++)
		{
			// 65 is the character code of 'A', so i from 0 to 25 gives 'A' to 'Z'.
			int currchar = 65 + i;
			
			char test = (char)currchar;
			
			if(haveexistchar(String.valueOf(test)) ==1 )
			{
				// Header rows are flagged "0" so they never show as blacklisted.
				Content_body item = new Content_body(String.valueOf(test),  "del", 0,0,"0","");
									
				list_tmp.add(item);
			}
		}
						
		ContentComparator comp = new ContentComparator();
		// After sorting, each header is followed by the names starting with that letter, because a
		// one-letter key compares lower than any longer name with the same first letter.
		Collections.sort(list_tmp, comp);
		
	
		for (int i=0;i < list_tmp.size();i++)
		{
			Content_body content = list_tmp.get(i);			
			
			// Each row map uses the keys that getView, the filter and the click listener read.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon", R.drawable.ic_button_contacts); 	 
			map.put("name", content.username);
			map.put("number", content.phonenumber);
						
			map.put("operate_option", R.drawable.contact_to_call);
			map.put("ischeck", "false");

			map.put("isblack", content.isblacklist);
			map.put("mapnumber", content.matchphonenumber);
				
			listItem_vsc_chatuser.add(map);			
		}	
		
		// Clearing list_tmp here leaves haveexistchar with nothing to match until the next
		// rebuild.
		list_tmp.clear();

		return 0;
	}
}
