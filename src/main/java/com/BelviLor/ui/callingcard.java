/*
 * Lets a registered user enter a calling card number, sends it to a bound messaging service and
 * shows the outcome. onCreate binds the service, and once connected the activity registers its
 * reply Messenger under the module name callingcard. Send builds a request from the stored
 * username, the typed number and ANDROID_ID, posts it through sendMessageToService and shows a
 * progress dialog. The reply handler hides the progress dialog. On code "000" it stores the PIN,
 * updates balance labels on two other screens and shows a welcome dialog; on any other code it
 * shows an error dialog. Done and onDestroy unregister and unbind, and sentpin links each reply to
 * the number that was sent.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BelviLor.R;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.LoginErrorshowDialog_recharge;
import com.BelviLor.utils.httpgetdataserver;

/**
 * Handles clicks on both buttons itself and tells them apart by view id; the inner dialogs also
 * borrow its resources and window manager.
 */
public class callingcard extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "callingcard";
	static final int GET_HTTP_DATA_STATE = 0;
	/**
	 * Message codes shared with the service: register and unregister carry only replyTo,
	 * MSG_SET_INT_VALUE carries a request, and MSG_SET_STRING_VALUE is the only reply the handler
	 * acts on.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	
	/**
	 * True from a successful bindService until the next doUnbindhttpgetService; it gates sends and
	 * also whether result dialogs appear.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Created once and kept hidden, shown on each Send and hidden when a reply arrives.
	 */
	ProgressDialog uploadphonebookDialog=null;
	// The card number of the last request sent, which its reply registers.
	String sentpin = "";
	
	/**
	 * Unbinding first deregisters the reply handler, and the progress dialog is dismissed rather
	 * than hidden because the window is going away.
	 */
	@Override
	protected void onDestroy() {
		doUnbindhttpgetService();
		super.onDestroy();
		if(uploadphonebookDialog != null) uploadphonebookDialog.dismiss();
	}

	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid=" + getid);
		// Done unbinds the service before finishing so the reply handler is deregistered first.
		if (getid == R.id.callingcard_done) {
			doUnbindhttpgetService();

			System.out.println("callingcard_cancel ");
			finish();
		}

		if (getid == R.id.callingcard_send) {
				// The preference file name comes from a string resource, with a fixed fallback
				// when null; the handler and the welcome dialog repeat this lookup, so all three
				// use one file.
				String getsharename = getResources().getString(R.string.pres_share_name);
				if(getsharename == null) getsharename = "comnet_pres_share";
		        
	            SharedPreferences sp = getSharedPreferences(getsharename, MODE_PRIVATE);
				String username = sp.getString("username", "");
				
				// An empty or missing username stops here with a toast: nothing is sent and no
				// progress is shown.
				if(username.length()<=0){
					Toast.makeText(getApplicationContext(), "no use register",Toast.LENGTH_LONG).show();
				} else {
					// Request slots: 0 the URL resource, 1 the username, 2 the typed card number,
					// 3 the device ANDROID_ID; slot 4 stays null.
					String[] getarr = new String[5];
					EditText edt_entry_callingcard = (EditText) findViewById(R.id.edittext_entry_callingcard);
					getarr[0] = getResources().getString(R.string.httpurl_str_othe);
					getarr[2] = edt_entry_callingcard.getText().toString();
					sentpin = getarr[2];
					getarr[1] = username;
					String android_id = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID); 
					getarr[3] = android_id;

					Log.d(THIS_FILE, "callingcard_done mapping calling card");
					// The request type given to the service is 622 when SipHome.support_hihi is 1
					// and 22 otherwise; the service decides what each value means.
					if (SipHome.support_hihi == 1){
						sendMessageToService(622, getarr);
					}else{
						sendMessageToService(22, getarr);
					}
					
					System.out.println("callingcard_done ");
					// This dialog is shown whether or not sendMessageToService actually posted the
					// message; only a reply hides it, though it was created cancelable so the user
					// can dismiss it.
					if(uploadphonebookDialog != null) uploadphonebookDialog.show();
				}
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Created through ProgressDialog.show as indeterminate and cancelable, then hidden at once
		// so later show and hide calls reuse it.
		uploadphonebookDialog = ProgressDialog.show(this, "",
				"wait.....", true, true);
		uploadphonebookDialog.hide();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callingcard);

		findViewById(R.id.callingcard_send).setOnClickListener(this);

		findViewById(R.id.callingcard_done).setOnClickListener(this);
		
		((EditText) findViewById(R.id.edittext_entry_callingcard)).setInputType(InputType.TYPE_CLASS_PHONE);

        // Binding comes last, so by the time a reply arrives the layout and its views exist.
        doBindhttpgetService();
	}
	

/**
 * Every message to the service carries this as replyTo, so replies reach httpClientHandler_dailer
 * on the main thread that built the activity.
 */
final Messenger httpdailerMessenger = new Messenger(new httpClientHandler_dailer());

/**
 * Null until onServiceConnected and again after onServiceDisconnected; both senders check it
 * before use.
 */
Messenger mService_callingcard_dailer = null;
private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {

		Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
    	
        mService_callingcard_dailer = new Messenger(service);
        Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");
        // Registration sends MSG_REGISTER_CLIENT with the reply Messenger and a ModuleName of
        // callingcard in its data bundle; a RemoteException leaves the activity unregistered
        // without notice.
        try {
            Message msg = Message.obtain(null,
                    MSG_REGISTER_CLIENT);
            msg.replyTo = httpdailerMessenger;
            
            Bundle b = new Bundle();
    		b.putString("ModuleName", "callingcard");
    		msg.setData(b);
            
            mService_callingcard_dailer.send(msg);
        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
    }

    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        mService_callingcard_dailer = null;

    }
};

// Receives results from the http service
class httpClientHandler_dailer extends Handler {
	@Override
public void handleMessage(Message msg) {

	
// Only MSG_SET_STRING_VALUE is handled; its data bundle carries string fields such as balance,
// errorcode and pin.
switch (msg.what) {

case MSG_SET_STRING_VALUE:

// The requested pin is masked as *** when present and logged as null when absent.
Log.d(THIS_FILE,"testhttp getresult result    Balance $"+msg.getData().getString("balance")+
		"  Charge $"+msg.getData().getString("charge")+
		"  Min.Rate-"+msg.getData().getString("rate")+
		"  AreaName-"+msg.getData().getString("areacode")+
		"  MaxTalkTime-"+msg.getData().getString("min")+
		"  ErrorCode-"+msg.getData().getString("errorcode")+
		"  NewAccount-"+msg.getData().getString("newAccount")+
		"  Requested Pin-"+(msg.getData().getString("pin") != null ? "***" : null));   

String ErrorCode = msg.getData().getString("errorcode");
// The dialog is hidden before branching, so both success and error clear it.
if(uploadphonebookDialog != null) uploadphonebookDialog.hide();
// Success is exactly the code "000"; every other value takes the error branch.
if(ErrorCode.equals("000"))
{
	// The label switches to its registered text and the sent number is shown beneath it.
	TextView pinnumber_lable = (TextView) findViewById(R.id.textView_pinnumber_lable);
	pinnumber_lable.setText(R.string.callingcard_lab_register);
	
	TextView edt_entry_callingcard_web = (TextView) findViewById(R.id.textView_pinnumber_from_web);
	edt_entry_callingcard_web.setText(sentpin);
	
	
	String getsharename = getResources().getString(R.string.pres_share_name);
	if(getsharename == null) getsharename = "comnet_pres_share";
    SharedPreferences sp = getSharedPreferences(getsharename, MODE_PRIVATE);

	// The PIN is the card number that was sent, whatever the field holds when the reply arrives.
	String pin = sentpin;

	SharedPreferences.Editor editor = sp.edit();
	// An empty PIN leaves the stored "PINnumber" untouched instead of overwriting it with an
	// empty string; commit still runs but writes nothing new.
	if(pin != null && pin.length()>0)
	   editor.putString("PINnumber", pin);
	editor.commit();	
	
	// Dialer.getuserBal and vschome.getuserBal are static views on other screens. Each is updated
	// only when non-null, with the balance appended directly after the label text, so a balance of
	// 5.00 follows the label with nothing between.
	if(Dialer.getuserBal != null) {
		String Balancestr = getResources().getString(R.string.balance_leble);
		Dialer.getuserBal.setText(Balancestr+msg.getData().getString("balance"));
	}
	if(vschome.getuserBal != null) {
		String Balancestr = getResources().getString(R.string.balance_leble);
		vschome.getuserBal.setText(Balancestr+msg.getData().getString("balance"));
	}
	// Once Done or onDestroy has unbound, the screen is closing, so no dialog is shown on it.
	if (!mhttpgetIsBound) break;
	
	// The welcome dialog with the "don't show again" box is used only when the PIN is non-empty
	// and support_hihi is 1; otherwise the recharge dialog gets the welcome text with the PIN,
	// possibly empty, spliced between the two strings.
	if(pin.length() > 0 && SipHome.support_hihi == 1){
		// The PIN is passed to the dialog, which places it between its two welcome strings.
		hihiwelcomDialog cd = new hihiwelcomDialog(callingcard.this,pin);
	    cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
		cd.show();
	} else {
	  String errormsg = getResources().getString(R.string.recharge_succ_welcomtext1)+pin+
			            getResources().getString(R.string.recharge_succ_welcomtext2);  
	  // The trailing 22 is passed through as the dialog's type argument.
	  LoginErrorshowDialog_recharge cd = new LoginErrorshowDialog_recharge(callingcard.this,errormsg,22);
	  cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
	  cd.show();
	}

} else {
	// Failure still updates nothing stored; the bound check keeps error dialogs off a closing
	// screen.
	Log.d(THIS_FILE, "can not register callingcard!");
	if (!mhttpgetIsBound) break;
	// With support_hihi 1 the inner LoginErrorshowDialog turns the code into a message; otherwise
	// the raw code string goes to LoginErrorshowDialog_recharge.
	if (SipHome.support_hihi == 1){
		LoginErrorshowDialog cd = new LoginErrorshowDialog(callingcard.this,ErrorCode,22);
		cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
		cd.show();
		
	}else{
		LoginErrorshowDialog_recharge cd = new LoginErrorshowDialog_recharge(callingcard.this,ErrorCode,22);
		cd.getWindow().setWindowAnimations(R.style.updowntylelogin);
		cd.show();
		
	}
	

}
    break;
default:
super.handleMessage(msg);
}
}
}

/**
 * Binding goes through the application context, so the binding outlives this activity unless it is
 * explicitly released, which Done and onDestroy do; mhttpgetIsBound records only whether
 * bindService accepted the request.
 */
void doBindhttpgetService() {
    // Establish a connection with the service.
	Log.d(THIS_FILE,"doBindhttpgetService httpgetdataserver.class");
    mhttpgetIsBound = getApplicationContext().bindService(new Intent(this,
    		httpgetdataserver.class), mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
    
	Log.d(THIS_FILE,"doBindhttpgetService mhttpgetIsBound="+mhttpgetIsBound);
}

/**
 * Sends MSG_UNREGISTER_CLIENT only when bound and connected, then releases the binding on the
 * application context that made it; the flag is cleared either way, so later sendMessageToService
 * calls become no-ops.
 */
void doUnbindhttpgetService() {
	Log.d(THIS_FILE,"doUnbindhttpgetService httpgetdataserver.class");
     if (mhttpgetIsBound) {
         if (mService_callingcard_dailer != null) {
             try {
                 Message msg = Message.obtain(null,
                         MSG_UNREGISTER_CLIENT);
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
 * Posts MSG_SET_INT_VALUE with the request type in arg1, 0 in arg2 and the string array as obj. It
 * does nothing when unbound or not yet connected, and it drops a RemoteException.
 */
private void sendMessageToService(int type,String[] para) {
    if (mhttpgetIsBound) {
        if (mService_callingcard_dailer != null) {
            try {
            	Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class");
                Message msg = Message.obtain(null,MSG_SET_INT_VALUE, type, 0,para);
                msg.replyTo = httpdailerMessenger;
                mService_callingcard_dailer.send(msg);
            } catch (RemoteException e) {

            }
        }
    }
}

/**
 * Inner dialog that turns a three-digit error code into a string resource and shows it with a
 * single OK button at 95% of the display width.
 */
public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener{
	Context context = null;
	String errMsg = "";
	String errcode = "";
	int type ;
	public LoginErrorshowDialog(Context context,String errcode,int type) {
		super(context);
		this.context = context;
		this.errcode = errcode;
		this.type = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.msgerrshow);
		
		Window window = getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes(); 
		
		Button login_hihi_ok = (Button)findViewById(R.id.login_hihi_ok);
		login_hihi_ok.setOnClickListener(this);
		TextView error_msg_show = (TextView)findViewById(R.id.error_msg_show);
		// Each code is tested in turn and matches at most one test. Many codes share a message:
		// "005", "009" and "017" all give error_msg010. A null code or any code outside "001" to
		// "042" leaves errMsg empty, so the text view shows nothing.
		if(errcode!=null){
			if(errcode.equals("001") || errcode.equals("002") || errcode.equals("003") || errcode.equals("004")){
				errMsg = getResources().getString(R.string.error_msg009);
			}
			if(errcode.equals("005")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("006") || errcode.equals("007")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("008")){
				errMsg = getResources().getString(R.string.error_msg005);
			}
			if(errcode.equals("009")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("010")){
				errMsg = getResources().getString(R.string.error_msg006);
			}
			if(errcode.equals("011")){
				errMsg = getResources().getString(R.string.error_msg003);
			}
			if(errcode.equals("012")){
				errMsg = getResources().getString(R.string.error_msg004);
			}
			if(errcode.equals("013")){
				errMsg = getResources().getString(R.string.error_msg001);
			}
			if(errcode.equals("014")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("015")){
				errMsg = getResources().getString(R.string.error_msg007);
			}
			if(errcode.equals("016")){
				errMsg = getResources().getString(R.string.error_msg002);
			}
			if(errcode.equals("017")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("018")){
				errMsg = getResources().getString(R.string.error_msg011);
			}
			if(errcode.equals("019")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("020")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("021")){
				errMsg = getResources().getString(R.string.error_msg002);
			}
			if(errcode.equals("022")){
				errMsg = getResources().getString(R.string.error_msg013);
			}
			if(errcode.equals("023")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("024")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("025")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("026")){
				errMsg = getResources().getString(R.string.error_msg001);
			}
			if(errcode.equals("027")){
				errMsg = getResources().getString(R.string.error_msg011);
			}
			if(errcode.equals("028")){
				errMsg = getResources().getString(R.string.error_msg008);
			}
			if(errcode.equals("029")){
				errMsg = getResources().getString(R.string.error_msg012);
			}
			if(errcode.equals("030")){
				errMsg = getResources().getString(R.string.error_msg005);
			}
			if(errcode.equals("031")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("032")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("033")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("034")){
				errMsg = getResources().getString(R.string.error_msg006);
			}
			if(errcode.equals("035")){
				errMsg = getResources().getString(R.string.error_msg003);
			}
			if(errcode.equals("036")){
				errMsg = getResources().getString(R.string.error_msg004);
			}
			if(errcode.equals("037")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("038")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("039")){
				errMsg = getResources().getString(R.string.error_msg010);
			}
			if(errcode.equals("040")){
				errMsg = getResources().getString(R.string.error_msg014);
			}
			if(errcode.equals("041")){
				errMsg = getResources().getString(R.string.error_msg015);
			}
			if(errcode.equals("042")){
				errMsg = getResources().getString(R.string.error_msg016);
			}
		}
		error_msg_show.setText(errMsg);
		
		// getWindowManager here resolves to the enclosing activity, since Dialog has no such
		// method.
		Log.d(THIS_FILE, " getHeight:--"+getWindowManager().getDefaultDisplay().getHeight());   
		Log.d(THIS_FILE, " getWidth:--"+getWindowManager().getDefaultDisplay().getWidth());   

		// For example, a 480-pixel-wide display gives (int) 456.0, so the dialog is 456 pixels
		// wide; the height wraps its content.
		lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.95); //定义宽度 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);  

		getWindow().setAttributes(lp);
	}

	/**
	 * Both the OK button and any other view dismiss the dialog.
	 */
	public void onClick(View v) {
		int view_id = v.getId();
		switch(view_id){
			case R.id.login_hihi_ok:
				dismiss();
			break;
			default:
				dismiss();
		}
	}
}

/**
 * Welcome dialog that shows the PIN between two string resources and offers a checkbox that writes
 * hidepin to the shared preferences file.
 */
public class hihiwelcomDialog extends Dialog implements android.view.View.OnClickListener{
	Context context = null;
	String Pin = "";
	public hihiwelcomDialog(Context context,String Pin) {
		super(context);
		this.context = context;
		this.Pin = Pin;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.showwelcomhihi);
		
		Window window = getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes(); 
		
		Button wel_hihi_ok = (Button)findViewById(R.id.wel_hihi_ok);
		wel_hihi_ok.setOnClickListener(this);
		TextView welcom_msg_show = (TextView)findViewById(R.id.welcom_msg_show);
		// The strings come from the context passed in, which here is the calling activity.
		welcom_msg_show.setText(context.getResources().getString(R.string.hihi_welcomtext1)+Pin+context.getResources().getString(R.string.hihi_welcomtext2));
		CheckBox isshowagain = (CheckBox)findViewById(R.id.isshowagain);
		
		Log.d(THIS_FILE, " getHeight:--"+getWindowManager().getDefaultDisplay().getHeight());   
		Log.d(THIS_FILE, " getWidth:--"+getWindowManager().getDefaultDisplay().getWidth());   

		lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.95); //定义宽度 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);  

		getWindow().setAttributes(lp);
		
		// Each toggle writes "1" when checked and "0" when unchecked. Nothing is written until the
		// box changes, so an untouched box leaves any earlier hidepin value in place.
		isshowagain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// getResources and getSharedPreferences resolve to the enclosing activity, since
				// Dialog has neither method.
				String getsharename = getResources().getString(R.string.pres_share_name);
				if(getsharename == null) getsharename = "comnet_pres_share";
                // set preference here.
				SharedPreferences sp = getSharedPreferences(getsharename, MODE_PRIVATE);
				if(isChecked){
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("hidepin", "1");  
					editor.commit();
				}else{
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("hidepin", "0");  
					editor.commit();
				}
			}
		});
		
	}

	/**
	 * Both the OK button and any other view dismiss the dialog without touching preferences.
	 */
	public void onClick(View v) {
		int view_id = v.getId();
		switch(view_id){
			case R.id.wel_hihi_ok:
				dismiss();
			break;
			default:
				dismiss();
		}
	}
}

}
