/*
 * Shows the agreement page named by a string resource in a JavaScript-enabled WebView. It reports
 * the user's choice to the caller through the result code: 10 for OK and 12 for cancel, each
 * returned with the launching intent.
 */
package com.BelviLor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.BelviLor.R;

/**
 * 使用webview加载网页，
 *
 */
public class WebViewActivity extends Activity{

    WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webview=(WebView) findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();
        // JavaScript is switched on before loadUrl so the page's scripts run on the first load.
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(getResources().getString(R.string.readagreementurl));

        Button okbtuu=(Button) findViewById(R.id. button_webviw_ok);
        okbtuu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {

                Intent intent1 = getIntent();
                setResult(10, intent1);
                finish();
            }
        });
        Button cancebutton=(Button) findViewById(R.id.button_webviw_cancel);
        cancebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramView) {

                Intent intent1 = getIntent();
                setResult(12, intent1);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first steps through pages visited inside the WebView. Only when no history is left
        // does it fall through to the default handling, which normally closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            ret = true;
        } else
            ret = super.onKeyDown(keyCode, event);
        return ret;
    }

}
