/*
 * A dialog that offers two ways to dial a number, either as given or prefixed with the country
 * code stored in shared preferences, plus a cancel button. Each number button broadcasts a
 * make-call intent whose action depends on SipHome.support_home. When the dialog is built with
 * mode 1 or 2, the broadcast also carries the call id and a transfer value. In that case the
 * dialog dismisses itself, waits one second and finishes the host activity. In mode 0 it only
 * dismisses itself after sending.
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

public class call_check_add_prefix extends Dialog implements android.view.View.OnClickListener {

	Activity context = null;
	String number = "";
	String countrycode = "";
	
	private static final String THIS_FILE = null;
	
	int g_call_transfer_or_confence = 0; //0 代表不是转接 或者 三方通话 1 转接  2 三方
	/**
	 * The call id sent with the broadcast in modes 1 and 2.
	 */
	int g_call_id_for_xfer = 0;
	
	public  call_check_add_prefix(Activity context ,String number,int g_call_transfer_or_confence,int g_call_id_for_xfer ) {
		super(context);
		this.context = context;
		this.number = number;
		this.g_call_transfer_or_confence = g_call_transfer_or_confence;
		this.g_call_id_for_xfer = g_call_id_for_xfer;
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.call_check_prefix) ; 
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes(); 
		
		
		Button call_check_number_2 = (Button)findViewById(R.id.call_check_number_2);
		Button call_check_number_1 = (Button)findViewById(R.id.call_check_number_1);
		Button call_check_cancel = (Button)findViewById(R.id.call_check_cancel);
		
		call_check_number_1.setOnClickListener(this);
		call_check_number_2.setOnClickListener(this);
		call_check_cancel.setOnClickListener(this);
		
		// The preferences file name comes from a string resource, with a fixed name used if the
		// lookup yields null.
		String getsharename = context.getResources().getString(R.string.pres_share_name);
    	if(getsharename == null)
    	{
    		getsharename = "comnet_pres_share";
    	}
    	SharedPreferences pres_share = context.getSharedPreferences(getsharename, Context.MODE_PRIVATE);
    	
    	// With no stored code the default is empty, so both buttons send the same digits.
    	countrycode = pres_share.getString("countrycode", "");
        
        call_check_number_1.setText(number);
        // The label adds a leading "+", but the number sent by this button has none. For example,
        // code "44" and number "2071234" show "+442071234" and send "442071234".
        call_check_number_2.setText("+" + countrycode + number);
        
        Log.d(THIS_FILE," getHeight:--" + context.getWindowManager().getDefaultDisplay().getHeight());//获取屏幕高
		Log.d(THIS_FILE," getWidth:--" + context.getWindowManager().getDefaultDisplay().getWidth());//获取屏幕宽
		
		// The dialog is 95% of the display width, so a 1080 px display gives 1026; the height
		// wraps its content.
		lp.width = (int)(context.getWindowManager().getDefaultDisplay().getWidth()* 0.95);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
		
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		
		int view_id = v.getId();
		
		switch(view_id){
	
			case R.id.call_check_number_2:	
			{
				Intent intent_makecall =  new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				
				// When support_home is 0, a different action is used for the plain call.
				if(SipHome.support_home == 0){
					intent_makecall =  new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
				}
				
				if(g_call_transfer_or_confence == 1){// 如果是转接
					Intent calltransfer = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
					calltransfer.putExtra("call_id", g_call_id_for_xfer);
					calltransfer.putExtra("transfer", 1);
					// Resetting the mode means a later click on this instance makes a plain call.
					g_call_transfer_or_confence = 0;
					calltransfer.putExtra("number", countrycode + number);
					calltransfer.putExtra("calltype", "2");
					context.sendBroadcast(calltransfer);
					
					dismiss();
					try {
						// Waits one second before finishing the host activity.
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// This finishes the host activity itself, not only the dialog.
					context.finish();
				
				}else if(g_call_transfer_or_confence == 2){
					intent_makecall =  new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall.putExtra("call_id", g_call_id_for_xfer);
					intent_makecall.putExtra("transfer", 2);
					g_call_transfer_or_confence = 0;
					intent_makecall.putExtra("number", countrycode + number);
					intent_makecall.putExtra("calltype", "2");
					context.sendBroadcast(intent_makecall);
				
					dismiss();
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					context.finish();

				}else{
					// Every branch sends calltype "2" together with the number.
					intent_makecall.putExtra("number", countrycode + number);
					intent_makecall.putExtra("calltype", "2"); 
					context.sendBroadcast(intent_makecall);
					
					dismiss();
				}
			   
			   break;
			}
			
			case R.id.call_check_number_1:
			{
				// Same flow as the button above, but it sends the number without the country code.
				Intent intent_makecall =  new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
				
				if(SipHome.support_home == 0){
					intent_makecall =  new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_MAKE_CALL");
				}
				
				if(g_call_transfer_or_confence == 1){// 如果是转接
					Intent calltransfer = new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
					calltransfer.putExtra("call_id", g_call_id_for_xfer);
					calltransfer.putExtra("transfer", 1);
					g_call_transfer_or_confence = 0;
					calltransfer.putExtra("number", number);
					calltransfer.putExtra("calltype", "2");
					context.sendBroadcast(calltransfer);
					
					dismiss();
					
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					context.finish();
				
				}else if(g_call_transfer_or_confence == 2){
					intent_makecall =  new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL");
					intent_makecall.putExtra("call_id", g_call_id_for_xfer);
					intent_makecall.putExtra("transfer", 2);
					g_call_transfer_or_confence = 0;
					intent_makecall.putExtra("number", number);
					intent_makecall.putExtra("calltype", "2");
					context.sendBroadcast(intent_makecall);
					
					dismiss();
					
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					context.finish();
		
				}else{
					intent_makecall.putExtra("number", number);
					intent_makecall.putExtra("calltype", "2"); 
					context.sendBroadcast(intent_makecall);
					
					dismiss();
				}
			   break;
			}
			
			case R.id.call_check_cancel:
			{	
				//cancel
				dismiss();
			  break;
			}
			
			default:{
				// Any other view id only closes the dialog.
				dismiss();
			    break;
			}
		} 
	}
}
