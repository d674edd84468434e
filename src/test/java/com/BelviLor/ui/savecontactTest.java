package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class savecontactTest {

	// After a call, the recording plays through RecordPlayerService and the screen's bar takes its length.
	@Test
	public void playsTheCallRecordingThroughTheService() throws Exception {
		File rec = new File(RuntimeEnvironment.getApplication().getFilesDir(), "call1.amr");
		FileOutputStream out = new FileOutputStream(rec);
		out.write(new byte[2048]);
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1);
		Intent intent = new Intent().putExtra("Outcallnum", "5551234").putExtra("record_path", rec.getPath());
		savecontact screen = Robolectric.buildActivity(savecontact.class, intent).setup().get();
		screen.findViewById(R.id.play_record_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, ((ProgressBar) screen.findViewById(R.id.xmpp_chat_seek)).getMax());
		// the recording plays to its end, which also ends the service's progress reports
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}
}
