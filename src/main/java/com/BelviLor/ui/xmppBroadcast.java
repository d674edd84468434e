/*
 * Shows the stored contacts as a checkable list split into letter sections, lets the user filter
 * it by name, and hands the checked contacts to xmpp_send_broadcast. onCreate loads the rows once
 * through get_vsc_phone_book_for_chat into listItem_vsc_chatuser, which is the list the adapter
 * displays. On its first run, onResume copies those rows into g_listItem_back_chatuser, and the
 * name filter rebuilds the displayed list from that copy on every text change. Checkbox clicks in
 * ChatUserSimpleAdapter keep sendgroupuser (picks in click order) and selectmember (picks keyed by
 * number) in step. The send button joins sendgroupuser into two delimited strings and passes them
 * in the Intent.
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

public class xmppBroadcast extends Activity {
	private static final String THIS_FILE = "xmppBroadcast";
	ListView broadcast_listview = null;
	
	EditText broadcast_contactindex = null;
	ChatUserSimpleAdapter listItem_broadcast_Adapter = null;
	ImageButton xmpp_broadcast_send = null;
	/**
	 * Checked rows keyed by their "number" value; getView reads it to restore each checkbox,
	 * because a recycled row view is first reset to unchecked.
	 */
	HashMap<String, Object> selectmember = null;
	/**
	 * Checked rows in click order; the send button builds the name and number strings from this
	 * list, so its order sets the recipient order.
	 */
	ArrayList<HashMap<String, Object>> sendgroupuser = null;
	ArrayList<HashMap<String, Object>> listItem_chatuser = null;
	ArrayList<HashMap<String, Object>> listItem_vsc_chatuser = null;
	/**
	 * Full unfiltered row list, set once in onResume; the name filter always rebuilds the shown
	 * list from it.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_chatuser = null;
	/**
	 * Scratch copy of the full list that the filter loops over while the shown list is cleared and
	 * refilled.
	 */
	ArrayList<HashMap<String, Object>> g_listItem_back_switch_chatuser = null;
	private Button broadcast_chatwatch = null;
	/**
	 * Buffer of Content_body items used to add section headers and sort before rows are built;
	 * get_vsc_phone_book_for_chat empties it when done.
	 */
	List<Content_body> list_tmp= new ArrayList<Content_body>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xmppbroadcast);
		sendgroupuser=new ArrayList<HashMap<String, Object>>();
		sendgroupuser.clear();
		selectmember=new  HashMap<String, Object>();
		selectmember.clear();
		broadcast_listview = (ListView) findViewById(R.id.broadcast_listview);
		broadcast_chatwatch = (Button) findViewById(R.id.broadcast_chatwatch);
		
		listItem_chatuser = new ArrayList<HashMap<String, Object>>();
		listItem_vsc_chatuser = new ArrayList<HashMap<String, Object>>();
		g_listItem_back_switch_chatuser = new ArrayList<HashMap<String, Object>>();
		// Must run before the adapter is built; it fills listItem_vsc_chatuser in place, and that
		// same list object becomes the adapter's data.
		get_vsc_phone_book_for_chat();

		
        
		// The layout and from/to mapping go to SimpleAdapter, but the overridden getView inflates
		// its own row layout and binds every field itself.
		listItem_broadcast_Adapter = new ChatUserSimpleAdapter(
				this,
				listItem_vsc_chatuser,// 数据源
				R.layout.select_chatuser_item,
				// display contact users
				new String[] { "contactIcon", "name", "number","operate_option" }

				, new int[] { R.id.contactIcon, R.id.name,
						R.id.phonenumber,R.id.operate_option });

		// 添加并且显示
		broadcast_listview.setAdapter(listItem_broadcast_Adapter);
		        broadcast_chatwatch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Hides the keyboard before closing; the window-token check skips the call when
				// the field is not attached to a window.
				EditText broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
		    	   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		           if (broadcast_contactindex != null
		                   && broadcast_contactindex.getWindowToken() != null) {
		               imm.hideSoftInputFromWindow(broadcast_contactindex.getWindowToken(), 0);
		           }
		        	finish();
				
			}
		});
		broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
		broadcast_contactindex.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				
				
				String GetEnterTxt = broadcast_contactindex.getText().toString();
				// Rebuilds the shown list in place so the adapter keeps the same list object.
				// Matching is a case-insensitive substring test: typing "an" keeps "Dan" and
				// "ANNA" and drops every single-letter header, while typing "a" also keeps header
				// "A".
				synchronized (listItem_vsc_chatuser) {
					g_listItem_back_switch_chatuser.clear();
					g_listItem_back_switch_chatuser.addAll(g_listItem_back_chatuser);
					listItem_vsc_chatuser.clear();
					if (GetEnterTxt != null && GetEnterTxt.length() > 0) {
						for (HashMap<String, Object> map : g_listItem_back_switch_chatuser) {
							String name_user = (String) map.get("name");
							if (name_user != null
									&& name_user.toUpperCase().indexOf(
											GetEnterTxt.toUpperCase()) >= 0) {
								listItem_vsc_chatuser.add(map);
							}
						}
					} else {
						// Empty text restores every row, section headers included.
						listItem_vsc_chatuser
								.addAll(g_listItem_back_chatuser);
					}
				}
				listItem_broadcast_Adapter.notifyDataSetChanged();

			}
		});
		ImageButton xmpp_broadcast_send = (ImageButton) findViewById(R.id.xmpp_broadcast_send);
	    xmpp_broadcast_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				   
    	   EditText broadcast_contactindex = (EditText) findViewById(R.id.broadcast_contactindex);
    	   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
           if (broadcast_contactindex != null
                   && broadcast_contactindex.getWindowToken() != null) {
               imm.hideSoftInputFromWindow(broadcast_contactindex.getWindowToken(), 0);
           }
           // For two picks this gives names "Ann;Bob;" and numbers "n1|n2|", each entry ending
           // with its delimiter; the numbers come from "mapnumber", which holds the contact's
           // useraddr, and the compose screen pairs the two lists by index.
           String username="";
           String usernumber="";
           for (int i = 0; i <  sendgroupuser.size(); i++) {
        	   username+=sendgroupuser.get(i).get("name")+";";
        	   usernumber+=sendgroupuser.get(i).get("mapnumber")+"|";
				}
       	Intent Intent_chat_user = new Intent(xmppBroadcast.this,
    			xmpp_send_broadcast.class);
    	Bundle b=new Bundle();
        b.putString("username", username);
    	b.putString("usernumber", usernumber);
    	Intent_chat_user.putExtras(b);
    	startActivity(Intent_chat_user);
       	// Finishing after startActivity means Back from the compose screen does not return to this
       	// list.
       	finish();
		      
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Copies the currently shown rows into listItem_chatuser, which is used to seed the backup
		// below.
		listItem_chatuser.clear();
		if (listItem_vsc_chatuser != null) {
			listItem_chatuser.addAll(listItem_vsc_chatuser);
		}
		if (listItem_chatuser != null && listItem_chatuser.size() > 0) {

			Log.d(THIS_FILE, "listItem_chatuser:"+listItem_chatuser.size());
			Log.d(THIS_FILE, "username:"+listItem_chatuser.get(0).get("name"));
			
		}
		listItem_broadcast_Adapter.notifyDataSetChanged();
		
		// Only the first resume seeds the backup, while the shown list is still unfiltered; the
		// null check stops later resumes from overwriting it with a filtered list.
		if (g_listItem_back_chatuser == null) {
			//获取通信录
			Log.d(THIS_FILE, "number_userqq*************************** :"+ GetPhoneBook.GetItemNumber());
			g_listItem_back_chatuser = new ArrayList<HashMap<String, Object>>();
			g_listItem_back_chatuser.addAll(listItem_chatuser);

		}

	}
	
	/* 
	 * 判断数组中是否存在首字母stchar
	 */
	int haveexistchar(String stchar)
	{
		// Returns 1 as soon as any buffered entry's name starts with stchar ignoring case, e.g.
		// "bob" for "B", and 0 when none does or stchar is null.
		int i;
		for (i = 0; i < list_tmp.size(); i++) 
          {			
 			Content_body content = list_tmp.get(i);
        	
 			String name_user = content.getKey();

 			if (name_user != null
 					&& stchar != null 
 					&& name_user.toUpperCase().indexOf(stchar.toUpperCase()) == 0) 
 			{	
 				return 1;
 			}

          }
		
		return 0;
	}
	
	/**
	 * Reads contacts through DBAdapter, adds a header entry for each letter that starts some name,
	 * sorts everything by name ignoring case, and turns each entry into a row map. Returns 0 on
	 * success and also when the database fails to open; in that case the list stays empty.
	 */
	int get_vsc_phone_book_for_chat()
	{	
	
		
		listItem_vsc_chatuser.clear();
		list_tmp.clear();
		DBAdapter databaseBelviLor = new DBAdapter(xmppBroadcast.this);
		try {
			databaseBelviLor.open();
		} catch (SQLException e) {
			return 0;
		}
		List<contactbody> accountsList = null;
		// 从数据中获取通信录提添加到list里面哦
		accountsList = databaseBelviLor.getListContacts();
		

		// The display name is replaced by a GetPhoneBook lookup on the number; contacts whose
		// lookup returns null are skipped, as are those with both an empty name and an empty
		// number.
		for (contactbody contact : accountsList) {
			contact.username = GetPhoneBook.GetuernameBynumber(contact.usernumber); 
			if (contact.username == null ||
					(contact.username.length() == 0 && contact.usernumber.length() == 0)) {
				continue;
				
			}
		

            // Name, number and useraddr become username, phonenumber and matchphonenumber; the two
            // long values are stored but never read in this class.
            list_tmp.add(new Content_body(contact.username, contact.usernumber,contact.useraddr, 2130838357L,
                    2130837735L));
			Log.d(THIS_FILE, "contact :" + contact.id);
			Log.d(THIS_FILE, "contact :" + contact.username);
			Log.d(THIS_FILE, "contact :" + contact.usernumber);
			

		}
		
		databaseBelviLor.close();
		
		
		
		// add a section header for every initial letter that occurs
		for (int i=0;i<26;i++)
		{   
			
			// 'A' + i walks the letters A to Z, e.g. 'C' at i = 2; a header is added only when a
			// name starts with that letter, so no empty section appears, and names starting with
			// digits or other characters get no header.
			int currchar = 'A' + i;
            char test = (char) currchar;
            if (haveexistchar(String.valueOf(test)) == 1)
            {
            	// Header entries carry "del" as their number; getView tests for it and draws a
            	// section bar instead of a contact row.
            	list_tmp.add(new Content_body(String.valueOf(test), "del", "",
            			0,
            			0));
            
            }

		}
		
		ContentComparator comp = new ContentComparator();
        // A case-insensitive sort puts header "B" before "Bob" because a prefix compares smaller,
        // so each header lands directly above its names.
        Collections.sort(list_tmp, comp);
        
        for (int i = 0; i < list_tmp.size(); i++) 
        {
            Content_body content = list_tmp.get(i);
        	
            
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("contactIcon",R.drawable.ic_button_contacts);
			map.put("name", content.username);
			map.put("number", content.phonenumber);
			map.put("mapnumber", content.matchphonenumber);
			map.put("operate_option", R.drawable.contact_to_call);
			// Checkbox state is taken from selectmember in getView, not from this key.
			map.put("ischeck","false");
			listItem_vsc_chatuser.add(map);
        
		}
        list_tmp.clear();
		
		return 0;
	}
	
	
	/**
	 * Keeps a row's child views on the row's tag so a recycled view skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public CheckBox checkbox_cb;
		public TextView username;
		public TextView phonenumber;
		public ImageView title_icon;
		public ImageView index_icon;

	}
	
	
	
	/**
	 * Binds rows by reading the outer listItem_vsc_chatuser directly; in this class that is the
	 * same list passed to the constructor.
	 */
	public class ChatUserSimpleAdapter extends SimpleAdapter {
		Context mcontext;

		public ChatUserSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mcontext = context;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			
			
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.xmppbroadcastitem, null);

                holder = new ViewHolder();
				holder.checkbox_cb = (CheckBox)convertView.findViewById(R.id.checkbox_cb);
				holder.title_icon = (ImageView) convertView
						.findViewById(R.id.contactIcon);
				holder.username = (TextView) convertView
						.findViewById(R.id.name);
				holder.phonenumber = (TextView) convertView
						.findViewById(R.id.phonenumber);
				holder.index_icon = (ImageView) convertView
						.findViewById(R.id.operate_option);

				convertView.setTag(holder);
				

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			
			// The checkbox id is set to the row position so the click handler can recover its row
			// from v.getId(); the position indexes the list as currently shown, which may be
			// filtered.
			holder.checkbox_cb.setId(position);
			holder.checkbox_cb.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				     CheckBox checkbox_xmpp=(CheckBox)v;
					
					int position=v.getId();
					if (position >= 0
							&& position < listItem_vsc_chatuser.size()) {
						HashMap<String, Object> content = listItem_vsc_chatuser.get(position);	
						Log.d(THIS_FILE, "number :" + content.get("number")+" radioposition:"+position);
						Log.d(THIS_FILE, "name :" + content.get("name"));
						// By the time onClick runs, isChecked already reports the new state.
						// Unchecking removes the first sendgroupuser entry with the same number,
						// together with its selectmember key; checking adds the row to both.
						if (!checkbox_xmpp.isChecked()) {
							for (int i = 0; i <  sendgroupuser.size(); i++) {
								if (sendgroupuser.get(i).get("number").equals(content.get("number"))) {
				                String number = (String) content.get("number");
								if (number != null){
									selectmember.remove(number);
									}	
								sendgroupuser.remove(i);
								break;
								}
							}
						} else {
							String number = (String) content.get("number");
							if (number != null) {
								selectmember.put((String) content.get("number"), content);
							}
							
							sendgroupuser.add(content);
						}
					}
				
					Log.d(THIS_FILE, "sendgroupuser size:" + sendgroupuser.size());	
				}
			});
		
			Map<String, Object> content = listItem_vsc_chatuser.get(position);
		    String info = (String) content.get("number");
			
			// Header rows get a grey bar with white text and no checkbox, number or icon. They
			// return early, which is why the normal path below resets colors and visibility on
			// recycled views.
			if (info.equalsIgnoreCase("del")) {
				
				holder.username.setTextColor(0xFFFFFFFF);
				convertView.setBackgroundColor(Color.rgb(177, 187, 195));

				holder.checkbox_cb.setVisibility(View.GONE);
				holder.title_icon.setBackgroundColor(0x00FFFFFF);
				holder.index_icon.setBackgroundColor(0x00FFFFFF);
				holder.username.setText((String) content.get("name"));
				holder.phonenumber.setVisibility(View.GONE);
				holder.title_icon.setVisibility(View.GONE);
              
				Log.d("mySimpleAdapter", "mySimpleAdapter:" + info +"  position:"+position);

				return convertView;
			}

			holder.username.setTextColor(0xFF000000);
			convertView.setBackgroundColor(0xFFFFFFFF);
			
			holder.title_icon
					.setBackgroundResource((Integer) content.get("contactIcon"));
			holder.username.setText((String) content.get("name"));
			holder.phonenumber.setText((String) content.get("number"));
			holder.phonenumber.setVisibility(View.VISIBLE);
			holder.title_icon.setVisibility(View.VISIBLE);
			
			  holder.checkbox_cb.setVisibility(View.VISIBLE);
			  // Reset to unchecked first, then restored from selectmember, so a recycled view
			  // never shows another row's state.
			  holder.checkbox_cb.setChecked(false);

			holder.index_icon
					.setBackgroundResource((Integer) content
							.get("operate_option"));
			
			//梳理一直CheckBox状态
			  String number = (String) content.get("number");
			  if (number != null) {
				
				 Map<String, Object> usrinfo = (Map<String, Object>) selectmember.get(number);
					if(usrinfo == null){
						holder.checkbox_cb.setChecked(false);
					}else{
						holder.checkbox_cb.setChecked(true);
					}

				}
			
			return convertView;

		}
	}
	
	/**
	 * One contact or header held for sorting before it becomes a row map; getKey supplies the name
	 * used by the comparator and by haveexistchar.
	 */
	public class Content_body {

		public String username;

		public String phonenumber;

		public String matchphonenumber;

		public long titlepicid;

		public long indexpicid;

		public Content_body(String musername, String mphonenumber,String matchphonenumber,
				long mtitlepicid, long mindexpicid) {

			this.username = musername;

			this.phonenumber = mphonenumber;
			this.matchphonenumber = matchphonenumber;

			this.titlepicid = mtitlepicid;

			this.indexpicid = mindexpicid;

		}

		public String getKey() {

			return username;

		}

	}

	public class ContentComparator implements Comparator<Object> {

		public int compare(Object o1, Object o2) {

			Content_body c1 = (Content_body) o1;

			Content_body c2 = (Content_body) o2;

			// Names are never null here, because get_vsc_phone_book_for_chat skips null-named
			// contacts and headers always have a letter.
			if (c1.getKey() == null || c2.getKey() == null)
				return (-1);

			if (c1.getKey().compareToIgnoreCase(c2.getKey()) > 0)
				return (1);

			else if (c1.getKey().compareToIgnoreCase(c2.getKey()) == 0)
				return (0);

			else
				return (-1);

		}

	}

}
