package com.BelviLor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BelviLor.R;
import com.BelviLor.db.DBAdapter;
import com.BelviLor.service.RecordPlayerService;
import com.BelviLor.utils.XmppTestHost;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.BackendServer;
import stubs.XmppServer;

/**
 * Voice notes, pictures and locations from the chat screen through RecordPlayerService, the file
 * server and the XMPP stand-in. A is the app's user; B is a plain Smack client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatMediaTest.Microphone.class)
public class ChatMediaTest {
	static final String A = "85290000001", B = "85290000002";
	/**
	 * The bytes every recording "contains"; sent and downloaded files are compared with them.
	 */
	static final byte[] VOICE = "a recorded voice note".getBytes();

	/** The microphone: what it "heard" is in the output file when the recorder stops. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/** Let go before any audio came in: stop() fails as on a device. */
		static boolean silent;

		@Implementation
		protected void stop() {
			if (silent)
				throw new RuntimeException("stop failed.");
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(VOICE);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	Context ctx;
	XmppServer xmpp;
	BackendServer backend;
	String domain;
	XMPPConnection peer;
	final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
	chat_session chat;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Port 0 asks for any free port. It is closed at once so the XMPP server can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		xmpp = new XmppServer(port);
		xmpp.start();
		domain = ctx.getString(R.string.xmpp_domain_name);
		// These static fields must point at the local server before SipHome is created and logs
		// in.
		SipHome.xmpp_address1 = domain;
		SipHome.xmpp_port = String.valueOf(port);
		ctx.getSharedPreferences(ctx.getString(R.string.pres_share_name), 0).edit().putString("username", A)
				.putString("password", "pwA").commit();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, SipHome.class);
		// SipHome is reported as the top task for the whole test.
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// SipHome starts the service; Robolectric only records that, so the test creates it
		Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1);
		Robolectric.buildActivity(SipHome.class).create();
		waitFor(XmppTestHost::loggedIn, 20);
		peer = new XMPPConnection(new ConnectionConfiguration(domain, port));
		peer.connect();
		// The listener is added before login so no chat message to B is missed.
		peer.addPacketListener(p -> inbox.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		peer.login(B, "pwB");
		chat = Robolectric.buildActivity(chat_session.class,
				new Intent().putExtra("sendname", B).putExtra("usernumber", B)).setup().get();
	}

	@After
	public void tearDown() {
		Microphone.silent = false;
		XmppTestHost.newProcess();
		peer.disconnect();
		xmpp.stop();
		// Only the tests that call fileServer() start the backend.
		if (backend != null)
			backend.stop();
	}

	void fileServer() throws Exception {
		BackendServer server = new BackendServer(8080);	// the port of R.string.file_proxyaddress
		server.start();
		backend = server;
	}

	/**
	 * Idles the main looper every 100 ms so work posted by the app runs. The assert fails once the
	 * time is up.
	 */
	void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * Messages that don't match are dropped from the inbox. It gives up after 20 seconds.
	 */
	Message peerGets(Predicate<Message> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (Message m; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			m = inbox.poll(100, TimeUnit.MILLISECONDS);
			if (m != null && match.test(m))
				return m;
		}
		throw new AssertionError("B got no such message");
	}

	/**
	 * The subject goes both in the subject field and in a "subject" property. props are name,
	 * value pairs, so an odd count throws.
	 */
	void peerSends(String id, String subject, String body, String... props) {
		Message m = new Message(A + "@" + domain, Message.Type.chat);
		m.setPacketID(id);
		m.setSubject(subject);
		m.setProperty("subject", subject);
		for (int i = 0; i < props.length; i += 2)
			m.setProperty(props[i], props[i + 1]);
		m.setBody(body);
		peer.sendPacket(m);
	}

	static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void holdToTalk() {
		View talk = chat.findViewById(R.id.chat_session_voice);
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		// One down and one up is a single hold on the voice button.
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
	}

	/** Taps the chat row of that message. */
	void tapMessage(String msgid) throws InterruptedException {
		ListView list = (ListView) chat.findViewById(R.id.chat_session_listview);
		// Waits up to 10 seconds for the row to appear in the list cursor.
		waitFor(() -> position(list, msgid) >= 0, 10);
		int pos = position(list, msgid);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int position(ListView list, String msgid) {
		Cursor c = ((chat_session.Chat_Session_CursorAdapter) list.getAdapter()).getCursor();
		// Column 8 of the chat cursor is the message id. Returns -1 when no row has it.
		for (int i = 0; c.moveToPosition(i); i++)
			if (msgid.equals(c.getString(8)))
				return i;
		return -1;
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		// Fails if the next started activity is of another type, and throws if none was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void voiceNoteGoesToThePeerThenAReceivedOneIsDownloadedAndPlayed() throws Exception {
		fileServer();
		// a tap too short to record anything: the recorder's stop() fails, and the next hold works
		Microphone.silent = true;
		holdToTalk();
		Microphone.silent = false;
		holdToTalk();
		// Subject "4" marks a voice note. The uploaded file must hold exactly VOICE.
		Message got = peerGets(m -> "4".equals(m.getProperty("subject")));
		String url = (String) got.getProperty("fileurl");
		assertArrayEquals(VOICE, get(url));

		// Every source reports 3000 ms, so playback lasts long enough for the second tap to stop
		// it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		peerSends("v-1", "4", "PTT", "fileurl", url, "filetype", "aac", "filesize", "1");
		// The first tap downloads the file and plays it; the second tap stops it.
		tapMessage("v-1");
		waitFor(() -> chat.playing, 10);
		File[] aac = new File(chat.xmpp_chat_filepath).listFiles((d, n) -> n.endsWith(".aac"));
		assertArrayEquals(VOICE, Files.readAllBytes(aac[0].toPath()));
		tapMessage("v-1");
		waitFor(() -> !chat.playing, 10);

		// a voicemail notice from the server is downloaded and played the same way
		tapMessage(xmpp.sendVoiceMail(A, B, VOICE.length, url, "aac"));
		waitFor(() -> chat.playing, 10);
		// the service's reports, with their file paths and numbers, go to this app alone
		for (Intent sent : shadowOf((Application) ctx).getBroadcastIntents())
			if (sent.getAction().endsWith("RECORD_PLAYER_STATUS"))
				assertEquals(ctx.getPackageName(), sent.getPackage());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureIsDrawnOnAndSentWithItsThumbnail() throws Exception {
		fileServer();
		File picked = new File(ctx.getCacheDir(), "camera.jpg");
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		// A plain blue photo, so the red stroke can be told apart.
		photo.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(picked);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		chat.findViewById(R.id.chat_session_picture).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		edit_send_image editor = next(chat, edit_send_image.class);
		View pen = editor.findViewById(R.id.cust_image_pic);
		// Dragging from (10,10) to (120,90) draws one stroke over the picture.
		touch(pen, MotionEvent.ACTION_DOWN, 10, 10);
		touch(pen, MotionEvent.ACTION_MOVE, 120, 90);
		touch(pen, MotionEvent.ACTION_UP, 120, 90);
		// the pen's lift counts as a tap on the picture, which holds Send back for 800 ms
		Thread.sleep(900);
		editor.findViewById(R.id.send_cust_pic_send).performClick();

		Message got = peerGets(m -> "6".equals(m.getProperty("subject")));
		String dir = chat.xmpp_chat_filepath;
		// The thumbnail has the same name as the sent picture with "tbm" in front.
		File sent = new File(dir).listFiles((d, n) -> n.endsWith(".jpg") && !n.startsWith("tbm"))[0];
		assertArrayEquals(Files.readAllBytes(sent.toPath()), get((String) got.getProperty("fileurl")));
		assertArrayEquals(Files.readAllBytes(new File(dir, "tbm" + sent.getName()).toPath()),
				get((String) got.getProperty("thumbnailurl")));
		// the sent picture is the photo with the red stroke over it
		Bitmap pic = BitmapFactory.decodeFile(sent.getPath());
		int[] px = new int[pic.getWidth() * pic.getHeight()];
		pic.getPixels(px, 0, pic.getWidth(), 0, 0, pic.getWidth(), pic.getHeight());
		// The bottom-right pixel is far from the stroke and stays blue, while some pixel must be
		// red.
		assertTrue(Color.blue(px[px.length - 1]) > 200 && Color.red(px[px.length - 1]) < 50);
		assertTrue(Arrays.stream(px).anyMatch(p -> Color.red(p) > 200 && Color.blue(p) < 50));

		tapMessage(got.getPacketID());
		ViewCustomerPic viewer = next(chat, ViewCustomerPic.class);
		assertEquals(sent.getPath(), viewer.getIntent().getStringExtra("fileaddr"));
		assertNotNull(((ImageView) viewer.findViewById(R.id.cust_image_pic)).getDrawable());
	}

	@Test
	public void currentLocationIsSentAndAReceivedOneShown() throws Exception {
		fileServer();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		chat.findViewById(R.id.chat_session_location).performClick();
		next(chat, chat_maplocation.class).findViewById(R.id.chat_maplocation_Send).performClick();
		Message got = peerGets(m -> "3".equals(m.getProperty("subject")));
		// The position is sent as "lat,lng" with the digits as simulated.
		assertEquals("31.2304,121.4737", got.getProperty("geolocation"));
		assertTrue(get((String) got.getProperty("thumbnailurl")).length > 0);

		// The received location reuses the thumbnail URL that was just uploaded.
		peerSends("loc-1", "3", "GeoLocation", "geolocation", "48.8566,2.3522", "thumbnailurl", (String) got.getProperty("thumbnailurl"));
		tapMessage("loc-1");
		chat_maplocation map = next(chat, chat_maplocation.class);
		assertEquals("\n:48.8566\n2.3522", ((TextView) map.findViewById(R.id.myLocationText)).getText().toString());
		// with no fix on the device the map still centres on the received position
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		tapMessage("loc-1");
		// E6 is degrees times 1,000,000 truncated to int: about 48856600 here.
		assertEquals((int) (48.8566 * 1000000), next(chat, chat_maplocation.class).myLocation.jLocation.getLatitudeE6());
	}

	@Test
	public void failedUploadIsKeptToBeSentLater() throws Exception {
		// no file server running: the upload fails
		holdToTalk();
		DBAdapter db = new DBAdapter(ctx).open();
		waitFor(() -> {
			Cursor c = db.GetUnSendSuccMsg();
			// Column 7 "H" marks the failed upload. Columns 1 and 8 give the sender and message id
			// that GetFileInfo needs, and file column 5 is the local path.
			boolean failed = c.moveToFirst() && "H".equals(c.getString(7));
			c.close();
			return failed;
		}, 20);
		Cursor c = db.GetUnSendSuccMsg();
		c.moveToFirst();
		Cursor file = db.GetFileInfo(c.getString(1), c.getString(8));
		file.moveToFirst();
		assertTrue(new File(file.getString(5)).exists());
		c.close();
		file.close();
		db.close();
		// After another half second B must still have nothing: a failed upload sends no message.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, inbox.poll());
	}
}
