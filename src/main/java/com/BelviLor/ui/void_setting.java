/*
 * Shows a settings screen with check boxes for ringer, vibration, key click, key vibration and
 * echo cancellation, a ringtone picker row, and editable country code and callback fields.
 * onCreate fills the two text fields from a private SharedPreferences file and the check boxes
 * from PreferencesProviderWrapper. It then attaches listeners that write each toggle straight back
 * to that provider as "1" or "0". onResume refreshes only the ringer and vibrate boxes from the
 * provider, and onPause writes the two text fields back to the SharedPreferences file.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.BelviLor.R;
import com.BelviLor.utils.PreferencesProviderWrapper;
import com.BelviLor.utils.PreferencesWrapper;

public class void_setting extends Activity {
	
	private ContentResolver resolver;	
	private PreferencesWrapper prefsWrapper;
	/**
	 * Name of the SharedPreferences file holding the country code and callback text; onCreate
	 * resolves it from a string resource, with a literal fallback when that lookup gives null.
	 */
	String getsharename;
	PreferencesProviderWrapper ProviderWrapper;
	CheckBox setting_ringer,setting_keyboard,setting_vibrate,setting_softecho,setting_keyboard_virvate;
	EditText advancesetting_country_code = null; 
	/**
	 * Both this and callback_g are always overwritten in onCreate with the stored value or "none",
	 * so the "852" starting values never reach the screen.
	 */
	String countrycode_g ="852";
	String callback_g ="852";
	EditText advancesetting_callback = null;  
	/**
	 * Each toggle is held as a string where only "1" means on and any other value, such as "0",
	 * means off; the "1" defaults make a first run show these four boxes ticked.
	 */
	String vibrate="1",keyclick="1",keyvibrate="1",ring="1";
	AudioManager audioManager;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only results from the picker started with request code 1000 in the ringtone row listener
	    // are handled; a cancelled picker leaves the default ringtone unchanged.
	    if(resultCode==RESULT_OK && requestCode==1000){
	       Uri uri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	       // A null URI, which the picker returns when Silent is chosen, leaves the old default in
	       // place rather than clearing it.
	       if(uri!=null)
	           RingtoneManager.setActualDefaultRingtoneUri(this,RingtoneManager.TYPE_RINGTONE,uri);
	    }
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState); 
		Log.i("Pan","onCreate 000");
		setContentView(R.layout.void_setting);

		prefsWrapper = new PreferencesWrapper(this);
		getsharename = getResources().getString(R.string.pres_share_name);
		if(getsharename==null){
			getsharename = "comnet_pres_share";
		}
		Log.i("Pan","onCreate 001");
		
		resolver = getContentResolver();
		advancesetting_callback = (EditText)findViewById(R.id.advancesetting_callback);
		Log.i("Pan","onCreate 002");
		advancesetting_country_code = (EditText)findViewById(R.id.advancesetting_country_code);
		
		SharedPreferences sp = getSharedPreferences(getsharename,Context.MODE_PRIVATE);
		vibrate = sp.getString("vibrate", "1");
		keyclick = sp.getString("keyclick", "1");
		keyvibrate = sp.getString("keyvibrate", "1");
		ring = sp.getString("ring", "1");
		
		// A missing key yields "none", which in any letter case means leave the field empty; a
		// blank string saved by onPause is not "none", so it is set as empty text.
		countrycode_g=sp.getString("countrycode", "none");
		countrycode_g = countrycode_g.trim();
		
		if(!countrycode_g.equalsIgnoreCase("none"))
			advancesetting_country_code.setText(countrycode_g);
		
		Log.i("Pan","onCreate 003");
		callback_g=sp.getString("username", "none");
		callback_g = callback_g.trim();
		
		// callbackname, which onPause saves, wins over username because it is applied second:
		// username "123" with callbackname "456" leaves "456" in the field, while callbackname
		// "none" leaves "123".
		String callbackname = sp.getString("callbackname","none");
		
		if(!callback_g.equalsIgnoreCase("none"))
			advancesetting_callback.setText(callback_g);
		
		
		if(!callbackname.equalsIgnoreCase("none"))
			advancesetting_callback.setText(callbackname);
		
		Log.i("Pan","onCreate 004");
		
		LinearLayout ringtone_button = (LinearLayout)findViewById(R.id.ringtone_button);
		ringtone_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_title));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				Uri currentRingtone = RingtoneManager.getActualDefaultRingtoneUri(void_setting.this, RingtoneManager.TYPE_RINGTONE);
				// Passing the current default makes the picker open with that tone already
				// selected.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtone);
				startActivityForResult(intent, 1000);
			}
		});
		
		
		setting_ringer = (CheckBox)findViewById(R.id.setting_ringer);
		setting_keyboard = (CheckBox)findViewById(R.id.setting_keyboard);
		setting_vibrate = (CheckBox)findViewById(R.id.setting_vibrate);
		setting_softecho = (CheckBox)findViewById(R.id.setting_softecho);
		
		ProviderWrapper = new PreferencesProviderWrapper(this);
		
		// These provider values replace the ones just read from the SharedPreferences file, so the
		// boxes reflect the same store the listeners below write to.
		vibrate = ProviderWrapper.getPreferenceStringValue("vibrate", "1");
		keyclick = ProviderWrapper.getPreferenceStringValue("keyclick", "1");
		keyvibrate = ProviderWrapper.getPreferenceStringValue("keyvibrate", "1");
		ring = ProviderWrapper.getPreferenceStringValue("ring", "1");

		// Echo cancellation defaults to "0", so unlike the other toggles it starts unticked when
		// nothing is stored.
		if(!ProviderWrapper.getPreferenceStringValue("softcancellation", "0").equals("1")){
			setting_softecho.setChecked(false);
		}else{
			setting_softecho.setChecked(true);
		}
		
		setting_keyboard_virvate = (CheckBox)findViewById(R.id.setting_keyboard_virvate);
		prefsWrapper.getDialPressTone();
		prefsWrapper.getDialPressVibrate();
		
		if(!keyvibrate.equals("1")){
			setting_keyboard_virvate.setChecked(false);
		}else{
			setting_keyboard_virvate.setChecked(true);
		};
		
		if(!keyclick.equals("1")){
			setting_keyboard.setChecked(false);
		}else{
			setting_keyboard.setChecked(true);
		};
		
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getRingerMode();
		if (!ring.equals("1")){
			setting_ringer.setChecked(false);
		}
		else{
			setting_ringer.setChecked(true);
		}
			
		audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		if (vibrate.equals("1")){
			setting_vibrate.setChecked(true);
		}
		else{
			setting_vibrate.setChecked(false);
		}
		
		// Listeners are attached only after every initial setChecked call, so filling the boxes
		// above does not write any value back to the provider.
		setting_softecho.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ProviderWrapper.setPreferenceStringValue("softcancellation", "1");
				}else{
					ProviderWrapper.setPreferenceStringValue("softcancellation", "0");
				}
			}
			
		});
		
		setting_ringer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Only the stored flag changes; the AudioManager ringer mode is not set here.
					ProviderWrapper.setPreferenceStringValue("ring", "1");
				}else{
					ProviderWrapper.setPreferenceStringValue("ring", "0");
				}
			}
			
		});
		
		setting_keyboard_virvate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ProviderWrapper.setPreferenceStringValue("keyvibrate", "1");
				}else{
					ProviderWrapper.setPreferenceStringValue("keyvibrate", "0");
				}
			}
			
		});
		
		setting_keyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					ProviderWrapper.setPreferenceStringValue("keyclick", "1");
					
				}else{
					ProviderWrapper.setPreferenceStringValue("keyclick", "0");
				}
			}
			
		});
		
		setting_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Turning vibrate on while the ringer box is unticked also stores ring as "0",
					// so the stored ringer flag matches the box; the ringer box itself is left as
					// it is.
					if (!setting_ringer.isChecked()){
						ProviderWrapper.setPreferenceStringValue("ring", "0");
					}
					ProviderWrapper.setPreferenceStringValue("vibrate", "1");

				}else{
					ProviderWrapper.setPreferenceStringValue("vibrate", "0");
				}
			}
			
		});
		
		Log.i("Pan","onCreate 005");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The AudioManager is fetched again on each resume, though onCreate already set the field.
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getRingerMode();
		// ring and vibrate are reread here so the boxes show what the listeners stored since
		// onCreate.
		ring = ProviderWrapper.getPreferenceStringValue("ring", "1");
		vibrate = ProviderWrapper.getPreferenceStringValue("vibrate", "1");
		if (!ring.equals("1")){
			setting_ringer.setChecked(false);
		}
		else{
			setting_ringer.setChecked(true);
		}
			
		audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
		if (vibrate.equals("1")){
			setting_vibrate.setChecked(true);
		}
		else{
			setting_vibrate.setChecked(false);
		}
	}
	
	@Override
	protected void onPause(){
		// Saved on every pause, as the process may be killed before it is destroyed. The field is
		// reread here instead of using getsharename, so both methods resolve the same file name
		// the same way.
		String getsharename = getResources().getString(R.string.pres_share_name);
		if(getsharename==null){
			getsharename = "comnet_pres_share";
		}
		SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();		
		// Text is trimmed before saving, so spaces typed around the country code or callback are
		// not kept; an empty field is saved as an empty string, not removed.
		editor.putString("countrycode",advancesetting_country_code.getText().toString().trim());
		editor.putString("callbackname",advancesetting_callback.getText().toString().trim());
		// commit writes synchronously before the activity leaves the screen; the returned success
		// flag is ignored.
		editor.commit();
		// The superclass call comes after the commit, so the values are stored before the rest of
		// the pause handling runs.
		super.onPause();
	}
	
}
