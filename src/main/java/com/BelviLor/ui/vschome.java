package com.BelviLor.ui;

import android.widget.TextView;

/**
 * Home screen variant whose balance label callingcard updates after a recharge. Nothing builds
 * it, so the label stays null and callingcard skips it.
 */
public class vschome {
	/**
	 * Static, so any screen can set it; null means there is no label to update.
	 */
	public static TextView getuserBal = null;
}
