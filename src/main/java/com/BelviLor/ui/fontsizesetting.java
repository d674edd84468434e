/*
 * Lets the user pick one of three font sizes by tapping a row. The large, normal and small rows
 * use codes 0, 1 and 2. Each row stores its code as a string under font_size in the chat-settings
 * SharedPreferences, copies it into SipHome.fontStyle, and returns it to the caller as a RESULT_OK
 * extra before finishing. A static field exposes the running instance and is cleared when that
 * instance is destroyed.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.BelviLor.R;

public class fontsizesetting extends Activity {

	/**
	 * Last chosen code, 0, 1 or 2; it stays 0 until a row is tapped.
	 */
	int fontStyle = 0;
	/**
	 * Most recently created instance, or null after it is destroyed.
	 */
	static fontsizesetting instance;
	
	public static fontsizesetting getInstance() {
		return instance;
	}

	public static void setInstance(fontsizesetting instance) {
		fontsizesetting.instance = instance;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance returns this activity until it is destroyed.
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fontsizesetting);
		
		ViewGroup fontsizesetting_large_layout = (ViewGroup) findViewById(R.id.fontsizesetting_large_layout);
		fontsizesetting_large_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The preferences file name comes from a string resource, with a literal fallback
				// if that is null.
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if(getsharename==null)getsharename = "pres_chat_setting";
				SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				fontStyle = 0;
				SipHome.fontStyle = 0;
				editor.putString("font_size",String.valueOf(fontStyle));
				// commit writes synchronously, so the toast below reads back the value just
				// stored.
				editor.commit();
				Toast.makeText(fontsizesetting.this, "fontSize:"+sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				Intent i = new Intent();

				Bundle b = new Bundle();
				b.putString("font_size",String.valueOf(fontStyle));
				i.putExtras(b);
				// The caller receives the same code under font_size in the result extras.
				setResult(RESULT_OK,i);
				finish();
				
			}

		});
		
		ViewGroup fontsizesetting_normal_layout = (ViewGroup) findViewById(R.id.fontsizesetting_normal_layout);
		fontsizesetting_normal_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if(getsharename==null)getsharename = "pres_chat_setting";
				SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				fontStyle = 1;
				SipHome.fontStyle = 1;
				editor.putString("font_size",String.valueOf(fontStyle));
				editor.commit();
				
				Intent i = new Intent();

				Bundle b = new Bundle();
				b.putString("font_size",String.valueOf(fontStyle));
				i.putExtras(b);
				setResult(RESULT_OK,i);
				Toast.makeText(fontsizesetting.this, "fontSize:"+sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				finish();
				
			}

		});
		
		ViewGroup fontsizesetting_small_layout = (ViewGroup) findViewById(R.id.fontsizesetting_small_layout);
		fontsizesetting_small_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String getsharename = getResources().getString(R.string.pres_chat_setting);
				if(getsharename==null)getsharename = "pres_chat_setting";
				SharedPreferences sp = getSharedPreferences(getsharename, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				fontStyle = 2;
				SipHome.fontStyle = 2;
				editor.putString("font_size",String.valueOf(fontStyle));
				editor.commit();
				
				Intent i = new Intent();

				Bundle b = new Bundle();
				b.putString("font_size",String.valueOf(fontStyle));
				i.putExtras(b);
				setResult(RESULT_OK,i);
				Toast.makeText(fontsizesetting.this, "fontSize:"+sp.getString("font_size", ""), Toast.LENGTH_SHORT).show();
				finish();
				
			}

		});
		
		
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if it still points to this instance, so an older instance
		// destroyed after a newer one starts does not wipe the newer reference.
		if (instance == this) instance = null;
		super.onDestroy();
	}
}
