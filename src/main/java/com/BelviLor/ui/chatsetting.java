/*
 * Shows and edits chat settings kept in one private SharedPreferences file, whose name comes from
 * a string resource with a literal fallback. onCreate reads the ringtone switch, the personal
 * message and the font size into the views, then wires each row to a picker or another activity
 * started for a result under one of the request codes. onActivityResult switches on those codes to
 * store a background image path or a ringtone URI, refresh the font size label, or store blacklist
 * fields. onDestroy writes the edited message back, so the text survives to the next onCreate.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.utils.PreferencesProviderWrapper;

public class chatsetting extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult compares requestCode with them to
	 * pick which result branch runs.
	 */
	public static final int SELECT_PICTURE = 10000;
	public static final int SELECT_RINGTONE = 10001;
	public static final int SELECT_FONTSIZE = 10002;
	public static final int SELECT_BLACKLIST = 10003;
	public static final int SELECT_FORWARD = 10004;
	/**
	 * Filled in onActivityResult from getPath when an image is picked.
	 */
	String selectedImagePath;
	private PreferencesProviderWrapper prefProviderWrapper;
	Button advancesetting_void = null;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatsetting);
		
        // Each handler repeats this lookup, so every read and write in the class goes to the same
        // preferences file; the literal is used only when the resource gives null.
        String preferenceKey = getResources().getString(R.string.pres_chat_setting);
        if (preferenceKey == null) {
        	preferenceKey = "pres_chat_setting";
        }
        getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
		
		CheckBox chatsetting_voice_switch = (CheckBox)findViewById(R.id.chatsetting_voice_switch);
        preferenceKey = getResources().getString(R.string.pres_chat_setting);
        if (preferenceKey == null) {
        	preferenceKey = "pres_chat_setting";
        }
        SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
        // Stored as "1" or "0"; a missing key defaults to "1", so the box starts checked unless a
        // value other than "1" is saved, e.g. "0" gives an unchecked box.
        String temt_ringtone_switch = sp.getString("ringtone_switch", "1");
		if(temt_ringtone_switch != null && !"1".equals(temt_ringtone_switch)) {
			chatsetting_voice_switch.setChecked(false);
		} else {
			chatsetting_voice_switch.setChecked(true);
		}
		
		// The string resource is the default until onDestroy has saved a message under my_message.
		String myMessage = sp.getString("my_message", 
				getString(R.string.chatsetting_mymessage_value));
		EditText chatsetting_mymessage = (EditText)findViewById(R.id.chatsetting_mymessage_value);
		chatsetting_mymessage.setText(myMessage);
		
		ViewGroup chatsetting_font_size_layout = (ViewGroup)this.findViewById(R.id.chatsetting_font_size_layout);
		// The label for this row is refreshed in the SELECT_FONTSIZE branch of onActivityResult
		// once the started activity returns.
		chatsetting_font_size_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(chatsetting.this, fontsizesetting.class);
                startActivityForResult(intent, SELECT_FONTSIZE);
			}
		});
		
		ViewGroup chatsetting_voice_layout = (ViewGroup)this.findViewById(R.id.chatsetting_voice_layout);
		chatsetting_voice_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker lists notification sounds and offers silent and default entries. The
				// current system default notification URI is marked as the existing choice.
				Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_title ) );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true );
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				String preferenceKey = getResources().getString(R.string.pres_chat_setting);
				if (preferenceKey == null) {
					preferenceKey = "pres_chat_setting";
				}
				SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
				Uri existing_uri = RingtoneManager.getActualDefaultRingtoneUri(chatsetting.this, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existing_uri );
				startActivityForResult(intent, SELECT_RINGTONE);
			}
		});
		
		// Each toggle writes "1" or "0" at once; commit writes synchronously, so the value is on
		// disk before the listener returns.
		chatsetting_voice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String preferenceKey = getResources().getString(R.string.pres_chat_setting);
				if (preferenceKey == null) {
					preferenceKey = "pres_chat_setting";
				}
                SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
                SharedPreferences.Editor sharedata = sp.edit();
				if(isChecked==true)
					sharedata.putString("ringtone_switch", "1");
				else
					sharedata.putString("ringtone_switch", "0");
	                //提交数据
				sharedata.commit();
			}
		});

		ViewGroup chatsetting_background_layout = (ViewGroup)this.findViewById(R.id.chatsetting_background_layout);
		chatsetting_background_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"),
						SELECT_PICTURE
						);
			}
		});
		
		ViewGroup chatsetting_blacklist_layout = (ViewGroup)this.findViewById(R.id.chatsetting_blacklist_layout);
		chatsetting_blacklist_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(chatsetting.this, blacklist.class);
				startActivityForResult(intent, SELECT_BLACKLIST);
			}
		});
		
		ViewGroup chatsetting_forward_layout = (ViewGroup)this.findViewById(R.id.chatsetting_forward_layout);
		chatsetting_forward_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent is built but not started
				new Intent(chatsetting.this, ContactsActivity.class);
			}
		});
		
		// font_size holds an index as a string: "0" large, "1" normal (the default), "2" small.
		// Any other number leaves the layout text unchanged, and a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		String fontSizeString = sp.getString("font_size", "1");
		int fontSize;
		
		if (fontSizeString != null) {
			fontSize = Integer.parseInt(fontSizeString);
			TextView chatsetting_font_size_value = (TextView)findViewById(R.id.chatsetting_font_size_value);
			if (fontSize == 0) {
				chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_large));
			} else if (fontSize == 1) {
				chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_normal));
			} else if (fontSize == 2) {
				chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_small));
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data ) {
		// Only RESULT_OK and result code 10 are handled; every other result code is ignored.
		if( resultCode == RESULT_OK ) {
			if( requestCode == SELECT_PICTURE ) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// getPath turns the content Uri into a file path through the MediaStore DATA
					// column.
					selectedImagePath = getPath(selectedImageUri);
					// Without a path the stored background is kept.
					if (selectedImagePath == null) return;
					
					String preferenceKey = getResources().getString(R.string.pres_chat_setting);
					if (preferenceKey == null) {
						preferenceKey = "pres_chat_setting";
					}
					SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = sp.edit();
					sharedata.putString("background_image", selectedImagePath);

					sharedata.commit();
				}
			} else if (requestCode == SELECT_RINGTONE){
				// The picker returns a null URI when the silent entry is chosen, so nothing is
				// stored under ringtone then.
				Uri uri = data.getParcelableExtra( RingtoneManager.EXTRA_RINGTONE_PICKED_URI );
				if (uri != null) {
					String ringTonePath = uri.toString();
					
					String preferenceKey = getResources().getString(R.string.pres_chat_setting);
					if (preferenceKey == null) {
						preferenceKey = "pres_chat_setting";
					}
					SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = sp.edit();
					sharedata.putString("ringtone", ringTonePath);
					sharedata.commit();
				}
				// Runs outside the null check, so choosing silent also sets the system default
				// notification sound to null.
				RingtoneManager.setActualDefaultRingtoneUri(chatsetting.this, RingtoneManager.TYPE_NOTIFICATION, uri);
			} else if (requestCode == SELECT_FONTSIZE) {
        		String preferenceKey = getResources().getString(R.string.pres_chat_setting);
        		if (preferenceKey == null) {
        			preferenceKey = "pres_chat_setting";
        		}
		        
		        Bundle bundle = data.getExtras();
		        String fontSize = bundle.getString("font_size");
		        SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
		        // The label is taken from the stored font_size preference with the same 0/1/2
		        // mapping as onCreate; a non-numeric value throws NumberFormatException here too.
		        fontSize = sp.getString("font_size", "1");
				int temt_fontSize = Integer.parseInt(fontSize);
				TextView chatsetting_font_size_value = (TextView)findViewById(R.id.chatsetting_font_size_value);
				if (temt_fontSize == 0) {
					chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_large));
				} else if (temt_fontSize == 1) {
					chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_normal));
				} else if (temt_fontSize == 2) {
					chatsetting_font_size_value.setText(getString(R.string.chatsetting_font_size_small));
				}
			}
		}
		else if( resultCode == 10 ) {
			// The three extras are copied into one set of blacklist keys, so each result replaces
			// the previous entry instead of adding to a list.
			if( requestCode == SELECT_BLACKLIST ) {
		        Bundle bundle = data.getExtras();
		        String account = bundle.getString("account");
		        String	username = bundle.getString("username");
		        String	usernumber = bundle.getString("usernumber");
				String preferenceKey = getResources().getString(R.string.pres_chat_setting);
				if (preferenceKey == null) {
					preferenceKey = "pres_chat_setting";
				}
				SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
				SharedPreferences.Editor sharedata = sp.edit();
				sharedata.putString("blacklist_account", account);
				sharedata.putString("blacklist_username", username);
				sharedata.putString("blacklist_usernumber", usernumber);

				sharedata.commit();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the edited text under my_message, which onCreate reads back as the field's initial
		// value.
		EditText chatsetting_mymessage = (EditText)findViewById(R.id.chatsetting_mymessage_value);
		String myMessage = chatsetting_mymessage.getText().toString();
		String preferenceKey = getResources().getString(R.string.pres_chat_setting);
		if (preferenceKey == null) {
			preferenceKey = "pres_chat_setting";
		}
		SharedPreferences sp = getSharedPreferences(preferenceKey, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putString("my_message", myMessage);
		sharedata.commit();
	}
	
	/**
	 * Resolves a content Uri to the path in MediaStore.Images.Media.DATA, or null when the
	 * provider gives no cursor, no row or no such column.
	 */
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) return null;
        int column_index = cursor
            .getColumnIndex(MediaStore.Images.Media.DATA);
        return column_index < 0 ? null : cursor.getString(column_index);
     }
}
