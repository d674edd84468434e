package com.BelviLor;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Push messaging side of the app; login reports the push token through sendhttp.
 */
public class GCMIntentService {

	/** HTTP GET of url; throws when the server cannot be reached or does not answer 200. */
	public static void sendhttp(String url) throws IOException {
		// A new client is made for each call, and the finally block shuts down its connection
		// manager on every path, including a throw.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			// The body is read to the end before the status check, so a non-200 answer is still
			// fully consumed before shutdown.
			EntityUtils.consume(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
