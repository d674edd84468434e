package com.BelviLor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads files from the file server into a local folder.
 */
public class HttpDownLoad {

	/**
	 * Saves url into dir and returns the file's name (without dir), or null on failure. The name is
	 * the URL's last part when that has exactly one '.', otherwise defaultName + "." + filetype.
	 */
	public static String downloadFileByhttp(String url, String dir, String defaultName, String filetype) {
		String last = url.substring(url.lastIndexOf('/') + 1);
		// "pic.png" is kept, as is "pic." (the -1 limit keeps the empty part); "a.tar.gz" or
		// "file" gives defaultName plus filetype.
		String name = last.split("\\.", -1).length == 2 ? last : defaultName + "." + filetype;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			// Any status but 200 returns null before a file is opened.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			// A file of the same name in dir is replaced.
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return name;
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on every path, so the connection is always released.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/** A picture: as downloadFileByhttp, with "jpg" when the URL names no extension. */
	public static String downloadPicByhttp(String url, String dir, String defaultName) {
		return downloadFileByhttp(url, dir, defaultName, "jpg");
	}
}
