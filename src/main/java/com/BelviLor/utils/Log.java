/*
 * Static logging helper. Each level method passes a message only when LOG_LEVEL is at least that
 * level's number: error 1, warning 2, info 3, debug 4, verbose 5. It prefixes the message with a
 * millisecond timestamp and hands it to writeLogtoFile, which appends one line to a dated,
 * size-rotated file under the external storage "log" folder. The debug methods, the error methods
 * and the two-argument info method also send the same text to android.util.Log.
 */
package com.BelviLor.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Log {

	/**
	 * A message passes when LOG_LEVEL is at least its level's number, so at this starting value of
	 * 0 no level method writes anything.
	 */
	private static int LOG_LEVEL = 0;
	/**
	 * Timestamp that the level methods put in front of the message text. writeLogtoFile then adds
	 * its own myLogSdf timestamp, so each file line carries two.
	 */
	private static DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss-SSS");
	/**
	 * Evaluated once when the class loads: the external storage root plus "/log/". writeLogtoFile
	 * creates this folder and GetFileName probes it.
	 */
	private static String MYLOG_PATH_SDCARD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/log/";
	private static int SDCARD_LOG_FILE_SAVE_DAYS = 3;
	private static String MYLOGFILEName = "Log.txt";
	private static int fileno = 0;
	private static DateFormat myLogSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss-SSS");
	/**
	 * writeLogtoFile keeps only the part before "--", giving each day's file name prefix.
	 */
	private static DateFormat logfile = new SimpleDateFormat(
			"yyyy-MM-dd--HH-mm-ss-SSS");

	public static void setLogLevel(int level) {
		LOG_LEVEL = level;
		LOG_LEVEL = 0;
	}

	/**
	 * The verbose and warning methods write only to the file and send nothing to android.util.Log.
	 */
	public static void v(String tag, String msg) {
		if (LOG_LEVEL >= 5) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("verbor", tag,
					needWriteMessage + colon + msg);
		}

	}

	public static void v(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 5) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("verbor", tag,
					needWriteMessage + colon + msg);
		}

	}

	public static void d(String tag, String msg) {
		if (LOG_LEVEL >= 4) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("debug", tag,
					needWriteMessage + colon + msg);
			android.util.Log.d(tag, needWriteMessage + colon + msg);
		}

	}

	/**
	 * tr goes only to android.util.Log.d, which prints its stack trace to logcat; the file line
	 * gets just the message.
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 4) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("debug", tag,
					needWriteMessage + colon + msg);
			android.util.Log.d(tag, needWriteMessage + colon + msg, tr);
		}

	}

	public static void i(String tag, String msg) {
		if (LOG_LEVEL >= 3) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("info", tag,
					needWriteMessage + colon + msg);
			android.util.Log.i(tag, needWriteMessage + colon + msg);
		}

	};

	/**
	 * Package-private, unlike the other level methods, and it writes only to the file, not to
	 * logcat.
	 */
	static void i(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 3) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());
			writeLogtoFile("info", tag,
					needWriteMessage + colon + msg);
		}

	}

	public static void w(String tag, String msg) {
		if (LOG_LEVEL >= 2) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());

			writeLogtoFile("warning", tag,
					needWriteMessage + colon + msg);
		}

	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 2) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());
			writeLogtoFile("warning", tag,
					needWriteMessage + colon + msg);
		}

	}

	public static void e(String tag, String msg) {
		if (LOG_LEVEL >= 1) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());
			writeLogtoFile("error", tag,
					needWriteMessage + colon + msg);
			android.util.Log.e(tag, needWriteMessage + colon
					+ msg);
		}

	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG_LEVEL >= 1) {
			String colon = " :";
			String needWriteMessage = formatter.format(new Date());
			writeLogtoFile("error", tag,
					needWriteMessage + colon + msg);
			android.util.Log.e(tag, needWriteMessage + colon
					+ msg, tr);
		}

	}

	/**
	 * Does nothing unless external storage is mounted. Each call opens the chosen file, appends
	 * one line and closes it, so no handle is kept between calls.
	 */
	public static void writeLogtoFile(String mylogtype, String tag, String text) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// In this pattern "--" separates the date from the time. Cutting at its index leaves
			// only the yyyy-MM-dd part, so every call on the same day shares one prefix.
			String needWriteFiel = logfile.format(new Date());

			if (needWriteFiel != null) {
				int end = needWriteFiel.indexOf("--");
				if (end > 0)
					needWriteFiel = needWriteFiel.substring(0, end);
			}

			// Line layout: timestamp, level name, tag and text, each separated by four spaces.
			String needWriteMessage = myLogSdf.format(new Date()) + "    " + mylogtype
					+ "    " + tag + "    " + text;

			File dirs = new File(MYLOG_PATH_SDCARD_DIR);
			// The result of mkdirs is not checked, so a folder that cannot be created shows up as
			// an IOException from FileWriter below.
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			needWriteFiel = GetFileName(needWriteFiel);
			if (needWriteFiel != null) {
				File file = new File(MYLOG_PATH_SDCARD_DIR, needWriteFiel
						+ MYLOGFILEName);
				FileWriter filerWriter = null;
				BufferedWriter bufWriter = null;
				try {
					// Append mode keeps the lines already in the chosen file.
					filerWriter = new FileWriter(file, true);
					bufWriter = new BufferedWriter(filerWriter);
					bufWriter.write(needWriteMessage);
					bufWriter.newLine();
					bufWriter.close();
					filerWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write skipped the closes above; closing the BufferedWriter also
					// closes the FileWriter under it.
					try {
						if (bufWriter != null)
							bufWriter.close();
						else if (filerWriter != null)
							filerWriter.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	// 根据日期 取得log文件名
	public static String GetFileName(String needWriteFiel) {
		// Probes suffixes 0 to 9 in order and returns the first whose file is missing or at most
		// 10485760 bytes (10 MiB). For prefix D, if D0Log.txt and D1Log.txt are over the limit and
		// D2Log.txt is missing, the result is D2. A null prefix gives null.
		if (needWriteFiel != null) {
			int i = 0;
			for (i = 0; i < 10; i++) {
				File file = new File(MYLOG_PATH_SDCARD_DIR, needWriteFiel + i
						+ MYLOGFILEName);
				if (!file.exists()) {
					return needWriteFiel + i;
				} else {
					// 10m
					if (file.length() <= 10485760) {
						return needWriteFiel + i;
					}
				}
			}
			// Reached only when all ten files are over the limit. i is 10 after the loop, so lines
			// go to the index-10 file, which is never size-checked.
			return needWriteFiel + i;
		}
		return null;

	}

	// 当前日期往前推 SDCARD_LOG_FILE_SAVE_DAYS 天
	private static Date getDateBefore() {
		// Subtracts SDCARD_LOG_FILE_SAVE_DAYS by setting the day field. The default lenient
		// Calendar rolls values below 1 into the previous month, so day 2 minus 3 becomes day -1,
		// the second-to-last day of the previous month.
		Date nowtime = new Date();
		Calendar now = Calendar.getInstance();
		now.setTime(nowtime);
		now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
		return now.getTime();
	}

}
