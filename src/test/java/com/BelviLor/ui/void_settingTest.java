package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;

import com.BelviLor.R;
import com.BelviLor.utils.DialingFeedback;
import com.BelviLor.utils.PreferencesProviderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * Robolectric tests of the voice settings and of how dial-pad feedback follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class void_settingTest {

	@Test
	public void voiceSettingsStoreSwitchesAndDialPadFollowsThem() {
		void_setting screen = Robolectric.buildActivity(void_setting.class).setup().get();
		// Boxes and their preference keys are matched by index.
		int[] boxes = { R.id.setting_ringer, R.id.setting_vibrate, R.id.setting_keyboard, R.id.setting_keyboard_virvate };
		String[] keys = { "ring", "vibrate", "keyclick", "keyvibrate" };
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(screen);
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) screen.findViewById(boxes[i]);
			assertTrue(box.isChecked());
			box.performClick();
			// An unticked box is stored as "0".
			assertEquals("0", prefs.getPreferenceStringValue(keys[i], null));
		}
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		DialingFeedback feedback = new DialingFeedback(screen, false);
		// resume() reads the current settings, so it is called again after the boxes change.
		feedback.resume();
		feedback.giveFeedback(ToneGenerator.TONE_DTMF_1);
		// With key click and key vibrate off, a key press gives neither a tone nor a vibration.
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		assertFalse(shadowOf(vibrator).isVibrating());

		screen.findViewById(R.id.setting_keyboard).performClick();
		screen.findViewById(R.id.setting_keyboard_virvate).performClick();
		feedback.resume();
		feedback.giveFeedback(ToneGenerator.TONE_DTMF_1);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(shadowOf(vibrator).isVibrating());
		feedback.pause();
	}

	@Test
	public void changesOutliveLeavingTheScreen() {
		ActivityController<void_setting> controller = Robolectric.buildActivity(void_setting.class).setup();
		void_setting screen = controller.get();
		CheckBox ringer = (CheckBox) screen.findViewById(R.id.setting_ringer);
		ringer.performClick();
		((EditText) screen.findViewById(R.id.advancesetting_country_code)).setText("86");
		controller.pause(); // the user leaves; the process may be killed from here on
		SharedPreferences sp = screen.getSharedPreferences(screen.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
		// The typed country code has been saved by the time of pause.
		assertEquals("86", sp.getString("countrycode", null));
		controller.resume();
		// The ringer switch stays off when the screen comes back.
		assertFalse(ringer.isChecked());
		assertEquals("0", new PreferencesProviderWrapper(screen).getPreferenceStringValue("ring", null));
	}
}
