package com.BelviLor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.Settings.Secure;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BelviLor.GCMIntentService;
import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.Log;
import com.BelviLor.utils.LoginErrorshowDialog;
import com.BelviLor.utils.httpgetdataserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class login extends Activity implements View.OnClickListener {
	AutoCompleteTextView edittext_entry_countrycode;
	EditText edittext_entry_email;
	AutoCompleteTextView edittext_entry_phone;

	AutoCompleteTextView edt_entry_country = null;

	AutoCompleteTextView edt_entry_phone = null;

	EditText edt_entry_email = null;
	int retrypassword = 0 ;
	CustomDialog cd_password = null;
	String str_edt_entry_country = "";
	String str_edt_entry_phone = "";
	String str_edt_entry_password = "";
	String str_edt_contrycode="852";
	private long frist_press = 0;
	ProgressDialog RecordDialog = null;
	String support_fxone="";
	private final static String THIS_FILE = "login";
	private CheckBox checkbox_serviceagreement = null;  /* CheckBox 物件。*/
	private AutoCompleteTextView autoTextView_enter_countrycode= null;
	private AutoCompleteTextView  autoTextView_enter_phone = null;
	public static String login_run = "stop";
	vscSmsReceiver SMSvscReceiver;
	EditText getPassword_txt ;
	List<String> listItem;
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	@Override
	public void onClick(View v) {
		int getid = v.getId();
		System.out.println("getid="+getid);
		if (getid ==  R.id.register_for ){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (edittext_entry_countrycode != null && edittext_entry_countrycode.getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(edittext_entry_countrycode.getWindowToken(), 0);
			}
			if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
			}
			if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
			{
				imm.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
			}
			System.out.println("register_for ");
			finish();

		}
		if (getid == R.id.text_Service_agreement)
			startActivityForResult(new Intent(this, WebViewActivity.class), 108);
		if (getid ==  R.id.Sendtowebsite ){
			
			if (System.currentTimeMillis()  - frist_press < 800)
			{
				return;
			}
			
			frist_press = System.currentTimeMillis();
			CheckBox cb_Service_agreement = (CheckBox) findViewById(R.id.checkbox_Service_agreement);
			if( cb_Service_agreement.isChecked() ==false  ){
				Toast result = Toast.makeText(getApplicationContext(), 
						"Please read the Service Agreement!",
						Toast.LENGTH_LONG);
				result.setGravity(Gravity.CENTER, 0, 0);	
				result.show();
			}else{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (edittext_entry_countrycode != null && edittext_entry_countrycode.getWindowToken() != null)
				{
					imm.hideSoftInputFromWindow(edittext_entry_countrycode.getWindowToken(), 0);
				}
				if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
				{
					imm.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
				}
				if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
				{
					imm.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
				}
				
				GET_HTTP_DATA_STATE= 20;
				
				String getarr[] = new String[5];
				edt_entry_country = (AutoCompleteTextView) this
						.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) this
						.findViewById(R.id.edittext_entry_phone);
				edt_entry_email =  (EditText) this
						.findViewById(R.id.edittext_entry_email);

				String getemailaddr = edt_entry_email.getText().toString();
				if ((getemailaddr == null || getemailaddr.length() == 0 || getemailaddr.indexOf("@") < 0) && SipHome.support_hihi != 1 && support_fxone != null && ! support_fxone.equals("1")) {
				}
				if (edt_entry_phone.getText().toString().length() > 0 ) {
					if (edt_entry_email.getText().toString().length() != 0) {

					}
					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					if(support_fxone != null && support_fxone.equals("1") )
					{
						getarr[1] = ((EditText) findViewById(R.id.edittext_entry_password)).getText().toString();
					}
					else
					{
						getarr[1] = edt_entry_email.getText().toString();
					}
					String entry_country_number_of_name = edt_entry_country.getText().toString().trim();
					if (entry_country_number_of_name != null && entry_country_number_of_name.length()>1){
						entry_country_number_of_name = entry_country_number_of_name.replaceFirst("^0*", "");
						edt_entry_country.setText(entry_country_number_of_name);
					}
					int splitIndex = entry_country_number_of_name
							.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;
					if (splitIndex > 0)
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					String entry_phone_number = entry_phone_number_of_name;
					if (splitIndex != -1)
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);

					getarr[2] = entry_country_number
							+ entry_phone_number;
					if (SipHome.support_hihi == 1) {
						String hihinumbr = "("+entry_country_number+")" + entry_phone_number;
						if(entry_country_number==null || entry_country_number.length()==0) {
							hihinumbr = entry_phone_number;
						}
						LoginshowDialog cd = new LoginshowDialog(login.this, hihinumbr, 0);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
					} else if(support_fxone != null && support_fxone.equals("1") ) {

						str_edt_entry_phone = getarr[2];
						str_edt_entry_password = getarr[1];
						str_edt_contrycode = entry_country_number;

						getarr[2] = getarr[2] + "&countrycode="+entry_country_number;

						RecordDialog = ProgressDialog
								.show(this, "",
										getResources().getString(
												R.string.register_progress),
										true, true);
						sendMessageToService(821, getarr);
						
					} 
					else {
						Log.d("login", "Sendtowebsite login");
						sendMessageToService(20, getarr);

						System.out.println("Sendtowebsite ");	
						showCustomDialog();
					}
				}
				
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("login onActivityResult--->");

		if(requestCode==108){		
			System.out.println("onActivityResult--->requestCode="+requestCode+":resultCode="+resultCode);
			// How to check the results 
			switch(resultCode){
			case 10:
				checkbox_serviceagreement.setChecked(true);
				break;
			case 12:
				checkbox_serviceagreement.setChecked(false);
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	public void showCustomDialog() {
		cd_password = new CustomDialog(this);
		cd_password.show();
	}

	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (edittext_entry_countrycode != null && edittext_entry_countrycode.getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(edittext_entry_countrycode.getWindowToken(), 0);
		}
		if (edittext_entry_phone != null && edittext_entry_phone.getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(edittext_entry_phone.getWindowToken(), 0);
		}
		if (edittext_entry_email != null && edittext_entry_email.getWindowToken() != null)
		{
			imm.hideSoftInputFromWindow(edittext_entry_email.getWindowToken(), 0);
		}
		login_run = "stop";
		if (RecordDialog != null && RecordDialog.isShowing()) {
			RecordDialog.dismiss();
			RecordDialog = null;
		}
		doUnbindhttpgetService();
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		//Register SMS 
		registerReceiver(SMSvscReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"),
				"android.permission.BROADCAST_SMS", null);
		login_run = "start";
		super.onResume();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(SMSvscReceiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	static final String[] COUNTRIES_CH_T = new String[] {
		"1  \u7f8e\u570b/\u52a0\u62ff\u5927  ",
		"20   \u57c3\u53ca",
		"212   \u6469\u6d1b\u54e5 ",
		"213   \u963f\u723e\u53ca\u5229\u4e9e  ",
		"216   \u7a81\u5c3c\u65af  ",
		"218   \u5229\u6bd4\u4e9e   ",
		"220   \u5ca1\u6bd4\u4e9e  ",
		"221   \u585e\u5167\u52a0\u723e ",
		"222   \u6bdb\u88cf\u5854\u5c3c\u4e9e  ",
		"223   \u99ac\u8033  ",
		"224   \u5e7e\u5167\u4e9e     ",
		"225   \u79d1\u7279\u8fea\u74e6      ",
		"226   \u5e03\u57fa\u7d0d\u6cd5\u7d22   ",
		"227   \u5c3c\u65e5\u723e ",
		"228   \u591a\u54e5                                             ",
		"229   \u8c9d\u5be7                                             ",
		"230   \u6bdb\u88cf\u6c42\u65af                                         ",
		"231   \u5229\u6bd4\u88cf\u4e9e                                         ",
		"232   \u585e\u62c9\u5229\u6602                                         ",
		"233   \u52a0\u7d0d                                             ",
		"234   \u5c3c\u65e5\u5229\u4e9e                                         ",
		"235   \u4e4d\u5f97                                             ",
		"236   \u4e2d\u975e\u5171\u548c\u570b                                       ",
		"237   \u5580\u9ea5\u9686                                           ",
		"238   \u4f5b\u5f97\u89d2                                           ",
		"239   \u8056\u591a\u7f8e\u666e\u6797\u897f\u6bd4                                   ",
		"240   \u8d64\u9053\u5e7e\u5167\u4e9e                                       ",
		"241   \u52a0\u84ec                                             ",
		"242   \u525b\u679c\u5171\u548c\u570b                                       ",
		"243   \u525b\u679c\u6c11\u4e3b\u5171\u548c\u570b                                   ",
		"244   \u5b89\u54e5\u62c9                                           ",
		"245   \u5e7e\u5167\u4e9e\u6bd4\u7d39                                       ",
		"248   \u585e\u820c\u723e                                           ",
		"249   \u8607\u4e39                                             ",
		"250   \u76e7\u65fa\u9054                                           ",
		"251   \u57c3\u585e\u4fc4\u6bd4\u4e9e                                       ",
		"252   \u7d22\u99ac\u88cf                                           ",
		"253   \u5409\u5e03\u63d0                                           ",
		"254   \u80af\u5c3c\u4e9e                                           ",
		"255   \u5766\u6851\u5c3c\u4e9e                                         ",
		"256   \u70cf\u5e79\u9054                                           ",
		"257   \u84b2\u9686\u5730                                           ",
		"258   \u83ab\u6851\u6bd4\u514b                                         ",
		"260   \u8d0a\u6bd4\u4e9e                                           ",
		"261   \u99ac\u9054\u52a0\u65af\u52a0                                       ",
		"263   \u6d25\u5df4\u5e03\u97cb                                         ",
		"264   \u7d0d\u7c73\u6bd4\u4e9e                                         ",
		"265   \u99ac\u62c9\u7dad                                           ",
		"266   \u840a\u7d22\u6258                                           ",
		"267   \u535a\u8328\u74e6\u7d0d                                         ",
		"268   \u53f2\u74e6\u6fdf\u862d                                         ",
		"269   \u79d1\u6469\u7f85/\u99ac\u7d04\u7279                                    ",
		"27   \u5357\u975e                                              ",
		"290   \u8056\u8d6b\u52d2\u62ff                                         ",
		"291   \u5384\u7acb\u7279\u88cf\u4e9e                                       ",
		"297   \u963f\u9b6f\u5df4                                           ",
		"298   \u6cd5\u7f85\u7fa4\u5cf6                                         ",
		"299   \u683c\u9675\u862d                                           ",
		"30   \u5e0c\u81d8                                              ",
		"31   \u8377\u862d                                              ",
		"32   \u6bd4\u5229\u6642                                            ",
		"33   \u6cd5\u570b                                              ",
		"34   \u897f\u73ed\u7259                                            ",
		"350   \u76f4\u5e03\u7f85\u9640                                         ",
		"351   \u8461\u8404\u7259                                           ",
		"352   \u76e7\u68ee\u5821                                           ",
		"353   \u611b\u723e\u862d                                           ",
		"354   \u51b0\u5cf6                                             ",
		"355   \u963f\u723e\u5df4\u5c3c\u4e9e                                       ",
		"356   \u99ac\u8033\u4ed6                                           ",
		"357   \u585e\u6d66\u8def\u65af                                         ",
		"358   \u82ac\u862d                                             ",
		"359   \u4fdd\u52a0\u5229\u4e9e                                         ",
		"36   \u5308\u7259\u5229                                            ",
		"370   \u7acb\u9676\u5b9b                                           ",
		"371   \u62c9\u812b\u7dad\u4e9e                                         ",
		"372   \u611b\u6c99\u5c3c\u4e9e                                         ",
		"373   \u6469\u723e\u591a\u74e6                                         ",
		"374   \u4e9e\u7f8e\u5c3c\u4e9e                                         ",
		"375   \u767d\u4fc4\u7f85\u65af                                         ",
		"376   \u5b89\u9053\u723e                                           ",
		"377   \u6469\u7d0d\u54e5                                           ",
		"378   \u8056\u99ac\u529b\u8afe                                         ",
		"380   \u70cf\u514b\u862d                                           ",
		"381   \u585e\u723e\u7dad\u4e9e                                         ",
		"382   \u9ed1\u5c71                                             ",
		"385   \u514b\u7f85\u5730\u4e9e                                         ",
		"386   \u65af\u6d1b\u6587\u5c3c\u4e9e                                       ",
		"387   \u6ce2\u65af\u5c3c\u4e9e - \u9ed1\u585e\u54e5\u7dad\u90a3\t   \u7dad\u90a3\t                  ",
		"389   \u99ac\u5176\u9813                                           ",
		"39   \u610f\u5927\u5229                                            ",
		"40   \u7f85\u99ac\u5c3c\u4e9e                                          ",
		"41   \u745e\u58eb                                              ",
		"420   \u6377\u514b\u5171\u548c\u570b                                       ",
		"421   \u65af\u6d1b\u4f10\u514b                                         ",
		"423   \u5217\u652f\u6566\u58eb\u767b                                       ",
		"43   \u5967\u5730\u5229                                            ",
		"44   \u82f1\u570b                                              ",
		"45   \u4e39\u9ea5                                              ",
		"46   \u745e\u5178                                              ",
		"47   \u632a\u5a01                                              ",
		"48   \u6ce2\u862d                                              ",
		"49   \u5fb7\u570b                                              ",
		"500   \u798f\u514b\u862d\u7fa4\u5cf6                                       ",
		"501   \u4f2f\u5229\u8332                                           ",
		"502   \u74dc\u5730\u99ac\u62c9                                         ",
		"503   \u85a9\u723e\u74e6\u591a                                         ",
		"504   \u6d2a\u90fd\u62c9\u65af                                         ",
		"505   \u5c3c\u52a0\u62c9\u74dc                                         ",
		"506   \u54e5\u65af\u9054\u9ece\u52a0                                       ",
		"507   \u5df4\u62ff\u99ac                                           ",
		"508   \u8056\u6587\u68ee\u7279\u548c\u683c\u6797\u7d0d\u4e01\u65af                             ",
		"509   \u6d77\u5730                                             ",
		"51   \u79d8\u9b6f                                              ",
		"52   \u58a8\u897f\u54e5                                            ",
		"53   \u53e4\u5df4                                              ",
		"54   \u963f\u6839\u5ef7                                            ",
		"55   \u5df4\u897f                                              ",
		"56   \u667a\u5229                                              ",
		"57   \u54e5\u502b\u6bd4\u4e9e                                          ",
		"58   \u59d4\u5167\u745e\u62c9                                          ",
		"590   \u8056\u5df4\u6cf0\u52d2\u7c73                                       ",
		"591   \u73bb\u5229\u7dad\u4e9e                                         ",
		"592   \u572d\u4e9e\u90a3                                           ",
		"593   \u5384\u74dc\u591a\u723e                                         ",
		"595   \u5df4\u62c9\u572d                                           ",
		"597   \u8607\u88cf\u5357                                           ",
		"598   \u70cf\u62c9\u572d                                           ",
		"599   \u8377\u5c6c\u5b89\u7684\u5217\u65af                                     ",
		"60   \u99ac\u4f86\u897f\u4e9e                                          ",
		"61   \u6fb3\u5927\u5229\u4e9e                                          ",
		"62   \u5370\u5ea6\u5c3c\u897f\u4e9e    \u5370\u5c3c                                ",
		"63   \u83f2\u5f8b\u8cd3                                            ",
		"64   \u65b0\u897f\u862d                                            ",
		"65   \u65b0\u52a0\u5761                                            ",
		"66   \u6cf0\u570b                                              ",
		"670   \u6771\u5e1d\u6c76                                           ",
		"672   \u5357\u6975\u6d32                                           ",
		"673   \u6587\u840a\u9054\u9b6f\u85a9\u862d\u570b                                   ",
		"674   \u7459\u9b6f                                             ",
		"675   \u5df4\u5e03\u4e9e\u65b0\u5e7e\u5167\u4e9e                                   ",
		"676   \u591a\u5df4\u54e5                                           ",
		"677   \u6240\u7f85\u9580\u7fa4\u5cf6                                       ",
		"678   \u74e6\u52aa\u963f\u5716                                         ",
		"679   \u6590\u6fdf                                             ",
		"680   \u5e15\u52de                                             ",
		"681   \u74e6\u5229\u65af\u7fa4\u5cf6\u548c\u5bcc\u5716\u7d0d\u7fa4\u5cf6                           ",
		"682   \u5eab\u514b\u7fa4\u5cf6                                         ",
		"683   \u7d10\u57c3                                             ",
		"685   \u85a9\u6469\u4e9e                                           ",
		"686   \u57fa\u88cf\u5df4\u65af                                         ",
		"687   \u65b0\u5580\u88cf\u591a\u5c3c\u4e9e                                     ",
		"688   \u5410\u74e6\u9b6f                                           ",
		"689   \u6cd5\u5c6c\u6ce2\u5229\u5c3c\u897f\u4e9e                                   ",
		"690   \u6258\u514b\u52de                                           ",
		"691   \u5bc6\u514b\u7f85\u5c3c\u897f\u4e9e                                     ",
		"692   \u99ac\u7d39\u723e\u7fa4\u5cf6                                       ",
		"7   \u4fc4\u7f85\u65af                                             ",
		"808   \u5a01\u514b\u5cf6                                           ",
		"81   \u65e5\u672c                                              ",
		"82   \u97d3\u570b                                              ",
		"84   \u8d8a\u5357                                              ",
		"850   \u5317\u97d3                                             ",
		"852   \u9999\u6e2f  ",
		"853   \u6fb3\u9580 ",
		"855   \u67ec\u57d4\u5be8    ",
		"856   \u8001\u64be                                             ",
		"86   \u4e2d\u570b ",
		"880   \u5b5f\u52a0\u62c9\u570b                                         ",
		"886   \u81fa\u7063  ",
		"90   \u571f\u8033\u5176     ",
		"91   \u5370\u5ea6                                              ",
		"92   \u5df4\u57fa\u65af\u5766   ",
		"93   \u963f\u5bcc\u6c57                                            ",
		"94   \u65af\u88cf\u862d\u5361                                          ",
		"95   \u7dec\u7538                                              ",
		"960   \u99ac\u723e\u4ee3\u592b                                         ",
		"961   \u9ece\u5df4\u5ae9 ",
		"962   \u7d04\u65e6                                             ",
		"963   \u6558\u5229\u4e9e                                           ",
		"964   \u4f0a\u62c9\u514b                                           ",
		"965   \u79d1\u5a01\u7279                                           ",
		"966   \u6c99\u7279\u963f\u62c9\u4f2f                                       ",
		"967   \u4e5f\u9580                                             ",
		"968   \u963f\u66fc                                             ",
		"970   \u52a0\u6c99\u5730\u5e36                                         ",
		"971   \u963f\u62c9\u4f2f\u806f\u5408\u914b\u9577\u570b                                 ",
		"972   \u4ee5\u8272\u5217                                           ",
		"973   \u5df4\u6797                                             ",
		"974   \u5361\u5854\u723e                                           ",
		"975   \u4e0d\u4e39                                             ",
		"976   \u8499\u53e4                                             ",
		"977   \u5c3c\u6cca\u723e                                           ",
		"98   \u4f0a\u6717                                              ",
		"992   \u5854\u5409\u514b\u65af\u5766                                       ",
		"993   \u571f\u5eab\u66fc                                           ",
		"994   \u963f\u585e\u62dc\u7586                                         ",
		"995   \u683c\u9b6f\u5409\u4e9e                                         ",
		"996   \u5409\u723e\u5409\u65af\u65af\u5766                                     ",
		"998   \u70cf\u8332\u5225\u514b\u65af\u5766   "
	};

	static final String[] COUNTRIES_CH_S = new String[] {
		"1  \u7f8e\u56fd/\u52a0\u62ff\u5927 ",
		"20   \u57c3\u53ca ",
		"212   \u6469\u6d1b\u54e5 ",
		"213   \u963f\u5c14\u53ca\u5229\u4e9a ",
		"216   \u7a81\u5c3c\u65af ",
		"218   \u5229\u6bd4\u4e9a ",
		"220   \u5188\u6bd4\u4e9a ",
		"221   \u585e\u5185\u52a0\u5c14 ",
		"222   \u6bdb\u91cc\u5854\u5c3c\u4e9a                                       ",
		"223   \u9a6c\u8033                                             ",
		"224   \u51e0\u5185\u4e9a                                           ",
		"225   \u79d1\u7279\u8fea\u74e6                                         ",
		"226   \u5e03\u57fa\u7eb3\u6cd5\u7d22                                       ",
		"227   \u5c3c\u65e5\u5c14                                           ",
		"228   \u591a\u54e5                                             ",
		"229   \u8d1d\u5b81                                             ",
		"230   \u6bdb\u91cc\u6c42\u65af                                         ",
		"231   \u5229\u6bd4\u91cc\u4e9a                                         ",
		"232   \u585e\u62c9\u5229\u6602                                         ",
		"233   \u52a0\u7eb3                                             ",
		"234   \u5c3c\u65e5\u5229\u4e9a                                         ",
		"235   \u4e4d\u5f97                                             ",
		"236   \u4e2d\u975e\u5171\u548c\u56fd                                       ",
		"237   \u5580\u9ea6\u9686                                           ",
		"238   \u4f5b\u5f97\u89d2                                           ",
		"239   \u5723\u591a\u7f8e\u666e\u6797\u897f\u6bd4                                   ",
		"240   \u8d64\u9053\u51e0\u5185\u4e9a                                       ",
		"241   \u52a0\u84ec                                             ",
		"242   \u521a\u679c\u5171\u548c\u56fd                                       ",
		"243   \u521a\u679c\u6c11\u4e3b\u5171\u548c\u56fd                                   ",
		"244   \u5b89\u54e5\u62c9                                           ",
		"245   \u51e0\u5185\u4e9a\u6bd4\u7ecd                                       ",
		"248   \u585e\u820c\u5c14                                           ",
		"249   \u82cf\u4e39                                             ",
		"250   \u5362\u65fa\u8fbe                                           ",
		"251   \u57c3\u585e\u4fc4\u6bd4\u4e9a                                       ",
		"252   \u7d22\u9a6c\u91cc                                           ",
		"253   \u5409\u5e03\u63d0                                           ",
		"254   \u80af\u5c3c\u4e9a                                           ",
		"255   \u5766\u6851\u5c3c\u4e9a                                         ",
		"256   \u4e4c\u5e72\u8fbe                                           ",
		"257   \u84b2\u9686\u5730                                           ",
		"258   \u83ab\u6851\u6bd4\u514b                                         ",
		"260   \u8d5e\u6bd4\u4e9a                                           ",
		"261   \u9a6c\u8fbe\u52a0\u65af\u52a0                                       ",
		"263   \u6d25\u5df4\u5e03\u97e6                                         ",
		"264   \u7eb3\u7c73\u6bd4\u4e9a                                         ",
		"265   \u9a6c\u62c9\u7ef4                                           ",
		"266   \u83b1\u7d22\u6258                                           ",
		"267   \u535a\u8328\u74e6\u7eb3                                         ",
		"268   \u53f2\u74e6\u6d4e\u5170                                         ",
		"269   \u79d1\u6469\u7f57/\u9a6c\u7ea6\u7279                                    ",
		"27   \u5357\u975e                                              ",
		"290   \u5723\u8d6b\u52d2\u62ff                                         ",
		"291   \u5384\u7acb\u7279\u91cc\u4e9a                                       ",
		"297   \u963f\u9c81\u5df4                                           ",
		"298   \u6cd5\u7f57\u7fa4\u5c9b                                         ",
		"299   \u683c\u9675\u5170                                           ",
		"30   \u5e0c\u814a                                              ",
		"31   \u8377\u5170                                              ",
		"32   \u6bd4\u5229\u65f6                                            ",
		"33   \u6cd5\u56fd                                              ",
		"34   \u897f\u73ed\u7259                                            ",
		"350   \u76f4\u5e03\u7f57\u9640                                         ",
		"351   \u8461\u8404\u7259                                           ",
		"352   \u5362\u68ee\u5821                                           ",
		"353   \u7231\u5c14\u5170                                           ",
		"354   \u51b0\u5c9b                                             ",
		"355   \u963f\u5c14\u5df4\u5c3c\u4e9a                                       ",
		"356   \u9a6c\u8033\u4ed6                                           ",
		"357   \u585e\u6d66\u8def\u65af                                         ",
		"358   \u82ac\u5170                                             ",
		"359   \u4fdd\u52a0\u5229\u4e9a                                         ",
		"36   \u5308\u7259\u5229                                            ",
		"370   \u7acb\u9676\u5b9b                                           ",
		"371   \u62c9\u8131\u7ef4\u4e9a                                         ",
		"372   \u7231\u6c99\u5c3c\u4e9a                                         ",
		"373   \u6469\u5c14\u591a\u74e6                                         ",
		"374   \u4e9a\u7f8e\u5c3c\u4e9a                                         ",
		"375   \u767d\u4fc4\u7f57\u65af                                         ",
		"376   \u5b89\u9053\u5c14                                           ",
		"377   \u6469\u7eb3\u54e5                                           ",
		"378   \u5723\u9a6c\u529b\u8bfa                                         ",
		"380   \u4e4c\u514b\u5170                                           ",
		"381   \u585e\u5c14\u7ef4\u4e9a                                         ",
		"382   \u9ed1\u5c71                                             ",
		"385   \u514b\u7f57\u5730\u4e9a                                         ",
		"386   \u65af\u6d1b\u6587\u5c3c\u4e9a                                       ",
		"387   \u6ce2\u65af\u5c3c\u4e9a - \u9ed1\u585e\u54e5\u7ef4\u90a3\t   \u7ef4\u90a3\t                  ",
		"389   \u9a6c\u5176\u987f                                           ",
		"39   \u610f\u5927\u5229                                            ",
		"40   \u7f57\u9a6c\u5c3c\u4e9a                                          ",
		"41   \u745e\u58eb                                              ",
		"420   \u6377\u514b\u5171\u548c\u56fd                                       ",
		"421   \u65af\u6d1b\u4f10\u514b                                         ",
		"423   \u5217\u652f\u6566\u58eb\u767b                                       ",
		"43   \u5965\u5730\u5229                                            ",
		"44   \u82f1\u56fd                                              ",
		"45   \u4e39\u9ea6                                              ",
		"46   \u745e\u5178                                              ",
		"47   \u632a\u5a01                                              ",
		"48   \u6ce2\u5170                                              ",
		"49   \u5fb7\u56fd                                              ",
		"500   \u798f\u514b\u5170\u7fa4\u5c9b                                       ",
		"501   \u4f2f\u5229\u5179                                           ",
		"502   \u74dc\u5730\u99ac\u62c9                                         ",
		"503   \u8428\u5c14\u74e6\u591a                                         ",
		"504   \u6d2a\u90fd\u62c9\u65af                                         ",
		"505   \u5c3c\u52a0\u62c9\u74dc                                         ",
		"506   \u54e5\u65af\u8fbe\u9ece\u52a0                                       ",
		"507   \u5df4\u62ff\u9a6c                                           ",
		"508   \u5723\u6587\u68ee\u7279\u548c\u683c\u6797\u7eb3\u4e01\u65af                             ",
		"509   \u6d77\u5730                                             ",
		"51   \u79d8\u9c81                                              ",
		"52   \u58a8\u897f\u54e5                                            ",
		"53   \u53e4\u5df4                                              ",
		"54   \u963f\u6839\u5ef7                                            ",
		"55   \u5df4\u897f                                              ",
		"56   \u667a\u5229                                              ",
		"57   \u54e5\u4f26\u6bd4\u4e9a                                          ",
		"58   \u59d4\u5185\u745e\u62c9                                          ",
		"590   \u5723\u5df4\u6cf0\u52d2\u7c73                                       ",
		"591   \u73bb\u5229\u7ef4\u4e9a                                         ",
		"592   \u572d\u4e9a\u90a3                                           ",
		"593   \u5384\u74dc\u591a\u5c14                                         ",
		"595   \u5df4\u62c9\u572d                                           ",
		"597   \u82cf\u91cc\u5357                                           ",
		"598   \u4e4c\u62c9\u572d                                           ",
		"599   \u8377\u5c5e\u5b89\u7684\u5217\u65af                                     ",
		"60   \u9a6c\u6765\u897f\u4e9a                                          ",
		"61   \u6fb3\u5927\u5229\u4e9a                                          ",
		"62   \u5370\u5ea6\u5c3c\u897f\u4e9a    \u5370\u5c3c                                ",
		"63   \u83f2\u5f8b\u5bbe                                            ",
		"64   \u65b0\u897f\u5170                                            ",
		"65   \u65b0\u52a0\u5761                                            ",
		"66   \u6cf0\u56fd                                              ",
		"670   \u4e1c\u5e1d\u6c76                                           ",
		"672   \u5357\u6781\u6d32                                           ",
		"673   \u6587\u83b1\u8fbe\u9c81\u8428\u5170\u56fd                                   ",
		"674   \u7459\u9c81                                             ",
		"675   \u5df4\u5e03\u4e9a\u65b0\u51e0\u5185\u4e9a                                   ",
		"676   \u591a\u5df4\u54e5                                           ",
		"677   \u6240\u7f57\u95e8\u7fa4\u5c9b                                       ",
		"678   \u74e6\u52aa\u963f\u56fe                                         ",
		"679   \u6590\u6d4e                                             ",
		"680   \u5e15\u52b3                                             ",
		"681   \u74e6\u5229\u65af\u7fa4\u5c9b\u548c\u5bcc\u56fe\u7eb3\u7fa4\u5c9b                           ",
		"682   \u5e93\u514b\u7fa4\u5c9b                                         ",
		"683   \u7ebd\u57c3                                             ",
		"685   \u8428\u6469\u4e9a                                           ",
		"686   \u57fa\u91cc\u5df4\u65af                                         ",
		"687   \u65b0\u5580\u91cc\u591a\u5c3c\u4e9a                                     ",
		"688   \u5410\u74e6\u9c81                                           ",
		"689   \u6cd5\u5c5e\u6ce2\u5229\u5c3c\u897f\u4e9a                                   ",
		"690   \u6258\u514b\u52b3                                           ",
		"691   \u5bc6\u514b\u7f57\u5c3c\u897f\u4e9a                                     ",
		"692   \u9a6c\u7ecd\u5c14\u7fa4\u5c9b                                       ",
		"7   \u4fc4\u7f57\u65af                                             ",
		"808   \u5a01\u514b\u5c9b                                           ",
		"81   \u65e5\u672c   ",
		"82   \u97e9\u56fd   ",
		"84   \u8d8a\u5357  ",
		"850   \u5317\u97e9   ",
		"852   \u9999\u6e2f  ",
		"853   \u6fb3\u95e8    ",
		"855   \u67ec\u57d4\u5be8                                           ",
		"856   \u8001\u631d                                             ",
		"86   \u4e2d\u56fd ",
		"880   \u5b5f\u52a0\u62c9\u56fd                                         ",
		"886   \u53f0\u6e7e ",
		"90   \u571f\u8033\u5176                                            ",
		"91   \u5370\u5ea6  ",
		"92   \u5df4\u57fa\u65af\u5766                                          ",
		"93   \u963f\u5bcc\u6c57                                            ",
		"94   \u65af\u91cc\u5170\u5361                                          ",
		"95   \u7f05\u7538                                              ",
		"960   \u9a6c\u5c14\u4ee3\u592b                                         ",
		"961   \u9ece\u5df4\u5ae9                                           ",
		"962   \u7ea6\u65e6                                             ",
		"963   \u53d9\u5229\u4e9a                                           ",
		"964   \u4f0a\u62c9\u514b                                           ",
		"965   \u79d1\u5a01\u7279                                           ",
		"966   \u6c99\u7279\u963f\u62c9\u4f2f                                       ",
		"967   \u4e5f\u95e8                                             ",
		"968   \u963f\u66fc                                             ",
		"970   \u52a0\u6c99\u5730\u5e26                                         ",
		"971   \u963f\u62c9\u4f2f\u8054\u5408\u914b\u957f\u56fd                                 ",
		"972   \u4ee5\u8272\u5217                                           ",
		"973   \u5df4\u6797                                             ",
		"974   \u5361\u5854\u5c14                                           ",
		"975   \u4e0d\u4e39                                             ",
		"976   \u8499\u53e4                                             ",
		"977   \u5c3c\u6cca\u5c14                                           ",
		"98   \u4f0a\u6717                                              ",
		"992   \u5854\u5409\u514b\u65af\u5766                                       ",
		"993   \u571f\u5e93\u66fc                                           ",
		"994   \u963f\u585e\u62dc\u7586                                         ",
		"995   \u683c\u9c81\u5409\u4e9a                                         ",
		"996   \u5409\u5c14\u5409\u65af\u65af\u5766                                     ",
		"998   \u4e4c\u5179\u522b\u514b\u65af\u5766                                     "
	};

	static final String[] COUNTRIES_EN = new String[] {
		"1  United States/Canada                                             ",
		"20  Egypt                                                           ",
		"212  Morocco                                                        ",
		"213  Algeria                                                        ",
		"216  Tunisia                                                        ",
		"218  Libya                                                          ",
		"220  Gambia                                                         ",
		"221  Senegal                                                        ",
		"222  Mauritania                                                     ",
		"223  Mali                                                           ",
		"224  Guinea                                                         ",
		"225  Ivory Coast                                                    ",
		"226  Burkina Faso                                                   ",
		"227  Niger                                                          ",
		"228  Togo                                                           ",
		"229  Benin                                                          ",
		"230  Mauritius                                                      ",
		"231  Liberia                                                        ",
		"232  Sierra Leone                                                   ",
		"233  Ghana                                                          ",
		"234  Nigeria                                                        ",
		"235  Chad                                                           ",
		"236  Central African Republic                                       ",
		"237  Cameroon                                                       ",
		"238  Cape Verde                                                     ",
		"239  Sao Tome and Principe                                          ",
		"240  Equatorial Guinea                                              ",
		"241  Gabon                                                          ",
		"242  Republic of the Congo                                          ",
		"243  Democratic Republic of the Congo                               ",
		"244  Angola                                                         ",
		"245  Guinea-Bissau                                                  ",
		"248  Seychelles                                                     ",
		"249  Sudan                                                          ",
		"250  Rwanda                                                         ",
		"251  Ethiopia                                                       ",
		"252  Somalia                                                        ",
		"253  Djibouti                                                       ",
		"254  Kenya                                                          ",
		"255  Tanzania                                                       ",
		"256  Uganda                                                         ",
		"257  Burundi                                                        ",
		"258  Mozambique                                                     ",
		"260  Zambia                                                         ",
		"261  Madagascar                                                     ",
		"263  Zimbabwe                                                       ",
		"264  Namibia                                                        ",
		"265  Malawi                                                         ",
		"266  Lesotho                                                        ",
		"267  Botswana                                                       ",
		"268  Swaziland                                                      ",
		"269  Comoros/Mayotte                                                ",
		"27  South Africa                                                    ",
		"290  Saint Helena                                                   ",
		"291  Eritrea                                                        ",
		"297  Aruba                                                          ",
		"298  Faroe Islands                                                  ",
		"299  Greenland                                                      ",
		"30  Greece                                                          ",
		"31  Netherlands                                                     ",
		"32  Belgium                                                         ",
		"33  France                                                          ",
		"34  Spain                                                           ",
		"350  Gibraltar                                                      ",
		"351  Portugal                                                       ",
		"352  Luxembourg                                                     ",
		"353  Ireland                                                        ",
		"354  Iceland                                                        ",
		"355  Albania                                                        ",
		"356  Malta                                                          ",
		"357  Cyprus                                                         ",
		"358  Finland                                                        ",
		"359  Bulgaria                                                       ",
		"36  Hungary                                                         ",
		"370  Lithuania                                                      ",
		"371  Latvia                                                         ",
		"372  Estonia                                                        ",
		"373  Moldova                                                        ",
		"374  Armenia                                                        ",
		"375  Belarus                                                        ",
		"376  Andorra                                                        ",
		"377  Monaco                                                         ",
		"378  San Marino                                                     ",
		"380  Ukraine                                                        ",
		"381  Serbia/Kosovo                                                  ",
		"382  Montenegro                                                     ",
		"385  Croatia                                                        ",
		"386  Slovenia                                                       ",
		"387  Bosnia and Herzegovina                                         ",
		"389  Macedonia                                                      ",
		"39  Italy                                                           ",
		"40  Romania                                                         ",
		"41  Switzerland                                                     ",
		"420  Czech Republic                                                 ",
		"421  Slovakia                                                       ",
		"423  Liechtenstein                                                  ",
		"43  Austria                                                         ",
		"44  United Kingdom/Isle of Man                                      ",
		"45  Denmark                                                         ",
		"46  Sweden                                                          ",
		"47  Norway                                                          ",
		"48  Poland                                                          ",
		"49  Germany                                                         ",
		"500  Falkland Islands                                               ",
		"501  Belize                                                         ",
		"502  Guatemala                                                      ",
		"503  El Salvador                                                    ",
		"504  Honduras                                                       ",
		"505  Nicaragua                                                      ",
		"506  Costa Rica                                                     ",
		"507  Panama                                                         ",
		"508  Saint Pierre and Miquelon                                      ",
		"509  Haiti                                                          ",
		"51  Peru                                                            ",
		"52  Mexico                                                          ",
		"53  Cuba                                                            ",
		"54  Argentina                                                       ",
		"55  Brazil                                                          ",
		"56  Chile                                                           ",
		"57  Colombia                                                        ",
		"58  Venezuela                                                       ",
		"590  Saint Barthelemy                                               ",
		"591  Bolivia                                                        ",
		"592  Guyana                                                         ",
		"593  Ecuador                                                        ",
		"595  Paraguay                                                       ",
		"597  Suriname                                                       ",
		"598  Uruguay                                                        ",
		"599  Netherlands Antilles                                           ",
		"60  Malaysia                                                        ",
		"61  Australia/Christmas Island/Cocos (Keeling) Islands              ",
		"62  Indonesia                                                       ",
		"63  Philippines                                                     ",
		"64  New Zealand/Pitcairn Islands                                    ",
		"65  Singapore                                                       ",
		"66  Thailand                                                        ",
		"670  East Timor                                                     ",
		"672  Norfolk Island/Antarctica                                      ",
		"673  Brunei                                                         ",
		"674  Nauru                                                          ",
		"675  Papua New Guinea                                               ",
		"676  Tonga                                                          ",
		"677  Solomon Islands                                                ",
		"678  Vanuatu                                                        ",
		"679  Fiji                                                           ",
		"680  Palau                                                          ",
		"681  Wallis and Futuna                                              ",
		"682  Cook Islands                                                   ",
		"683  Niue                                                           ",
		"685  Samoa                                                          ",
		"686  Kiribati                                                       ",
		"687  New Caledonia                                                  ",
		"688  Tuvalu                                                         ",
		"689  French Polynesia                                               ",
		"690  Tokelau                                                        ",
		"691  Micronesia                                                     ",
		"692  Marshall Islands                                               ",
		"7  Russia                                                           ",
		"808  Wake Island                                                    ",
		"81  Japan                                                           ",
		"82  South Korea                                                     ",
		"84  Vietnam                                                         ",
		"850  North Korea  ",
		"852  Hong Kong   ",	
		"853  Macau                                                          ",
		"855  Cambodia                                                       ",
		"856  Laos                                                           ",
		"86  China  ",
		"880  Bangladesh                                                     ",
		"886  Taiwan                                                         ",
		"90  Turkey                                                          ",
		"91  India                                                           ",
		"92  Pakistan                                                        ", 
		"93  Afghanistan                                                     ",	
		"94  Sri Lanka                                                       ",
		"95  Burma (Myanmar)                                                 ",
		"960  Maldives                                                       ",
		"961  Lebanon                                                        ",
		"962  Jordan                                                         ",		
		"963  Syria                                                          ",
		"964  Iraq                                                           ",
		"965  Kuwait                                                         ",
		"966  Saudi Arabia                                                   ",
		"967  Yemen                                                          ",
		"968  Oman     ",
		"970  Gaza Strip    ",
		"971  United Arab Emirates     ",
		"972  Israel                                                         ",
		"973  Bahrain                                                        ",
		"974  Qatar     ",
		"975  Bhutan                                                         ",
		"976  Mongolia      ",
		"977  Nepal    ",
		"98  Iran         ",
		"992  Tajikistan ",
		"993  Turkmenistan     ",
		"994  Azerbaijan   ",
		"995  Georgia                                                        ",
		"996  Kyrgyzstan                                                     ",
		"998  Uzbekistan                                                     "} ;

	class SendDelContactListToServer implements Runnable {
		ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

		public SendDelContactListToServer() {
			delItemlist.clear();
			delItemlist.addAll(GetPhoneBook.getList_q());

		}

		@Override
		public void run() {
			Context ctx = login.this;
			String getsharename = "";
			getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null)
				getsharename = "comnet_pres_share";
			SharedPreferences sp = ctx.getSharedPreferences(getsharename,
					MODE_PRIVATE);
			Log.d(THIS_FILE, "SendDelContactListToServer username :"
					+ sp.getString("username", "none"));
			String getUserName = sp.getString("username", "none");
			String countrycode = sp.getString("countrycode", "none");
			countrycode = countrycode.trim();

			if (getUserName != "none") {
				String[] getarr = new String[5];

				getarr[0] = getResources().getString(R.string.httpurl_str);
				getarr[1] = getUserName;
				String user_name = "";
				String user_number = "", all_usernumber = "";
				if (delItemlist != null) {
					int getaccont = 0;
					for (HashMap<String, Object> map : delItemlist) {
						getaccont++;
						user_name = map.get("name").toString();
						user_number = map.get("number").toString();
						if (getaccont <= delItemlist.size()) {
							user_number = user_number.replaceAll("\\+", "");
							user_number = user_number.replaceAll("-", "");
							user_number = user_number.replaceAll(" ", "");
							user_number = user_number.replaceAll("\\'", "");
							user_number = user_number.replaceAll("\\(", "");
							user_number = user_number.replaceAll("\\)", "");
							// Short local numbers get the account's country code prefixed.
							if ((user_number.length() <= 8)
									&& (!countrycode.equals("none"))) {
								if (countrycode.equals("852")) {

									user_number = countrycode + user_number;
								}
								if (countrycode.equals("886")) {

									user_number = countrycode + user_number;
								}

							}

							if (user_number.matches("\\d+")) {
								all_usernumber = all_usernumber + user_number
										+ ",";
								Log.d("login", "all_usernumber :"
										+ all_usernumber);
							}
						}
					}
				}

				if (all_usernumber != null) {
					getarr[2] = "phonedel[" + all_usernumber + "]";
					Log.d("login", "handleMessage all_usernumber:"
							+ getarr[2]);
				}
			}

		}

	}

	class SendALLContactListToServer implements Runnable {
		ArrayList<HashMap<String, Object>> delItemlist = new ArrayList<HashMap<String, Object>>();

		public SendALLContactListToServer() {

		}

		@Override
		public void run() {
			Context ctx = login.this;
			ArrayList<HashMap<String, Object>> listItem_contact_temp = new ArrayList<HashMap<String, Object>>();
			listItem_contact_temp.clear();

			listItem_contact_temp.addAll(GetPhoneBook.list_org_phone);
			HashMap<String, Object> userlist = new HashMap<String, Object>();
			String getsharename = getResources().getString(
					R.string.pres_share_name);
			if (getsharename == null)
				getsharename = "comnet_pres_share";
			SharedPreferences sp = ctx.getSharedPreferences(getsharename,
					MODE_PRIVATE);
			Log.d("login", "SendContactListToServer username :"
					+ sp.getString("username", "none"));
			String getUserName = sp.getString("username", "none");
			String countrycode = sp.getString("countrycode", "none");
			countrycode = countrycode.trim();
			if (getUserName != "none") {
				String[] getarr = new String[5];

				userlist.clear();
				getarr[0] = getResources().getString(R.string.httpurl_str);
				getarr[1] = getUserName;
				StringBuffer sbname = new StringBuffer();
				StringBuffer sbnumber = new StringBuffer();
				if (listItem_contact_temp != null) {
					int getaccont = 0;
					for (HashMap<String, Object> map : listItem_contact_temp) {
						getaccont++;
						String name_user = (String) map.get("name");
						String number_user = (String) map.get("number");
						if (name_user != null && number_user != null) {
							int localIndex = number_user.indexOf("+");
							number_user = number_user.replaceAll("\\+", "");

							userlist.put(number_user, name_user);
							// Numbers are stored reversed in the saved contact list.
							number_user = new StringBuffer(number_user)
									.reverse().toString();

							sbname.append(name_user + ",");
							sbnumber.append(number_user + ",");
						}
					}

				}

				GetPhoneBook.Resetuserlist(userlist);
				StringBuffer sbsave = new StringBuffer();
				sbsave.append(sbname.toString().trim());
				sbsave.append(" \n");
				GetPhoneBook.all_phone_list.delete(0,
						GetPhoneBook.all_phone_list.length());
				GetPhoneBook.all_phone_list.append(sbsave);
				GetPhoneBook.all_phone_list.append(sbnumber);

				String addrpath = Environment.getExternalStorageDirectory()
						.toString();

				String path = addrpath + "/contact/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				getarr[2] = path + "contactlist.db";
				Log.d("login", "handleMessage all number:" + getarr[2]);
				Log.d("login", "handleMessage send contactlist to server ");
				sendMessageToService(42, getarr);

			} else {
				Log.d("login", "handleMessage not account contactlist t ");
			}

			listItem_contact_temp.clear();

		}

	}

	/**
	 * A custom Dialog
	 * 
	 */

	public class LoginshowDialog extends Dialog implements
			android.view.View.OnClickListener {
		Context context = null;

		String usernumber = "";
		int ischeckpwd = 0;

		public LoginshowDialog(Context context, String usernumber, int ischeck) {
			super(context);
			this.context = context;
			this.usernumber = usernumber;
			this.ischeckpwd = ischeck;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.logrequestpwd);

			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();

			/* 偵測按鈕事件。 */

			Button login_hihi_cancel = (Button) findViewById(R.id.login_hihi_cancel);
			Button login_hihi_send = (Button) findViewById(R.id.login_hihi_send);

			Button login_hihi_reqpwd = (Button) findViewById(R.id.login_hihi_reqpwd);
			if (ischeckpwd==1){
				LinearLayout Linearlogin_hihi_reqpwd= (LinearLayout) findViewById(R.id.Linearlogin_hihi_reqpwd);
				Linearlogin_hihi_reqpwd.setVisibility(View.GONE);
			}
			login_hihi_cancel.setOnClickListener(this);
			login_hihi_send.setOnClickListener(this);
			login_hihi_reqpwd.setOnClickListener(this);
			TextView login_register_number = (TextView) findViewById(R.id.login_register_number);
			login_register_number.setText(usernumber);

			Log.d("login", " getHeight:--"
					+ getWindowManager().getDefaultDisplay().getHeight());
			Log.d("login", " getWidth:--"
					+ getWindowManager().getDefaultDisplay().getWidth());

			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); /*
																						 * 設定彈出視窗寬度
																						 * ,
																						 * 固定
																						 * 填滿
																						 * 螢幕
																						 */
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; /* 設定彈出視窗高度 自訂內容長度 */

			Log.d("login", " height:--" + lp.height + " width:" + lp.width);

			getWindow().setAttributes(lp);
		}

		@Override
		public void onClick(View v) {

			int view_id = v.getId();

			switch (view_id) {
			case R.id.login_hihi_cancel:

				dismiss();

				break;
			case R.id.login_hihi_reqpwd:
				GET_HTTP_DATA_STATE= 620 ;
				String getarr[] = new String[5];
				edt_entry_country = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email =  (EditText) login.this.findViewById(R.id.edittext_entry_email);

				String getemailaddr = edt_entry_email.getText().toString();
				if (getemailaddr != null && getemailaddr.length() != 0
						&& getemailaddr.indexOf("@") < 0) {
				}
				if (edt_entry_phone.getText().toString().length() > 0) {
					if (edt_entry_email.getText().toString().length() != 0) {

					}

					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();
					int splitIndex = entry_country_number_of_name
							.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;
					if (splitIndex > 0)
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					String entry_phone_number = entry_phone_number_of_name;
					if (splitIndex != -1)
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);

					getarr[2] = entry_country_number
							+ entry_phone_number;

					String android_id = Secure.getString(
							login.this.getContentResolver(),
							Secure.ANDROID_ID);
					getarr[3] = android_id;

					Log.d("login", "login_hihi_reqpwd login");
					sendMessageToService(
							GET_HTTP_DATA_STATE, getarr);
					showCustomDialog();

					dismiss();
				
				}
				break;
			case R.id.login_hihi_send:
				GET_HTTP_DATA_STATE= 621 ;
				String getarr1[] = new String[5];
				edt_entry_country = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_countrycode);
				edt_entry_phone = (AutoCompleteTextView) login.this.findViewById(R.id.edittext_entry_phone);
				edt_entry_email =  (EditText) login.this.findViewById(R.id.edittext_entry_email);

				getemailaddr = edt_entry_email.getText().toString();
				TextView login_enter_pwd =  (TextView) findViewById(R.id.login_enter_pwd);

				if ((getemailaddr == null || getemailaddr.length() == 0
						|| getemailaddr.indexOf("@") < 0) && SipHome.support_hihi != 1) {
				}
				if (login_enter_pwd.getText().toString().length() <= 0 ) {

					String login_errormsg = "Plesse enter a  correct password";

					Toast.makeText(login.this, login_errormsg, Toast.LENGTH_SHORT)
							.show();
				
				}
				else{

				if (edt_entry_phone.getText().toString().length() > 0 ) {
					if (edt_entry_email.getText().toString().length() != 0) {

					}
					RecordDialog = ProgressDialog
							.show(login.this, "",
									getResources().getString(
											R.string.register_progress),
											true, true);
					getarr1[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr1[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();
					int splitIndex = entry_country_number_of_name
							.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;
					if (splitIndex > 0)
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					if (entry_country_number.length() < 1)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					String entry_phone_number = entry_phone_number_of_name;
					if (splitIndex != -1)
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);

					getarr1[2] = entry_country_number
							+ entry_phone_number;
					str_edt_entry_phone = getarr1[2];
					str_edt_contrycode = entry_country_number;
					getarr1[3] = login_enter_pwd.getText().toString();

					String android_id = Secure.getString(
							login.this.getContentResolver(),
							Secure.ANDROID_ID);
					getarr1[4] = android_id;

					Log.d("login", "login_hihi_reqpwd login");
					sendMessageToService(
							GET_HTTP_DATA_STATE, getarr1);
					dismiss();

				}
				}
				break;

			default:
				dismiss();
				break;
			}
		}
	}

	/**
	 * A custom Dialog
	 * 
	 */
	public class LoginErrorshowDialog_hihi extends Dialog implements
	android.view.View.OnClickListener {
		Context context = null;
		String errMsg = "";
		String errcode = "";
		int type;

		public LoginErrorshowDialog_hihi(Context context, String errorcode, int type) {
			super(context);
			this.context = context;
			errcode = errorcode;
			this.type = type;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.msgerrshow);

			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();

			/* 偵測按鈕事件。 */

			Button login_hihi_ok = (Button) findViewById(R.id.login_hihi_ok);
			login_hihi_ok.setOnClickListener(this);

			TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);

			if (errcode != null) {
				if (errcode.equals("001") || errcode.equals("002") || errcode.equals("003"))
					errMsg = getResources().getString(
							R.string.error_msg009);
				if (errcode.equals("004"))
					errMsg = getResources().getString(
							R.string.error_msg010);

				if (errcode.equals("005"))
					errMsg = getResources().getString(
							R.string.error_msg901);

			}

			error_msg_show.setText(errMsg);

			Log.d("login", " getHeight:--"
					+ getWindowManager().getDefaultDisplay().getHeight());
			Log.d("login", " getWidth:--"
					+ getWindowManager().getDefaultDisplay().getWidth());

			lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.95); /*
			 * 設定彈出視窗寬度
			 * ,
			 * 固定
			 * 填滿
			 * 螢幕
			 */
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; /* 設定彈出視窗高度 自訂內容長度 */

			Log.d("login", " height:--" + lp.height + " width:" + lp.width);

			getWindow().setAttributes(lp);
		}

		@Override
		public void onClick(View v) {

			int view_id = v.getId();

			switch (view_id) {
			case R.id.login_hihi_ok:
				showCustomDialog();
				dismiss();
				break;
			default:
				dismiss();
				break;
			}
		}
	}
	
	/**
	 * A custom Dialog
	 * 
	 */

	public class Chat_Call_Dialog extends Dialog implements
			android.view.View.OnClickListener {

		/* 取得此 Dialog Activity。 */
		Context context = null;
		String name = "";
		String number = "";

		public Chat_Call_Dialog(Context context) {
			super(context);
			this.context = context;
		}

		public Chat_Call_Dialog(Context context, String name, String number) {
			super(context);
			this.context = context;
			this.number = number;
			this.name = name;

		}

		/* 當 Activity 被建立時。 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			/* 隱藏 title bar 。 */
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			/* 設定介面元件。 */
			setContentView(R.layout.chat_call_options);
			/* 偵測按鈕事件。 */

			Button chat_call_chare = (Button) findViewById(R.id.chat_call_chare);
			chat_call_chare.setOnClickListener(this);

			Button chat_call_free = (Button) findViewById(R.id.chat_call_free);
			chat_call_free.setOnClickListener(this);

			Button chat_call_chat = (Button) findViewById(R.id.chat_call_chat);
			chat_call_chat.setOnClickListener(this);

			Button chat_call_cancel = (Button) findViewById(R.id.chat_call_cancel);
			chat_call_cancel.setOnClickListener(this);

			dismiss();
		}

		@Override
		protected void onStart() {

			// 最後一定要 invisible

			super.onStart();
			dismiss();
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * A custom Dialog
	 * 
	 */
	public class CustomDialog extends Dialog {

		/* 此 Dialog 元件。 */
		private Button btn_enterpassword_cancel = null;
		private Button btn_enterpassword_send = null;
		private EditText edittext_entry_passowrd = null;
		private CheckBox enter_password_login_checkbox = null;

		public CustomDialog(Context context) {

			super(context);
		}

		public void Setpassword(String Password) {
			if (Password != null) {

				EditText editview_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
				editview_password.setText(Password);

				GET_HTTP_DATA_STATE = 21;
				String getarr[] = new String[5];
				EditText edt_entry_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
				getarr[0] = getResources().getString(
						R.string.httpurl_str_othe);
				getarr[1] = edt_entry_email.getText().toString();
				String entry_country_number_of_name = edt_entry_country
						.getText().toString();
				int splitIndex = entry_country_number_of_name.indexOf(" ");
				String entry_country_number = entry_country_number_of_name;
				if (splitIndex != -1)
					entry_country_number = entry_country_number_of_name
							.substring(0, splitIndex);
				if (entry_country_number.length() <= 0)
					entry_country_number = "852";
				String entry_phone_number_of_name = edt_entry_phone.getText()
						.toString();
				splitIndex = entry_phone_number_of_name.indexOf(" ");
				String entry_phone_number = entry_phone_number_of_name;
				if (splitIndex != -1)
					entry_phone_number = entry_phone_number_of_name.substring(
							0, splitIndex);

				getarr[2] = entry_country_number + entry_phone_number;
				getarr[3] = edt_entry_password.getText().toString().trim();

				str_edt_entry_country = "";
				str_edt_entry_phone = getarr[2];
				str_edt_entry_password = getarr[3];
				str_edt_contrycode = entry_country_number;

				if (SipHome.support_hihi == 1) {
					String android_id = Secure.getString(
							login.this.getContentResolver(),
							Secure.ANDROID_ID);
					getarr[4] = android_id;


					getarr[2] = getarr[2] + "&countrycode="+entry_country_number;

					sendMessageToService(
							621, getarr);
					dismiss();

				}
				else{
		
					
					getarr[2] = getarr[2] + "&countrycode="+entry_country_number;

					Log.d("login", "enter_password_login login");
					sendMessageToService(
							21, getarr);
					dismiss();

				}
			}

		}

		@Override
		protected void onStart() {
			enter_password_login_checkbox.setChecked(false);
			super.onStart();
		}

		/** Called when the dialog is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			/* 隱藏 title bar 。 */
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			/* 設定介面元件。 */
			setContentView(R.layout.enter_password_login);

			edittext_entry_passowrd = (EditText) findViewById(R.id.edittext_entry_passowrd);
			enter_password_login_checkbox = (CheckBox) findViewById(R.id.checkbox_display_password);
			enter_password_login_checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { /*
																								 * 當
																								 * Check
																								 * 被
																								 * 點
																								 * 擊
																								 * 時
																								 * ,
																								 * 會
																								 * 被
																								 * 觸
																								 * 發
																								 * 這
																								 * 裡
																								 * 接
																								 * 受
																								 * 到
																								 * 並
																								 * 回
																								 * 傳
																								 * Check
																								 * 的
																								 * 狀
																								 * 態
																								 */
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							
							EditText editview_password = (EditText) findViewById(R.id.edittext_entry_passowrd);/* Initialization edit password text view. */
							if (isChecked) {
								editview_password.setInputType(InputType.TYPE_CLASS_TEXT
										| (((CheckBox) buttonView).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
												: InputType.TYPE_TEXT_VARIATION_PASSWORD)); // 145
								System.out
										.println("checkbox_serviceagreement is checked");
							} else {
								editview_password.setInputType(InputType.TYPE_CLASS_TEXT
										| (((CheckBox) buttonView).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
												: InputType.TYPE_TEXT_VARIATION_PASSWORD)); // 129
								System.out
										.println("checkbox_serviceagreement is unchecked");
							}

							Editable etable = editview_password.getText();
							Selection.setSelection(etable, etable.length());
						}
					});
			btn_enterpassword_cancel = (Button) findViewById(R.id.button_enterpassword_cancel);
			btn_enterpassword_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Chat_Call_Dialog cd1 = new Chat_Call_Dialog(login.this,
							"test", "test");
					cd1.show();

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (edittext_entry_passowrd != null && edittext_entry_passowrd.getWindowToken() != null)
					{
						imm.hideSoftInputFromWindow(edittext_entry_passowrd.getWindowToken(), 0);
					}
					cd1.dismiss();
					dismiss();

				}
			});
			/* Initial "Login" button. */
			btn_enterpassword_send = (Button) findViewById(R.id.button_enterpassword_Send);
			btn_enterpassword_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Chat_Call_Dialog cd = new Chat_Call_Dialog(login.this,
							"test", "test");
					cd.show();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (edittext_entry_passowrd != null && edittext_entry_passowrd.getWindowToken() != null)
					{
						imm.hideSoftInputFromWindow(edittext_entry_passowrd.getWindowToken(), 0);
					}
					cd.dismiss();
					RecordDialog = ProgressDialog
							.show(login.this, "",
									getResources().getString(
											R.string.register_progress), true,
									true);
					GET_HTTP_DATA_STATE = 21;
					String getarr[] = new String[5];
					EditText edt_entry_password = (EditText) findViewById(R.id.edittext_entry_passowrd);
					getarr[0] = getResources().getString(
							R.string.httpurl_str_othe);
					getarr[1] = edt_entry_email.getText().toString();
					String entry_country_number_of_name = edt_entry_country
							.getText().toString().trim();
					Log.d("login", "enter_password_login login entry_country_number_of_name:"+entry_country_number_of_name);
					int splitIndex = entry_country_number_of_name.indexOf(" ");
					String entry_country_number = entry_country_number_of_name;
					if (splitIndex > 0)
						entry_country_number = entry_country_number_of_name
								.substring(0, splitIndex);
					if (entry_country_number.length() <= 0)
						entry_country_number = "852";
					String entry_phone_number_of_name = edt_entry_phone
							.getText().toString();
					splitIndex = entry_phone_number_of_name.indexOf(" ");
					String entry_phone_number = entry_phone_number_of_name;
					if (splitIndex != -1)
						entry_phone_number = entry_phone_number_of_name
								.substring(0, splitIndex);

					getarr[2] = entry_country_number + entry_phone_number;
					getarr[3] = edt_entry_password.getText().toString().trim();

					str_edt_entry_country = "";
					str_edt_entry_phone = getarr[2];
					str_edt_entry_password = getarr[3];
					str_edt_contrycode = entry_country_number;

					if (SipHome.support_hihi == 1) {
						String android_id = Secure.getString(
								login.this.getContentResolver(),
								Secure.ANDROID_ID);
						getarr[4] = android_id;


						getarr[2] = getarr[2] + "&countrycode="+entry_country_number;

						sendMessageToService(
								621, getarr);
						dismiss();

					} else {
						
						
						getarr[2] = getarr[2] + "&countrycode="+entry_country_number;

						Log.d("login", "enter_password_login login entry_country_number:"+entry_country_number);
						sendMessageToService(
								21, getarr);
						dismiss();
					}

				}
			});

		}

		/* 當按下實體按鈕時。 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			Log.d("login", "CustomDialog keyCode:" + keyCode + " event:"
					+ event);
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				Log.d("login", "onKeyDown :" + keyCode
						+ " KEYCODE_BACK:" + KeyEvent.KEYCODE_BACK);

			} else {
				return super.onKeyDown(keyCode, event);
			}

			return false;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		listItem = new ArrayList<String>();
		listItem = GetPhoneBook.getusername_list();
		// 預設於每個AutoCompleteTextView中顯示的項目清單

		autoTextView_enter_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
		edittext_entry_countrycode = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);

		edittext_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edittext_entry_email =  (EditText) findViewById(R.id.edittext_entry_email);
		LinearLayout layout_password = (LinearLayout) findViewById( R.id.layout_password);
		LinearLayout layout_email = (LinearLayout) findViewById( R.id.layout_email );
		support_fxone = getString(R.string.support_fxone);
		if (support_fxone != null && support_fxone.equals("1")) {
			layout_password.setVisibility(View.VISIBLE);
			layout_email.setVisibility(View.GONE);
		}
		ArrayAdapter<String> arrayAdapter;
		String GetLag = getResources().getString(R.string.use_lang);

		if(GetLag.equalsIgnoreCase("english"))
		{
			for(int i=0;i< COUNTRIES_EN.length;i++)
			{
				COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();

			}		
			arrayAdapter	= new ArrayAdapter<String>(this,

					R.layout.auto_textview_list_item, COUNTRIES_EN);
		}
		else if(GetLag.equalsIgnoreCase("chinese-t"))
		{
			for(int i=0;i< COUNTRIES_CH_T.length;i++)
			{
				COUNTRIES_CH_T[i] = COUNTRIES_CH_T[i].trim();

			}		
			arrayAdapter	= new ArrayAdapter<String>(this,

					R.layout.auto_textview_list_item, COUNTRIES_CH_T);
		}
		else if(GetLag.equalsIgnoreCase("chinese-s"))
		{
			for(int i=0;i< COUNTRIES_CH_S.length;i++)
			{
				COUNTRIES_CH_S[i] = COUNTRIES_CH_S[i].trim();

			}		
			arrayAdapter	= new ArrayAdapter<String>(this,

					R.layout.auto_textview_list_item, COUNTRIES_CH_S);
		}
		else
		{

			for(int i=0;i< COUNTRIES_EN.length;i++)
			{
				COUNTRIES_EN[i] = COUNTRIES_EN[i].trim();

			}		
			arrayAdapter	= new ArrayAdapter<String>(this,

					R.layout.auto_textview_list_item, COUNTRIES_EN);

		}
		autoTextView_enter_countrycode.setAdapter(arrayAdapter);
		autoTextView_enter_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		ArrayAdapter<String> arrayAdapter_phone = new ArrayAdapter<String>(this,

				R.layout.auto_textview_list_item, listItem);
		autoTextView_enter_phone.setAdapter(arrayAdapter_phone);

		findViewById(R.id.Sendtowebsite).setOnClickListener(this);

		Button Sendtowebsite = (Button) findViewById(R.id.Sendtowebsite);

		Sendtowebsite.setClickable(false);
		findViewById(R.id.register_for).setOnClickListener(this);
		findViewById(R.id.text_Service_agreement).setOnClickListener(this);
		checkbox_serviceagreement = (CheckBox) findViewById(R.id.checkbox_Service_agreement);
		/*
		 * The submit button is clickable only while the service agreement
		 * is checked.
		 */
		checkbox_serviceagreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							((Button) findViewById(R.id.Sendtowebsite))
									.setClickable(true);
							System.out
									.println("checkbox_serviceagreement is checked");
						} else {
							((Button) findViewById(R.id.Sendtowebsite))
									.setClickable(false);
							System.out
									.println("checkbox_serviceagreement is unchecked");
						}
					}
				});

		edt_entry_country = (AutoCompleteTextView) findViewById(R.id.edittext_entry_countrycode);
		edt_entry_phone = (AutoCompleteTextView) findViewById(R.id.edittext_entry_phone);
		edt_entry_email =  (EditText) findViewById(R.id.edittext_entry_email);

		doBindhttpgetService();
		
		//Listening SMS
		SMSvscReceiver = new vscSmsReceiver();
		
	}// end onCreate
	
	boolean mhttpgetIsBound = false;
	final Messenger httpdailerMessenger = new Messenger(
			new httpClientHandler_dailer());
	Messenger mService_callingcard_dailer = null;

	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Connected to the http service; register this module as a client.
			Log.d("login",">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_callingcard_dailer = new Messenger(service);
			Log.d("login",">>>>>>>>>>>>>>>onServiceConnected done");
			try {
				Message msg = Message.obtain(null,
						MSG_REGISTER_CLIENT);
				msg.replyTo = httpdailerMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", "login");
				msg.setData(b);
				mService_callingcard_dailer.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even
				// do anything with it
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			mService_callingcard_dailer = null;
		}
	};

	void doBindhttpgetService() {
		Log.d("login",
				"doBindhttpgetService httpgetdataserver.class");
		mhttpgetIsBound = getApplicationContext().bindService(
				new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);

		Log.d("login",
				"doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	void doUnbindhttpgetService() {
		Log.d("login",
				"doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
			if (mService_callingcard_dailer != null) {
				try {
					Message msg = Message
							.obtain(null,
									MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			getApplicationContext().unbindService(mConnection_callingcard_http);
			mhttpgetIsBound = false;
		}
	}

	private void sendMessageToService(int type, String str[]) {
		if (mhttpgetIsBound && mService_callingcard_dailer !=null) {
				try {
					Log.d(
							"login",
							"sendMessageToService httpgetdataserver.class");
					Message msg = Message
							.obtain(null,
									MSG_SET_INT_VALUE,
									type, 0, str);
					msg.replyTo = httpdailerMessenger;
					mService_callingcard_dailer.send(msg);
				} catch (RemoteException e) {
				}
		}
	}

	private void sendMessageToService_for_TopCall(int type, String str[],
			Bundle b) {

		if (mhttpgetIsBound && (mService_callingcard_dailer !=null)) {
				try {
					Log.d("login",
							"sendMessageToService_for_TopCall  type:" + type);
					Message msg = Message
							.obtain(null,
									MSG_SET_INT_VALUE,
									type, 0, str);

					msg.replyTo = httpdailerMessenger;
					if (b!=null){
						msg.setData(b);
					}

					mService_callingcard_dailer.send(msg);

				} catch (RemoteException e) {

				}
		}

	}
	static int GET_HTTP_DATA_STATE = 0 ;
	class httpClientHandler_dailer extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_STRING_VALUE:
				Log.d(
						"login",
						"testhttp getresult result    Balance $"
								+ msg.getData().getString("balance")
						+ "  Charge $"
						+ msg.getData().getString("charge")
						+ "  requestid-"
						+ msg.getData().getString("requestid")
						+ "  Min.Rate-"
						+ msg.getData().getString("rate")
						+ "  AreaName-"
						+ msg.getData().getString("areacode")
						+ "  MaxTalkTime-"
						+ msg.getData().getString("min")
						+ "  ErrorCode-"
						+ msg.getData().getString("errorcode")
						+ "  NewAccount-"
						+ msg.getData().getString("newAccount")
						+ "  Requested Pin-"
						+ msg.getData().getString("pin"));

				String ErrorCode = msg.getData().getString("errorcode");
				Log.d("login",
						"handleMessage result ErrorCode :"
						+ ErrorCode);
				if (msg.getData().getString("requestid").equals("1001"))
				{
					
					if (!isDigit(ErrorCode))
					{
						ErrorCode = "-1";
					}

					int error_int = Integer.valueOf(ErrorCode);

					String getsharename = "";
					getsharename = getResources()
							.getString(R.string.pres_share_name);
					if (getsharename == null)
						getsharename = "comnet_pres_share";
					SharedPreferences sp = getSharedPreferences(
							getsharename,
							Context.MODE_PRIVATE);
					String system_use_lan =  sp.getString("system_use_lan", "ENG");
					if (error_int != 0)
					{
						HashMap<String, Object> readmap = new HashMap<String, Object>();
						readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
						Log.d("login",
								"handleMessage result ErrorCode :"
								+ ErrorCode + " readmap:" + readmap);
						if(readmap !=null)
						{
							
							if(cd_password!=null)
							{
								cd_password.dismiss();
								cd_password = null;
							}
							String errormsg =(String) readmap.get(system_use_lan);
							LoginErrorshowDialog cd = new LoginErrorshowDialog(
									login.this, errormsg,1001);
							cd.getWindow().setWindowAnimations(
									R.style.updowntylelogin);
							cd.show();
						}
					}

				}

				else if (msg.getData().getString("requestid").equals("1002"))
				{
					if (!isDigit(ErrorCode))
					{
						ErrorCode = "-1";
					}

					int error_int = Integer.valueOf(ErrorCode);

					String getsharename = "";

					getsharename = getResources()
							.getString(R.string.pres_share_name);
					if (getsharename == null)
						getsharename = "comnet_pres_share";
					SharedPreferences sp = getSharedPreferences(
							getsharename,
							Context.MODE_PRIVATE);
					String system_use_lan =  sp.getString("system_use_lan", "ENG");
					if (error_int == 0)
					{
						String member_user_number = str_edt_entry_phone;
						
						String strusernamedb = sp.getString("username", "none");
						HashMap<String, Object> readmap = new HashMap<String, Object>();
						readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
						Log.d("login",
								"handleMessage result ErrorCode :"
								+ ErrorCode);
						if(readmap !=null)
						{
							String strusername =(String) readmap.get("PhoneNo");
							String OperatorCode =(String) readmap.get("OperatorCode");
							String password =(String) readmap.get("Password");
							if (strusername==null){
								strusername = member_user_number;
							}
							
							// A different account clears the locally cached contacts.
							if (!strusernamedb.equalsIgnoreCase( strusername )){	
								DBAdapter database = new DBAdapter(login.this);
								
								try {
									
									database.open();
									database.deleteAllvscContact();
									database.updatephonebookCountrycode(str_edt_contrycode);
									database.close();
									
								} catch (SQLException e1) {
									
								
								}
							}
							Log.d(THIS_FILE,
									"handleMessageOperatorCode :"
									+ OperatorCode + " strusername:" + strusername);
							
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("OperatorCode", OperatorCode);
							editor.putString("username", strusername);
							editor.putString("countrycode", str_edt_contrycode);
							editor.commit();
							
							SendALLContactListToServer addcontact = new SendALLContactListToServer();
							Thread thread_addcontact = new Thread( addcontact);
							thread_addcontact.start();
							
							
							Intent intent1 = getIntent();
							Bundle b = new Bundle();
							String sipproxy_str_addr = getResources().getString(
									R.string.sipproxyaddr);
							String sipproxy_str_addr1 = getResources().getString(
									R.string.sipproxyaddr1);
							String sipproxy_str_addr2 = getResources().getString(
									R.string.sipproxyaddr2);

							b.putString("sipproxyipaddr", sipproxy_str_addr);
							b.putString("sipproxyipaddr1", sipproxy_str_addr1);
							b.putString("sipproxyipaddr2", sipproxy_str_addr2);
							b.putString("countrycode", str_edt_contrycode);
							
							b.putString("password", password);
							b.putString("username", strusername);
							intent1.putExtras(b);
							setResult(18, intent1);
							SendNotifToHome_phonebook_onloud_change("login");
							finish();
							Log.d(THIS_FILE,
									"handleMessage result strusername :"
									+ strusername);
						}
					}
					else if(error_int !=0 ){
						
						HashMap<String, Object> readmap = new HashMap<String, Object>();
						readmap = (HashMap<String, Object>) msg.getData().getSerializable("msgbody");
				
						if(readmap !=null)
						{
							if (RecordDialog != null && RecordDialog.isShowing()) {
								RecordDialog.dismiss();
								RecordDialog = null;
							}
							
							String errormsg =(String) readmap.get(system_use_lan);
							LoginErrorshowDialog cd = new LoginErrorshowDialog(
									login.this, errormsg,1002);
							cd.getWindow().setWindowAnimations(
									R.style.updowntylelogin);
							cd.show();
						}
					
					}

				}
				else if (msg.getData().getString("requestid").equals("20")) {
					if (ErrorCode.equals("000")) {
						Log.d("login", "handleMessage result is ok");

					} else {
						Log.d("login", "can not register callingcard!");
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								login.this, "1"+ErrorCode,20);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
						if (cd_password != null) {
							cd_password.dismiss();
							cd_password = null;
						}
					}
				}
				if (msg.getData().getString("requestid").equals("620")) {
					if (ErrorCode.equals("000")) {
						Log.d("login", "handleMessage result is ok");
					} else {
						LoginErrorshowDialog cd = new LoginErrorshowDialog(
								login.this,"1"+ErrorCode,620);
						cd.getWindow().setWindowAnimations(
								R.style.updowntylelogin);
						cd.show();
						if (cd_password != null) {
							cd_password.dismiss();
							cd_password = null;
						}
						Log.d("login", "can not register callingcard!");
					}
				}
				if (msg.getData().getString("requestid").equals("621")) {
					if (cd_password != null) {
						cd_password.dismiss();
						cd_password = null;
					}
					if (ErrorCode.equals("000")) {
						String strusername = str_edt_entry_phone;
						
						
						String getsharename = "";

						getsharename = getResources()
								.getString(R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
						SharedPreferences sp = getSharedPreferences(
								getsharename,
								Context.MODE_PRIVATE);
						
						String strusernamedb = sp.getString("username", "none");
						SharedPreferences.Editor editor = sp.edit();
						
						editor.putString("username", strusername);
						editor.putString("countrycode", str_edt_contrycode);
						editor.commit();
						Intent intent1 = getIntent();
						Bundle b = new Bundle();
						String sipproxy_str_addr = getResources().getString(
								R.string.sipproxyaddr);
						String sipproxy_str_addr1 = getResources().getString(
								R.string.sipproxyaddr1);
						String sipproxy_str_addr2 = getResources().getString(
								R.string.sipproxyaddr2);
						b.putString("sipproxyipaddr", sipproxy_str_addr);
						b.putString("sipproxyipaddr1", sipproxy_str_addr1);
						b.putString("sipproxyipaddr2", sipproxy_str_addr2);
						b.putString("countrycode", str_edt_contrycode);
						b.putString("password", msg.getData().getString(
								"password"));
						b.putString("username", strusername);
						b.putString("PIN", msg.getData().getString("pin"));
						intent1.putExtras(b);
						Log.d("login", "enter_password_login login");
						setResult(18, intent1);
					} else {
						retrypassword++ ;
						if( retrypassword > 5 )
						{
							Intent intent1 = getIntent();
							setResult( 19,intent1);
							Log.d("login", "can not register callingcard! 21");
						}else{
							if (SipHome.support_hihi == 1) {
								LoginErrorshowDialog_hihi cd = new LoginErrorshowDialog_hihi(
										login.this, ErrorCode,21);
								cd.getWindow().setWindowAnimations(
										R.style.updowntylelogin);
								cd.show();
							}else{
								showCustomDialog();
							}
							break;
						}
					}

					if (RecordDialog != null && RecordDialog.isShowing()) {
						RecordDialog.dismiss();
						RecordDialog = null;
					}

					finish();

				}
				
				
				if (msg.getData().getString("requestid").equals("821")) {
					
					if (ErrorCode.equals("000")) {
						String strusername = str_edt_entry_phone;
						String getsharename = "";

						getsharename = getResources()
								.getString(R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
						SharedPreferences sp = getSharedPreferences(
								getsharename,
								Context.MODE_PRIVATE);
						String strusernamedb = sp.getString("username", "none");
						
						if (!strusernamedb.equalsIgnoreCase( strusername )){	
							DBAdapter database = new DBAdapter(login.this);
							
							try {
								
								database.open();
								database.deleteAllvscContact();
								database.updatephonebookCountrycode(str_edt_contrycode);
								database.close();
								
							} catch (SQLException e1) {
								
							
							}
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", strusername);
						editor.putString("countrycode", str_edt_contrycode);
						editor.commit();
						SipHome.countrycode_g=str_edt_contrycode;
						
						
						SharedPreferences sp1 = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
						
						
						String getUserName = sp1.getString("username", "none");
						String registrationId  = sp1.getString("registrationId", "none");
						// Report the push registration token for this account.
						if(!registrationId.equalsIgnoreCase("none"))
						{
							String	httpurl = getResources().getString(
									R.string.httpurl_str);
							String head_str = "vms45";
							if(SipHome.support_hihi==1){
								head_str =	getResources().getString(
										R.string.http_req_head);
							}
							String oURL = httpurl+head_str+"/softapidigest?req_type=6&pin="+getUserName+"&token="+registrationId+"&lang=CAN&production=1&device_type=G";	
		
		
							HashMap<String,Object> httpmap = new HashMap<String,Object>();
		
							httpmap.put("oURL",oURL);
						
		
							Runnable r = new C2dmRunnable(httpmap) {
		
								@Override
								public void run() {
									String oURL = (String) httpmap.get("oURL"); 
									
									try {
										GCMIntentService.sendhttp(oURL); 
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
		
		
							};
		
		
							new Thread(r).start();
						}
						
						SendALLContactListToServer addcontact = new SendALLContactListToServer();
						Thread thread_addcontact = new Thread( addcontact);
						thread_addcontact.start();
						
						Intent intent1 = getIntent();
						Bundle b = new Bundle();
						String sipproxy_str_addr = getResources().getString(
								R.string.sipproxyaddr);
						String sipproxy_str_addr1 = getResources().getString(
								R.string.sipproxyaddr1);
						String sipproxy_str_addr2 = getResources().getString(
								R.string.sipproxyaddr2);
						b.putString("sipproxyipaddr", sipproxy_str_addr);
						b.putString("sipproxyipaddr1", sipproxy_str_addr1);
						b.putString("sipproxyipaddr2", sipproxy_str_addr2);
						b.putString("countrycode", str_edt_contrycode);
						b.putString("password", msg.getData().getString(
								"password"));
						b.putString("username", strusername);
						b.putString("PIN", msg.getData().getString("pin"));
						intent1.putExtras(b);
						Log.d("login", "enter_password_login login");
						setResult(18, intent1);
						SendNotifToHome_phonebook_onloud_change("login");
						
						
					} else {
						if (RecordDialog != null && RecordDialog.isShowing()) {
							RecordDialog.dismiss();
							RecordDialog = null;
						}
						retrypassword++ ;
						if( retrypassword > 5 )
						{
							Intent intent1 = getIntent();
							setResult( 19,intent1);
							Log.d("login", "can not register callingcard! 21");
						}else{
							String errormsg = msg.getData().getString("errormsg");
							errormsg = getResources().getString(R.string.error_register_fail);
							LoginErrorshowDialog cd = new LoginErrorshowDialog(
									login.this, errormsg,821);
							cd.getWindow().setWindowAnimations(
									R.style.updowntylelogin);
							cd.show();
							break;
						}
					}

					

					finish();

				}
				
				if (msg.getData().getString("requestid").equals("21")) {
					if (cd_password != null) {
						cd_password.dismiss();
						cd_password = null;
					}
					if (ErrorCode.equals("000")) {
						String strusername = str_edt_entry_phone;
						String getsharename = "";

						getsharename = getResources()
								.getString(R.string.pres_share_name);
						if (getsharename == null)
							getsharename = "comnet_pres_share";
						SharedPreferences sp = getSharedPreferences(
								getsharename,
								Context.MODE_PRIVATE);
						String strusernamedb = sp.getString("username", "none");
						
						if (!strusernamedb.equalsIgnoreCase( strusername )){	
							DBAdapter database = new DBAdapter(login.this);
							
							try {
								
								database.open();
								database.deleteAllvscContact();
								database.updatephonebookCountrycode(str_edt_contrycode);
								database.close();
								
							} catch (SQLException e1) {
								
							
							}
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("username", strusername);
						editor.putString("countrycode", str_edt_contrycode);
						editor.commit();
						SipHome.countrycode_g=str_edt_contrycode;
						
						
						SharedPreferences sp1 = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
						
						
						String getUserName = sp1.getString("username", "none");
						String registrationId  = sp1.getString("registrationId", "none");
						// Report the push registration token for this account.
						if(!registrationId.equalsIgnoreCase("none"))
						{
							String	httpurl = getResources().getString(
									R.string.httpurl_str);
							String head_str = "vms45";
							if(SipHome.support_hihi==1){
								head_str =	getResources().getString(
										R.string.http_req_head);
							}
							String oURL = httpurl+head_str+"/softapidigest?req_type=6&pin="+getUserName+"&token="+registrationId+"&lang=CAN&production=1&device_type=G";	
		
		
							HashMap<String,Object> httpmap = new HashMap<String,Object>();
		
							httpmap.put("oURL",oURL);
						
		
							Runnable r = new C2dmRunnable(httpmap) {
		
								@Override
								public void run() {
									String oURL = (String) httpmap.get("oURL"); 
									
									try {
										GCMIntentService.sendhttp(oURL); 
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
		
		
							};
		
		
							new Thread(r).start();
						}
						
						SendALLContactListToServer addcontact = new SendALLContactListToServer();
						Thread thread_addcontact = new Thread( addcontact);
						thread_addcontact.start();
						
						Intent intent1 = getIntent();
						Bundle b = new Bundle();
						String sipproxy_str_addr = getResources().getString(
								R.string.sipproxyaddr);
						String sipproxy_str_addr1 = getResources().getString(
								R.string.sipproxyaddr1);
						String sipproxy_str_addr2 = getResources().getString(
								R.string.sipproxyaddr2);
						b.putString("sipproxyipaddr", sipproxy_str_addr);
						b.putString("sipproxyipaddr1", sipproxy_str_addr1);
						b.putString("sipproxyipaddr2", sipproxy_str_addr2);
						b.putString("countrycode", str_edt_contrycode);
						b.putString("password", msg.getData().getString(
								"password"));
						b.putString("username", strusername);
						b.putString("PIN", msg.getData().getString("pin"));
						intent1.putExtras(b);
						Log.d("login", "enter_password_login login");
						setResult(18, intent1);
						SendNotifToHome_phonebook_onloud_change("login");
						
						
					} else {
						if (RecordDialog != null && RecordDialog.isShowing()) {
							RecordDialog.dismiss();
							RecordDialog = null;
						}
						retrypassword++ ;
						if( retrypassword > 5 )
						{
							Intent intent1 = getIntent();
							setResult( 19,intent1);
							Log.d("login", "can not register callingcard! 21");
						}else{
							
							showCustomDialog();
							break;
						}
					}

					if (RecordDialog != null && RecordDialog.isShowing()) {
						RecordDialog.dismiss();
						RecordDialog = null;
					}

					finish();

				}

				break;

			default:
				super.handleMessage(msg);
			}

		}
	}

	private abstract class C2dmRunnable implements Runnable{

		public C2dmRunnable(HashMap<String,Object> mhttpmap){
			httpmap = new HashMap<String, Object>();
			if (mhttpmap != null){
				httpmap.putAll(mhttpmap);
			}
		}
		HashMap<String,Object> httpmap = null;
	}


	private void getPhoneContacts() {

		ContentResolver resolver = this.getContentResolver();

		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

		if(phoneCursor != null){
			while(phoneCursor.moveToNext()){

				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				if(TextUtils.isEmpty(phoneNumber)) continue;

				String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

				listItem.add(phoneNumber+" "+contactName);
			}

			phoneCursor.close();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("login", "onKeyDown keyCode:" + keyCode + " event:"+ event);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.d("login", "onKeyDown :" + keyCode + " KEYCODE_BACK:"+ KeyEvent.KEYCODE_BACK);

		}

		return super.onKeyDown(keyCode, event);
	}
	
	public  boolean isNumeric(String str){
	       Pattern pattern = Pattern.compile("[0-9]+"); 
	       Matcher isNum = pattern.matcher(str);
	       return isNum.matches();
	    
	 }
	
	
	public class vscSmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
		
			if (bundle != null) {
				String getsharename = "";
				getsharename = context.getResources()
						.getString(R.string.pres_share_name);
				if (getsharename == null)
					getsharename = "comnet_pres_share";
				SharedPreferences sp = context.getSharedPreferences(
						getsharename, Context.MODE_PRIVATE);
				String getUserName = sp.getString("username", "none");

				if (getUserName.equals("none")) {

				}
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					if (cd_password!=null) {
						String Getpassword_ct = null;
						String orgMsg = msgs[i].getMessageBody().toString();
						// The first all-digit word of the SMS is taken as the password.
						String [] getarray = orgMsg.split(" ");
						for(int j=0;j<getarray.length;j++)
						{
							if(isNumeric(getarray[j]))
							{
								Getpassword_ct = getarray[j];
								break;
							}
								
						}
						RecordDialog = ProgressDialog
								.show(login.this, "",
										getResources().getString(
												R.string.register_progress),
												true, true);
						int localIndex = orgMsg.indexOf(":",0);

						
						// Text after the first ':' takes precedence over the digit word.
						if (localIndex >= 0)
						{
							String password_str ="";
							password_str = orgMsg.substring(localIndex+1, orgMsg.length());
							password_str = password_str.trim();
							if (password_str.length() > 0)
							{
								cd_password.Setpassword(password_str);
							}
						}
						else if (Getpassword_ct != null)
						{
							Getpassword_ct = Getpassword_ct.trim();
							cd_password.Setpassword(Getpassword_ct);
						}
				
					}
				}

			}

		}

	}

	// Message codes exchanged with httpgetdataserver.
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	private boolean isDigit(String strNum) {

		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}
	
	
		int SendNotifToHome_phonebook_onloud_change(String action) {

			Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
			Intent intent = new Intent("com.BelviLor.phone.ACTION_XMPP_CHAT_STATUS_HOME");
			intent.putExtra("type", "Sendphonebook");

			intent.putExtra("loadphonebase", "1");
			intent.putExtra("action", action);
			sendBroadcast(intent);

			return 0;
		}

		
	
}// end Login class
