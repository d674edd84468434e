package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.DialingFeedback;

import java.util.ArrayList;

/**
 * Dial pad: keys type into the number field with a key tone and vibration, the call button asks
 * through call_check_add_prefix whether to add the country code, and the recent calls from the
 * call log open in showcallhistory. Started with "CallFromPhoneBook"="yes" it comes up with the
 * given "username" and "usernumber".
 */
public class Dialer extends Activity implements View.OnClickListener {

	/** The balance label; callingcard sets it after a recharge. Null while no Dialer exists. */
	public static TextView getuserBal = null;

	// keys in pad order; the DTMF tone code of key i is i (0-9, 10 star, 11 pound)
	private static final int[] KEY_IDS = { R.id.dialer_key_0, R.id.dialer_key_1, R.id.dialer_key_2,
			R.id.dialer_key_3, R.id.dialer_key_4, R.id.dialer_key_5, R.id.dialer_key_6, R.id.dialer_key_7,
			R.id.dialer_key_8, R.id.dialer_key_9, R.id.dialer_key_star, R.id.dialer_key_pound };
	/**
	 * Character i is the label of KEY_IDS[i], so the two arrays must stay in the same order.
	 */
	private static final String KEYS = "0123456789*#";

	private DialingFeedback dialFeedback;
	private EditText digits;
	private ListView calllog;
	private final ArrayList<Integer> calllogIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialer);
		dialFeedback = new DialingFeedback(this, false);
		digits = (EditText) findViewById(R.id.dialer_digits);
		getuserBal = (TextView) findViewById(R.id.dialer_balance);
		for (int id : KEY_IDS)
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.dialer_delete).setOnClickListener(this);
		findViewById(R.id.dialer_call).setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null && "yes".equals(extras.getString("CallFromPhoneBook"))) {
			((TextView) findViewById(R.id.dialer_name)).setText(extras.getString("username"));
			digits.setText(extras.getString("usernumber"));
		}

		calllog = (ListView) findViewById(R.id.dialer_calllog);
		calllog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Dialer.this, showcallhistory.class);
				intent.putExtra("_id", calllogIds.get(position).intValue());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Feedback is resumed here and paused in onPause, so it is active only while the pad is in
		// front.
		dialFeedback.resume();
		// The call log is reloaded on every resume so that calls made meanwhile appear.
		loadCallLog();
	}

	@Override
	protected void onPause() {
		dialFeedback.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The static is cleared only when it still points at this instance's label, so destroying
		// an older Dialer does not drop a newer one's label.
		if (getuserBal == findViewById(R.id.dialer_balance))
			getuserBal = null;
		super.onDestroy();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialer_call) {
			String number = digits.getText().toString().trim();
			// Input is trimmed, so blank input starts no call.
			if (number.length() > 0)
				new call_check_add_prefix(this, number, 0, 0).show();
		} else if (id == R.id.dialer_delete) {
			int len = digits.getText().length();
			// This always removes the last character, whatever the cursor position.
			if (len > 0)
				digits.getText().delete(len - 1, len);
		} else {
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == id) {
					// Index i doubles as the tone code: 10 for star, 11 for pound.
					dialFeedback.giveFeedback(i);
					digits.append(KEYS.substring(i, i + 1));
				}
			}
		}
	}

	/** Newest first: the number (as the call log screen cuts it from "<sip:N@host>") and the name. */
	private void loadCallLog() {
		ArrayList<String> rows = new ArrayList<String>();
		calllogIds.clear();
		DBAdapter database = new DBAdapter(this);
		database.open();
		Cursor c = database.getCallLogs();
		while (c.moveToNext()) {
			// The indexes follow CALLLOG_PROJECTION: 7 number, 1 name, 0 id.
			String number = c.getString(7);
			// "Bob <sip:1234@host>" becomes "1234". A number without "<sip:" and a following "@"
			// is shown as stored.
			int start = number == null ? -1 : number.indexOf("<sip:");
			int end = start < 0 ? -1 : number.indexOf("@", start);
			if (end > 0)
				number = number.substring(start + "<sip:".length(), end);
			String name = c.getString(1);
			// Only the number is shown when no name is cached or the name equals the cut number.
			rows.add(name == null || name.equals(number) ? number : name + "  " + number);
			// Ids are added in the same order as rows, so a list position maps to the call id
			// passed to showcallhistory.
			calllogIds.add(c.getInt(0));
		}
		c.close();
		database.close();
		calllog.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
