package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric tests of the chat settings screen, its font-size picker and the blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class chatsettingTest {

	@Test
	public void chatSettingsStoreSoundSwitchAndFontSizeAndOpenBlacklist() {
		chatsetting screen = Robolectric.buildActivity(chatsetting.class).setup().get();
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = screen.getSharedPreferences(screen.getString(R.string.pres_chat_setting), 0);
		CheckBox sound = (CheckBox) screen.findViewById(R.id.chatsetting_voice_switch);
		// The message sound starts out on, and one click stores "0".
		assertTrue(sound.isChecked());
		sound.performClick();
		assertEquals("0", prefs.getString("ringtone_switch", null));

		screen.findViewById(R.id.chatsetting_font_size_layout).performClick();
		ShadowActivity.IntentForResult font = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(chatsetting.SELECT_FONTSIZE, font.requestCode);
		fontsizesetting picker = Robolectric.buildActivity(fontsizesetting.class, font.intent).setup().get();
		picker.findViewById(R.id.fontsizesetting_small_layout).performClick();
		// The picker stores the size and sets SipHome.fontStyle itself, before its result reaches
		// chatsetting.
		assertTrue(picker.isFinishing());
		assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("font_size"));
		assertEquals("2", prefs.getString("font_size", null));
		assertEquals(2, SipHome.fontStyle);
		// The picker's result is handed back by hand, since the two activities were built
		// separately.
		shadowOf(screen).receiveResult(font.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(screen.getString(R.string.chatsetting_font_size_small),
				((TextView) screen.findViewById(R.id.chatsetting_font_size_value)).getText().toString());

		screen.findViewById(R.id.chatsetting_blacklist_layout).performClick();
		ShadowActivity.IntentForResult black = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(chatsetting.SELECT_BLACKLIST, black.requestCode);
		assertEquals(blacklist.class.getName(), black.intent.getComponent().getClassName());
	}

	@Test
	public void pictureWithoutAPathKeepsTheBackground() {
		chatsetting screen = Robolectric.buildActivity(chatsetting.class).setup().get();
		screen.findViewById(R.id.chatsetting_background_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// picked in a gallery app whose provider gives no cursor for it
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.gallery/images/7")));
		assertNull(screen.getSharedPreferences(screen.getString(R.string.pres_chat_setting), 0).getString("background_image", null));
	}

	@Test
	public void blacklistTickIsStoredAtOnce() {
		// A bare Activity serves only as the context for the database.
		Activity ctx = Robolectric.buildActivity(Activity.class).get();
		DBAdapter db = new DBAdapter(ctx).open();
		ContentValues row = new ContentValues();
		row.put(contactbody.FIELD_USERNAME, "Alice");
		row.put(contactbody.FIELD_USERNUMBER, "5551001");
		row.put(contactbody.FIELD_USERADDR, "5551001");
		row.put(contactbody.FIELD_BLACK, "0");
		db.insertVscContact(row);
		// GetPhoneBook.userlist is static, so the entry is cleared at the end of this test.
		GetPhoneBook.userlist.put("5551001", "Alice");

		ActivityController<blacklist> shown = Robolectric.buildActivity(blacklist.class).setup();
		blacklist screen = shown.get();
		ListView list = (ListView) screen.findViewById(R.id.groupchat_listview);
		int row1 = 1; // row 0 is the "A" header
		assertEquals("5551001", screen.listItem_vsc_chatuser.get(row1).get("number"));
		// The adapter gives each row's checkbox the row position as its id.
		CheckBox tick = (CheckBox) list.getAdapter().getView(row1, null, list).findViewById(row1);
		tick.performClick();
		// After the tick, the contact has a row in the blacklist.
		Cursor blocked = db.CheckIsBlackList("5551001");
		assertEquals(1, blocked.getCount());
		blocked.close();
		// the row drawn again (scrolled back into view) keeps its tick
		assertTrue(((CheckBox) list.getAdapter().getView(row1, null, list).findViewById(row1)).isChecked());
		tick.performClick();
		blocked = db.CheckIsBlackList("5551001");
		assertEquals(0, blocked.getCount());
		blocked.close();

		// a search typed before a rotation filters the new screen too
		((EditText) screen.findViewById(R.id.groupchat_contactindex)).setText("Al");
		// recreate() stands in for a rotation, and the new screen has to restore the search text.
		blacklist turned = shown.recreate().get();
		assertEquals(1, turned.listItem_vsc_chatuser.size());
		assertEquals("Alice", turned.listItem_vsc_chatuser.get(0).get("name"));
		db.close();
		GetPhoneBook.userlist.clear();
	}
}
