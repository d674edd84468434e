/*
 * Activity where the user enters a called number and a calling number, then either requests a
 * callback or checks the call rate and balance. On create it binds to the http data service. Once
 * connected, it registers its own Messenger so that replies reach the handler. Both request
 * buttons pack the URL, the stored username and password, and the two numbers into a five-string
 * array for the service, and the two requests differ only in the code put in arg1. Replies arrive
 * in httpClientHandler_dailer, which writes a status text or the rate and balance into the layout.
 * The binding is released in onDestroy.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BelviLor.R;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.httpgetdataserver;

/**
 * Screen that requests a callback or checks the call rate through the http service
 */
public class callback extends Activity implements View.OnClickListener {
	/**
	 * Used as the log tag, and also sent to the service as ModuleName when this client registers.
	 */
	private static final String THIS_FILE = "callback";
	static int GET_HTTP_DATA_STATE=0;
	
	//get data from the server 
	boolean mhttpgetIsBound = false;
	/**
	 * Message codes shared with the service. 1 and 2 register and unregister this client, 3 is the
	 * what of every request, and 4 is the what of every reply the handler reads. The values 3 and
	 * 4 also serve as the request codes in arg1, 3 for a rate check and 4 for a callback.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/**
	 * Reply channel. It is set as replyTo on every message sent, so the service can answer into
	 * httpClientHandler_dailer.
	 */
	final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect. Every send checks it
	 * first.
	 */
	Messenger mService_callingcard_dailer= null;
	
	@Override
	public void onClick(View v) {
		int getid=v.getId();
		System.out.println("getid="+getid);
		//get settings fo share preference to get username and password
		String getsharename = getResources().getString(R.string.pres_share_name);
		if(getsharename == null) {
			getsharename = "comnet_pres_share";
		}		
		// Credentials are read again on every click, so a changed username or password is used
		// without reopening the screen. The username falls back to "none".
		SharedPreferences settings = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		String getUserName = settings.getString("username", "none");
		String Spassword = settings.getString("password", "");
		
		if(getid==R.id.callback_CallBack_Send)
		{
			//sending http request ,get the chang,rate,and so on.
                        GET_HTTP_DATA_STATE = 4;
			String[] getarr = new String[5];
			EditText edt_entry_called=(EditText)findViewById(R.id.edittext_entry_callingnumber);
			EditText edt_entry_callling=(EditText)findViewById(R.id.edittext_callback_calling);
			getarr[0]=getResources().getString(R.string.httpurl_str);//url
			getarr[1]=getUserName;//username
			getarr[2]=edt_entry_called.getText().toString();//called number
			getarr[3]=edt_entry_callling.getText().toString();//calling number
			getarr[4] = Spassword;
			Log.d(THIS_FILE, "callback_Check_rate " + "callback");
			// Nothing is sent until the service has connected; a tap before that is dropped, and
			// the dialog below only appears once the request has gone.
			if (sendMessageToService(MSG_SET_STRING_VALUE, getarr))
			{
				System.out.println("callback_CallBack_Send ");
				CustomDialogcb CuDialog =new CustomDialogcb(callback.this);
				CuDialog.show();
			}
		}

		if(getid==R.id.callback_Check_rate)
		{
			findViewById(R.id.callback_done);
			findViewById(R.id.callback_Check_rate);
			findViewById(R.id.callback_CallBack_Send);
			System.out.println("callback_Check_rate ");
			
		        //sending http request ,get the chang,rate,and so on.
		        GET_HTTP_DATA_STATE=4;
		        String[] getarr = new String[5];
		        EditText edt_entry_called=(EditText)findViewById(R.id.edittext_entry_callingnumber);
		        EditText edt_entry_callling=(EditText)findViewById(R.id.edittext_callback_calling);
		        getarr[0]=getResources().getString(R.string.httpurl_str);//url
		        getarr[1]=getUserName;//username
		        getarr[2]=edt_entry_called.getText().toString();//called number
		        getarr[3]=edt_entry_callling.getText().toString();//calling number
		        getarr[4]=Spassword;
				Log.d(THIS_FILE, "callback_Check_rate " + "callback");
		        // Request code 3 in arg1 marks a rate check. Unlike the callback button, this path
		        // ignores the send result, so the status text below is cleared even when nothing
		        // was sent.
		        sendMessageToService(MSG_SET_INT_VALUE, getarr);
		        //display balance,rate,localarea,min on the textviews,will be done on the handler
		        TextView txt_callback_sending=(TextView)findViewById(R.id.textView_allback_sending);
                txt_callback_sending.setText("");
		        System.out.println("callback_Check_rate ");
		}
		if(getid==R.id.callback_done)
		{
			System.out.println("callback_done ");				
			// Finishing the activity leads to onDestroy, which unbinds from the service.
			finish();
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callback);
		findViewById(R.id.callback_done).setOnClickListener(this);
		findViewById(R.id.callback_Check_rate).setOnClickListener(this);
		findViewById(R.id.callback_CallBack_Send).setOnClickListener(this);
		EditText edt_entry_called=(EditText)findViewById(R.id.edittext_entry_callingnumber);
		EditText edt_entry_callling=(EditText)findViewById(R.id.edittext_callback_calling);
		// Both fields get a phone keypad.
		edt_entry_called.setInputType(InputType.TYPE_CLASS_PHONE);
		edt_entry_callling.setInputType(InputType.TYPE_CLASS_PHONE);
        // Binding completes asynchronously. Until onServiceConnected runs, sendMessageToService
        // returns false and requests are dropped.
        doBindhttpgetService();
	}
	@Override
	protected void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// fill in the numbers passed by the starting intent
    	Intent Intent1=getIntent();
		// The fields are prefilled only when the starting intent carries callback="true". Dashes
		// are stripped from the called number, so "555-0100" becomes "5550100", while the calling
		// number is used as given.
		Bundle b = Intent1.getExtras();
    	if(b != null) {
    		String callback= b.getString("callback");
    		if("true".equals(callback)) {
    			String called_str = b.getString("called").replaceAll("-", "");
    			String calling_str = b.getString("calling");
    			EditText edt_entry_called = (EditText)findViewById(R.id.edittext_entry_callingnumber);
    			edt_entry_called.setText(called_str);
    			EditText edt_entry_callling = (EditText)findViewById(R.id.edittext_callback_calling);
    			edt_entry_callling.setText(calling_str);
    		}
    	}

		super.onResume();
        
        String getsharename = getResources().getString(R.string.pres_share_name);
		if(getsharename == null) {
			getsharename = "comnet_pres_share";
		}
		// This runs after the intent prefill. A stored callbackname other than "none" (compared
		// case-insensitively) therefore overwrites the calling number taken from the intent.
		SharedPreferences settings = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		String callbackname = settings.getString("callbackname", "none");
		if(!callbackname.equalsIgnoreCase("none")) {
			EditText edt_entry_callling = (EditText)findViewById(R.id.edittext_callback_calling);
			edt_entry_callling.setText(callbackname);
		}
	}

        /**
         * The return value of bindService becomes the bound flag. If binding fails, the flag stays
         * false and every request is refused.
         */
        void doBindhttpgetService() {
		Log.d(THIS_FILE, "doBindhttpgetService " + "httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService " + "mhttpgetIsBound=" + mhttpgetIsBound);
		} 		
		/**
		 * The bound flag is cleared at the end, so a second call does nothing.
		 */
		void doUnbindhttpgetService() {
			Log.d(THIS_FILE, "doUnbindhttpgetService " + "httpgetdataserver.class");
			// Sends the unregister message, then releases the binding on the application context
			// that made it.
			if (mhttpgetIsBound) {
				// If we have received the service, and hence registered with it, then now is the time to unregister.
				if (mService_callingcard_dailer != null) {
				        try {
				            Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
				            msg.replyTo = httpdailerMessenger;
				            mService_callingcard_dailer.send(msg);
				        } catch (RemoteException e) {
				        // There is nothing special we need to do if the service has crashed.
				        }
				    }
				getApplicationContext().unbindService(mConnection_callingcard_http);
				mhttpgetIsBound = false;
			}
		}
		/**
		 * On connection, the binder is wrapped in a Messenger and the client registers straight
		 * away. The register message carries replyTo and ModuleName so the service has somewhere
		 * to send results.
		 */
		private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.d(THIS_FILE, ">>>>>>>>>>>>>>>" + "mConnection_callingcard_http try");
				mService_callingcard_dailer = new Messenger(service);
				Log.d(THIS_FILE, ">>>>>>>>>>>>>>>" + "onServiceConnected done");
				try {					
				   Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				   msg.replyTo = httpdailerMessenger;
				   Bundle b = new Bundle();
				   b.putString("ModuleName", THIS_FILE);
				   msg.setData(b);
				   mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {	
					// In this case the service has crashed before we could even do anything with it
				}	    
			}	
			public void onServiceDisconnected(ComponentName className) {
				// This is called when the connection with the service has been unexpectedly disconnected - process crashed.
				mService_callingcard_dailer = null;
			}
		};
		//Sends a request to the http service; the request type goes in arg1
		private boolean sendMessageToService(int cmd, String[] para) {
			// Returns true only when the activity is bound, the service is connected and the send
			// did not throw. Callers use false to skip follow-up UI. The message what is always
			// MSG_SET_INT_VALUE, arg1 carries cmd (3 for a rate check, 4 for a callback) and obj
			// carries the string array.
			if (mhttpgetIsBound) {
	        	if (mService_callingcard_dailer != null) {
		            try {
						Log.d(THIS_FILE, "sendMessageToService " + "httpgetdataserver.class");
		                Message msg = Message.obtain(null, MSG_SET_INT_VALUE, cmd, 0, para);
		                msg.replyTo = httpdailerMessenger;
		                mService_callingcard_dailer.send(msg);
		                return true;
		            } catch (RemoteException e) {
		            // There is nothing special we need to do if the service has crashed.
		            }
	        	}
			}
			return false;
		}

	/**
	 * Dialog box displayed after a callback request is sent
	 *
	 */
	public class CustomDialogcb extends Dialog
	{
		/**
		 * Confirmation popup with a single OK button that only dismisses it. It is created only
		 * after a callback request has actually been sent.
		 */
		public CustomDialogcb(Context context)
		{
			super(context);
		}
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The title feature is requested before setContentView, as the window requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
			setContentView(R.layout.callbackdialog);
			//set clicking event for buttons on the dialog
			Button button_enterpassword_ok = (Button)findViewById(R.id.button_enterpassword_ok);
			button_enterpassword_ok.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
		/**
		 * Created on the activity's main thread, so it can update views directly. Only
		 * MSG_SET_STRING_VALUE replies are handled, and anything else goes to the default Handler.
		 */
		class httpClientHandler_dailer extends Handler {        
			@Override
		    public void handleMessage(Message msg) {
				switch (msg.what) {
		            case MSG_SET_STRING_VALUE: 
						Log.d(THIS_FILE, "testhttp getresult"+
								" result    Balance $"+msg.getData().getString("balance")+
								"  Charge $"+msg.getData().getString("charge")+
								"  Min.Rate-"+msg.getData().getString("rate")+
								"  AreaName-"+msg.getData().getString("areacode")+
								"  MaxTalkTime-"+msg.getData().getString("min")+
								"  ErrorCode-"+msg.getData().getString("errorcode")+									
								"  NewAccount-"+msg.getData().getString("newAccount")+
								"  Requested Pin-"+
								msg.getData().getString("pin"));  
				// An errorcode of "000" is treated as success in both branches below.
				String ErrorCode=msg.getData().getString("errorcode");
				TextView textView_allback_sending=(TextView)findViewById(R.id.textView_allback_sending);
                                        // A requestid of "4", the same code the callback button
                                        // puts in arg1, marks a callback reply and only sets the
                                        // status text. Any other id is handled as a rate-check
                                        // reply.
                                        if(msg.getData().getString("requestid").equals("4")==true) {
                                                if(ErrorCode.equals("000")) {
                                                        textView_allback_sending.setText(R.string.callback_success);
                                                } else {
                                                        textView_allback_sending.setText(R.string.callback_fail);
                                                }
                                        } else {
                                                textView_allback_sending.setText("");
                                                // On success, both the rate and the balance are
                                                // shown, each as its label string followed by the
                                                // value, for example the rate label followed by
                                                // "0.05".
                                                if(ErrorCode.equals("000")) {			
                                                        TextView txt_callback_rate=(TextView)findViewById(R.id.textView_allback_rate_show);
                                                        txt_callback_rate.setText(R.string.callback_rate_str);
                                                        txt_callback_rate.append(msg.getData().getString("rate"));
                                                        TextView textView_allback_balance_show=(TextView)findViewById(R.id.textView_allback_balance_show);
                                                        textView_allback_balance_show.setText(R.string.callback_balance_str);
                                                        textView_allback_balance_show.append(msg.getData().getString("balance"));
                                                } else {
                                                        // On failure, the rate line is still written, but
                                                        // the balance keeps its previous text and a centred
                                                        // long toast reports the failure.
                                                        TextView txt_callback_rate=(TextView)findViewById(R.id.textView_allback_rate_show);
                                                        txt_callback_rate.setText(R.string.callback_rate_str);
                                                        txt_callback_rate.append(msg.getData().getString("rate"));
                                                        Log.d(THIS_FILE, "can not register callingcard!");
                                                        Toast toast = Toast.makeText(getApplicationContext(), "callback fail!", Toast.LENGTH_LONG);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                }
                                        }
						break;	
					default:
						super.handleMessage(msg);
					}				
		    }
		}

}
