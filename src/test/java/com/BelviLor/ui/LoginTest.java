package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.api.SipProfile;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.utils.httpgetdataserver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import stubs.ContactsProviderStub;

/**
 * Robolectric tests of the login screen and the screens it feeds, run against a local
 * BackendServer that issues passwords and records what the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static BackendServer backend;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * One backend serves every test in the class; the port must match the host in
	 * R.string.httpurl_str or no request reaches it.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer(8080); // the port of R.string.httpurl_str
		backend.start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/**
	 * The login screen binds httpgetdataserver. Robolectric only completes that binding if a
	 * binder is registered for the intent, so each test registers the binder of a service set up
	 * here.
	 */
	@Before
	public void bindHttpService() {
		Intent service = new Intent(app, httpgetdataserver.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, httpgetdataserver.class),
				Robolectric.setupService(httpgetdataserver.class).onBind(service));
	}

	/**
	 * These flags are static, so a value set by one test would otherwise carry into the next one.
	 */
	@After
	public void flags() {
		SipHome.support_hihi = 0;
		GetPhoneBook.chat_connect = false;
	}

	/**
	 * Polls for up to 10000 ms. Each pass idles the main looper so that callbacks posted from the
	 * HTTP threads run, and the test fails with "timed out" if the deadline passes first.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever the last passing check left queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app keeps the account in the shared preferences file named by R.string.pres_share_name.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE);
	}

	/** The login screen (opened by intent) with country code and phone typed and the agreement ticked. */
	private static login fill(Class<? extends login> screenClass, Intent intent, String cc, String phone) {
		login screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		// The service connection is delivered on the looper, so this idle has to run before
		// anything is sent.
		shadowOf(Looper.getMainLooper()).idle(); // the HTTP service connects
		((EditText) screen.findViewById(R.id.edittext_entry_countrycode)).setText(cc);
		((EditText) screen.findViewById(R.id.edittext_entry_phone)).setText(phone);
		// Send stays unclickable until the agreement box is ticked.
		screen.findViewById(R.id.checkbox_Service_agreement).performClick();
		return screen;
	}

	private static login send(String cc, String phone) {
		login screen = fill(login.class, null, cc, phone);
		screen.findViewById(R.id.Sendtowebsite).performClick();
		return screen;
	}

	/** Types the password into the password dialog on top and sends it. */
	private static void enterPassword(String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edittext_entry_passowrd)).setText(password);
		d.findViewById(R.id.button_enterpassword_Send).performClick();
	}

	/** Asks for an SMS password (20), types it (21) and waits for the result. */
	private static login smsLogin(Intent intent, String cc, String phone) throws Exception {
		login screen = fill(login.class, intent, cc, phone);
		screen.findViewById(R.id.Sendtowebsite).performClick();
		// The backend keys accounts by the country code without leading zeros followed by the
		// phone number, e.g. "00852" and "91000001" give "85291000001".
		String number = cc.replaceFirst("^0+", "") + phone;
		// The password request is asynchronous, so its value can only be read once the backend has
		// issued it.
		await(() -> backend.lastPassword(number) != null);
		enterPassword(backend.lastPassword(number));
		// The screen finishes once its result is set, so result() can be read after this.
		await(screen::isFinishing);
		return screen;
	}

	private static Bundle result(login screen) {
		// 18 is the result code the login screen returns after a successful login.
		assertEquals(18, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getExtras();
	}

	@Test
	public void agreementTextOpensAgreementAndItsAnswerTicksTheBox() {
		login screen = Robolectric.buildActivity(login.class).setup().get();
		assertFalse(screen.findViewById(R.id.Sendtowebsite).isClickable());
		screen.findViewById(R.id.text_Service_agreement).performClick();
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
		// 108 is the request code whose result ticks the agreement box.
		assertEquals(108, started.requestCode);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
		page.findViewById(R.id.button_webviw_ok).performClick();
		// Robolectric does not route a result between activities built separately, so the page's
		// result is handed back here.
		shadowOf(screen).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertTrue(screen.findViewById(R.id.Sendtowebsite).isClickable());
	}

	@Test
	public void smsPasswordLogsInAndReturnsSipAccount() throws Exception {
		login screen = send("00852", "91000001");
		await(() -> backend.lastPassword("85291000001") != null);
		Dialog asked = ShadowDialog.getLatestDialog();
		enterPassword("0"); // refused: the password dialog again, with no progress left behind it
		// Waits for a dialog that differs from the first one and is again the password dialog.
		await(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().findViewById(R.id.edittext_entry_passowrd) != null);
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		enterPassword(backend.lastPassword("85291000001"));
		await(screen::isFinishing);
		Bundle b = result(screen);
		assertEquals("85291000001", b.getString("username"));
		assertEquals(backend.sipPassword("85291000001"), b.getString("password"));
		assertEquals(backend.pin("85291000001"), b.getString("PIN"));
		// The country code comes back without the leading zeros that were typed.
		assertEquals("852", b.getString("countrycode"));
		assertEquals("85291000001", prefs().getString("username", "none"));
	}

	@Test
	public void passwordArrivingBySmsIsFilledInAndSent() throws Exception {
		// Granted so that the test app may send SMS_RECEIVED below the way the system would.
		shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
		login screen = send("852", "91000002");
		await(() -> backend.lastSms("85291000002") != null);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The SMS is delivered as a raw PDU from sender "1234"; "3gpp" marks it as a GSM PDU.
		sms.putExtra("pdus", new Object[] { deliverPdu("1234", backend.lastSms("85291000002")) });
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		await(screen::isFinishing);
		assertEquals(backend.sipPassword("85291000002"), result(screen).getString("password"));
	}

	@Test
	public void hihiWrongPasswordShowsMappedErrorThenRetrySucceeds() throws Exception {
		SipHome.support_hihi = 1;
		login screen = send("852", "91000003");
		ShadowDialog.getLatestDialog().findViewById(R.id.login_hihi_reqpwd).performClick(); // 620
		await(() -> backend.lastPassword("85291000003") != null);
		enterPassword("000000" + backend.lastPassword("85291000003")); // 621 refused: 003
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show) != null);
		Dialog error = ShadowDialog.getLatestDialog();
		// The refusal from the server is shown as the text of R.string.error_msg009.
		assertEquals(app.getString(R.string.error_msg009), ((TextView) error.findViewById(R.id.error_msg_show)).getText().toString());
		error.findViewById(R.id.login_hihi_ok).performClick(); // the password dialog again
		enterPassword(backend.lastPassword("85291000003"));
		await(() -> shadowOf(screen).getResultCode() == 18);
		assertEquals(backend.pin("85291000003"), result(screen).getString("PIN"));
	}

	@Test
	public void hihiLoginWithPasswordInFirstDialogKeepsTheNumber() throws Exception {
		SipHome.support_hihi = 1;
		// The first hihi dialog takes a password typed in directly, so the password is fetched
		// before sending.
		String password = backend.textPassword("85291000009");
		login screen = send("852", "91000009");
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.login_enter_pwd)).setText(password);
		d.findViewById(R.id.login_hihi_send).performClick(); // 621
		await(() -> shadowOf(screen).getResultCode() == 18);
		assertEquals("85291000009", result(screen).getString("username"));
		assertEquals("85291000009", prefs().getString("username", "none"));
	}

	/** The build with R.string.support_fxone "1": a password field instead of e-mail, one request (821). */
	public static class FxoneLogin extends login {
		private Resources fxone;

		@Override
		public Resources getResources() {
			// The Resources are built once, so every lookup made by the screen sees the same
			// override.
			if (fxone == null) {
				Resources base = super.getResources();
				fxone = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						// Only getString(int) is replaced, so the screen has to read the flag
						// through it for the override to apply.
						return id == R.string.support_fxone ? "1" : super.getString(id);
					}
				};
			}
			return fxone;
		}
	}

	@Test
	public void fxoneLogsInWithTypedPassword() throws Exception {
		String password = backend.textPassword("85291000004"); // the password the user was given
		login screen = fill(FxoneLogin.class, null, "852", "91000004");
		// In this build the e-mail row is hidden.
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_email).getVisibility());
		((EditText) screen.findViewById(R.id.edittext_entry_password)).setText(password);
		screen.findViewById(R.id.Sendtowebsite).performClick();
		await(screen::isFinishing);
		assertEquals(backend.sipPassword("85291000004"), result(screen).getString("password"));
	}

	@Test
	public void mainsettingSavesTheAccountFromLogin() throws Exception {
		mainsetting hub = Robolectric.buildActivity(mainsetting.class).setup().get();
		hub.findViewById(R.id.register_acc).performClick();
		ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
		login screen = smsLogin(started.intent, "852", "91000005");
		// The login result is handed to the hub by hand, with the success code 18.
		shadowOf(hub).receiveResult(started.intent, 18, shadowOf(screen).getResultIntent());
		DBAdapter db = new DBAdapter(app).open();
		List<SipProfile> accounts = db.getListAccounts();
		db.close();
		assertEquals(1, accounts.size());
		assertEquals("85291000005", accounts.get(0).username);
		assertEquals(backend.sipPassword("85291000005"), accounts.get(0).data);
		// The saved account registers at the proxy named in R.string.sipproxyaddr.
		assertEquals("sip:" + app.getString(R.string.sipproxyaddr), accounts.get(0).reg_uri);
		assertTrue(accounts.get(0).active);
		// The PIN preference holds the number and the PIN joined by ":".
		assertEquals("85291000005:" + backend.pin("85291000005"), prefs().getString("PIN", ""));
		boolean reload = false;
		// After saving, the hub broadcasts ACTION_INIT_DATA.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			reload |= "com.BelviLor.phone.ACTION_INIT_DATA".equals(sent.getAction());
		assertTrue(reload);
	}

	@Test
	public void contactListIsSentAndAppUsersStored() throws Exception {
		// This login makes 85291000006 a known user on the backend before any contacts are sent.
		smsLogin(null, "852", "91000006"); // an app user
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		// Dora's formatted number has to match 85291000006 once it is normalised. Eve's number is
		// not a user, so she must not be stored.
		ContactsProviderStub.addContact(app, "Dora", "(852) 9100-0006", null);
		ContactsProviderStub.addContact(app, "Eve", "85299999999", null);
		GetPhoneBook.getInstance().init(app);
		GetPhoneBook.getInstance().getPhoneContacts();
		smsLogin(null, "852", "91000007");
		// Both contacts are sent, but only users come back.
		await(() -> backend.contacts("85291000007") != null && backend.contacts("85291000007").size() == 2);
		DBAdapter db = new DBAdapter(app).open();
		await(() -> db.getListContacts().size() == 1);
		contactbody stored = db.getListContacts().get(0);
		db.close();
		assertEquals("85291000006", stored.usernumber);
		assertEquals("Dora", stored.username);

		GetPhoneBook.chat_connect = true; // the chat server is up
		select_chat_user pick = Robolectric.buildActivity(select_chat_user.class).setup().get();
		ListView users = (ListView) pick.findViewById(R.id.selectuser_listview);
		View dora = users.getAdapter().getView(1, null, users); // row 0 is the letter D
		assertEquals("85291000006", ((TextView) dora.findViewById(R.id.phonenumber)).getText().toString());
		String[] extras = { "usernumber", "called" };
		int[] buttons = { R.id.call_process_chat, R.id.call_process_call_back };
		// The chat button starts an activity with the extra "usernumber", and the call-back button
		// one with "called".
		for (int i = 0; i < 2; i++) {
			users.performItemClick(dora, 1, 1);
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			assertEquals("85291000006", shadowOf(pick).getNextStartedActivity().getStringExtra(extras[i]));
		}
	}

	@Test
	public void pushTokenFromHomeIsReportedAfterLogin() throws Exception {
		Robolectric.buildActivity(SipHome.class).setup();
		// SipHome stores a registration id under "registrationId" when it starts, and login later
		// reports it to the backend.
		String token = prefs().getString("registrationId", "none");
		assertTrue(token.startsWith("APA91b"));
		smsLogin(null, "852", "91000008");
		await(() -> backend.pushToken("85291000008") != null);
		assertEquals(token, backend.pushToken("85291000008"));
	}

	/** A GSM SMS-DELIVER PDU from sender with text in the 7-bit default alphabet (ASCII letters, digits, ' ', ':'). */
	static byte[] deliverPdu(String sender, String text) {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		// 0x81 is the type of address: unknown type of number, ISDN/telephone numbering plan.
		pdu.write(0x81);
		// Digits go in as semi-octets, so an odd count is padded with F, e.g. "123" becomes
		// "123F".
		String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0x00); // PID
		pdu.write(0x00); // DCS: 7-bit
		// A fixed timestamp of seven semi-octet bytes.
		byte[] time = { 0x62, 0x21, 0x21, (byte) 0x91, 0x03, 0x00, 0x00 };
		pdu.write(time, 0, time.length);
		// The user data length counts septets, not bytes. write(int) keeps only the low 8 bits, so
		// a text of over 255 characters would give a wrong length.
		pdu.write(text.length());
		// Septets are packed into ceil(length*7/8) bytes, e.g. 10 characters make 70 bits, which
		// is 9 bytes.
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7, c = text.charAt(i);
			// The low bits of the septet go into the current byte, and the cast drops the bits
			// that do not fit.
			packed[bit / 8] |= (byte) (c << (bit % 8));
			// At bit offset 0 or 1 all 7 bits fit in one byte. From offset 2 the septet spills
			// into the next byte, e.g. at offset 7 one bit stays and six move on.
			if (bit % 8 > 1)
				packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
		}
		pdu.write(packed, 0, packed.length);
		return pdu.toByteArray();
	}
}
