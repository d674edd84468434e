/*
 * Compose screen for a broadcast: it reads the ";"-joined names and "|"-joined numbers from the
 * Intent and, on send, gives each recipient its own packet id, saves an outgoing history record
 * and sends the text through xmppsetting. xmpp_broadcast_send and broadcast_send run the same send
 * loop, and broadcast_send also swaps its background while pressed. Both handlers share pressdown,
 * so a press within 800 ms of an accepted send does nothing. The DBAdapter opened in onCreate is
 * used by SaveMsgbroadcastToDb and closed in onDestroy; if it fails to open, messages are still
 * sent but not recorded.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.ContactsInfo;
import com.BelviLor.utils.DB_DATA_OP;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.TimeRender;
import com.BelviLor.utils.Xmpp_MsgBody;
import com.BelviLor.utils.xmppsetting;

import java.util.HashMap;

public class xmpp_send_broadcast extends Activity {

	private final static String THIS_FILE = "xmpp_send_broadcast";
	
	Button xmpp_broadcast_done = null;
	Button broadcast_send = null;
	EditText xmpp_broadcast_edittext = null;
	String  usernumber = null;
	/**
	 * Time in ms of the last accepted send; it starts at 0, so the first press always passes the
	 * 800 ms check.
	 */
	private long pressdown= 0L;
	String  username = null;
	private DBAdapter database = null;
	HashMap<String, Object> selectmember=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		   setContentView(R.layout.xmpp_send_broadcast);
			database = new DBAdapter(xmpp_send_broadcast.this);
			try {
				database.open();
			} catch (SQLException e1) {
				// A null database makes SaveMsgbroadcastToDb skip the insert instead of failing.
				database=null;
			}
			final Intent intent = getIntent();
			Bundle b = intent.getExtras();
			// Expected format is names "Ann;Bob;" and numbers "n1|n2|", paired by index.
			username = b.getString("username");
			usernumber = b.getString("usernumber");
			
			TextView xmpp_broadcast_username =(TextView) findViewById(R.id.xmpp_broadcast_username);
			xmpp_broadcast_username.setText(username);
			Log.d(THIS_FILE, " usernumber:"+username+" usernumber:"+usernumber);
			
			selectmember=new  HashMap<String, Object>();
			selectmember.clear();
			xmpp_broadcast_done = (Button)findViewById(R.id.xmpp_broadcast_done);
			broadcast_send =(Button) findViewById(R.id.broadcast_send);

			xmpp_broadcast_edittext = (EditText)findViewById(R.id.xmpp_broadcast_edittext);
			
			xmpp_broadcast_done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			Button xmpp_broadcast_send = (Button) findViewById(R.id.xmpp_broadcast_send);
			
			SendButtonTouchListener sendButtonTouch = new SendButtonTouchListener();
			
			broadcast_send.setOnTouchListener(sendButtonTouch);
			
			xmpp_broadcast_send.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// An empty message or no recipients closes the screen without sending
					// anything.
					if(xmpp_broadcast_edittext.length()<=0 || usernumber == null || usernumber.length()<=0 || username == null ||username.length()<=0)
					{	  
						finish();
						return;
					}
					
					
					// ignore presses that come within 800 ms of the last send
					long pressupnow=System.currentTimeMillis();
					// For example, after a send accepted at t=500 ms, a press at t=1000 is ignored
					// and one at t=1300 goes through.
					if (pressupnow-pressdown>=800) { 
						pressdown=System.currentTimeMillis();
						
						// split drops trailing empty strings, so "n1|n2|" yields exactly two
						// numbers and "Ann;Bob;" two names.
						String[] array = usernumber.split("\\|"); 
						String[]  arrayname = username.split(";"); 
						for(int i=0;i<array.length;i++)
						{
							if (array[i] !=null) {
								
						
						// A new packet id for each recipient; the same id is stored with the
						// history row and sent with the message, which links the two.
						String packetid = xmppsetting.GetpacketID();
						
						Log.d(THIS_FILE, "usernumber:" + array[i]+" packetid:"+packetid);
						
						
						ContactsInfo g_contact_info = DB_DATA_OP.getPhoneContactsByname(xmpp_send_broadcast.this, arrayname[i]);
                        // Starts with the default icon and switches to the phone contact's photo
                        // when a contact with this name is found.
                        Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
                							R.drawable.ic_button_contacts);
					  
                         if (g_contact_info != null) {

                        	 phoneicon = g_contact_info.Getphoto();

                         }
						// The record is saved before sending and uses the recipient's number as
						// its history key.
						SaveMsgbroadcastToDb(xmpp_broadcast_edittext.getText().toString(),packetid, null,arrayname[i],phoneicon,array[i]);
						xmppsetting.sendPacket_Msg_use_packetID(array[i], xmpp_broadcast_edittext.getText().toString(), "1", null, packetid);
						try {
							// Short pause between recipients.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
							}
						}
	                finish();
					}	
					
				}
				  
			});
			// This handler has no null check per item; it shares the 800 ms guard above.
			broadcast_send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					if(xmpp_broadcast_edittext.length()<=0 || usernumber == null || usernumber.length()<=0 || username == null ||username.length()<=0)  
					{
						finish();
						
						return;
					}
					if (System.currentTimeMillis()-pressdown<800)
						return;
					pressdown=System.currentTimeMillis();
					String[] array = usernumber.split("\\|"); 
					String[]  arrayname = username.split(";"); 
					for(int i=0;i<array.length;i++)
					{
					      
					String packetid = xmppsetting.GetpacketID();
					
					Log.d(THIS_FILE, "usernumber:" + array[i]+" packetid:"+packetid);
					
					
					ContactsInfo g_contact_info = DB_DATA_OP.getPhoneContactsByname(xmpp_send_broadcast.this, arrayname[i]);
                    Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
                							R.drawable.ic_button_contacts);
				  
                     if (g_contact_info != null) {

                    	 phoneicon = g_contact_info.Getphoto();

                     }
					SaveMsgbroadcastToDb(xmpp_broadcast_edittext.getText().toString(),packetid, null,arrayname[i],phoneicon,array[i]);
					xmppsetting.sendPacket_Msg_use_packetID(array[i], xmpp_broadcast_edittext.getText().toString(), "1", null, packetid);
					}
                	finish();
				}
				

			}
			);
	}

private class SendButtonTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits; returning false lets the click listener still
		// receive the tap.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			broadcast_send.setBackgroundResource(R.drawable.sendbroadpress);
			break;
		case MotionEvent.ACTION_UP:
			broadcast_send.setBackgroundResource(R.drawable.record_send);
			break;
		}
		return false;
	}
}
	@Override
	protected void onDestroy() {
		super.onDestroy();
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (xmpp_broadcast_edittext != null
                && xmpp_broadcast_edittext.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(xmpp_broadcast_edittext.getWindowToken(), 0);
        }
    	if (database != null) {
    		database.close();
    	}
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
     * Builds an Xmpp_MsgBody marked as outgoing ("O"), turns it into ContentValues through
     * DB_DATA_OP and inserts it into the chat history. Always returns 0, whether or not a row was
     * written.
     */
    int SaveMsgbroadcastToDb(String SendMsg, String msgid, Bitmap thumbnailjpg,String sendername,Bitmap phoneicon,String Getfromnumber) {

        Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + SendMsg);

        Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();

        String sendernamefromphonebook = null;
        
        String updateindicator = "B";// B: broadcast
        String msgrec = null;
        String groupowner = null;
        String celldisplaytype = null;
        String actualfilesize = null;
        String geolocation = null;
        String thumbnailurl = null;

        String datettimeformat = getResources().getString(R.string.xmpp_chat_datetime_format);
        sendXmpp_body.FillBody(sendername, "O", TimeRender.getDate(datettimeformat), SendMsg, "0",
                sendernamefromphonebook, updateindicator, msgid, msgrec,
                groupowner, thumbnailurl, thumbnailjpg, celldisplaytype,
                actualfilesize, geolocation,phoneicon);
        // use the receiver number to save the history DB
        sendXmpp_body.setSendnumber(Getfromnumber);
        // An outgoing record starts with zero unread messages.
        sendXmpp_body.setUnreadmsgacc("0");
        // now add data to ContentValues

        ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,
                SendMsg, sendername, "O",
                phoneicon,
                TimeRender.getDate(datettimeformat),
                sendXmpp_body, "OUTGOING");
        // Nothing is inserted when the values could not be built or the database never opened.
        if (cv != null && database != null) {

            // write the data to the sql history db
            database.insertchathistory(cv);
        }
        return 0;
    }

}
