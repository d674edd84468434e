package com.BelviLor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.app.Service;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.BelviLor.db.DBAdapter;
import com.BelviLor.ui.GetPhoneBook;
import com.BelviLor.ui.contactbody;

/**
 * Bound service that carries the screens' requests to the provider's HTTP API. A client sends
 * MSG_SET_INT_VALUE with the request type in arg1 and a String[5] in obj, whose first entry is
 * the base URL; the answer comes back to msg.replyTo as MSG_SET_STRING_VALUE with the reply's
 * fields in the data Bundle. obj is a plain String[], so the service must run in the caller's
 * process.
 */
public class httpgetdataserver extends Service {
	private static final String THIS_FILE = "httpgetdataserver";
	/**
	 * Accepted by clients but ignored by the handler.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;
	/** Error code put in the reply when the server could not be reached. */
	static final String ERROR_NO_SERVER = "-1";

	// One worker, so requests reach the server in the order they were sent.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/**
	 * Created with the service on the main thread, so handleMessage runs there and requests go to
	 * the worker.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Requests already queued still run; new ones are refused.
		worker.shutdown();
		super.onDestroy();
	}

	/**
	 * Clients register (what 1) and unregister (what 2) on connecting and leaving; a reply goes
	 * only to the replyTo of its own request, so those two need no bookkeeping.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message other than MSG_SET_INT_VALUE is dropped without a reply.
			if (msg.what != MSG_SET_INT_VALUE) {
				return;
			}
			// The Message is recycled when this returns, so its fields are copied first.
			final int type = msg.arg1;
			// obj must be a String[] of at least five entries; para[4] is read for the four-name
			// types.
			final String[] para = (String[]) msg.obj;
			// Callers must set replyTo; every reply goes there.
			final Messenger client = msg.replyTo;
			worker.execute(new Runnable() {
				public void run() {
					Bundle b = request(type, para);
					// Sent on failure too, then with errorcode "-1".
					Message reply = Message.obtain(null, MSG_SET_STRING_VALUE);
					reply.setData(b);
					try {
						client.send(reply);
					} catch (RemoteException e) {
						// The client unbound before the answer; the reply is dropped.
						Log.d(THIS_FILE, "client gone " + type);
					}
				}
			});
		}
	}

	/** Parameter names of para[1..4] for each request type. */
	static String[] paramNames(int type) {
		// An unknown type sends req_type alone; 22/622 and 3/4 send the same names.
		switch (type) {
		case 20: return new String[] { "email", "number" };
		case 620: return new String[] { "email", "number", "deviceid" };
		case 21: return new String[] { "email", "number", "password" };
		case 621: return new String[] { "email", "number", "password", "deviceid" };
		case 821: return new String[] { "password", "number" };
		case 22:
		case 622: return new String[] { "number", "card", "deviceid" };
		case 3:
		case 4: return new String[] { "number", "called", "calling", "password" };
		case 42: return new String[] { "number" };
		default: return new String[0];
		}
	}

	/**
	 * Performs one request and returns its reply fields plus requestid; any I/O failure gives
	 * errorcode "-1".
	 */
	Bundle request(int type, String[] para) {
		Bundle b = new Bundle();
		b.putString("requestid", String.valueOf(type));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			StringBuilder url = new StringBuilder(para[0]);
			// "?" starts the query unless the base URL has one, e.g. base +
			// "?req_type=20&email=...&number=...".
			url.append(para[0].indexOf('?') < 0 ? '?' : '&').append("req_type=").append(type);
			String[] names = paramNames(type);
			for (int i = 0; i < names.length; i++) {
				// A null entry leaves its parameter out.
				if (para[i + 1] != null) {
					// Callers put extra parameters into a value ("number&countrycode=852"), so
					// '&' and '=' stay as they are and everything else is encoded.
					url.append('&').append(names[i]).append('=').append(URLEncoder
							.encode(para[i + 1], "UTF-8").replace("%26", "&").replace("%3D", "="));
				}
			}
			HttpUriRequest req;
			File contactfile = null;
			if (type == 42) {
				// The contact list is written to the caller's file and sent as the body.
				contactfile = new File(para[2]);
				// Overwrites the file on each request.
				FileWriter w = new FileWriter(contactfile);
				w.write(GetPhoneBook.all_phone_list.toString());
				w.close();
				HttpPost post = new HttpPost(url.toString());
				post.setEntity(new FileEntity(contactfile, "text/plain"));
				req = post;
			} else {
				req = new HttpGet(url.toString());
			}
			HttpResponse response = httpclient.execute(req);
			// The body is read before the status check, so the connection is used up either way.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200) {
				// A non-200 status is treated like an unreachable server: the reply then holds
				// only requestid and errorcode.
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			// The answer is one "key=value" line per field, values URL-encoded.
			BufferedReader r = new BufferedReader(new StringReader(body));
			String line;
			while ((line = r.readLine()) != null) {
				int eq = line.indexOf('=');
				// Lines without '=' or with an empty key are skipped; a repeated key keeps its
				// last value.
				if (eq > 0) {
					b.putString(line.substring(0, eq), URLDecoder.decode(line.substring(eq + 1), "UTF-8"));
				}
			}
			// App users are saved only after a contact upload that the server answered with "000".
			if (contactfile != null && "000".equals(b.getString("errorcode"))) {
				saveAppUsers(b.getString("appusers"));
			}
		} catch (IOException e) {
			Log.d(THIS_FILE, "request " + type + " failed " + e);
			b.putString("errorcode", ERROR_NO_SERVER);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return b;
	}

	/** Stores the numbers the server named as app users, skipping those already stored. */
	void saveAppUsers(String appusers) {
		if (appusers == null || appusers.length() == 0) {
			return;
		}
		// If the database cannot be opened, the list is dropped without a reply change.
		DBAdapter database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			return;
		}
		HashSet<String> have = new HashSet<String>();
		List<contactbody> list = database.getListContacts();
		for (contactbody c : list) {
			have.add(c.usernumber);
		}
		// Empty parts are skipped, and have.add also drops repeats, e.g. "1,1,2" inserts 1 and 2.
		for (String number : appusers.split(",")) {
			if (number.length() > 0 && have.add(number)) {
				contactbody c = new contactbody();
				c.usernumber = number;
				c.useraddr = number;
				String name = GetPhoneBook.GetuernameBynumber(number);
				// The phone book name, else the number itself.
				c.username = name != null ? name : number;
				database.insertVscContact(c.getDbContentValues());
			}
		}
		database.close();
	}
}
