package com.BelviLor.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.content.Context;

import com.BelviLor.R;

/**
 * Uploads files to the file server named by R.string.file_proxyaddress. A file sent here is then
 * served at the address its sender puts in the chat message.
 */
public class Http_upload {

	/**
	 * Posts the file to file_proxyaddress + "/yyyy/MM/" + its name, the month of today as
	 * RecordPlayerService and xmppsetting build the file's URL. Returns 0, or -1 when the server
	 * refused it.
	 */
	public static int UpLoadFileToServer(String filepath, Context ctx) throws IOException {
		// Uses the device's time zone and locale; the month must match the one used when building
		// the URL.
		String month = new SimpleDateFormat("/yyyy/MM/").format(new Date());
		return UpLoadPicToServer(filepath, ctx, month);
	}

	/** Posts the file to file_proxyaddress + dir + its name; dir starts and ends with '/'. */
	public static int UpLoadPicToServer(String filepath, Context ctx, String dir) throws IOException {
		File file = new File(filepath);
		// The file name goes into the URL path as it is, without encoding.
		HttpPost post = new HttpPost(ctx.getResources().getString(R.string.file_proxyaddress) + dir + file.getName());
		post.setEntity(new FileEntity(file, "application/octet-stream"));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(post);
			// Reads the body to the end so the connection can be released.
			EntityUtils.consume(response.getEntity());
			// A network failure throws IOException instead of returning -1.
			return response.getStatusLine().getStatusCode() == 200 ? 0 : -1;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
