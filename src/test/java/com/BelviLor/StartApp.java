package com.BelviLor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.BelviLor.ui.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.BackendServer;
import stubs.ContactsProviderStub;
import stubs.XmppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: boots the launcher activity in Robolectric, follows it to the screen it opens,
 * prints what that screen shows and writes a picture of it to target/screen.png. The host's
 * stand-ins are in place first: the backend (port 8080) and XMPP (port 443) servers of stubs/,
 * the phone's contacts provider with one contact, and a position for the location manager.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Both servers listen on the fixed ports named in the class comment and are started before
		// any activity is built.
		BackendServer backend = new BackendServer(8080);
		backend.start();
		XmppServer xmpp = new XmppServer(443);
		xmpp.start();
		Context app = RuntimeEnvironment.getApplication();
		// The provider is registered and given Ann before the launcher runs, so anything that
		// reads contacts at start finds her.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		ContactsProviderStub.addContact(app, "Ann", "61234567", null);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.28);
		here.setLongitude(114.16);
		// The simulated position is in place before the launcher, so location lookups at start
		// already have a fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Activity launcher = Robolectric.buildActivity(startup.class).setup().get();
		// Robolectric only records the launcher's next screen. That screen is built here from the
		// same intent so it keeps its extras. If the launcher starts nothing, next is null and
		// this throws.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		View root = home.getWindow().getDecorView();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		print(root);
		// Real drawing needs the class's NATIVE graphics mode. The decor view's size after setup
		// sets the picture's size, and a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
		xmpp.stop();
		backend.stop();
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped together with all its
	 * children, and empty texts are not printed.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
