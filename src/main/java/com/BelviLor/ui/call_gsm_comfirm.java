/*
 * Shows a title-less popup over the given activity that displays a contact name and a phone number
 * and asks the user to confirm a call. Confirming sends a broadcast that carries the number, and
 * the call itself is left to whatever receives that broadcast action. Cancelling, or any other
 * click routed here, only closes the dialog.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.BelviLor.R;
import com.BelviLor.utils.Log;

/**
 * Functions for choose the gsm phone number then interaction android call,
 * and reside in a floating popup
 */
public class call_gsm_comfirm extends Dialog implements View.OnClickListener {
	Activity	context			= null;
	String		number			= "";
	String		name			= "";
	String		countrycode		= "";
	int			g_call_transfer_or_confence	= 0;
	int			g_call_id_for_xfer			= 0;
	private static final String	THIS_FILE	= null;
	/**
	 * Only stores the arguments. The views are built later in onCreate, so the name and number
	 * appear only once the dialog is shown.
	 */
	public call_gsm_comfirm(Activity _activity, String _number,String _name,int _g_call_transfer_or_confence,int _g_call_id_for_xfer) {
		super(_activity);
		context = _activity;
		number = _number;
		name=_name;
		g_call_transfer_or_confence	=_g_call_transfer_or_confence;
		g_call_id_for_xfer=_g_call_id_for_xfer;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the window
		// rejects feature requests after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_gsm_confirm);
		
		Window window = getWindow(); 
        WindowManager.LayoutParams lp = window.getAttributes();
		
		Button call_gsm_number_2 = (Button) findViewById(R.id.call_gsm_number_2);
		Button call_gsm_number_1 = (Button) findViewById(R.id.call_gsm_number_1);
		Button call_gsm_cancel = (Button) findViewById(R.id.call_gsm_cancel);
		Button call_gsm_ok = (Button) findViewById(R.id.call_gsm_ok);
		
		// The two number buttons act only as labels. They are made non-clickable and get no
		// listener, so only OK and Cancel react to taps.
		call_gsm_number_2.setClickable(false);
		call_gsm_number_1.setClickable(false);
		call_gsm_number_1.setText(name);
		call_gsm_number_2.setText(number);
		call_gsm_ok.setOnClickListener(this);
		call_gsm_cancel.setOnClickListener(this);
		
		// The preference file name comes from a string resource, with a fixed fallback if it
		// yields null. callback uses the same lookup, so both screens read the same file.
		String getsharename = context.getResources().getString(R.string.pres_share_name);
		if(getsharename == null) {
			getsharename = "comnet_pres_share";
		}
		SharedPreferences settings = context.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		countrycode=settings.getString("countrycode", "");
		Log.d(THIS_FILE, " getHeight:--"+context.getWindowManager().getDefaultDisplay().getHeight());
		Log.d(THIS_FILE, " getWidth:--"+context.getWindowManager().getDefaultDisplay().getWidth());
		// The dialog width is 95% of the display width, truncated to an int. For example, 1080 px
		// gives 1026 px. The height wraps the content.
		lp.width = (int) (context.getWindowManager().getDefaultDisplay().getWidth()*0.95); // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Log.d(THIS_FILE, " height:--"+lp.height + " width:"+lp.width);
		// The changed attributes take effect only once they are written back to the window.
		getWindow().setAttributes(lp);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_gsm_ok:
			// No call is placed here. The broadcast carries the full number and a calltype of "3".
			// dismiss follows, so the popup closes as soon as the request has gone out.
			Intent intent_makecall = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
			intent_makecall.putExtra("number", number);//全部号码
			intent_makecall.putExtra("calltype", "3");
			context.sendBroadcast(intent_makecall);
			dismiss();
			break;
		case R.id.call_gsm_cancel:
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}
}
