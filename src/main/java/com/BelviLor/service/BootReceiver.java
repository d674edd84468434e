/*
 * Handles the boot-completed broadcast by stopping the SIP service whose intent SipHome keeps in a
 * shared static field, then broadcasting a request to close the SIP stack.
 */
package com.BelviLor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BelviLor.ui.SipHome;
import com.BelviLor.utils.Log;

public class BootReceiver extends BroadcastReceiver {

	private static final String THIS_FILE = "BootReceiver";
	// 监听系统开机时发送的广播
	private String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ACTION_BOOT)) {
			// 强制关闭sip service
			if (SipHome.serviceIntent != null) {
				context.stopService(SipHome.serviceIntent);
				// Clearing the shared field after stopping means later code sees no running
				// service and will not stop the same intent again.
				SipHome.serviceIntent = null;
			}

			// 强制关闭sip stack
			Intent it = new Intent(
					"com.BelviLor.phone.ACTION_CLOSE_SIP_STACK");
			context.sendBroadcast(it);

			System.out.println("----------******----------");
			System.out.println("Boot this system!!!");
			Log.i(THIS_FILE, "Boot this system!!!");
		}

	}

}
