package com.BelviLor.utils;

import com.BelviLor.ui.GetPhoneBook;

/** The chat engine's state as the tests that log in to the XMPP stand-in see it. */
public class XmppTestHost {

	/** The engine's statics back to their start values, as in a new process. */
	public static void newProcess() {
		// The watchdog is stopped first, so it cannot log in again while the connection is torn
		// down.
		if (Proc_Connect_xmpp_Thread.checklive != null)
			Proc_Connect_xmpp_Thread.checklive.stop();
		if (Proc_Connect_xmpp_Thread.Xmppsetting_handle != null)
			Proc_Connect_xmpp_Thread.Xmppsetting_handle.setdisconnect();
		Proc_Connect_xmpp_Thread.Xmppsetting_handle = null;
		Proc_Connect_xmpp_Thread.isstart = 0;
		xmppsetting.connection = null;
		xmppsetting.database = null;
		GetPhoneBook.chat_connect = false;
	}

	/** True once the login is done: the watchdog runs after the listener is added and presence sent. */
	public static boolean loggedIn() {
		return GetPhoneBook.chat_connect && Proc_Connect_xmpp_Thread.Xmppsetting_handle != null
				&& Proc_Connect_xmpp_Thread.checklive != null && Proc_Connect_xmpp_Thread.checklive.haverun;
	}
}
