package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity: opens the home screen and closes itself.
 */
public class startup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SipHome.class));
		// Finishing keeps Back on the home screen from returning to this empty screen.
		finish();
	}
}
