package com.BelviLor.ui;

import static com.BelviLor.ui.LoginTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.utils.httpgetdataserver;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CallbackCardTest {

	private static final String ME = "85291000011";
	/**
	 * The backend lives for the whole class, so callbacks and balances recorded by one test are
	 * seen by the next. Tests read the balance before acting instead of assuming a value.
	 */
	private static BackendServer backend;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new BackendServer(8080); // the port of R.string.httpurl_str
		backend.start();
		backend.textPassword(ME);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** The HTTP service bound, and the account as mainsetting saves it after a login. */
	@Before
	public void loggedIn() {
		// Robolectric hands this binder to any bindService with this intent, so the screens talk
		// to an httpgetdataserver running in the test process.
		Intent service = new Intent(app, httpgetdataserver.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, httpgetdataserver.class),
				Robolectric.setupService(httpgetdataserver.class).onBind(service));
		// The saved password is the backend's SIP password for ME, so the screens' requests are
		// accepted.
		app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE).edit()
				.putString("username", ME).putString("password", backend.sipPassword(ME))
				.putString("callbackname", ME).commit();
	}

	private static <T extends Activity> T open(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the HTTP service connects
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void callbackRequestIsRecorded() throws Exception {
		callback screen = open(callback.class);
		((EditText) screen.findViewById(R.id.edittext_entry_callingnumber)).setText("85261234567");
		screen.findViewById(R.id.callback_CallBack_Send).performClick();
		// The request answers off the main thread. The status text stays empty until the answer
		// arrives.
		await(() -> text(screen, R.id.textView_allback_sending).length() > 0);
		assertEquals(app.getString(R.string.callback_success), text(screen, R.id.textView_allback_sending));
		// Only this test asks for a callback, so the first recorded one is this request.
		BackendServer.Callback cb = backend.callbacks().get(0);
		assertEquals(ME, cb.number);
		assertEquals("85261234567", cb.called);
		assertEquals(ME, cb.calling);
	}

	@Test
	public void rateCheckShowsRateAndBalance() throws Exception {
		// The rate is matched by a prefix of the dialed number, "8526" against "85261234567".
		backend.addRate("8526", "Hong Kong mobile", "0.05");
		callback screen = open(callback.class);
		((EditText) screen.findViewById(R.id.edittext_entry_callingnumber)).setText("85261234567");
		screen.findViewById(R.id.callback_Check_rate).performClick();
		await(() -> text(screen, R.id.textView_allback_balance_show).length() > 0);
		assertEquals(app.getString(R.string.callback_rate_str) + "0.05", text(screen, R.id.textView_allback_rate_show));
		assertEquals(app.getString(R.string.callback_balance_str) + backend.balance(ME), text(screen, R.id.textView_allback_balance_show));
	}

	@Test
	public void unknownCardIsRefused() throws Exception {
		// The balance is read first because it is shared, and a refused card must leave it
		// unchanged.
		String before = backend.balance(ME);
		callingcard screen = open(callingcard.class);
		((EditText) screen.findViewById(R.id.edittext_entry_callingcard)).setText("99990000");
		screen.findViewById(R.id.callingcard_send).performClick();
		// The latest dialog may first be one without the error view, so the wait is for the error
		// view itself.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.error_msg_show) != null);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.recharge_err_msg004), ((TextView) shown.findViewById(R.id.error_msg_show)).getText().toString());
		assertEquals(before, backend.balance(ME));
	}

	@Test
	public void addedCardIsAcceptedAndNewBalanceShown() throws Exception {
		// The dialer is opened first so it is alive to show the new balance. The expected text is
		// the old balance plus 20 at two decimals, e.g. "10" gives "30.00".
		Dialer dialer = open(Dialer.class);
		String before = backend.balance(ME);
		backend.addCard("55501234", "20");
		callingcard screen = open(callingcard.class);
		((EditText) screen.findViewById(R.id.edittext_entry_callingcard)).setText("55501234");
		screen.findViewById(R.id.callingcard_send).performClick();
		String balance = app.getString(R.string.balance_leble) + new java.math.BigDecimal(before).add(new java.math.BigDecimal(20)).setScale(2);
		await(() -> balance.equals(text(dialer, R.id.dialer_balance)));
		assertEquals("55501234", text(screen, R.id.textView_pinnumber_from_web));
		assertEquals(balance, app.getString(R.string.balance_leble) + backend.balance(ME));
	}

	@Test
	public void leftScreensReleaseTheServiceAndShowNoLateDialog() throws Exception {
		ActivityController<callback> callbackScreen = Robolectric.buildActivity(callback.class).setup();
		// A screen that is left must unbind from the HTTP service; no connection may remain.
		callbackScreen.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

		backend.addCard("55509876", "5");
		ActivityController<callingcard> cardScreen = Robolectric.buildActivity(callingcard.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		callingcard screen = cardScreen.get();
		((EditText) screen.findViewById(R.id.edittext_entry_callingcard)).setText("55509876");
		screen.findViewById(R.id.callingcard_send).performClick();
		// The waiting dialog is kept so the test can later check that the late answer opens no new
		// dialog.
		Dialog waiting = ShadowDialog.getLatestDialog();
		screen.onBackPressed(); // the answer is still on its way
		cardScreen.pause().stop().destroy();
		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		// The answer arriving after the screen is gone still stores the card's PIN.
		await(() -> "55509876".equals(app.getSharedPreferences(app.getString(R.string.pres_share_name), Context.MODE_PRIVATE)
				.getString("PINnumber", null)));
		assertSame(waiting, ShadowDialog.getLatestDialog());
	}
}
