/*
 * Shows one call-log entry chosen by the "_id" extra and offers to call its number back. onResume
 * calls updateData, which opens DBAdapter, reads that row and fills the time, duration, type icon
 * and label, call-back prompt and number, then closes the cursor and the database. The raw number
 * is kept in a field. The call button later reads it, strips a "<sip:…@" wrapper, hands the result
 * to Dialer in a bundle and finishes. onCreate and onResume both dereference
 * getIntent().getExtras() directly, so the launching intent must carry extras.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.Log;

public class showcallhistory extends Activity {
	private final static String THIS_FILE = "showcallhistory";
	
	
	private TextView viewCallType;
	private ImageView viewCallTypeIcon;
	private TextView viewCallTime;
	private TextView viewCallDuration;
	private TextView viewCallBackType;
	private TextView viewCallBackNumber;

	/**
	 * Raw number column from the last row updateData read. It stays null until a row is found, and
	 * the call button depends on it having been filled first.
	 */
	private String number=null;
	/**
	 * Created on the first updateData call and then reused. It is opened and closed again on every
	 * call.
	 */
	private DBAdapter database;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callhistory);
        
        //Get the Views from layout.
        viewCallType = (TextView) findViewById(R.id.type);
        viewCallTypeIcon = (ImageView) findViewById(R.id.icon);
        viewCallTime = (TextView) findViewById(R.id.time);
        viewCallDuration = (TextView) findViewById(R.id.duration);
        viewCallBackType = (TextView) findViewById(R.id.callBackType);
        viewCallBackNumber = (TextView) findViewById(R.id.callBackNumber);
        
        Button call_history_cancel = (Button) findViewById(R.id.call_history_cancel);
        call_history_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showcallhistory.this.finish();
			}
		});
        
        
        // Calls back the shown entry through Dialer and finishes this screen either way.
        Button call_history_call = (Button) findViewById(R.id.call_history_call);
        call_history_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String callNumber = null;
				// A stored number such as "Bob <sip:1001@host>" gives "1001", the text between
				// "<sip:" and the next "@". A number with no "@" after "<sip:" is passed on
				// unchanged.
				int start = number == null ? -1 : number.indexOf("<sip:", 0);
				if (start >= 0 && number.indexOf("@", start) >= 0) {
					int end = number.indexOf("@", start);
					callNumber = number.substring(start + "<sip:".length(), end);
				}else{
					// A number without "<sip:" is passed on unchanged, so callNumber is null here
					// only when there was no row or the row held null.
					callNumber=number;
				}
				// With no number, no call starts and the screen only closes.
				if (callNumber != null) {
					Intent intent =new Intent();
					intent.setClass(showcallhistory.this,Dialer.class);
					Bundle bundle =new Bundle();
					
					// The extracted number goes under both the "username" and "usernumber" keys,
					// and the "yes" flag marks the request as coming from the phone book.
					bundle.putString("CallFromPhoneBook", "yes");
					bundle.putString("username", callNumber);
					bundle.putString("usernumber", callNumber);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				showcallhistory.this.finish();
			}
		});
        
        
        
        // Bundle.getInt gives 0 when "_id" is absent, but a missing extras bundle fails here.
        Log.d(THIS_FILE,"showcallhistory "+getIntent().getExtras().getInt("_id"));
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so the view is rebuilt from the database each time the screen
    	// returns to front.
    	updateData(getIntent().getExtras().getInt("_id"));
    	
    }
	
    
    
    
    /**
     * Looks up the row by id and fills every view. If the cursor is null or empty, the views keep
     * their layout values and number keeps its previous value.
     */
    private void updateData(int ACalldId) {
		if (database == null) {
			database = new DBAdapter(this);
		}
		database.open();
		Log.i(THIS_FILE, "Getting info from " + ACalldId);
		Cursor cursor = database.getCallLog(ACalldId);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Columns are read by position (7 number, 5 time, 4 duration, 8 type), so they
				// depend on the column order of the query behind getCallLog.
				number = cursor.getString(7);
				
				long timestamp = cursor.getLong(5);
				long duration  = cursor.getLong(4);
				int  Calltype  = cursor.getInt(8);
				
				// Equal start and end give a single moment, shown with weekday, date, year and
				// time.
				CharSequence dateCharSequence = DateUtils.formatDateRange(this, timestamp, timestamp, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_DATE);
				viewCallTime.setText(dateCharSequence);
				
				if(Calltype == CallLog.Calls.MISSED_TYPE){
					// A missed call shows no duration, and the duration row takes no space.
					viewCallDuration.setVisibility(View.GONE);
				}else{
					viewCallDuration.setVisibility(View.VISIBLE);
					viewCallDuration.setText(formatDuration(duration));
				}
				
				//here,call back type
				String callbackCallString=null;
				// For a type other than incoming, outgoing or missed, the icon and type label keep
				// their layout values and callbackCallString stays null.
				switch (Calltype) {
				case CallLog.Calls.INCOMING_TYPE:
					viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_incoming_call);
					viewCallType.setText(R.string.type_incoming);
					callbackCallString=getString(R.string.callBack);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
					viewCallType.setText(R.string.type_outgoing);
					callbackCallString=getString(R.string.callAgain);
					break;
				case CallLog.Calls.MISSED_TYPE:
					viewCallTypeIcon.setImageResource(R.drawable.ic_call_log_header_missed_call);
					viewCallType.setText(R.string.type_missed);
					callbackCallString=getString(R.string.returnCall);
					break;
				default:
					break;
				}
				
				
				
				viewCallBackType.setText(callbackCallString);
				
				// Same extraction as the call button: "Bob <sip:1001@host>" displays as "1001",
				// and other text shows unchanged.
				String callNumber =number;
				int start = callNumber == null ? -1 : callNumber.indexOf("<sip:", 0);
				if (start >= 0 && callNumber.indexOf("@", start) >= 0) {
					int end = callNumber.indexOf("@", start);
					callNumber = callNumber.substring(start + "<sip:".length(), end);
				}
				viewCallBackNumber.setText(callNumber);
				
				
			}
		}
		// The cursor is closed whether or not a row was found, and the database is closed
		// afterwards so the next resume opens it again.
		if (cursor != null) {
			cursor.close();
		}
		database.close();
	}
	
    
    /**
     * Splits seconds into minutes and remainder for the duration format resource, which receives
     * both values. For example, 125 gives 2 and 5, and 45 gives 0 and 45.
     */
    private String formatDuration(long elapsedSeconds) {
		long minutes = 0;
		long seconds = elapsedSeconds;
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds -= minutes * 60;
		}
		return getString(R.string.callDetailsDurationFormat, minutes, seconds);
	}
	
	
}
