/*
 * Shows the contacts stored in the app database as a list grouped under letter headers, with a
 * filter box, and opens a call and chat options dialog for a tapped contact.
 * get_vsc_phone_book_for_chat fills listItem_vsc_chatuser, which is also the adapter's backing
 * list, so the filter and getView both read and rewrite that one list in place. The first onResume
 * snapshots the full list into g_listItem_back_chatuser, and the filter rebuilds the shown list
 * from that snapshot on each edit. Call_Process_Dialog then resolves the contact's mapped number
 * through HaveExistInDB and hands the chosen action to broadcasts or other activities.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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

public class select_chat_user extends Activity 
{
	private static final String THIS_FILE = "select_chat_user";
	ListView select_chatuser_listview = null;
	EditText selectuser_contactindex = null;

	ChatUserSimpleAdapter listItem_chat_user_Adapter = null;
	/**
	 * Working copy refreshed from the shown list on each onResume.
	 */
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	/**
	 * Rows currently on screen; passed to the adapter, so changing its contents and calling
	 * notifyDataSetChanged redraws the list.
	 */
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Stays null until the first onResume, which keeps the filter inactive until then; after that
	 * it holds the unfiltered rows.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;//copy of listItem_chatuser
	/**
	 * Scratch copy of the snapshot that the filter loops over while the shown list is cleared and
	 * refilled.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	private Button selectuser_chatwatch = null;
	/**
	 * Build area for get_vsc_phone_book_for_chat; emptied again once the row maps are made.
	 */
	List<Content_body> list_tmp = new ArrayList<Content_body>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_chat_user);  
		
		Button chat_select_done = (Button) findViewById(R.id.chat_select_done);
		chat_select_done.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}});
		
		select_chatuser_listview = (ListView) findViewById(R.id.selectuser_listview);
		select_chatuser_listview.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d(THIS_FILE, "onListItemClick position:"+position+" id:"+id+" View:"+view);
				// The name comes from the tapped row's view, but the number comes from the backing
				// list at the same position, which holds the contact's own number rather than the
				// mapped one the row displays.
				TextView username = (TextView)view.findViewById(R.id.name);
				// The row shows the mapped number; the dialog is given the contact's own number and
				// maps it itself.
				String usernumber = (String)listItem_vsc_chatuser.get(position).get("number");

				Call_Process_Dialog cd = new Call_Process_Dialog(select_chat_user.this, username.getText().toString(), usernumber);
				cd.show();
			}
		});
		
		selectuser_chatwatch = (Button) findViewById(R.id.selectuser_chatwatch);
		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		
		g_listItem_back_switch_chatuser= new ArrayList<HashMap<String, Object>>();
		
		// Must run before the adapter is built so the first draw already has the sorted rows.
		get_vsc_phone_book_for_chat();
		
		listItem_chat_user_Adapter = new ChatUserSimpleAdapter(this,
						listItem_vsc_chatuser,
						R.layout.select_chatuser_item,
						new String[] {"contactIcon","name", "number", "operate_option"},
						new int[] {R.id.contactIcon, R.id.name, R.id.phonenumber, R.id.operate_option});
		select_chatuser_listview.setAdapter(listItem_chat_user_Adapter);
		
		selectuser_chatwatch.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});

		selectuser_contactindex = (EditText) findViewById(R.id.selectuser_contactindex);
		selectuser_contactindex.addTextChangedListener(new TextWatcher()
		{
			// Matching is a case-insensitive substring test on the name only. Typing "li" keeps
			// "Alice" and "Oliver", while a header such as "L" is dropped because "L" does not
			// contain "LI". Typing "a" keeps header "A" and every name containing an a. An empty
			// box restores the whole snapshot.
			public void afterTextChanged(Editable s)
			{
				String GetEnterTxt = selectuser_contactindex.getText().toString();
				// Both lists must exist; before the first onResume the snapshot is null and edits
				// are ignored.
				if (g_listItem_back_chatuser!=null&&listItem_vsc_chatuser!=null)
				{
					if (null==g_listItem_back_switch_chatuser)
					{
						g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
					}
					synchronized (listItem_vsc_chatuser)
					{
						// Copying the snapshot first means the loop never reads a list that the
						// same block is clearing.
						g_listItem_back_switch_chatuser.clear();
						g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
						listItem_vsc_chatuser.clear();
						if (null!=GetEnterTxt&&GetEnterTxt.length()>0)
						{
							for (HashMap<String, Object> map : g_listItem_back_switch_chatuser)
							{
								String name_user = (String)map.get("name");
								if (null!=name_user&&name_user.toUpperCase().indexOf(GetEnterTxt.toUpperCase())>=0)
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
					// Needed because the adapter's list was changed in place rather than replaced.
					listItem_chat_user_Adapter.notifyDataSetChanged();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});
	}

	protected void onDestroy()
	{
		super.onDestroy();
		finish();
	}
	protected void onResume()
	{
		super.onResume();
		// Each resume rebuilds this copy from whatever rows are shown at that moment, filtered or
		// not.
		listItem_chatuser.clear();
		if (null!=listItem_vsc_chatuser)
		{
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		}
		if (listItem_chatuser!=null&&listItem_chatuser.size()>0)
		{
			Log.d(THIS_FILE, "listItem_chatuser:"+listItem_chatuser.size());
			Log.d(THIS_FILE, "username:"+listItem_chatuser.get(0).get("name"));
		}
		listItem_chat_user_Adapter.notifyDataSetChanged();
		
		// Only the first resume takes the snapshot, so later filtering cannot shrink the set the
		// filter works from.
		if (g_listItem_back_chatuser==null)
		{
			Log.d(THIS_FILE, "number_userqq*************************** :"+GetPhoneBook.GetItemNumber());
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);
		}
	}
	
	/**
	 * Draws header rows and contact rows differently, reading each row straight from
	 * listItem_vsc_chatuser instead of through the SimpleAdapter binding.
	 */
	public class ChatUserSimpleAdapter  extends SimpleAdapter
	{
		Context mcontext;
	    public ChatUserSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
	            int resource, String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        mcontext = context;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        final View view;
	        ViewHolder holder;

	        // Recycled rows keep their ViewHolder in the tag, so the child lookups happen once per
	        // inflated row.
	        if (convertView == null) {
	        	view = LayoutInflater.from(mcontext).inflate(R.layout.select_chatuser_item, null);
	        	holder = new ViewHolder();
	            holder.title_icon = (ImageView)view.findViewById(R.id.contactIcon);
	            holder.username = (TextView)view.findViewById(R.id.name);
	            holder.phonenumber =  (TextView)view.findViewById(R.id.phonenumber);
	            holder.index_icon = (ImageView)view.findViewById(R.id.operate_option);
	            view.setTag(holder);

	        } else {
	            view = convertView;
	            holder = (ViewHolder) view.getTag();
	        }
	        
	        Map<String, Object> content = listItem_vsc_chatuser.get(position);
	        String info = (String) content.get("number");
	        
	        // A number of "del" marks a letter header added in get_vsc_phone_book_for_chat.
	        if(info.equalsIgnoreCase("del"))
	        {
	        	holder.username.setTextColor(Color.WHITE);
	        	// A clickable header row takes the tap itself, so the list's item listener, and
	        	// with it the call dialog, is not reached for headers.
	        	view.setClickable(true);
	        	view.setBackgroundColor(Color.rgb(177, 187, 195));
	        	holder.title_icon.setBackgroundColor(0x00FFFFFF);
	        	holder.index_icon.setBackgroundColor(0x00FFFFFF);
	            
	            holder.username.setText((String) content.get("name"));
	            // Recycled views can come from either kind of row, so every visibility and colour
	            // is set again on both branches.
	            holder.phonenumber.setVisibility(View.GONE);
	            holder.title_icon.setVisibility(View.GONE);
	            Log.d("mySimpleAdapter", "mySimpleAdapter:"+info+"  position:"+position);
	        }
	        else
	        {
	        	holder.username.setTextColor(Color.BLACK);
	        	view.setClickable(false);
	        	view.setBackgroundColor(Color.WHITE);
	        	holder.title_icon.setBackgroundResource((Integer) content.get("contactIcon"));
	        	holder.username.setText((String) content.get("name"));
	            // The second line shows the mapped number ("mapnumber"), not the contact's own
	            // number.
	            holder.phonenumber.setText((String) content.get("mapnumber"));
	        	holder.phonenumber.setVisibility(View.VISIBLE);
	        	holder.title_icon.setVisibility(View.VISIBLE);
	        	holder.index_icon.setBackgroundResource((Integer) content.get("operate_option"));
	        }

	        return view;
	    }
	}

	private static class ViewHolder{
	    public TextView phonenumber;
		public TextView username;
		public ImageView title_icon;
		public ImageView index_icon;
	}

	/**
	 * One contact or letter header while the list is being built; the name is the sort key.
	 */
	public class Content_body
	{
		public String username;
		public String phonenumber;
		public String matchphonenumber;
		public long titlepicid;
		public long indexpicid;

		public Content_body(String musername ,String mphonenumber, String matchphonenumber, long mtitlepicid, long mindexpicid)
		{
			this.username = musername;
			this.phonenumber = mphonenumber;
			this.matchphonenumber = matchphonenumber;
			this.titlepicid = mtitlepicid;
			this.indexpicid = mindexpicid;
		}

		public String getKey()
		{
			return username;
		}
	}

	/**
	 * Orders by name ignoring case, so a header such as "A" sorts just before "Alice": "A" is a
	 * prefix of "alice" and therefore compares lower. If either name is null the result is -1.
	 */
	public class ContentComparator implements Comparator<Object>
	{
		public int compare(Object arg0, Object arg1)
		{
			Content_body c1 = (Content_body)arg0;
			Content_body c2 = (Content_body)arg1;
			if (c1.getKey()!=null&&c2.getKey()!=null)
			{
				if (c1.getKey().compareToIgnoreCase(c2.getKey())>0)
				{
					return 1;
				}
				else if (c1.getKey().compareToIgnoreCase(c2.getKey())==0)
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Returns 1 when any collected name starts with the given text ignoring case, else 0; "alice"
	 * makes "A" return 1.
	 */
	int haveexistchar(String stchar)
	{
		Content_body content = null;
		String name_user;
		for (int i=0;i<list_tmp.size();i++)
		{
			content = list_tmp.get(i);
			name_user = content.getKey();
			if (null!=name_user&&null!=stchar&&name_user.toUpperCase().indexOf(stchar.toUpperCase())==0)
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Finds the first row whose own or mapped number equals the given one, ignoring case, and
	 * returns that row's mapped number. An empty string comes back when nothing matches or when
	 * the matched mapping is null or "no", so callers test for length greater than zero.
	 */
	private String HaveExistInDB(String PhoneNumbaer)
	{
		HashMap<String, Object> map = null;
		String getphonenumber = null;
		String mapnumber = null;
		for (int i = 0; i<listItem_vsc_chatuser.size(); i++) {
			map = listItem_vsc_chatuser.get(i);
			getphonenumber = (String) map.get("number");
			mapnumber = (String) map.get("mapnumber");
			Log.i(THIS_FILE, "HaveExistInDB  getphonenumber:"+getphonenumber);
			// Matching on either field lets a lookup work whether it is given the contact's number
			// or an already mapped one.
			if ((getphonenumber!=null&&getphonenumber.equalsIgnoreCase(PhoneNumbaer))||(mapnumber!=null&&mapnumber.equalsIgnoreCase(PhoneNumbaer)))
			{
				if (mapnumber!=null&&!mapnumber.equalsIgnoreCase("no"))
				{
					return (String) map.get("mapnumber");
				}
				else
				{
					return "";
				}
			}
		}
		return "";
	}
	
	
	/**
	 * Reads every stored contact, adds a header for each letter that begins some name, sorts, and
	 * turns each entry into a row map. It returns 0 on success and also when the database cannot
	 * be opened, in which case the shown list stays empty.
	 */
	int get_vsc_phone_book_for_chat()
	{
		// Both lists are emptied first so a repeated call rebuilds rather than appends.
		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		HashMap<String, Object> map;
		int i;
		DBAdapter databaseBelviLor = new DBAdapter(this);
		try {
			databaseBelviLor.open();
		} catch (SQLException e) {
			return 0;
		}
		
		List<contactbody> accountsList = databaseBelviLor.getListContacts();
		for(contactbody contact:accountsList) {
			// The display name is looked up from the phone book by number, replacing whatever name
			// the database row held.
			contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber);
			// A contact whose name lookup gives null is skipped.
			if (contact.username!=null&&(contact.username.length()!=0||contact.usernumber.length()!=0))
			{
				// The contact's address field becomes the mapped number stored as "mapnumber".
				list_tmp.add(new Content_body(contact.username,
											contact.usernumber,
											contact.useraddr,
											2130838357L,
											2130837735L));
				Log.d(THIS_FILE, "contact :"+contact.id);
				Log.d(THIS_FILE, "contact :"+contact.username);
				Log.d(THIS_FILE, "contact :"+contact.usernumber);
			}
		}
		// The database is closed before headers are added; later steps use only list_tmp.
		databaseBelviLor.close();
		// Scans A to Z after the contacts are collected; headers already added begin with a
		// different letter, so they never trigger another one.
		for (i=0;i<26;i++)
		{
			int currchar = 'A' + i;
			char test = (char)currchar;
			if (haveexistchar(String.valueOf(test))==1)
			{
				// Headers carry "del" as their number and an empty mapped number.
				list_tmp.add(new Content_body(String.valueOf(test), "del", "",0,0));
			}
		}
		
		//排序开始
		ContentComparator comp = new ContentComparator();
		Collections.sort(list_tmp, comp);
		//排序结束
		//显示开始
		for (i=0;i<list_tmp.size();i++)
		{
			Content_body content = list_tmp.get(i);
			map = new HashMap<String, Object>();
			// Every row, headers included, gets the same two icons; the header branch of getView
			// hides them.
			map.put("contactIcon", R.drawable.ic_button_contacts);
			map.put("name", content.username);
			map.put("number", content.phonenumber);
			map.put("mapnumber", content.matchphonenumber);
			map.put("operate_option", R.drawable.contact_to_call);
			listItem_vsc_chatuser.add(map);
		}
		
		list_tmp.clear();
		return 0;
	}
	
	/**
	 * Options for one contact: free or paid call, mobile call, chat, call back and, when enabled,
	 * SMS. Free call and chat need a mapped number.
	 */
	private class Call_Process_Dialog extends Dialog implements android.view.View.OnClickListener
	{
		Context context = null;
		String name = "";
		String number = "";
		TextView call_process_username = null;
		TextView call_process_usernumber = null;
		
		public Call_Process_Dialog(Context context)
		{
			super(context);
			this.context = context;
		}
		
		public Call_Process_Dialog(Context context, String name, String number)
		{
			super(context);
			this.context = context;
			this.number = number;
			this.name = name;
			// Falls back to the name when no number is given, so the dialog still has something to
			// dial or show.
			if (this.number==null||this.number.length()==0)
			{
				this.number = name;
			}
		}
		
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.call_process_options);

			//set the dialog size 
	    	Window window = Call_Process_Dialog.this.getWindow();
	   		WindowManager.LayoutParams lp = window.getAttributes(); 
	   		Log.d(THIS_FILE, " getHeight:--"+getWindowManager().getDefaultDisplay().getHeight());  
	   		Log.d(THIS_FILE, " getWidth:--"+getWindowManager().getDefaultDisplay().getWidth());        
	   		lp.height = getWindowManager().getDefaultDisplay().getHeight(); 
	   		lp.width = getWindowManager().getDefaultDisplay().getWidth();  		
	   		// The dialog is sized from the display: an 800 by 480 screen gives 536 high and 432
	   		// wide.
	   		lp.height = (int)(lp.height*0.67);
	   		lp.width = (int)(lp.width*0.9);
	   		Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);
	   		
	   		getWindow().setAttributes(lp);
			// The transparent window background leaves only the layout's own drawing visible.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			call_process_username = (TextView) findViewById(R.id.call_process_username);
			call_process_usernumber = (TextView) findViewById(R.id.call_process_usernumber);
			
			call_process_username.setText(name);
			// The number passed in is swapped for its mapped number when HaveExistInDB finds one;
			// otherwise the original stays.
			String mapnumber = HaveExistInDB(number);
			
			if (null!=mapnumber&&mapnumber.length()>0)
			{
				number = mapnumber;
			}
			call_process_usernumber.setText("+"+number);
				
			ImageButton call_process_free_call = (ImageButton) findViewById(R.id.call_process_free_call);
			call_process_free_call.setOnClickListener(this);
			ImageButton call_process_paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
			call_process_paid_call.setOnClickListener(this);
			ImageButton call_process_mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
			call_process_mobile_call.setOnClickListener(this);
			ImageButton call_process_chat = (ImageButton) findViewById(R.id.call_process_chat);
			call_process_chat.setOnClickListener(this);
			ImageButton call_process_call_back = (ImageButton) findViewById(R.id.call_process_call_back);
			call_process_call_back.setOnClickListener(this);
			ImageButton call_process_cancel = (ImageButton) findViewById(R.id.call_process_cancel);
			call_process_cancel.setOnClickListener(this);
			
			// Without a mapped number, free call and chat are switched off before the connection
			// checks run.
			if (mapnumber==null||mapnumber.length()==0)
			{
				call_process_chat.setImageResource(R.drawable.chatdisable);
				call_process_free_call.setImageResource(R.drawable.userdisable);
				call_process_free_call.setEnabled(false);
				call_process_chat.setEnabled(false);
			}
			// These checks only ever disable buttons, so a button stays off if any one condition
			// turns it off.
			if (!GetPhoneBook.chat_connect)
			{
				call_process_chat.setImageResource(R.drawable.chatdisable);
				call_process_chat.setEnabled(false);
			}
			if (!GetPhoneBook.sip_connect)
			{
				call_process_paid_call.setImageResource(R.drawable.calldisable);
				call_process_free_call.setImageResource(R.drawable.userdisable);
				call_process_free_call.setEnabled(false);
				call_process_paid_call.setEnabled(false);
			}
			ImageButton call_process_close_icon = (ImageButton) findViewById(R.id.call_process_close_icon);
			call_process_close_icon.setOnClickListener(this);
			
			// With SMS support the cancel button becomes a send-SMS button, which also needs the
			// chat connection.
			if (SipHome.support_sendsms==1)
			{
				call_process_cancel.setImageResource(R.drawable.sendsms);
				TextView call_process_cancel_txt = (TextView) findViewById(R.id.call_process_cancel_txt);
				call_process_cancel_txt.setText(R.string.call_process_sendsms);
				if (!GetPhoneBook.chat_connect)
				{
					call_process_cancel.setEnabled(false);
				}
			}
			
			// Paid calls are disabled when the paidcall_disable flag is true.
			if (SipHome.paidcall_disable)
			{
				call_process_paid_call.setImageResource(R.drawable.calldisable);
				call_process_paid_call.setEnabled(false);
			}
			// Hides both the call-back button and its label.
			if (SipHome.support_fxone_ == 1)
			{
				call_process_call_back.setVisibility(View.INVISIBLE);
				TextView call_process_call_back_txt = (TextView) findViewById(R.id.call_process_call_back_txt);
				call_process_call_back_txt.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Every branch ends by dismissing the dialog, whether or not it started something.
		 */
		public void onClick(View v) {
			int view_id = v.getId();
			switch(view_id) 
			{
			// Free and paid calls go out as the same broadcast, told apart by calltype "1" or "2".
			case R.id.call_process_free_call:
				{
				Intent intent_makecall = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "1");
				select_chat_user.this.sendBroadcast(intent_makecall);
				dismiss();
				}
				break;
			case R.id.call_process_paid_call:
				{
				Intent intent_makecall = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "2");
				select_chat_user.this.sendBroadcast(intent_makecall);
				dismiss();
				}
				break;
			case R.id.call_process_mobile_call:
				{
				// The mobile call goes through a confirmation dialog that outside taps cannot
				// cancel; this dialog closes straight after showing it.
				call_gsm_comfirm cd = new call_gsm_comfirm(select_chat_user.this, number, name, 0, 0);
		    	cd.setCanceledOnTouchOutside(false); 
		    	Window window = cd.getWindow();  
		    	window.setWindowAnimations(R.style.updowntylelogin);  
		    	cd.show();
				dismiss();
				}
				break;
			// Opens a chat session keyed by the resolved number.
			case R.id.call_process_chat:
				{
				Intent Intent_chat_user = new Intent(select_chat_user.this, chat_session.class);
				Bundle b = new Bundle();
				b.putString("sendname", name);
				b.putString("usernumber", number);
				Intent_chat_user.putExtras(b);
				startActivity(Intent_chat_user);
				dismiss();
				}
				break;
			case R.id.call_process_call_back:
				{
				Intent Intent_chat_user = new Intent(select_chat_user.this, callback.class);
				Bundle b = new Bundle();
				b.putString("callback","true");
					// If the string resource lookup gives null, a fixed preferences file name is
					// used; a missing stored username is sent as "none".
					String getsharename = getResources().getString(R.string.pres_share_name);
					if (getsharename==null)
						getsharename = "comnet_pres_share";
					String getUserName = getSharedPreferences(getsharename, Context.MODE_PRIVATE).getString("username", "none");
					b.putString("calling", getUserName);
				b.putString("called", number);
				Intent_chat_user.putExtras(b);
				startActivity(Intent_chat_user);
				dismiss();
				}
				break;
			// Without SMS support this button only closes the dialog.
			case R.id.call_process_cancel:
				//短信
				if (SipHome.support_sendsms==1)
				{
					Intent Intent_chat_user = new Intent(select_chat_user.this, chat_session.class);
					Bundle b = new Bundle();
					b.putString("sendname", name);
					b.putString("usernumber", number);
					b.putString("SMS", "1");
					Intent_chat_user.putExtras(b);
					startActivity(Intent_chat_user);
				}
				dismiss();
				break;
			case R.id.call_process_close_icon:
				dismiss();
				break;
			default:
				dismiss();
				break;
			}
		}
	}
	
	/**
	 * A smaller options dialog with free call, paid call, chat and cancel, using the number
	 * exactly as given.
	 */
	public class Chat_Call_Dialog extends Dialog implements android.view.View.OnClickListener
	{
		Context context = null;
		String name = "";
		String number = "";

		public Chat_Call_Dialog(Context context)
		{
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, String name, String number)
		{
			super(context);
			this.context = context;
			this.number = number;
			this.name = name;
		}

		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.chat_call_options);
			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);
			chat_call_chare.setOnClickListener(this);
			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);
			chat_call_free.setOnClickListener(this);
			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);
			chat_call_chat.setOnClickListener(this);
			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);
			chat_call_cancel.setOnClickListener(this);
		}

		public void onClick(View v) {
			int view_id = v.getId();
			switch(view_id)
			{
			case R.id.chat_call_free:
				{
				Intent intent_makecall = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "1");
				select_chat_user.this.sendBroadcast(intent_makecall);
				dismiss();
				// Free call and chat also close the activity; the paid call closes only the
				// dialog.
				finish();
				}
				break;
			case R.id.chat_call_chare:
				{
				Intent intent_makecall = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "2");
				select_chat_user.this.sendBroadcast(intent_makecall);
				dismiss();
				}
				break;
			case R.id.chat_call_chat:
				{
				Intent Intent_chat_user = new Intent(select_chat_user.this, chat_session.class);
				Bundle b = new Bundle();
				b.putString("sendname", name);
				b.putString("usernumber", number);
				Intent_chat_user.putExtras(b);
				startActivity(Intent_chat_user);
				dismiss();
				finish();
				}
				break;
			case R.id.chat_call_cancel:
				dismiss();
				break;
			default:
				dismiss();
				break;
			}
		}
	}
}
