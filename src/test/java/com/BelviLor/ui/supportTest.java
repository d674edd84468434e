package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.BelviLor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

import stubs.BackendServer;

/**
 * Robolectric tests of the support menu, the advanced settings menu and the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class supportTest {

	@Test
	public void supportPagesOpenWithTitleAndUrl() throws Exception {
		support menu = Robolectric.buildActivity(support.class).setup().get();
		Button terms = (Button) menu.findViewById(R.id.advancesetting_void3);
		terms.performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		supprorthttp viewer = Robolectric.buildActivity(supprorthttp.class, page).setup().get();
		// The viewer's title is the text of the button that opened it.
		assertEquals(terms.getText().toString(), ((TextView) viewer.findViewById(R.id.support_text)).getText().toString());
		String url = shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(menu.getString(R.string.severvicement), url);
		// the page the web view loads is the backend's page of that title
		BackendServer backend = new BackendServer(8080);	// the port of the support pages' addresses
		backend.start();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h2>" + terms.getText() + "</h2>"));
		} finally {
			backend.stop();
		}

		menu.findViewById(R.id.advancesetting_void6).performClick();
		Intent mail = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail subject comes from R.string.email_title.
		assertEquals(menu.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void advancedSettingsOpenChatVoiceAndHelpPages() {
		advancesettingui menu = Robolectric.buildActivity(advancesettingui.class).setup().get();
		menu.findViewById(R.id.advancesetting_chat).performClick();
		assertEquals(chatsetting.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.advancesetting_void).performClick();
		assertEquals(void_setting.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.advancesetting_help).performClick();
		support_context help = Robolectric.buildActivity(support_context.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(menu.getString(R.string.callprocess_help_url),
				shadowOf((WebView) help.findViewById(R.id.webview_support)).getLastLoadedUrl());
		help.findViewById(R.id.support_done).performClick();
		assertEquals(true, help.isFinishing());
	}

	@Test
	public void agreementPageAcceptReturns10() {
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class).setup();
		WebViewActivity page = c.get();
		assertEquals(page.getString(R.string.readagreementurl),
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		page.findViewById(R.id.button_webviw_ok).performClick();
		// 10 is the result code for acceptance, which the login screen takes as ticking the
		// agreement.
		assertEquals(10, shadowOf(page).getResultCode());
	}
}
