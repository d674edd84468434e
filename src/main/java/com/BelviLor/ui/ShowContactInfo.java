/*
 * Shows a contact's name and number taken from the launching intent, and lets the user close the
 * screen or tap the number to pass both values to the Dialer activity. onCreate only wires the
 * buttons, while onResume fills in the text, so the number button's label is what the dial handler
 * reads back later.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BelviLor.R;

public class ShowContactInfo extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_show_info);
		
		findViewById(R.id.contact_info_done).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					finish();	
				}
			});
		
		findViewById(R.id.contact_info_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				finish();	
			}
		});
		// Reads the labels set in onResume rather than the intent, trims them, and marks the
		// launch as coming from the phone book. Finishing afterwards drops this screen from the
		// back stack.
		findViewById (R.id.user_image_number).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {

				Intent intent1=new Intent();
				intent1.setClass( ShowContactInfo.this, Dialer.class);
				Bundle bundle=new Bundle();
				TextView nameView=(TextView) findViewById(R.id.user_image_name);
				Button numberButton=(Button) findViewById(R.id.user_image_number);
				bundle.putString("CallFromPhoneBook", "yes");
				bundle.putString("username",nameView.getText().toString().trim() );
				bundle.putString("usernumber",numberButton.getText().toString().trim());
				intent1.putExtras(bundle);
				startActivity(intent1);
				finish();
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//get the info of the user:
		Intent i=getIntent();
		Bundle bundle =i.getExtras();
		String clickedusernumber = bundle.getString("usernumber");
		String clickedusername = bundle.getString("username");
		
		// Missing extras become empty strings, so setText never gets null and the views are
		// cleared.
		if( clickedusername==null)
			clickedusername="";
		if(clickedusernumber==null)
			clickedusernumber="";
				
		TextView nameView=(TextView) findViewById(R.id.user_image_name);
		nameView.setText(clickedusername);
		Button numberButton=(Button) findViewById(R.id.user_image_number);
		numberButton.setText(clickedusernumber);
	}

}
