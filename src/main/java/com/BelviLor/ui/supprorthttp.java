/*
 * Web page screen opened from support. It shows the "title" extra above a WebView that loads the
 * "url" extra with JavaScript enabled. Any SSL error cancels that page's load. While the WebView
 * has history, the back key steps back through pages instead of closing the screen.
 */
package com.BelviLor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.BelviLor.R;

public class supprorthttp  extends Activity{
    WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support);

        this.webview = (WebView)findViewById(R.id.webview);
        this.webview.getSettings().setJavaScriptEnabled(true);
       this.webview.setWebViewClient(new  WebViewClient(){ 
    	   
    	    @Override 
    	    public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) { 
    	        // Cancelling stops loading the page that raised the certificate error.
    	        handler.cancel();
    	    }
   
    	});  

	TextView support_text = (TextView) findViewById(R.id.support_text);
    	Intent it = getIntent();
    	String titlie = it.getStringExtra("title");
 		System.out.println("titlie:"+titlie);
    	String  url = it.getStringExtra("url");
    	System.out.println("url:"+url);
 		// Without a title extra, the text view keeps its layout text.
 		if (titlie != null) {
 			support_text.setText(titlie);

 		}
 		
        	// The url extra is passed as is, even when absent.
        	this.webview.loadUrl(url);
        

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back press after going one page back. Otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webview.canGoBack())
        {
            this.webview.goBack();
            return true;
        }
        	return super.onKeyDown(keyCode, event);
    }
}
