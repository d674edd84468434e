package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BelviLor.R;

/**
 * Advanced settings menu opened from mainsetting: chat settings, voice settings and the help
 * page, which support_context shows from its "url_addr" extra.
 */
public class advancesettingui extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancesettingui);

		// These ids must exist in advancesettingui's layout, or setOnClickListener meets a null.
		Button advancesetting_chat = (Button) findViewById(R.id.advancesetting_chat);
		Button advancesetting_void = (Button) findViewById(R.id.advancesetting_void);
		Button advancesetting_help = (Button) findViewById(R.id.advancesetting_help);
		advancesetting_chat.setOnClickListener(this);
		advancesetting_void.setOnClickListener(this);
		advancesetting_help.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advancesetting_chat:
			startActivity(new Intent(this, chatsetting.class));
			break;
		case R.id.advancesetting_void:
			startActivity(new Intent(this, void_setting.class));
			break;
		case R.id.advancesetting_help:
			Intent intent = new Intent(this, support_context.class);
			// The URL comes from resources, so the help page changes without code changes.
			intent.putExtra("url_addr", getString(R.string.callprocess_help_url));
			startActivity(intent);
			break;
		}
	}
}
