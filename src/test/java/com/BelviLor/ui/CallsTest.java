package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.service.SensorService;
import com.BelviLor.service.SipService;
import com.BelviLor.utils.CallLogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A saved login's account, then the home screen with the SIP stack it starts. */
	static int homeWithAccount() {
		Application app = RuntimeEnvironment.getApplication();
		// The registrar and proxy point at 127.0.0.1. The returned value is the row id that calls
		// are expected to carry as acc_id.
		SipProfile acc = new SipProfile();
		acc.username = "85290001";
		acc.data = "secret";
		acc.reg_uri = "sip:127.0.0.1";
		acc.proxies = new String[] { acc.reg_uri };
		DBAdapter db = new DBAdapter(app).open();
		int id = (int) db.insertAccount(acc);
		db.close();
		// SipHome sets serviceIntent. Robolectric only records the start, so the service is
		// created here from that intent, and idle() lets it come up.
		Robolectric.buildActivity(SipHome.class).setup();
		Robolectric.buildService(SipService.class, SipHome.serviceIntent).create();
		idle();
		return id;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ContentValues lastCall() {
		// SipService.calls is static, so the last entry is the latest call. An empty list makes
		// this throw.
		return SipService.calls.get(SipService.calls.size() - 1);
	}

	@Test
	public void dialedNumberWithCountryCodeIsCalledOnTheActiveAccountThenShownAfterTheCall() {
		// The country code must be saved before the dialer opens, so the prefix dialog can offer
		// "+852612".
		app.getSharedPreferences(app.getString(R.string.pres_share_name), 0).edit().putString("countrycode", "852").commit();
		// One click on this setting leaves key vibration off, as checked after the key presses.
		Robolectric.buildActivity(void_setting.class).setup().get().findViewById(R.id.setting_keyboard_virvate).performClick();
		int acc = homeWithAccount();
		assertTrue(GetPhoneBook.sip_connect);

		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		for (int key : new int[] { R.id.dialer_key_6, R.id.dialer_key_1, R.id.dialer_key_2 })
			dialer.findViewById(key).performClick();
		assertEquals("612", text(dialer, R.id.dialer_digits));
		// Each key press plays one tone: three keys, three tones.
		assertEquals(3, ShadowToneGenerator.getPlayedTones().size());
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		dialer.findViewById(R.id.dialer_call).performClick();
		Dialog prefix = ShadowDialog.getLatestDialog();
		// The second choice is the number with the code. The call goes out with the digits only,
		// "852612", and calltype "2".
		assertEquals("+852612", ((Button) prefix.findViewById(R.id.call_check_number_2)).getText().toString());
		prefix.findViewById(R.id.call_check_number_2).performClick();
		idle();
		assertEquals("852612", lastCall().getAsString("number"));
		assertEquals(acc, lastCall().getAsInteger("acc_id").intValue());
		assertEquals("2", lastCall().getAsString("calltype"));

		// When the call ends, the app opens savecontact with the number and the outgoing status.
		Intent after = shadowOf(app).getNextStartedActivity();
		savecontact screen = Robolectric.buildActivity(savecontact.class, after).setup().get();
		assertEquals("852612", text(screen, R.id.save_contact_usernumber));
		assertEquals(app.getString(R.string.type_outgoing), text(screen, R.id.in_call_main_status));
	}

	@Test
	public void freeAndPaidCallFromTheContactDialogGoToTheSipStack() {
		homeWithAccount();
		HashMap<String, Object> names = new HashMap<String, Object>();
		names.put("61234567", "Bob");
		GetPhoneBook.Resetuserlist(names);
		ContentValues bob = new ContentValues();
		bob.put(contactbody.FIELD_USERNAME, "Bob");
		bob.put(contactbody.FIELD_USERNUMBER, "61234567");
		bob.put(contactbody.FIELD_USERADDR, "61234567");
		DBAdapter db = new DBAdapter(app).open();
		db.insertVscContact(bob);
		db.close();
		select_chat_user screen = Robolectric.buildActivity(select_chat_user.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.selectuser_listview);
		// Free is calltype "1" and paid is "2". Each round clicks row 1 again and reads the dialog
		// just opened.
		String[] types = { "1", "2" };
		int[] buttons = { R.id.call_process_free_call, R.id.call_process_paid_call };
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			View button = ShadowDialog.getLatestDialog().findViewById(buttons[i]);
			assertTrue(button.isEnabled());
			button.performClick();
			idle();
			assertEquals("61234567", lastCall().getAsString("number"));
			assertEquals(types[i], lastCall().getAsString("calltype"));
		}
	}

	@Test
	public void gsmCallAsksThePhonesDialer() {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		call_gsm_comfirm confirm = new call_gsm_comfirm(home, "61234567", "Bob", 0, 0);
		confirm.show();
		confirm.findViewById(R.id.call_gsm_ok).performClick();
		idle();
		Intent dial = shadowOf(app).getNextStartedActivity();
		// The phone's dialer is asked with ACTION_CALL and a tel: URI of the number.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:61234567", dial.getData().toString());
	}

	@Test
	public void missedCallOpensInCallHistoryAndCallsBackThroughTheDialer() {
		DBAdapter db = new DBAdapter(app).open();
		long id = db.insertCallLog(CallLogHelper.logValuesForMissCall(app, "<sip:61234567@127.0.0.1>", "Bob", System.currentTimeMillis()));
		db.close();
		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		ListView calls = (ListView) dialer.findViewById(R.id.dialer_calllog);
		// The row reads "name  number" with two spaces. The number is taken from the SIP address
		// between "sip:" and "@".
		assertEquals("Bob  61234567", calls.getAdapter().getItem(0));
		calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);

		Intent open = shadowOf(dialer).getNextStartedActivity();
		// The call log row id goes to the history screen as the int extra "_id".
		assertEquals(id, open.getIntExtra("_id", -1));
		showcallhistory history = Robolectric.buildActivity(showcallhistory.class, open).setup().get();
		assertEquals(app.getString(R.string.type_missed), text(history, R.id.type));
		history.findViewById(R.id.call_history_call).performClick();

		// Calling back opens the dialer with the digits filled in rather than calling at once.
		Dialer back = Robolectric.buildActivity(Dialer.class, shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("61234567", text(back, R.id.dialer_digits));
	}

	@Test
	public void contactCardNumberOpensTheDialerPrefilled() {
		Bundle card = new Bundle();
		card.putString("username", "Bob");
		card.putString("usernumber", "61234567");
		ShowContactInfo info = Robolectric.buildActivity(ShowContactInfo.class, new Intent().putExtras(card)).setup().get();
		info.findViewById(R.id.user_image_number).performClick();

		Dialer dialer = Robolectric.buildActivity(Dialer.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("Bob", text(dialer, R.id.dialer_name));
		assertEquals("61234567", text(dialer, R.id.dialer_digits));
	}

	@Test
	public void bootClosesTheSipStack() {
		homeWithAccount();
		assertTrue(GetPhoneBook.sip_connect);
		// Boot completion stops SipService, clears serviceIntent and drops sip_connect.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(SipHome.serviceIntent);
		assertFalse(GetPhoneBook.sip_connect);
	}

	@Test
	public void proximitySensorTurnsTheScreenOffDuringACall() {
		homeWithAccount();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, SipHome.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		app.sendBroadcast(new Intent("com.BelviLor.service.ACTION_HOME_PROCESS_MAKE_CALL").putExtra("number", "61234567").putExtra("calltype", "1"));
		idle();
		// Other services may start first, so the loop skips them until SensorService. If it never
		// started, this runs out and throws.
		Intent started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(SensorService.class.getName()))
			started = shadowOf(app).getNextStartedService();
		SensorService service = Robolectric.buildService(SensorService.class, started).create().get();
		// A value of 0 means the phone is near. The lock is checked after 600 ms of main-looper
		// time so delayed work has run.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(lock.isHeld());

		// the stand-in ends the call at once, and the sensor service goes with it
		assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric records the stop but does not destroy the service, so onDestroy is called
		// here. It must release the lock.
		service.onDestroy();
		assertFalse(lock.isHeld());
	}
}
