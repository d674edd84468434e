package com.BelviLor.service;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.BelviLor.ui.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashApplicationTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		final Throwable[] handed = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		app.onCreate();
		RuntimeException crash = new RuntimeException("boom in test");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handed[0]);
		File log = new File(app.getFilesDir(), CrashHandler.LOG_FILE);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("boom in test"));
	}
}
