/*
 * A support menu of six buttons. Five of them open supprorthttp with the button's own label as the
 * "title" extra and a page address as the "url" extra. Four of those addresses come from string
 * resources and one is a fixed literal. The sixth button builds an ACTION_SEND message whose body
 * carries the user's name and id, read from shared preferences, ahead of a resource text.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BelviLor.R;

public class support extends Activity {
	private final static String THIS_FILE = "support";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_lay);
		// Declared final because each listener reads its own button's text when it is clicked.
		final Button advancesetting_void1=(Button)findViewById(R.id.advancesetting_void1);
		final Button advancesetting_void2=(Button)findViewById(R.id.advancesetting_void2);
		final Button advancesetting_void3=(Button)findViewById(R.id.advancesetting_void3);
		final Button advancesetting_void4=(Button)findViewById(R.id.advancesetting_void4);
		final Button advancesetting_void5=(Button)findViewById(R.id.advancesetting_void5);
		final Button advancesetting_void6=(Button)findViewById(R.id.advancesetting_void6);
	
		advancesetting_void1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The button label becomes the page title, so the web screen's header matches the
				// button that opened it.
				Intent intent_echo = new Intent(support.this,supprorthttp.class);
				intent_echo.putExtra("title", advancesetting_void1.getText()
						.toString());
				intent_echo.putExtra("url", getResources().getString(R.string.onlineaccount));
				startActivity(intent_echo);
				
			}
		});
		
		advancesetting_void2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent_echo = new Intent(support.this,supprorthttp.class);
				intent_echo.putExtra("title", advancesetting_void2.getText()
						.toString());
				intent_echo.putExtra("url", "https://play.google.com/store/apps/details?id=com.BelviLor&feature=search_result#?t=W251bGwsMSwyLDEsImNvbS5oaXBwaSJd");
				startActivity(intent_echo);
				
			}
		});
		
		advancesetting_void3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent_echo = new Intent(support.this,supprorthttp.class);
				intent_echo.putExtra("title", advancesetting_void3.getText()
						.toString());
				intent_echo.putExtra("url", getResources().getString(R.string.severvicement));
				startActivity(intent_echo);
				
			}
		});
		
		advancesetting_void4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent_echo = new Intent(support.this,supprorthttp.class);
				intent_echo.putExtra("title", advancesetting_void4.getText()
						.toString());
				intent_echo.putExtra("url", getResources().getString(R.string.Privacyitem));
				startActivity(intent_echo);
				
			}
		});
		
		advancesetting_void5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent_echo = new Intent(support.this,supprorthttp.class);
				intent_echo.putExtra("title", advancesetting_void5.getText()
						.toString());
				intent_echo.putExtra("url", getResources().getString(R.string.faqitem));
				startActivity(intent_echo);
				
			}
		});
		advancesetting_void6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Preferences file name from resources, with a fixed fallback name when the lookup
				// gives null.
				String getsharename1 = getResources().getString(
						R.string.pres_share_name);
				if (getsharename1 == null) {
					getsharename1 = "comnet_pres_share";
				}
				final SharedPreferences sharedPreferences = getSharedPreferences(
						getsharename1, MODE_PRIVATE);
				
				
				
				// "none" is used when no username is stored, and it then appears as the UserID and
				// in the name lookup.
				String getUsernumber = sharedPreferences.getString(
						"username", "none");
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// A single empty recipient leaves the address for the user to fill in the mail
				// app.
				String recipients[] = { "" };
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						recipients);
				emailIntent.putExtra(
						android.content.Intent.EXTRA_SUBJECT, getResources()
								.getString(R.string.email_title));

				// Name found by GetPhoneBook for the stored number. It is concatenated as is, so a
				// null result prints as "null".
				String username = GetPhoneBook.GetuernameBynumber(getUsernumber);
				// The body reads "Username:<name>", then "UserID:<number>" on the next line, then
				// the email_message text.
				String Sendmessage =  "Username:"+username+"\n";
				
				Sendmessage =  Sendmessage + "UserID:"+getUsernumber + "\n";
				
				Sendmessage = Sendmessage
				+ getResources().getString(R.string.email_message);

				emailIntent.putExtra(
						android.content.Intent.EXTRA_TEXT, Sendmessage);
				// Started without a chooser, so the system resolves which app handles the send.
				startActivity(emailIntent);
			}
		});
	}
}
