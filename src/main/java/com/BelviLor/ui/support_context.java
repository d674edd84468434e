/*
 * Shows a web page from the "url_addr" extra in a WebView, and a done button closes the screen.
 * Loading happens in onResume with JavaScript enabled, so the page reloads each time the screen
 * returns to front.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.BelviLor.R;

public class support_context extends Activity {

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.showsupport);
		this.webview = (WebView) findViewById(R.id.webview_support);
		Button support_done =(Button)findViewById(R.id.support_done);
		support_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				support_context.this.finish();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent  it = getIntent();
		// The extras bundle is dereferenced directly. Without a "url_addr" entry nothing is
		// loaded.
		String url_addr = it.getExtras().getString("url_addr");
		if (url_addr != null) {

			this.webview.getSettings().setJavaScriptEnabled(true);
			this.webview.loadUrl(url_addr);
		}
	}

	
}
