package com.BelviLor.QRcode.android.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.ui.share_contact;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import stubs.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class qrcodesettingTest {

	/**
	 * Decodes the QR image in R.id.qrcode_image with ZXing, so the asserts check what is encoded
	 * rather than the pixels. It throws if no QR code can be found.
	 */
	private static String decode(qrcodesetting screen) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void showsOwnNumberThenPickedContactCard() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The screen encodes the saved "username" when it opens, so this preference has to be
		// committed before the activity is built.
		ctx.getSharedPreferences(ctx.getString(R.string.pres_share_name), 0).edit().putString("username", "85261234567").commit();
		qrcodesetting screen = Robolectric.buildActivity(qrcodesetting.class).setup().get();
		assertEquals("85261234567", decode(screen));

		// The provider and Bob's contact must exist before the picker's result comes back, because
		// the card for the picked number is built from that contact.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		long id = ContactsProviderStub.addContact(ctx, "Bob", "5552002", null);
		// GetPhoneBook's lists are static and are what the picker shows. They outlive this test,
		// which is why they are cleared at the end.
		GetPhoneBook.user_keyup_list.put("5552002", "0r" + id);
		HashMap<String, Object> bob = new HashMap<String, Object>();
		bob.put("name", "Bob");
		bob.put("number", "5552002");
		bob.put("contactIcon", R.drawable.ic_button_contacts);
		bob.put("operate_option", R.drawable.contact_to_call);
		GetPhoneBook.listItem.add(bob);

		screen.findViewById(R.id.qrcode_contact).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(share_contact.class.getName(), pick.intent.getComponent().getClassName());
		share_contact picker = Robolectric.buildActivity(share_contact.class, pick.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.groupchat_listview);
		// Row 0 is Bob, the only entry. Robolectric records the picker's result code 1002 but does
		// not deliver it, so it is handed back to the QR screen by hand.
		list.performItemClick(null, 0, 0);
		assertEquals(1002, shadowOf(picker).getResultCode());
		shadowOf(screen).receiveResult(pick.intent, 1002, shadowOf(picker).getResultIntent());

		assertEquals("Bob", ((TextView) screen.findViewById(R.id.qrcode_text)).getText().toString());
		String card = decode(screen);
		assertTrue(card, card.startsWith("BEGIN:VCARD") && card.contains("5552002"));
		GetPhoneBook.listItem.clear();
		GetPhoneBook.user_keyup_list.clear();
	}
}
