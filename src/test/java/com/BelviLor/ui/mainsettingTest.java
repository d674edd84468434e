package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.BelviLor.QRcode.android.encode.qrcodesetting;
import com.BelviLor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class mainsettingTest {

	@Test
	public void settingsHubOpensEachEntry() {
		mainsetting hub = Robolectric.buildActivity(mainsetting.class).setup().get();
		ShadowActivity shadow = shadowOf(hub);
		// Entries and the screens they open are matched by index, so the two arrays must stay in
		// the same order.
		int[] ids = { R.id.setting_buy, R.id.setting_phonecard_register_layout, R.id.setting_pbx_layout,
				R.id.setting_group_layout, R.id.setting_setting, R.id.setting_qrcode_layout };
		Class<?>[] screens = { callback.class, callingcard.class, support.class, realcharge.class,
				advancesettingui.class, qrcodesetting.class };
		for (int i = 0; i < ids.length; i++) {
			hub.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		hub.findViewById(R.id.register_acc).performClick();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(login.class.getName(), login.intent.getComponent().getClassName());
		// 119 is the request code under which the hub receives the login result.
		assertEquals(119, login.requestCode);
		// realcharge is also set up on its own, to show it starts without an intent from the hub.
		Robolectric.buildActivity(realcharge.class).setup();
	}

	@Test
	public void secondBackWithinTwoSecondsClosesSipStack() {
		mainsetting hub = Robolectric.buildActivity(mainsetting.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed and broadcasts nothing.
		assertTrue(hub.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// The second Back comes immediately after the first, well inside two seconds. It closes
		// the SIP stack without finishing the hub.
		hub.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.BelviLor.phone.ACTION_CLOSE_SIP_STACK", sent.getAction());
		assertTrue(!hub.isFinishing());
	}
}
