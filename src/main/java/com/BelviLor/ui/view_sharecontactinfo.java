/*
 * Shows a contact received as vCard text, lets the user save it to the device contacts, and lets
 * them send the vCard on by email or SMS. onCreate reads the text from the intent, parses it with
 * ContactInfo.ContactHandler, keeps the first contact in contactInfo_g, fills the phone and email
 * rows and sets the button handlers. Each button handler set in onCreate does nothing while
 * contactInfo_g is null. The two save buttons turn the contact into contacts-app insert extras:
 * the first three phones and emails become named extras and the rest become data rows. Sharing
 * opens SendContactDialog_dial, which writes the vCard to a file on external storage and passes it
 * to a mail or SMS app; the dialog's onStop deletes that file, or this activity's onDestroy
 * deletes it once it has gone to mail.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.utils.ContactInfo;
import com.BelviLor.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class view_sharecontactinfo extends Activity 
{
	/**
	 * Tag for every Log.d call in this class, the inner dialog's included.
	 */
	private static final String THIS_FILE = "view_sharecontactinfo";
	
	/**
	 * The one contact this screen shows, saves and shares. It is set by onCreate from the first
	 * parsed vCard contact, or by handle_qrcode from separate extras. While it is null the contact
	 * rows stay hidden and every button handler returns at once.
	 */
	ContactInfo contactInfo_g = null;
	
	/**
	 * vCard text that is parsed and later shared. It comes from the message_text extra, or from
	 * vcardString when the qrcode extra is "1". It becomes null when the intent carries neither
	 * extra.
	 */
	String message_text="";
	
	/**
	 * A vCard file handed to the mail app to send. That app reads it later, so it is deleted only
	 * when this screen closes.
	 */
	String sent_vcard_path = null;
	
	/**
	 * Builds a contact straight from intent extras instead of parsing vCard text: username becomes
	 * the name, and the emaillist and phonelist arrays become typed entries by position. A null
	 * intent changes nothing. A non-null intent always replaces contactInfo_g, even when both
	 * arrays are missing; in that case setEmail and setPhoneList are simply not called.
	 */
	void handle_qrcode(Intent in)
	{
		if(in!=null)
		{
			String username = in.getStringExtra("username");
			ContactInfo ci = new ContactInfo(username);
			ci.setName(username);
			
			// Emails are typed by position: the first gets 1, the second 4, and each later one 2.
			// Three addresses get 1, 4, 2. In onCreate's display, 1 goes to the home email row and
			// 2 to the work row, and 4 matches none of the row branches.
			String[] getEmails = in.getStringArrayExtra("emaillist");
			if (getEmails!=null && getEmails.length>0) 
			{
				List<ContactInfo.EmailInfo> elist = new ArrayList<ContactInfo.EmailInfo>();
				for (int i=0;i<getEmails.length;i++)
				{
					ContactInfo.EmailInfo einfo = new ContactInfo.EmailInfo();
					if (i == 0) 
					{
						einfo.type = 1;
					} 
					else if (i == 1) 
					{
						einfo.type = 4;
					} 
					else 
					{
						einfo.type = 2;
					}
					einfo.email = getEmails[i];
					elist.add(einfo);
					
					Log.d(THIS_FILE, "handle_qrcode getEmails  -------------"+getEmails[i]);
				}
				ci.setEmail(elist);
			}
			
			// Phones are typed by position: the first gets 1, the second 2, and each later one 3.
			// The display labels these as home, mobile and work phone.
			String[] getPhoneNumbers = in.getStringArrayExtra("phonelist");
			if (getPhoneNumbers!=null && getPhoneNumbers.length>0) 
			{
				List<ContactInfo.PhoneInfo> plist = new ArrayList<ContactInfo.PhoneInfo>();
					
				for (int i=0;i<getPhoneNumbers.length;i++)
				{
					ContactInfo.PhoneInfo pinfo = new ContactInfo.PhoneInfo();

					if (i == 0) 
					{
						pinfo.type = 1;
					} 
					else if (i == 1) 
					{
						pinfo.type = 2;
					} 
					else 
					{
						pinfo.type = 3;
					}
					
					pinfo.number = getPhoneNumbers[i];
					plist.add(pinfo);
					Log.d(THIS_FILE, "handle_qrcode getPhoneNumbers  -------------"+getPhoneNumbers[i]);
				}
				ci.setPhoneList(plist);
			}
			
			// vcardString is only logged here; the contact is built from the separate extras
			// alone.
			String vcardString = in.getStringExtra("vcardString");
			
			Log.d(THIS_FILE, "handle_qrcode vcardString  -------------"+vcardString);
			contactInfo_g = ci;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Every phone and email row is hidden first, and the display code at the end of onCreate
		// shows only the rows it fills. A contact with one phone and no email ends up with just
		// the phone section and one row showing.
		setContentView(R.layout.shareconatc_view);
		

		LinearLayout sharecontact_phone_layout = (LinearLayout)findViewById(R.id.sharecontact_phone_layout);
		sharecontact_phone_layout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_email_layout = (LinearLayout)findViewById(R.id.sharecontact_email_layout);
		sharecontact_email_layout.setVisibility(View.GONE);
		

		LinearLayout sharecontact_moble_layout = (LinearLayout)findViewById(R.id.sharecontact_moble_layout);
		sharecontact_moble_layout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_worklayout = (LinearLayout)findViewById(R.id.sharecontact_worklayout);
		sharecontact_worklayout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_homelayout = (LinearLayout)findViewById(R.id.sharecontact_homelayout);
		sharecontact_homelayout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_homelayout1 = (LinearLayout)findViewById(R.id.sharecontact_homelayout1);
		sharecontact_homelayout1.setVisibility(View.GONE);
		
		LinearLayout sharecontact_homelayout2 = (LinearLayout)findViewById(R.id.sharecontact_homelayout2);
		sharecontact_homelayout2.setVisibility(View.GONE);
		
		LinearLayout sharecontact_email_moble_layout = (LinearLayout)findViewById(R.id.sharecontact_email_moble_layout);
		sharecontact_email_moble_layout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_email_worklayout = (LinearLayout)findViewById(R.id.sharecontact_email_worklayout);
		sharecontact_email_worklayout.setVisibility(View.GONE);
		
		LinearLayout sharecontact_email_homelayout = (LinearLayout)findViewById(R.id.sharecontact_email_homelayout);
		sharecontact_email_homelayout.setVisibility(View.GONE);
		
		
		// These two sections hold the save and share buttons and are hidden below for the "O"
		// type.
		LinearLayout sharecontact_add_layout = (LinearLayout)findViewById(R.id.sharecontact_add_layout);
		LinearLayout sharecontact_share_layout = (LinearLayout)findViewById(R.id.sharecontact_share_layout);
		
		

	    Intent intent = this.getIntent();
	    
	    // Read before the qrcode check so that check can overwrite it.
	    message_text = intent.getStringExtra("message_text");
	    String sendtype = intent.getStringExtra("type");
	    // Type "O", in either case, hides the add and share sections and leaves a view-only card.
	    if(sendtype!=null && sendtype.equalsIgnoreCase("O"))
	    {
	    	sharecontact_add_layout.setVisibility(View.GONE);
	    	sharecontact_share_layout.setVisibility(View.GONE);
	    }
	    String qrcode = intent.getStringExtra("qrcode");
	    String username = intent.getStringExtra("username");
	    String vcardString = intent.getStringExtra("vcardString");
	    // Only a qrcode value of exactly "1" swaps in vcardString as the text to parse and share,
	    // and only when username and vcardString are both non-empty. Any other value keeps the
	    // message_text extra.
	    if(qrcode!=null)
	    {
	    	if(qrcode.equals("1") && username!=null && username.length()>0 && vcardString!=null && vcardString.length()>0){
	    		message_text = vcardString;
	    	}
	    }
    	
    	// Only the first contact found is kept; the loop breaks after one. If parsing throws, the
    	// trace is printed and contactInfo_g stays null, so the card stays empty and the buttons
    	// do nothing. An empty result list has the same effect.
    	ContactInfo.ContactHandler contacthandler = ContactInfo.ContactHandler.getInstance();
    	try
    	{
    		List<ContactInfo> contactlist = contacthandler.GetContactsByvcard(message_text);

			for (ContactInfo contactInfo : contactlist)
			{
				contactInfo_g = contactInfo;
				break;
			}
		} 
    	catch (Exception e1) 
    	{
			e1.printStackTrace();
		}
		
    	Button sharecontact_new_value = (Button) findViewById(R.id.sharecontact_new_value);
    	// Opens the contacts app's insert screen for a new contact, pre-filled from contactInfo_g.
    	// Phones and emails are split by their position in the lists. The first three go to the
    	// fixed primary, secondary and tertiary extras, and every later one becomes a
    	// ContentValues row in the data list.
    	sharecontact_new_value.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			if(contactInfo_g !=null)
    			{
    				Intent iinsert = new Intent(Intent.ACTION_INSERT);
    					  
    	            iinsert.setType("vnd.android.cursor.dir/contact");
    	            
    	            iinsert.putExtra("name", contactInfo_g.getName());
    	            
    	            List<ContactInfo.PhoneInfo> phonelist = contactInfo_g.getPhoneList();
    	            
    	            // index counts from 1, so 1 to 3 pick a named extra and 4 and up go to
    	            // otherlist. With five phones, phones one to three become phone,
    	            // secondary_phone and tertiary_phone, and phones four and five become two data
    	            // rows.
    	            int index = 0;
    	            
    	            ArrayList<ContentValues> otherlist = new ArrayList<ContentValues>();
     				
    	            for (ContactInfo.PhoneInfo phoneinfo : phonelist)
    	            {
    	    			index++;
    	    			
    	    			if(index>3)
    	    			{
    		                 ContentValues otherPsw = new ContentValues();
    		                			
    		                 otherPsw.put("mimetype",  
    		                		 Phone.CONTENT_ITEM_TYPE);  
    		                 
    		                 // Work is set first as a default and then overwritten for types 1 to
    		                 // 3, so a data row with any other type is still saved as a work
    		                 // number.
    		                 otherPsw.put(Phone.TYPE, Phone.TYPE_WORK);
    		                 
    		                 if (phoneinfo.type==1)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_HOME);
    		                 }
    		                 if (phoneinfo.type==2)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_MOBILE);
    		                 }
    		                 if (phoneinfo.type==3)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_WORK);
    		                 }
    		                 otherPsw.put(Phone.NUMBER, phoneinfo.number);
    		                				
    		                 otherlist.add(otherPsw);
    	    			}
    	    			// For the named phone extras, a type outside 1 to 3 adds a number with no
    	    			// phone type extra.
    	    			if(index==1)
    	    			{
    	    				iinsert.putExtra("phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			if(index==2)
    	    			{
    	    				iinsert.putExtra("secondary_phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			if(index==3)
    	    			{
    	    				iinsert.putExtra("tertiary_phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			
    	    			Log.d(THIS_FILE, "number:"+phoneinfo.number+" TYPE:"+phoneinfo.type+" i:"+index);
    	    			
    	    		}
    	            
    	            // Reset so emails are numbered from 1 no matter how many phones came before.
    	            index = 0;
    	            
    	            List<ContactInfo.EmailInfo> emaillist = contactInfo_g.getEmail();
    				for (ContactInfo.EmailInfo emailinfo : emaillist)
    				{
    					index++;
    					if(index>3)
    	    			{
    	    				ContentValues otherPsw = new ContentValues();  
    		                otherPsw.put("mimetype",  
    		                		Email.CONTENT_ITEM_TYPE); 
    		                
    		                // Unlike the phone rows there is no default type here, so an email row
    		                // with a type outside 1 to 3 carries only its mimetype and address.
    		                if (emailinfo.type==1)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_HOME);
    		                }	 
    		                if (emailinfo.type==2)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_MOBILE);
    		                }	
    		                if (emailinfo.type==3)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_WORK);
    		                }	
    		              
    		                otherPsw.put(Email.DATA, emailinfo.email);
    		                	
    		                otherlist.add(otherPsw);
    	    			}
    	    			if(index==1)
    	    			{
    	    				iinsert.putExtra("email", emailinfo.email);
    	    				// The named email extras fall back to mobile for any type outside 1 to
    	    				// 3, which covers the 4 that handle_qrcode gives a second address.
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}  	    					
    					if(index==2)
    	    			{
    						iinsert.putExtra("secondary_email", emailinfo.email);
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}
    					if(index==3)
    	    			{
    						iinsert.putExtra("tertiary_email", emailinfo.email);
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}
    				}
    				
    			
    				// The list is attached even when empty, as it is for a contact with at most
    				// three phones and three emails.
    				iinsert.putParcelableArrayListExtra("data", otherlist);
    				view_sharecontactinfo.this.startActivity(iinsert);
    				return ;
    			}
    		}
    	});
    	
    	Button sharecontact_exist_value = (Button) findViewById(R.id.sharecontact_exist_value);
    	// Same translation as the new-contact handler above, but with ACTION_INSERT_OR_EDIT on the
    	// single-contact item type. This lets the user pick an existing contact to receive these
    	// fields or create a new one. Any change to the phone or email mapping has to be made in
    	// both handlers.
    	sharecontact_exist_value.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			if(contactInfo_g !=null)
    			{
    				Intent iinsert = new Intent(Intent.ACTION_INSERT_OR_EDIT);
    					  
    	            iinsert.setType("vnd.android.cursor.item/contact");
    	            
    	            iinsert.putExtra("name", contactInfo_g.getName());
    	            
    	            List<ContactInfo.PhoneInfo> phonelist = contactInfo_g.getPhoneList();
    	            
    	            int index = 0;
    	            
    	            ArrayList<ContentValues> otherlist = new ArrayList<ContentValues>();
     				
    	            for (ContactInfo.PhoneInfo phoneinfo : phonelist)
    	            {
    	    			index++;
    	    			
    	    			// Phones after the third become data rows, exactly as in the new-contact
    	    			// handler.
    	    			if(index>3)
    	    			{
    		                 ContentValues otherPsw = new ContentValues();
    		                			
    		                 otherPsw.put("mimetype",  
    		                		 Phone.CONTENT_ITEM_TYPE);  
    		                 
    		                 otherPsw.put(Phone.TYPE, Phone.TYPE_WORK);
    		                 
    		                 if (phoneinfo.type==1)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_HOME);
    		                 }
    		                 if (phoneinfo.type==2)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_MOBILE);
    		                 }
    		                 if (phoneinfo.type==3)
    		                 {
    		                	 otherPsw.put(Phone.TYPE, Phone.TYPE_WORK);
    		                 }
    		                 otherPsw.put(Phone.NUMBER, phoneinfo.number);
    		                				
    		                 otherlist.add(otherPsw);
    	    			}
    	    			if(index==1)
    	    			{
    	    				iinsert.putExtra("phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			if(index==2)
    	    			{
    	    				iinsert.putExtra("secondary_phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("secondary_phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			if(index==3)
    	    			{
    	    				iinsert.putExtra("tertiary_phone", phoneinfo.number);
    	    				if (phoneinfo.type==1)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_HOME);
    		                }	 
    		                if (phoneinfo.type==2)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_MOBILE);
    		                }	
    		                if (phoneinfo.type==3)
    		                {
    		                	iinsert.putExtra("tertiary_phone_type",Phone.TYPE_WORK);
    		                }	
    	    			}
    	    			
    	    			Log.d(THIS_FILE, "number:"+phoneinfo.number+" TYPE:"+phoneinfo.type+" i:"+index);
    	    			
    	    		}
    	            
    	            index = 0;
    	            
    	            List<ContactInfo.EmailInfo> emaillist = contactInfo_g.getEmail();
    				for (ContactInfo.EmailInfo emailinfo : emaillist)
    				{
    					index++;
    					// Emails after the third become data rows with no default type, as above.
    					if(index>3)
    	    			{
    	    				ContentValues otherPsw = new ContentValues();  
    		                otherPsw.put("mimetype",  
    		                		Email.CONTENT_ITEM_TYPE); 
    		                
    		                if (emailinfo.type==1)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_HOME);
    		                }	 
    		                if (emailinfo.type==2)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_MOBILE);
    		                }	
    		                if (emailinfo.type==3)
    		                {
    		                	otherPsw.put(Email.TYPE, Email.TYPE_WORK);
    		                }	
    		              
    		                otherPsw.put(Email.DATA, emailinfo.email);
    		                	
    		                otherlist.add(otherPsw);
    	    			}
    	    			if(index==1)
    	    			{
    	    				iinsert.putExtra("email", emailinfo.email);
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}  	    					
    					if(index==2)
    	    			{
    						iinsert.putExtra("secondary_email", emailinfo.email);
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("secondary_email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}
    					if(index==3)
    	    			{
    						iinsert.putExtra("tertiary_email", emailinfo.email);
    	    				if (emailinfo.type==1)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_HOME);
    		                }	 
    		                else if (emailinfo.type==2)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_MOBILE);
    		                }	
    		                else if (emailinfo.type==3)
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_WORK);
    		                }
    		                else 
    		                {
    		                	iinsert.putExtra("tertiary_email_type",Email.TYPE_MOBILE);
    		                }	
    	    			}
    				}
    				
    			
    				iinsert.putParcelableArrayListExtra("data", otherlist);
    				view_sharecontactinfo.this.startActivity(iinsert);
    				return ;
    			}
    		}
    	});
    	
    	Button sharecontact_share_value = (Button) findViewById(R.id.sharecontact_share_value);
    	
    	// Shares the received vCard text as it stands, not a rebuilt one. The dialog gets
    	// message_text, and the contact's name is used as the file name.
    	sharecontact_share_value.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			if(contactInfo_g == null)
    			{
    				return;
    			}
    			SendContactDialog_dial cd = new SendContactDialog_dial(view_sharecontactinfo.this, message_text,contactInfo_g.getName());
    			cd.getWindow();
    			cd.show();
    		}
    		
    	});
    	
    	Button sharecontact_send_info = (Button) findViewById(R.id.sharecontact_send_info);
    	
    	// Hidden from the start. Its handler matches the share button's, so it only acts if the
    	// button is made visible again.
    	sharecontact_send_info.setVisibility(View.GONE);
    	
    	sharecontact_send_info.setOnClickListener(new View.OnClickListener() 
    	{

			@Override
			public void onClick(View v) 
			{
				if(contactInfo_g == null)
				{
					return;
				}
				SendContactDialog_dial cd = new SendContactDialog_dial(view_sharecontactinfo.this, message_text,contactInfo_g.getName());
    			cd.getWindow();
    			cd.show();
			}
    		
    	});
		
    	// The card is filled only when a contact was parsed; otherwise every row hidden above
    	// stays hidden.
    	if(contactInfo_g !=null)
		{
			TextView share_contact_name = (TextView)findViewById(R.id.share_contact_name);
			share_contact_name.setText(contactInfo_g.getName());  
	    	
			List<ContactInfo.PhoneInfo> phonelist = contactInfo_g.getPhoneList();
			
			int index = 0;
			
			// Phones are placed by position, not by type. The first goes in the row whose ids say
			// home, the second in mobile, the third in work, then home1 and home2. Each row's
			// label text comes from that phone's own type.
			for (ContactInfo.PhoneInfo phoneinfo : phonelist)
			{
				index++;
				// No more than five phones are shown; the sixth ends the loop and later ones are
				// skipped.
				if(index>5)
				{
					break;
				}
				// Set on every pass; what matters is that the first phone makes the section
				// visible.
				sharecontact_phone_layout.setVisibility(View.VISIBLE);
				
				TextView sharecontact_mobile_value = (TextView)findViewById(R.id.sharecontact_mobile_value);
			    
				TextView sharecontact_work_value = (TextView)findViewById(R.id.sharecontact_work_value); 
					
				TextView sharecontact_home_value = (TextView)findViewById(R.id.sharecontact_home_value); 
				
				TextView sharecontact_home_value1 = (TextView)findViewById(R.id.sharecontact_home_value1); 
					
				TextView sharecontact_home_value2 = (TextView)findViewById(R.id.sharecontact_home_value2); 
				
				Log.d(THIS_FILE, "number:"+phoneinfo.number+" TYPE:"+phoneinfo.type);
				
				
				if(index==1)
				{
					sharecontact_homelayout.setVisibility(View.VISIBLE);
					TextView sharecontact_home_number = (TextView)findViewById(R.id.sharecontact_home_number); 
					sharecontact_home_number.setText(phoneinfo.number);
					// A type outside 1 to 3 leaves the label with whatever text the layout gives
					// it.
					if (phoneinfo.type==1)
			        {
						sharecontact_home_value.setText(R.string.share_contact_home_phone);
			        }	 
			        if (phoneinfo.type==2)
			        {
			        	sharecontact_home_value.setText(R.string.share_contact_mobile_phone);
			        }	
			        if (phoneinfo.type==3)
			        {
			        	sharecontact_home_value.setText(R.string.share_contact_work_phone);
			        }
				}
				if(index==2)
				{
					sharecontact_moble_layout.setVisibility(View.VISIBLE);
					TextView sharecontact_mobile_number = (TextView)findViewById(R.id.sharecontact_mobile_number); 
					sharecontact_mobile_number.setText(phoneinfo.number);
			        if (phoneinfo.type==1)
			        {
			        	sharecontact_mobile_value.setText(R.string.share_contact_home_phone);
			        }
			        if (phoneinfo.type==2)
			        {
			        	sharecontact_mobile_value.setText(R.string.share_contact_mobile_phone);
			        }	
			        if (phoneinfo.type==3)
			        {
			        	sharecontact_mobile_value.setText(R.string.share_contact_work_phone);
			        }
				}
			
				if(index==3)
				{
					sharecontact_worklayout.setVisibility(View.VISIBLE);
					TextView sharecontact_work_number = (TextView)findViewById(R.id.sharecontact_work_number); 
					sharecontact_work_number.setText(phoneinfo.number);
					if (phoneinfo.type==1)
			        {
			        	sharecontact_work_value.setText(R.string.share_contact_home_phone);
			        }	 
			        if (phoneinfo.type==2)
			        {
			        	sharecontact_work_value.setText(R.string.share_contact_mobile_phone);
			        }	
			        if (phoneinfo.type==3)
			        {
			        	sharecontact_work_value.setText(R.string.share_contact_work_phone);
			        }
				}
			
				if(index==4)
				{
					sharecontact_homelayout1.setVisibility(View.VISIBLE);
					TextView sharecontact_home_number1 = (TextView)findViewById(R.id.sharecontact_home_number1); 
					sharecontact_home_number1.setText(phoneinfo.number);
					if (phoneinfo.type==1)
			        {
						sharecontact_home_value1.setText(R.string.share_contact_home_phone);
			        }	 
			        if (phoneinfo.type==2)
			        {
			        	sharecontact_home_value1.setText(R.string.share_contact_mobile_phone);
			        }	
			        if (phoneinfo.type==3)
			        {
			        	sharecontact_home_value1.setText(R.string.share_contact_work_phone);
			        }
				}
				
				
				if(index==5)
				{
					sharecontact_homelayout2.setVisibility(View.VISIBLE);
					TextView sharecontact_home_number2 = (TextView)findViewById(R.id.sharecontact_home_number2); 
					sharecontact_home_number2.setText(phoneinfo.number);
					if (phoneinfo.type==1)
			        {
						sharecontact_home_value2.setText(R.string.share_contact_home_phone);
			        }	 
			        else if (phoneinfo.type==2)
			        {
			        	sharecontact_home_value2.setText(R.string.share_contact_mobile_phone);
			        }	
			        else if (phoneinfo.type==3)
			        {
			        	sharecontact_home_value2.setText(R.string.share_contact_work_phone);
			        }
				}
				
			}
			
			List<ContactInfo.EmailInfo> emaillist = contactInfo_g.getEmail();
			// Emails are placed by type, not by position, and each type has a single row: 1 goes
			// in the home row, 2 in the work row, and 3 and 0 both in the mobile row. Two emails
			// of the same type share a row, and the later one's text replaces the earlier one. An
			// email with any other type still opens the email section but fills no row.
			for (ContactInfo.EmailInfo emailinfo : emaillist)
			{
				sharecontact_email_layout.setVisibility(View.VISIBLE);
				Log.d(THIS_FILE, "email:"+emailinfo.email+" TYPE:"+emailinfo.type);
				if (emailinfo.type==1) 
				{
					sharecontact_email_homelayout.setVisibility(View.VISIBLE);
					TextView sharecontact_email_home_number = (TextView)findViewById(R.id.sharecontact_email_home_number); 
					sharecontact_email_home_number.setText(emailinfo.email);
				}
		        if (emailinfo.type==2)
		        {
		        	sharecontact_email_worklayout.setVisibility(View.VISIBLE);
		        	TextView sharecontact_email_work_number = (TextView)findViewById(R.id.sharecontact_email_work_number); 
		        	sharecontact_email_work_number.setText(emailinfo.email);
		        }	
		        if (emailinfo.type==3)
		        {
		        	sharecontact_email_moble_layout.setVisibility(View.VISIBLE);
		        	TextView sharecontact_email_mobile_number = (TextView)findViewById(R.id.sharecontact_email_mobile_number); 
		        	sharecontact_email_mobile_number.setText(emailinfo.email);
		        }
		        if (emailinfo.type==0)
		        {
		        	sharecontact_email_moble_layout.setVisibility(View.VISIBLE);
		        	TextView sharecontact_email_mobile_number = (TextView)findViewById(R.id.sharecontact_email_mobile_number); 
		        	sharecontact_email_mobile_number.setText(emailinfo.email);
		        }
			}
	    }
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(sent_vcard_path != null)
		{
			// File.delete returns false without throwing when the file is already gone, so no
			// existence check is done here.
			new File(sent_vcard_path).delete();
		}
	}
	
	/**
	 * Dialog offering to send the shared vCard by email or SMS. It owns a temporary file at path
	 * until it closes, or until it hands the file to the mail app to send.
	 */
	public class SendContactDialog_dial extends Dialog implements android.view.View.OnClickListener
	{
		/**
		 * Kept to create the dialog; the handlers start activities through the enclosing activity.
		 */
		Context context = null;
		/**
		 * vCard text that is written to the file and used as the SMS body.
		 */
		String vcard="";
		/**
		 * Where onCreate wrote the vCard. The email handler sets it to null once the file is
		 * passed on, and that null tells onStop not to delete it.
		 */
		String path="";
		/**
		 * Used as the file name, and after "Username:" in the email body.
		 */
		String username="";
	
	
		/**
		 * Only stores the arguments. The file is written later in onCreate, which runs when show()
		 * is first called.
		 */
		public SendContactDialog_dial(Context context,String vcard,String username) 
		{
	
			super(context);
			this.context = context;
		
			this.vcard=vcard;
		
			this.username = username;
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// The file written in onCreate is deleted when the dialog closes, unless onClick has
			// handed it to the mail app (path is then null and the screen deletes it at its end).
			if(path!=null && path.length()>0)
			{ 
				File file=new File(path);     
			
				if (file.exists())     
				{
					file.delete();     
				}
			}
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.sendcontact);
			
			// Only the last path part of username+".vcf" is kept, so a name such as "a/b" writes
			// b.vcf straight into the external storage root. A null name gives null.vcf, and two
			// contacts with the same name write to the same file.
			path = new File(Environment.getExternalStorageDirectory(), new File(username+".vcf").getName()).getPath();
			
			OutputStreamWriter output = null;
			try
			{
				// Any failure here only prints a trace and the dialog still opens. Both send
				// handlers check that the file exists before attaching it.
				output = new OutputStreamWriter(new FileOutputStream(path),"UTF-8");
		
				output.write(vcard);
		
		
				output.flush();
		
				output.close();
			}
			catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
			catch(IOException e){
				e.printStackTrace();
			}
			finally{
				// A failed write leaves the stream open; closing again after a close does nothing.
				try { if (output != null) output.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			// lp is changed below and applied with setAttributes only after the buttons and
			// logging are set up.
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Button sendcontact_sendemail = (Button) findViewById(R.id.sendcontact_sendemail);
			sendcontact_sendemail.setOnClickListener(this);
			
			Button sendcontact_sendinfo = (Button) findViewById(R.id.sendcontact_sendinfo);
			sendcontact_sendinfo.setOnClickListener(this);
		
			Button	sendcontact_cancel= (Button) findViewById(R.id.sendcontact_cancel);
			sendcontact_cancel.setOnClickListener(this);
			Log.d(THIS_FILE, " getHeight:--"+getWindowManager().getDefaultDisplay().getHeight());
			Log.d(THIS_FILE, " getWidth:--"+getWindowManager().getDefaultDisplay().getWidth());
			
			// The dialog takes 95 percent of the display width, cut to whole pixels: a 720-pixel
			// display gives 684. Its height wraps the content.
			lp.width = (int)(getWindowManager().getDefaultDisplay().getWidth()*0.95); //设置宽度
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);
			// Changes to lp take effect on the window only when they are set back here.
			getWindow().setAttributes(lp);
		
		}
		
		@Override
		public void onClick(View v)
		{
			int view_id = v.getId();
		
			switch(view_id)
			{
				case R.id.sendcontact_sendemail:
					Log.d(THIS_FILE, " path:--"+path);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			       
					String[] emailReciver = new String[]{"contacts@mail.example"}; //邮件接受地址
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, view_sharecontactinfo.this.getResources().getString(R.string.contact_name));
					String Sendmessage = "Username:"+username+"\n";
					String emailText=Sendmessage+getResources().getString(R.string.email_message);//通过资源，获取内容
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
					// The chooser is launched only when the vCard file exists. Either way the
					// dialog is dismissed; onStop deletes the file only when it was not sent.
					if(path!=null && path.length()>0)
					{
						File file=new File(path);
						if (file.exists())     
						{
							emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + path));
							view_sharecontactinfo.this.startActivity(Intent.createChooser(emailIntent, view_sharecontactinfo.this.getResources().getString(R.string.contact_name)));
							// A second send before the screen closes replaces this value, so
							// onDestroy deletes only the latest file handed to mail.
							sent_vcard_path = path;
							path = null;
						}
					}
							
					dismiss();
					break;
				case R.id.sendcontact_sendinfo:            
					// An smsto: URI with no number leaves the recipient blank for the user to fill
					// in.
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri); 
					// An SMS carries no attachment, so the vCard goes as the message text.
					it.putExtra("sms_body", vcard); 
					// The chooser starts only when the vCard file exists. Because path stays set
					// on this branch, onStop deletes the file as soon as dismiss closes the
					// dialog.
					if(path!=null && path.length()>0)
					{
						File file=new File(path);
						if (file.exists())     
						{
							it.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + path));
							view_sharecontactinfo.this.startActivity(Intent.createChooser(it, view_sharecontactinfo.this.getResources().getString(R.string.contact_name)));
						}
					}
					dismiss();
					break;
				// Cancel closes the dialog; onStop then deletes the file unless mail has taken it.
				case R.id.sendcontact_cancel:            
					dismiss();
					break;
				// Any other id is treated like cancel.
				default:
					dismiss();
					break;
			
			}
		}
	}
}
