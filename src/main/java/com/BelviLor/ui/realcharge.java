/*
 * Activity that only displays the realcharge layout.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.os.Bundle;

import com.BelviLor.R;

public class realcharge extends Activity {

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.realcharge);

	}
	
}
