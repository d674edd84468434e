package com.BelviLor.ui;

import android.app.Activity;

/**
 * Contacts screen named by the forward row of chatsetting, which builds an intent for it and
 * never starts it.
 */
public class ContactsActivity extends Activity {
}
