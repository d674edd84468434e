package com.BelviLor.ui;

import android.content.Context;

import com.BelviLor.utils.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uncaught-exception handler: writes the crash to the log file crash.log in the app's files
 * folder, then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String THIS_FILE = "CrashHandler";
	public static final String LOG_FILE = "crash.log";
	private static CrashHandler instance = new CrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// This guards a second init. Without it, the handler would record itself as the previous
		// handler and hand each crash to itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			// MODE_APPEND keeps earlier crashes, and each entry starts with its time and thread
			// name.
			FileOutputStream fos = mContext.openFileOutput(LOG_FILE, Context.MODE_APPEND);
			fos.write((time + " " + thread.getName() + "\n" + sw + "\n").getBytes());
			fos.close();
		} catch (Exception e) {
			// Any failure while writing is caught so that the hand-off below still runs.
			Log.e(THIS_FILE, "can not write crash log", e);
		}
		if (mDefaultHandler != null) {
			// The previous handler gets the exception after it is logged. When there was none,
			// nothing further is done here.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
