package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.BelviLor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric test of the launcher and the three tabs of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class startupTest {

	@Test
	public void launcherOpensHomeWhoseTabsOpenDialerChatsAndSettings() {
		Activity launcher = Robolectric.buildActivity(startup.class).setup().get();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), home.getComponent().getClassName());
		SipHome screen = Robolectric.buildActivity(SipHome.class, home).setup().get();
		// Tabs and the screens they open are matched by index.
		int[] tabs = { R.id.home_tab_dialer, R.id.home_tab_chats, R.id.home_tab_settings };
		Class<?>[] opened = { Dialer.class, xmpp_client.class, mainsetting.class };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			Intent tab = shadowOf(screen).getNextStartedActivity();
			assertEquals(opened[i].getName(), tab.getComponent().getClassName());
			// Each opened screen is also set up with the intent it was given, to show that it
			// starts from that intent.
			Robolectric.buildActivity(opened[i].asSubclass(Activity.class), tab).setup();
		}
	}
}
