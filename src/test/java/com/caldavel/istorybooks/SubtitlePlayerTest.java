/*
 * Checks that SubtitlePlayer reads a timed lyrics file and shows each line on the TextView at its
 * time plus the offset while the player plays. It also checks that cancel stops it and that a
 * second start catches up to the player's position.
 */
package com.caldavel.istorybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SubtitlePlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void timedLinesShowInOrderWithTheOffsetUntilCancelled() throws Exception {
		File lyrics = folder.newFile("page.lrc");
		try (FileWriter writer = new FileWriter(lyrics)) {
			// The lines are out of order and one has a space after its tag; the title line and the
			// untimed line never reach the text.
			writer.write("[ti:A song]\n[00:01.50] second\nno time here\n[00:00.50]first\n[00:03.00]last\n");
		}
		// A two-minute duration keeps the player from completing during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("song.wav");
		player.prepare();
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		SubtitlePlayer subtitles = new SubtitlePlayer(player, text);
		// With the 200 ms offset, first at 0.50 shows at 700 ms and second at 1.50 shows at 1700
		// ms; the runs of 699, 2 and 1000 bracket both times.
		subtitles.prepare(lyrics, 200);
		assertTrue(subtitles.hasParts());

		player.start();
		subtitles.start();
		assertEquals("", text.getText().toString());
		Host.run(699);
		assertEquals("", text.getText().toString());
		Host.run(2);
		assertEquals("first", text.getText().toString());
		Host.run(1000);
		assertEquals("second", text.getText().toString());

		subtitles.cancel();
		Host.run(2000);
		assertEquals("second", text.getText().toString());
		// After 3701 ms the player is past last, due at 3200 ms, so start shows it at once.
		subtitles.start();
		assertEquals("last", text.getText().toString());

		subtitles.clear();
		assertFalse(subtitles.hasParts());
	}
}
