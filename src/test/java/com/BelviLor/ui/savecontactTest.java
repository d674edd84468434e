package com.BelviLor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.BelviLor.R;
import com.BelviLor.service.RecordPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class savecontactTest {

	// A call from the dial pad ends on this screen with the call's recording, which plays through
	// RecordPlayerService and can be deleted.
	@Test
	public void callFromTheDialerEndsHereWithItsRecordingWhichPlaysAndIsDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CallsTest.homeWithAccount();
		// The player service runs before the screen asks it to play.
		Robolectric.buildService(RecordPlayerService.class).create().startCommand(0, 1);
		Dialer dialer = Robolectric.buildActivity(Dialer.class).setup().get();
		for (int key : new int[] { R.id.dialer_key_6, R.id.dialer_key_1, R.id.dialer_key_2 })
			dialer.findViewById(key).performClick();
		dialer.findViewById(R.id.dialer_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_check_number_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent after = shadowOf(app).getNextStartedActivity();
		// The finished call hands its recording's path to savecontact in "record_path".
		File rec = new File(after.getStringExtra("record_path"));
		// the player gets the length of the recorded audio
		AudioInputStream audio = AudioSystem.getAudioInputStream(rec);
		// The length is frames × 1000 / frame rate, e.g. 8000 frames at 8000 Hz give 1000 ms.
		int ms = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
		audio.close();
		// ShadowMediaPlayer needs media info registered for a data source before a player can be
		// given that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		savecontact screen = Robolectric.buildActivity(savecontact.class, after).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xmpp_chat_seekbar).getVisibility());
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The listener is set before Play so that the player the service creates is captured.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		screen.findViewById(R.id.play_record_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(rec.getPath()), player[0].getDataSource());
		// the recording plays to its end, where the service lets the player go
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

		screen.findViewById(R.id.delete_recordbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(rec.exists());
	}
}
