/*
 * Shows the stored chat sessions in a list, opens a session on tap, offers a delete dialog on long
 * press, and launches the group, broadcast and contact selection screens. onCreate reads the local
 * user and group master from shared preferences, opens the DBAdapter, queries the sessions into a
 * cursor and wraps it in Xmpp_Client_CursorAdapter. The broadcast receiver, onResume and the
 * delete dialog requery that cursor under the adapter's lock. A group created on the group screen
 * comes back through onActivityResult, which stores the group, saves an outgoing history row and
 * sends a group packet. onDestroy closes the database and unregisters the receiver, so the
 * database, the adapter and the shared press time live exactly as long as the activity.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.ContactInfo;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.FaceConversionUtil;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.Xmpp_MsgBody;
import com.BelviLor.utils.xmppsetting;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class xmpp_client extends Activity {

	private static final String THIS_FILE = "xmpp_client";
	/**
	 * Within this class it is only read, in onPause, where a non-null value just leads to a log
	 * line.
	 */
	public  static Intent recorderplayerintent  = null;

	/**
	 * This holds the time of the last accepted press and is shared by every button here and by the
	 * delete dialog. A press on one button therefore also debounces the others.
	 */
	private long frist_press  = 0;
	// the time of the last back press that showed the warning
	private long back_press  = 0;
	/**
	 * Used by bindView to re-render parsed timestamps; in an English locale 2009-12-23 14:25:00
	 * becomes 23/12/09 02:25 PM, since hh is the 12-hour field and a adds the AM/PM marker.
	 */
	private DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy hh:mm a");

	/**
	 * Starts as this activity and is replaced by the parent in onCreate; onBackPressed uses its
	 * type to choose between delegating to SipHome and finishing.
	 */
	private Activity contextToBindTo = this;
	/**
	 * Stays null when the database fails to open or the session query returns null. Besides being
	 * the list adapter, it is the lock object held around requery and deletes by onResume, the
	 * receiver and the delete dialog.
	 */
	Xmpp_Client_CursorAdapter xmppclient_inst = null;
	/**
	 * Set back to null when open() throws, in which case onCreate returns before any list or
	 * receiver is set up.
	 */
	private DBAdapter database = null;
	/**
	 * The local user's name from shared preferences, or the empty string when none is stored; it
	 * is placed in group packets and member lists.
	 */
	String getchatlocaluser = "";
	/**
	 * Recipient of every group packet sent here; falls back to the literal "groupmaster" when the
	 * preference is missing.
	 */
	String groupmaster ;

	ListView xmpp_client_manager_listview = null ;
	/**
	 * Handed to startManagingCursor, so the activity deactivates and requeries it along with its
	 * own lifecycle.
	 */
	Cursor cursor  = null;

	public void showPopup(View v) {
	}

	/**
	 * Returns true only when every character is an ASCII digit, using a full match of [0-9]*;
	 * "8613" gives true, "+8613" false, null false, and the empty string true because * also
	 * matches zero characters.
	 */
	private boolean isNumber(String value) 
	{   
		boolean isInt  = false; 
		if (value == null) 
		{
			isInt  = false; 
		}
		else
		{
			Pattern pattern = Pattern.compile("[0-9]*"); 
			isInt = pattern.matcher(value).matches();   
		}

		return isInt; 
	}  

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or they return null.
		setContentView(R.layout.xmpp_client);
		// Bind to the parent activity when hosted inside another one
		if (getParent() != null) {
			contextToBindTo = getParent();
		}		
		// The preference file name comes from a string resource, with a literal fallback when the
		// lookup yields null.
		String getsharename1 = getResources().getString(R.string.pres_share_name);
		if(getsharename1 == null)
			getsharename1="comnet_pres_share";
		SharedPreferences spa = getSharedPreferences(getsharename1, Context.MODE_PRIVATE);       
		getchatlocaluser  = spa.getString("username", "");
		groupmaster  = spa.getString("groupmaster", "groupmaster");
		xmpp_client_manager_listview = (ListView) findViewById(R.id.xmpp_chat_listview);

		if (database == null) {
			database = new DBAdapter(this);
		}

		// On failure nothing below runs, so no receiver is registered; onDestroy's unregister then
		// throws and is caught there.
		try {
			database.open();
		} catch (SQLException e1) {
			database = null;
			return;
		}

		// Paired with unregisterReceiver in onDestroy; the delete dialog sends this same action,
		// so deleting a session refreshes this list through the receiver.
		registerReceiver(xmpp_client_Receiver, new IntentFilter("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));
		registerForContextMenu(xmpp_client_manager_listview);


		if (database != null) {
			if (database.isOpen()) {
				// The adapter is created only for a non-null cursor, so the list stays empty and
				// the adapter null otherwise.
				cursor = database.Getchatsessonsbynumber();
		        if(cursor !=null)
		        	startManagingCursor(cursor);
		        if(cursor != null)
		        {
		        	xmppclient_inst = new Xmpp_Client_CursorAdapter(this, cursor);
		        	synchronized (xmppclient_inst){
		        		xmpp_client_manager_listview.setAdapter(xmppclient_inst);
		            }
		        }
			}
		}

		// Raised while this activity exists and set back to 0 in onDestroy.
		DB_DATA_OP.have_chat_session  =1 ; 
		Log.d(THIS_FILE, "onCreate xmppclient_inst :" );


		// The name read from the row view is resolved through the phone book when it is not all
		// digits, and kept as is when the lookup returns null. Whenever the position is below the
		// adapter count, that name is replaced by column 1 of the cursor row, so the lookup only
		// decides the name when the check fails.
		xmpp_client_manager_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				Log.d(THIS_FILE, "onListItemClick position:" +  position + " id:" +  id + " View:" + view);
				TextView sendname = (TextView) view.findViewById(R.id.user_chat_user_name);
				Intent Intent_show_chat_session = new Intent(xmpp_client.this,chat_session.class);

				Bundle b = new Bundle();						
				String username_t = sendname.getText().toString().trim();
				if(username_t ==null)
				{									
					Log.d(THIS_FILE, "onListItemClick username_t:" +  username_t);
				}
				else
				{									
					if(!isNumber(username_t))
					{
						username_t = GetPhoneBook.GetuernameBynumber(username_t);
					}	
					if(username_t == null )
						 username_t =sendname.getText().toString().trim();

					b.putString("sendname", username_t);

					// Group sessions are opened through the same chat view
					String isgroup ="";
					String usernumber = "";	
					// Inside this block the row's columns 20, 18, 1 and 4 feed the extras; a null
					// column 18 becomes "0", and the column 4 bytes are added as user_icon only
					// when present.
					if(position <  xmppclient_inst.getCount())
					{					
						Cursor cursor = xmppclient_inst.getCursor(); 
						cursor.moveToPosition(position);				
						usernumber = cursor.getString(20) ;
						isgroup = cursor.getString(18);
						String groupnane = cursor.getString(1);
						b.putString("sendname", groupnane);
						if(isgroup ==null)
						{
							isgroup="0" ;
						}
				     	byte[] cc = cursor.getBlob(4);
						if(cc !=null)
							b.putByteArray("user_icon", cc);
					}
					b.putString("isgroup", isgroup);
					// The number is passed only for rows not flagged "1"; a row with isgroup "0"
					// and number "123" gets usernumber "123", while a group row gets only its
					// name.
					if(isgroup!=null && !isgroup.equalsIgnoreCase("1"))
						b.putString("usernumber", usernumber);
					Intent_show_chat_session.putExtras(b);  	
					startActivity(Intent_show_chat_session);
				}
			
			}	
		});



		// Long press opens the dialog for deleting the session
		xmpp_client_manager_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning true consumes the long press, so the ordinary click listener does not also
			// open the session.
			@Override 
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
				Log.d(THIS_FILE, "setOnItemLongClickListener position:" +  position + " id:" +  id + " View:" + view);	
				TextView sendname = (TextView) view.findViewById(R.id.user_chat_user_name);
				int[] location = new int[2];
				// Fills location with the row's x and y in window coordinates, which later
				// position the dialog.
				view.getLocationInWindow(location);
				String isgroup ="";
				String usernumber = "";
				String groupname = sendname.getText().toString();
				// Outside the adapter range the dialog gets the row's displayed text, isgroup ""
				// and an empty number, so it is treated as a non-group row.
				if(position <  xmppclient_inst.getCount())
				{

					Cursor cursor = xmppclient_inst.getCursor(); 
					cursor.moveToPosition(position);									
					isgroup = cursor.getString(18);
					if(isgroup ==null)
					{
						isgroup="0" ;
					}
					usernumber = cursor.getString(20) ;
					if(usernumber ==null)
					{
						usernumber = "";
					}
					groupname = cursor.getString(1);
				}
				
				CallSessionDel cd  = new CallSessionDel(xmpp_client.this ,groupname,isgroup,usernumber);
                Window window = cd.getWindow();
                // With LEFT and TOP gravity, lp.x and lp.y become offsets from the window's
                // top-left corner; a row at (0, 340) puts the dialog's top-left corner at y = 340.
                window.setGravity(Gravity.LEFT | Gravity.TOP);
                WindowManager.LayoutParams lp = window.getAttributes();
  			
				Log.d(THIS_FILE, "setOnItemLongClickListener x:" + location[0] + " Y:"+ location[1] );
                lp.x = location[0];
                lp.y = location[1];

                window.setAttributes(lp);
                cd.show();
                Log.d(THIS_FILE, "setOnItemLongClickListener :" +  view);

				return true; 
				
			}
		});

	
		Button xmpp_chat_group = (Button) findViewById(R.id.xmpp_chat_group);
		xmpp_chat_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// Accepts a press only 800 ms or more after the last accepted one; presses at
				// 1000, 1500 and 1900 ms give accept, ignore (500 ms apart), accept (900 ms
				// apart).
				if (System.currentTimeMillis() - frist_press >= 800) {
					frist_press = System.currentTimeMillis();	

					Intent groupchat = new Intent(xmpp_client.this, com.BelviLor.ui.groupchat.class);
					// Request code 100 is matched in onActivityResult together with result code
					// 20.
					startActivityForResult(groupchat,100);
				}
			}

		});

		
		
		Button xmpp_chat_broadcast =(Button) findViewById(R.id.xmpp_chat_broadcast);
		xmpp_chat_broadcast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				if (System.currentTimeMillis() - frist_press >= 800) {
					frist_press = System.currentTimeMillis();	

					Intent xmppBroadcast = new Intent(xmpp_client.this, com.BelviLor.ui.xmppBroadcast.class);
					startActivity(xmppBroadcast);
				}
			}

		});
		
		
		ImageButton xmpp_chat_gotouser =(ImageButton) findViewById(R.id.xmpp_chat_gotouser);
		xmpp_chat_gotouser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				if (System.currentTimeMillis() - frist_press >= 800) {
					frist_press = System.currentTimeMillis();	

					Intent select_chat_user_intent = new Intent(xmpp_client.this, com.BelviLor.ui.select_chat_user.class);
					startActivity(select_chat_user_intent);
				}
			}

		});
	



	}


	protected void onPause() {
		try {
			// Only logs the chat_session flag here; the catch covers any exception raised while
			// reading it.
			if (recorderplayerintent != null) {
				Log.d(THIS_FILE, "onPause chat_is_on :" + chat_session.chat_is_on );

				if(chat_session.chat_is_on == 1 )
				{
				}
			}
		}   catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
		super.onPause();
	}

	protected void onResume() {
		// Requeries on every return to this screen, so sessions changed by the chat, group or
		// broadcast screens appear; skipped when the adapter was never created.
		if (xmppclient_inst != null) {
			synchronized (xmppclient_inst){
				xmppclient_inst.getCursor().requery();
				xmppclient_inst.notifyDataSetChanged(); 	       
			}

		}
		super.onResume();
	}


	protected void onDestroy() {
		super.onDestroy();
		Log.i(THIS_FILE, "onDestroy ");
		// Cleared before the database is closed, mirroring the value set in onCreate.
		DB_DATA_OP.have_chat_session  =0 ;
		if (database != null) {
			database.close();
			database = null;
		}
		try {
			// Kept in a try because the receiver is unregistered even when onCreate returned early
			// without registering it, which makes this call throw.
			unregisterReceiver(xmpp_client_Receiver);

		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);

		}
	}


	// Refreshes the session list when a chat message broadcast arrives
	private BroadcastReceiver xmpp_client_Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Locks the receiver object itself, then the adapter; the requery runs only while the
			// database is open and an adapter exists.
			synchronized (this) {

				if (database != null) {
					if (database.isOpen()) {
						if (xmppclient_inst != null) {
							synchronized (xmppclient_inst){
								Log.d(THIS_FILE, " xmpp_client_Receiver notifyDataSetChanged");
								xmppclient_inst.getCursor().requery();
								xmppclient_inst.notifyDataSetChanged(); 				
							}		
						}
					}
				}
			}
			Log.d(THIS_FILE, " xmpp_client_Receiver ");
		}

	};

	/**
	 * Parsing with a ParsePosition returns null instead of throwing on bad input; "2009-12-23
	 * 14:25:00" parses, "2009-12-23T14:25" gives null at the T, and trailing text after a valid
	 * date and time is ignored.
	 */
	private static Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		return formatter.parse(strDate, pos);
	}

	/**
	 * Reads the raw contact_ico resource into a buffer sized by available() and stores it as the
	 * thumbnail, then adds direction "I", unread count "1" and literal sender, text and time
	 * values; a read failure is printed and leaves the thumbnail out.
	 */
	public ContentValues ChatValuesForChatHistory(Context context) {
		ContentValues cv = new ContentValues();
		cv.clear();
		InputStream in = getResources().openRawResource(R.drawable.contact_ico);
		try {
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			cv.put(chathistory.THUMBNAILJPG, buffer);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cv.put(chathistory.INOUT, "I");
		cv.put(chathistory.SENDERNAME, "85200000000");
		cv.put(chathistory.UNREADMSGACC, "1");
		cv.put(chathistory.MESSAGETEXT, "test chat message");
		cv.put(chathistory.DATETIME, "2009-12-23T14:25");
		return cv;
	}



	/**
	 * newView inflates one xmpp_chat_item row, and bindView fills it from the current cursor row
	 * each time the list shows or recycles that row.
	 */
	class Xmpp_Client_CursorAdapter extends CursorAdapter {
		public Xmpp_Client_CursorAdapter(Context context, Cursor c) {
			super(context, c);
			Log.d(THIS_FILE, "Xmpp_Client_CursorAdapter :" + xmppclient_inst);			
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView user_chat_user_name = (TextView) view.findViewById(R.id.user_chat_user_name);
			// Strip a "<sip:...@...>" address down to the user part
			String  number = cursor.getString(1);
			// For "Bob <sip:1001@host>" the start is found at "<sip:" and the end at the next "@",
			// leaving "1001"; names without "<sip:" are shown unchanged.
			int beginsqbaq =    number.indexOf("<sip:", 0) ;			
			if(beginsqbaq>=0)
			{
				int endsqbaq =     number.indexOf("@", beginsqbaq) ;
				number = number.substring(beginsqbaq + "<sip:".length(),endsqbaq );
			}

			user_chat_user_name.setText(number);

			TextView user_chat_last_message = (TextView) view.findViewById(R.id.user_chat_last_message);
			String message_text = cursor.getString(4);
			String message_type = cursor.getString(5) ;
			if(message_type!=null)
			{
				// Shared contact: show the first contact's name from the vCard
				if(message_type.equals("8"))
		 		{
		 			
		 			ContactInfo.ContactHandler handler = ContactInfo.ContactHandler.getInstance();
					try {
						List<ContactInfo> infoList = handler.GetContactsByvcard(message_text);

						// Only the first contact is used because of the break; an empty list
						// leaves the raw vCard text as the message.
						for (ContactInfo info : infoList) {
							message_text = "Contacts:" +  info.getName();
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

		 			
		 		}
		 		
			}
			// The message text passes through FaceConversionUtil, and the spannable it returns is
			// what the row displays.
			SpannableString spannableString = FaceConversionUtil.getInstace().
					getExpressionString(context, message_text);
			
			user_chat_last_message.setText(spannableString);
			
			
			TextView user_chat_unread_account = (TextView) view.findViewById(R.id.user_chat_unread_account);
			String unread_account = cursor.getString(17);
			// The count badge shows only for a value above zero; "3" shows 3, while "0" or null
			// hides the badge.
			if (unread_account !=null && Integer.parseInt(unread_account) > 0) {
				user_chat_unread_account.setVisibility(View.VISIBLE);
				user_chat_unread_account.setText(unread_account);
			} else 
			{
				user_chat_unread_account.setVisibility(View.GONE);
			}

			TextView user_chat_message_date = (TextView)
					view.findViewById(R.id.user_chat_message_date); 
			String message_date =  cursor.getString(3);
			
			  Date date_t = strToDateLong(message_date);	      
			 // When parsing fails the stored string is shown as is.
			 if(date_t != null )
			 {
				 DateUtils.formatDateRange(xmpp_client.this, date_t.getTime(),
						 date_t.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR);
		        message_date =  formatter_show.format(date_t);
		        
			 }				
			 user_chat_message_date.setText( message_date);
		

			ImageView user_chat_icon = (ImageView) view.findViewById(R.id.user_chat_icon);
			// Column 16 bytes, when present, become the row icon; otherwise the built-in
			// all_contact_icon is used.
			byte[] bb = cursor.getBlob(16);
			if(bb!=null)
			{
	    		Bitmap bmpout =  BitmapFactory.decodeByteArray(bb, 0, bb.length);
	    		user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout));
	    		
	    		String isgroup ="";
				if(bb !=null) 
				{									
					isgroup = cursor.getString(18);
					if(isgroup ==null)
					{
						isgroup="0" ;
					}
					// Only rows flagged "1" get the trimmed name and icon lookup; "Team^7" shows
					// as "Team", while "^7" keeps its full text because the check needs end > 0.
					if(isgroup.equalsIgnoreCase("1")) 
					{
						// Group names carry a "^" suffix that is not shown
						int end   =  number.indexOf("^") ;									
						String group_show_name =   number;
						if(end>0)
							group_show_name = number.substring(0, end);
						 user_chat_user_name.setText(group_show_name);
						 // Use the group's own icon when one is stored
						  Cursor cvget = database.GetGroupInfoBygroupname(number);
						  byte[] cc ;
						  if(cvget !=null){
							  if(cvget.getCount()>0){       
							      cvget.moveToFirst();  					      	
							      cc = cvget.getBlob(4);
							      if(cc !=null)
							      {
							    	  bmpout =  BitmapFactory.decodeByteArray(cc, 0, cc.length);
							    	  user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout));
							      }
							  }
							  cvget.close();
						  }
					}
				}
			
			}
			else
			{
				 Bitmap bmpout = BitmapFactory.decodeResource(getResources(), R.drawable.all_contact_icon);    
				 user_chat_icon.setBackgroundDrawable(new BitmapDrawable(bmpout));
	    		
			}

			Log.d(THIS_FILE,  "bindView  :" + number );  

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			//linear layout do display item
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.xmpp_chat_item, null);
			Log.d(THIS_FILE,  "newView  :" + cursor );
			return view;
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here without calling super, so the key never reaches the default
		// handling. Presses at 0, 1500 and 3600 ms after a first warning give: warning, close
		// broadcast (1500 ms apart), warning again (2100 ms after the last warning, which is above
		// 2000).
		boolean result = true ; 
		switch (keyCode) { 
			case KeyEvent.KEYCODE_BACK: 
				// A second back press within two seconds closes the SIP stack
				if (System.currentTimeMillis() - back_press >  2000) {
					back_press = System.currentTimeMillis();				
					Toast.makeText(this, R.string.press_back_key, Toast.LENGTH_SHORT).show();
				}	
				else
				{
					sendBroadcast(new Intent("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK"));
				
				}
				break; 

			default: 
				result = super.onKeyDown(keyCode, event);
			break; 
		} 
		return result;
	}

	/**
	 * When hosted in SipHome, its back handling runs first and the SIP service intent is stopped
	 * and cleared; a standalone instance just finishes.
	 */
	public void onBackPressed() {

		if(contextToBindTo!= null && contextToBindTo instanceof SipHome) {
			((SipHome)contextToBindTo).onBackPressed();
			if (SipHome.serviceIntent != null) {
				stopService(SipHome.serviceIntent);
			}

			SipHome.serviceIntent = null;	
		}
		else {
			finish();
		}

	}

	/**
	 * Builds a translucent dialog with the exit message and OK and cancel buttons; cancel
	 * dismisses it and OK sends the close SIP stack broadcast.
	 */
	private void showCustomMessage(String pTitle,Context content) {
		final Dialog lDialog = new Dialog(content,android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);
		String Alert_string = content.getResources().getString(R.string.Alert_string);
		String getok = content.getResources().getString(R.string.ok_btn);
		String getcancel = content.getResources().getString(R.string.cancel_btn);
		String message1 = content.getResources().getString(R.string.exit_string);
		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(Alert_string);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message1);
		((Button) lDialog.findViewById(R.id.ok)).setText(getok);
		((Button) lDialog.findViewById(R.id.cancel)).setText(getcancel);
		((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK"));
				Log.e(THIS_FILE, "setOnClickListener ACTION_CLOSE_SIP_STACK close ");
			}
		});
		lDialog.show();
	}

	// Result of the group chat screen: create the group and notify its members
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only request 100 with result 20 is handled; anything else is ignored.
		super.onActivityResult(requestCode, resultCode, data); 
		Bundle b;
		if( requestCode ==  100  && resultCode == 20)
		{
			
			String getsharename1 = getResources().getString(R.string.pres_share_name);
			if(getsharename1 == null)
				getsharename1="comnet_pres_share";
			SharedPreferences spa = getSharedPreferences(getsharename1, Context.MODE_PRIVATE);            
			// Read again with "none" as the default, so a missing local user stops group creation
			// before anything is stored or sent.
			String getchatlocaluser  = spa.getString("username", "none");
			if(getchatlocaluser.equalsIgnoreCase("none") || getchatlocaluser == null)		
			{
				return;
			}
			
			if( (b = data.getExtras()) != null){
				String groupname = b.getString("groupname");
				String usernumber = b.getString("usernumber");
				String username = b.getString("username");
				String thumbnailurl	= b.getString("thumbnailurl");

				int account = b.getInt("account",0);
				Log.d(THIS_FILE, "usernumber:" +usernumber);
				Log.d(THIS_FILE, "username:" +username);
				Log.d(THIS_FILE, "account:" +account);
				Log.d(groupname, "account:" +groupname);
				// Group creation needs a nonzero account and non-empty group name, member list and
				// user name; otherwise nothing is stored or sent.
				if(account != 0 && groupname!=null && groupname.length()!= 0 && usernumber !=null && usernumber.length()!= 0 &&username!=null&& username.length()!= 0)
				{
					{
						// The local user is added to the front of the comma-separated member list
						// if absent. Whole numbers are compared, so "12" is not present in
						// "3123,".
						if((","+usernumber+",").indexOf(","+getchatlocaluser+",")<0){
							usernumber  = getchatlocaluser +"," +  usernumber;
						}

						// The group info row is inserted only while the database is open.
						ContentValues cv =  DB_DATA_OP.ValuesForGroupInfo(groupname,username,usernumber);
						if(cv !=null)
						{
							if(database!= null && database.isOpen())
								database.InsertGroupInfo(cv);
						}
						String SendMsg =getResources().getString(R.string.send_group_msg);
						// Group names carry a "^" suffix that is not shown
						int end   =  groupname.indexOf("^") ;									
						String group_show_name =   groupname;
						if(end>0)
							group_show_name = groupname.substring(0, end);
					
						  
						SendMsg = SendMsg + group_show_name;
						
						// The text that is saved and sent is the creator's user name followed by
						// the join string.
						String SendMsgexist =getResources().getString(R.string.xmpp_add_group_join);
						SendMsg = username + SendMsgexist;
						// The member count starts as the number of comma-separated entries.
						String[] array  = usernumber.split(",");
						username.split(";");
						int i =0; 
						String msgid = null;
						int groupaccount  = array.length ;
						HashMap<String, Object> map = new HashMap<String, Object>(); 
						String groupinfo = "";

						if(usernumber.indexOf(getchatlocaluser)<0){
							groupinfo="name["+ groupname +"]member["+ getchatlocaluser + "," + usernumber +"]";
						}
						else
						{
							// The local user is left out of the count; "12,3123,45" has 3 entries,
							// so 2 members are stored, and groupinfo becomes
							// name[Team^7]member[12,3123,45].
							groupaccount = groupaccount -1;
							groupinfo="name["+ groupname +"]member["+ usernumber +"]";
						}
						// Subject "10" is also passed as the packet type to sendPacket_Voice_Msg,
						// while leaving a group uses "11".
						map.put("subject", "10");				
						map.put("groupname", groupname);
						map.put("groupinfo", groupinfo);

										    	  
						if(i!=0)
						{
							map.put("msgid", msgid);
						}
						map.put("groupmsgfrom", getchatlocaluser);
						
						if(thumbnailurl!= null && thumbnailurl.length() >0 )
							map.put("thumbnailurl",thumbnailurl);
						// The message id keys both the saved history row and the member
						// count update; the row is stored before the packet goes out, so that the server's ack finds it.
						msgid= xmppsetting.GetpacketID();
						map.put("msgid", msgid);
						// The stored group row gets the built-in group1 image as its icon.
						Bitmap phoneicon = BitmapFactory.decodeResource(getResources(), R.drawable.group1);
						SaveMsgGroupToDb(SendMsg,msgid,null,groupname,phoneicon,getchatlocaluser);
						xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg, "10", map);
						// Keyed by the message id of the row saved just above, so it runs after
						// SaveMsgGroupToDb.
						database.updategroupmembernumber(msgid, groupaccount);
						// A picture chosen on the group screen, when present, replaces the group's
						// stored icon.
						Bitmap bitmap_Thumb = (Bitmap) b.getParcelable("usericon"); 
						if(bitmap_Thumb !=null){ 
							database.updateGroupIcon(groupname, bitmap_Thumb);
						}
						
						if(xmppclient_inst !=null)
						{
								// No requery happens here, but onActivityResult runs before
								// onResume, whose requery then loads the new row.
								xmppclient_inst.notifyDataSetChanged();
						}

					}    				
				}
			}

		} 

	} 
	
	
	/**
	 * Builds an outgoing message body marked as group with update indicator "B", unread count "0"
	 * and the current time in the resource's format, turns it into ContentValues through
	 * DB_DATA_OP and inserts it into chat history. The sendername argument receives the group name
	 * at the call site. It returns 0 in every case.
	 */
	int  SaveMsgGroupToDb(String SendMsg,String msgid,Bitmap thumbnailjpg,String sendername,Bitmap phoneicon
			,String msgfrom
			)
	{	
		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" +SendMsg);
		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		String sendernamefromphonebook = null;
		String updateindicator = "B";
		String msgrec = null;
		String groupowner = null;
		String celldisplaytype= null;
		String actualfilesize= null;
		String geolocation= null;
		String thumbnailurl= null;
		String datettimeformat  = getResources().getString(R.string.xmpp_chat_datetime_format);
		sendXmpp_body.FillBody(sendername,"O",TimeRender.getDate(datettimeformat),SendMsg,"0"
				,sendernamefromphonebook,updateindicator,msgid,msgrec,groupowner,thumbnailurl, 
				thumbnailjpg,celldisplaytype,actualfilesize,geolocation,phoneicon);
		sendXmpp_body.setUnreadmsgacc("0");
		sendXmpp_body.setIsgroup("1");

		sendXmpp_body.setMsgfrom(msgfrom);
		sendXmpp_body.setSendnumber(sendername);
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,SendMsg,
				sendername,"O",phoneicon,TimeRender.getDate(datettimeformat),sendXmpp_body,"OUTGOING");
		if(cv !=null)
		{
			database.insertchathistory(cv);		
		}
		return 0 ;
		
	}

 
	
	// Dialog for deleting one chat session or all of them
	private class CallSessionDel extends Dialog {
		private	Button btn_vsc_del_one = null;
		private	Button btn_vsc_del_all = null;
		private	Button btn_vsc_cancel = null;
		private String Sendname = "";
		private String sendnumber = "" ;
		String isgroup ="";
		/**
		 * Values come from the long-pressed row; isgroup "1" marks a group session.
		 */
		public 	CallSessionDel(Context context,String Sendname,String isgroup ,
				String sendnumber)
		{
			super(context);
			this.Sendname = Sendname;
			this.isgroup = isgroup ;
			this.sendnumber = sendnumber ;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The window feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.callsessiondel);
			btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);
			btn_vsc_del_all = (Button) findViewById(R.id.callsessiondelall);
			btn_vsc_cancel  = (Button) findViewById(R.id.callsessiondelcancel);

			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					// Uses the activity's shared press time, so a button press just before opening
					// this dialog can make the first tap here do nothing.
					if (System.currentTimeMillis() - frist_press >= 800) {
						frist_press = System.currentTimeMillis();	
			
						if (database != null) {
							if (database.isOpen()) {
								if (xmppclient_inst != null) {
									// Leaving a group: tell the group master, then drop the group info
									if(isgroup.equalsIgnoreCase("1"))
									{
										String SendMsg =getResources().getString(R.string.delete_group_msg);
										String Username = GetPhoneBook.GetuernameBynumber(getchatlocaluser);
										if(Username == null)
										{
											Username = getchatlocaluser;
										}
											
										SendMsg =   Username + " "  +SendMsg;
										HashMap<String, Object> map = new HashMap<String, Object>();  
										// For group Team^7 and local user 12 this gives
										// name[Team^7]memberdel[12].
										String groupinfo ="name["+ Sendname +"]memberdel["+  getchatlocaluser+ "]" ;
										
										map.put("subject", "11");				
										map.put("groupname", Sendname);
										map.put("groupinfo", groupinfo);
										map.put("groupmsgfrom",  getchatlocaluser);
										xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg,"11", map);  
										database.DelGroupInfoBygroupname(Sendname);
										
									}
									synchronized (xmppclient_inst){
										// History is removed both by name and by number; the
										// broadcast then reaches this activity's own receiver,
										// which requeries the list.
										database.deleteOneUserhistory(Sendname);
										database.deleteOneUserhistorybynumber(sendnumber);
										Intent intent_notify = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
										intent_notify.putExtra("notify", "notify-change");
										sendBroadcast(intent_notify);    
									}

								} 
							}
						}
						
						CallSessionDel.this.dismiss();

					}
				}
			});
			btn_vsc_del_all.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					if (System.currentTimeMillis() - frist_press >= 800) {
						frist_press = System.currentTimeMillis();				
						
						if (database != null) {
							if (database.isOpen()) {
								if (xmppclient_inst != null) {							
									synchronized (xmppclient_inst){
									// Walks every adapter row; each row flagged "1" sends a leave
									// packet built from column 19 and column 1, and the loop
									// reuses the dialog's isgroup and sendnumber fields.
									for (int i = 0; i < xmppclient_inst.getCount(); i++) {
										Cursor cursor = xmppclient_inst.getCursor(); 
										cursor.moveToPosition(i);
										isgroup = cursor.getString(18); 
										if(isgroup ==null)
										{
											isgroup="0" ;
										}
										
										sendnumber = cursor.getString(20) ; 
										if(sendnumber==null)
										{
											sendnumber ="" ;
										}
										
									    String name  = cursor.getString(19) ;
										String groupname = cursor.getString(1);
										if(isgroup.equalsIgnoreCase("1"))
										{
											String SendMsg =name + " "+ getResources().getString(R.string.delete_group_msg);
											HashMap<String, Object> map = new HashMap<String, Object>();  
											String groupinfo ="name["+ groupname +"]memberdel["+ getchatlocaluser +"]" ;								
											map.put("subject", "11");				
											map.put("groupname", groupname);
											map.put("groupinfo", groupinfo);
											map.put("groupmsgfrom", getchatlocaluser);											
											xmppsetting.sendPacket_Voice_Msg(groupmaster, SendMsg,"11", map);  
										}
										// This deletes the group info of each row's group.
										database.DelGroupInfoBygroupname(groupname);
									}
									}
									
									synchronized (xmppclient_inst){
										// All history goes at once after the loop; the requery
										// alone refreshes the list, because CursorAdapter observes
										// its cursor's data set.
										database.deleteAllchathistorys();
										xmppclient_inst.getCursor().requery();
									}
								}
							}
						}	
						
						CallSessionDel.this.dismiss();
	
					}
				}
			});
			btn_vsc_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {			
					// Cancel closes the dialog without touching the database or sending anything.
					CallSessionDel.this.dismiss();

				}
			});

		}

	
	}
	
	
	 


}
