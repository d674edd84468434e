package com.BelviLor.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.BelviLor.ui.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		final Throwable[] handed = new Throwable[1];
		// Installed before app.onCreate, so the app's handler is set up on top of this one. The
		// crash must reach this one unchanged after the app has handled it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		RuntimeException crash = new RuntimeException("boom in test");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handed[0]);
		// The handler also writes the crash message to LOG_FILE in the app's files dir.
		File log = new File(app.getFilesDir(), CrashHandler.LOG_FILE);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom in test"));
	}

	@Test
	public void fileMissingOnTheServerIsNoDownload() throws Exception {
		BackendServer files = new BackendServer(8080);
		files.start();
		try {
			String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
			// The server has no such file. Both download methods must fail and leave neither the
			// file nor a .james file behind.
			String url = "http://127.0.0.1:8080/files/2026/12/gone.aac";
			assertNull(CrashApplication.downloadFileByhttp(url, dir, "x"));
			assertFalse(CrashApplication.downloadFileByUrl(url, dir));
			assertFalse(new File(dir, "gone.aac").exists());
			assertFalse(new File(dir, "gone.james").exists());
		} finally {
			files.stop();
		}
	}
}
